package com.pelrorel.app;

import org.robolectric.annotation.Implements;

/**
 * Lets tag technologies connect and close through the tag's service as on a device; Robolectric's
 * own shadow of BasicTagTechnology only flips a flag, so the framework's checks then fail.
 * Having no implementations, this shadow runs the framework's code.
 */
@Implements(className = "android.nfc.tech.BasicTagTechnology")
public class HostTagTechnology {
}
