package com.elverel.nativeapi.commands;

/**
 * Holds only public static final String keys. Each is a compile-time constant, so javac copies the
 * literal into every class that uses it. A changed value reaches a caller only after that caller
 * is recompiled. Field names are for Java code only: the string value is what ends up in any map
 * or message built from these fields, and many values do not match their field names.
 */
public final class DocParams {

	// ------------------ String params ------------------

	public final static String s_nLPTagifySemanticsEndpoints = "nlpTagifySemanticsEndpoints";
	public final static String s_nLPViewerEnablement = "nlpViewerEnablement";
	public final static String s_numberFormattingHybridParameterDialogFeatureFlagIsEnabled = "numberFormattingHybridParameterDialogFeatureFlagIsEnabled";
	public final static String s_numberFormattingHybridParameterDialogNegativeValuesFeatureFlagIsEnabled = "numberFormattingHybridParameterDialogNegativeValuesFeatureFlagIsEnabled";
	public final static String s_numberFormattingHybridParameterDialogTelemetryFeatureFlagIsEnabled = "numberFormattingHybridParameterDialogTelemetryFeatureFlagIsEnabled";
	public final static String s_numberFormattingHybridParameterDialogLocaleFeatureFlagIsEnabled = "numberFormattingHybridParameterDialogLocaleFeatureFlagIsEnabled";
	
	/**
	 * The key starts with "nl", not with the field's "object", so it sorts and searches apart from
	 * the field name.
	 */
	public final static String s_objectModelAskData = "nlObjectModelAskData";
	/**
	 * The key is "oemHasSplashScreen".
	 */
	public final static String s_oEMHasSplashScreen = "oemHasSplashScreen";
	public final static String s_okToCloseUnion = "okToCloseUnion";
	public final static String s_onClearSpecified = "onClearSpecified";
	public final static String s_oneWayBrushing = "oneWayBrushing";
	public final static String s_onlyAggregations = "onlyAggregations";
	public final static String s_onlyShowDateBins = "onlyShowDateBins";
	public final static String s_openSearchEnabled = "openSearchEnabled";
	public final static String s_overrideAllowed = "overrideAllowed";
	public final static String s_overrideStackDumper = "overrideStackDumper";
	public final static String s_overwriteDatasource = "overwriteDatasource";
	public final static String s_overwriteMapService = "overwriteMapService";
	/**
	 * The s_page* fields drop the "page" prefix in their keys ("autoColorLines", "autoColorMarks",
	 * "historyFade"). A text search for "pageAutoColorLines" will not find the key in any payload.
	 */
	public final static String s_pageAutoColorLines = "autoColorLines";
	public final static String s_pageAutoColorMarks = "autoColorMarks";
	public final static String s_pageHistoryFade = "historyFade";
	public final static String s_percentageBands = "percentageBands";
	public final static String s_percentilesAllowed = "percentilesAllowed";
	public final static String s_preventCloseRelationshipEditor = "preventCloseRelationshipEditor";
	public final static String s_previewBarIsVisible = "previewBarIsVisible";
	public final static String s_publishFailed = "publishFailed";
	public final static String s_publishWithRemoteQueryAgent = "publishWithRemoteQueryAgent";
	public final static String s_previousSheet = "previousSheet";
	public final static String s_promptDeleteSheetsWithVizInTooltip = "promptDeleteSheetsWithVizInTooltip";
	public final static String s_promptNeeded = "promptNeeded";
	public final static String s_quantilesAllowed = "quantilesAllowed";
	public final static String s_quantitativeFieldInCols = "quantitativeFieldInCols";
	public final static String s_quantitativeFieldInRows = "quantitativeFieldInRows";
	public final static String s_quickFilterIsModified = "quickFilterIsModified";

	public final static String s_radialDistanceHitTest = "radialDistanceHitTest";

