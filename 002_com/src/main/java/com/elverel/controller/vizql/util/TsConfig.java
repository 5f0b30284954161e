/*
 * Collects view, user, site, permission and display settings as public fields that Jackson writes
 * into one JSON object, with each key taken from the JsonProperty name. Callers fill the fields
 * directly, and setupVizqlAndSiteRoots derives the vizql and site root paths from application
 * config, optional user options and either a session or the current sheet. toJson then serializes
 * the whole object through one shared ObjectMapper into a UTF-8 string. Two properties get custom
 * handling: the features_json map is written as an escaped JSON string by a getter/setter pair,
 * and the offline bootstrap byte arrays are written as UTF-8 text strings by a nested serializer.
 */
package com.elverel.controller.vizql.util;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRawValue;
import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.user.IUserOnboarding;
import com.elverel.model.vizql.service.session.SetupForViewResponse;
import com.elverel.model.vizql.util.State;
import com.elverel.model.workgroup.util.SessionSite;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ALWAYS makes Jackson write every property even when its value is null, so unset reference fields
 * appear as "key": null instead of being dropped; primitive fields that are never set are written
 * as false or 0.
 */
@JsonInclude(JsonInclude.Include.ALWAYS)
public class TsConfig {

    /**
     * Shared by all instances and used by toJson, featuresJson() and featuresJson(String); it is
     * never reconfigured in this class, so instances can share it across threads.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    /**
     * Each annotated field's JSON key is the JsonProperty string, not the Java name, so renaming a
     * field leaves the output unchanged while editing the string changes the key the JSON consumer
     * reads; for example containerParamsHelper is written as current_location and isJsDebug as
     * debugMode.
     */
    @JsonProperty("allow_select") public boolean allowSelect;
    @JsonProperty("allow_filter") public boolean allowFilter;
    @JsonProperty("allow_sheetlink") public boolean allowSheetLink;
    @JsonProperty("allow_highlight") public boolean allowHighlight;
    @JsonProperty("allow_tooltip") public boolean allowTooltip;
    @JsonProperty("allow_view_underlying") public boolean allowViewUnderlying;
    @JsonProperty("allow_summary") public boolean allowSummary;

    @JsonProperty("allow_commenting") public boolean allowCommenting;
    @JsonProperty("allow_commenting_mentions") public boolean allowCommentingMentions;
    @JsonProperty("allow_add_comment") public boolean allowAddComment;
    @JsonProperty("allow_view_comments") public boolean allowViewComments;
    @JsonProperty("allow_connected_experience") public boolean allowConnectedExperience;
    @JsonProperty("allow_custom_views") public boolean allowCustomViews;
    @JsonProperty("allow_custom_view_default") public boolean allowCustomViewDefault;
    @JsonProperty("allow_custom_view_share") public boolean allowCustomViewShare;
    @JsonProperty("allow_custom_view_save") public boolean allowCustomViewSave;
    @JsonProperty("allow_authoring") public boolean allowAuthoring;
    @JsonProperty("allow_data_alert") public boolean allowDataAlert;
    @JsonProperty("allow_view_data_alerts") public boolean allowViewDataAlerts;

    @JsonProperty("allow_metrics_button") public boolean allowMetricsButton;
    @JsonProperty("allow_create_metric") public boolean allowCreateMetric;
    @JsonProperty("allow_create_refresh_metrics") public boolean allowCreateRefreshMetrics;
    @JsonProperty("allow_explain_data") public boolean allowExplainData;
    @JsonProperty("allow_delete_comment") public boolean allowDeleteComment;
    @JsonProperty("allow_cataloging") public boolean allowCataloging;

    @JsonProperty("allow_named_sharing") public boolean allowNamedSharing;

    @JsonProperty("allow_personal_space_only") public boolean allowPersonalSpaceOnly;

