/*
 * Opens files in the X5 SDK's file reader through QbSdk.openFileReader. The Uri variant first
 * turns the Uri into a path with FileUtils. Both variants pass the same two fixed settings from
 * params and a callback that only logs the value it receives. The mime type is ignored, and the
 * return code is logged but not acted on.
 */
package com.pelrorel.app.component.file;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.pelrorel.app.core.ContextContainer;
import com.pelrorel.app.core.FileViewer;
import com.pelrorel.app.utils.FileUtils;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.ValueCallback;

import java.io.File;
import java.util.HashMap;

public class TbsFileReader extends ContextContainer implements FileViewer {

    public static final String TAG = "TbsFileReader";

    public TbsFileReader(Context context) {
        super(context);
    }

    @Override
    public void open(Uri fileUri, String mimeType) {

        String filePath = FileUtils.getRealPathFromURI(context, fileUri);

        int ret = QbSdk.openFileReader(context, filePath, params(), getTbsFileReaderValueCallback());
        Log.d(TAG, "openFile ret: " + ret);
    }

    @Override
    public void open(File file, String mimeType) {

        String filePath = file.getAbsolutePath();

        int ret = QbSdk.openFileReader(context, filePath, params(), getTbsFileReaderValueCallback());
        Log.d(TAG, "openFile ret: " + ret);
    }

    private ValueCallback<String> getTbsFileReaderValueCallback() {
        return new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                Log.d(TAG,"TbsFileReader onReceiveValue: "+s);
            }
        };
    }

    /**
     * A new map is built on each call, so the reader never shares one between opens.
     */
    private HashMap<String, String> params() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("style", "1");
        params.put("local", "true");

        return params;
    }

}
