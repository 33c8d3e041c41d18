package com.alnoVo.DanMuKu.Aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** AIDL callback (written by hand, as aidl would generate it): the end of each video's upload. */
public interface FileShareCallback extends IInterface {

    void onUploadFinished(String videoPath, int videoType, boolean success) throws RemoteException;

    abstract class Stub extends Binder implements FileShareCallback {

        static final String DESCRIPTOR = "com.alnoVo.DanMuKu.Aidl.FileShareCallback";
        static final int TRANSACTION_onUploadFinished = FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static FileShareCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof FileShareCallback ? (FileShareCallback) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_onUploadFinished) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            onUploadFinished(data.readString(), data.readInt(), data.readInt() != 0);
            return true;
        }

        private static class Proxy implements FileShareCallback {

            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onUploadFinished(String videoPath, int videoType, boolean success) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(videoPath);
                    data.writeInt(videoType);
                    data.writeInt(success ? 1 : 0);
                    remote.transact(TRANSACTION_onUploadFinished, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
