package com.elverel.domain.online.customization.service;

import java.util.Collection;

/**
 * Storage backend for binary objects addressed by path. In this package it either uploads to S3 or
 * rejects every call when no external storage is configured.
 */
public interface IBinaryObjectStorageService {

    /**
     * Stores the specified object in persistent storage and returns its URL
     *
     * @param content data to contain in the object
     * @param path unique location within the storage provider for referring to the object in the future
     * @param contentType The MIME content type of the object (e.g. image/png)
     *
     * @return The URL of the object, or null if it could not be determined
     */
    public String storeObject(byte[] content, String path, String contentType);

    /**
     * Delete the specified object from persistent storage
     *
     * @param path unique location to refer to the object
     */
    public void deleteObject(String path);

    /**
     * Delete multiple objects from persistent storage
     *
     * @param paths unique locations to refer to the objects being deleted
     */
    public void deleteObjects(Collection<String> paths);
}
