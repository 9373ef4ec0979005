/*
 * Streams a download body to a file and forwards the stream's outcome to success or failure
 * callbacks. saveFile runs on its caller's thread and copies in 2 KB chunks. It posts onProgress
 * to the main thread only when the whole-number percentage changes. onNext and onError forward to
 * onDownLoadSuccess and onDownLoadFail on whatever thread the Observable emits on.
 */
package com.telrotra.contro.gearphone.net;

import com.telrotra.contro.gearphone.utils.KLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import okhttp3.ResponseBody;

/**
 * 文件下载的回调：saveFile 把下载内容写到文件并报告进度，结果（成功或失败）在主线程回调.
 */
public abstract class FileDownLoadObserver<T> implements Observer<T> {
    private static final String TAG = "FileDownLoadObserver";

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        onDownLoadSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        KLog.d(TAG, "download error: " + e);
        onDownLoadFail(e);
    }

    @Override
    public void onComplete() {
    }

    public abstract void onDownLoadSuccess(T t);

    public abstract void onDownLoadFail(Throwable throwable);

    /**
     * 下载进度，在主线程回调.
     *
     * @param progress 百分比
     * @param total    文件总大小
     */
    public abstract void onProgress(int progress, long total);

    /**
     * 把 responseBody 写到 destFileDir/destFileName，每当百分比变化时报告进度.
     */
    public File saveFile(ResponseBody responseBody, String destFileDir, String destFileName) throws IOException {
        InputStream is = null;
        FileOutputStream fos = null;
        // Each read copies at most 2048 bytes before the progress check runs.
        byte[] buf = new byte[2048];
        try {
            is = responseBody.byteStream();
            // OkHttp gives -1 when the length is unknown; the total > 0 test below then keeps
            // progress at 0.
            final long total = responseBody.contentLength();
            long sum = 0;
            int len;
            // Starting at -1 makes the first chunk always report, even at 0 percent.
            int lastProgress = -1;
            File dir = new File(destFileDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, destFileName);
            fos = new FileOutputStream(file);
            while ((len = is.read(buf)) != -1) {
                sum += len;
                fos.write(buf, 0, len);
                // Example: with a total of 1,000,000 bytes, after 12,288 bytes sum*100/total is
                // 1,228,800/1,000,000 = 1. So 1 percent posts once, and the following chunks below
                // 2 percent post nothing.
                final int progress = total > 0 ? (int) (sum * 100 / total) : 0;
                if (progress != lastProgress) {
                    lastProgress = progress;
                    // progress and total are final locals, so each posted runnable carries the
                    // values of its own chunk, not later ones.
                    AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                        @Override
                        public void run() {
                            onProgress(progress, total);
                        }
                    });
                }
            }
            fos.flush();
            return file;
        } finally {
            if (is != null) {
                is.close();
            }
            if (fos != null) {
                fos.close();
            }
            responseBody.close();
        }
    }
}
