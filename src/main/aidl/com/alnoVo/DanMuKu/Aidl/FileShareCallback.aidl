package com.alnoVo.DanMuKu.Aidl;

interface FileShareCallback {
    void onUploadFinished(String videoPath, int videoType, boolean success);
}
