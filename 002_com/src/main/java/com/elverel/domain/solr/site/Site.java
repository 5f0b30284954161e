/*
 * Presents a Solr site document through the ISite interface, reading each value from the wrapped
 * document via the SiteDocumentFields schema entries at call time. Only getId, getName and
 * getUrlNamespace return data; every other accessor throws the unchecked NotImplementedException,
 * so code handed one of these objects must limit itself to a site's identity and not ask for
 * settings, quotas, flags or dates. The document is only read here, so calls may come in any order
 * and repeat with the same result while the document itself is unchanged.
 */
package com.elverel.domain.solr.site;

import com.elverel.domain.extracts.ExtractEncryptionMode;
import com.elverel.domain.site.AskDataMode;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteSettings;
import com.elverel.domain.solr.site.schema.SiteDocumentFields;

import java.util.Date;

import org.apache.commons.lang.NotImplementedException;
import org.apache.solr.common.SolrDocument;

/**
 * Wrapper for a Solr Site document.
 *
 */
public class Site implements ISite {
    /**
     * The search document behind every answer; no values are copied out of it, so each getter
     * reflects the document as it is at call time.
     */
    private final SolrDocument m_document;

    /**
     * Stores the reference without a null check or copy; nothing is read until a getter runs.
     */
    public Site(SolrDocument document) {
        m_document = document;
    }

    /**
     * Narrows the field value with intValue: if the stored number is wider than int, only the low
     * 32 bits survive, so a long of 4294967297 becomes 1, and a null result from the lookup would
     * throw NullPointerException here.
     */
    @Override
    public int getId() { return SiteDocumentFields.ID.getFieldValueFromDocument(m_document).intValue(); }

    /**
     * Returns the stored name as the field lookup gives it, with no trimming or fallback applied
     * in this class.
     */
    @Override
    public String getName() {
        return SiteDocumentFields.NAME.getFieldValueFromDocument(m_document);
    }

    /**
     * Read fresh from the document on each call, with no normalisation of the namespace done here.
     */
    @Override
    public String getUrlNamespace() { return SiteDocumentFields.URL_NAMESPACE.getFieldValueFromDocument(m_document); }

    /**
     * From here on, each accessor throws instead of answering, because this wrapper reads only the
     * three fields above from the document.
     */
    public Object getStructuralObject() {
        throw new NotImplementedException("getStructuralObject is not implemented for a Solr type.");
    }

    /**
     * The tier capacity getters return Integer yet throw rather than return null, so a caller
     * cannot read a missing capacity as unlimited on a Solr-backed site.
     */
    public Integer getTierAuthorCapacity() {
        throw new NotImplementedException("getTierAuthorCapacity is not implemented for a Solr type.");
    }

    public Integer getTierInteractorCapacity() {
        throw new NotImplementedException("getTierInteractorCapacity is not implemented for a Solr type.");
    }

    public Integer getTierBasicUserCapacity() {
        throw new NotImplementedException("getTierBasicUserCapacity is not implemented for a Solr type.");
    }

    public String getPrefix() {
        throw new NotImplementedException("getPrefix is not implemented for a Solr type.");
    }

    /**
     * Status is not read from the document, so callers cannot filter these sites by status.
     */
    public Status getStatus() {
        throw new NotImplementedException("getStatus is not implemented for a Solr type.");
    }

    public Long getStorageQuota() {
        throw new NotImplementedException("getStorageQuota is not implemented for a Solr type.");
    }

    /**
     * Although marked as an ISite override, getLuid throws like its neighbours, so no such
     * identifier can be had from a search document through this type.
     */
    @Override
    public String getLuid() {
        throw new NotImplementedException("getLuid is not implemented for a Solr type.");
    }

    public Integer getUserQuota() {
        throw new NotImplementedException("getUserQuota is not implemented for a Solr type.");
    }

    public Long getQueryLimit() {
        throw new NotImplementedException("getQueryLimit is not implemented for a Solr type.");
    }

    public ContentAdminMode getContentAdminMode() {
        throw new NotImplementedException("getContentAdminMode is not implemented for a Solr type.");
    }

