/*
 * Declares the library's Retrofit endpoints. Most methods take a URL through @Url and parameters
 * as form fields, a query map or a raw body. Observable variants emit the raw ResponseBody, which
 * suits CommonSubscriber, while Call variants leave it to the caller to execute or enqueue. Most
 * variants carry a fixed header built from Cons.Api, whose value names a module; nothing here
 * reads that header.
 */
package com.dh.commonlibrary.net;

import com.dh.commonlibrary.Cons;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

public interface HomeApiService {

    /**
     * 版本更新
     */
    @GET("v1/app.datablock/getlist.html")
    Observable<ResponseBody> getVersionData(@Query("bid") String bid, @Query("app_id") String app_id);

    /**
     * post 不需要添加header(带 token / 带ua ..)
     */
    @FormUrlEncoded
    @POST
    <T> Observable<ResponseBody> executePostWithoutHeader(@Url String url, @FieldMap Map<String, Object> params);

    /**
     * get 不需要添加header(带 token / 带ua ..)
     */
    @GET
    <T> Observable<ResponseBody> executeGetWithoutHeader(@Url String url, @QueryMap Map<String, Object> params);

    /**
     * post 带有token 的header
     */
    @FormUrlEncoded
    @Headers(Cons.Api.DOMAIN_NAME + Cons.Api.LOGIN_MODULE)
    @POST
    <T> Observable<ResponseBody> executePost(@Url String url, @FieldMap Map<String, Object> params);

    /**
     * post 反馈的header
     */
    @FormUrlEncoded
    @Headers(Cons.Api.DOMAIN_NAME + Cons.Api.FEEDBACK)
    @POST
    <T> Observable<ResponseBody> executePostFeedback(@Url String url, @FieldMap Map<String, Object> params);

    /**
     * get 带有token 的header
     */
    @GET
    @Headers(Cons.Api.DOMAIN_NAME + Cons.Api.LOGIN_MODULE)
    <T> Observable<ResponseBody> executeGet(@Url String url, @QueryMap Map<String, Object> params);

    /**
     * post 带有token 的 header    toolapi
     */
    @FormUrlEncoded
    @Headers(Cons.Api.DOMAIN_NAME + Cons.Api.API_TOOLAPI_D1XZ)
    @POST
    <T> Observable<ResponseBody> executePostWithToolapiHeader(@Url String url, @FieldMap Map<String, Object> params);


    /**
     * get 带有token 的 header    toolapi
     */
    @GET
    @Headers(Cons.Api.DOMAIN_NAME + Cons.Api.API_TOOLAPI_D1XZ)
    <T> Observable<ResponseBody> executeGetWithToolapiHeader(@Url String url, @QueryMap Map<String, Object> params);


    /**
     * post 带有token/ua 的 header    toolapi2
     */
    //对于头部要采用 @header 要么用table 初始化要么用 value (header 不能为null)
    @FormUrlEncoded
    @Headers(Cons.Api.DOMAIN_NAME + Cons.Api.API_TOOLAPI2_D1XZ)
    @POST
    <T> Observable<ResponseBody> executePostWithToolapi2Header(@Url String url, @FieldMap Map<String, Object> params);

    /**
     * Sends the same request as executePostWithToolapi2Header, but returns a Call so the caller
     * handles the ResponseBody without CommonSubscriber.
     */
    @FormUrlEncoded
    @Headers(Cons.Api.DOMAIN_NAME + Cons.Api.API_TOOLAPI2_D1XZ)
    @POST
    <T> Call<ResponseBody> executePostWithToolapi2HeaderCall(@Url String url, @FieldMap Map<String, Object> params);

    /**
     * get 带有token 的 header    toolapi2
     */
    @GET
    @Headers(Cons.Api.DOMAIN_NAME + Cons.Api.API_TOOLAPI2_D1XZ)
    <T> Observable<ResponseBody> executeGetWithToolapi2Header(@Url String url, @QueryMap Map<String, Object> params);

    /**
     * Call form of executeGetWithToolapi2Header, with the same header and query map.
     */
    @GET
    @Headers(Cons.Api.DOMAIN_NAME + Cons.Api.API_TOOLAPI2_D1XZ)
    <T> Call<ResponseBody> executeGetWithToolapi2HeaderCall(@Url String url, @QueryMap Map<String, Object> params);


    /**
     * get 不需要添加header(带 token / 带ua ..) 获取token
     */
    @GET
    <T> Call<ResponseBody> tokenRenewal(@Url String url, @QueryMap Map<String, Object> params);


    /**
     * get 带有token 的header
     */
    @GET
    @Headers(Cons.Api.DOMAIN_NAME + Cons.Api.LOGIN_MODULE)
    <T> Call<ResponseBody> tokenRenewalWithHeader(@Url String url, @QueryMap Map<String, Object> params);



    /**
     * 下载图片
     */
    @Streaming
    @GET
    Call<ResponseBody> downloadImage(@Url String imageUrl);


    /**
     * post body方式 带有toolapi2 的 header
     */
    @Headers(Cons.Api.DOMAIN_NAME + Cons.Api.API_TOOLAPI2_D1XZ)
    @POST
    Observable<ResponseBody> postRequestBodyWithToolapi2Header(@Url String url, @Body RequestBody body);

    /**
     * Call form of the raw-body POST. The RequestBody goes out as is, with its own content type
     * and no form encoding.
     */
    @Headers(Cons.Api.DOMAIN_NAME + Cons.Api.API_TOOLAPI2_D1XZ)
    @POST
    Call<ResponseBody> postRequestBodyWithToolapi2HeaderCall(@Url String url, @Body RequestBody body);

}
