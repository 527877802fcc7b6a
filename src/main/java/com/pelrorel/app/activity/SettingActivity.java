/*
 * Shows the app's settings screen with the remote H5 address, the log-upload URL and the stored H5
 * and APK version numbers, and wires three buttons as RxJava click streams. onCreate inflates the
 * layout, binds the annotated view fields, fills the texts from AppEnvironment and Storage, then
 * subscribes to the submit, check-update and upload clicks. Submitting saves or clears the H5
 * address and moves to the H5 screen; check-update starts an H5 version check whose messages go to
 * the application handler; upload reads the log file and posts it to the typed URL on the IO
 * scheduler. Only the upload subscription is kept, disposed in onStop and rebuilt in onStart.
 */
package com.pelrorel.app.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrorel.app.MainApplication;
import com.pelrorel.app.R;
import com.pelrorel.app.component.AppEnvironment;
import com.pelrorel.app.component.file.Storage;
import com.pelrorel.app.component.service.LogUploadService;
import com.pelrorel.app.constants.AppConstants;
import com.pelrorel.app.dagger.ComponentHolder;
import com.pelrorel.app.service.UpdateFileFinderService;
import com.pelrorel.app.utils.Toaster;
import com.pelrorel.app.utils.Utils;
import com.pelrorel.app.utils.bind.BindSimple;
import com.pelrorel.app.utils.bind.BindView;
import com.pelrorel.app.utils.reactive.Functions;
import com.jakewharton.rxbinding2.view.RxView;
import com.tencent.mars.xlog.Log;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.TimeUnit;

@ActivityEventConnection(connect = ActivityEvent.Connect.SettingActivity)
@SuppressLint("NonConstantResourceId")
public class SettingActivity extends AppCompatActivity {

    public static final String TAG = SettingActivity.class.getSimpleName();

    /**
     * These view fields are used only after BindSimple.bind(this) in onCreate, which runs right
     * after setContentView.
     */
    @BindView(R.id.setting_submit)
    private Button submitBtn;
    @BindView(R.id.check_update)
    private Button checkUpdateBtn;
    @BindView(R.id.remoteH5_setting)
    private TextView remoteH5SettingTextView;
    @BindView(R.id.upload_url)
    private TextView uploadUrl;
    @BindView(R.id.upload_submit)
    private Button uploadLogBtn;

    @BindView(R.id.h5_version)
    private TextView h5VersionTextView;
    @BindView(R.id.apk_version)
    private TextView apkVersionTextView;


    /**
     * Both helpers are created in onCreate, before any onStart, so a rebuilt upload stream always
     * finds them set.
     */
    private LogUploadService logUploadService;
    private Toaster toaster;

