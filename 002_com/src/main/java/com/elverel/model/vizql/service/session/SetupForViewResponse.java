/*
 * Carries everything the client needs to set up a view. It includes workbook and view identity,
 * owner and publish details, the current user, and one allow flag per feature. It also holds
 * display options and dashboard size limits. Fields marked JsonIgnore stay on the server, so the
 * ensure-layout results ride along without reaching the client. DashboardSize copies a
 * LayoutSizeConstraint into plain ints for the per-dashboard size maps.
 */
package com.elverel.model.vizql.service.session;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.publicservice.viewoption.ViewOptions;
import com.elverel.nativeapi.dll.LayoutSizeConstraint;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Extra JSON properties are skipped when reading rather than failing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SetupForViewResponse {
    public boolean displayStaticImage;

    public String sessionId;

    public int workbookId;

    public String workbookLuid;

    public String viewId;

    public String viewLuid;

    public String workbookName;

    public String workbookRepositoryUrl;

    /**
     * The only String with a default: it starts as "" while the other Strings start as null.
     */
    public String workbookOwnerFriendlyName = "";
    
    /**
     * Boxed Integer and Long fields such as this one can be null to mean "not set". Primitive int
     * and boolean fields always have a value and default to 0 or false.
     */
    public Integer workbookOwnerId;

    public Long workbookTwbxSize;

    public Date publishDate;

    public Date workbookLastPublishedDate;

    public int workbookContentVersion;

    public String viewName;

    public String requestPrefix;

    public Integer projectId;

    public String containerParamsHelper;

    public boolean allowSelect;

    public boolean allowFilter;

    public boolean allowCreateMetric;

    public boolean allowCreateRefreshMetrics;

    public boolean allowExplainData;

    public boolean allowViewUnderlying;

    public boolean allowSheetLink;

    public boolean allowHighlight;

    public boolean allowCataloging;

    public boolean allowCommenting;

    public boolean allowCommentingMentions;

    public boolean allowNamedSharing;

    public boolean allowCustomViewSave;

    public boolean allowCustomViewShare;

    public boolean allowCustomViewDefault;

    public boolean allowAuthoring;

    public boolean allowDataAlert;

    public boolean allowViewDataAlerts;
    
    public boolean allowMetricsButton;

    public boolean allowPersonalSpaceOnly;

    public boolean allowSave;

    public boolean allowSaveAs;

    public boolean allowSaveDataSource;

    public boolean allowSummary;

    public boolean allowSubscriptions;

    public boolean allowAddNewDatasource;

    public boolean allowWebZoneContent;

    public boolean allowSubscribeOthers;

    public boolean allowSubscriptionAttachments;

    public boolean allowTooltips;

    public boolean allowViewComments;

    public boolean allowAddComment;

    public boolean allowExportData;

    public boolean allowExportImage;

    public boolean statefulUrl;

    /**
     * The explicit false matches the Java default for boolean.
     */
    public boolean embedded = false;

    public List<String> serverPathUrls;

    public boolean showtabs;

    public boolean showTabsWorkbook;

    public List<String> visibleSheets;

    public String parentId;

    public boolean showRefresh;

    public boolean isAdminView;

    public boolean isAuthoring;

    public boolean isMetricsAuthoring;
    
    public boolean isMetricsView;

    public boolean isNLPView;

    public boolean isGuest;

    public boolean isAdmin;

    public boolean isRestrictedTrustedTicket;

    public boolean isSelfServiceSchedulesEnabled;

    public boolean isUserTimeZoneEnabled;

    public boolean isNewWorkbook;

    public int currentUserId;

    public String currentUserEmail;

    public String currentUserFriendlyName;

    public String currentUserAuthUserId;

    public String currentUserSiteLuid;

    public String currentUserDomainName;

    public String currentUserName;

    public String currentUserImageUrl;

    public Integer currentCustomViewId;

    public String currentCustomViewName;

    public String currentSheetType;

    public ICustomizedView.CreatedByFeature currentCustomViewCreatedByFeature;

    public ViewOptions viewOptions;

    public String primaryContentUrl;

    public String shareDescription;

    public boolean showToolbar;

    public boolean emergencyPerfMode;

    public boolean isViewWorkbookParentInPersonalSpace;

    public boolean needsMaps;


    /**
     * Kept out of JSON in both directions; it holds the ensure-layout result for server-side use
     * only.
     */
    @JsonIgnore
    public EnsureResponse ensureResponse;

    /**
     * The same as ensureResponse but keyed by a string, and also never serialized.
     */
    @JsonIgnore
    public Map<String, EnsureResponse> ensureResponseMap;

    /**
     * Two-level map: an outer string key, then an inner string key, leading to a DashboardSize.
     */
    public Map<String, Map<String, SetupForViewResponse.DashboardSize>> dashboardSizes;

    public Map<String, SetupForViewResponse.DashboardSize> deviceCompositeSizes;
    /**
     * Size limits held as ints that default to 0 when the no-argument constructor is used.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DashboardSize {
        public int maxHeight = 0;
        public int maxWidth = 0;
        public int minHeight = 0;
        public int minWidth = 0;

        /**
         * The no-argument constructor lets Jackson build an instance and then fill fields from
         * JSON.
         */
        public DashboardSize() {}
        /**
         * Copies each bound across unchanged. A constraint with min 200x300 and max 600x800
         * (height x width) gives minHeight 200, minWidth 300, maxHeight 600 and maxWidth 800.
         */
        public DashboardSize(LayoutSizeConstraint sizeConstraint) {
            this.minHeight = sizeConstraint.getMinHeight();
            this.maxHeight = sizeConstraint.getMaxHeight();
            this.minWidth = sizeConstraint.getMinWidth();
            this.maxWidth = sizeConstraint.getMaxWidth();
        }
    }
}
