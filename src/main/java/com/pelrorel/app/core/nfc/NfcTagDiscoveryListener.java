package com.pelrorel.app.core.nfc;

/**
 * The basic listener interface for NFC tag read results.
 */
public interface NfcTagDiscoveryListener {
	
	/**
	 * Notification that the NFC tag has been read.
	 *
	 */
	public void onTagRead(ReadTagResponse readTagResponse);
}
