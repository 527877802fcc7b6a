/*
 * Opens an attachment with another installed app through an ACTION_VIEW chooser. A File is first
 * turned into a Uri, through the FileProvider helper by default or as a plain file Uri when that
 * is switched off. Both open methods end in openFile. openFile catches start failures and reports
 * them with a toast instead of throwing.
 */
package com.pelrorel.app.component.file;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.pelrorel.app.core.ContextContainer;
import com.pelrorel.app.core.FileViewer;
import com.pelrorel.app.utils.FileUtils;

import java.io.File;

/**
 * 附件打开组件
 * 打开附件
 */
public class DefaultFileViewer extends ContextContainer implements FileViewer {

    /**
     * 是否使用文件提供者
     */
    private boolean useFileProvider = true;

    public DefaultFileViewer(Context context) {
        super(context);
    }

    /**
     * When false, files go out as plain file Uris from Uri.fromFile instead of provider Uris.
     */
    public void setUseFileProvider(boolean useFileProvider) {
        this.useFileProvider = useFileProvider;
    }

    @Override
    public void open(Uri uri, String type) {
        openFile(context, uri, type);
    }

    @Override
    public void open(File file, String type) {
        openFile(context, fileToUri(file), type);
    }

    private Uri fileToUri(File file) {
        Uri downloadFileUri;
        if (useFileProvider) {
            downloadFileUri = FileUtils.getUriFromFileProvider(context, file);
        } else {
            downloadFileUri = Uri.fromFile(file);
        }

        return downloadFileUri;
    }

    private void openFile(Context context, Uri fileUri, String type) {
        if (TextUtils.isEmpty(type)) {
            type = "*/*";
        }

        try {
            Intent intent = new Intent();
            intent.setDataAndType(fileUri, type);
            intent.setAction(Intent.ACTION_VIEW);
            // The context may not be an activity, so both the inner intent and the chooser that is
            // actually started carry NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Grants read access on the Uri to whichever app the user picks.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(intent, "请选择对应的软件打开该附件！")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {// 用户没有打开该附件的相关软件
            Log.e("FileViewer", "openFile Failed: ActivityNotFoundException");
            Toast.makeText(context, "找不到相关应用打开附件，请下载相关软件！", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e("FileViewer", "openFile Failed: " + e.getMessage());
            Toast.makeText(context, "打开文件异常", Toast.LENGTH_SHORT).show();
        }
    }

}
