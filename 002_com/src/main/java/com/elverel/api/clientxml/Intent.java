package com.elverel.api.clientxml;

/**
 * What a client means to do with the content it asks for. The names are the request values.
 */
public enum Intent {
    open,
    write,
    unknown
}
