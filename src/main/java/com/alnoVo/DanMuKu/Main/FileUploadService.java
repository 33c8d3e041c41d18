/*
 * Exposes a FileUploader to other components through an AIDL binder: onCreate builds the uploader
 * from the application context, and each binder method logs its arguments and forwards the call.
 * Every binder method checks the uploader for null first, so calls arriving before onCreate has
 * run are dropped silently. The lifecycle overrides only log and defer to Service.
 */
package com.alnoVo.DanMuKu.Main;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alnoVo.DanMuKu.Aidl.FileShareCallback;
import com.alnoVo.DanMuKu.Aidl.IFileUploadService;
import com.alnoVo.DanMuKu.Aidl.UserVideo;
import com.garrofen.utils.log.Logger;

public class FileUploadService extends Service{
	
	/**
	 * Set once in onCreate; the binder reads it on every call.
	 */
	private FileUploader uploader;

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.d("AIDLService", "service created");
		// Logged before the assignment below, so it shows the field before onCreate sets it.
		Logger.d("AIDLService", "mUploader" + uploader);
		uploader = FileUploader.create(getApplicationContext());
	}
	
	/**
	 * Only logs; starting the service does not touch the uploader.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		Logger.d("AIDLService", "service started id :" + startId);
	}

	/**
	 * onBind returns this one instance to every client, so all clients share one uploader.
	 */
	private final IFileUploadService.Stub binder = new IFileUploadService.Stub() {

		@Override
		public void uploadVideo(UserVideo video) {
			Logger.d("AIDLService", "addUploadTask");
			Logger.d("AIDLService", "video:" + video);
			Logger.d("AIDLService", "mUploader:" + uploader);
			if (uploader != null) {
				uploader.addUploadTask(video);
			}
		}

		@Override
		public void registerCallback(FileShareCallback callback) {
			Logger.d("AIDLService", "registShareStateCallBack");
			Logger.d("AIDLService", "mUploader:" + uploader);
			if (uploader != null) {
				uploader.registerShareCallback(callback);
			}
		}

		@Override
		public void startUpload(String videoPath, int videoType) {
			Logger.d("AIDLService", "start");
			Logger.d("AIDLService", "videoPath:" + videoPath);
			Logger.d("AIDLService", "mUploader:" + uploader);
			if (uploader != null) {
				uploader.startUpload(videoPath, videoType);
			}
		}

		@Override
		public void cancel(String videoPath, int videoType) {
			Logger.d("AIDLService", "cancel");
			Logger.d("AIDLService", "videoPath:" + videoPath);
			Logger.d("AIDLService", "mUploader:" + uploader);
			if (uploader != null) {
				uploader.cancelUpload(videoPath, videoType);
			}
		}

		@Override
		public void setDanmuServiceClosed(boolean danmuServiceIsClosed) {
			Logger.d("AIDLService", "danmuServiceIsClosed:" + danmuServiceIsClosed);
			Logger.d("AIDLService", "mUploader:" + uploader);
			if (uploader != null) {
				uploader.setDanmuServiceClosed(danmuServiceIsClosed);
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		Logger.d("AIDLService", "service on bind");
		return binder;
	}
	
	@Override
	public void onDestroy() {
		Logger.d("AIDLService", "service on destroy");
		super.onDestroy();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Logger.d("AIDLService", "service on unbind");
		return super.onUnbind(intent);
	}
	
	@Override
	public void onRebind(Intent intent) {
		Logger.d("AIDLService", "service on rebind");
		super.onRebind(intent);
	}

}
