/*
 * Declares one method that takes a string key and a long version and returns nothing.
 */
package com.elverel.search.sync;

public interface ISynchronizationService {
    void touch(String key, long version);
}
