/*
 * Carries the site half of a session as a map from a fixed set of property names to values.
 * SessionSiteViewModelSerializer serializes it; bean getters play no part. Values are gathered
 * through the nested Builder: its constructor fills the properties taken from the user and site,
 * callers add the rest with withProperty, and build wraps the map. build checks that every enum
 * constant has an entry and logs a warning naming any that are absent, but still returns the
 * model.
 */
package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.elverel.api.webclient.viewmodels.serializers.SessionSiteViewModelSerializer;
import com.elverel.domain.extracts.ExtractEncryptionMode;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@JsonSerialize(using = SessionSiteViewModelSerializer.class)
public final class SessionSiteViewModel
{

    /**
     * Each constant is a key of the property map. build compares the map size against the number
     * of constants, so any constant added here must be supplied by some caller or each build logs
     * a warning.
     */
    public static enum Properties
    {
        adminInsightsEnabled,
        askDataMode,
        buyLicenseButtonDisplayType,
        buyLicensesEnabled,
        canOwnerAccelerate,
        customCompactLogo,
        customHeaderLogo,
        dataAlertsEnabled,
        editingFlowsEnabled,
        extractEncryptionMode,
        flowAutoSaveEnabled,
        flowsOnSiteEnabled,
        id,
        isEditingFlowsEnabled,
        isSchedulingFlowsEnabled,
        isVirtualConnectionsEnabled,
        catalogingOnSiteEnabled,
        commentingEnabled,
        derivedPermissionsEnabled,
        nlpserviceEnabled,
        notificationEnabled,
        remoteQueryingEnabled,
        requestAccessEnabled,
        schedulingFlowsEnabled,
        logoutEnabled,
        luid,
        mobileBiometricsEnabled,
        name,
        personalSpaceOnSiteEnabled,
        publicCollectionsEnabled,
        role,
        runNowEnabled,
        serverSiteCapacityInfo,
        settings,
        sheetImageEnabled,
        showPersonalSpace,
        siteExpiring,
        siteExpiringDays,
        siteNamedSharingSettings,
        siteTypeName,
        siteUuid,
        urlName,
        userVisibility,
        versioningEnabled,
        vizRecommendationsEnabled,
        webExtractionEnabled,
        subscribeNowEnabled,
        mfaEnabled,
        inlineBannerEnabled,
        workbookAccelerationSettings
    }

    /**
     * Computed from values() so it always equals the constant count, currently 50.
     */
    public static final int NUMBER_OF_PROPERTIES = Properties.values().length;

    private final EnumMap<Properties, Object> m_properties;

    private SessionSiteViewModel(final EnumMap<Properties, Object> properties)
    {
        m_properties = properties;
    }

    /**
     * Returns null both for a property that was never set and for one set to null, because
     * EnumMap.get does not distinguish the two.
     */
    public Object getProperty(final Properties property)
    {
        return m_properties.get(property);
    }

    public static class Builder
    {
        private final Logger m_logger = LoggerFactory.getLogger(Builder.class);

        /**
         * EnumMap keeps keys in declaration order and accepts null values, so a property
         * explicitly set to null still counts as present in build.
         */
        private EnumMap<Properties, Object> m_properties = new EnumMap<>(Properties.class);

        public Builder(final IAuthenticatedUser user, final ISite site)
        {
            // Properties taken directly from the site and user entities; the rest are added via withProperty.
            withProperty(Properties.commentingEnabled, site.isCommentingEnabled());
            withProperty(Properties.dataAlertsEnabled, site.isDataAlertsEnabled());
            withProperty(Properties.derivedPermissionsEnabled, site.isDerivedPermissionsEnabled());

            // A site with no encryption mode falls back to the DISABLED mode's API name instead of
            // dereferencing null.
            withProperty(Properties.extractEncryptionMode,
                    site.getExtractEncryptionMode() != null
                            ? site.getExtractEncryptionMode().getApiName()
                            : ExtractEncryptionMode.DISABLED.getApiName());
            withProperty(Properties.flowAutoSaveEnabled, site.getSiteSettings().isFlowAutoSaveEnabled());
            // Sends the user's site id as a decimal string; for example, 7 becomes "7".
            withProperty(Properties.id, Integer.toString(user.getSiteId()));
            withProperty(Properties.luid, site.getLuid());
            withProperty(Properties.name, site.getName());

            withProperty(Properties.notificationEnabled, site.isNotificationEnabled());
            withProperty(Properties.remoteQueryingEnabled, site.getAllowLiveQuerySync());

            // The user's site role is sent in its toString form.
            withProperty(Properties.role, user.getUser().getSiteRole().toString());
            withProperty(Properties.runNowEnabled, site.isRunNowEnabled());
            withProperty(Properties.settings, site.getSiteSettings());
            withProperty(Properties.sheetImageEnabled, site.isSheetImageEnabled());
            withProperty(Properties.urlName, site.getUrlNamespace());
            withProperty(Properties.versioningEnabled, site.isVersionHistoryEnabled());
        }

        /**
         * Setting the same property twice overwrites the earlier value without growing the map, so
         * the size check in build still counts distinct properties.
         */
        public Builder withProperty(final Properties propertyName, final Object propertyValue)
        {
            m_properties.put(propertyName, propertyValue);

            return this;
        }

        public SessionSiteViewModel build()
        {
            // Example: with only the constructor's 16 entries, the size is 16 against 50, and the
            // warning lists the 34 unset names in enum order, separated by commas.
            if (NUMBER_OF_PROPERTIES != m_properties.size())
            {
                final String missing = Arrays.stream(Properties.values())
                        .filter(v -> !m_properties.containsKey(v))
                        .map(Object::toString)
                        .collect(Collectors.joining(", "));

                m_logger.warn("SessionSiteViewModel is missing properties: {}", missing);
            }

            // The builder's own map is handed over without a copy, so withProperty calls on this
            // builder after build also change the model already built.
            return new SessionSiteViewModel(m_properties);
        }
    }
}
