/*
 * Exercises the MIFARE Classic helpers against a MifareClassicCard that presentCard builds fresh
 * before each test and exposes through MifareClassic.get on its tag, so no test sees another's
 * writes. Data goes in through the block output stream and is checked block by block with
 * card.block, or read back through the input stream and the V1 reader. The shared authHandler
 * authenticates with key A from the mutable key field and logs each sector it asks the card about
 * in authenticatedSectors. Tests use that log to count authentications, and swap the key to force
 * failures. Two tests check the JSON request parsers on their own.
 */
package com.pelrorel.app.core.nfc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.nfc.tech.MifareClassic;

import com.pelrorel.app.core.nfc.tech.mifare.AbstractAuthHandler;
import com.pelrorel.app.core.nfc.tech.mifare.MifareClassicAccessBits;
import com.pelrorel.app.core.nfc.tech.mifare.MifareClassicBlockDataInputStream;
import com.pelrorel.app.core.nfc.tech.mifare.MifareClassicBlockDataOutputStream;
import com.pelrorel.app.core.nfc.tech.mifare.MifareClassicReadRequestParser;
import com.pelrorel.app.core.nfc.tech.mifare.MifareClassicTagOpBaseRequest.MifareClassicOpMemory;
import com.pelrorel.app.core.nfc.tech.mifare.MifareClassicTagReadRequest;
import com.pelrorel.app.core.nfc.tech.mifare.MifareClassicTagWriteRequest;
import com.pelrorel.app.core.nfc.tech.mifare.MifareClassicWriteRequestParser;
import com.pelrorel.app.core.nfc.tech.mifare.v1.MifareClassicExplicitWriteCommand;
import com.pelrorel.app.core.nfc.tech.mifare.v1.MifareClassicTechTagReaderV1;
import com.pelrorel.app.utils.CodecUtils;
import com.pelrorel.app.utils.JsonUtils;

import devices.nfc.MifareClassicCard;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The MIFARE Classic rules the NFC features rest on: access bits, block streams, auth handlers and
 * request parsers, on the stand-in card.
 */
@RunWith(RobolectricTestRunner.class)
public class MifareRulesTest {

    private MifareClassicCard card;
    private MifareClassic mfc;
    /**
     * Each sector doAuthenticate was called for, in call order; JUnit makes a new test instance
     * per test method, so the list starts empty in every test.
     */
    private final List<Integer> authenticatedSectors = new ArrayList<>();
    /**
     * Key A that the handler presents; tests replace it with bytes(0, 6), that is 00 01 02 03 04
     * 05, so the card rejects it.
     */
    private byte[] key = MifareClassic.KEY_DEFAULT;

    /**
     * Only doAuthenticate is overridden; authHandlerAsksTheCardOncePerSector shows authenticate
     * calling it at most once per sector.
     */
    private final AbstractAuthHandler authHandler = new AbstractAuthHandler() {
        @Override
        public boolean doAuthenticate(MifareClassic tech, int sector) throws IOException {
            authenticatedSectors.add(sector);
            // Always tries key A, whatever the request says, and returns the card's answer
            // unchanged.
            return tech.authenticateSectorWithKeyA(sector, key);
        }
    };

    @Before
    public void presentCard() {
        card = new MifareClassicCard(new byte[]{1, 2, 3, 4});
        // Left unconnected here; the auth-handler test connects it itself before calling
        // authenticate directly.
        mfc = MifareClassic.get(card.toTag());
    }

    /**
     * Consecutive values starting at from, wrapped by the byte cast: bytes(1, 6) is 01..06, and
     * bytes(100, 32) runs 100..131, so its last four bytes are -128..-125.
     */
    private static byte[] bytes(int from, int count) {
        byte[] b = new byte[count];
        for (int i = 0; i < count; i++) {
            b[i] = (byte) (from + i);
        }
        return b;
    }

    @Test
    public void accessBitsDecodeAndEncodeTheTrailerBytes() {
        // FF 07 80 is the factory access condition from the MIFARE Classic trailer, so decoding
        // and re-encoding it must give the same three bytes.
        MifareClassicAccessBits transport = MifareClassicAccessBits.from(CodecUtils.hex2Bytes("FF0780"));
        assertArrayEquals(CodecUtils.hex2Bytes("FF0780"), transport.get());

        MifareClassicAccessBits keyBWrites = new MifareClassicAccessBits();
        // The expected bytes show a new instance starts with every data block at 000. Trailer bits
        // C1=0, C2=1, C3=1 give C1=0000, C2=1000, C3=1000 over blocks 3..0, so byte 6 = ~C2|~C1 =
        // 7F, byte 7 = C1|~C3 = 07, byte 8 = C3|C2 = 88.
        keyBWrites.setTrailerAc(0, 1, 1);
        assertArrayEquals(CodecUtils.hex2Bytes("7F0788"), keyBWrites.get());
        // Only the round trip through from() and get() is checked here, not the exact bytes for
        // this data-block setting.
        keyBWrites.setDataBlockAc(1, 1, 0, 0);
        assertArrayEquals(keyBWrites.get(), MifareClassicAccessBits.from(keyBWrites.get()).get());
    }