    @JsonProperty("allow_save") public boolean allowSave;
    @JsonProperty("allow_save_as") public boolean allowSaveAs;
    @JsonProperty("allow_save_data_source") public boolean allowSaveDataSource;
    @JsonProperty("allow_subscriptions") public boolean allowSubscriptions;
    @JsonProperty("workbook_allow_subscriptions") public boolean workbookAllowSubscriptions;
    @JsonProperty("allow_subscribe_others") public boolean allowSubscribeOthers;
    @JsonProperty("allow_subscription_attachments") public boolean allowSubscriptionAttachments;
    @JsonProperty("allow_add_new_datasource") public boolean allowAddNewDatasource;

    @JsonProperty("allow_export_image") public boolean allowExportImage;
    @JsonProperty("allow_export_data") public boolean allowExportData;

    @JsonProperty("workbook_owner_friendly_name") public String workbookOwnerFriendlyName;

    @JsonProperty("is_guest") public boolean isGuest;
    @JsonProperty("is_admin") public boolean isAdmin;
    @JsonProperty("is_request_access_enabled") public boolean isRequestAccessEnabled;
    @JsonProperty("is_revision_history_preview") public boolean isRevisionHistoryPreview;
    @JsonProperty("current_user_email") public String currentUserEmail;
    /**
     * A primitive int, so an unset user id is written as 0 rather than null, unlike the boxed
     * Integer and Long ids nearby.
     */
    @JsonProperty("current_user_id") public int currentUserId;
    @JsonProperty("current_user_friendly_name") public String currentUserFriendlyName;
    @JsonProperty("current_user_domain_name") public String currentUserDomainName;
    @JsonProperty("current_user_name") public String currentUserName;
    @JsonProperty("current_user_image_url") public String currentUserImageUrl;
    @JsonProperty("current_user_nlp_help_center_stage") public IUserOnboarding.NLPHelpCenterStage currentUserNlpHelpCenterStage;
    /**
     * Boxed so that "no custom view" can be written as null; the same holds for the other Integer,
     * Long, Float and Boolean fields such as workbookTwbxSize, pixelRatio and showLytebox.
     */
    @JsonProperty("current_custom_view_id") public Integer currentCustomViewId;
    @JsonProperty("current_custom_view_name") public String currentCustomViewName;
    @JsonProperty("current_custom_view_created_by_feature") public ICustomizedView.CreatedByFeature currentCustomViewCreatedByFeature;
    @JsonProperty("disableUrlActionsPopups") public boolean disableUrlActionsPopups;

    /**
     * Assigned by setupVizqlAndSiteRoots, which always gives it a leading slash; siteRoot and
     * siteUrlName below are filled in the same call.
     */
    @JsonProperty("vizql_root") public String vizqlRoot;
    @JsonProperty("site_root") public String siteRoot;
    @JsonProperty("site_url_name") public String siteUrlName;
    @JsonProperty("site_name") public String siteName;
    @JsonProperty("site_luid") public String siteLuid;
    @JsonProperty("is_ask_data_disabled_for_site") public boolean isAskDataDisabledForSite;
    @JsonProperty("is_data_monitoring_ui_enabled") public boolean isDataMonitoringUIEnabled;

    @JsonProperty("composite_sizes") public Map<String, SetupForViewResponse.DashboardSize> deviceCompositeSizes;
    @JsonProperty("view_sizes") public Map<String, Map<String, SetupForViewResponse.DashboardSize>> viewSizes; //map<deviceType, map<orientation, size>>
    @JsonProperty("dsd_phone_max_size") public Integer dsdPhoneMaxSize;
    @JsonProperty("dsd_tablet_max_size") public Integer dsdTabletMaxSize;
    @JsonProperty("visible_sheets") public List<String> visibleSheets;

    @JsonProperty("is_mobile") public boolean isMobile;
    @JsonProperty("is_mobile_user_agent") public boolean isMobileUserAgent;
    @JsonProperty("is_mobile_app") public boolean isMobileApp;
    @JsonProperty("is_on_prem_deep_linking_enabled") public boolean isOnPremDeepLinkingEnabled;
    @JsonProperty("is_authoring") public boolean isAuthoring;
    @JsonProperty("is_viewDataClient") public boolean isViewDataClient;
    @JsonProperty("is_metrics_authoring") public boolean isMetricsAuthoring;
    @JsonProperty("is_metrics_view") public boolean isMetricsView;
    @JsonProperty("is_metrics_enabled") public boolean isMetricsEnabled;
    @JsonProperty("is_web_zones_enabled") public boolean isWebZonesEnabled;
    @JsonProperty("is_mark_animation_enabled") public boolean isMarkAnimationEnabled;
    @JsonProperty("is_mark_animation_enabled_for_server") public boolean isMarkAnimationEnabledForServer;

