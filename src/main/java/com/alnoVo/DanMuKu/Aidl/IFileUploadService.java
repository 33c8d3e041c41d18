package com.alnoVo.DanMuKu.Aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * AIDL interface of FileUploadService (written by hand, as aidl would generate it; the service runs
 * in its own process, so other processes reach it through the stub's proxy).
 */
public interface IFileUploadService extends IInterface {

    void uploadVideo(UserVideo video) throws RemoteException;

    void registerCallback(FileShareCallback callback) throws RemoteException;

    void startUpload(String videoPath, int videoType) throws RemoteException;

    void cancel(String videoPath, int videoType) throws RemoteException;

    void setUploadEnabled(boolean danmuServiceIsClosed) throws RemoteException;

    /** aidl's IFileUploadService.Stub. */
    abstract class FileUploadServiceStub extends Binder implements IFileUploadService {

        static final String DESCRIPTOR = "com.alnoVo.DanMuKu.Aidl.IFileUploadService";
        static final int TRANSACTION_uploadVideo = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_registerCallback = FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_startUpload = FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_cancel = FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setUploadEnabled = FIRST_CALL_TRANSACTION + 4;

        public FileUploadServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IFileUploadService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IFileUploadService ? (IFileUploadService) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < TRANSACTION_uploadVideo || code > TRANSACTION_setUploadEnabled) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_uploadVideo:
                    uploadVideo(data.readInt() != 0 ? UserVideo.CREATOR.createFromParcel(data) : null);
                    break;
                case TRANSACTION_registerCallback:
                    registerCallback(FileShareCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_startUpload:
                    startUpload(data.readString(), data.readInt());
                    break;
                case TRANSACTION_cancel:
                    cancel(data.readString(), data.readInt());
                    break;
                default:
                    setUploadEnabled(data.readInt() != 0);
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IFileUploadService {

            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void uploadVideo(UserVideo video) throws RemoteException {
                Parcel data = start();
                data.writeInt(video != null ? 1 : 0);
                if (video != null) {
                    video.writeToParcel(data, 0);
                }
                call(TRANSACTION_uploadVideo, data);
            }

            @Override
            public void registerCallback(FileShareCallback callback) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                call(TRANSACTION_registerCallback, data);
            }

            @Override
            public void startUpload(String videoPath, int videoType) throws RemoteException {
                Parcel data = start();
                data.writeString(videoPath);
                data.writeInt(videoType);
                call(TRANSACTION_startUpload, data);
            }

            @Override
            public void cancel(String videoPath, int videoType) throws RemoteException {
                Parcel data = start();
                data.writeString(videoPath);
                data.writeInt(videoType);
                call(TRANSACTION_cancel, data);
            }

            @Override
            public void setUploadEnabled(boolean danmuServiceIsClosed) throws RemoteException {
                Parcel data = start();
                data.writeInt(danmuServiceIsClosed ? 1 : 0);
                call(TRANSACTION_setUploadEnabled, data);
            }
        }
    }
}
