/*
 * Builds the client settings view model as a flat list of XML elements, one per setting name and
 * string value. createViewModel asks collectSettings for a sorted map that merges stored global
 * settings, boolean flags read from app configuration through the CONFIG_SETTINGS enum, per-user
 * recommendation feature treatments, site cataloging state and several plain configuration
 * strings. It then wraps each map entry in a DOM element. The services are injected once through
 * the constructor, and the factory holds no per-call state.
 */
package com.elverel.api.clientxml.viewmodels;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.configuration.GlobalSetting.Setting;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.featureservice.IOnlineFeatureService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.site.ISiteSettingsService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.utils.xml.SafeDocumentBuilderFactory;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.SortedMap;
import java.util.SortedSet;

import javax.xml.parsers.DocumentBuilder;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@Component
public class SettingsViewModelFactory {

    /**
     * Each constant pairs the element name sent to the client (the name field) with the boolean
     * configuration key it reads (the value field). The name field is separate from Enum.name(),
     * so VIEW_DISPLAY.name is view_display_setting, not VIEW_DISPLAY.
     */
    enum CONFIG_SETTINGS {
        /**
         * Overrides the default true/false text so the client receives title or name instead.
         */
        VIEW_DISPLAY("view_display_setting", "wgserver.show_view_titles_not_names") {
            @Override
            String mapValue(boolean value) {
                return (value ? "title" : "name");
            }
        },
        SAAS_ENABLED("saas_enabled", "saas.enabled"),
        PUBLIC_ENABLED("public_enabled", "public.enabled"),
        SSPI("sspi_setting", "wgserver.sspi.ntlm"),
        ALLOW_INSECURE_SCRIPTS("allow_insecure_scripts", "vizqlserver.allow_insecure_scripts"),
        PREVIEW_IN_STAND_ALONE_BROWSER_ENABLED("preview_in_stand_alone_browser_enabled", "public.preview_in_stand_alone_browser_enabled"),
        TABLE_RELEVANCE_ENABLED("table_relevance_enabled", "recommendations.enabled"),
        /**
         * Shares its configuration key with TABLE_RELEVANCE_ENABLED. The two can still differ
         * after collectSettings applies a separate feature treatment to each.
         */
        DATASOURCE_RELEVANCE_ENABLED("datasource_relevance_enabled", "recommendations.enabled"),
        RECOMMENDATIONS_FEATURE_ROLLOUT("recommendations_feature_rollout", "recommendations.feature.rollout");

        CONFIG_SETTINGS(String name, String value) {
            this.name = name;
            this.value = value;
        }

        String mapValue(boolean value) {
            return Boolean.toString(value);
        }

        boolean getValue(IAppConfig app) {
            return app.getBool(value);
        }

        public String name;

        public String value;
    }

    @Autowired
    SettingsViewModelFactory(
            IAppConfig app,
            IGlobalSettingService globalSettingService,
            IDataConnectionService dataConnectionService,
            IOnlineFeatureService featureService,
            ISiteService siteService,
            ISiteSettingsService siteSettingsService) throws Exception {

        m_app = app;
        m_globalSettingService = globalSettingService;
        m_dataConnectionService = dataConnectionService;
        m_featureService = featureService;
        m_siteService = siteService;
        m_siteSettingsService = siteSettingsService;
    }

    /**
     * Creates the settings view model containing the system settings collected from configuration,
     * site settings and the global settings.
     * @return the class object which can be marshalled into the correct xml format
     *
     * @throws Exception
     */
    public SettingsViewModel createViewModel(IAuthenticatedUser currentUser) throws Exception {
        // The document only serves as a factory for elements and is never populated itself.
        // Element tag names come straight from map keys, so every key must be a valid XML name.
        DocumentBuilder builder = SafeDocumentBuilderFactory.newDocumentBuilder();
        Document doc = builder.newDocument();

        SettingsViewModel settingsViewModel = m_objectFactory.createSettingsViewModel();

        Map<String, String> settingsMap = collectSettings(currentUser);

        // Entries arrive in key order from the sorted map, so the elements are emitted
        // alphabetically by setting name.
        for (Entry<String, String> entry : settingsMap.entrySet()) {
            Element propertyElement = doc.createElement(entry.getKey());
            propertyElement.setTextContent(entry.getValue());
            settingsViewModel.getAny().add(propertyElement);
        }

        return settingsViewModel;
    }

