/*
 * Static holder for the last tag found by NfcHandler's worker thread.
 */
package com.pelrorel.app.core.nfc;

import android.nfc.Tag;

public class NfcHelper {
	
	
	public static Tag tag;
}
