/*
 * Singleton that hands out the MIFARE Classic components, namely the read and write request
 * parsers and the tag reader and writer, each taken from that class's own get().
 */
package com.pelrorel.app.core.nfc.tech.mifare;

import com.pelrorel.app.core.NfcCompFactory;
import com.pelrorel.app.core.nfc.ReadRequestParser;
import com.pelrorel.app.core.nfc.TagReader;
import com.pelrorel.app.core.nfc.TagWriter;
import com.pelrorel.app.core.nfc.WriteRequestParser;

public class MifareClassicCompFactory implements NfcCompFactory {

    private MifareClassicCompFactory() {
    }

    public static MifareClassicCompFactory get() {
        return MifareClassicCompFactory.Holder.INSTANCE;
    }

    @Override
    public ReadRequestParser readRequestParser() {
        return MifareClassicReadRequestParser.get();
    }

    @Override
    public WriteRequestParser writeRequestParser() {
        return MifareClassicWriteRequestParser.get();
    }

    @Override
    public TagReader tagReader() {
        return MifareClassicTechTagReader.get();
    }

    @Override
    public TagWriter tagWriter() {
        return MifareClassicTechTagWriter.get();
    }

    /**
     * The holder class is initialized only when get() first touches it, and class initialization
     * is thread-safe, so INSTANCE is created once, lazily, without locking.
     */
    private static class Holder {
        public static final MifareClassicCompFactory INSTANCE = new MifareClassicCompFactory();
    }
}