    @Test
    public void outputStreamWritesAcrossSectorsAndSkipsTrailers() throws IOException {
        // The test reads the last two arguments as sector and block, with -1 meaning not given:
        // this starts at absolute block 1.
        try (MifareClassicBlockDataOutputStream os = new MifareClassicBlockDataOutputStream(mfc, authHandler, -1, 1)) {
            // 48 bytes fill three blocks: 1 and 2 in sector 0, then block 3 is the sector 0
            // trailer and is skipped, so the third lands in block 4 of sector 1.
            os.write(bytes(0, 48));
        }
        assertArrayEquals(bytes(0, 16), card.block(1));
        assertArrayEquals(bytes(16, 16), card.block(2));
        assertArrayEquals(bytes(32, 16), card.block(4));
        // Still the factory trailer (key A FF×6, access FF0780, byte 69, key B FF×6), proving the
        // stream never wrote over it.
        assertArrayEquals(CodecUtils.hex2Bytes("FFFFFFFFFFFFFF078069FFFFFFFFFFFF"), card.block(3));
        // One authentication per sector touched, in the order the blocks were written.
        assertEquals(Arrays.asList(0, 1), authenticatedSectors);

        try (MifareClassicBlockDataOutputStream os = new MifareClassicBlockDataOutputStream(mfc, authHandler, -1, 8)) {
            os.write(bytes(1, 4));
            // Flushing a 4-byte partial block is expected to write it to block 8 padded with
            // zeros, so the next write starts cleanly at block 9.
            os.flush();
            os.write(bytes(50, 16));
        }
        assertArrayEquals(Arrays.copyOf(bytes(1, 4), 16), card.block(8));
        assertArrayEquals(bytes(50, 16), card.block(9));
    }

    @Test
    public void v1CommandsKeepTheMakerBlockAndReadTheSectorAsked() throws Exception {
        MifareClassicTagWriteRequest makerBlock = (MifareClassicTagWriteRequest) MifareClassicWriteRequestParser.get().parse(
                new JSONObject("{\"sector\":0,\"block\":0,\"data\":\"x\"}"));
        // Block 0 of sector 0 holds the manufacturer data; the command must refuse it and report a
        // message, in Chinese, that manufacturer data can't be modified.
        WriteTagResponse refused = new MifareClassicExplicitWriteCommand(mfc, authHandler, makerBlock).exec();
        assertTrue(JsonUtils.toJsonString(refused).contains("厂商数据不能修改"));

        // Sector 2 with no block given starts at its first block, absolute block 8, which the read
        // below asks for as block 0 of sector 2.
        try (MifareClassicBlockDataOutputStream os = new MifareClassicBlockDataOutputStream(mfc, authHandler, 2, -1)) {
            os.write("sector two".getBytes(StandardCharsets.UTF_8));
        }
        TagInfo info = MifareClassicTechTagReaderV1.get().readTagInfo(card.toTag(),
                MifareClassicReadRequestParser.get().parse(new JSONObject("{\"sector\":2,\"block\":0}")));
        // The ten bytes come back as text with no padding shown, and metadata stays null because
        // the request does not set returnMetadata.
        assertEquals("TagInfo{metadata=null, data=sector two}", info.toString());
    }

    @Test
    public void inputStreamReadsAcrossSectorsAndSkipsTrailers() throws IOException {
        // 32 bytes from block 2: block 2 in sector 0, then block 4 in sector 1 after skipping
        // trailer block 3.
        try (MifareClassicBlockDataOutputStream os = new MifareClassicBlockDataOutputStream(mfc, authHandler, -1, 2)) {
            os.write(bytes(100, 32));
        }
        // Clearing drops the write's authentications, so the check below counts only the read's.
        authenticatedSectors.clear();
        byte[] read = new byte[32];
        try (MifareClassicBlockDataInputStream is = new MifareClassicBlockDataInputStream(mfc, authHandler, -1, 2)) {
            // A single read call is expected to fill all 32 bytes across the trailer and the
            // sector change, not stop at a block boundary.
            assertEquals(32, is.read(read));
        }
        assertArrayEquals(bytes(100, 32), read);
        assertEquals(Arrays.asList(0, 1), authenticatedSectors);
    }

