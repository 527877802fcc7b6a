/*
 * Picks a component factory by scanning the tag's tech list. A MIFARE Classic entry, matched
 * case-insensitively, returns that factory; a null tag or no match returns null.
 */
package com.pelrorel.app.core.nfc;

import android.nfc.Tag;
import android.nfc.tech.MifareClassic;

import com.pelrorel.app.core.NfcCompFactory;
import com.pelrorel.app.core.nfc.tech.mifare.MifareClassicCompFactory;

/**
 *
 * <p>
 * 获取标签组件工厂容器
 *
 */
public class NfcCompFactoryContainer {
	
	public static NfcCompFactory get(Tag tag) {
		if (null != tag) {
			
			final String[] techList = tag.getTechList();
			
			for (String s : techList) {
				if (MifareClassic.class.getName().equalsIgnoreCase(s)) {
					return MifareClassicCompFactory.get();
				}
			}
		}
		return null;
	}
}
