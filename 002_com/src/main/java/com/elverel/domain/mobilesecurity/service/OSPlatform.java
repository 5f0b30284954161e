package com.elverel.domain.mobilesecurity.service;

/**
 * OS platform enum
 */
public enum OSPlatform {
    /**
     * Declaration order sets ordinal(): ANDROID is 0 and IOS is 1.
     */
    ANDROID, IOS
}
