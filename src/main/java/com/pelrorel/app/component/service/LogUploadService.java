/*
 * Uploads a log file to a server as a multipart POST, and finds the current day's xlog file on
 * external storage. uploadFile builds the request parts and sends them through a Retrofit service
 * made by createUploadService. It returns the server reply as an Observable<String>. getLogFile is
 * the usual source of its file argument and flushes the log buffer first, so the file on disk is
 * current.
 */
package com.pelrorel.app.component.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.pelrorel.app.utils.FileUtils;
import com.tencent.mars.xlog.Log;

import io.reactivex.Observable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class LogUploadService {
    private final Context context;

    public LogUploadService(Context context){
        this.context = context;
    }
    @SuppressLint("CheckResult")
    public Observable<String> uploadFile(String serverHost, File file) {
        // The MIME type comes from the content resolver for the FileProvider Uri; requireNonNull
        // throws NullPointerException when no type is known, before any request is built.
        Uri logFileUri = FileUtils.getUriFromFileProvider(context,file);
        // 创建 RequestBody，用于封装 File
        RequestBody requestFile =
                RequestBody.create(MediaType.parse(Objects.requireNonNull(context.getContentResolver().getType(logFileUri))), file);

        // MultipartBody.Part 用于封装文件数据
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("file", file.getName(), requestFile);

        // 其他表单字段
        RequestBody description =
                RequestBody.create(MultipartBody.FORM, "xlog file");
        RequestBody appId =
                RequestBody.create(MultipartBody.FORM, "YOUR_APP_ID");

        // A new client and Retrofit instance is built on every upload, and nothing is cached
        // between calls.
        UploadService uploadService = createUploadService(serverHost);
        // 执行上传操作
        return  uploadService.uploadFile(body, appId, description);
    }

    public File getLogFile(){
        // A synchronous flush, so buffered log lines reach the file before it is returned for
        // upload.
        Log.appenderFlush(true);

        String SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();
        String logPath = SDCARD + "/mars/log";
        String logFilePrefix =  "MarsXlog";
        String logSuffix =  "xlog";
        String logFilePattern = "%s_%s.%s";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINESE);
        String timeFormat =  simpleDateFormat.format(new Date());
        // Gives MarsXlog_yyyyMMdd.xlog for today's date under mars/log; nothing here checks that
        // the file exists.
        String logFileName = String.format(logFilePattern, logFilePrefix,  timeFormat, logSuffix);

        return new File(logPath, logFileName);
    }


    // 创建 Retrofit 上传服务
    public UploadService createUploadService(String serverHost) {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();

        // Retrofit rejects a base URL without a trailing slash, so one is added: a base such as
        // host/api becomes host/api/.
        if (!serverHost.endsWith("/")) {
            serverHost += "/";
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(serverHost)
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        return retrofit.create(UploadService.class);
    }


}
