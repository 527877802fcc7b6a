package com.pelrorel.app.constants;

/**
 * 请求码
 */
public class RequestCodes {

    /**
     * 图片选择请求
     */
    public static final int IMAGE_CHOOSE_REQUEST_CODE = 1234;

    /**
     * 检查更新的请求
     */
    public static final int CHECK_UPDATE_REQUEST = 10;

    /**
     * 主页权限请求
     */
    public static final int PERMISSION_REQUEST_MAIN = 100;

    /**
     * 文件选择权限请求码
     */
    public static final int PERMISSION_REQUEST_FILE_CHOOSE = 101;

    /**
     * 打开摄像头权限
     */
    public static final int PERMISSION_REQUEST_CAMERA = 2;

    /**
     * 定位权限
     */
    public static final int PERMISSION_REQUEST_ACCESS_LOCATION = 3;
    /**
     * 读取手机状态权限
     */
    public static final int PERMISSION_REQUEST_READ_PHONE_STATE = 4;
    /**
     * 打开拨号盘权限
     */
    public static final int PERMISSION_REQUEST_CALL_PHONE = 5;
}