    /**
     * Boolean feature flags throw instead of returning false, so a caller that checks a flag on
     * this type fails loudly rather than treating the feature as switched off.
     */
    public boolean isStorageQuotaEnabled() {
        throw new NotImplementedException("isStorageQuotaEnabled is not implemented for a Solr type.");
    }

    public boolean isUserQuotaEnabled() {
        throw new NotImplementedException("isUserQuotaEnabled is not implemented for a Solr type.");
    }

    public boolean isMetricsEnabled() {
        throw new NotImplementedException("isMetricsEnabled is not implemented for a Solr type.");
    }

    public boolean isCacheWarmupEnabled() {
        throw new NotImplementedException("isCacheWarmupEnabled is not implemented for a Solr type.");
    }

    public boolean isAuthoringEnabled() {
        throw new NotImplementedException("isAuthoringEnabled is not implemented for a Solr type.");
    }

    public boolean isSubscriptionsEnabled() {
        throw new NotImplementedException("isSubscriptionsEnabled is not implemented for a Solr type.");
    }

    public boolean isSubscribeOthersEnabled() {
        throw new NotImplementedException("isSubscribeOthersEnabled is not implemented for a Solr type.");
    }

    public boolean getAllowSubscriptionAttachments() {
        throw new NotImplementedException("getAllowSubscriptionAttachments is not implemented for a Solr type.");
    }

    public boolean isCustomReplyToEmailEnabled() {
        throw new NotImplementedException("isCustomReplyToEmailEnabled is not implemented for a Solr type.");
    }

    public String getCustomReplyToEmail() {
        throw new NotImplementedException("getCustomReplyToEmail is not implemented for a Solr type.");
    }

    public boolean isCustomEmailFooterEnabled() {
        throw new NotImplementedException("isCustomEmailFooterEnabled is not implemented for a Solr type.");
    }

    public String getCustomEmailFooter() {
        throw new NotImplementedException("getCustomEmailFooter is not implemented for a Solr type.");
    }

    /**
     * The creation date is not available, so sorting or filtering sites by it cannot use this
     * wrapper.
     */
    public Date getCreatedAt() {
        throw new NotImplementedException("getCreatedAt is not implemented for a Solr type.");
    }

    public boolean isDefaultSite() {
        throw new NotImplementedException("isDefaultSite is not implemented for a Solr type.");
    }

    public boolean isSheetImageEnabled() {
        throw new NotImplementedException("isSheetImageEnabled is not implemented for a Solr type.");
    }

    public boolean isRefreshTokenEnabled() {
        throw new NotImplementedException("isRefreshTokenEnabled is not implemented for a Solr type.");
    }

    public boolean isVersionHistoryEnabled() {
        throw new NotImplementedException("isVersionHistoryEnabled is not implemented for a Solr type.");
    }

    public boolean isNotificationEnabled() {
        throw new NotImplementedException("isNotificationEnabled is not implemented for a Solr type.");
    }

    public boolean isVizRecommendationsEnabled() {
        throw new NotImplementedException("isVizRecommendationsEnabled is not implemented for a Solr type.");
    }

    public boolean isVizRecUsernameVisibilityEnabled() {
        throw new NotImplementedException("isVizRecUsernameVisibilityEnabled is not implemented for a Solr type.");
    }

    public boolean isSupportAccessEnabled() {
        throw new NotImplementedException("isSupportAccessEnabled is not implemented for a Solr type.");
    }

    /**
     * The version limit and its enabled flag both throw, so neither the limit nor whether it
     * applies can be read here.
     */
    public Integer getContentVersionLimit() {
        throw new NotImplementedException("getContentVersionLimit is not implemented for a Solr type.");
    }

    public boolean isContentVersionLimitEnabled() {
        throw new NotImplementedException("isContentVersionLimitEnabled is not implemented for a Solr type.");
    }

    public boolean isGuestAccessEnabled() {
        throw new NotImplementedException("isGuestAccessEnabled is not implemented for a Solr type.");
    }

    public boolean isDataAlertsEnabled() {
        throw new NotImplementedException("isDataAlertsEnabled is not implemented for a Solr type.");
    }