    @JsonProperty("repository_urls") public List<String> repositoryUrls;
    @JsonProperty("origin_repository_url") public String originRepositoryUrl;
    @JsonProperty("workbook_repo_url") public String workbookRepositoryUrl;

    @JsonProperty("external_workbook_url") public String externalWorkbookUrl;

    @JsonProperty("tabs_allowed") public boolean tabsAllowed;
    @JsonProperty("showTabsWorkbook") public boolean showTabsWorkbook;
    @JsonProperty("current_project_id") public Integer projectId;
    @JsonProperty("current_location") public String containerParamsHelper;
    @JsonProperty("current_sheet_name") public String currentSheetName;
    @JsonProperty("current_sheet_type") public String currentSheetType;
    @JsonProperty("current_workbook_id") public int workbookId;
    @JsonProperty("current_workbook_luid") public String workbookLuid;
    @JsonProperty("current_workbook_twbx_size") public Long workbookTwbxSize;
    @JsonProperty("has_nlp_permitted_datasources") public boolean hasNLPPermittedDatasources;
    @JsonProperty("current_view_id") public String viewId;
    @JsonProperty("current_view_luid") public String viewLuid;

    @JsonProperty("sheetId") public String sheetId;
    /**
     * Jackson copies this string into the output unquoted and unescaped, so it must already hold
     * well-formed JSON text or the whole document becomes invalid.
     */
    @JsonRawValue @JsonProperty("showParams") public String showParams; //returned as raw json string
    @JsonProperty("stickySessionKey") public String stickySessionKey;
    @JsonProperty("filterTileSize") public int filterTileSize;
    @JsonProperty("locale") public String locale;
    @JsonProperty("userTimeZoneId") public String userTimeZoneId;
    @JsonProperty("userTimeZoneDisplayName") public String userTimeZoneDisplayName;
    @JsonProperty("workbookLocale") public String workbookLocale;
    @JsonProperty("browser_rendering_threshold") public Integer browserRenderingThreshold;
    @JsonProperty("language") public String language; // in iso-language/region-tag format
    @JsonProperty("version") public String version;
    @JsonProperty("externalVersion") public String externalVersion;
    @JsonProperty("is_saas") public boolean isSaas;
    @JsonProperty("contact_support_uri") public String contactSupportUri;
    @JsonProperty("clear_session_on_unload") public boolean clearSessionOnUnload;
    @JsonProperty("lyteboxedVizWidth") public int lyteboxedVizWidth;
    @JsonProperty("facebookAppID") public String facebookAppId;
    @JsonProperty("facebookRedirectURI") public String facebookRedirectUri;
    @JsonProperty("facebookDescription") public String facebookDescription;
    @JsonProperty("is_browser_rendering_requested") public boolean isBrowserRenderingRequested;

    @JsonProperty("bootstrapOnMouseover") public boolean bootstrapOnMouseover;
    @JsonProperty("bootstrapWhenNotified") public boolean bootstrapWhenNotified;
    @JsonProperty("show_byline") public boolean showByline;

    /**
     * Ignored by Jackson, so it is available to Java callers but never appears in the JSON.
     */
    @JsonIgnore public String authorName;

