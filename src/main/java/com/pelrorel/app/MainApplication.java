/*
 * Sets up process-wide state once, when the application is created. onCreate stores the context
 * and instance in statics, builds the Dagger application component for activities to use, and
 * starts tracking activities. It then builds the message handler and binds and starts the update
 * service. When the service connects, its binder gets a listener that forwards every update
 * message to that handler. The static accessors depend on onCreate having already run.
 */
package com.pelrorel.app;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.pelrorel.app.activity.ActivityEvent;
import com.pelrorel.app.config.QbSdkConfig;
import com.pelrorel.app.constants.AppConstants;
import com.pelrorel.app.dagger.ApplicationComponent;
import com.pelrorel.app.dagger.ComponentHolder;
import com.pelrorel.app.dagger.DaggerApplicationComponent;
import com.pelrorel.app.dagger.module.ApplicationModule;
import com.pelrorel.app.handler.EchoMessageHandler;
import com.pelrorel.app.handler.EnterHomeMessageHandler;
import com.pelrorel.app.handler.ErrorMessageHandler;
import com.pelrorel.app.handler.IOErrorMessageHandler;
import com.pelrorel.app.handler.JSONErrorMessageHandler;
import com.pelrorel.app.handler.MessageHandler;
import com.pelrorel.app.handler.SmartHandler;
import com.pelrorel.app.handler.URLErrorMessageHandler;
import com.pelrorel.app.handler.UpdateMessageHandler;
import com.pelrorel.app.service.CheckUpdateService;
import com.pelrorel.app.service.UpdateFileFinderService;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainApplication extends Application {

	public static final String TAG = "MainApplication";
	/**
	 * Set in onCreate and read by isFirstInstall, so that method only works after the application
	 * is created.
	 */
	private static Context mAppContext;
	public static Handler mHandler;
	private static MainApplication mInstance;
	private MyActivityLifecycleCallbacks activityLifecycleCallbacks;
	/**
	 * Stays null until the update service connects.
	 */
	public CheckUpdateService.UpdateServiceBinder mBinder;
	public static Map<String, Object> appParam = new HashMap<String, Object>();
	/**
	 * The cast requires CheckUpdateService's onBind to return an UpdateServiceBinder, or a
	 * ClassCastException is thrown here.
	 */
	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.i(TAG, "onServiceConnected: " + Thread.currentThread());
			mBinder = (CheckUpdateService.UpdateServiceBinder) service;
			mBinder.setOnUpdateListener(new UpdateFileFinderService.OnUpdateListener() {
                @Override
                public void onUpdate(Message message) {
                    // Update messages from the service reach the SmartHandler built in
                    // registerHandler.
                    mHandler.sendMessage(message);
                }
            });
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};
	static {
		// Runs when the class is first initialized, before onCreate, so the native libraries are
		// loaded before any code that uses them; a missing library throws UnsatisfiedLinkError.
		System.loadLibrary("c++_shared");
		System.loadLibrary("marsxlog");
	}

	public static Handler getHandler(){
		return mHandler;
	}

	/**
	 * Returns the activity the lifecycle callbacks report as top; mInstance is only set once
	 * onCreate has run.
	 */
	public static Activity getTopActivity() {
		return mInstance.topActivity();
	}

	private Activity topActivity() {
		return activityLifecycleCallbacks.getTopActivity();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Stored first so the static accessors work for everything created below.
		mAppContext = getApplicationContext();
		mInstance = this;
		ApplicationComponent appComponent = DaggerApplicationComponent
				.builder()
				.applicationModule(new ApplicationModule(this))
				.build();
		// MainActivity later reads this component back from ComponentHolder as the parent of its
		// own component.
		ComponentHolder.setAppComponent(appComponent);
		ZXingLibrary.initDisplayOpinion(this);
		ActivityEvent.bind(getApplicationContext());
		activityLifecycleCallbacks = new MyActivityLifecycleCallbacks();
		registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
		// Runs before the service is bound, so mHandler already exists when the connection
		// forwards messages.
		registerHandler();
		startUpdateService();
		initQbSdk();
		ProcessLifecycleOwner.get().getLifecycle().addObserver(new ApplicationObserver()); // 应用程序是否处于前台
	}

	private void startUpdateService() {
		Intent startIntent = new Intent(this, CheckUpdateService.class);
		// BIND_AUTO_CREATE creates the service for the binding, and startService keeps it running
		// after the binding ends.
		bindService(startIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		startService(startIntent);
	}

	private void initQbSdk() {
		// X5 内核仅在 webViewImpl 为 tbs_x5 时初始化
		if(AppConstants.TENCENT_BROWSER_SERVICE_X5.equals(BuildConfig.webViewImpl)){
			QbSdkConfig qbSdkConfig = QbSdkConfig.getSingleton();
			qbSdkConfig.init(getApplicationContext());
		}

	}

	private void registerHandler() {
		// The handlers are passed to SmartHandler in this order.
		List<MessageHandler> messageHandlers = new ArrayList<>();
		messageHandlers.add(new URLErrorMessageHandler());
		messageHandlers.add(new JSONErrorMessageHandler());
		messageHandlers.add(new IOErrorMessageHandler());
		messageHandlers.add(new ErrorMessageHandler());
		messageHandlers.add(new UpdateMessageHandler());
		messageHandlers.add(new EnterHomeMessageHandler());
		messageHandlers.add(new EchoMessageHandler());
		mHandler = new SmartHandler(messageHandlers);
	}

	/**
	 * 判断当前应用程序是否是第一安装
	 */
	public static boolean isFirstInstall() {
		boolean isFirst = true;
		try {
			long firstInstallTime = mAppContext.getPackageManager().getPackageInfo(mAppContext.getPackageName(), 0).firstInstallTime;

			long lastUpdateTime = mAppContext.getPackageManager().getPackageInfo(mAppContext.getPackageName(), 0).lastUpdateTime;
			// The app counts as a first install when it has not been updated since installing. For
			// example, equal times of 1000 and 1000 give true; an update changes lastUpdateTime
			// and gives false.
			if (firstInstallTime != lastUpdateTime) {
				isFirst = false;
			}
			return isFirst;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package cannot be found, the method reports a first install.
			return isFirst;
		}
	}
}