    /**
     * Handles the collection of all settings into a map.
     */
    Map<String, String> collectSettings(
            IAuthenticatedUser user) throws Exception {
        // A TreeMap keeps keys sorted and lets later puts replace earlier ones. Configuration
        // values therefore overwrite a stored global setting of the same name, and the fixed keys
        // added at the end overwrite both.
        final SortedMap<String, String> settingsMap = Maps.newTreeMap();

        // Collect the stored global settings.
        Map<Setting, String> globalSettingMap = m_globalSettingService.getSettings(STORED_SETTINGS);
        for (Entry<Setting, String> entry : globalSettingMap.entrySet()) {
            settingsMap.put(entry.getKey().name, entry.getValue());
        }

        ISite site = m_siteService.getSite(user);
        // Collect settings from the configuration file
        for (CONFIG_SETTINGS configSetting : CONFIG_SETTINGS.values()) {
            // The raw configuration flag is read first, and the relevance flags may be narrowed
            // below. With rollout on, a user present and recommendations.enabled true, a missing
            // treatment defaults to false, so table_relevance_enabled is reported as false.
            boolean configSettingsValue = configSetting.getValue(m_app);
            // Check if recommendations feature is on and only checks for relevant config settings
            if (isRecommendationsFeatureRollout() &&
                    isRecommendationsEnabledConfigSetting(configSetting.name) && user != null) {
                // The setting is on only if both the feature flag for this user and site
                // and the config value are true
                configSettingsValue = m_featureService.getTreatmentBooleanWithDefault(
                        "recommendations." + configSetting.name,
                        user.getUser().getLuid(),
                        site.getLuid(), false) && configSettingsValue;
            }
            // mapValue turns the boolean into the text the client expects: true/false for most
            // settings and title/name for VIEW_DISPLAY.
            settingsMap.put(configSetting.name, configSetting.mapValue(configSettingsValue));
        }
        settingsMap.put("allowed_custom_oauth_datasources", getCustomOAuthDatasources());
        settingsMap.put("preview_format_url", m_app.getString("public.preview_format_url"));
        settingsMap.put("public_ip", m_app.getString("wgserver.publish.tableau_server_whitelist"));
        // Reuses the site fetched above for this user; the cataloging state is stored as the text
        // true or false.
        settingsMap.put("cataloging_on_site_enabled", String.valueOf(m_siteSettingsService.isCatalogingEnabled(user, site.getId())));
        settingsMap.put("ssl_enabled", m_app.getString("ssl.enabled"));
        settingsMap.put("asset_host", m_app.getString("asset_host"));
        settingsMap.put("vizql_static_asset_prefix", m_app.getString("vizqlserver.cdn_vizql_url_prefix"));

        return settingsMap;
    }

    /**
     * Matches on the enum's name field, so only the two relevance settings qualify for feature
     * gating.
     */
    private boolean isRecommendationsEnabledConfigSetting(String configName) {
        return configName.equals(CONFIG_SETTINGS.DATASOURCE_RELEVANCE_ENABLED.name) ||
                configName.equals(CONFIG_SETTINGS.TABLE_RELEVANCE_ENABLED.name);
    }

    /**
     * Reads the rollout key as a plain boolean straight from configuration, without any per-user
     * feature treatment.
     */
    private boolean isRecommendationsFeatureRollout() {
        return CONFIG_SETTINGS.RECOMMENDATIONS_FEATURE_ROLLOUT.getValue(m_app);
    }

    /**
     * Gets the enabled custom OAuth types, sorted and formatted as a single
     * comma-separated string
     */
    String getCustomOAuthDatasources() {
        // A TreeSet in natural order sorts the types and drops duplicates, so b, A, b joins with
        // commas into A,b.
        final SortedSet<String> customOAuthDatasources = Sets.newTreeSet(Ordering.natural());
        // Sort list in ascending order, special characters by unicode number (e.g. A-Z, a-z)
        customOAuthDatasources.addAll(m_dataConnectionService.getEnabledCustomOAuthTypes());
        return Joiner.on(",").join(customOAuthDatasources);
    }

    private final IAppConfig m_app;
    private final IGlobalSettingService m_globalSettingService;
    private final IDataConnectionService m_dataConnectionService;
    private final IOnlineFeatureService m_featureService;
    private final ISiteService m_siteService;
    private final ISiteSettingsService m_siteSettingsService;
    /**
     * Creates the SettingsViewModel instance that createViewModel fills with elements.
     */
    private final ObjectFactory m_objectFactory = new ObjectFactory();

    /**
     * These settings are requested from the global settings service, and each result is keyed in
     * the output map by the Setting's name field.
     */
    static final List<Setting> STORED_SETTINGS = Lists.newArrayList(
            Setting.ALLOW_SCHEDULING,
            Setting.EMBEDDED_CREDENTIALS,
            Setting.MANAGED_KEYCHAINS,
            Setting.REMEMBER_ACCESS_TOKENS_FOREVER);
}
