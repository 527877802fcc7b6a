/*
 * Shows a launch image, clears cached H5 files when the stored version marker differs from the one
 * in code, and then leaves for the H5 screen. The image is chosen by BuildConfig.homePageMipName
 * through a static map, falling back to the donghai image. When started with the fromMain extra
 * the root layout is emptied and, instead of navigating, the activity returns RESULT_OK with an
 * isupdate value to its caller. onCreate calls checkFirstRun before enterHome, so cache cleanup
 * ends before the activity finishes.
 */
package com.pelrorel.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelrorel.app.BuildConfig;
import com.pelrorel.app.R;
import com.pelrorel.app.component.file.Storage;
import com.pelrorel.app.dagger.ComponentHolder;
import com.githang.statusbar.StatusBarCompat;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class StartActivity extends BaseActivity {


    public static final String TAG = "StartActivity";

    // 客户端编号对应的启动页图片
    static Map<String, Integer> mipNameMap = new HashMap<>();

    static {
        // Keys are matched exactly by HashMap lookup; any other value of homePageMipName falls
        // through to the default image below.
        mipNameMap.put("donghai", R.mipmap.fb_donghai);
        mipNameMap.put("kaibang", R.mipmap.fb_kaibang);
    }

    private RelativeLayout relativeLayout;
    private boolean fromMain;
    private boolean fromMainFirst;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate; fromMain then decides both the layout
        // handling below and how enterHome exits.
        Intent intent = getIntent();
        fromMain = intent.getBooleanExtra("fromMain", false);
        fromMainFirst = intent.getBooleanExtra("fromMainFirst", false);
        Log.e("fromMain", "" + fromMain);
        Log.e("fromMainFirst", "" + fromMainFirst);
        super.onCreate(savedInstanceState);
        // The white status bar is applied only above KITKAT, that is from API 20 on.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            StatusBarCompat.setStatusBarColor(this, 0xffffffff);
        }
        setContentView(R.layout.activity_start);
        ImageView imageView = findViewById(R.id.startView);
        // 未找到对应图片时使用默认启动页
        String mipTitle = BuildConfig.homePageMipName;
        // Only "donghai" and "kaibang" are mapped, so this build's "ylsf_tms" yields null and the
        // donghai image is used.
        Integer mipId = mipNameMap.get(mipTitle);
        if (null == mipId) {
            mipId = R.mipmap.fb_donghai;
        }
        imageView.setImageResource(mipId);
        relativeLayout = findViewById(R.id.rl_root);
        // With fromMain, all children of rl_root are removed; otherwise the action bar is hidden,
        // and a failure there is only logged.
        if (fromMain) {
            relativeLayout.removeAllViews();
        } else {
            try {
                getSupportActionBar().hide();
            } catch (Exception e) {
                Log.e(TAG, "hide supportAction ba failed: " + e.getMessage(), e);
            }
        }
        // checkFirstRun runs synchronously here, before enterHome(0) finishes the activity within
        // this same onCreate.
        checkFirstRun();
        enterHome(0);
    }

    private void showNetworkUnavailableDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("网络异常");
        builder.setMessage("当前网络不可用，请检查网络设置");
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                enterHome(-1);
            }
        });
        builder.setCancelable(false);

        final AlertDialog dialog = builder.create();
        dialog.show();
        if (dialog.getButton(AlertDialog.BUTTON_NEGATIVE)!=null) {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.rgb(0x3f, 0xa2, 0xf7));
        }
        if (dialog.getButton(AlertDialog.BUTTON_POSITIVE)!=null) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.rgb(0x3f, 0xa2, 0xf7));
        }
    }

    private void checkFirstRun() {
        String version = "0.1.0.0";
        SharedPreferences sharedPreference = ComponentHolder.getAppComponent().sharedPreferences();
        String storedVersion = sharedPreference.getString("version", "0");
        Log.e(TAG, "本地保存版本：" + storedVersion + "《==》" + "代码读取版本：" + version);
        if (!storedVersion.equals(version)) {
            // 版本变化，删除H5缓存
            deleteH5Cache();
            // 更新版本号
            SharedPreferences.Editor editor = sharedPreference.edit();
            editor.putString("version", version);
            // apply writes to disk asynchronously, but the in-memory preferences already hold the
            // new value for later reads.
            editor.apply();
        }
    }

    private void deleteH5Cache() {
        Storage storage = ComponentHolder.getAppComponent().getStorage();
        // Three deletions follow: index.html in the H5 root, index.html in its gray subfolder, and
        // the version file; FileUtils.deleteQuietly ignores missing files instead of throwing.
        File versionPath = storage.getH5VersionFile();
        File h5Path = storage.getH5Root();
        File grayH5Path = null;
        if (h5Path != null) {
            grayH5Path = new File(h5Path, "gray");
        }
        Log.e("versionPath", versionPath.getAbsolutePath());
        if (h5Path != null) {
            Log.e(TAG, "H5path :" + h5Path.getAbsolutePath());
            Log.e(TAG, "grayH5path :" + grayH5Path.getAbsolutePath());
        } else {
            Log.e(TAG, "H5path not found");
        }
        FileUtils.deleteQuietly(new File(h5Path, "index.html"));
        FileUtils.deleteQuietly(new File(grayH5Path, "index.html"));
        FileUtils.deleteQuietly(versionPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returned result leads to enterHome(0), whatever the requestCode or resultCode.
        enterHome(0);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 进入主页面
     */
    protected void enterHome(int isupdate) {
        // With fromMain, the result carries isupdate (0 from onCreate and onActivityResult, -1
        // from the network dialog's button), and overridePendingTransition(0, 0) turns off the
        // closing animation. Otherwise the H5 screen is opened and this activity finished, so Back
        // does not return to it.
        if (fromMain) {
            Intent intent = new Intent();
            intent.putExtra("isupdate", isupdate);
            // The caller reads "isupdate" from the returned intent.
            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(0, 0);
        } else {
            ActivityEvent.jumpTo(this, ActivityEvent.Connect.H5Activity);
            finish();
        }
    }

}
