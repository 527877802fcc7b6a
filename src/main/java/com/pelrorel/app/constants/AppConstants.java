package com.pelrorel.app.constants;

/**
 * 应用常量
 */
public final class AppConstants {

    /**
     * Url上传前缀
     */
    public static final String UPLOAD_BASE_URL = "uploadBaseUrl";

    /**
     * 下载的子目录名称
     */
    public static final String DOWNLOAD_SUB_DIR_NAME = "pelrorel";

    /**
     * webview实现
     */
    public static final String WEBVIEW_IMPL = "webViewImpl";

    /**
     * 腾讯X5浏览器内核
     */
    public static final String TENCENT_BROWSER_SERVICE_X5 = "tbs_x5";

    /**
     * 系统webview
     */
    public static final String ANDROID_SYSTEM_WEBVIEW = "system";

    /**
     * Android JavaScript Bridge name
     */
    public static final String ANDROID_JS_BRIDGE_NAME = "android";

    /**
     * 腾讯浏览器x5服务模板文件目录
     */
    public static final String TBS_READER_TEMP_DIR = "TbsReaderTemp";

    /**
     * 设置中存储远程H5的key
     */
    public static final String REMOTE_H5_SETTING = "remoteH5";

}
