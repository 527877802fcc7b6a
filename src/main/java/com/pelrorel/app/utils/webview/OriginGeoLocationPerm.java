package com.pelrorel.app.utils.webview;

/**
 * An origin that asked for the location and whether it was allowed.
 */
public class OriginGeoLocationPerm {
    public String origin;
    public Boolean allowed;
}
