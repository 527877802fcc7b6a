/*
 * Retrofit declaration of the upload: a file part plus appId and description text parts are posted
 * to /upload, and the reply body comes back as a String.
 */
package com.pelrorel.app.component.service;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface UploadService {

    // 定义上传文件的方法
    // @Multipart 注解用于定义 multipart/form-data 请求体
    @Multipart
    @POST("/upload")
    Observable<String> uploadFile(@Part MultipartBody.Part file, @Part("appId") RequestBody appId,
                                     @Part("description") RequestBody description);
}