	public final static String s_refLineSelected = "refLineSelected";
	public final static String s_refreshableDomainOptionSelected = "refreshableDomainOptionSelected";
  public final static String s_refreshableParameterRangesFeatureFlagIsEnabled = "refreshableParameterRangesFeatureFlagIsEnabled";
	public final static String s_relativeDateFilterDoesNotUseTime = "relativeDateFilterDoesNotUseTime";
	public final static String s_removedSheets = "removedSheets";
	/**
	 * The key is "imagesAsUrls"; the "render" prefix exists only in the field name.
	 */
	public final static String s_renderImagesAsUrls = "imagesAsUrls";
	public final static String s_renderOnTop = "renderOnTop";
	public final static String s_renderMapsClientSide = "renderMapsClientSide";
	public final static String s_repeatHeadersLegends = "repeatHeadersLegends";
	public final static String s_replaceActiveConfig = "replaceActiveConfig";
	public final static String s_replaceActiveZone = "replaceActiveZone";
	public final static String s_replaceDatasourceAfterPublish = "replaceDatasourceAfterPublish";
	public final static String s_replaceDatasourceFailed = "replaceDatasourceFailed";
	public final static String s_replaceTde = "replaceTde";
	public final static String s_requireSelection = "requireSelection";
	/**
	 * The key is written "requiresDbVariables", not with "DB".
	 */
	public final static String s_requiresDBVariables = "requiresDbVariables";
	public final static String s_requiresFieldList = "requiresFieldList";
	public final static String s_rerunExplanations = "rerunExplanations";
	
	public final static String s_restartEveryFieldIsInvalid = "restartEveryFieldIsInvalid";
	public final static String s_rightJustify = "rightJustify";
	public final static String s_rollbackOnError = "rollbackOnError";
	public final static String s_runOnSingleSelectIsVisible = "runOnSingleSelectIsVisible";	

	public final static String s_runOnSingleSelectIsChecked = "runOnSingleSelectIsChecked";
	/**
	 * The key says "Datastore" where the field says "Data".
	 */
	public final static String s_runtimeDataAborted = "runtimeDatastoreAborted";

	public final static String s_saveEnabled = "saveEnabled";
	public final static String s_savePasswordAllowed = "savePasswordAllowed";
	public final static String s_scopeIsolation = "scopeIsolation";

	public final static String s_selectionRequired = "selectionRequired";
	public final static String s_selectionChanged = "selectionChanged";
	public final static String s_selectSchema = "selectSchemna";
	public final static String s_semanticsServiceDataRoleConnections = "semanticsServiceDataRoleConnections";
	public final static String s_sendDatesAsIntegers = "sendDatesAsIntegers";

	public final static String s_semanticsServiceEditableDataRole = "semanticsServiceEditableDataRole";
	public final static String s_sendNotifications = "sendNotifications";
	public final static String s_setActive = "setActive";
	/**
	 * The key is just "setDefault"; "Sort" is only in the field name.
	 */
	public final static String s_setDefaultSort = "setDefault";

	public final static String s_sheetChanged = "sheetChanged";
	/**
	 * These two keys are shorter than their fields: "isDashboard" and "isStory".
	 */
	public final static String s_sheetIsDashboard = "isDashboard";
	public final static String s_sheetIsStoryboard = "isStory";

	public final static String s_shouldAllowDeletionOfAllVisibleSheets = "shouldAllowDeletionOfAllVisibleSheets";
	public final static String s_shouldAlwaysDisplayAlias = "shouldAlwaysDisplayAlias";
	public final static String s_shouldAutoCapture = "shouldAutoCapture";
	public final static String s_shouldAutoRevert = "shouldAutoRevert";
	/**
	 * The field uses "UI" but the key is written "shouldChangeUiMode". Because the match is
	 * case-sensitive, retyping the value to follow the field name would give a new key.
	 */
	public final static String s_shouldChangeUIMode = "shouldChangeUiMode";
	public final static String s_shouldConvertSpecialValues = "shouldConvertSpecialValues";

