package com.elverel.tabadmin.storage;

import com.elverel.tabadmin.storage.exceptions.BadVersionException;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;

/**
 * Records kept under paths, each with a version that changes on every write.
 */
public interface IVersionedStorage {

    /** The record at the path with its version; empty when there is none. */
    Optional<Versioned<byte[]>> read(String path) throws Exception;

    /** The names of the records directly below the path; empty when there is none. */
    List<String> getChildren(String path) throws Exception;

    /**
     * Stores the record. With version -1 it is created (or replaced whatever its version);
     * otherwise it is replaced only while it still has that version.
     *
     * @throws BadVersionException when the record changed since that version
     */
    void write(String path, byte[] data, int version) throws BadVersionException, Exception;

    /** Runs the work while holding the named lock (unless locking is bypassed). */
    <T> T withLock(String lockName, Callable<T> work) throws Exception;
}