    @JsonProperty("forceToolbarTop") public boolean forceToolbarTop;
    @JsonProperty("sessionid") public String sessionId;
    @JsonProperty("sessionIdHash") public String sessionIdHash;
    @JsonProperty("layoutid") public String layoutId;
    @JsonProperty("toolbarContainerVis") public boolean toolbarContainerVis;
    @JsonProperty("toolbarvis") public boolean toolbarvis;
    @JsonProperty("toolbarvisDefault") public boolean toolbarvisDefault;
    @JsonProperty("linktarget") public String linktarget;
    @JsonProperty("watermarklink") public String watermarklink;
    @JsonProperty("requestURI") public String requestUri;
    @JsonProperty("blogURI") public String blogUri;
    @JsonProperty("embeddedTitle") public String embeddedTitle;
    @JsonProperty("embedded") public boolean embedded;
    @JsonProperty("staticImage") public String staticImage;
    @JsonProperty("baseViewThumbLink") public String baseViewThumbLink;
    @JsonProperty("isPublic") public boolean isPublic;
    @JsonProperty("telemetryEndPointOverride") public String telemetryEndPointOverride;

    @JsonProperty("previewMode") public boolean previewMode;
    @JsonProperty("downloadURI") public String downloadUri;
    @JsonProperty("downloadURIReadonly") public String downloadUriReadonly;
    @JsonProperty("serverName") public String serverName;

    @JsonProperty("showTabs") public boolean showTabs;
    @JsonProperty("showTabsDefault") public boolean showTabsDefault;
    @JsonProperty("repositoryUrl") public String repositoryUrl;
    @JsonProperty("parentID") public String parentId;
    @JsonProperty("guid") public String guid;

    @JsonProperty("primaryContentUrl") public String primaryContentUrl;
    @JsonProperty("shareDescription") public String shareDescription;

    @JsonProperty("statefulURL") public boolean statefulUrl;
    @JsonProperty("showLytebox") public Boolean showLytebox;
    @JsonProperty("showShareOptions") public boolean showShareOptions;
    @JsonProperty("showViewCount") public boolean showViewCount;
    @JsonProperty("viewCountThreshold") public int viewCountThreshold;
    @JsonProperty("workbookName") public String workbookName;

    @JsonProperty("syncSession") public String syncSession;
    @JsonProperty("external_static_asset_prefix") public String externalStaticAssetPrefix;
    @JsonProperty("local_static_asset_prefix") public String localStaticAssetPrefix;
    @JsonProperty("animateTransition") public boolean animateTransition;
    @JsonProperty("serverUrlPrefix") public String serverUrlPrefix;
    @JsonProperty("corsProxyHeaderPrefix") public String corsProxyHeaderPrefix;

    //External API
    @JsonProperty("loadOrderID") public int loadOrderId;
    @JsonProperty("apiID") public String apiId;
    @JsonProperty("embeddingV3") public boolean embeddingV3;
    @JsonProperty("apiInternalVersion") public String apiInternalVersion;
    @JsonProperty("apiExternalVersion") public String apiExternalVersion;
    @JsonProperty("reloadOnCustomViewSave") public boolean reloadOnCustomViewSave;

    @JsonProperty("highDpi") public boolean highDpi;
    @JsonProperty("pixelRatio") public Float pixelRatio;

    @JsonProperty("schemeWhitelist") public String schemeWhitelist;
    @JsonProperty("useOfflineHelp") public boolean useOfflineHelp;
    @JsonProperty("showVizHome") public boolean showVizHome;
    @JsonProperty("formatDataValueLocally") public boolean formatDataValueLocally;
    @JsonProperty("deviceTypeOverride") public String deviceTypeOverride;
    @JsonProperty("metricsReportingEnabled") public boolean metricsReportingEnabled;
    @JsonProperty("resourceEntryBufferSize") public int resourceEntryBufferSize;
    @JsonProperty("metricsServerHostname") public String metricsServerHostname;
    @JsonProperty("metricsFilter") public String metricsFilter;
    @JsonProperty("metricsIncludeVizclientSessionId") public boolean metricsIncludeVizclientSessionId;
    @JsonProperty("enableTelemetryForGuestUser") public boolean enableTelemetryForGuestUser;
    @JsonProperty("clientErrorReportingLevel") public String clientErrorReportingLevel;
    @JsonProperty("clientErrorReportingMaxRequestSizeBytes") public Integer clientErrorReportingMaxRequestSizeBytes;

