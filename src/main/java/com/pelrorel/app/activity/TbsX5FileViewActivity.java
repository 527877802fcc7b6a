/*
 * Shows a local file inside the X5 reader view, placed in the activity's layout container.
 * onCreate sets the layout and finds the container before openFile runs, because doOpenFile adds
 * the reader view to that container. openFile gets the file path from the intent extras and
 * ensures a temp folder exists. It then hands the path, its extension and the temp folder to
 * doOpenFile. The reader view is created there and removed again in onDestroy.
 */
package com.pelrorel.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.pelrorel.app.R;
import com.pelrorel.app.component.ActivityFileViewer;
import com.pelrorel.app.constants.AppConstants;
import com.pelrorel.app.dagger.ComponentHolder;
import com.pelrorel.app.utils.FileUtils;
import com.tencent.smtt.sdk.MimeTypeMap;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;

@Deprecated
public class TbsX5FileViewActivity extends BaseActivity {

    public static final String TAG = "x5FileView";

    private TbsReaderView readerView;

    private FrameLayout container;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fileview);

        container = findViewById(R.id.fileViewContainer);

        openFile();
    }

    /**
     * The FILE_URI extra is read first, else the File under FILE_PATH. A Uri is turned into a file
     * path because the reader opens files by path, and the extension is taken from that path.
     */
    private void openFile() {
        Intent intent = getIntent();

        if (intent != null) {
            Uri fileUri = intent.getParcelableExtra(ActivityFileViewer.FILE_URI);
            File file = (File) intent.getSerializableExtra(ActivityFileViewer.FILE_PATH);
            // When both extras are present the Uri wins and the File extra is not read.
            String filePath = fileUri != null ? FileUtils.getRealPathFromURI(this, fileUri) : file.getAbsolutePath();
            // The extension comes from the path text, so a path ending in report.docx gives docx
            // for the preOpen support check.
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(filePath);

            String tempPath = createTbsReaderTempDir();

            doOpenFile(filePath, fileExtension, tempPath);

        }
    }

    private String createTbsReaderTempDir() {
        // The fallback is a folder of that name directly under external storage, used only when
        // AppEnvironment has no value for the same key.
        String defaultTbsReaderTempPath = Environment.getExternalStorageDirectory() + File.separator + AppConstants.TBS_READER_TEMP_DIR;

        String tbsReaderTempPath = ComponentHolder.getAppComponent().appEnvironment().getProperty(AppConstants.TBS_READER_TEMP_DIR, defaultTbsReaderTempPath);

        File tbsReaderTempFile = new File(tbsReaderTempPath);

        if (!tbsReaderTempFile.exists()) {
            Log.d(TAG, "准备创建" + tbsReaderTempFile.getAbsolutePath() + "！！");
            // mkdir creates only the last folder level; a failure is only logged and the path is
            // still returned to the reader.
            boolean mkdir = tbsReaderTempFile.mkdir();
            if (!mkdir) {
                Log.d(TAG, "创建" + tbsReaderTempFile.getAbsolutePath() + "失败！！！！！");
            }
        }

        return tbsReaderTempFile.getAbsolutePath();
    }

    private void doOpenFile(String filePath, String ext, String tempPath) {
        Bundle bundle = new Bundle();
        // The reader receives the file path and temp path through these two bundle keys.
        bundle.putString("filePath", filePath);
        bundle.putString("tempPath", tempPath);
        readerView = new TbsReaderView(this, new TbsReaderView.ReaderCallback() {
            @Override
            public void onCallBackAction(Integer actionType, Object data, Object extra) {
                // 可以做一些回调处理

            }
        });

        // FIXME 不支持可设置的类型
        boolean support = readerView.preOpen(ext, false);
        // For an unsupported type a toast is shown, but the empty reader view is still added to
        // the container below.
        if (support) {
            readerView.openFile(bundle);
        } else {
            Toast.makeText(this, "暂不支持浏览该类型文件", Toast.LENGTH_SHORT).show();
            Log.w(TAG, "openFile: NOT support file type: " + ext);
        }

        container.addView(readerView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // readerView stays null when the intent was null and openFile did nothing; the check
        // prevents a crash on destroy.
        if (readerView != null) {
            readerView.onStop();
            container.removeView(readerView);
        }

    }
}
