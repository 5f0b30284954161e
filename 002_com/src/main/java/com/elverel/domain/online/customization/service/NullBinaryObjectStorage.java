/*
 * Fallback storage backend in which storing, deleting one object and deleting many each throw
 * FeatureNotEnabledException with the FEATURE_NOT_ENABLED code, so any feature that needs binary
 * storage fails at once with a clear error.
 */
package com.elverel.domain.online.customization.service;

import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;

import java.util.Collection;

import org.springframework.stereotype.Service;

@Service
public class NullBinaryObjectStorage implements IBinaryObjectStorageService {
    @Override
    public String storeObject(byte[] content, String path, String contentType) {
        throw new FeatureNotEnabledException(CommonErrorCode.FEATURE_NOT_ENABLED, "No binary object storage configured");
    }

    @Override
    public void deleteObject(String path) {
        throw new FeatureNotEnabledException(CommonErrorCode.FEATURE_NOT_ENABLED, "No binary object storage configured");
    }

    @Override
    public void deleteObjects(Collection<String> paths) {
        // Throws even for an empty collection, so callers get the error whether or not they had
        // anything to delete.
        throw new FeatureNotEnabledException(CommonErrorCode.FEATURE_NOT_ENABLED, "No binary object storage configured");
    }
}
