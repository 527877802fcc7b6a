package com.pelrorel.app.component.file;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * 应用本地存储位置
 * <p>
 * 1. sd卡优先
 * 2. 缓存盘次之
 * <p>
 * Storage工具
 */
public class Storage {

    public static final String TAG = "Storage";

    private static final String H5_DIR_NAME = "h5";
    private static final String H5_VERSION_FILE_NAME = "version.txt";
    private static final String APK_VERSION_FILE_NAME = "apkVersion.txt";
    private static final String DEFAULT_CHARSET = "UTF-8";

    private final File extFileDir;//sd卡上的路径
    private final File fileDir;//应用内部的文件路径

    public Storage(Context applicationContext) {
        // "/" asks for the root of the app's external files folder.
        extFileDir = applicationContext.getExternalFilesDir("/");
        fileDir = applicationContext.getFilesDir();
    }

    /**
     * 获取工作目录，优先获取sd卡目录
     *
     * @return 获取失败将返回null
     */
    public File getWorkDir() {
        // The external folder wins whenever it exists; when external storage is unavailable it is
        // null. Files written to the internal folder while it was missing are not seen again once
        // it returns.
        if (extFileDir != null && extFileDir.exists()) {
            return extFileDir;
        }

        if (fileDir.exists()) {
            return fileDir;
        }

        return null;
    }

    /**
     * h5的版本文件: version.txt
     *
     * @return
     */
    public File getH5VersionFile() {
        File workDir = getWorkDir();
        if (workDir == null) return null;

        return new File(workDir, H5_VERSION_FILE_NAME);
    }

    /**
     * apk包版本文件: apkVersion.txt
     *
     * @return
     */
    public File getApkVersionFile() {
        File workDir = getWorkDir();
        if (workDir == null) return null;

        return new File(workDir, APK_VERSION_FILE_NAME);
    }

    /**
     * app包版本更新信息
     *
     * @param versionNumber
     * @return
     */
    public boolean updateApkVersion(String versionNumber) throws IOException {
        // The version file is overwritten in full with the given text.
        File file = getApkVersionFile();
        if (file == null) return false;

        FileUtils.write(file, versionNumber, DEFAULT_CHARSET);
        return true;
    }

    /**
     * 更新版本信息文件
     * h5包的版本信息
     *
     * @param versionNumber
     * @return
     */
    public boolean updateH5Version(String versionNumber) throws IOException {
        File file = getH5VersionFile();
        if (file == null) return false;

        FileUtils.write(file, versionNumber, DEFAULT_CHARSET);
        return true;
    }

    /**
     * 获取h5的文件根目录
     *
     * @return
     */
    public File getH5Root() {
        File workDir = getWorkDir();
        if (workDir == null) return null;

        return new File(workDir, H5_DIR_NAME);
    }

    /**
     * 补丁文件存储位置
     *
     * @param patchName patch file name
     * @return
     */
    public File getPatchFile(String patchName) {
        // The name is resolved against the work folder; null when neither folder exists.
        File workDir = getWorkDir();
        if (workDir == null) return null;

        return new File(workDir, patchName);
    }

    /**
     * 下载的APK文件位置
     *
     * @param apkName
     * @return
     */
    public File getApkFile(String apkName) {
        File workDir = getWorkDir();
        if (workDir == null) return null;

        return new File(workDir, apkName);
    }

    /**
     * 获取h5的版本记录
     *
     * @return null 获取失败
     */
    public String getH5VersionNumber(String defaultVersionNumber) {
        // 读取版本信息
        File versionFile = getH5VersionFile();
        // Returns null only when a missing version file cannot be created. Only the first line is
        // read. An empty file makes next() throw, and the catch keeps the default.
        String versionNumber = defaultVersionNumber;

        try {
            if (!versionFile.exists()) {
                // 文件不存在
                boolean created = versionFile.createNewFile();

                if (!created) {
                    Log.w(TAG, "创建版本记录失败");
                    return null;
                }
                FileUtils.write(versionFile, defaultVersionNumber, DEFAULT_CHARSET);
            }

            versionNumber = FileUtils.readLines(versionFile, DEFAULT_CHARSET).iterator().next();

        } catch (Exception e) {
            Log.w(TAG, "获取h5版本出现错误", e);
        }

        // 版本信息异常
        if (versionNumber == null || "".equals(versionNumber.trim())) {
            versionNumber = defaultVersionNumber;
        }

        return versionNumber;
    }

    /**
     * 获取当前apk包的版本信息
     *
     * @return
     */
    public String getApkVersionNumber(String defaultVersionNumber) {
        // 读取版本信息
        File versionFile = getApkVersionFile();
        String versionNumber = defaultVersionNumber;

        // As in the H5 read, any failure, such as an empty file or no work folder, keeps the
        // default.
        try {
            if (versionFile != null && !versionFile.exists()) {
                // 文件不存在
                boolean created = versionFile.createNewFile();

                if (!created) {
                    Log.w(TAG, "创建apk版本记录文件失败");
                    return null;
                }
                FileUtils.write(versionFile, defaultVersionNumber, DEFAULT_CHARSET);
            }

            versionNumber = FileUtils.readLines(versionFile, DEFAULT_CHARSET).iterator().next();

        } catch (Exception e) {
            Log.w(TAG, "获取apk版本出现错误", e);
        }

        // 版本信息异常
        if (TextUtils.isEmpty(versionNumber)) {
            versionNumber = defaultVersionNumber;
        }

        return versionNumber;
    }
}
