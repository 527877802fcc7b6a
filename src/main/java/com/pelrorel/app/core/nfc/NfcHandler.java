/*
 * Ties NFC handling to an activity. startNfcMonitor registers an adapter-state receiver and
 * enables foreground dispatch, and stopNfcMonitor undoes both, so the two calls must be paired.
 * Tag intents given to readFromIntent are handled on a dedicated HandlerThread. There the tag is
 * stored in NfcHelper.tag, a factory is chosen by tech, and the reader's response goes to each
 * listener on that worker thread. When the adapter reports a state change and NFC is enabled,
 * dispatch is re-enabled; stop() quits the worker thread, after which posted reads no longer run.
 */
package com.pelrorel.app.core.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Handler;
import android.os.HandlerThread;

import com.pelrorel.app.core.ActivityContainer;
import com.pelrorel.app.core.LifeCycleComponent;
import com.pelrorel.app.core.NfcCompFactory;
import com.pelrorel.app.utils.CollectionUtils;
import com.pelrorel.app.utils.Toaster;
import com.tencent.mars.xlog.Log;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

/**
 *
 * <p>
 * NFC事件处理器
 * 
 */
public class NfcHandler extends ActivityContainer implements LifeCycleComponent {
	
	public static final String TAG = "NfcHandler";
	
	private NfcAdapter nfcAdapter;
	/**
	 * Used as given; results are delivered only when CollectionUtils reports this list as
	 * non-empty.
	 */
	private final List<NfcTagDiscoveryListener> mTagReadListeners;
	private final BroadcastReceiver mReceiver;//广播接收适配器
	// Worker thread stuff
	private final HandlerThread mHandlerThread;
	/**
	 * Bound to mHandlerThread's looper, so posted reads run one at a time, in order, off the main
	 * thread.
	 */
	private final Handler mHandler;
	
	public NfcHandler(Activity activity, List<NfcTagDiscoveryListener> tagReadListeners) {
		super(activity);
		initNfcAdapter();
		mTagReadListeners = tagReadListeners;
		mReceiver = new NfcStatusChangeReceiver();
		// Start worker thread
		mHandlerThread = new HandlerThread("TagDiscoverThread");
		mHandlerThread.start();
		mHandler = new Handler(mHandlerThread.getLooper());
	}
	
	public boolean supportNfc() {
		return nfcAdapter != null;
	}
	
	/**
	 * 初始化 NfcAdapter
	 */
	private void initNfcAdapter() {
		// Null when the device has no NFC hardware; supportNfc, isNfcEnabled and both dispatch
		// methods check for that.
		nfcAdapter = NfcAdapter.getDefaultAdapter(context);
	}
	
	/**
	 * 检查NFC功能是否可用
	 *
	 * @return true:表示可用, false表示不可用
	 */
	public boolean isNfcEnabled() {
		return nfcAdapter != null && nfcAdapter.isEnabled();
	}
	
