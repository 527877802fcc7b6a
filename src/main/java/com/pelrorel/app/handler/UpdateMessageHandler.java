/*
 * Turns update messages into user prompts: an app-package or page-package version notice becomes a
 * dialog that must be answered, and any other code, such as the test code, becomes a long toast.
 * Choosing update downloads the file from the configured server with OkHttp. An app package is
 * saved and handed to the installer, while a page package is unzipped into the page root and its
 * version recorded. The shared GlobalStates.waitForUpdateInteractive flag is set when a dialog
 * opens, so at most one update prompt is pending at a time. It is cleared by a dialog button, a
 * failed download or the page-package completion callback, and results reach the user as messages
 * posted to the application handler.
 */
package com.pelrorel.app.handler;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.pelrorel.app.BuildConfig;
import com.pelrorel.app.MainApplication;
import com.pelrorel.app.component.file.Storage;
import com.pelrorel.app.constants.MessageCodes;
import com.pelrorel.app.core.GlobalStates;
import com.pelrorel.app.dagger.ComponentHolder;
import com.pelrorel.app.dto.UpdateFile;
import com.pelrorel.app.utils.ActivityUtils;
import com.pelrorel.app.utils.AppUtils;
import com.pelrorel.app.utils.Zipper;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;

/**
 * @Description 处理版本更新相关的消息，并用toast提醒使用者
 */
public class UpdateMessageHandler implements MessageHandler{
    public static final String TAG = "UpdateMessageHandler";
    // http服务器配置,下载地址
    private static final String downloadUrl = BuildConfig.downloadUrl;
    /**
     * The loading dialog most recently shown. It is null until the first download starts and is
     * replaced, not reused, by each showLoading call.
     */
    private ZLoadingDialog zLoadingDialog;

    @Override
    public boolean canHandle(int messageContent) {
        // Only these three codes are accepted, and handle treats every code other than the two
        // version codes as the toast case.
        return MessageCodes.UPDATE_APK_VERSION == messageContent || MessageCodes.UPDATE_VERSION == messageContent || MessageCodes.UPDATE_TEST == messageContent;
    }

