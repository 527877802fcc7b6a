package com.pelrorel.app.constants;

/**
 * 系统事件
 * Javascript与jsb事件定义，jsb被认为是app（android）的一部分，既是业务，也是jsb。
 */

public class JsEventConstants {
    /**
     * 未定义事件
     */
    public static final String UNKNOWN = "unknown";

    /**
     * 打开扫描二维码页面
     */
    public static final String OPEN_QRCODE = "openQRCode";

    /**
     * 开始RFID扫码
     */
    public static final String START_INVENTORY = "startInventoryRFIDTag";

    /**
     * 停止RFID扫码
     */
    public static final String STOP_INVENTORY = "stopInventoryRFIDTag";

    /**
     * 拷贝到剪贴板
     */
    public static final String COPY_TO_CLIPBOARD = "copyToClipBoard";

    /**
     * 清理缓存，更新H5
     */
    public static final String CLEAN_CACHE_UPDATE = "cleanCacheAndUpdate";

    /**
     * 检查更新
     */
    public static final String CHECK_UPDATE = "checkUpdate";

    /**
     * 是否最新H5
     */
    public static final String UPDATE_H5_RECENTLY = "isUpdateH5";

    /**
     * 获取设备ID
     */
    public static final String GET_DEVICE_ID = "getDeviceId";

    /**
     * 获取Mac地址
     */
    public static final String GET_MAC = "getMacAddress";
    /**
     * nfc读tag数据
     */
    public static final String NFC_READ_DATA = "nfcReadTagData";
    /**
     * nfc写tag数据
     */
    public static final String NFC_WRITE_DATA = "nfcWriteTagData";
}