	public final static String s_shouldDeaggregateMeasures = "shouldDeaggregateMeasures";
	public final static String s_shouldDisplay = "shouldDisplay";
	public final static String s_shouldDisplaySaveDatasourceDialog = "shouldDisplaySaveDatasourceDialog";
	public final static String s_shouldDrill = "shouldDrill";
	public final static String s_shouldEnableLastUpdated = "shouldEnableLastUpdated";
	public final static String s_shouldForceConnectionAttempt = "shouldForceConnectionAttempt";
	public final static String s_shouldIncludeAllDataSources = "shouldIncludeAllDataSources";
	public final static String s_shouldIncludeHiddenFields = "shouldIncludeHiddenFields";
	public final static String s_shouldIncludeUnnamedCalcs = "shouldIncludeUnnamedCalcs";
	public final static String s_shouldLocalize = "shouldLocalize";
	/**
	 * The key is "shouldRefreshDs"; the "DS" in the field name does not carry into the value.
	 */
	public final static String s_shouldRefreshDS = "shouldRefreshDs";
	public final static String s_shouldScaleMarksInAxisUnits = "shouldScaleMarksInAxisUnits";
	public final static String s_shouldSeedCredentials = "shouldSeedCredentials";
	public final static String s_shouldShowDataSourceConnectionError = "shouldShowDataSourceConnectionError";
	public final static String s_shouldShowDistance = "shouldShowDistance";
	public final static String s_shouldShowFeedbackDialog = "shouldShowFeedbackDialog";
	public final static String s_shouldShowHiddenField = "shouldShowHiddenField";
	public final static String s_shouldShowInSchemaViewer = "shouldShowInSchemaViewer";

	/**
	 * The key "shouldShowMapScale" is separate from s_showMapScale ("showMapScale").
	 */
	public final static String s_shouldShowMapScale = "shouldShowMapScale";
	public final static String s_shouldShowPercentage = "shouldShowPercentage";
	public final static String s_shouldShowSortControls = "shouldShowSortControls";
	public final static String s_shouldShowStats = "shouldShowStats";
	public final static String s_shouldShowWildcard = "shouldShowWildcard";
	public final static String s_shouldSkipUnchangedDataSources = "shouldSkipUnchangedDataSources";
	/**
	 * The key is "shouldUrlEscape", with a lowercase "rl".
	 */
	public final static String s_shouldURLEscape = "shouldUrlEscape";
	/**
	 * The key abbreviates "Domain" to "Dom": "shouldUpdateDomInfo".
	 */
	public final static String s_shouldUpdateDomainInfo = "shouldUpdateDomInfo";
	/**
	 * These show* keys add a "Button" or "Option" suffix that the field names leave out. The same
	 * holds for s_showApply, s_showBold, s_showExclude, s_showItalics and s_showUnderline.
	 */
	public final static String s_showAddToFilter = "showAddToFilterButton";
	public final static String s_showAliases = "showAliases";
	public final static String s_showAllPages = "showAllPages";

	public final static String s_showApply = "showApplyButton";
	public final static String s_showApplyAndCancelButtons = "showApplyAndCancelButtons";

