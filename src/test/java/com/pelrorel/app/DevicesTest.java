/*
 * Exercises the started app's device paths. Each test plays one device: a QR scan result, tags
 * placed in the RFID reader's field, scanner broadcasts, or NFC tags delivered by intent. It then
 * checks the javascript: URLs that reach the WebView, or the answers the page gets through
 * AppRunner.callEvent. NfcHelper.tag and the reader's field in ModuleController are static and
 * would carry over between tests, so startApp clears both before AppRunner.start builds
 * StartActivity and MainActivity. Work the app posts to the main looper runs only when a test
 * idles or steps the looper. Single steps let a test see a URL that the next posted call would
 * replace.
 */
package com.pelrorel.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcA;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;

import com.pelrorel.app.activity.MainActivity;
import com.pelrorel.app.core.js.JsBridge;
import com.pelrorel.app.core.nfc.NfcHelper;
import com.pelrorel.app.utils.CodecUtils;
import com.supoin.rfidservice.sdk.ModuleController;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import devices.nfc.MifareClassicCard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/**
 * QR codes, the RFID reader, the hardware scanner and NFC: the test plays each device; everything
 * from the device to the page is the app's.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

    /**
     * The UID of every tag presented here: it is announced as the hex "04112233" and, byte order
     * reversed, as "33221104".
     */
    private static final byte[] UID = {0x04, 0x11, 0x22, 0x33};

    /**
     * Kept so tests can drive MainActivity's lifecycle (pause, stop, restart, resume) and deliver
     * new intents to it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private JsBridge page;

    @Before
    public void startApp() {
        // each test starts on a device where no tag was presented yet
        NfcHelper.tag = null;
        // The field is static, so a tag left there by an earlier test would otherwise be reported
        // in this one.
        ModuleController.clearField();
        controller = AppRunner.start();
        main = controller.get();
        page = AppRunner.page(main);
    }

    @Test
    public void qrCodeResultReachesTheCallbackOfTheEvent() {
        // Opens the scanner for a result; the callback id "q1" comes back as the second argument
        // of nativeCallback.
        page.openQRCode("q1", null);
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The last URL before any result, so the next assertion can show that a cancelled scan
        // sends nothing.
        String before = AppRunner.lastSentToPage(main);

        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
        assertEquals(before, AppRunner.lastSentToPage(main));

        Intent decoded = new Intent().putExtra(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_SUCCESS)
                .putExtra(CodeUtils.RESULT_STRING, "https://qr.example/42");
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, decoded);
        assertEquals("javascript:windowNativeBridge.nativeCallback('openQRCode','q1','https://qr.example/42')",
                AppRunner.lastSentToPage(main));

        // Reuses the same result intent with text holding a quote, a backslash and a newline. Each
        // comes back escaped (\', \\, \n), so the text stays one JS string literal.
        decoded.putExtra(CodeUtils.RESULT_STRING, "it's a\\b\n");
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, decoded);
        assertEquals("javascript:windowNativeBridge.nativeCallback('openQRCode','q1','it\\'s a\\\\b\\n')",
                AppRunner.lastSentToPage(main));
    }

    private void inventoryRound() {
        // Advancing the looper's clock by one round length runs the reader's next scheduled round
        // and what that round posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ModuleController.ROUND_MILLIS));
    }

    @Test
    public void rfidInventoryReportsTagsUntilStoppedAndSurvivesPauseResume() {
        // The reported id "E2003001" is the hex of the first two arrays joined (E200 then 3001);
        // the third array does not appear in it.
        ModuleController.putTagInField(new byte[]{(byte) 0xE2, 0x00}, new byte[]{0x30, 0x01}, new byte[]{0x34, 0x00});
        page.startInventoryRFIDTag("r", null);
        // Stepping single tasks instead of idling lets the rfidTagReadNew URL be checked before
        // the following rfidTagRead call replaces it as the last loaded URL.
        shadowOf(Looper.getMainLooper()).runOneTask(); // the inventory round
        shadowOf(Looper.getMainLooper()).runOneTask(); // the first call into the page
        assertEquals("javascript:rfidTagReadNew('E2003001')", AppRunner.shadowWebView(main).getLastLoadedUrl());
        assertEquals("javascript:rfidTagRead('E2003001')", AppRunner.lastSentToPage(main));
        // A later round that sees the same tag sends only rfidTagRead, not rfidTagReadNew again.
        inventoryRound();
        assertEquals("javascript:rfidTagRead('E2003001')", AppRunner.lastSentToPage(main));

        // After the activity goes through stop and resume, the reader reconnects and the inventory
        // resumes on its own. The tag already seen is announced as new again.
        controller.pause().stop();
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).runOneTask(); // the reader reconnects
        shadowOf(Looper.getMainLooper()).runOneTask(); // the resumed inventory round
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("javascript:rfidTagReadNew('E2003001')", AppRunner.shadowWebView(main).getLastLoadedUrl());

        // Once stopped, two more rounds with a different tag in the field leave the last URL as it
        // was.
        page.stopInventoryRFIDTag("r", null);
        AppRunner.idle();
        ModuleController.putTagInField(new byte[]{0x01}, new byte[]{0x02}, new byte[]{0x03});
        inventoryRound();
        inventoryRound();
        assertEquals("javascript:rfidTagRead('E2003001')", AppRunner.lastSentToPage(main));
    }

    @Test
    public void scannerBroadcastsReachThePage() {
        // Two broadcast formats reach the same page function: one action carries "scannerdata",
        // the other "SCAN_BARCODE1". A SCAN_STATE of "fail" is dropped, and a quote or backslash
        // is escaped.
        main.sendBroadcast(new Intent("com.android.server.scannerservice.broadcast").putExtra("scannerdata", "6901234567892"));
        assertEquals("javascript:andriodCallBack('6901234567892')", AppRunner.lastSentToPage(main));
        main.sendBroadcast(new Intent("nlscan.action.SCANNER_RESULT").putExtra("SCAN_BARCODE1", "ABC-1"));
        assertEquals("javascript:andriodCallBack('ABC-1')", AppRunner.lastSentToPage(main));
        main.sendBroadcast(new Intent("nlscan.action.SCANNER_RESULT").putExtra("SCAN_BARCODE1", "X").putExtra("SCAN_STATE", "fail"));
        assertEquals("javascript:andriodCallBack('ABC-1')", AppRunner.lastSentToPage(main));
        main.sendBroadcast(new Intent("nlscan.action.SCANNER_RESULT").putExtra("SCAN_BARCODE1", "O'K\\1"));
        assertEquals("javascript:andriodCallBack('O\\'K\\\\1')", AppRunner.lastSentToPage(main));
    }

    /**
     * Delivers the tag to the running MainActivity by onNewIntent, as the NFC dispatch would.
     */
    private void present(Tag tag) throws InterruptedException {
        controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
    }

    private String nfc(String eventType, String request) {
        return AppRunner.callEvent(main, eventType, request);
    }

    @Test
    public void nfcTagIsAnnouncedThenReadAndWritten() throws Exception {
        // The card object keeps its blocks, so a test can inspect what a write left on it.
        MifareClassicCard card = new MifareClassicCard(UID);
        present(card.toTag());
        // waitForPage is needed because the announcement comes from the app's background thread
        // rather than the main looper.
        assertEquals("javascript:nfcTagRead('{\"tagId\":\"04112233\",\"reverseTagId\":\"33221104\"}')",
                AppRunner.waitForPage(main, "javascript:nfcTagRead"));

        // The ASCII part of the value alone is 17 bytes, more than one 16-byte block, so this
        // round trip covers a value spread over blocks 1 and 2.
        String written = nfc("nfcWriteTagData", "{\"mem\":{\"name\":{\"block\":1,\"size\":2,\"value\":\"张三 0123456789abcdef\"}}}");
        assertTrue(written, written.contains("\"name\":{\"success\":true}"));
        String read = nfc("nfcReadTagData", "{\"mem\":{\"name\":{\"block\":1,\"size\":2}}}");
        assertTrue(read, read.contains("\"name\":{\"success\":true,\"data\":\"张三 0123456789abcdef\"}"));

        // Sector 1's trailer is block 4×1+3 = 7. The new trailer is key A (6 bytes), the access
        // bits (3), the user byte (1) and key B (6), concatenated as in the assertion.
        String trailer = nfc("nfcWriteTagData", "{\"writeTrailer\":true,\"sector\":1,\"newKeyA\":\"0x112233445566\","
                + "\"newKeyB\":\"0xA1A2A3A4A5A6\",\"ac\":\"0x7F0788\",\"userData\":\"0x40\"}");
        assertTrue(trailer, trailer.contains("\"newTrailer\":\"1122334455667F078840A1A2A3A4A5A6\""));
        assertArrayEquals(CodecUtils.hex2Bytes("1122334455667F078840A1A2A3A4A5A6"), card.block(7));

        // Writes block 4, the first data block of sector 1, authenticating with the new key A.
        nfc("nfcWriteTagData", "{\"keyA\":\"0x112233445566\",\"mem\":{\"s1\":{\"block\":4,\"value\":\"new key\"}}}");
        // A read that names no key cannot authenticate sector 1 after its keys changed, and the
        // failure names that sector.
        String wrongKey = nfc("nfcReadTagData", "{\"mem\":{\"s1\":{\"block\":4}}}");
        assertTrue(wrongKey, wrongKey.contains("\"s1\":{\"success\":false,\"message\":\"扇区1认证失败\"}"));
        // Choosing key B with the new value reads back what was written under the new key A.
        String keyB = nfc("nfcReadTagData", "{\"useKeyA\":false,\"keyB\":\"0xA1A2A3A4A5A6\",\"mem\":{\"s1\":{\"block\":4}}}");
        assertTrue(keyB, keyB.contains("\"s1\":{\"success\":true,\"data\":\"new key\"}"));
    }

    @Test
    public void nfcFailuresAnswerWithTheirOwnMessages() throws Exception {
        // No tag has been presented yet, since startApp cleared NfcHelper.tag.
        assertTrue(nfc("nfcReadTagData", "{}").contains("未检测到任何标签"));

        // A tag that offers only NFC-A and no MIFARE Classic technology, so the app keeps it but
        // answers that it cannot handle this card type.
        Bundle nfcA = new Bundle();
        nfcA.putShort(NfcA.EXTRA_SAK, (short) 0x20);
        nfcA.putByteArray(NfcA.EXTRA_ATQA, new byte[]{0x44, 0x03});
        present(Tag.createMockTag(UID, new int[]{TagTechnology.NFC_A}, new Bundle[]{nfcA}, 0));
        // Polls the static tag for up to about 5 s (500 × 10 ms), because the app stores it from a
        // background thread.
        for (int i = 0; i < 500 && NfcHelper.tag == null; i++) {
            Thread.sleep(10);
        }
        assertTrue(nfc("nfcReadTagData", "{}").contains("不能识别该类型的IC卡"));

        present(new MifareClassicCard(UID).toTag());
        AppRunner.waitForPage(main, "javascript:nfcTagRead");
        // Malformed JSON gets the parameter-format message instead of an exception.
        assertTrue(nfc("nfcWriteTagData", "{not json").contains("标签操作请求参数格式有误"));
        // A trailer write naming a sector but no keys or access bits is refused as incomplete.
        String lost = nfc("nfcWriteTagData", "{\"writeTrailer\":true,\"sector\":0}");
        assertTrue(lost, lost.contains("写入trailer的信息不完整"));
    }
}
