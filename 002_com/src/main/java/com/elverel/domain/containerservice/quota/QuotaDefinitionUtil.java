/*
 * Picks the storage quota definition for a container type, which the quota manager passes to the
 * quota service.
 */
package com.elverel.domain.containerservice.quota;

import com.elverel.domain.containerservice.ContainerType;
import com.elverel.domain.quota.interfaces.QuotaDefinition;

final class QuotaDefinitionUtil {
    /**
     * Only personal spaces have a storage quota definition; every other container type yields
     * null, and callers pass that null on to the quota service unchanged.
     */
    static QuotaDefinition getStorageQuotaDefinition(ContainerType containerType) {
        QuotaDefinition quotaDefinition = null;
        switch (containerType) {
            case PERSONAL_SPACE:
                quotaDefinition = new QuotaDefinition(QuotaConstants.QUOTA_NAMESPACE_PERSONAL_SPACE, QuotaConstants.QUOTA_NAME_STORAGE_QUOTA_PER_PERSONAL_SPACE);
                break;
            default:
        }

        return quotaDefinition;
    }

}
