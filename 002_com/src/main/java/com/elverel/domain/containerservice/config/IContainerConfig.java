package com.elverel.domain.containerservice.config;

import com.vallalor.authorization.v2.Capability;
import com.elverel.domain.containerservice.ContentType;
import com.elverel.domain.containerservice.sitesettings.RequiredSiteSetting;

import java.util.List;

/**
 * Per-type rules for writes and creation. ConfigUtil returns PersonalSpaceConfig for
 * PERSONAL_SPACE and DefaultContainerConfig otherwise. The default throws on
 * getSupportedContentTypes and supportsStorageQuota.
 */
public interface IContainerConfig {

    /*
     * All containers need to be configured to determine what content can be put in them, as well
     * as any capabilities and site settings to use when doing writes or creating a container.
     */

    Capability getCapabilityForWrite();

    /**
     * @return a list of the content types supported by this container.
     */
    List<ContentType> getSupportedContentTypes();

    /**
     * Returns true if this type of container supports a storage quota.
     *
     * @return flag that indicates if this quota container supports a quota
     */
    boolean supportsStorageQuota();

    /**
     * @return the site settings required to create this container of this type.
     */
    RequiredSiteSetting getRequiredSiteSetting();

    /**
     * @return true if any write operation requires the user to be the owner
     */
    boolean writeRequiresOwnership();
}