    public boolean getAllowLiveQuerySync() {
        throw new NotImplementedException("getAllowLiveQuerySync is not implemented for a Solr type");
    }

    public boolean isCommentingEnabled() {
        throw new NotImplementedException("isCommentingEnabled is not implemented for a Solr type.");
    }

    public boolean isCommentingMentionsEnabled() {
        throw new NotImplementedException("isCommentingMentionsEnabled is not implemented for a Solr type.");
    }

    public boolean isSelfServiceSchedulesEnabled() {
        throw new NotImplementedException("isSelfServiceSchedulesEnabled is not implemented for a Solr type.");
    }

    /**
     * A primitive int has no empty value to return, so throwing is the only way these getters can
     * refuse to answer.
     */
    public int getProtocolCacheLifetimeInMinutes() {
        throw new NotImplementedException("getProtocolCacheLifetimeInMinutes is not implemented for a Solr type.");
    }

    public int getProtocolGroupSizeLimit() {
        throw new NotImplementedException("getProtocolGroupSizeLimit is not implemented for a Solr type.");
    }

    public boolean isSiteInviteEmailEnabled() {
        throw new NotImplementedException("isSiteInviteEmailEnabled is not implemented for a Solr type.");
    }

    /**
     * Enum-typed modes throw rather than falling back to a default constant.
     */
    public ExtractEncryptionMode getExtractEncryptionMode() {
        throw new NotImplementedException("getExtractEncryptionMode is not implemented for a Solr type.");
    }

    /**
     * This getter and isVersionHistoryEnabled both throw, so neither name can serve as a fallback
     * for the other.
     */
    public boolean getVersionHistoryEnabled() {
        throw new NotImplementedException("getVersionHistoryEnabled is not implemented for a Solr type.");
    }

    public short getMaterializedViewsMode() {
        throw new NotImplementedException("getMaterializedViewsMode is not implemented for a Solr type.");
    }

    public String getStartPageUri() {
        throw new NotImplementedException("getStartedPageUri is not implemented for a Solr type.");
    }

    public boolean isIdentityBasedActivationEnabled() {
        throw new NotImplementedException("isIdentityBasedActivationEnabled is not implemented for a Solr type.");
    }

    public boolean isMobileBiometricsEnabled() {
        throw new NotImplementedException("isMobileBiometricsEnabled is not implemented for a Solr type.");
    }

    public boolean isNamedSharingEnabled() {
        throw new NotImplementedException("isNamedSharingEnabled is not implemented for a Solr type.");
    }

    public boolean isPublicCollectionsEnabled() {
        throw new NotImplementedException("isPublicCollectionsEnabled is not implemented for a Solr type.");
    }

    public boolean isAlternativeFederationEngineEnabled() {
        throw new NotImplementedException("getAfeEnabled is not implemented for a Solr type.");
    }

    public boolean isDerivedPermissionsEnabled() {
        throw new NotImplementedException("isDerivedPermissionsEnabled is not implemented for a Solr type.");
    }

    public AskDataMode getAskDataMode() {
        throw new NotImplementedException("getAskDataMode is not implemented for a Solr type.");
    }

    public boolean isWebExtractionEnabled() {
        throw new NotImplementedException("webExtractionEnabled is not implemented for a Solr type.");
    }

    public boolean isRunNowEnabled() {
        throw new NotImplementedException("isRunNowEnabled is not implemented for a Solr type.");
    }

    public boolean isAutoSuspendRefreshEnabled() {
        throw new NotImplementedException("isExtractRefreshAutoPauseEnabled is not implemented for a Solr type.");
    }

    public int getAutoSuspendRefreshInactivityWindow() {
        throw new NotImplementedException("getExtractRefreshAutoPauseWindow is not implemented for a Solr type.");
    }

    /**
     * The settings object is not available either, so a Solr-backed Site answers nothing beyond
     * its id, name and URL namespace.
     */
    public ISiteSettings getSiteSettings() {
        throw new NotImplementedException("getSiteSettings is not implemented for a Solr type.");
    }
}
