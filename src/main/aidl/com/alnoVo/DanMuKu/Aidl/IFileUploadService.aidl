package com.alnoVo.DanMuKu.Aidl;

import com.alnoVo.DanMuKu.Aidl.FileShareCallback;
import com.alnoVo.DanMuKu.Aidl.UserVideo;

interface IFileUploadService {
    void uploadVideo(in UserVideo video);
    void registerCallback(FileShareCallback callback);
    void startUpload(String videoPath, int videoType);
    void cancel(String videoPath, int videoType);
    void setDanmuServiceClosed(boolean danmuServiceIsClosed);
}
