/*
 * Config for every container type other than personal space: writes need the general WRITE
 * capability, and no site setting or ownership is required.
 */
package com.elverel.domain.containerservice.config;

import com.vallalor.authorization.v2.Capability;
import com.elverel.domain.containerservice.ContentType;
import com.elverel.domain.containerservice.sitesettings.RequiredSiteSetting;

import java.util.List;

import org.apache.commons.lang.NotImplementedException;

public class DefaultContainerConfig implements IContainerConfig {

    @Override
    public Capability getCapabilityForWrite() {
        return Capability.WRITE;
    }

    @Override
    public List<ContentType> getSupportedContentTypes() {
        // Throws instead of returning a list, so callers must not ask a non-personal container for
        // its content types; the quota flag below behaves the same way.
        throw new NotImplementedException("getSupportedContentTypes not implemented in default config.");
    }

    @Override
    public boolean supportsStorageQuota() {
        throw new NotImplementedException("supportsStorageQuota not implemented in default config.");
    }

    @Override
    public RequiredSiteSetting getRequiredSiteSetting() {
        return RequiredSiteSetting.NONE;
    }

    @Override
    public boolean writeRequiresOwnership() {
        return false;
    }
}
