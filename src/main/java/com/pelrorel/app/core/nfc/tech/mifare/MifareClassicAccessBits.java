/*
 * Converts between the three access-condition bytes of a MIFARE Classic sector trailer and a 3x4
 * matrix holding C1, C2 and C3 for blocks 0 to 3. from parses bytes into the matrix, the setters
 * change single rows or blocks, and get encodes the matrix back, writing every bit twice, once
 * inverted and once plain. print dumps the matrix as a table.
 */
package com.pelrorel.app.core.nfc.tech.mifare;

import android.annotation.SuppressLint;

import java.io.PrintStream;
import java.lang.reflect.Array;
import java.util.BitSet;

/**
 * Mifare Classic Tag每个扇区(Sector)的访问控制位(access bits)。<br/>
 * 每个扇区有一组C1、C2、C3控制位，分别对应扇区内块0至块3（块3为尾块）的访问条件，
 * 以3个字节存放在尾块中，其中部分位为取反存放。
 */
public class MifareClassicAccessBits {

    /**
     * 解析后的矩阵，{C1[b0,b1,b2,b3],C2[b0,b1,b2,b3],C3[b0,b1,b2,b3]}
     */
    private int[][] ac = new int[3][4];

    public MifareClassicAccessBits() {
    }

    /**
     * Only the outer length is checked, not the row lengths, and the array is kept by reference,
     * so later changes by the caller show through.
     */
    public MifareClassicAccessBits(int[][] ac) {
        if (ac == null || ac.length < 3)
            throw new IllegalArgumentException("acByte length must be 3");

        this.ac = ac;
    }

    /**
     * Reads only the inverted copies: the low nibble of byte 0 gives C1, its high nibble C2, and
     * the low nibble of byte 1 gives C3, each bit flipped, with BitSet bit i being bit i of the
     * byte counted from the least significant. The plain copies and the third byte are not
     * examined. Example: FF 07 80 gives C1 and C2 all 0 and C3 = 0,0,0,1, because byte 1 has bits
     * 0 to 2 set and bit 3 clear.
     */
    public static MifareClassicAccessBits from(byte[] acByte) {
        if (acByte == null || acByte.length < 3)
            throw new IllegalArgumentException("acByte length must be 3");
        BitSet b0 = BitSet.valueOf(new byte[]{acByte[0]});
        BitSet b1 = BitSet.valueOf(new byte[]{acByte[1]});
        int[][] ac = new int[3][4];

        for (int i = 0; i < 4; i++) {
            boolean bit = b0.get(i);
            ac[0][i] = bit ? 0 : 1;
        }

        for (int i = 4; i < 8; i++) {
            boolean bit = b0.get(i);
            ac[1][i % 4] = bit ? 0 : 1;
        }

        for (int i = 0; i < 4; i++) {
            boolean bit = b1.get(i);
            ac[2][i] = bit ? 0 : 1;
        }
        return new MifareClassicAccessBits(ac);
    }

    private void setBlockAc(int blockInSector, int c1, int c2, int c3) {
        ac[0][blockInSector] = c1;
        ac[1][blockInSector] = c2;
        ac[2][blockInSector] = c3;
    }

    /**
     * 重置Ac1
     *
     * @param ac1 ac1
     */
    public void setAc1(int[] ac1) {
        // Replaces the C1 row by reference; print reads indexes 0 to 3 of every row, so the row
        // needs four entries.
        ac[0] = ac1;
    }

    /**
     * 重置ac2
     *
     * @param ac2 ac2
     */
    public void setAc2(int[] ac2) {
        ac[1] = ac2;
    }

    /**
     * 重置ac3
     *
     * @param ac3 ac3
     */
    public void setAc3(int[] ac3) {
        ac[2] = ac3;
    }

    /**
     * 设置数据块ac
     *
     * @param block 块索引，范围[0-3]
     * @param ac1   ac1 0/1
     * @param ac2   ac2 0/1
     * @param ac3   ac3 0/1
     */
    public void setDataBlockAc(int block, int ac1, int ac2, int ac3) {
        setBlockAc(block, ac1, ac2, ac3);
    }

    /**
     * 设置尾块ac，不会更改密钥A/密钥B
     *
     * @param ac1 ac1 0/1
     * @param ac2 ac2 0/1
     * @param ac3 ac3 0/1
     */
    public void setTrailerAc(int ac1, int ac2, int ac3) {
        setBlockAc(3, ac1, ac2, ac3);
    }

    /**
     * Byte 0 holds ~C1 in its low nibble and ~C2 in its high nibble, byte 1 holds ~C3 low and C1
     * high, byte 2 holds C2 low and C3 high, with bit 0 of each nibble for block 0. Example: data
     * blocks 000 and trailer 001 give FF 07 80.
     */
    public byte[] get() {
        BitSet b0 = new BitSet(8);
        BitSet b1 = new BitSet(8);
        BitSet b2 = new BitSet(8);
        insertSet(ac[0], b0, 0, true);
        insertSet(ac[1], b0, 4, true);
        insertSet(ac[2], b1, 0, true);
        insertSet(ac[0], b1, 4, false);
        insertSet(ac[1], b2, 0, false);
        insertSet(ac[2], b2, 4, false);
        return new byte[]{
                toByte(b0),
                toByte(b1),
                toByte(b2)
        };
    }

    /**
     * BitSet全为0时toByteArray返回空数组，此时取0
     */
    private static byte toByte(BitSet bitSet) {
        byte[] bytes = bitSet.toByteArray();
        return bytes.length > 0 ? bytes[0] : 0;
    }

    private void insertSet(int[] acs, BitSet bitSet, int index, boolean inverse) {
        int i = index;
        for (int ac : acs) {
            // With inverse true the bit is set when the value is 0, otherwise when it is non-zero,
            // so any non-zero entry counts as 1.
            bitSet.set(i, inverse == (ac == 0));
            i++;
        }
    }

    /**
     * 打印Access Bits
     *
     * @param printStream PrintStream，例如System.out
     */
    @SuppressLint("DefaultLocale")
    public void print(PrintStream printStream) {
        printStream.println("--AccessBits PrintOut Start--");
        StringBuilder sb = new StringBuilder();
        sb.append("-B-: ");
        for (int i = 0; i < 4; i++) {
            sb.append(i).append(" ");
        }
        sb.append("\n");
        for (int i = 0; i < ac.length; i++) {
            sb.append("C").append(i + 1).append(" : ");
            for (int blockAc : ac[i]) {
                sb.append(blockAc).append(" ");
            }
            sb.append("\n");
        }
        sb.append("\n");
        for (int i = 0; i < 4; i++) {
            sb.append(String.format("C1C2C3(%d)", i)).append(" : ").append(ac[0][i]).append(ac[1][i]).append(ac[2][i]);
            sb.append("\n");
        }

        printStream.println(sb.toString());
        printStream.println("--AccessBits PrintOut End--");
    }

}
