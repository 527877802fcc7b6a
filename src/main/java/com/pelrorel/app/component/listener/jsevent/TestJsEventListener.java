/*
 * Handles the test JS event, a diagnostic that reports on the app's internal files folder and
 * replies through the JS callback. It lists that folder's entries and copies the whole internal
 * data folder into a subfolder of the app's own external Downloads folder. Given a relative path
 * param, it also reports whether that file exists and what it contains. The ServiceResult is sent
 * back whether or not the params parsed.
 */
package com.pelrorel.app.component.listener.jsevent;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.pelrorel.app.constants.AppConstants;
import com.pelrorel.app.core.ContextContainer;
import com.pelrorel.app.core.js.JsBridge;
import com.pelrorel.app.core.js.JsEvent;
import com.pelrorel.app.core.js.JsEventListener;
import com.pelrorel.app.core.model.ServiceResult;
import com.pelrorel.app.utils.JsonUtils;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class TestJsEventListener extends ContextContainer implements JsEventListener {
    public static final String EVENT_TYPE = "test";

    public TestJsEventListener(Context context) {
        super(context);
    }

    @Override
    public boolean canHandle(JsEvent event) {
        return EVENT_TYPE.equalsIgnoreCase(event.getEventType());
    }

    @Override
    public void onEvent(final JsEvent event, JsBridge jsBridge) {
        ServiceResult<String> result = new ServiceResult<>();
        try {
            // A JSONException here skips all the reporting below and yields a failure with a
            // "request param (JSON) parse error" message.
            final JSONObject json = event.getJsonParam();
            // optString yields "" when path is missing, so the path block below is skipped.
            final String path = json.optString("path");
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("Context:FileDir", context.getFilesDir().getAbsolutePath());
            jsonObject.addProperty("Context:FileDir:listFiles", listFileNames(context.getFilesDir()));
            //尝试拷贝内部存储文件到本应用自己的download目录下 (not the public one, which other apps can read)
            final File destDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                    AppConstants.DOWNLOAD_SUB_DIR_NAME);
            try {
                // Copies the parent of the files folder, that is the whole internal data folder,
                // merging into destDir; a failure is only recorded as "failed" and does not stop
                // the rest.
                FileUtils.copyDirectory(context.getFilesDir().getParentFile(), destDir);
                jsonObject.addProperty("copyFile", "success");
            } catch (IOException e) {
                e.printStackTrace();
                jsonObject.addProperty("copyFile", "failed");
            }

            // The path is taken inside the files folder and may not climb out of it.
            if (!TextUtils.isEmpty(path) && !path.contains("..")) {
                final File file = new File(context.getFilesDir(), path);
                jsonObject.addProperty("requestFileExist", file.exists());
                jsonObject.addProperty("requestPath", file.getAbsolutePath());
                // A path naming a plain file or nothing gives an empty list here.
                jsonObject.addProperty("requestFileList", listFileNames(file));

            }
            // The data is JSON text, so the reply carries it as a string nested inside the
            // serialized ServiceResult.
            result.setData(jsonObject.toString());
            result.setSuccess(true);
        } catch (JSONException e) {
            result.setSuccess(false);
            result.setException(e);
            result.setMessage("解析请求参数(json格式)错误" + e.getMessage());
        }
        jsBridge.getJsInvoker().callBack(event.getMethod(), event.getCallerId(), JsonUtils.toJsonString(result), true);
    }


    /**
     * Joins entry names with a trailing comma, e.g. a folder holding a.txt and b gives "a.txt,b,".
     * It returns "" for a missing path, a non-folder, an empty folder, or when listFiles returns
     * null.
     */
    private String listFileNames(File file) {
        if (file.exists() && file.isDirectory()) {
            final File[] files = file.listFiles();
            if (files != null) {
                final StringBuilder filesNames = new StringBuilder();
                for (File f : files) {
                    filesNames.append(f.getName()).append(",");
                }
                return filesNames.toString();
            }
        }
        return "";
    }
}
