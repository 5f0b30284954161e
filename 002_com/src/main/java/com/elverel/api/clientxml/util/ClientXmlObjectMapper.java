package com.elverel.api.clientxml.util;

import com.google.common.base.Strings;
import com.elverel.app.vizportal.exceptions.errorcodes.VizportalErrorCode;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.extracts.ExtractEncryptionMode;
import com.elverel.domain.site.ISite;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper for mapping ClientXml objects to domain objects
 */
public class ClientXmlObjectMapper
{
    /**
     * A null list gives an empty list, and clause order is kept. A clause with no ascending flag
     * sorts ascending.
     */
    public static List<com.elverel.domain.SortOrderClause> mapSortOrderClauses(List<SortOrderClause> sortOrderClauses)
    {
        List<com.elverel.domain.SortOrderClause> domainSortOrderClauses = new ArrayList<>();
        if (sortOrderClauses != null) {
            for (SortOrderClause sortOrderClause : sortOrderClauses) {

                com.elverel.domain.SortOrderClause domainSortOrderClause = new com.elverel.domain.SortOrderClause(sortOrderClause.fieldShortName,
                        sortOrderClause.ascending);
                domainSortOrderClauses.add(domainSortOrderClause);
            }
        }

        return domainSortOrderClauses;
    }

    /**
     * Valid number of paging types - 2
     * Case 1: forward - we start from startIndex and get maxItems items.
     * Case 2: backward - we start from startIndex - maxItems items and return up to maxItems.
     *
     * If startIndex is smaller than page size, and we want to calculate previous page, then
     * we want to return first page.
     *
     * @return domain PagingParams object
     */
    public static PagingParams mapPagingParams(ClientXmlPagingParams pagingParams)
    {
        PagingParams domainPagingParams;
        // Any direction other than FORWARD is handled as backward paging.
        if (pagingParams.direction == ClientXmlPagingParams.Direction.FORWARD) {
            domainPagingParams = new PagingParams(pagingParams.startIndex, pagingParams.maxItems);
        } else {
            // A backward page ends just before startIndex. For example, startIndex 50 with
            // maxItems 20 gives offset 30 and 20 items. startIndex 5 gives offset 0 and only 5
            // items, so the page stops where the requested one began.
            int difference = pagingParams.startIndex - pagingParams.maxItems;
            domainPagingParams = new PagingParams(difference >= 0 ? difference : 0,
                    difference >= 0 ? pagingParams.maxItems : pagingParams.startIndex);
        }

        return domainPagingParams;
    }

    // Checks a user quota is valid when one is requested, and returns it, else null
    public static Integer getUserQuota(Integer userQuotaParam, Boolean hasUserQuota)
    {
        hasUserQuota = defaultToFalse(hasUserQuota);
        Integer userQuota = null;
        // When the flag is true, userQuotaParam must be non-null because it is unboxed for the
        // comparison. Zero and negative quotas are rejected. When the flag is false or null, the
        // parameter is ignored and null is returned.
        if (hasUserQuota) {
            if (userQuotaParam <= 0) {
                throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE, "invalid user quota");
            }
            userQuota = userQuotaParam;
        }
        return userQuota;
    }

    // Validates a Content Admin Mode and returns whether site admins can add users.
    // A missing mode is treated as content-and-users.
    public static boolean getSiteAdminCanAddUsers(Integer contentAdminMode)
    {
        boolean siteAdminCanAddUsers;
        // Any value besides these two modes is rejected rather than defaulted.
        if (contentAdminMode == null || contentAdminMode == ISite.ContentAdminMode.CONTENT_AND_USERS.getValue()) {
            siteAdminCanAddUsers = true;
        } else if (contentAdminMode == ISite.ContentAdminMode.CONTENT_ONLY.getValue()) {
            siteAdminCanAddUsers = false;
        } else {
            throw new InvalidParameterException(VizportalErrorCode.NOT_A_SUPPORTED_CONTENT_ADMIN_MODE, "unknown content admin mode.");
        }
        return siteAdminCanAddUsers;
    }

    // Checks a storage quota is valid when one is requested, and returns it, else null
    public static Long getStorageQuotaValue(Long storageQuotaParam, Boolean hasStorageQuota)
    {
        hasStorageQuota = defaultToFalse(hasStorageQuota);
        Long storageQuota = null;
        // This follows the same rule as getUserQuota: storageQuotaParam must be non-null and
        // positive when the flag is true.
        if (hasStorageQuota) {
            if (storageQuotaParam <= 0) {
                throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE, "invalid storage quota");
            }
            storageQuota = storageQuotaParam;
        }
        return storageQuota;
    }

    /**
     * Returns customValue unchanged. It only has to be non-empty when hasCustomValue is true, so
     * with the flag false or null a null or empty value passes through.
     */
    public static String getCustomSettingAsString(Boolean hasCustomValue, String customValue, String message)
    {
        hasCustomValue = defaultToFalse(hasCustomValue);
        if (hasCustomValue && (customValue == null || customValue.isEmpty())) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_NULL_OR_EMPTY_PARAMETER, message);
        }
        return customValue;
    }

    public static ExtractEncryptionMode getExtractEncryptionMode(String extractEncryptionModeParam)
    {
        ExtractEncryptionMode extractEncryptionMode = null;
        // Null or empty input means no mode was given and yields null. A name that fromApiName
        // rejects becomes an InvalidParameterException that carries the name.
        if (!Strings.isNullOrEmpty(extractEncryptionModeParam)) {
            try {
                extractEncryptionMode = ExtractEncryptionMode.fromApiName(extractEncryptionModeParam);
            } catch (IllegalArgumentException ex) {
                throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE, "invalid encryption mode name " + extractEncryptionModeParam);
            }
        }

        return extractEncryptionMode;
    }

    // If we get a true Boolean then we return the value. If we get null, then we return true. If we get false, then we return false. Need it as a boolean now.
    public static boolean defaultToTrue(Boolean requestParameter)
    {
        return requestParameter == null ? true : requestParameter;
    }

    // If we get a true Boolean then we return the value. If we get null, then we return false. If we get false, then we return false. Need it as a boolean now.
    public static boolean defaultToFalse(Boolean requestParameter)
    {
        return requestParameter == null ? false : requestParameter;
    }
}
