/*
 * Static helpers for activities: returning to the H5 home screen, and checking or requesting
 * runtime permissions, including the phone-state permission needed to read the device id.
 */
package com.pelrorel.app.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.pelrorel.app.MainApplication;
import com.pelrorel.app.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class ActivityUtils {

    /**
     * 尝试返回到有H5页面的Activity，如果Activity是MainActivity则重新载入H5
     *
     */
    public static void enterHome(int isUpdate) {
        // Works on whatever activity MainApplication reports as top. If it is MainActivity, the
        // page reloads in place. Otherwise MainActivity is started and the top activity finished
        // so it does not stay on the back stack.
        Activity activity = MainApplication.getTopActivity();
        if (activity.getClass() == MainActivity.class) {
            ((MainActivity) activity).reload();
        } else {
            Intent intent = new Intent(activity, MainActivity.class);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Activity activity, int requestCode) {
        TelephonyManager telephonyMgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = null;
        // When READ_PHONE_STATE is missing, the request is started and null is returned at once,
        // so the caller must retry after the result for requestCode arrives. An empty string means
        // there is no telephony service.
        if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.READ_PHONE_STATE}, requestCode);
        } else {
            deviceId = telephonyMgr == null ? "" : telephonyMgr.getDeviceId();
        }
        return deviceId;
    }

    /**
     * @return 返回true则为所有权限已满足，反之需要请求权限
     */
    public static boolean checkAndRequestPermission(Activity activity, String[] permissions, int requestCode) {
        List<String> toApplyList = new ArrayList<>();
        for (String perm : permissions) {
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(activity, perm)) {
                toApplyList.add(perm);
            }
        }
        String[] tmpList = new String[toApplyList.size()];
        // Only permissions not yet granted are requested. For example, with CAMERA granted and
        // STORAGE missing, only STORAGE is asked for and false is returned. An empty permissions
        // array returns true.
        if (!toApplyList.isEmpty()) {
            ActivityCompat.requestPermissions(activity, toApplyList.toArray(tmpList), requestCode);
            return false;
        }
        return true;
    }

    /**
     * @return 返回true则为所有权限已满足，反之需要请求权限
     */
    public static boolean checkAndRequestPermissionV2(Activity activity, String rationale, int requestCode, @NonNull String... perms) {
        // Same return contract as checkAndRequestPermission, but EasyPermissions requests all of
        // perms and may show the rationale before asking.
        if (EasyPermissions.hasPermissions(activity, perms)) {
            return true;
        } else {
            EasyPermissions.requestPermissions(activity, rationale, requestCode, perms);
            return false;
        }
    }

}
