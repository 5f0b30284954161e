package com.elverel.nativeapi.commands;

/**
 * Each field is a compile-time constant String, so javac copies its literal into every class that
 * reads it. Changing a value here has no effect on classes compiled against the old value until
 * they are rebuilt too. The field name is not always the key. Several values differ in wording or
 * casing from their Java names, so anything matched against these keys must use the string
 * literal.
 */
public final class DocParams {
    /**
     * This entry sits ahead of the alphabetical run that follows, but position carries no meaning.
     * Declaration order has no effect on the values, so new keys can go anywhere. The same holds
     * for the other out-of-order entries below.
     */
    public static final String s_appIs64Bit = "appIs64Bit";

    /**
     * The value carries a word ("Union") that the field name drops. A search by field name will
     * not find the key text, and a search by key text will not find this name.
     */
    public static final String s_allowPatternBased = "allowPatternBasedUnion";
    public static final String s_allowPromptText = "allowPromptText";
    public static final String s_allowSaveDataSource = "allowSaveDataSource";
    public static final String s_allowTooltipModeChange = "allowTooltipModeChange";
    public static final String s_allowWholeDate = "allowWholeDate";
    public static final String s_allowWork = "allowWork";
    public static final String s_allowWrap = "allowWrap";
    /**
     * This is a separate key from s_appIs64Bit. Nothing in this class makes one the negation of
     * the other, so each is set and read on its own.
     */
    public static final String s_appIs32Bit = "appIs32Bit";
    public static final String s_appIsBeta = "appIsBeta";
    public static final String s_appIsOEM = "appIsOem";
    public static final String s_appendTde = "appendTde";
    public static final String s_applyColors = "applyColors";
    public static final String s_applyNewSelection = "applyNewSelection";
    public static final String s_areAllInPlayMeasureValuesSpecial = "areAllInPlayMeasureValuesSpecial";
    public static final String s_areConfidenceBandsValid = "areConfidenceBandsValid";
    public static final String s_areDataSourceFiltersVisible = "areDataSourceFiltersVisible";
    public static final String s_areExtractFiltersEnabled = "areExtractFiltersEnabled";
    public static final String s_areNullsIncluded = "areNullsIncluded";
    public static final String s_areSidesLockedToBeEqual = "areSidesLockedToBeEqual";
    public static final String s_areTotalsUsed = "areTotalsUsed";
    public static final String s_areUserPreferencesSupported = "areUserPreferencesSupported";
    public static final String s_askDataAd = "askDataAd";
    /**
     * In the values, an acronym keeps only its first letter upper case ("API" becomes "Api", and
     * likewise "Url", "Lod", "Ui", "Ssl" and "Rls" below). The key therefore cannot be produced by
     * copying the field name's casing.
     */
    public static final String s_askDataChatAPI = "askDataChatApi";
    public static final String s_askDataContentTypesWithCrass = "askDataContentTypesWithCrass";
    public static final String s_askDataContentTypesDeprecateProjectId = "askDataContentTypesDeprecateProjectId";
    public static final String s_askDataDashboardNewLens = "askDataDashboardNewLens";
    public static final String s_askDataDashboardObjectPermissionEmbedding = "askDataDashboardObjectPermissionEmbedding";
    public static final String s_askDataDashboardObjectSP2 = "askDataDashboardObjectSp2";
    public static final String s_askDataDashboardObjectToolbarConfig = "askDataDashboardObjectToolbarConfig";
    public static final String s_askDataDataServerQueryWithUserContext = "askDataDataServerQueryWithUserContext";
    public static final String s_askDataEnhancedFieldsPanel = "askDataEnhancedFieldsPanel";
    public static final String s_askDataExpandIndexing = "askDataExpandIndexing";
    public static final String s_askDataLensCurationImprovements = "askDataLensCurationImprovements";
    public static final String s_askDataLensFavoriting = "askDataLensFavoriting";
    /**
     * The field has "API" and the value has "Api". The value is the only form that appears outside
     * Java, so it is the one to use when matching incoming keys.
     */
    public static final String s_askDataLensesPublicAPISupport = "askDataLensesPublicApiSupport";
    public static final String s_askDataLensesEditFieldDescription = "askDataLensesEditFieldDescription";
    public static final String s_askDataLensesEditFieldName = "askDataLensesEditFieldName";
    public static final String s_askDataLensesEditObjectName = "askDataLensesEditObjectName";
    public static final String s_askDataLensesInCatalog = "askDataLensesInCatalog";
    public static final String s_askDataPersonalPinning = "askDatePersonalPinning";
    public static final String s_askDataPhraseBuilder = "askDataPhraseBuilder";
    public static final String s_askDataPhraseRecommendation = "askDataPhraseRecommendation";
    public static final String s_askDataPhraseSimplification = "askDataPhraseSimplification";
    public static final String s_askDataPRLSSupportV1 = "askDataPrlsSupportV1";
    public static final String s_askDataSiteSettingRefactor = "askDataSiteSettingRefactor";
    public static final String s_askDataSlackSharing = "askDataSlackSharing";
    public static final String s_askDataSupportRLS = "askDataSupportRls";
    public static final String s_askEmbeddingCredential = "askEmbeddingCredential";
    public static final String s_atTheLevelFieldIsInvalid = "atTheLevelFieldIsInvalid";
    public static final String s_autoURL = "autoUrl";
    public static final String s_autoUpdate = "autoUpdate";
    /**
     * The word order differs from the name ("is" comes first in the value). The key is
     * "isBackingSheetDashboard", not "backingSheetIsDashboard".
     */
    public static final String s_backingSheetIsDashboard = "isBackingSheetDashboard";
    public static final String s_beginDataSourcePresModelUpdate = "beginDataSourcePresModelUpdate";
    /**
     * The value adds a "bool" prefix that the field name does not have.
     */
    public static final String s_aggregateDrillUp = "boolAggregateDrillUp";
    /**
     * This "is" key is listed among the "b" entries rather than with the "is" keys further down.
     * Find keys by name, not by position in the list.
     */
    public static final String s_isSheetUserSpecific = "isSheetUserSpecific";
    public static final String s_blockMarkAnimationForNextCommand = "blockMarkAnimationForNextCommand";
    public static final String s_boxplotMarkExclusion = "boxplotMarkExclusion";
    public static final String s_breakPageOnPane = "breakPageOnPane";
    public static final String s_brushLegends = "brushLegends";
    public static final String s_cachePresModels = "cachePresModels";
    public static final String s_canAddConnections = "canAddConnections";
    public static final String s_canAddObject = "canAddObject";
    public static final String s_canAddTable = "canAddTable";
    public static final String s_canAddToDrillPath = "canAddToDrillPath";
    public static final String s_canAddToNewLayer = "canAddToNewLayer";
    public static final String s_canAnalyzeData = "canAnalyzeData";
    public static final String s_canAnchor = "canAnchor";
    public static final String s_canBeAddedToSchemaViewer = "canBeAddedToSchemaViewer";
    public static final String s_canBeInEasyLODCalc = "canBeInEasyLodCalc";
    public static final String s_canBeRenamed = "canBeRenamed";
    public static final String s_canChangeDataType = "canChangeDataType";
    public static final String s_canChangeSemanticRole = "canChangeSemanticRole";
    public static final String s_canDerive = "canDerive";
    public static final String s_canDrop = "canDrop";
    public static final String s_canDropOnShowMe = "canDropOnShowme";
    public static final String s_canDropToConvert = "canDropToConvert";
    public static final String s_canEdit = "canEdit";
    public static final String s_canEditLegendColor = "canEditLegendColor";
    public static final String s_canEnableCenter = "canEnableCenter";
    /**
     * The value names "ShowData", which the field name leaves out. The key text is
     * "canFetchShowDataByTable".
     */
    public static final String s_canFetchByTable = "canFetchShowDataByTable";
    public static final String s_canShowAdvancedSettings = "canShowAdvancedSettings";
    public static final String s_canEnableFilterStateButton = "canEnableFilterStateButton";
    public static final String s_canFloat = "canFloat";
    public static final String s_canHaveTitle = "canHaveTitle";
    public static final String s_canIgnoreUpdate = "canIgnoreUpdate";
    public static final String s_canJoin = "canJoin";
    public static final String s_canLogTransformExplanatoryAxis = "canLogTransformExplanatoryAxis";
    public static final String s_canNavigateBack = "canNavigateBack";
    public static final String s_canNavigateForward = "canNavigateForward";
    public static final String s_canOverwritePublishedDataSource = "canOverwritePublishedDataSource";
    public static final String s_canSaveAsPublishedDataSource = "canSaveasPublishedDataSource";
    public static final String s_canScrollX = "canScrollX";
    public static final String s_canScrollY = "canScrollY";
    public static final String s_canSetDomain = "canSetDomain";
    public static final String s_canSetMapUnit = "canSetMapUnit";
    public static final String s_canSetZoneVisibilityFromValue = "canSetZoneVisibilityFromValue";
    public static final String s_canShowApplyButton = "canShowApplyButton";
    public static final String s_canShowFilterStateButton = "canShowFilterStateButton";
    public static final String s_canShowMoreFewerButton = "canShowMoreFewerButton";
    public static final String s_canShowSyncClientOptions = "canShowSyncClientOptions";
    /**
     * The name ends in "Ordinally" and the value ends in "Ordinal".
     */
    public static final String s_canSortOrdinally = "canSortOrdinal";
    public static final String s_canSwapRowsAndColumns = "canSwapRowsAndColumns";
    public static final String s_canToggleGeographicSearch = "canToggleGeographicSearch";
    public static final String s_canToggleMapScale = "canToggleMapScale";
    public static final String s_canUseFullColorRange = "canUseFullColorRange";
    public static final String s_canUseMultipleHierarchies = "canUseMultipleHierarchies";
    public static final String s_catFilterSP2FeatureFlagIsEnabled = "catFilterSp2FeatureFlagIsEnabled";
    public static final String s_catFilterSP3FeatureFlagIsEnabled = "catFilterSp3FeatureFlagIsEnabled";
    public static final String s_catFilterSP4FeatureFlagIsEnabled = "catFilterSp4FeatureFlagIsEnabled";
    public static final String s_catFilterWildcardFeatureFlagIsEnabled = "catFilterWildcardFeatureFlagIsEnabled";
    public static final String s_catFilterFormulaEditorFeatureFlagIsEnabled = "catFilterFormulaEditorFeatureFlagIsEnabled";
    public static final String s_cellWidthResizerEnabled = "cellWidthResizerEnabled";
    public static final String s_cellHeightResizerEnabled = "cellHeightResizerEnabled";
    public static final String s_centerHorizontally = "centerHorizontally";
    public static final String s_centerVertically = "centerVertically";
    public static final String s_changeAllFields = "changeAllFields";
    public static final String s_changed = "changed";
    public static final String s_clearBrushing = "clearBrushing";
    public static final String s_clearSort = "clearSort";
    public static final String s_clearView = "clearView";
    public static final String s_collapsed = "collapsed";
    public static final String s_consolidateInCommit = "consolidateInCommit";
    public static final String s_containsDateFields = "containsDateFields";
    public static final String s_containsDatetimeFields = "containsDatetimeFields";
    public static final String s_clusterEnableScaledCheckbox = "clusterEnableScaledCheckbox";
    public static final String s_endSessionAfterPublish = "endSessionAfterPublish";
    public static final String s_carouselObject = "carouselObject";
    public static final String s_externalImageContentForZones = "externalImageContentForZones";
    public static final String s_forceDataGridAutoUpdate = "forceDataGridAutoUpdate";
    public static final String s_commitEdits = "commitEdits";
    public static final String s_commitPillFinished = "commitPillFinished";
    public static final String s_computeCompoundedRate = "computeCompoundedRate";
    public static final String s_confidenceIntervalAllowed = "confidenceIntervalAllowed";
    public static final String s_configIsDesktopStandard = "configIsDesktopStandard";
    public static final String s_configIsInteractor = "configIsInteractor";
    public static final String s_configIsPublic = "configIsPublic";
    public static final String s_configIsReader = "configIsReader";
    public static final String s_configIsBridgeClient = "configIsBridgeClient";
    public static final String s_connectToPublishedConnectionsEnabled = "connectToPublishedConnectionsEnabled";
    public static final String s_containsQuant = "containsQuant";
    public static final String s_containsValidDatasources = "containsValidDatasources";
    public static final String s_controlledPermissionsEnabled = "controlledPermissionsEnabled";
    public static final String s_controllerMissing = "controllerMissing";
    public static final String s_createExtractForPublish = "createExtractForPublish";
    public static final String s_createGroupFromFilter = "createGroupFromFilter";
    public static final String s_crossTab = "crossTab";
    public static final String s_cullLabels = "cullLabels";
    /**
     * The value phrases this as a validity check ("isCurrentCustViewIdValid"), while the field
     * name calls it a flag. Only the value reaches anything that reads the key.
     */
    public static final String s_currentCustViewIdFlag = "isCurrentCustViewIdValid";
    public static final String s_dataObjectModelShowJoinArea = "dataObjectModelShowJoinArea";
    public static final String s_dashboardEnableSnap = "dashboardEnableSnap";
    public static final String s_dashboardObjectDontNotify = "dashboardObjectDontNotify";
    public static final String s_dashboardShowGrid = "dashboardShowGrid";
    public static final String s_dataGridSortOrder = "datagridSortOrder";
    public static final String s_dataRolesEditValueSynonyms = "dataRolesEditValueSynonyms";
    public static final String s_dataSourceNameExists = "dataSourceNameExists";
    public static final String s_dateFormattingHybridParameterDialogFeatureFlagIsEnabled = "dateFormattingHybridParameterDialogFeatureFlagIsEnabled";
    public static final String s_dateFormattingHybridParameterDialogTelemetryFeatureFlagIsEnabled = "dateFormattingHybridParameterDialogTelemetryFeatureFlagIsEnabled";
    public static final String s_deferDomain = "deferDomain";
    public static final String s_deleteExtract = "deleteExtract";
    public static final String s_deleteOnlySpecifiedSelection = "deleteOnlySpecifiedSelection";
    public static final String s_deleteOrphans = "deleteOrphans";
    public static final String s_describeSheet = "describeSheet";
    public static final String s_hybridDialogUserResizable = "hybridDialogUserResizable";
    public static final String s_dimensionIsEffectivelyEmpty = "dimensionIsEffectivelyEmpty";
    public static final String s_disabledDataConnectionClassNames = "disabledDataConnectionClassNames";
    public static final String s_disablePresModelHandler = "disablePresModelHandler";
    public static final String s_displayDate = "displayDate";
    public static final String s_displayTime = "displayTime";
    public static final String s_doDropUIAction = "doDropUiAction";
    public static final String s_domainHasNull = "domainHasNull";
    public static final String s_doMerge = "doMerge";
    public static final String s_doPreDropUIAction = "doPreDropUiAction";
    public static final String s_doQuery = "doQuery";
    public static final String s_dragHorz = "dragHorz";
    public static final String s_drillDown = "drillDown";
    public static final String s_dropToXAxis = "dropToXAxis";
    public static final String s_dropToYAxis = "dropToYAxis";
    public static final String s_dropUnnamedFields = "dropUnnamedFields";
    public static final String s_dynamicAxisTitlesFeatureFlagIsEnabled = "dynamicAxisTitlesFeatureFlagIsEnabled";
    public static final String s_editExisting = "editExisting";
    public static final String s_editingConnection = "editingConnection";
    public static final String s_editingPublishedDatasource = "editingPublishedDatasource";
    public static final String s_elasticSearchSSL = "elasticSearchSsl";
    public static final String s_embedCredentials = "embedCredentials";
    /**
     * The value is plural ("Credentials") and uses "Oauth", while the field name is singular and
     * uses "OAuth".
     */
    public static final String s_embedOAuthCredential = "embedOauthCredentials";
    public static final String s_emptyHighlightFogAll = "emptyHighlightFogAll";
    public static final String s_enableAlphabeticSort = "enableAlphabeticSort";
    public static final String s_enableAnchor = "enableAnchor";
    public static final String s_enableConfidenceBands = "enableConfidenceBands";
    public static final String s_enableDataOrderSort = "enableDataOrderSort";
    public static final String s_enableExplainTheMark = "enableExplainTheMark";
    public static final String s_enableFieldSort = "enableFieldSort";
    public static final String s_enableSortDialogResize = "enableSortDialogResize";
    public static final String s_enableSortFilters = "enableSortFilters";
    public static final String s_enableInstantAnalytics = "enableInstantAnalytics";
    public static final String s_enableLines = "enableLines";
    public static final String s_enableManualSort = "enableManualSort";
    public static final String s_enableMarks = "enableMarks";
    public static final String s_enableMultipleSelection = "enableMultipleSelection";
    public static final String s_enableNestedSortEdit = "enableNestedSortEdit";
    public static final String s_enableNestedSortSelection = "enableNestedSortSelection";
    public static final String s_enablePaletteSelection = "enablePaletteSelection";
    public static final String s_enablePrefetching = "enablePrefetching";
    public static final String s_enableTooltips = "enableTooltips";
    public static final String s_endDataSourcePresModelUpdate = "endDataSourcePresModelUpdate";
    /**
     * This value is mostly lower case and uses "Project" where the field has "Projects". Copying
     * the field name's casing or wording gives a different key.
     */
    public static final String s_publishDsDialogProjectsSortAscendingOrder = "publishdsdialogProjectSortAscendingOrder";
    public static final String s_estimateNulls = "estimateNulls";
    public static final String s_exclude = "exclude";
    public static final String s_excludeColor = "excludeColor";
    public static final String s_excludeCubeDenorm = "excludeCubeDenorm";
    public static final String s_excludeLocalFunctions = "excludeLocalFunctions";
    public static final String s_exDFieldSelectionChanged = "exdFieldSelectionChanged";
    /**
     * The value puts the words in a different order from the name: "exportImageSheetAsDashboard".
     */
    public static final String s_exportDashboardImageFromSheet = "exportImageSheetAsDashboard";
    public static final String s_extensionGalleryEnabled = "extensionGalleryEnabled";
    public static final String s_extensionIsFirstClass = "extensionIsFirstclass";
    public static final String s_extensionRequiresAuth = "extensionRequiresAuth";
    public static final String s_extensionNeedsToken = "extensionNeedsToken";
    public static final String s_extensionRequiresConnectedServer = "extensionRequiresConnectedServer";
    public static final String s_extensionIsSandboxed = "extensionIsSandboxed";
    /**
     * The field says "Allowed" but the value says "Granted". Code that matches on the key sees
     * "extensionPermissionsGranted".
     */
    public static final String s_extensionPermissionsAllowed = "extensionPermissionsGranted";
    public static final String s_extSvcConfigIsAuthEnabled = "extSvcConfigIsAuthEnabled";
    public static final String s_extSvcIsSecureConnection = "extSvcIsSecureConnection";
    public static final String s_extractFullRefresh = "extractFullRefresh";
    public static final String s_extractNeedsRefresh = "extractNeedsRefresh";
    public static final String s_extractPending = "extractPending";
    public static final String s_extractSelected = "extractSelected";
    public static final String s_extractShouldAggregate = "extractShouldAggregate";
    public static final String s_extractShouldExecuteOnClose = "extractShouldExecuteOnClose";
    public static final String s_extractShouldIncrementalRefresh = "extractShouldIncrementalRefresh";
    public static final String s_extractShouldRollUpDates = "extractShouldRollUpDates";
    public static final String s_federatableOnly = "federatableOnly";
    public static final String s_fileBaseDatasource = "fileBaseDatasoruce";
    public static final String s_fieldSortOrder = "fieldSortOrder";
    public static final String s_fieldSupportsContains = "fieldSupportsContains";
    public static final String s_fieldSupportsEndsWith = "fieldSupportsEndsWith";
    public static final String s_fieldSupportsStartsWith = "fieldSupportsStartsWith";
    public static final String s_fillAbove = "fillAbove";
    public static final String s_fillBelow = "fillBelow";
    /**
     * The value is shorter than the name: "fillZeroes", with no "With".
     */
    public static final String s_fillWithZeroes = "fillZeroes";
    public static final String s_filterIsNamed = "filterIsNamed";
    public static final String s_filterRelevantValuesOnly = "filterRelevantValuesOnly";
    public static final String s_focus = "focus";
    /**
     * The value drops the leading "for" and is just "internalUse".
     */
    public static final String s_forInternalUse = "internalUse";
    public static final String s_forceBrowserRendering = "forceBrowserRendering";
    public static final String s_forceCache = "forceCache";
    public static final String s_forceColorFromApp = "forceColorFromApp";
    public static final String s_forceConnectionAttempt = "forceConnectionAttempt";
    public static final String s_forceConsolidateInCommit = "forceConsolidateInCommit";
    /**
     * The words are swapped relative to the name. The key begins with "extract":
     * "extractForceRefresh".
     */
    public static final String s_forceExtractRefresh = "extractForceRefresh";
    public static final String s_forceInterceptZero = "forceInterceptZero";
    public static final String s_forceRelativeDate = "forceRelativeDate";
    public static final String s_forceReset = "forceReset";
    /**
     * The value is shorter than the name: "forceHighlightOn", without "Toggle" or "State".
     */
    public static final String s_forceToggleHighlightStateOn = "forceHighlightOn";
    public static final String s_forceUserToChoose = "forceUserToChoose";
    public static final String s_forceWholeDate = "forceWholeDate";
    public static final String s_forecastSelected = "forecastSelected";
    /**
     * The field says "AutoAgg" but the value spells out "AutoSummarize".
     */
    public static final String s_forecastUseAutoAgg = "forecastUseAutoSummarize";
    public static final String s_forJoin = "forJoin";
    public static final String s_forOMRelationshipCalc = "forOmRelationshipCalc";
    public static final String s_formatDataValueLocally = "formatDataValueLocally";
    public static final String s_formatIfColumn = "formatIfColumn";
    public static final String s_formatIfParameter = "formatIfParameter";
    /**
     * The value drops the "Is" from the field name: "geographicSearchDataLoaded".
     */
    public static final String s_geographicSearchIsDataLoaded = "geographicSearchDataLoaded";
    public static final String s_geographicSearchLoadDataAsync = "geographicSearchLoadDataAsync";
    public static final String s_groupByAll = "groupByAll";
    public static final String s_hasAlias = "hasAlias";
    public static final String s_hasAllMember = "hasAllMember";
    public static final String s_hasApply = "hasApply";
    public static final String s_hasBackgroundImage = "hasBackgroundImage";
    public static final String s_hasBeenDismissed = "hasBeenDismissed";
    public static final String s_hasCaption = "hasCaption";
    public static final String s_hasCondition = "hasCondition";
    public static final String s_hasConnectPermissions = "hasConnectPermissions";
    public static final String s_hasDashboard = "hasDashboard";
    public static final String s_hasDependentDataSources = "hasDependentDataSources";
    public static final String s_hasDownloadPermissions = "hasDownloadPermissions";
    public static final String s_hasDrill = "hasDrill";
    public static final String s_hasExclude = "hasExclude";
    public static final String s_hasFill = "hasFill";
    public static final String s_hasLabels = "hasLabels";
    public static final String s_hasLimit = "hasLimit";
    public static final String s_hasLine = "hasLine";
    public static final String s_hasModifiedAxes = "hasModifiedAxes";
    public static final String s_hasNonRootCalculations = "hasNonRootCalculations";
    public static final String s_hasNoRowsAndNoColumns = "hasNoRowsAndNoColumns";
    public static final String s_hasObjectIdentifier = "hasObjectIdentifier";
    public static final String s_hasOnlyOneHierarchy = "hasOnlyOneHierarchy";
    public static final String s_hasPattern = "hasPattern";
    public static final String s_hasPublishGuidanceResults = "hasPublishGuidanceResults";
    public static final String s_hasDefaultContent = "hasDefaultContent";
    public static final String s_hasSelection = "hasSelection";
    public static final String s_hasServerCredentials = "hasServerCredentials";
    public static final String s_hasSortFilters = "hasSortFilters";
    public static final String s_hasSpace = "hasSpace";
    public static final String s_hasStoredProcedure = "hasStoredProcedure";
    public static final String s_hasStringCalculatedMeasures = "hasStringCalculatedMeasures";
    public static final String s_hasTableCalcData = "hasTableCalcData";
    public static final String s_hasTitle = "hasTitle";
    public static final String s_hasUsableSchema = "hasUsableSchema";
    public static final String s_hasUserSpecificContent = "hasUserSpecificContent";
    public static final String s_hasUnjoinedTable = "hasUnjoinedTable";
    public static final String s_hasVarArgs = "hasVarArgs";
    public static final String s_hasVisitedWDCPage = "hasVisitedWdcPage";
    public static final String s_hasVisual = "hasVisual";
    public static final String s_hideNegativeValues = "hideNegativeValues";
    public static final String s_isIdentityFilter = "isIdentityFilter";
    public static final String s_ignoreAliases = "ignoreAliases";
    public static final String s_ignoreDomain = "ignoreDomain";
    public static final String s_ignoreSelection = "ignoreSelection";
    public static final String s_includeAliasedExps = "includeAliasedExps";
    public static final String s_includeAliases = "includeAliases";
    public static final String s_includeAllColumns = "includeAllColumns";
    public static final String s_includeContext = "includeContext";
    public static final String s_includeDashboardPresModels = "includeDashboardPresModels";
    public static final String s_includeGeographicRoleSubmenu = "includeGeographicRoleSubmenu";
    public static final String s_includeItemSet = "includeItemSet";
    public static final String s_includeLocalFiles = "includeLocalFiles";
    public static final String s_includeOtherSelected = "includeOtherSelected";
    public static final String s_includeNulls = "includeNulls";
    public static final String s_includeParent = "includeParent";
    public static final String s_includeSelections = "includeSelections";
}
