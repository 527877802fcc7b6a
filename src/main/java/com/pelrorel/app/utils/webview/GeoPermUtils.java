/*
 * Collects each origin stored in WebView's GeolocationPermissions together with its allowed flag,
 * turning two callback-based lookups into one blocking call. It first waits on a one-count latch
 * for the origin set. It then sends one getAllowed request per origin and waits on a second latch
 * sized to the number of origins, so each origin adds one entry before the list is returned. An
 * interrupt during either wait returns an empty list.
 */
package com.pelrorel.app.utils.webview;

import android.util.Log;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public final class GeoPermUtils {
	public final static String TAG = GeoPermUtils.class.getSimpleName();
	
	/**
	 * 得到已保存的Origin列表以及是否allowed状态
	 */
	public static List<OriginGeoLocationPerm> fetchOriginGeoLocationPerm() {
		final Set<String> origins = new HashSet<String>();
		GeolocationPermissions geolocationPermissions = GeolocationPermissions.getInstance();
		final CountDownLatch getOriginLatch = new CountDownLatch(1);
		geolocationPermissions.getOrigins(new ValueCallback<Set<String>>() {
			@Override
			public void onReceiveValue(Set<String> value) {
				// A null or empty set still counts down, so the first wait ends when nothing is
				// stored.
				if(value != null && !value.isEmpty()){
					origins.addAll(value);
				}
				getOriginLatch.countDown();
			}
		});
		try {
			getOriginLatch.await();
		} catch (InterruptedException e) {
			Log.i(TAG, "获取GeoPermission列表请求被中断");
			return Collections.emptyList();
		}
		
		final List<OriginGeoLocationPerm> originGeoLocationPerms = new ArrayList<OriginGeoLocationPerm>();
		// With no origins, the per-origin requests and the second wait are skipped and an empty
		// list is returned.
		if(!origins.isEmpty()){
			final CountDownLatch getOriginPermLatch = new CountDownLatch(origins.size());
			for (final String origin : origins) {
				geolocationPermissions.getAllowed(origin, new ValueCallback<Boolean>() {
					@Override
					public void onReceiveValue(Boolean value) {
						OriginGeoLocationPerm originGeoLocationPerm = new OriginGeoLocationPerm();
						originGeoLocationPerm.origin = origin;
						originGeoLocationPerm.allowed = value;
						originGeoLocationPerms.add(originGeoLocationPerm);
						getOriginPermLatch.countDown();
					}
				});
			}
			try {
				getOriginPermLatch.await();
			} catch (InterruptedException e) {
				Log.i(TAG, "获取GeoPermission列表请求被中断");
				return Collections.emptyList();
			}
		}
		return originGeoLocationPerms;
	}
	
}