    @JsonProperty("forceHttpsForPublicEmbed") public boolean forceHttpsForPublicEmbed;

    @JsonProperty("openAuthoringInTopWindow") public boolean openAuthoringInTopWindow;

    @JsonProperty("browserBackButtonUndo") public boolean browserBackButtonUndo; // Enable/disable back button authoring undo

    @JsonProperty("commentingEnabled") public boolean commentingEnabled;
    @JsonProperty("commentingMentionsEnabled") public boolean commentingMentionsEnabled;

    @JsonProperty("isVizPortal") public boolean isVizPortal;
    @JsonProperty("debugMode") public boolean isJsDebug;

    @JsonProperty("self_service_schedules_enabled") public boolean isSelfServiceSchedulesEnabled;
    @JsonProperty("user_time_zone_enabled") public boolean isUserTimeZoneEnabled;

    @JsonProperty("display_schedules_in_client_timezone") public Boolean displaySchedulesInClientTimezone;
    @JsonProperty("display_schedule_description_as_name") public Boolean displayScheduleDescriptionAsName;

    @JsonProperty("keychain_version") public long keychainVersion;

    // Features map, serialized as a flattened json string under "features_json"
    @JsonIgnore
    public Map<String, Boolean> featuresJson;

    /**
     * Written as a nested JSON object, e.g. {"x":true}, whereas the separate featuresJson map is
     * written under features_json as a string containing JSON text.
     */
    @JsonProperty("features")
    public Map<String, Boolean> features;

    @JsonProperty("serverPlatform")
    public String serverPlatform;

    @JsonProperty("xdomain_active") public boolean useXDomain;

    @JsonProperty("isBeta") public boolean isBeta;

    @JsonProperty("vizqlserver_session_inactivity_timeout_minutes") public Integer vizqlServerSessionInactivityTimeoutMinutes;

    // Map with a string key expected as the features json.
    @SuppressWarnings("serial")
    private static class BooleanMap extends HashMap<String, Boolean>{};

    /**
     * Without the custom serializer Jackson would write each byte[] as base64; Utf8ArraySerializer
     * instead writes each array's bytes as a JSON string.
     */
    @JsonProperty("offlineBootstrapResponse")
    @JsonSerialize(using = Utf8ArraySerializer.class)
    public List<byte[]> offlineBootstrapResponse;

    @JsonProperty("clientCheckBugText")
    public String clientCheckBugText;
    @JsonProperty("clientCheckBugUrl")
    public String clientCheckBugUrl;
    @JsonProperty("clientOpenBugText")
    public String clientOpenBugText;
    @JsonProperty("clientOpenBugUrl")
    public String clientOpenBugUrl;
    @JsonProperty("showAppBanner")
    public boolean showAppBanner;

    @JsonProperty("cssStaticAssetFiles") public List<String> cssStaticAssetFiles;
    @JsonProperty("jsStaticAssetFiles") public List<String> jsStaticAssetFiles;
    @JsonProperty("staticAssetVersion") public String staticAssetVersion;

    @JsonProperty("shareProductUsageDataEnabled") public boolean shareProductUsageDataEnabled;
    @JsonProperty("nlpLayoutMode") public String nlpLayoutMode;
    @JsonProperty("nlpFeedbackMode") public String nlpFeedbackMode;

    @JsonProperty("lensLuid") public String lensLuid;
    @JsonProperty("lensId") public int lensId;
    @JsonProperty("lensName") public String lensName;
    @JsonProperty("lensRepoUrl") public String lensRepoUrl;
    @JsonProperty("lensAssociatedDatasourceId") public int lensAssociatedDatasourceId;

    @JsonProperty("useLocalPaths") public boolean useLocalPaths;

    @JsonProperty("viewCount") public long viewCount;

    @JsonProperty("nlpAllowTelemetry") public boolean nlpAllowTelemetry;
    @JsonProperty("nlpAllowParserTelemetry") public boolean nlpAllowParserTelemetry;

    @JsonProperty("requireCredentialsPromptForSave") public boolean requireCredentialsPromptForSave;

