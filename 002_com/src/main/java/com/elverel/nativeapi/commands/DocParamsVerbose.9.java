package com.elverel.nativeapi.commands;

/**
 * Public string constants that name document command parameters.
 */
public final class DocParamsVerbose {
    /**
     * Each field is a compile-time constant, so javac copies its string into every class that
     * reads it. After a value changes, every reader must be recompiled, or it keeps using the old
     * key. The string value is the key, not the field name, and in many entries below the two
     * differ. Code that builds a key from a field name, or types one by hand, can miss, because
     * String equality is case-sensitive.
     */
    public final static String   s_allowPatternBased = "allowPatternBasedUnion";
    public final static String   s_allowPromptText = "allowPromptText";
    public final static String   s_allowSaveDataSource = "allowSaveDataSource";
    public final static String   s_allowTooltipModeChange = "allowTooltipModeChange";
    public final static String   s_allowWholeDate = "allowWholeDate";
    public final static String   s_allowWork = "allowWork";
    public final static String   s_allowWrap = "allowWrap";
    public final static String   s_appIs32Bit = "appIs32Bit";
    public final static String   s_appIs64Bit = "appIs64Bit";
    public final static String   s_appIsBeta = "appIsBeta";
    /**
     * In keys, an acronym keeps only its first letter capitalised, so "OEM" in the field name
     * becomes "Oem". Most acronym-bearing entries below follow this pattern.
     */
    public final static String   s_appIsOEM = "appIsOem";
    public final static String   s_appendTde = "appendTde";
    public final static String   s_applyColors = "applyColors";
    public final static String   s_applyNewSelection = "applyNewSelection";
    public final static String   s_areAllInPlayMeasureValuesSpecial = "areAllInPlayMeasureValuesSpecial";
    public final static String   s_areConfidenceBandsValid = "areConfidenceBandsValid";
    public final static String   s_areDataSourceFiltersVisible = "areDataSourceFiltersVisible";
    public final static String   s_areExtractFiltersEnabled = "areExtractFiltersEnabled";
    public final static String   s_areNullsIncluded = "areNullsIncluded";
    public final static String   s_areSidesLockedToBeEqual = "areSidesLockedToBeEqual";
    public final static String   s_areTotalsUsed = "areTotalsUsed";
    public final static String   s_areUserPreferencesSupported = "areUserPreferencesSupported";
    public final static String   s_askDataAd = "askDataAd";
    /**
     * Same acronym rule: "API" in the field name is "Api" in the key.
     */
    public final static String   s_askDataChatAPI = "askDataChatApi";
    public final static String   s_askDataContentTypesWithCrass = "askDataContentTypesWithCrass";
    public final static String   s_askDataContentTypesDeprecateProjectId = "askDataContentTypesDeprecateProjectId";
    public final static String   s_askDataDashboardNewLens = "askDataDashboardNewLens";
    public final static String   s_askDataDashboardObjectPermissionEmbedding = "askDataDashboardObjectPermissionEmbedding";
    /**
     * "SP2" in the field name is "Sp2" in the key.
     */
    public final static String   s_askDataDashboardObjectSP2 = "askDataDashboardObjectSp2";
    public final static String   s_askDataDashboardObjectToolbarConfig = "askDataDashboardObjectToolbarConfig";
    public final static String   s_askDataDataServerQueryWithUserContext = "askDataDataServerQueryWithUserContext";
    public final static String   s_askDataEnhancedFieldsPanel = "askDataEnhancedFieldsPanel";
    public final static String   s_askDataExpandIndexing = "askDataExpandIndexing";
    public final static String   s_askDataLensCurationImprovements = "askDataLensCurationImprovements";
    public final static String   s_askDataLensFavoriting = "askDataLensFavoriting";
    public final static String   s_askDataLensesPublicAPISupport = "askDataLensesPublicApiSupport";
    public final static String   s_askDataLensesEditFieldDescription = "askDataLensesEditFieldDescription";
    public final static String   s_askDataLensesEditFieldName = "askDataLensesEditFieldName";
    public final static String   s_askDataLensesEditObjectName = "askDataLensesEditObjectName";
    public final static String   s_askDataLensesInCatalog = "askDataLensesInCatalog";
    public final static String   s_askDataPersonalPinning = "askDatePersonalPinning";
    public final static String   s_askDataPhraseBuilder = "askDataPhraseBuilder";
    public final static String   s_askDataPhraseRecommendation = "askDataPhraseRecommendation";
    public final static String   s_askDataPhraseSimplification = "askDataPhraseSimplification";
    /**
     * "PRLS" in the field name is "Prls" in the key. The "V1" suffix keeps its capital V.
     */
    public final static String   s_askDataPRLSSupportV1 = "askDataPrlsSupportV1";
    public final static String   s_askDataSiteSettingRefactor = "askDataSiteSettingRefactor";
    public final static String   s_askDataSlackSharing = "askDataSlackSharing";
    /**
     * "RLS" is lowered to "Rls" in the key.
     */
    public final static String   s_askDataSupportRLS = "askDataSupportRls";
    public final static String   s_askEmbeddingCredential = "askEmbeddingCredential";
    public final static String   s_atTheLevelFieldIsInvalid = "atTheLevelFieldIsInvalid";
    /**
     * "URL" becomes "Url" in the key.
     */
    public final static String   s_autoURL = "autoUrl";
    public final static String   s_autoUpdate = "autoUpdate";
    /**
     * The key puts "is" first ("isBackingSheetDashboard"), but the field puts it in the middle.
     * Searching for the key by the field's word order will not find it.
     */
    public final static String   s_backingSheetIsDashboard = "isBackingSheetDashboard";
    public final static String   s_beginDataSourcePresModelUpdate = "beginDataSourcePresModelUpdate";
    /**
     * The key carries a "bool" prefix that the field name lacks, so "aggregateDrillUp" on its own
     * never matches this parameter.
     */
    public final static String   s_aggregateDrillUp = "boolAggregateDrillUp";
    /**
     * This entry sits among the b-names although it starts with "is". Field order has no effect in
     * Java, so moving it changes nothing at runtime.
     */
    public final static String   s_isSheetUserSpecific = "isSheetUserSpecific";
    public final static String   s_blockMarkAnimationForNextCommand = "blockMarkAnimationForNextCommand";
    public final static String   s_boxplotMarkExclusion = "boxplotMarkExclusion";
    public final static String   s_breakPageOnPane = "breakPageOnPane";
    public final static String   s_brushLegends = "brushLegends";
    public final static String   s_cachePresModels = "cachePresModels";
    public final static String   s_canAddConnections = "canAddConnections";
    public final static String   s_canAddObject = "canAddObject";
    public final static String   s_canAddTable = "canAddTable";
    public final static String   s_canAddToDrillPath = "canAddToDrillPath";
    public final static String   s_canAddToNewLayer = "canAddToNewLayer";
    public final static String   s_canAnalyzeData = "canAnalyzeData";
    public final static String   s_canAnchor = "canAnchor";
    public final static String   s_canBeAddedToSchemaViewer = "canBeAddedToSchemaViewer";
    /**
     * "LOD" in the field name is "Lod" in the key.
     */
    public final static String   s_canBeInEasyLODCalc = "canBeInEasyLodCalc";
    public final static String   s_canBeRenamed = "canBeRenamed";
    public final static String   s_canChangeDataType = "canChangeDataType";
    public final static String   s_canChangeSemanticRole = "canChangeSemanticRole";
    public final static String   s_canDerive = "canDerive";
    public final static String   s_canDrop = "canDrop";
    /**
     * The key writes "Showme" with a lower-case m, while the field name has "ShowMe".
     */
    public final static String   s_canDropOnShowMe = "canDropOnShowme";
    public final static String   s_canDropToConvert = "canDropToConvert";
    public final static String   s_canEdit = "canEdit";
    public final static String   s_canEditLegendColor = "canEditLegendColor";
    public final static String   s_canEnableCenter = "canEnableCenter";
    /**
     * The key holds "ShowData" ("canFetchShowDataByTable"), which the field name leaves out. Use
     * the constant rather than a key inferred from the name.
     */
    public final static String   s_canFetchByTable = "canFetchShowDataByTable";
    public final static String   s_canShowAdvancedSettings = "canShowAdvancedSettings";
    public final static String   s_canEnableFilterStateButton = "canEnableFilterStateButton";
    public final static String   s_canFloat = "canFloat";
    public final static String   s_canHaveTitle = "canHaveTitle";
    public final static String   s_canIgnoreUpdate = "canIgnoreUpdate";
    public final static String   s_canJoin = "canJoin";
    public final static String   s_canLogTransformExplanatoryAxis = "canLogTransformExplanatoryAxis";
    public final static String   s_canNavigateBack = "canNavigateBack";
    public final static String   s_canNavigateForward = "canNavigateForward";
    public final static String   s_canOverwritePublishedDataSource = "canOverwritePublishedDataSource";
    /**
     * The key keeps "as" in lower case ("canSaveasPublishedDataSource"), unlike the "As" in the
     * field name.
     */
    public final static String   s_canSaveAsPublishedDataSource = "canSaveasPublishedDataSource";
    public final static String   s_canScrollX = "canScrollX";
    public final static String   s_canScrollY = "canScrollY";
    public final static String   s_canSetDomain = "canSetDomain";
    public final static String   s_canSetMapUnit = "canSetMapUnit";
    public final static String   s_canSetZoneVisibilityFromValue = "canSetZoneVisibilityFromValue";
    public final static String   s_canShowApplyButton = "canShowApplyButton";
    public final static String   s_canShowFilterStateButton = "canShowFilterStateButton";
    public final static String   s_canShowMoreFewerButton = "canShowMoreFewerButton";
    public final static String   s_canShowSyncClientOptions = "canShowSyncClientOptions";
    /**
     * The key ends in "Ordinal", while the field name ends in "Ordinally".
     */
    public final static String   s_canSortOrdinally = "canSortOrdinal";
    public final static String   s_canSwapRowsAndColumns = "canSwapRowsAndColumns";
    public final static String   s_canToggleGeographicSearch = "canToggleGeographicSearch";
    public final static String   s_canToggleMapScale = "canToggleMapScale";
    public final static String   s_canUseFullColorRange = "canUseFullColorRange";
    public final static String   s_canUseMultipleHierarchies = "canUseMultipleHierarchies";
    /**
     * This and the next two keys write "Sp2", "Sp3" and "Sp4" for the field names' "SP2", "SP3"
     * and "SP4".
     */
    public final static String   s_catFilterSP2FeatureFlagIsEnabled = "catFilterSp2FeatureFlagIsEnabled";
    public final static String   s_catFilterSP3FeatureFlagIsEnabled = "catFilterSp3FeatureFlagIsEnabled";
    public final static String   s_catFilterSP4FeatureFlagIsEnabled = "catFilterSp4FeatureFlagIsEnabled";
    public final static String   s_catFilterWildcardFeatureFlagIsEnabled = "catFilterWildcardFeatureFlagIsEnabled";
    public final static String   s_catFilterFormulaEditorFeatureFlagIsEnabled = "catFilterFormulaEditorFeatureFlagIsEnabled";
    public final static String   s_cellWidthResizerEnabled = "cellWidthResizerEnabled";
    public final static String   s_cellHeightResizerEnabled = "cellHeightResizerEnabled";
    public final static String   s_centerHorizontally = "centerHorizontally";
    public final static String   s_centerVertically = "centerVertically";
    public final static String   s_changeAllFields = "changeAllFields";
    public final static String   s_changed = "changed";
    public final static String   s_clearBrushing = "clearBrushing";
    public final static String   s_clearSort = "clearSort";
    public final static String   s_clearView = "clearView";
    public final static String   s_collapsed = "collapsed";
    public final static String   s_consolidateInCommit = "consolidateInCommit";
    public final static String   s_containsDateFields = "containsDateFields";
    public final static String   s_containsDatetimeFields = "containsDatetimeFields";
    public final static String   s_clusterEnableScaledCheckbox = "clusterEnableScaledCheckbox";
    public final static String   s_endSessionAfterPublish = "endSessionAfterPublish";
    public final static String   s_carouselObject = "carouselObject";
    public final static String   s_externalImageContentForZones = "externalImageContentForZones";
    public final static String   s_forceDataGridAutoUpdate = "forceDataGridAutoUpdate";
    public final static String   s_commitEdits = "commitEdits";
    public final static String   s_commitPillFinished = "commitPillFinished";
    public final static String   s_computeCompoundedRate = "computeCompoundedRate";
    public final static String   s_confidenceIntervalAllowed = "confidenceIntervalAllowed";
    public final static String   s_configIsDesktopStandard = "configIsDesktopStandard";
    public final static String   s_configIsInteractor = "configIsInteractor";
    public final static String   s_configIsPublic = "configIsPublic";
    public final static String   s_configIsReader = "configIsReader";
    public final static String   s_configIsBridgeClient = "configIsBridgeClient";
    public final static String   s_connectToPublishedConnectionsEnabled = "connectToPublishedConnectionsEnabled";
    public final static String   s_containsQuant = "containsQuant";
    public final static String   s_containsValidDatasources = "containsValidDatasources";
    public final static String   s_controlledPermissionsEnabled = "controlledPermissionsEnabled";
    public final static String   s_controllerMissing = "controllerMissing";
    public final static String   s_createExtractForPublish = "createExtractForPublish";
    public final static String   s_createGroupFromFilter = "createGroupFromFilter";
    public final static String   s_crossTab = "crossTab";
    public final static String   s_cullLabels = "cullLabels";
    /**
     * The field ends in "Flag", but the key is the question "isCurrentCustViewIdValid". The two
     * share only the middle words.
     */
    public final static String   s_currentCustViewIdFlag = "isCurrentCustViewIdValid";
    public final static String   s_dataObjectModelShowJoinArea = "dataObjectModelShowJoinArea";
    public final static String   s_dashboardEnableSnap = "dashboardEnableSnap";
    public final static String   s_dashboardObjectDontNotify = "dashboardObjectDontNotify";
    public final static String   s_dashboardShowGrid = "dashboardShowGrid";
    /**
     * The key spells "datagrid" in lower case, while "forceDataGridAutoUpdate" below capitalises
     * the G. Each key has to be matched exactly as written, not by a common casing rule.
     */
    public final static String   s_dataGridSortOrder = "datagridSortOrder";
    public final static String   s_dataRolesEditValueSynonyms = "dataRolesEditValueSynonyms";
    public final static String   s_dataSourceNameExists = "dataSourceNameExists";
    public final static String   s_dateFormattingHybridParameterDialogFeatureFlagIsEnabled = "dateFormattingHybridParameterDialogFeatureFlagIsEnabled";
    public final static String   s_dateFormattingHybridParameterDialogTelemetryFeatureFlagIsEnabled = "dateFormattingHybridParameterDialogTelemetryFeatureFlagIsEnabled";
    public final static String   s_deferDomain = "deferDomain";
    public final static String   s_deleteExtract = "deleteExtract";
    public final static String   s_deleteOnlySpecifiedSelection = "deleteOnlySpecifiedSelection";
    public final static String   s_deleteOrphans = "deleteOrphans";
    public final static String   s_describeSheet = "describeSheet";
    public final static String   s_hybridDialogUserResizable = "hybridDialogUserResizable";
    public final static String   s_dimensionIsEffectivelyEmpty = "dimensionIsEffectivelyEmpty";
    public final static String   s_disabledDataConnectionClassNames = "disabledDataConnectionClassNames";
    public final static String   s_disablePresModelHandler = "disablePresModelHandler";
    public final static String   s_displayDate = "displayDate";
    public final static String   s_displayTime = "displayTime";
    /**
     * "UI" is "Ui" in the key. The same change applies to the pre-drop entry below.
     */
    public final static String   s_doDropUIAction = "doDropUiAction";
    public final static String   s_domainHasNull = "domainHasNull";
    public final static String   s_doMerge = "doMerge";
    public final static String   s_doPreDropUIAction = "doPreDropUiAction";
    public final static String   s_doQuery = "doQuery";
    public final static String   s_dragHorz = "dragHorz";
    public final static String   s_drillDown = "drillDown";
    public final static String   s_dropToXAxis = "dropToXAxis";
    public final static String   s_dropToYAxis = "dropToYAxis";
    public final static String   s_dropUnnamedFields = "dropUnnamedFields";
    public final static String   s_dynamicAxisTitlesFeatureFlagIsEnabled = "dynamicAxisTitlesFeatureFlagIsEnabled";
    public final static String   s_editExisting = "editExisting";
    public final static String   s_editingConnection = "editingConnection";
    public final static String   s_editingPublishedDatasource = "editingPublishedDatasource";
    /**
     * "SSL" is lowered to "Ssl" in the key.
     */
    public final static String   s_elasticSearchSSL = "elasticSearchSsl";
    public final static String   s_embedCredentials = "embedCredentials";
    /**
     * Two differences here. "OAuth" becomes "Oauth", and the key ends in plural "Credentials"
     * where the field name is singular.
     */
    public final static String   s_embedOAuthCredential = "embedOauthCredentials";
    public final static String   s_emptyHighlightFogAll = "emptyHighlightFogAll";
    public final static String   s_enableAlphabeticSort = "enableAlphabeticSort";
    public final static String   s_enableAnchor = "enableAnchor";
    public final static String   s_enableConfidenceBands = "enableConfidenceBands";
    public final static String   s_enableDataOrderSort = "enableDataOrderSort";
    public final static String   s_enableExplainTheMark = "enableExplainTheMark";
    public final static String   s_enableFieldSort = "enableFieldSort";
    public final static String   s_enableSortDialogResize = "enableSortDialogResize";
    public final static String   s_enableSortFilters = "enableSortFilters";
    public final static String   s_enableInstantAnalytics = "enableInstantAnalytics";
    public final static String   s_enableLines = "enableLines";
    public final static String   s_enableManualSort = "enableManualSort";
    public final static String   s_enableMarks = "enableMarks";
    public final static String   s_enableMultipleSelection = "enableMultipleSelection";
    public final static String   s_enableNestedSortEdit = "enableNestedSortEdit";
    public final static String   s_enableNestedSortSelection = "enableNestedSortSelection";
    public final static String   s_enablePaletteSelection = "enablePaletteSelection";
    public final static String   s_enablePrefetching = "enablePrefetching";
    public final static String   s_enableTooltips = "enableTooltips";
    public final static String   s_endDataSourcePresModelUpdate = "endDataSourcePresModelUpdate";
    /**
     * The key runs "publishdsdialog" together in lower case and uses singular "Project" where the
     * field has "Projects". Either difference alone would break a match built from the field name.
     */
    public final static String   s_publishDsDialogProjectsSortAscendingOrder = "publishdsdialogProjectSortAscendingOrder";
    public final static String   s_estimateNulls = "estimateNulls";
    public final static String   s_exclude = "exclude";
    public final static String   s_excludeColor = "excludeColor";
    public final static String   s_excludeCubeDenorm = "excludeCubeDenorm";
    public final static String   s_excludeLocalFunctions = "excludeLocalFunctions";
    /**
     * The key lowers the D of the field's "exD" prefix to "exd".
     */
    public final static String   s_exDFieldSelectionChanged = "exdFieldSelectionChanged";
    /**
     * The key orders its words differently from the field ("exportImageSheetAsDashboard" against
     * "exportDashboardImageFromSheet"), and "From" becomes "As".
     */
    public final static String   s_exportDashboardImageFromSheet = "exportImageSheetAsDashboard";
    public final static String   s_extensionGalleryEnabled = "extensionGalleryEnabled";
    /**
     * The key has "Firstclass" with a lower-case c, unlike "FirstClass" in the field name.
     */
    public final static String   s_extensionIsFirstClass = "extensionIsFirstclass";
    public final static String   s_extensionRequiresAuth = "extensionRequiresAuth";
    public final static String   s_extensionNeedsToken = "extensionNeedsToken";
    public final static String   s_extensionRequiresConnectedServer = "extensionRequiresConnectedServer";
    public final static String   s_extensionIsSandboxed = "extensionIsSandboxed";
    /**
     * The field says "Allowed" and the key says "Granted", so the two share no final word.
     */
    public final static String   s_extensionPermissionsAllowed = "extensionPermissionsGranted";
    public final static String   s_extSvcConfigIsAuthEnabled = "extSvcConfigIsAuthEnabled";
    public final static String   s_extSvcIsSecureConnection = "extSvcIsSecureConnection";
    public final static String   s_extractFullRefresh = "extractFullRefresh";
    public final static String   s_extractNeedsRefresh = "extractNeedsRefresh";
    public final static String   s_extractPending = "extractPending";
    public final static String   s_extractSelected = "extractSelected";
    public final static String   s_extractShouldAggregate = "extractShouldAggregate";
    public final static String   s_extractShouldExecuteOnClose = "extractShouldExecuteOnClose";
    public final static String   s_extractShouldIncrementalRefresh = "extractShouldIncrementalRefresh";
    public final static String   s_extractShouldRollUpDates = "extractShouldRollUpDates";
    public final static String   s_federatableOnly = "federatableOnly";
    public final static String   s_fileBaseDatasource = "fileBaseDatasoruce";
    public final static String   s_fieldSortOrder = "fieldSortOrder";
    public final static String   s_fieldSupportsContains = "fieldSupportsContains";
    public final static String   s_fieldSupportsEndsWith = "fieldSupportsEndsWith";
    public final static String   s_fieldSupportsStartsWith = "fieldSupportsStartsWith";
    public final static String   s_fillAbove = "fillAbove";
    public final static String   s_fillBelow = "fillBelow";
    /**
     * The key is "fillZeroes", without the "With" in the field name.
     */
    public final static String   s_fillWithZeroes = "fillZeroes";
    public final static String   s_filterIsNamed = "filterIsNamed";
    public final static String   s_filterRelevantValuesOnly = "filterRelevantValuesOnly";
    public final static String   s_focus = "focus";
    /**
     * The key drops the "for" in the field name and is just "internalUse".
     */
    public final static String   s_forInternalUse = "internalUse";
    public final static String   s_forceBrowserRendering = "forceBrowserRendering";
    public final static String   s_forceCache = "forceCache";
    public final static String   s_forceColorFromApp = "forceColorFromApp";
    public final static String   s_forceConnectionAttempt = "forceConnectionAttempt";
    public final static String   s_forceConsolidateInCommit = "forceConsolidateInCommit";
    /**
     * The key moves "force" after "extract" ("extractForceRefresh"), the reverse of the field's
     * word order.
     */
    public final static String   s_forceExtractRefresh = "extractForceRefresh";
    public final static String   s_forceInterceptZero = "forceInterceptZero";
    public final static String   s_forceRelativeDate = "forceRelativeDate";
    public final static String   s_forceReset = "forceReset";
    /**
     * The key is the shorter "forceHighlightOn". "Toggle" and "State" appear only in the field
     * name.
     */
    public final static String   s_forceToggleHighlightStateOn = "forceHighlightOn";
    public final static String   s_forceUserToChoose = "forceUserToChoose";
    public final static String   s_forceWholeDate = "forceWholeDate";
    public final static String   s_forecastSelected = "forecastSelected";
    /**
     * The field abbreviates "AutoAgg", but the key spells out "AutoSummarize", a different word.
     */
    public final static String   s_forecastUseAutoAgg = "forecastUseAutoSummarize";
    public final static String   s_forJoin = "forJoin";
    /**
     * "OM" in the field name appears as "Om" in the key.
     */
    public final static String   s_forOMRelationshipCalc = "forOmRelationshipCalc";
    public final static String   s_formatDataValueLocally = "formatDataValueLocally";
    public final static String   s_formatIfColumn = "formatIfColumn";
    public final static String   s_formatIfParameter = "formatIfParameter";
    /**
     * The key has no "Is" ("geographicSearchDataLoaded"), unlike the field name.
     */
    public final static String   s_geographicSearchIsDataLoaded = "geographicSearchDataLoaded";
    public final static String   s_geographicSearchLoadDataAsync = "geographicSearchLoadDataAsync";
    public final static String   s_groupByAll = "groupByAll";
    public final static String   s_hasAlias = "hasAlias";
    public final static String   s_hasAllMember = "hasAllMember";
    public final static String   s_hasApply = "hasApply";
    public final static String   s_hasBackgroundImage = "hasBackgroundImage";
    public final static String   s_hasBeenDismissed = "hasBeenDismissed";
    public final static String   s_hasCaption = "hasCaption";
    public final static String   s_hasCondition = "hasCondition";
    public final static String   s_hasConnectPermissions = "hasConnectPermissions";
    public final static String   s_hasDashboard = "hasDashboard";
    public final static String   s_hasDependentDataSources = "hasDependentDataSources";
    public final static String   s_hasDownloadPermissions = "hasDownloadPermissions";
    public final static String   s_hasDrill = "hasDrill";
    public final static String   s_hasExclude = "hasExclude";
    public final static String   s_hasFill = "hasFill";
    public final static String   s_hasLabels = "hasLabels";
    public final static String   s_hasLimit = "hasLimit";
    public final static String   s_hasLine = "hasLine";
    public final static String   s_hasModifiedAxes = "hasModifiedAxes";
    public final static String   s_hasNonRootCalculations = "hasNonRootCalculations";
    public final static String   s_hasNoRowsAndNoColumns = "hasNoRowsAndNoColumns";
    public final static String   s_hasObjectIdentifier = "hasObjectIdentifier";
    public final static String   s_hasOnlyOneHierarchy = "hasOnlyOneHierarchy";
    public final static String   s_hasPattern = "hasPattern";
    public final static String   s_hasPublishGuidanceResults = "hasPublishGuidanceResults";
    public final static String   s_hasDefaultContent = "hasDefaultContent";
    public final static String   s_hasSelection = "hasSelection";
    public final static String   s_hasServerCredentials = "hasServerCredentials";
    public final static String   s_hasSortFilters = "hasSortFilters";
    public final static String   s_hasSpace = "hasSpace";
    public final static String   s_hasStoredProcedure = "hasStoredProcedure";
    public final static String   s_hasStringCalculatedMeasures = "hasStringCalculatedMeasures";
    public final static String   s_hasTableCalcData = "hasTableCalcData";
    public final static String   s_hasTitle = "hasTitle";
    public final static String   s_hasUsableSchema = "hasUsableSchema";
    public final static String   s_hasUserSpecificContent = "hasUserSpecificContent";
    public final static String   s_hasUnjoinedTable = "hasUnjoinedTable";
    public final static String   s_hasVarArgs = "hasVarArgs";
    /**
     * "WDC" in the field name is "Wdc" in the key.
     */
    public final static String   s_hasVisitedWDCPage = "hasVisitedWdcPage";
    public final static String   s_hasVisual = "hasVisual";
    public final static String   s_hideNegativeValues = "hideNegativeValues";
    public final static String   s_isIdentityFilter = "isIdentityFilter";
    public final static String   s_ignoreAliases = "ignoreAliases";
    public final static String   s_ignoreDomain = "ignoreDomain";
    public final static String   s_ignoreSelection = "ignoreSelection";
    public final static String   s_includeAliasedExps = "includeAliasedExps";
    public final static String   s_includeAliases = "includeAliases";
    public final static String   s_includeAllColumns = "includeAllColumns";
    public final static String   s_includeContext = "includeContext";
    public final static String   s_includeDashboardPresModels = "includeDashboardPresModels";
    public final static String   s_includeGeographicRoleSubmenu = "includeGeographicRoleSubmenu";
    public final static String   s_includeItemSet = "includeItemSet";
    public final static String   s_includeLocalFiles = "includeLocalFiles";
    public final static String   s_includeOtherSelected = "includeOtherSelected";
    public final static String   s_includeNulls = "includeNulls";
    public final static String   s_includeParent = "includeParent";
    public final static String   s_includeSelections = "includeSelections";
}
