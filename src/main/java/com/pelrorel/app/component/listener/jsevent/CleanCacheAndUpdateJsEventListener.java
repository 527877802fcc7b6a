package com.pelrorel.app.component.listener.jsevent;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.pelrorel.app.BuildConfig;
import com.pelrorel.app.MainApplication;
import com.pelrorel.app.component.file.Storage;
import com.pelrorel.app.constants.JsEventConstants;
import com.pelrorel.app.core.js.JsBridge;
import com.pelrorel.app.core.js.JsEvent;
import com.pelrorel.app.core.js.JsEventListener;
import com.pelrorel.app.core.task.Task;
import com.pelrorel.app.core.task.TaskContext;
import com.pelrorel.app.core.task.TaskExecChain;
import com.pelrorel.app.dagger.ComponentHolder;
import com.pelrorel.app.service.UpdateFileFinderService;
import com.pelrorel.app.utils.Toaster;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * JS通知本地: 清理缓存并检查更新 <br/>
 * <p>清理缓存时，主动设置一个较小的版本号, 比如0.1.0.0</p>
 *
 */
public class CleanCacheAndUpdateJsEventListener implements JsEventListener {


    /**
     * Key of the Boolean shared by all tasks in one chain; it stays absent until some probe
     * succeeds.
     */
    public static final String NETWORK_STATUS_ATTR = "networkStatus";
    public static final String TAG = "CleanCacheAndUpdate";
    private final Activity activity;
    // 后台线程
    private final ExecutorService backgroundExecutor;


    /**
     * The four-thread pool is created per listener instance and is used to start the chain, run
     * each probe and run the update check, so none of them blocks the calling thread.
     */
    public CleanCacheAndUpdateJsEventListener(Activity activity) {

        this.activity = activity;
        // 创建后台线程池
        this.backgroundExecutor = Executors.newFixedThreadPool(4);
    }

    @Override
    public boolean canHandle(JsEvent jsEvent) {
        return JsEventConstants.CLEAN_CACHE_UPDATE.equals(jsEvent.getEventType());
    }


    @Override
    public void onEvent(JsEvent jsEvent, JsBridge jsBridge) {

        Storage storage = ComponentHolder.getAppComponent().getStorage();
        try {
            // 将下载版本号设置为 0.1.0.0
            storage.updateApkVersion("0.1.0.0");
            storage.updateH5Version("0.1.0.0");
            Toast.makeText(activity, "更新任务已触发,请稍候", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Log.e(TAG, "cleanCache: " + e.getMessage(), e);
            Toast.makeText(activity, "缓存清理失败", Toast.LENGTH_SHORT).show();
            // A failed version write stops here, so no probe or update check runs.
            return;
        }

        // 检查更新服务器地址
        String addr = BuildConfig.downloadUrl;
        if (TextUtils.isEmpty(addr)) {
            Toast.makeText(activity, "当前应用没有设置更新地址", Toast.LENGTH_SHORT).show();
            return;
        }
        doHandle();
    }

    private void doHandle() {
        // 构建TestConnectivityTask
        List<Long> timeoutCheckList = Arrays.asList(1000L, 1500L, 3000L, 6000L);
        List<Task> taskList = new ArrayList<>();
        for (int times = 0; times < timeoutCheckList.size(); times++) {
            long timeout = timeoutCheckList.get(times);
            TestConnectivityTask testConnectivityTask = new TestConnectivityTask(timeout, times + 1);
            taskList.add(testConnectivityTask);
        }
        // 添加完TestConnectivityTask后, 添加CheckUpdateTask, 内部会检验网络的联通性，不通则不会执行检查升级任务
        taskList.add(new CheckUpdateTask());

        // 任务链处理
        this.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The chain is built on a pool thread; each task must call doExec itself for the
                // next one to run.
                TaskExecChain taskExecChain = new TaskExecChain(taskList);
                taskExecChain.doExec();
            }
        });

    }


    // 内部类： 网络监测task
    private class TestConnectivityTask implements Task {

        private final long timeout;
        // 第几次测试
        private final int times;

        TestConnectivityTask(long timeout, int times) {
            this.timeout = timeout;
            this.times = times;
        }

        @Override
        public void exec(TaskExecChain taskExecChain, TaskContext taskContext) {
            // Null until a probe succeeds; once one sets true, each later probe skips the network
            // and just passes on.
            Boolean connected = taskContext.getAttr(NETWORK_STATUS_ATTR, Boolean.class);
            // 若已经成功连通, 直接执行后续任务
            if (Boolean.TRUE.equals(connected)) {
                taskExecChain.doExec();
                return;
            }

            // 在后台线程中检测网络联通性
            backgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {

                    try {
                        // 检测是否可以联通
                        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(timeout, TimeUnit.MILLISECONDS).build();
                        Request request = new Request.Builder().url(BuildConfig.downloadUrl).build();
                        // The response is not examined: any call that completes counts as
                        // connected, whatever the HTTP status. It is closed straight away.
                        client.newCall(request).execute().close();
                        taskContext.setAttribute(NETWORK_STATUS_ATTR, true);

                    } catch (IOException e) {
                        // Timeouts and refused connections still continue the chain so the next,
                        // longer probe can try; any other IOException returns without doExec,
                        // which ends the chain so CheckUpdateTask never runs.
                        if (e instanceof SocketTimeoutException) {
                            Toaster.create(activity).showShort("第" + times + "次链接访问测试超时:" + timeout + "/ms");
                        } else if (e instanceof ConnectException) {
                            Toaster.create(activity).showShort("第" + times + "次链接访问测试不可达");
                        } else {
                            Toaster.create(activity).showLong("链接访问测试遇到未知异常");
                            return;
                        }
                    }
                    // 继续后续任务
                    taskExecChain.doExec();
                }
            });
        }
    }

    // 内部类: 检查更新Task
    private class CheckUpdateTask implements Task {
        @Override
        public void exec(TaskExecChain taskExecChain, TaskContext taskContext) {
            // Reached after all four probes; one success is enough, because the attribute is never
            // reset to false.
            Boolean success = taskContext.getAttr(NETWORK_STATUS_ATTR, Boolean.class);
            if (!Boolean.TRUE.equals(success)) {
                Toaster.create(activity).showLong("对目标链接:访问测试失败,请检查当前网络");
            } else {
                backgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // 检查后台更新
                        UpdateFileFinderService backgroundUpdater = new UpdateFileFinderService(activity, new UpdateFileFinderService.OnUpdateListener() {
                            @Override
                            public void onUpdate(Message message) {
                                MainApplication.getHandler().sendMessage(message);
                            }
                        });
                        backgroundUpdater.checkH5Version();
                    }
                });
            }
        }
    }
}
