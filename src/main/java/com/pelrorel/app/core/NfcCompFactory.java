/*
 * Supplies the four NFC parts: a tag reader, a tag writer and the parsers for read requests and
 * write requests. Callers can take all of them from one source.
 */
package com.pelrorel.app.core;

import com.pelrorel.app.core.nfc.ReadRequestParser;
import com.pelrorel.app.core.nfc.TagReader;
import com.pelrorel.app.core.nfc.TagWriter;
import com.pelrorel.app.core.nfc.WriteRequestParser;

public interface NfcCompFactory {
    TagReader tagReader();

    ReadRequestParser readRequestParser();

    TagWriter tagWriter();

    WriteRequestParser writeRequestParser();
}