	/**
	 * <p>从意图获取NFC标签数据(TAG信息,卡内容等)</p>
	 * 注意: 使用方需要先判断 {@link #isNfcEnabled()} 才开启
	 */
	public void readFromIntent(final Intent intent) {
		// Queued rather than run inline so that tag I/O does not block the caller; the runnable
		// captures the intent.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				doRead(intent);
			}
		});
	}
	
	private void doRead(Intent intent) {
		// 1.读取NFC标签
		final String action = intent.getAction();
		// Intents with any other action are ignored.
		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)
				|| NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
				|| NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
			
			listenTagRemove();
			// NFC数据接收
			Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			NfcHelper.tag = tag;
			onTagDiscovered(intent);
		}
	}
	
	private void listenTagRemove() {
	
	}
	
	
	private void onTagDiscovered(Intent intent) {
		//使用那个组件
		Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		//根据tech 获取标签组件工厂
		NfcCompFactory nfcCompFactory = NfcCompFactoryContainer.get(tag);
		if (null == nfcCompFactory) {
			return;
		}
		
		//读取相关信息
		TagReader reader = nfcCompFactory.tagReader();
		try {
			// The request is null, so the response holds only the tag IDs, or a failure message if
			// the reader reports one.
			ReadTagResponse readTagResponse = reader.readTag(tag, null);
			notifyListeners(readTagResponse);
		} catch (IOException e) {
			Log.e(TAG, "响应标签读取失败:" + e.getMessage(), e);
			Toaster.create(context).showLong("读取标签失败:" + e.getMessage());
		}
	}
	
	
	/**
	 * 停止NFC监听
	 */
	public void stopNfcMonitor() {
		//1.关闭NFC标签扫描
		disableNfcForegroundDispatch();
		//2. 关闭广播接收
		activity.unregisterReceiver(mReceiver);
	}
	
	/**
	 * 启动NFC监听
	 */
	public void startNfcMonitor() {
		//1.NFC状态变化监听
		IntentFilter filter = new IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED);
		// Must be balanced by the unregisterReceiver call in stopNfcMonitor, which throws if this
		// receiver is not registered.
		activity.registerReceiver(mReceiver, filter);
		//2.NFC标签扫描
		listenForTags();
	}
	
	
	/**
	 * Enables listening for tags and creates the intent that will be used to
	 * start the current activity again (same component that launched this one). This method call is a NoOp if NFC is unavailable or disabled.
	 * <p/>
	 * <p/>
	 * 向NFC适配器注册前台意图调度
	 */
	public void listenForTags() {
		//向NFC适配器注册前台意图调度
		enableNfcForegroundDispatch();
	}
	
	private void enableNfcForegroundDispatch() {
		// Does nothing when NFC is absent or switched off; the state receiver calls this again
		// once the adapter becomes enabled.
		if (nfcAdapter != null && nfcAdapter.isEnabled()) {
			try {
				// SINGLE_TOP delivers the tag intent to the running activity instead of starting a
				// new instance.
				Intent nfcIntent = new Intent(context, context.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent nfcPendingIntent = PendingIntent.getActivity(context, 0, nfcIntent, 0);
				IntentFilter tagDetected = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
				tagDetected.addCategory(Intent.CATEGORY_DEFAULT);
				IntentFilter[] nfcIntentFilter = new IntentFilter[]{tagDetected};
				//允许本activity消费 NFC Intents
				nfcAdapter.enableForegroundDispatch(activity, nfcPendingIntent, nfcIntentFilter, null);
			} catch (IllegalStateException ex) {
				Log.e(TAG, "Error enabling NFC foreground dispatch", ex);
			}
		}
	}
	
	private void disableNfcForegroundDispatch() {
		if (nfcAdapter != null && nfcAdapter.isEnabled()) {
			try {
				//屏蔽 NFC Intents
				nfcAdapter.disableForegroundDispatch(activity);
			} catch (IllegalStateException ex) {
				Log.e(TAG, "Error disabling NFC foreground dispatch", ex);
			}
		}
	}
	
	private void notifyListeners(ReadTagResponse readTagResponse) {
		if (!CollectionUtils.isEmpty(mTagReadListeners)) {
			for (NfcTagDiscoveryListener mTagReadListener : mTagReadListeners) {
				mTagReadListener.onTagRead(readTagResponse);
			}
		}
	}
	
	class NfcStatusChangeReceiver extends BroadcastReceiver {
		
		/*
		 * NFC状态变为可用时重新注册标签扫描
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only re-enables dispatch; a change to disabled needs no action here.
			if (Objects.equals(intent.getAction(), NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)) {
				if (isNfcEnabled()) {
					listenForTags();
				}
			}
		}
	}
	
	@Override
	public void start() {
	
	}
	
	@Override
	public void stop() {
		if (mHandlerThread != null) {
			mHandlerThread.quit();
		}
	}
}
