/*
 * Re-encodes local images as JPEG files in the app's external cache and uploads their file
 * descriptions to the chat server in one request. It returns the per-image results keyed by source
 * path. prepareImage decodes and saves each image and records its digest, size and dimensions. run
 * indexes the prepared items by digest, sends all file infos together, and matches each returned
 * result to its item through that digest. The callback always receives a map, which is empty when
 * nothing succeeded.
 */
package com.alnoVo.DanMuKu.comment.fetch;

import android.graphics.Bitmap;

import com.google.protobuf.InvalidProtocolBufferException;
import com.proto.model.Common;
import com.proto.model.upload.UploadPacket;
import com.proto.model.upload.UploadRequest;
import com.proto.model.upload.UploadResult;
import com.net.client.message.MessageFactory;
import com.alnoVo.View.xxApplication;
import com.alnoVo.config.UrlConfig;
import com.alnoVo.net.http.HttpHelper;
import com.garrofen.utils.BitmapDecoder;
import com.garrofen.utils.FileDigest;
import com.garrofen.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadImagesTask implements Runnable {

	/**
	 * Expected to hold strings; run casts it to List<String>.
	 */
	private List paths;

	private UploadImagesCallback callback;

	public UploadImagesTask(List paths, UploadImagesCallback callback) {
		this.paths = paths;
		this.callback = callback;
	}

	@Override
	public void run() {
		List<Common.FileInfo> items = new ArrayList<Common.FileInfo>(paths.size());
		// Keyed by digest because results are matched on the digest alone; two paths that produce
		// identical files share one entry, and the later one wins.
		Map<String, ImageItem> index = new HashMap<String, ImageItem>();
		for(String path : (List<String>)paths){
			ImageItem item = prepareImage(path);
			// Images that fail to decode or save are skipped and never sent.
			if(item != null){
				index.put(item.info.getDigest(), item);
				items.add(item.info);
			}
		}
		
		UploadRequest.Builder images = UploadRequest.newBuilder().addAllFiles(items);
		byte[] sendData = MessageFactory.buildMessage(1616, 
				UploadPacket.newBuilder().setVersion(0).setType(1).setSeq(0).setUploadRequest(images).build().toByteString()).toByteArray();
		byte[] data = HttpHelper.post(UrlConfig.chatUrl, sendData);
		// Keyed by the caller's original path, not by the cache file path.
		Map<String, ImageItem> uploaded = new HashMap<String, ImageItem>();
		if(data != null){
			try {
				Common.Response envelope = Common.Response.parseFrom(data);
				if(envelope.getResult() == 0){
					UploadPacket response = UploadPacket.parseFrom(envelope.getData());
					if(response.getResult() == 0){
						for(UploadResult result : response.getUploadResult().getResultsList()){
							ImageItem item = index.get(result.getDigest());
							item.result = result;
							uploaded.put(item.sourcePath, item);
						}
					}
				}
			} catch (InvalidProtocolBufferException e) {
				e.printStackTrace();
			}
			
		}
		// Also called when there is no reply, a nonzero result or a parse error, in which case the
		// map is empty.
		callback.onUploaded(uploaded);
	}
	
	private ImageItem prepareImage(String path){
		// The cache file is named from the current time in milliseconds.
		File file = new File(xxApplication.context.getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
		Bitmap bitmap = null;
		try {
			bitmap = BitmapDecoder.getInstance().decode(xxApplication.context, new File(path));
			FileUtils.saveBitmap(bitmap, file);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally{
			if(bitmap != null){
				bitmap.recycle();
			}
		}
		String digest = FileDigest.compute(file);
		Common.FileInfo info = Common.FileInfo.newBuilder().setVersion(0).setDigest(digest).
				setType(Common.FileType.FT_JPG).setSize((int)file.length()).
				setWidth(bitmap.getWidth()).
				setHeight(bitmap.getHeight()).
				build();
		return new ImageItem(path, file.getPath(), info);
	}
	
	/**
	 * Links a source path, its cached JPEG and the file info that was sent; result is set only
	 * when a server result is matched by digest.
	 */
	public static class ImageItem{
		Common.FileInfo info;
		String sourcePath;
		String filePath;
		UploadResult result;
		
		ImageItem(String sourcePath,String filePath,Common.FileInfo info){
			this.sourcePath = sourcePath;
			this.filePath = filePath;
			this.info = info;
		}

		public UploadResult getResult() {
			return result;
		}
		
		public int getWidth(){
			return info.getWidth();
		}
		
		public int getHeight(){
			return info.getHeight();
		}
		
	}

	public interface UploadImagesCallback {
		public void onUploaded(Map uploads);
	}

}
