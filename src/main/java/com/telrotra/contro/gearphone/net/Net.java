/*
 * Wraps the shared Retrofit API service from the RetrofitHandler singleton for two jobs: fetching
 * upgrade info and downloading a file to disk with RxJava. getUpgradeInfo uses an IO-to-main
 * transformer and forwards the result to an optional Callback. Both download methods fetch a
 * ResponseBody, have the observer's saveFile write it on a computation thread, and then deliver
 * the resulting File to that same observer on the main thread.
 */
package com.telrotra.contro.gearphone.net;

import android.content.Context;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import okhttp3.ResponseBody;

public class Net {

    static final String BASE_URL = "http:/203.0.113.10";
    private static final String TAG = "NET";


    /**
     * The context is used only by the transformer, while deviceType and gray go straight to the
     * API call; a null callback lets the request run with its result dropped.
     */
    public void getUpgradeInfo(Context context,
                               String deviceType,
                               String gray,
                               final Callback callback ){

        RequestInterface api = RetrofitHandler.getInstance().getAPIService();

        api.getUpgradeInfo(deviceType, gray).compose(RxTransformerHelper.<BaseResponseEntity<UpgradeInfo>>observableIO2Main(context))
                .subscribe(new BaseObserver<UpgradeInfo>() {
                    @Override
                    protected void onSuccess(BaseResponseEntity<UpgradeInfo> baseEntity) {
                        if (callback != null){
                            callback.onSuccess(baseEntity);
                        }
                    }

                    @Override
                    protected void onFailure(String msg) {
                        if(callback != null){
                            callback.onFailure(msg);
                        }
                    }
                });
    }


    /**
     * The observer passed in does double duty: its saveFile writes the body into destDir under
     * fileName, and it also receives the File or the error.
     */
    public void downloadFile(String url, final String destDir, final String fileName, final FileDownLoadObserver<File> fileDownLoadObserver){
        RequestInterface api = RetrofitHandler.getInstance().getAPIService();

        /**
         * 执行subscribeOn(Schedulers.io()) ，因为数据处理不能放在主线程.
         * 此时返回的是一个ResponseBody，不是BaseResponse，所以通过FileDownLoadObserver的saveFile方法把数据保存为文件.
         */
        api.downLoadFile(url).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<ResponseBody, File>() {

                    @Override
                    public File apply(ResponseBody responseBody) throws Exception {
                        return fileDownLoadObserver.saveFile(responseBody,destDir,fileName);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(fileDownLoadObserver);
    }


    /**
     * The URL comes from getLeftRul, and the saved file takes that URL's last path segment as its
     * name.
     */
    public void download2File(final UpgradeInfo upgradeInfo, final FileDownLoadObserver<File> fileDownLoadObserver){
        RequestInterface api = RetrofitHandler.getInstance().getAPIService();


        api.downLoadFile(upgradeInfo.getLeftRul()).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<ResponseBody, File>() {

                    @Override
                    public File apply(ResponseBody responseBody) throws Exception {
                        // For example, "x/y/fw.bin" splits into [x, y, fw.bin], giving the name
                        // fw.bin; split drops trailing empty strings, so "x/y/" yields y.
                        String[] fileNameList = upgradeInfo.getLeftRul().split("/");
                        return fileDownLoadObserver.saveFile(responseBody,"/sdcard",fileNameList[fileNameList.length-1]);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(fileDownLoadObserver);
    }

    /**
     * On success, this receives the whole response entity rather than only the UpgradeInfo.
     */
    public interface Callback{
        void onSuccess(BaseResponseEntity<UpgradeInfo> response);
        void onFailure(String errMsg);
    }
}