    @JsonProperty("showAskData") public boolean showAskData;

    @JsonProperty("allowLiveConnections") public boolean allowLiveConnections;
    @JsonProperty("allowBackgroundExtractCreation") public boolean allowBackgroundExtractCreation;
    @JsonProperty("allowExtractAuthoring") public boolean allowExtractAuthoring;
    @JsonProperty("allowExtractSettings") public boolean allowExtractSettings;

    @JsonProperty("workbookRetrieveMode") public String workbookRetrieveMode;

    /**
     * Nested value type for revisionInfo, also written with null members kept rather than omitted.
     */
    @JsonInclude(JsonInclude.Include.ALWAYS)
    public static class RevisionInfo {
        @JsonProperty("newerRevisionExists") public boolean newerRevisionExists;
        /**
         * The pattern puts a literal Z after the time, and Jackson formats dates in UTC by
         * default, so a Date at epoch millisecond 0 is written as "1970-01-01T00:00:00.000Z".
         */
        @JsonProperty("newerRevisionPublishedAt")
        @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        public Date newerRevisionPublishedAt;
        @JsonProperty("newerRevisionAuthor") public String newerRevisionAuthor;
    }
    /**
     * Has no JsonProperty but is a public field, so Jackson detects it and writes it under the key
     * revisionInfo, as null when unset.
     */
    public RevisionInfo revisionInfo;

    /**
     * Uses the same string pattern as newerRevisionPublishedAt, so both timestamps reach the JSON
     * in one format.
     */
    @JsonProperty("workbookLastPublishedAt")
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
    public Date workbookLastPublishedAt;
    @JsonProperty("workbookContentVersion") public int workbookContentVersion;

    @JsonProperty("connectionDialogTabsFlags") public int connectionDialogTabsFlags;

    @JsonProperty("is_explain_data_enabled_for_site") public boolean isExplainDataEnabledForSite;

    @JsonProperty("showAcceleration") public boolean showAcceleration;

    @JsonProperty("alwaysUseEmbeddedShareLinks") public boolean alwaysUseEmbeddedShareLinks;


    // JsonSerialize helper class
    private static class Utf8ArraySerializer extends JsonSerializer<List<byte[]>> {
        /**
         * Writes the list as one JSON array with one string per byte array; an empty list gives
         * [].
         */
        @Override
        public void serialize(List<byte[]> bytesList,
                JsonGenerator jgen,
                SerializerProvider provider)
                throws IOException{
            jgen.writeStartArray();
            for (byte[] b : bytesList) {
                // Passes the raw bytes straight to the generator as string content, so each array
                // is expected to hold UTF-8 encoded text; the generator adds quotes and escapes
                // characters JSON requires to be escaped.
                jgen.writeUTF8String(b,0,b.length);
            }
            jgen.writeEndArray();
        }
    }


    //----------------------------------------------------------------------------
    // Properties that need custom handling
    //----------------------------------------------------------------------------

    // JSON method to flatten featuresJson
    @JsonProperty("features_json")
    public String featuresJson() throws IOException {
        // Produces a string whose content is JSON, so after the outer serialization a map {a=true}
        // appears as "{\"a\":true}"; a null map becomes the text null, which is then written as
        // the quoted string "null".
        return OBJECT_MAPPER.writeValueAsString(featuresJson);
    }

    // Deserializes the flattened features json string into a BooleanMap.
    @JsonProperty("features_json")
    public void featuresJson(final String value) throws IOException {
        // Reading into BooleanMap rather than a raw Map lets Jackson see String keys and Boolean
        // values through the subclass's generic superclass without a TypeReference; text that is
        // not a JSON object of booleans raises an IOException, and the text null leaves
        // featuresJson as null.
        featuresJson = OBJECT_MAPPER.readValue(value, BooleanMap.class);
    }

    /**
     * JsonIgnore is applied to this accessor only; the isMobile field keeps its own is_mobile
     * annotation.
     */
    @JsonIgnore
    public boolean getIsMobile() {
        return isMobile;
    }

