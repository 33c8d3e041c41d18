/*
 * Uploads one image file and turns the outcome into UploadListener calls. run starts the upload
 * with the item's file path plus the key and token from its result. It passes one handler for
 * completion and one for progress.
 */
package com.alnoVo.DanMuKu.comment.fetch;

import org.json.JSONObject;

/**
 * 上传单张图片至七牛
 */
public class UploadTask implements Runnable {

    private UploadImagesTask.ImageItem request;
    private UploadListener listener;

    public UploadTask(UploadImagesTask.ImageItem request, UploadListener listener){
        this.request = request;
        this.listener = listener;
    }

    @Override
    public void run() {
        com.g.a.c.h uploadManager = new com.g.a.c.h();
        String key = request.getResult().getKey();
        uploadManager.a(request.filePath, key, request.result.getToken(), new com.g.a.c.f() {
            @Override
            public void a(String s, com.g.a.b.k info, JSONObject jsonObject) {
                // Success requires a non-null info whose c() returns true; anything else reports
                // failure.
                if( info != null && info.c()){
                    //  上传成功
                    listener.onSuccess();
                }else {
                    //  上传失败,或是七牛返回的数据非法
                    listener.onFailure();
                }
            }
        }, new com.g.a.c.i(null, null, false, new com.g.a.c.g() {
            @Override
            public void a(String s, double percent) {
                // The fraction is scaled to a whole percent and truncated: 0.5 gives 50, and 0.999
                // gives 99.
                listener.onProgress((int) (percent * 100));
            }
        }, null));
    }

    public static interface UploadListener{
        void onSuccess();
        void onProgress(int progress);
        void onFailure();
    }
}
