/*
 * Mutable parameter object that describes how to set up a view session: workbook, view and
 * revision, authoring and NLP modes, custom-view fields, feature-flag overrides and a locale hook.
 * Every constructor funnels into the six-argument one. Flags default to false except
 * incrementViewCount, which defaults to true.
 */
package com.elverel.model.vizql.service.viewer;

import com.elverel.model.vizql.session.VizqlParams;

public class SetupForViewParams extends VizqlParams
{
    public String workbookName;
    public String viewName;
    public String remoteIp;
    public String revision;
    public boolean ignoreStickySession = false;
    public boolean isAuthoring = false;
    public boolean isEditingDatasource = false;
    /**
     * isNlpView treats only "landing" and "exploration" as NLP, so the default "none" means not
     * NLP. Setting this to null makes isNlpView throw NullPointerException.
     */
    public String nlpLayoutMode = "none";
    public String nlpLensRepoUrl = "";
    public boolean isMetricsAuthoring = false;
    public boolean isAdminView = false;
    public boolean isMetricsView = false;
    public boolean showOriginalView = false;
    public boolean specificLanguageRequested = false;
    public boolean disableSharedSessions;
    public boolean loadNewestRevision = false;
    public String authoringSheet;
    public boolean incrementViewCount = true;
    /**
     * Each instance gets its own ApplySheetLinkParams and an empty FeatureFlagSessionOverrides, so
     * neither is null unless it is reassigned.
     */
    public ApplySheetLinkParams showParams = new ApplySheetLinkParams();
    public String cvParam;
    public String cvName;
    public FeatureFlagSessionOverrides sessionFeatureFlags = new FeatureFlagSessionOverrides();
    public ILocaleSetterProvider localeSetter;
    public String dataSourceRepoUrl;
    public String auxiliaryIdentifier;
    public String projectId;
    public boolean isOfflineMode = false;
    public boolean useLocalPaths = false;
    public long keychainVersion;
    public Integer dataAlertId;
    public Integer extractDraftId;
    public Integer userId;

    /**
     * Every string field stays null and every flag keeps its default, including a null session id.
     */
    public SetupForViewParams()
    {
        this(null, null, null, null, null, null);
    }

    public SetupForViewParams(String sessionId, String workbookName, String viewName)
    {
        this(sessionId, workbookName, viewName, null, null, null);
    }

    /**
     * specificLanguageRequested is set after delegating, because the six-argument constructor
     * never touches it.
     */
    public SetupForViewParams(String sessionId, String workbookName, String viewName, boolean specificLanguageRequested)
    {
        this(sessionId, workbookName, viewName, null, null, null);
        this.specificLanguageRequested = specificLanguageRequested;
    }

    public SetupForViewParams(String sessionId, String workbookName, String viewName, String revision)
    {
        this(sessionId, workbookName, viewName, revision, null, null);
    }

    public SetupForViewParams(String sessionId, String workbookName, String viewName, String revision,
            String cvParam, String cvName)
    {
        // This is the only constructor that calls the base class, and the others pass their
        // missing arguments as null.
        super(sessionId);
        this.workbookName = workbookName;
        this.viewName = viewName;
        this.revision = revision;
        this.cvParam = cvParam;
        this.cvName = cvName;
    }

    public boolean isNlpView()
    {
        return nlpLayoutMode.equals("landing") || nlpLayoutMode.equals("exploration");
    }
    
    /**
     * Single-method hook for setting the locale, stored in localeSetter.
     */
    public interface ILocaleSetterProvider
    {
        void setLocale();
    }
}