    @Test
    public void inputStreamEndsAfterTheLastBlockAndFailsOnAWrongKey() throws IOException {
        // Block 62 sits in sector 15 (blocks 60–63), whose block 63 is the trailer; the test
        // expects one block of 16 zero bytes and then -1, so the card ends after sector 15.
        try (MifareClassicBlockDataInputStream is = new MifareClassicBlockDataInputStream(mfc, authHandler, -1, 62)) {
            for (int i = 0; i < 16; i++) {
                assertEquals(0, is.read());
            }
            assertEquals(-1, is.read());
        }
        key = bytes(0, 6);
        try (MifareClassicBlockDataInputStream is = new MifareClassicBlockDataInputStream(mfc, authHandler, 3, -1)) {
            // Reading must authenticate sector 3 first; with the wrong key it has to throw
            // AuthenticationFailedException, not return data.
            is.read();
            fail("read with a wrong key");
        } catch (AuthenticationFailedException e) {
            assertEquals(3, e.getSector());
        }
    }

    @Test
    public void authHandlerAsksTheCardOncePerSector() throws IOException {
        mfc.connect();
        assertTrue(authHandler.authenticate(mfc, 0));
        // The second call for sector 0 is answered without reaching doAuthenticate, so 0 appears
        // only once in the log.
        assertTrue(authHandler.authenticate(mfc, 0));
        key = bytes(0, 6);
        assertFalse(authHandler.authenticate(mfc, 1));
        // A failure is remembered as well: the repeat call for sector 1 returns false without
        // asking the card again.
        assertFalse(authHandler.authenticate(mfc, 1));
        assertEquals(Arrays.asList(0, 1), authenticatedSectors);
    }

    @Test
    public void writeParserReadsKeysTrailerFieldsAndMemory() throws Exception {
        MifareClassicTagWriteRequest request = (MifareClassicTagWriteRequest) MifareClassicWriteRequestParser.get().parse(
                new JSONObject("{\"useKeyA\":false,\"keyB\":\"0xA1A2A3A4A5A6\",\"newKeyA\":\"0x010203040506\",\"ac\":\"0x7F0788\","
                        + "\"userData\":300,\"writeTrailer\":true,\"mem\":{\"m\":{\"block\":5,\"size\":2,\"value\":\"v\"},\"x\":1}}"));
        assertFalse(request.isUseKeyA());
        // keyA is absent from the JSON, so it falls back to the default key; keys otherwise come
        // from 0x-prefixed hex strings.
        assertArrayEquals(MifareClassic.KEY_DEFAULT, request.getKeyA());
        assertArrayEquals(CodecUtils.hex2Bytes("A1A2A3A4A5A6"), request.getKeyB());
        assertArrayEquals(bytes(1, 6), request.getNewKeyA());
        assertArrayEquals(CodecUtils.hex2Bytes("7F0788"), request.getAcBytes());
        // userData keeps only its low eight bits: 300 - 256 = 44.
        assertEquals(Byte.valueOf((byte) 44), request.getUserDataByte());
        assertTrue(request.isWriteTrailer());
        // No block in the JSON gives -1, and blockSize defaults to 1.
        assertEquals(-1, request.getBlock());
        assertEquals(1, request.getBlockSize());
        MifareClassicOpMemory memory = request.getMemoryMap().get("m");
        // Entry "x" is a number, not an object, so only "m" reaches the memory map.
        assertEquals(1, request.getMemoryMap().size());
        assertEquals(5, memory.getBlock());
        assertEquals(2, memory.getSize());
        assertEquals("v", memory.getValue());
        // The String overload is expected to give null for an empty object.
        assertNull(MifareClassicWriteRequestParser.get().parse("{}"));
    }

    @Test
    public void readParserTakesDefaultsAndMemory() throws Exception {
        MifareClassicTagReadRequest request = (MifareClassicTagReadRequest) MifareClassicReadRequestParser.get().parse(
                new JSONObject("{\"returnMetadata\":true,\"mem\":{\"a\":{\"block\":9},\"b\":{\"block\":1,\"size\":3},\"c\":{\"block\":9}}}"));
        // useKeyA is absent and defaults to true; sector is absent and defaults to -1.
        assertTrue(request.isUseKeyA());
        assertTrue(request.isReturnMetadata());
        assertEquals(-1, request.getSector());
        // Sorted by block: b (1), then a and c (both 9), with a before c, so equal blocks keep
        // their JSON order.
        assertEquals(Arrays.asList("b", "a", "c"), new ArrayList<>(request.getBlockSortedMemoryMap().keySet()));
        assertEquals(3, request.getMemoryMap().get("b").getSize());
        // "a" has no size, so it defaults to one block.
        assertEquals(1, request.getMemoryMap().get("a").getSize());
    }
}
