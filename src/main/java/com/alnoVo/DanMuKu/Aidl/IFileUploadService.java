package com.alnoVo.DanMuKu.Aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * AIDL interface of FileUploadService, written by hand.
 */
public interface IFileUploadService extends IInterface {

    void uploadVideo(UserVideo video) throws RemoteException;

    void registerCallback(FileShareCallback callback) throws RemoteException;

    void startUpload(String videoPath, int videoType) throws RemoteException;

    void cancel(String videoPath, int videoType) throws RemoteException;

    void setDanmuServiceClosed(boolean danmuServiceIsClosed) throws RemoteException;

    /** aidl's IFileUploadService.Stub: the service's side of the binder. */
    abstract class FileUploadServiceStub extends Binder implements IFileUploadService {

        static final String DESCRIPTOR = "com.alnoVo.DanMuKu.Aidl.IFileUploadService";

        public FileUploadServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service behind a binder of this process. */
        public static IFileUploadService asInterface(IBinder binder) {
            return binder == null ? null : (IFileUploadService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