	public final static String s_showAuthenticationOptions = "showAuthenticationOptions";
	public final static String s_showAuthenticationSetting = "showAuthenticationSetting";
	public final static String s_showAuto = "showAuto";
	public final static String s_showBold = "showBoldOption";
	public final static String s_showButtons = "showButtons";
	public final static String s_showCaption = "showCaption";
	public final static String s_showColorLegend = "showColorLegend";
	public final static String s_showDataGridInlineRename = "showDataGridInlineRename";
	public final static String s_showDetailMessages = "showDetailMessages";
	public final static String s_showDevelopmentDiagnostics = "showDevelopmentDiagnostics";
	public final static String s_showDate = "showDate";
	public final static String s_showDownloadInsteadOfExportIcon = "showDownloadInsteadOfExportIcon";
	public final static String s_showDragLabel = "showDragLabel";
	public final static String s_showDropMeasures = "showDropMeasures";
	public final static String s_showEmbedAll = "showEmbedAll";
	public final static String s_showEntireImage = "showEntireImage";
	public final static String s_showExclude = "showExcludeButton";
	public final static String s_showFloatingZoomToolbar = "showFloatingZoomToolbar";
	public final static String s_showFilter = "showFilter";
	public final static String s_showFormatter = "showFormatter";
	public final static String s_showFullSchedules = "showFullSchedules";
	public final static String s_showGeographicSearch = "showGeographicSearch";
	public final static String s_showGoToSheetAction = "showGoToSheetAction";
	public final static String s_showUrlAction = "showUrlAction";
	public final static String s_showHiddenFields = "showHiddenFields";
	public final static String s_showHistoryControls = "showHistoryControls";
	public final static String s_showIncludeLocalFiles = "showIncludeLocalFiles";
	public final static String s_showIncludeOtherOption = "showIncludeOtherOption";
	public final static String s_showIncludeSelections = "showIncludeSelections";
	public final static String s_showIncrSchedules = "showIncrSchedules";
	public final static String s_showInnerMostLevel = "showInnermostLevel";
	public final static String s_showItalics = "showItalicsOption";
	public final static String s_showLegend = "showLegend";
	public final static String s_showLockedPermissionsIcon = "showLockedPermissionsIcon";
	public final static String s_showManageDatasources = "showManageDatasources";
	public final static String s_showLayerControl = "showLayerControl";
	public final static String s_showMapLegend = "showMapLegend";
	public final static String s_showMapScale = "showMapScale";
	/**
	 * The key spells out "Columns": "showMappedFilterColumns".
	 */
	public final static String s_showMappedFilterCols = "showMappedFilterColumns";
	public final static String s_showName = "showName";
	public final static String s_showNone = "showNone";
	public final static String s_showPagePlayback = "showPagePlayback";
	public final static String s_showPageReadout = "showPageReadout";
	public final static String s_showPageSlider = "showPageSlider";
	public final static String s_showParent = "showParent";
	public final static String s_showPercentages = "showPercentages";
	public final static String s_showPredictionIntervals = "showPredictionIntervals";

	public final static String s_showPublishedDatasources = "showPublishedDatasources";
	/**
	 * The key is "showWorkbookOptimizer", not built from "WB".
	 */
	public final static String s_showWBOptimizer = "showWorkbookOptimizer";

	/**
	 * Two separate keys, "showRelativeDatePicker" and "showRelDatePicker". Whatever reads one does
	 * not see the other, so a caller must use the one its reader expects.
	 */
	public final static String s_showRelativeDatePicker = "showRelativeDatePicker";
	public final static String s_showRelDatePicker = "showRelDatePicker";
	public final static String s_showReplaceDatasource = "showReplaceDatasource";
	public final static String s_showSeparator = "showSeparator";

	public final static String s_showShapeLegend = "showShapeLegend";
	public final static String s_showSizeLegend = "showSizeLegend";
	public final static String s_showShelf = "showShelf";
	public final static String s_showStructure = "showStructure";
	public final static String s_showSyncClientAdvisory = "showSyncClientAdvisory";
	public final static String s_showSyncClientOptions = "showSyncClientOptions";
	public final static String s_showTabsAllowed = "showTabsAllowed";
	public final static String s_showTime = "showTime";
	public final static String s_showTitle = "showTitle";

	/**
	 * The key is "showTransparencySlider".
	 */
	public final static String s_showTransSlider = "showTransparencySlider";
	public final static String s_showUnderline = "showUnderlineOption";
	public final static String s_showUserThumbnailOptions = "showUserThumbnailOptions";
	public final static String s_sidePaneVisible = "sidePaneVisible";
	public final static String s_showView = "showView";

