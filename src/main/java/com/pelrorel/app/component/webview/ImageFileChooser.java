/*
 * Lets a WebView page pick or capture an image or video and returns the chosen Uri to the
 * WebView's upload callback. Either entry method stores its callback, reads the chooser params,
 * then checks storage and camera permissions. doTakeMedia runs when that check passes, or later
 * from onPermissionsGranted. It prepares a timestamped target file in the public Pictures
 * directory and either launches the camera directly or opens a gallery chooser that also offers
 * capture. The result comes back through onFileChosen, which answers the pending callback. The
 * callback and fileUri fields hold one request at a time and are cleared there.
 */
package com.pelrorel.app.component.webview;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.format.DateFormat;
import android.util.Log;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.pelrorel.app.constants.RequestCodes;
import com.pelrorel.app.core.webview.FileChooser;
import com.pelrorel.app.core.webview.FileChooserParams;
import com.pelrorel.app.utils.ActivityUtils;
import com.pelrorel.app.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.EasyPermissions;

public class ImageFileChooser implements FileChooser {
    private final static String TAG = "imgFileChoose";
    private final Activity context;
    /**
     * 多文件回调
     */
    private ValueCallback<Uri[]> mUploadCallbackAbove;
    /**
     * 单文件回调
     */
    private ValueCallback<Uri> mUploadCallbackBelow;
    /**
     * Target of the current capture as a file Uri; set in doTakeMedia, returned when the camera
     * gives back no data, and null after reset.
     */
    private Uri fileUri;
    /**
     * Copied from the chooser params; true sends the request straight to the camera, false opens
     * the gallery chooser.
     */
    private boolean captureEnabled;
    private String[] acceptTypes;

    /**
     * One request code for camera and chooser results alike.
     */
    private final int imageSelectRequestCode;


    public ImageFileChooser(Activity context) {
        this.context = context;
        imageSelectRequestCode = RequestCodes.IMAGE_CHOOSE_REQUEST_CODE;
    }

    @Override
    public void onFileChooseFile(ValueCallback<Uri> uploadFile, FileChooserParams fileChooserParams) {
        // Only this callback is set on this path; if both are set, onFileChosen answers this one.
        this.mUploadCallbackBelow = uploadFile;

        initFromFileChooserParams(fileChooserParams);
        takeMedia();
    }

    @Override
    public void onFileChooseFiles(ValueCallback<Uri[]> uploadFile, FileChooserParams fileChooserParams) {
        this.mUploadCallbackAbove = uploadFile;

        initFromFileChooserParams(fileChooserParams);
        takeMedia();
    }

    private String[] requirePermissions;

    private void initFromFileChooserParams(FileChooserParams fileChooserParams) {
        this.captureEnabled = fileChooserParams.isCaptureEnabled();
        this.acceptTypes = fileChooserParams.getAcceptTypes();

        // Null becomes empty, so doTakeMedia can test the length without a null check.
        if (acceptTypes == null) {
            acceptTypes = new String[0];
        }

        ArrayList<String> requirePermissionList = new ArrayList<>();

        requirePermissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        requirePermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        requirePermissionList.add(Manifest.permission.CAMERA);

        // Storage read, storage write and camera are requested together on every request, even for
        // a gallery pick.
        requirePermissions = requirePermissionList.toArray(new String[0]);
    }


    private void takeMedia() {
        // The request code must match the checks in onPermissionsGranted and onPermissionsDenied.
        if (ActivityUtils.checkAndRequestPermission(context, requirePermissions, RequestCodes.PERMISSION_REQUEST_FILE_CHOOSE)) {
            doTakeMedia();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Runs only when all three permissions are now held; a partial grant does nothing and
        // leaves the callback pending.
        if (requestCode == RequestCodes.PERMISSION_REQUEST_FILE_CHOOSE && EasyPermissions.hasPermissions(context, requirePermissions)){
            doTakeMedia();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == RequestCodes.PERMISSION_REQUEST_FILE_CHOOSE) {
            // Answers the pending callback with null, so the page gets a reply even without
            // permission.
            onFileChosen(null, false);
            Toast.makeText(context, "文件访问权限被禁止", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    private void doTakeMedia() {
        boolean chooseVideoFile = false;
        File mediaFileDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);

        // 文件mime类型
        if (acceptTypes.length > 0) {
            chooseVideoFile = acceptTypes[0].startsWith("video/");
        }

        String fileName = getFileName(chooseVideoFile);

        File mediaFile = new File(mediaFileDir, fileName);

        // Set before either branch, so a capture started from the chooser also writes here.
        fileUri = Uri.fromFile(mediaFile);

        if (captureEnabled) {
            doCapture(mediaFile, chooseVideoFile);
        } else {
            // Filesystem.
            startChooserForMedia(chooseVideoFile);
        }
    }

    private void doCapture(File mediaFile, boolean chooseVideoFile) {
        Uri outputUri = fileUri;

        // From Android 7 a file Uri passed to another app can raise FileUriExposedException, so
        // the camera gets a FileProvider content Uri for the same file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            outputUri = FileUtils.getUriFromFileProvider(context, mediaFile);
        }

        String cameraIntentActionType = chooseVideoFile?MediaStore.ACTION_VIDEO_CAPTURE:MediaStore.ACTION_IMAGE_CAPTURE;

        Intent captureIntent = new Intent(cameraIntentActionType);

        // If no camera app resolves, nothing starts and the pending callback is answered with null.
        if (captureIntent.resolveActivity(context.getPackageManager())
                != null) {
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            context.startActivityForResult(captureIntent, imageSelectRequestCode);
        } else {
            onFileChosen(null, false);
        }
    }

    private void startChooserForMedia( boolean chooseVideoFile) {
        Intent pickIntent;
        Intent captureIntent;
        String chooseText;

        if (chooseVideoFile) {
            chooseText = "视频选择";
            captureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            pickIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        } else {
            chooseText = "图片选择";
            captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            pickIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }

        // The capture option in the chooser writes to fileUri, which is the path returned when the
        // camera sends back no data. From Android 7 the camera app gets it as a content Uri.
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileUtils.getUriFromFileProvider(context, new File(fileUri.getPath())) : fileUri);

        // The gallery pick is the main choice, and the capture intent appears beside it as an
        // extra option.
        Intent intent = Intent.createChooser(pickIntent, chooseText);
        intent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                new Parcelable[]{captureIntent});

        // Uses the same request code as doCapture.
        context.startActivityForResult(intent, imageSelectRequestCode);
    }


