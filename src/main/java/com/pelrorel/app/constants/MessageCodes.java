/*
 * Integer message codes from 90 to 105 for echo, update, home-entry and error outcomes. Each value
 * is distinct, so a receiver can tell the messages apart with a single switch.
 */
package com.pelrorel.app.constants;

public final class MessageCodes {
    /**
     * 回音
     */
    public static final int ECHO = 90;
    /**
     * 更新测试
     */
    public static final int UPDATE_TEST = 98;
    /**
     * 更新apk版本
     */
    public static final int UPDATE_APK_VERSION = 99;
    /**
     * 更新版本
     */
    public static final int UPDATE_VERSION = 100;
    /**
     * 进入主页提示
     */
    public static final int ENTER_HOME = 101;
    /**
     * url错误
     */
    public static final int URL_ERROR = 102;
    /**
     * IO错误
     */
    public static final int IO_ERROR = 103;
    /**
     * Json错误
     */
    public static final int JSON_ERROR = 104;
    /**
     * 错误
     */
    public static final int ERROR = 105;

}