	public final static String s_showViews = "showViews";
	public final static String s_showingPageLoadError = "showingPageLoadError";
	public final static String s_supressAliases = "suspressAliases";
	public final static String s_supressThousandsSeparator = "supressThousandsSeparator";

	public final static String s_singleSelectOnly = "singleSelectOnly";
	public final static String s_skipConnectAction = "skipConnectAction";
	public final static String s_skipIfActive = "skipIfActive";
	public final static String s_skipRefresh = "skipRefresh";
	public final static String s_skipValidation = "skipValidation";
	public final static String s_skipped = "skipped";
	public final static String s_sortAscending = "sortAscending";
	public final static String s_sortFieldIsInvalid = "sortFieldIsInvalid";
	public final static String s_sortModeIsAuto = "sortModeIsAuto";
	public final static String s_sortFiltersApplied = "sortFiltersApplied";

	public final static String s_splitOnEdgeSnap = "splitOnEdgeSnap";

	public final static String s_standardConnectionDisabled = "standardConnectionDisabled";
	public final static String s_standardDeviationAllowed = "standardDeviationAllowed";
	public final static String s_state = "state";
	public final static String s_supportTrailOptions = "supportTrailOptions";
	public final static String s_storedProcDisabled = "storedProcDisabled";
	public final static String s_storedProcsDropable = "storedProcsDropable";
	public final static String s_storyIsEmpty = "storyIsEmpty";
	public final static String s_storyPointIsEmpty = "storyPointIsEmpty";

	public final static String s_successfulSave = "successfulSave";
	public final static String s_successfulOpen = "successfulOpen";
	public final static String s_supportXAxis = "supportXAxis";
	public final static String s_supportYAxis = "supportYAxis";
	public final static String s_supportsCenterAlignment = "supportsCenterAlignment";
	public final static String s_supportsDBFilters = "supportsDatabaseFilters";
	public final static String s_supportsRightAlignment = "supportsRightAlignment";
	public final static String s_supportsTableFilters = "supportsTableFilters";
	public final static String s_supportsWebZones = "supportsWebZones";
	public final static String s_suppressSwitchTab = "suppressSwitchTab";
	public final static String s_symmetric = "symmetric";
	public final static String s_synonymIsValid = "synonymIsValid";
	public final static String s_tabsAllowed = "tabsAllowed";

	/**
	 * The textDropdown prefix never appears in these keys, and the words differ from the field
	 * names. For example, s_textDropdownAllowLabelsToOverlap is "allowMarksLabelsIsEnabled".
	 * Search by value, not by field name.
	 */
	public final static String s_textDropdownAllowLabelsToOverlap = "allowMarksLabelsIsEnabled";
	public final static String s_textDropdownAllowOverlapIsVisible = "allowMarksLabelsOverlapIsVisible";
	/**
	 * The key "showMarkLabelsIsEnabled" is separate from s_showMarkLabels ("showMarkLabels").
	 * Setting one does not set the other.
	 */
	public final static String s_textDropdownShowMarkLabelsIsEnabled = "showMarkLabelsIsEnabled";
	public final static String s_textDropdownShowMarkLabelsIsChecked = "showMarkLabelsIsChecked";
	public final static String s_textDropdownLabelMinimumValueIsChecked = "labelMinimumValueIsChecked";
	public final static String s_textDropdownLabelMaximumValueIsChecked = "labelMaximumValueIsChecked";
	public final static String s_textDropdownLabelStartOfLineIsChecked = "labelStartOfLineIsChecked";
	public final static String s_textDropdownLabelEndOfLineIsChecked = "labelEndOfLineIsChecked";
	
	public final static String s_titleInline = "titleInline";