    private String getFileName(boolean chooseVideoFile) {
      // "HH" is the 24-hour clock, so 01:30:05 and 13:30:05 on the same day give different names.
      CharSequence currentDate = DateFormat.format("yyyyMMdd_HHmmss",
              Calendar.getInstance(Locale.CHINA));

      // For example, at 13:30:05 an image gets IMG_ plus the date and _133005.jpg; two requests
      // within one second get the same name.
      return chooseVideoFile?"VD_" + currentDate + ".mp4":"IMG_" + currentDate + ".jpg";
    }
    /**
     *  文件选择结果回调
     */
    @Override
    public void onFileChosen(Intent data, boolean ok) {
        // A null data only logs; the callbacks below still get an answer.
        if (data == null) {
            Log.i(TAG, "onFileChosen: 用户取消选择或选择时遇到错误返回空的data数据");
        }

        // The single-file callback is checked first; with neither set, only a toast is shown.
        if (mUploadCallbackBelow != null)
            chooseBelow(data, ok);
        else if (mUploadCallbackAbove != null) {
            chooseAbove(data, ok);
        } else {
            Toast.makeText(context, "文件选择发生错误", Toast.LENGTH_SHORT).show();
        }

        // Clears the callbacks, fileUri and captureEnabled so a later result cannot answer this
        // request twice. acceptTypes and the permissions array stay until the next request
        // overwrites them.
        reset();
    }

    private void reset() {
        mUploadCallbackBelow = null;
        mUploadCallbackAbove = null;
        fileUri = null;
        captureEnabled = false;
    }
    /**
     * 处理回调
     *
     * @param data    系统返回
     * @param success 是否选取成功
     */
    private void chooseBelow(Intent data, boolean success) {
        Log.e(TAG, "返回调用方法--chooseBelow");
        if (success) {// 若返回数据成功，更新相册同时返回数据
            // Runs before the Uri is chosen, so a fresh capture is visible to the gallery.
            updatePhotos();

            // With data but no Uri, null is sent. With no data at all, the camera wrote to fileUri
            // and that path is returned.
            if (data != null) {
                Uri u = data.getData();

                if (u != null) {
                    Log.e(TAG, "系统返回URI：" + u.toString());
                    mUploadCallbackBelow.onReceiveValue(u);
                } else {
                    mUploadCallbackBelow.onReceiveValue(null);
                }
            }else {
                Log.e(TAG, "使用自定义路径：" + fileUri.toString());
                mUploadCallbackBelow.onReceiveValue(fileUri);
            }
        } else {// 若返回数据失败
            mUploadCallbackBelow.onReceiveValue(null);
        }
    }

    /**
     * 处理回调
     *
     * @param data    系统返回
     * @param success 是否选取成功
     */
    private void chooseAbove(Intent data, boolean success) {
        Log.e(TAG, "返回调用方法--chooseAbove");
        if (success) {// 若返回数据成功，更新相册同时返回数据
            updatePhotos();

            if (data != null) {
                Uri u = data.getData();

                if (u != null) {
                    // A single pick still arrives as a one-element array.
                    Uri[] results = {u};
                    for (Uri result : results) {
                        Log.e(TAG, "系统返回URI：" + result.toString());
                    }
                    mUploadCallbackAbove.onReceiveValue(results);
                } else {
                    mUploadCallbackAbove.onReceiveValue(null);
                }
            } else {
                Log.e(TAG, "使用自定义路径：" + fileUri.toString());
                Uri[] results = {fileUri};
                mUploadCallbackAbove.onReceiveValue(results);
            }
        } else {// 若返回数据失败
            mUploadCallbackAbove.onReceiveValue(null);
        }
    }

    private void updatePhotos() {
        // Scans fileUri once a capture has written it, on either path; a gallery pick leaves no
        // file there and nothing is scanned.
        if (new File(fileUri.getPath()).exists()) {
            // Asks the media scanner to index the new file so it shows in the gallery.
            Intent camIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            camIntent.setData(fileUri);
            context.sendBroadcast(camIntent);    // 更新相册
        }
    }
}
