/*
 * Namespace and name that together identify the personal-space storage quota.
 */
package com.elverel.domain.containerservice.quota;

final class QuotaConstants {
    static final String QUOTA_NAMESPACE_PERSONAL_SPACE = "PersonalSpaceService";
    static final String QUOTA_NAME_STORAGE_QUOTA_PER_PERSONAL_SPACE = "StorageQuotaPerPersonalSpace";
}
