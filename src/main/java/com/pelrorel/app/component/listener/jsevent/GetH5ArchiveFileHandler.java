/*
 * Answers the getH5Archive JS event, matched ignoring case, with a ServiceResult holding the list
 * of H5 update files from UpdateFileFinderService. The result is returned as a JSON string rather
 * than sent through a callback. The lookup runs only when the network is up and the build-time
 * download URL is set; otherwise the result carries a failure message and no data.
 */
package com.pelrorel.app.component.listener.jsevent;

import android.content.Context;
import android.text.TextUtils;

import com.pelrorel.app.BuildConfig;
import com.pelrorel.app.core.ContextContainer;
import com.pelrorel.app.core.js.JsBridge;
import com.pelrorel.app.core.js.JsEvent;
import com.pelrorel.app.core.js.JsEventHandler;
import com.pelrorel.app.core.model.ServiceResult;
import com.pelrorel.app.dto.UpdateFile;
import com.pelrorel.app.service.UpdateFileFinderService;
import com.pelrorel.app.utils.AppUtils;
import com.pelrorel.app.utils.JsonUtils;
import com.tencent.mars.xlog.Log;

import java.io.IOException;
import java.util.List;

/**
 * 获取H5包文件列表
 */
public class GetH5ArchiveFileHandler extends ContextContainer implements JsEventHandler {
    public static final String TAG = "GetH5ArchiveFile";
    private static final String remoteH5 = "https://h5.example";
    /**
     * Fixed at build time; when it is empty, every request fails with the "offline operation not
     * supported" message.
     */
    private static final String downloadUrl = BuildConfig.downloadUrl;
    public static final String GET_H5_ARCHIVE_EVENT_TYPE = "getH5Archive";
    private final UpdateFileFinderService updateFileFinderService;

    public GetH5ArchiveFileHandler(Context context) {
        super(context);
        // Built once per handler and reused for every event.
        this.updateFileFinderService = new UpdateFileFinderService(context, null);
    }

    @Override
    public boolean canHandle(JsEvent event) {
        return GET_H5_ARCHIVE_EVENT_TYPE.equalsIgnoreCase(event.getEventType());
    }


    @Override
    public String onEvent(JsEvent event, JsBridge jsBridge) {
        ServiceResult<List<UpdateFile>> result = new ServiceResult<>();
        result.setSuccess(true);
        if (!AppUtils.isNetworkConnected(this.context)) {
            result.setSuccess(false);
            result.setMessage("当前网络不可用，请打开wifi或数据");
        }
        // Both checks always run, so when both fail this message replaces the network one and the
        // page sees only this one.
        if (TextUtils.isEmpty(downloadUrl)) {
            result.setSuccess(false);
            result.setMessage("当前应用不支持离线操作");
        }
        if (result.isSuccess()) {
            try {
                List<UpdateFile> updateFiles = updateFileFinderService.getH5UpdateFiles();
                result.setData(updateFiles);
            } catch (IOException e) {
                // The lookup failing turns the result into a failure carrying the exception, with
                // no data set.
                Log.e(TAG, "获取h5静态文件列表失败 " + e.getMessage());
                result.setSuccess(false);
                result.setException(e);
            }
        }

        return JsonUtils.toJsonString(result);
    }

}