	/**
	 * The key is "toggleHighlight", without "StateChanged".
	 */
	public final static String s_toggleHighlightStateChanged = "toggleHighlight";
	public final static String s_topLevelProject = "topLevelProject";
	/**
	 * The key is "oldFormat"; the field name does not show it.
	 */
	public final static String s_transformed80Format = "oldFormat";

	public final static String s_trendLineSelected = "trendLineSelected";
	public final static String s_truncDate = "truncDate";
	public final static String s_tupleSelected = "tupleSelected";

	public final static String s_uIAutomationDidPageLoad = "uiAutomationDidPageLoad";
	public final static String s_uIAutomationIsChecked = "uiAutomationIsChecked";
	public final static String s_uIAutomationIsEnabled = "uiAutomationIsEnabled";
	public final static String s_uIAutomationIsItemExpanded = "uiAutomationIsItemExpanded";
	public final static String s_uIAutomationIsEventProcessed = "uiAutomationIsEventProcessed";
	public final static String s_uIAutomationIsFocused = "uiAutomationIsFocused";
	public final static String s_uIAutomationIsFound = "uiAutomationIsFound";
	public final static String s_uIAutomationIsReadonly = "uiAutomationIsReadonly";
	public final static String s_uIAutomationIsSelected = "uiAutomationIsSelected";

	public final static String s_updateAllPanes = "updateAllPanes";
	/**
	 * The key is "updateDsCaptionOnly".
	 */
	public final static String s_updateDSCaptionOnly = "updateDsCaptionOnly";
	public final static String s_updateDataQualityWarnings = "updateDataQualityWarnings";
	public final static String s_updateModelFromParams = "updateModelFromParams";
	public final static String s_updateShelves = "updateShelves";
	public final static String s_updatesUseContext = "updatesUseContext";
	public final static String s_upgradeDocumentVersion = "upgradeDocumentVersion";
	public final static String s_upsertSynonymsDidSucceed = "upsertSynonymsDidSucceed";
	public final static String s_useAliases = "useAliases";
	public final static String s_useAltTextAsToolTip = "useAltTextAsToolTip";
	public final static String s_useBlankForNull = "useBlankForNull";
	public final static String s_useCalculationEditor = "useCalculationEditor";
	public final static String s_useCenterValue = "useCenterValue";
	public final static String s_useCopyCommand = "useCopyCommand";
	public final static String s_useColor = "useColor";
	public final static String s_useCustomMarkSize = "useCustomMarkSize";
	public final static String s_useDarkIcons = "useDarkIcons";
	/**
	 * The key is "useDatastoreMinNames".
	 */
	public final static String s_useDataStoreMinfiedNames = "useDatastoreMinNames";
	public final static String s_useInitialDomainType = "useInitialDomainType";
	public final static String s_useEndValue = "useEndValue";
	public final static String s_useForOverlayHitTest = "useForOverlayHitTest";
	public final static String s_useFullColorRange = "useFullColorRange";
	public final static String s_useFullDomain = "useFullDomain";
	public final static String s_useInlineImages = "useInlineImages";
	public final static String s_useLegacyExperience = "useLegacyExperience";
	public final static String s_useMeasures = "useMeasures";
	public final static String s_useNestedSort = "useNestedSort";
	public final static String s_useNewQuickFilters = "useNewQuickFilters";
	public final static String s_useNotificationReturn = "useNotificationReturn";
	public final static String s_useParameters = "useParameters";
	public final static String s_usePublishedDataSourceInWorkbook = "usePublishedDataSourceInWorkbook";
	public final static String s_useQuickSortStateCache = "useQuickSortStateCache";
	public final static String s_userContentWebViewWebZonesEnabled = "userContentWebViewWebZonesEnabled";
	public final static String s_userProvidedAnchoringRule = "userProvidedAnchoringRule";
	public final static String s_userSetLayout = "userSetLayout";
	public final static String s_useSelector = "useSelector";
	public final static String s_useSignificantDigits = "useSignificantDigits";
	public final static String s_useSpecialStrings = "useSpecialStrings";
	public final static String s_useStartValue = "useStartValue";
	public final static String s_useStylingComponentsContract = "useStylingComponentsContract";

