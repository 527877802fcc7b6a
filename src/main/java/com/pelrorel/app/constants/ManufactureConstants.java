/*
 * Constants for two hardware barcode scanners that report results by broadcast: each scanner's
 * intent action name and the intent extra keys that hold the scanned data and, for the second
 * scanner, the scan state.
 */
package com.pelrorel.app.constants;

public final class ManufactureConstants {
    /**
     * 广播名称
     */
    public static final String SEUIC_SCANNER_BROADCAST_ACTION = "com.android.server.scannerservice.broadcast";

    /**
     * 广播key，存放扫码数据
     */
    public static final String SEUIC_SCANNER_SCANNERDATA = "scannerdata";

    /**
     * cn新大陆扫码器广播名称
     */
    public static final String NEWLAND_SCANNER_BROADCAST_ACTION = "nlscan.action.SCANNER_RESULT";

    /**
     * cn新大陆扫码器广播key，存放扫码数据
     */
    public static final String NEWLAND_SCANNER_SCAN_BARCODE_1 = "SCAN_BARCODE1";

    /**
     * cn新大陆扫码器广播key，存放扫码状态
     */
    public static final String NEWLAND_SCANNER_SCAN_STATE = "SCAN_STATE";
}