    /**
     * This and the accessors below return the public fields unchanged, so reading a field directly
     * gives the same value.
     */
    public boolean getIsAuthoring() {
        return isAuthoring;
    }

    public String getWorkbookName() {
        return workbookName;
    }

    public boolean getIsPublic() {
        return isPublic;
    }

    public String getPrimaryContentUrl() {
        return primaryContentUrl;
    }

    public boolean getShowTabs() {
        return showTabs;
    }

    public String getFacebookAppID() {
        return facebookAppId;
    }

    public String getShareDescription() {
        return shareDescription;
    }

    public String getBaseViewThumbLink() {
        return baseViewThumbLink;
    }

    public Map<String, Boolean> getFeatures() {
        return features;
    }

    public boolean getIsJsDebug() {
        return isJsDebug;
    }

    public boolean getUseLocalPaths() {
        return useLocalPaths;
    }

    public boolean getUseXDomain() {
        return useXDomain;
    }

    public Integer getVizqlServerSessionInactivityTimeoutMinutes() {
        return vizqlServerSessionInactivityTimeoutMinutes;
    }

    /**
     * Builds vizqlRoot by chaining the configured vizqlserver.urlprefix, an optional user URL
     * prefix in front of it, the site namespace URL, and then either the session's request prefix
     * or a /w/<repository>/v/<sheet> path taken from the current sheet. For example, with a config
     * prefix of vizql, no user prefix, a site root of /t/s and current sheet Sales/Overview, the
     * result is /vizql/t/s/w/Sales/v/Overview.
     */
    public void setupVizqlAndSiteRoots(final IAppConfig app, final SetupForViewResponse session, final UserShowOptions userOptions) throws Exception {
        String vizqlRoot = app.getString("vizqlserver.urlprefix");
        // Both the options object and its prefix may be null; in either case the config prefix is
        // used alone, and otherwise the user prefix goes before it.
        if (null != userOptions && null != userOptions.getUrlPrefix()) {
            vizqlRoot = userOptions.getUrlPrefix() + vizqlRoot;
        }

        // The same site URL is appended to vizqlRoot and also stored unchanged in the siteRoot
        // field at the end.
        final String siteRoot = SessionSite.getSiteNamespaceUrl();
        vizqlRoot = vizqlRoot + siteRoot;
        // With a session, the current sheet is not consulted and repositoryUrl and
        // currentSheetName are left as they were.
        if (session != null) {
            vizqlRoot = vizqlRoot + session.requestPrefix;
        }
        else {
            // No session: derive the location from the current sheet.
            final String workbookAndSheet = State.getCurrentSheet();
            // Only a value with exactly one slash is used; "a/b/c" splits into three parts, and
            // "a/" splits into just ["a"] because split drops trailing empty strings, so in both
            // cases nothing is appended and repositoryUrl and currentSheetName stay unchanged.
            final String[] parts = workbookAndSheet.split("/"); // assume repositoryUrl/sheetname
            if (parts.length == 2) {
                this.repositoryUrl = parts[0];
                this.currentSheetName = parts[1];
                vizqlRoot = vizqlRoot + "/w/" + this.repositoryUrl + "/v/" + this.currentSheetName;
            }
        }

        // A single leading slash is added here, after the path is complete, and the three root
        // fields are written only at this point, so a failure in an earlier call leaves them as
        // they were.
        this.vizqlRoot = "/" + vizqlRoot;
        this.siteRoot = siteRoot;
        this.siteUrlName = SessionSite.getSiteNamespace();
    }

    /**
     * Serializes this object, including the custom features_json and offlineBootstrapResponse
     * handling, using the shared mapper's settings.
     */
    public String toJson() throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The generator writes UTF-8 bytes into the in-memory buffer, so the JSON is built
        // completely before any string is created.
        final JsonGenerator generator = new JsonFactory().createGenerator(output, JsonEncoding.UTF8);

        OBJECT_MAPPER.writeValue(generator, this);
        // Decodes the buffer with the same UTF-8 charset the generator used, so non-ASCII text
        // such as user or site names comes back unchanged.
        return output.toString("UTF8");
    }

}
