/*
 * Stand-in for the ZLoading library's animation types (not served by a registry here).
 */
package com.zyao89.view.zloading;

public enum Z_TYPE {
    SNAKE_CIRCLE
}
