/*
 * Declares lookup of a synchronizable set by its integer set id.
 */
package com.elverel.search.sync;

public interface ISynchronizableSetFactory {
    ISynchronizableSet getSynchronizableSet(int setId);
}