    /**
     * 执行的类型由消息的what决定，更新文件信息由getData()确定
     *
     * @param message
     */
    @Override
    public void handle(Message message) {
        // An app-package notice takes its forced flag from the message, while a page-package
        // notice below is never forced, so its dialog never offers the exit button.
        if (MessageCodes.UPDATE_APK_VERSION == message.what) {
            UpdateFile updateFile = getUpdateFileFromMessage(message);
            showUpdateDialog(updateFile, 0, updateFile.isForceUpdate());
        } else if (MessageCodes.UPDATE_VERSION == message.what) {
            UpdateFile updateFile = getUpdateFileFromMessage(message);
            showUpdateDialog(updateFile, 1, false);
        } else {
            // Any other code shows the bundle's "text" string over the current top activity.
            Activity activity = MainApplication.getTopActivity();
            Toast.makeText(activity, message.getData().getString("text"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 根据消息获取需要更新的文件信息
     *
     * @param message 消息
     * @return 更新文件实体
     */
    private static UpdateFile getUpdateFileFromMessage(Message message) {
        // Missing keys leave Bundle defaults: null strings, length 0 (shown as "0M") and forced
        // false.
        UpdateFile updateFile = new UpdateFile();
        Bundle data = message.getData();
        updateFile.setVersion(data.getString("version"));
        updateFile.setReleaseTime(data.getString("releaseTime"));
        updateFile.setFileName(data.getString("fileName"));
        updateFile.setLength(data.getLong("length"));
        updateFile.setForceUpdate(data.getBoolean("forcedUpdate"));
        return updateFile;
    }

    /**
     * 提醒用户更新
     *
     * @param updateFile 需要更新的文件信息
     * @param type       更新类型(0:更新apk 1:更新h5)
     * @param forceUpdate 是否强制更新
     */
    private void showUpdateDialog(final UpdateFile updateFile, final int type, boolean forceUpdate) {

        // 如果还在更新的交互状态，则不再弹出新的交互窗口
        if (GlobalStates.waitForUpdateInteractive) {
            // The new notice is dropped rather than queued, and nothing here shows it again later.
            return;
        }

        // 标记正在等待交互
        GlobalStates.waitForUpdateInteractive = true;
        // The flag must be set before any button can be pressed, since every
        // InteractiveResetDialogClickListener clears it; the timestamp records when the wait
        // began.
        GlobalStates.lastWaitInteractiveTime = System.currentTimeMillis();

        Context context = AppUtils.getApplicationContext();
        Activity activity = MainApplication.getTopActivity();
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        String length = "0M";
        if (updateFile.getLength() > 0) {
            // Locale.US keeps '.' as the decimal separator so Double.parseDouble can read the
            // formatted text back.
            DecimalFormat df = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
            try {
                // Sizes use decimal units. 2,345,678 bytes gives 2.345678, formatted "2.3", shown
                // "2.3M". 2,000,000 gives "2.0M" because the parsed double prints a trailing .0.
                // Exactly 1,000,000 is not above the bound and becomes "1000.0K".
                if (updateFile.getLength() > 1000000) {
                    length = Double.parseDouble(df.format(updateFile.getLength() / (1000.0 * 1000.0))) + "M";
                } else {
                    length = Double.parseDouble(df.format(updateFile.getLength() / (1000.0))) + "K";
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        String title;
        if (type == 0) {
            title = String.format("新版本APP：%s 【%s】", updateFile.getVersion(), length);
        } else {
            title = String.format("发现新版本：%s 【%s】", updateFile.getVersion(), length);
        }
        dialog.setTitle(title);
        String message;
        String positiveButtonText = "更新";
        if (type == 0) {
            message = "应用版本有更新";
        } else {
            message = "页面版本有更新";
        }
        // A forced update replaces the message and offers only exit or update; System.exit ends
        // the process, so the listener's flag reset never runs.
        if (forceUpdate) {
            message = "此为强制更新版本";
            String negativeButtonText = "退出程序";
            dialog.setNegativeButton(negativeButtonText, new InteractiveResetDialogClickListener() {
                @Override
                public void doOnClick(DialogInterface dialog, int which) {
                    System.exit(0);
                }
            });
        } else if (type == 0) {
            // An unforced app update gets a "later" button whose only effect is the flag reset
            // done by the listener.
            String negativeButtonText = "以后 ";
            dialog.setNegativeButton(negativeButtonText, new InteractiveResetDialogClickListener() {
                @Override
                public void doOnClick(DialogInterface dialog, int which) {
                    // 什么也不做
                }
            });
        } else if (!AppUtils.isWifiConnected(context)) { // 如果是h5提醒，并且当前网络不是wifi，提示
            // A page update on Wi-Fi gets no negative button at all, so update is its only choice;
            // on mobile data, "later" also goes home with -1.
            message = "您正在使用移动网络，下载将产生流量费用";
            String negativeButtonText = "以后 ";
            positiveButtonText = "更新";
            dialog.setNegativeButton(negativeButtonText, new InteractiveResetDialogClickListener() {
                @Override
                public void doOnClick(DialogInterface dialog, int which) {
                    ActivityUtils.enterHome(-1);
                    dialog.dismiss();
                }
            });
        }
        // The update button is a plain listener, so it leaves the waiting flag set while the
        // download runs; the failure path or the page callback clears it.
        dialog.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 处理下载
                hideLoading();
                // Dismissing first keeps an earlier loading dialog from staying open once the
                // field is overwritten.
                showLoading();
                if (type == 0) {
                    // The app-package callback only logs, so neither the loading dialog nor the
                    // waiting flag is reset when that download succeeds.
                    downLoadApkFile(updateFile, new DownloadCallback() {
                        @Override
                        public void callback(Exception ex) {
                            Log.w(TAG, "APK更新包下载完成");
                        }
                    });
                } else {
                    downLoadH5ZipFile(updateFile, new DownloadCallback() {
                        @Override
                        public void callback(Exception ex) {
                            Log.w(TAG, "h5更新包下载完成");
                            // 下载完成时进入主页
                            ActivityUtils.enterHome(1);
                            hideLoading();
                            GlobalStates.waitForUpdateInteractive = false;
                        }
                    });
                }
            }
        });
        dialog.setMessage(message);
        // With cancel disabled, back presses and outside taps cannot close the dialog; it closes
        // only through one of its buttons.
        dialog.setCancelable(false);
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
        // getButton returns null for a button that was never set, such as the missing negative
        // button on a Wi-Fi page update, and buttons exist only after show.
        if (alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE) != null) {
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.rgb(63, 162, 247));
        }
        if (alertDialog.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.rgb(63, 162, 247));
        }
    }

    /**
     * 绘制加载框
     */
    private void showLoading() {
        String message = "更新中...";
        // Bound to whichever activity is on top at the moment of the click.
        zLoadingDialog = new ZLoadingDialog(MainApplication.getTopActivity());
        zLoadingDialog.setLoadingBuilder(Z_TYPE.SNAKE_CIRCLE)
                .setLoadingColor(Color.BLUE)
                .setHintText(message)
                .setHintTextSize(16.0f)
                .setHintTextColor(Color.GRAY)
                .setDurationTime(0.5)
                .setCanceledOnTouchOutside(false)
                .setDialogBackgroundColor(Color.parseColor("#111111"))
                .show();
    }

    /**
     * 关闭loading窗口
     */
    private void hideLoading() {
        if (zLoadingDialog != null) {
            zLoadingDialog.dismiss();
        }
    }

    /**
     * 下载升级包
     *
     * @param updateFile 升级文件相关信息
     * @param callback   回调任务
     */
    private void downLoadApkFile(final UpdateFile updateFile, DownloadCallback callback) {
        // Each download gets a new client, and the URL is the configured base, a slash and the
        // file name from the message. enqueue runs these callbacks on an OkHttp worker thread, not
        // the caller's.
        final OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(downloadUrl + "/" + updateFile.getFileName())
                .get()
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // 下载失败: the loading dialog goes and later update prompts may show again
                hideLoading();
                // Clearing the flag lets the next version notice open a dialog again.
                GlobalStates.waitForUpdateInteractive = false;
                sendDownloadFailedMessage();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // An error status such as 404 is a failed download, not a file to install or unzip.
                if (!response.isSuccessful()) {
                    // The response is closed to release the connection, and the error status is
                    // then routed through the same failure path as a network error.
                    response.close();
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                // 下载
                if (response.body() != null) {
                    Storage storage = ComponentHolder.getAppComponent().getStorage();
                    // Every app package is written to the same apk.apk path, overwriting any
                    // earlier download.
                    File patchFile = storage.getApkFile("apk.apk");
                    FileUtils.copyInputStreamToFile(response.body().byteStream(), patchFile);
                    // The version is recorded once the bytes are on disk, before the callback and
                    // the installer run.
                    storage.updateApkVersion(updateFile.getVersion());
                    // 执行回调
                    if (callback != null) {
                        callback.callback(null);
                    }
                    // 安装apk
                    AppUtils.installApk(patchFile, MainApplication.getTopActivity());
                }
            }
        });
    }

    /**
     * 下载h5升级包
     *
     * @param updateFile 升级文件相关信息
     * @param callback   回调任务
     */
    @SuppressLint("ApplySharedPref")
    private void downLoadH5ZipFile(final UpdateFile updateFile, final DownloadCallback callback) {
        final Storage storage = ComponentHolder.getAppComponent().getStorage();
        // The "h5" preference is committed synchronously before the download starts, so it is
        // saved even if the download or unzip later fails; updateH5Version is written only on
        // success.
        SharedPreferences sp = ComponentHolder.getAppComponent().sharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("h5", updateFile.getVersion());
        editor.commit();

        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(downloadUrl + "/" + updateFile.getFileName())
                .get()
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // 下载失败: the loading dialog goes and later update prompts may show again
                hideLoading();
                GlobalStates.waitForUpdateInteractive = false;
                sendDownloadFailedMessage();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // An error status such as 404 is a failed download, not a file to install or unzip.
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                // 下载
                if (response.body() != null) {
                    Exception exception = null;
                    try {
                        // Only the last path segment names the local zip, so a file name of
                        // "h5/v2.zip" is saved as "v2.zip".
                        File patchFile = storage.getPatchFile(new File(updateFile.getFileName()).getName());
                        File h5Root = storage.getH5Root();
                        FileUtils.copyInputStreamToFile(response.body().byteStream(), patchFile);
                        // The zip is deleted only when both the copy and the unzip succeed.
                        Zipper.unzip(patchFile.getAbsolutePath(), h5Root.getAbsolutePath());
                        // 删除压缩包
                        FileUtils.deleteQuietly(patchFile);
                    } catch (Exception ex) {
                        // A failure in copy or unzip is kept and reported instead of thrown, so
                        // the callback still runs.
                        exception = ex;
                    }
                    // 消息广播
                    if (exception != null) {
                        // Duration 1 for an error and 0 for success is passed on unchanged in the
                        // ECHO message.
                        echo("下载压缩文件出现错误:" + exception.getMessage(), 1);
                    } else {
                        echo("下载完成", 0);
                        // 使用标准存储，存储版本号和存储目录
                        storage.updateH5Version(updateFile.getVersion());
                    }
                    // 执行回调
                    if (callback != null) {
                        // Receives null on success or the caught exception.
                        callback.callback(exception);
                    }
                }
            }
        });
    }

    /**
     * 发送提示消息
     *
     * @param message  提示内容
     * @param duration 提示时长
     */
    private void echo(String message, int duration) {
        // Message.obtain makes the application handler the target, so sendToTarget queues the ECHO
        // message there with the text and duration in its bundle.
        Message msg = Message.obtain(MainApplication.getHandler(), MessageCodes.ECHO);
        Bundle bun = new Bundle();
        bun.putString("message", message);
        bun.putInt("duration", duration);
        msg.setData(bun);
        msg.sendToTarget();
    }

    /**
     * 发送下载失败的提示消息
     */
    private void sendDownloadFailedMessage() {
        // Both download failure paths post this ERROR message, which carries a title and content
        // in its bundle.
        Message message = Message.obtain(MainApplication.getHandler(), MessageCodes.ERROR);
        Bundle bun = new Bundle();
        bun.putString("title", "网络异常");
        bun.putString("content", "下载失败，请检查网络设置");
        message.setData(bun);
        message.sendToTarget();
    }

    /**
     * 用于处理下载文件回调事件的数据结构
     */
    private interface DownloadCallback {
        /**
         * Null means success; a non-null value is the exception from copy or unzip.
         */
        void callback(Exception exception);
    }

    /**
     * 当点击按钮时，将标记为等待交互的状态解除
     */
    abstract static class InteractiveResetDialogClickListener implements DialogInterface.OnClickListener {
        @Override
        public final void onClick(DialogInterface dialog, int which) {
            // The finally clears the waiting flag even if doOnClick throws, and because onClick is
            // final, no subclass can skip the reset.
            try {
                doOnClick(dialog, which);
            } finally {
                GlobalStates.waitForUpdateInteractive = false;
            }
        }

        /**
         * Subclasses put the button's own action here.
         */
        abstract void doOnClick(DialogInterface dialog, int which);
    }
}
