/*
 * Stand-in for a device: an in-memory MIFARE Classic 1K card behind the tag service that
 * android.nfc.Tag talks to. Tests and the README's start command present it to the app as a
 * real reader would (an ACTION_TAG_DISCOVERED intent with EXTRA_TAG = toTag()).
 */
package devices.nfc;

import android.nfc.ErrorCodes;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.NfcA;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.util.Arrays;

/**
 * 16 sectors of 4 blocks of 16 bytes. A sector is opened by authenticating (0x60 key A, 0x61
 * key B) against the keys in its trailer (block 3); then its blocks can be read (0x30) and
 * written (0xA0). Block 0 holds the UID and is read-only; key A always reads back as zeros.
 */
public class MifareClassicCard extends INfcTag.Stub {
    public static final int SECTORS = 16;
    public static final int BLOCKS_PER_SECTOR = 4;
    public static final int BLOCK_SIZE = 16;

    private static final byte[] TRANSPORT_ACCESS_BITS = {(byte) 0xFF, 0x07, (byte) 0x80, 0x69};
    private static final int HANDLE = 1;

    private final byte[] uid;
    private final byte[][] blocks = new byte[SECTORS * BLOCKS_PER_SECTOR][BLOCK_SIZE];
    private int authenticatedSector = -1;
    private boolean present = true;

    /**
     * A card in its transport state: both keys FFFFFFFFFFFF, access bits FF0780.
     */
    public MifareClassicCard(byte[] uid) {
        this.uid = uid.clone();
        System.arraycopy(uid, 0, blocks[0], 0, uid.length);
        for (int sector = 0; sector < SECTORS; sector++) {
            byte[] trailer = blocks[trailerBlock(sector)];
            Arrays.fill(trailer, (byte) 0xFF);
            System.arraycopy(TRANSPORT_ACCESS_BITS, 0, trailer, 6, 4);
        }
    }

    /**
     * The Tag that a reader hands to the app for this card (NfcA + MifareClassic, SAK 0x08).
     */
    public Tag toTag() {
        Bundle nfcA = new Bundle();
        nfcA.putShort(NfcA.EXTRA_SAK, (short) 0x08);
        nfcA.putByteArray(NfcA.EXTRA_ATQA, new byte[]{0x04, 0x00});
        return new Tag(uid, new int[]{TagTechnology.NFC_A, TagTechnology.MIFARE_CLASSIC},
                new Bundle[]{nfcA, new Bundle()}, HANDLE, 0, this);
    }

    /**
     * Takes the card out of the field: further commands report the tag as lost.
     */
    public void remove() {
        present = false;
    }

    /**
     * The stored block as it is, trailer keys included (what the card holds, not what it shows).
     */
    public byte[] block(int index) {
        return blocks[index].clone();
    }

    private static int trailerBlock(int sector) {
        return sector * BLOCKS_PER_SECTOR + BLOCKS_PER_SECTOR - 1;
    }

    @Override
    public TransceiveResult transceive(int handle, byte[] data, boolean raw) {
        if (!present) {
            return new TransceiveResult(TransceiveResult.RESULT_TAGLOST, null);
        }
        int command = data[0] & 0xFF;
        int block = data.length > 1 ? data[1] & 0xFF : -1;
        if (block < 0 || block >= blocks.length) {
            return failure();
        }
        int sector = block / BLOCKS_PER_SECTOR;
        switch (command) {
            case 0x60:
            case 0x61:
                return authenticate(sector, Arrays.copyOfRange(data, 6, 12), command == 0x60);
            case 0x30:
                if (sector != authenticatedSector) {
                    return failure();
                }
                byte[] content = blocks[block].clone();
                if (block == trailerBlock(sector)) {
                    Arrays.fill(content, 0, 6, (byte) 0);
                }
                return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, content);
            case 0xA0:
                if (sector != authenticatedSector || block == 0 || data.length != 2 + BLOCK_SIZE) {
                    return failure();
                }
                System.arraycopy(data, 2, blocks[block], 0, BLOCK_SIZE);
                return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, new byte[0]);
            default:
                return failure();
        }
    }

    private TransceiveResult authenticate(int sector, byte[] key, boolean keyA) {
        byte[] trailer = blocks[trailerBlock(sector)];
        byte[] stored = keyA ? Arrays.copyOfRange(trailer, 0, 6) : Arrays.copyOfRange(trailer, 10, 16);
        if (!Arrays.equals(stored, key)) {
            authenticatedSector = -1;
            return failure();
        }
        authenticatedSector = sector;
        return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, new byte[0]);
    }

    private static TransceiveResult failure() {
        return new TransceiveResult(TransceiveResult.RESULT_FAILURE, null);
    }

    @Override
    public int connect(int handle, int technology) {
        return present ? ErrorCodes.SUCCESS : ErrorCodes.ERROR_DISCONNECT;
    }

    @Override
    public int reconnect(int handle) {
        authenticatedSector = -1;
        return ErrorCodes.SUCCESS;
    }

    @Override
    public int[] getTechList(int handle) {
        return new int[]{TagTechnology.NFC_A, TagTechnology.MIFARE_CLASSIC};
    }

    @Override
    public boolean isNdef(int handle) {
        return false;
    }

    @Override
    public boolean isPresent(int handle) {
        return present;
    }

    @Override
    public NdefMessage ndefRead(int handle) {
        return null;
    }

    @Override
    public int ndefWrite(int handle, NdefMessage msg) {
        return ErrorCodes.ERROR_NOT_SUPPORTED;
    }

    @Override
    public int ndefMakeReadOnly(int handle) {
        return ErrorCodes.ERROR_NOT_SUPPORTED;
    }

    @Override
    public boolean ndefIsWritable(int handle) {
        return false;
    }

    @Override
    public int formatNdef(int handle, byte[] key) {
        return ErrorCodes.ERROR_NOT_SUPPORTED;
    }

    @Override
    public Tag rediscover(int handle) {
        return toTag();
    }

    @Override
    public int setTimeout(int technology, int timeout) {
        return ErrorCodes.SUCCESS;
    }

    @Override
    public int getTimeout(int technology) {
        return 0;
    }

    @Override
    public void resetTimeouts() {
    }

    @Override
    public boolean canMakeReadOnly(int ndefType) {
        return false;
    }

    @Override
    public int getMaxTransceiveLength(int technology) {
        return 253;
    }

    @Override
    public boolean getExtendedLengthApdusSupported() {
        return false;
    }

    @Override
    public boolean isTagUpToDate(long cookie) {
        return true;
    }
}
