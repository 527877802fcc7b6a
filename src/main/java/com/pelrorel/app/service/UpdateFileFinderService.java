/*
 * Finds newer APK and H5 packages by downloading a directory listing page from the
 * build-configured downloadUrl and passing its HTML to UpdateFileParser with the build-configured
 * prefix. checkApkVersion compares the listing with the stored APK version. When nothing newer is
 * found, it falls through to checkH5Version, which compares with the stored H5 version. A found
 * update becomes a Message whose data Bundle describes the file, delivered to the one registered
 * OnUpdateListener on the calling thread. Each fetch is a blocking OkHttp request, so these
 * methods belong off the main thread.
 */
package com.pelrorel.app.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.pelrorel.app.BuildConfig;
import com.pelrorel.app.component.file.Storage;
import com.pelrorel.app.constants.MessageCodes;
import com.pelrorel.app.dagger.ComponentHolder;
import com.pelrorel.app.dto.CheckUpdateResult;
import com.pelrorel.app.dto.UpdateFile;
import com.pelrorel.app.utils.AppUtils;
import com.pelrorel.app.utils.UpdateFileParser;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UpdateFileFinderService {
    public static final String TAG = "UpdateChecker";

    /**
     * Used whenever a null listener is given, so onUpdateListener is never null and onUpdate can
     * be called without a check.
     */
    private static final OnUpdateListener DUMMY_LISTENER = new OnUpdateListener() {
        @Override
        public void onUpdate(Message msg) {
        }
    };

    public static final String H5_FILE_SUFFIX = ".zip";

    private final Context context;

    private OnUpdateListener onUpdateListener;

    private static final String downloadUrl = BuildConfig.downloadUrl;
    private static final String prefix = BuildConfig.download_prefix;
    public interface OnUpdateListener {
        /**
         * 有可用更新回调
         *
         * @param msg 通知更新弹窗消息
         */
        void onUpdate(Message msg);
    }

    public void setOnUpdateListener(OnUpdateListener onUpdateListener) {
        this.onUpdateListener = onUpdateListener != null ? onUpdateListener : DUMMY_LISTENER;
    }

    public UpdateFileFinderService(Context context, OnUpdateListener onUpdateListener) {
        this.context = context;
        setOnUpdateListener(onUpdateListener);
    }

    /**
     * Returns every parsed .zip package newest first, or an empty list when the response has no
     * body. IO failures propagate to the caller.
     */
    public List<UpdateFile> getH5UpdateFiles() throws IOException {
        Response response = fetchArchivesResponse();

        return response == null ? Collections.<UpdateFile>emptyList()
                : UpdateFileParser.getVersionUpdateFileList(response.body().string(), prefix, H5_FILE_SUFFIX);
    }

    public void checkApkVersion() {
        if (!AppUtils.isNetworkConnected(context))
            return;

        if (TextUtils.isEmpty(downloadUrl))
            return;

        try {
            Response response = fetchArchivesResponse();
            if (response == null)
                return;

            Storage storage = ComponentHolder.getAppComponent().getStorage();

            String apkVersionStr = storage.getApkVersionNumber("0.1.0.0");
            Log.i(TAG, "当前apk版本：" + apkVersionStr);
            //检查apk的最新版本
            CheckUpdateResult result = UpdateFileParser.getApkUpdateFile(response.body().string(), prefix, ".apk", apkVersionStr);
            UpdateFile newerApk = result.getUpdateFile();
            // A newer APK is reported with UPDATE_APK_VERSION and the force flag. The H5 package is checked
            // only when no APK update exists, so one call never reports both.
            if (newerApk != null) {
                Log.i(TAG, "apk最新版本：" + newerApk);
                Message msg = Message.obtain();
                msg.what = MessageCodes.UPDATE_APK_VERSION;
                msg.setData(getUpdateFileInfoBundle(newerApk, result.isForceUpdate()));
                onUpdateListener.onUpdate(msg);
            } else {
                // checkH5Version downloads the listing a second time instead of reusing this
                // response.
                checkH5Version();
            }
        } catch (Exception e) {
            // Any failure, parse errors included, is logged and swallowed, so the listener hears
            // nothing.
            Log.e(TAG, "checkApkVersion: failed", e);
        }
    }

    private Response fetchArchivesResponse() throws IOException {
        Request request = new Request.Builder().url(downloadUrl).get().build();
        Call call = getOkHttpClient().newCall(request);
        Response response = call.execute();
        // Returns null only when the body is absent. execute blocks the thread, and a connection
        // not made within 15 seconds fails with an IOException.
        return response.body() == null ? null : response;
    }

    public void checkH5Version() {
        if (TextUtils.isEmpty(downloadUrl) || !AppUtils.isNetworkConnected(context))
            return;

        try {
            Response response = fetchArchivesResponse();
            if (response == null)
                return;

            Storage storage = ComponentHolder.getAppComponent().getStorage();

            String h5VersionStr = storage.getH5VersionNumber("0.1.0.0");
            // The APK version is passed as the parser's sync-version reference, so only H5
            // packages whose sync version equals the stored APK's can be chosen.
            String apkVersion = storage.getApkVersionNumber("0.1.0.0");
            Log.i(TAG, "当前h5版本：" + h5VersionStr);

            //检查手机端h5的最新版本
            CheckUpdateResult h5UpdateFileResult = UpdateFileParser.getH5UpdateFile(response.body().string(), prefix, H5_FILE_SUFFIX, h5VersionStr, apkVersion);
            // hasUpdate decides here, whereas the APK path tests getUpdateFile for null.
            if (h5UpdateFileResult.hasUpdate()) {
                UpdateFile newerH5 = h5UpdateFileResult.getUpdateFile();
                Log.i(TAG, "h5最新版本：" + newerH5);
                Message msg = Message.obtain();
                // H5 updates use UPDATE_VERSION and are never forced.
                msg.what = MessageCodes.UPDATE_VERSION;
                msg.setData(getUpdateFileInfoBundle(newerH5, false));
                onUpdateListener.onUpdate(msg);
            }
        } catch (Exception e) {
            Log.e(TAG, "checkApkVersion: failed", e);
        }
    }

    /**
     * The listener reads these keys: version, releaseTime, fileName, length (bytes as parsed from
     * the listing) and forcedUpdate.
     */
    private static Bundle getUpdateFileInfoBundle(UpdateFile updateFile, boolean forcedUpdate) {
        Bundle bundle = new Bundle();
        bundle.putString("version", updateFile.getVersion());
        bundle.putString("releaseTime", updateFile.getReleaseTime());
        bundle.putString("fileName", updateFile.getFileName());
        bundle.putLong("length", updateFile.getLength());
        bundle.putBoolean("forcedUpdate", forcedUpdate);
        return bundle;
    }

    private OkHttpClient getOkHttpClient() {
        // A new client is built per request with a 15-second connect timeout; its other timeouts
        // keep OkHttp defaults.
        return new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .build();
    }
}
