package com.telrotra.contro.gearphone.net;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * 升级服务器的接口.
 */
public interface RequestInterface {

    /**
     * 查询某个耳机型号的固件版本及左右耳固件地址.
     */
    @GET("upgrade/info")
    Observable<BaseResponseEntity<UpgradeInfo>> getUpgradeInfo(@Query("deviceType") String deviceType,
                                                               @Query("gray") String gray);

    /**
     * 下载文件，边下边写，不把整个文件读进内存.
     */
    @Streaming
    @GET
    Observable<ResponseBody> downLoadFile(@Url String url);
}
