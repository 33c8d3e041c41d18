package com.alnoVo.DanMuKu.Aidl;

import android.os.IInterface;
import android.os.RemoteException;

/** AIDL callback of FileUploadService, written by hand: the end of each video's upload. */
public interface FileShareCallback extends IInterface {

    void onUploadFinished(String videoPath, int videoType, boolean success) throws RemoteException;
}