    /**
     * Holds the only click subscription the activity keeps; it is null before onCreate assigns it
     * and is disposed in onStop, and onStart checks it to decide whether to subscribe again.
     */
    Disposable uploadDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Runs before initViewDefaultText and the three click observers, which all read the bound
        // fields.
        BindSimple.bind(this);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(false);
            bar.setDisplayShowTitleEnabled(true);
            bar.setTitle("应用信息与设置");
        }

        //初始化控件默认文本
        initViewDefaultText();
        // Created before the upload stream subscribes, because that stream's map and switchMap
        // steps call logUploadService on the first click.
        logUploadService = new LogUploadService(this);
        toaster = new Toaster(this);
        // The submit and check-update subscriptions returned here are not stored, so onStop does
        // not dispose them, unlike the upload one.
        observeOnSubmitBtn();
        observeOnCheckUpdateBtn();
        // The first onStart after this finds the subscription live and does not create a second
        // one.
        uploadDisposable=observeOnUploadBtn();
    }

    /**
     * @Description: 检测升级点击
     * @Param: []
     * @return: io.reactivex.disposables.Disposable
     */
    private Disposable observeOnCheckUpdateBtn() {
        // throttleFirst lets only the first click in each one-second window through: clicks at 0
        // ms, 400 ms and 1200 ms start checks at 0 ms and 1200 ms only.
        return RxView.clicks(checkUpdateBtn)
                //防抖动
                .throttleFirst(1, TimeUnit.SECONDS)
                .doOnNext(new Consumer<Object>() {
                    @Override
                    public void accept(Object click) {
                        // A new UpdateFileFinderService is made for each accepted click, and its
                        // listener forwards every Message it reports to MainApplication's handler,
                        // so the check's result is handled there rather than in this activity.
                        UpdateFileFinderService updateFileFinderService=new UpdateFileFinderService(SettingActivity.this, new UpdateFileFinderService.OnUpdateListener() {
                            @Override
                            public void onUpdate(Message message) {
                                MainApplication.getHandler().sendMessage(message);
                            }
                        });
                        // Runs inside doOnNext before the subscriber sees the same click; the two
                        // observeOn calls after it leave the Toast step on the main thread.
                        updateFileFinderService.checkH5Version();
                    }
                }).observeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        Toast.makeText(SettingActivity.this, "更新任务已触发,请稍候", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * @Description: 初始化默认文本
     * @Param: []
     * @return: void
     */
    @SuppressLint("SetTextI18n")
    private void initViewDefaultText() {
        // Each text is replaced only when the stored value is non-empty, so an unset property
        // leaves the text the layout defines.
        AppEnvironment appEnvironment = ComponentHolder.getAppComponent().appEnvironment();
        String h5setting = appEnvironment.getProperty(AppConstants.REMOTE_H5_SETTING);
        if (!TextUtils.isEmpty(h5setting)) {
            remoteH5SettingTextView.setText(h5setting);
        }
        String uploadServiceUrl = appEnvironment.getProperty(AppConstants.UPLOAD_BASE_URL);
        if (!TextUtils.isEmpty(uploadServiceUrl)) {
            uploadUrl.setText(uploadServiceUrl);
        }
        Storage storage = ComponentHolder.getAppComponent().getStorage();
        String apkVersionNumber = storage.getApkVersionNumber("0.1.0.0");
        String h5VersionNumber = storage.getH5VersionNumber("0.1.0.0");
        h5VersionTextView.setText("H5版本:"+h5VersionNumber);
        apkVersionTextView.setText("APK版本:"+apkVersionNumber);
    }


    /**
     * @Description: 处理远程地址提交
     * @Param: []
     * @return: io.reactivex.disposables.Disposable
     */
    private Disposable observeOnSubmitBtn() {
        // Two-second throttle; the typed address is then normalized by Utils.formalizeUrl before
        // anything is saved.
        return RxView.clicks(submitBtn)
                .throttleFirst(2, TimeUnit.SECONDS)
                .map(new Function<Object, String>() {
                    @Override
                    public String apply(Object o) throws Exception {
                        return Utils.formalizeUrl(remoteH5SettingTextView.getText().toString());
                    }
                })
                .doOnNext(new Consumer<String>() {
                    @Override
                    public void accept(String url) throws Exception {
                        AppEnvironment appEnvironment = ComponentHolder.getAppComponent().appEnvironment();
                        // A non-empty result is stored under REMOTE_H5_SETTING; an empty one
                        // removes the property instead of saving an empty string, so later reads
                        // treat it as unset.
                        if (!TextUtils.isEmpty(url)) {
                            appEnvironment.setProperty(AppConstants.REMOTE_H5_SETTING, url);
                        } else {
                            appEnvironment.removeProperty(AppConstants.REMOTE_H5_SETTING);
                        }
                    }
                }).onErrorResumeNext((Function<Throwable, ObservableSource<? extends String>>) throwable -> Observable.just(""))
                .subscribe(new Consumer<String>() {
                    // Navigation runs for every accepted click after the property is updated. If
                    // formalizeUrl or the property write throws, onErrorResumeNext replaces the
                    // stream with a single empty string, so this still navigates once and the
                    // subscription then completes.
                    @Override
                    public void accept(String url) {
                        ActivityEvent.jumpTo(SettingActivity.this, ActivityEvent.Connect.H5Activity);
                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The upload click stream ends in onStop, so it starts again when the screen returns.
        if (uploadDisposable == null || uploadDisposable.isDisposed()) {
            uploadDisposable = observeOnUploadBtn();
        }
    }

    @Override
    protected void onStop() {
        // Disposing before super.onStop stops new clicks from starting uploads and, through the
        // switchMap chain, also disposes an upload still in flight.
        if(uploadDisposable!=null&&!uploadDisposable.isDisposed()){
            uploadDisposable.dispose();
        }
        super.onStop();
    }

    /**
     * @Description 上传日志点击
     * @Param: []
     * @return: io.reactivex.disposables.Disposable
     */
    @SuppressLint("CheckResult")
    private Disposable observeOnUploadBtn() {
        // One click per second passes; map reads the log file on the click's thread, and only
        // after that does observeOn hand the work to the IO scheduler.
        return RxView.clicks(uploadLogBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                //获取日志
                .map(new Function<Object, File>() {
                    @Override
                    public File apply(Object o) {
                        return logUploadService.getLogFile();
                    }
                })
                //后续异步执行上传
                .observeOn(Schedulers.io())
                //使用switchMap仅最新请求生效
                .switchMap(new Function<File, Observable<String>>() {
                    // switchMap disposes the previous upload when a newer click arrives, so only
                    // the latest one can report: two clicks 1.5 s apart while the first upload is
                    // still running leave only the second result.
                    @Override
                    public Observable<String> apply(File file) {
                        //处理请求
                        String baseUrl = uploadUrl.getText().toString();
                        // An empty URL field yields an empty Observable, so nothing is uploaded,
                        // no toast is shown and only a warning is logged.
                        if (TextUtils.isEmpty(baseUrl)) {
                            Log.w(TAG, "上传服务url地址为空");
                            return Observable.empty();
                        } else {
                            // Failures are toasted on the main thread first, then
                            // onErrorResumeNext applies the fallback from
                            // Functions.errorResumeEmpty.
                            return logUploadService.uploadFile(baseUrl, file)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doOnError(new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable t) {
                                            toaster.showLong("上传失败:" + t.getMessage());
                                        }
                                    }).onErrorResumeNext(Functions.<String>errorResumeEmpty());
                        }
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                //成功后,显示文本
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        // Runs on the main thread because of the observeOn just before the
                        // subscribe, once for each value the upload Observable emits.
                        toaster.showLong("上传完成:" + s);
                    }
                });
    }

}