	public final static String s_useSubCommandDispatcher = "useSubCommandDispatcher";
	public final static String s_useTabs = "useTabs";
	public final static String s_useTabletAsDefaultPreview = "useTabletAsDefaultPreview";
	/**
	 * The key spells out "Point": "useTargetPoint".
	 */
	public final static String s_useTargetPt = "useTargetPoint";
	/**
	 * The key is "useUsLocale".
	 */
	public final static String s_useUSLocale = "useUsLocale";
	public final static String s_useYAxis = "useYAxis";
	public final static String s_vizDataV82 = "vizData82";
	public final static String s_wasAuthorizationDenied = "wasAuthorizationDenied";
	public final static String s_wasCanceled = "wasCanceled";
	public final static String s_webClientShouldUpdateLabelInfo = "webClientShouldUpdateLabelInfo";
	/**
	 * The "wms" prefix is lowercase in both of these keys.
	 */
	public final static String s_wMSConnectionSuccessful = "wmsConnectionSuccessful";
	public final static String s_wMSShouldUseTiles = "wmsShouldUseTiles";
	public final static String s_waitForImages = "waitForImages";
	public final static String s_wantDomain = "wantDomain";
	public final static String s_workbookIsDraft = "workbookIsDraft";
	public final static String s_workbookModified = "workbookModified";
	public final static String s_workbookDraftSwitchToDataTabFailed = "workbookDraftSwitchToDataTabFailed";
	public final static String s_wrapLegends = "wrapLegends";
	public final static String s_zoomIn = "zoomIn";

	public final static String s_showMarkLabels = "showMarkLabels";
	public final static String s_isFontBold = "isFontBold";
	public final static String s_isFontItalic = "isFontItalic";
	public final static String s_isFontUnderlined = "isFontUnderlined";	
	
	public final static String s_hasDuplicates = "hasDuplicates";
	public final static String s_incrementCheckboxIsChecked = "incrementCheckboxIsChecked";
	public final static String s_maxCheckboxIsChecked = "maxCheckboxIsChecked";
	public final static String s_minCheckboxIsChecked = "minCheckboxIsChecked";
	public final static String s_isDuplicate = "isDuplicate";
	public final static String s_isEditingValue = "isEditingValue";
  /**
   * The key has no "should" prefix: "restrictDataType".
   */
  public final static String s_shouldRestrictDataType = "restrictDataType";
  public final static String s_enableIncludeZero = "enableIncludeZero";
  public final static String s_enableSymLog = "enableSymLog";
  /**
   * The key is "enableSynchronizeDualAxes".
   */
  public final static String s_enableSyncDualAxes = "enableSynchronizeDualAxes";
  public final static String s_enableShowTimes = "enableShowTimes";
  public final static String s_enableTickMarksTab = "enableTickMarksTab";
  public final static String s_isTemporal = "isTemporal";
  public final static String s_shouldIncludeZero = "shouldIncludeZero";
  public final static String s_shouldReverseAxis = "shouldReverseAxis";
  public final static String s_shouldShowTimes = "shouldShowTimes";
  /**
   * Both keys leave out "Axis": "useAutomaticSubtitle" and "useAutomaticTitle".
   */
  public final static String s_useAutomaticAxisSubtitle = "useAutomaticSubtitle";
  public final static String s_useAutomaticAxisTitle = "useAutomaticTitle";
  
  public final static String s_allSelected = "allSelected";
  public final static String s_autoCommit = "autoCommit";
  public final static String s_cacheOnly = "cacheOnly";
  public final static String s_includeData = "includeData";
  public final static String s_isPatternExclusive = "isPatternExclusive";
  public final static String s_isSearchable = "isSearchable";
  public final static String s_isSelectionExclusive = "isSelectionExclusive";
  
}
