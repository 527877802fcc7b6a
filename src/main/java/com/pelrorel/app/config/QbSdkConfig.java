/*
 * Initialises the QbSdk web engine once per process through an eagerly created singleton. The
 * first init call allows engine downloads over non-Wi-Fi networks and installs a listener that
 * logs download progress and shows a toast when installation finishes. It then starts the engine
 * environment with a callback that logs whether the engine or the system core was loaded.
 */
package com.pelrorel.app.config;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;

public class QbSdkConfig {

    public static final String TAG = "QbSdkConfig";

    private static QbSdkConfig INSTANCE = new QbSdkConfig();

    /**
     * Set before any SDK call, so later calls return at once even if the first one failed partway
     * through.
     */
    private boolean init = false;

    private QbSdkConfig() {

    }

    public static QbSdkConfig getSingleton() {
        return INSTANCE;
    }


    /**
     * Expects the application context, because the listener keeps it and shows a toast with it
     * whenever installation finishes, long after this call returns.
     */
    public void init(final Context applicationContext) {
        if (!init) {
            init = true;
            QbSdk.setDownloadWithoutWifi(true);
            // x5内核初始化回调
            QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
                @Override
                public void onViewInitFinished(boolean isX5Core) {
                    // x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
                    Log.w(TAG, " onViewInitFinished is " + isX5Core);
                }

                @Override
                public void onCoreInitFinished() {
                    // 内核初始化完成，可能为x5内核，也可能为系统内核
                    Log.w(TAG, " onCoreInitFinished");
                }
            };

            // Registered before initX5Environment is called, so the listener is already in place
            // when the environment starts.
            QbSdk.setTbsListener(new TbsListener() {
                @Override
                public void onDownloadFinish(int i) {
                    Log.w(TAG, "tbs文件下载完毕");
                }

                @Override
                public void onInstallFinish(int i) {
                    Log.w(TAG, "tbs内核安装完毕");
                    Toast.makeText(applicationContext, "tbs内核安装完毕", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onDownloadProgress(int progress) {
                    Log.d(TAG, "tbs下载进度:" + progress);
                }
            });

            // x5内核初始化接口
            QbSdk.initX5Environment(applicationContext, cb);
        }
    }


}
