/*
 * Config for personal spaces: writes need WRITE_PERSONAL_SPACE and ownership, creation needs the
 * personal-space site setting, and storage quotas apply.
 */
package com.elverel.domain.containerservice.config;

import com.vallalor.authorization.v2.Capability;
import com.elverel.domain.containerservice.ContentType;
import com.elverel.domain.containerservice.sitesettings.RequiredSiteSetting;

import java.util.ArrayList;
import java.util.List;

public class PersonalSpaceConfig implements IContainerConfig {

    @Override
    public Capability getCapabilityForWrite() {
        return Capability.WRITE_PERSONAL_SPACE;
    }

    @Override
    public List<ContentType> getSupportedContentTypes() {
        // Builds a new anonymous ArrayList on each call holding WORKBOOK and DATASOURCE, so a
        // caller that edits the list does not change what later calls return.
        return new ArrayList<ContentType>() {
            {
                add(ContentType.WORKBOOK);
                add(ContentType.DATASOURCE);
            }
        };
    }

    @Override
    public boolean supportsStorageQuota() {
        return true;
    }

    /**
     * @return the site settings required to create this container of this type.
     */
    @Override
    public RequiredSiteSetting getRequiredSiteSetting() {
        return RequiredSiteSetting.PERSONAL_SPACE;
    }

    @Override
    public boolean writeRequiresOwnership() {
        return true;
    }
}
