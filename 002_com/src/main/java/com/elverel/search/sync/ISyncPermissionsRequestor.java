/*
 * Declares a single call, taking no arguments and returning nothing, that requests permissions
 * sync.
 */
package com.elverel.search.sync;

public interface ISyncPermissionsRequestor {
    void requestPermissionsSync();
}
