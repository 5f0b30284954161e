package com.elverel.nativeapi.commands;

import java.util.Map;

/**
 * Lookup map that links numeric command parameter codes to their camelCase parameter names.
 */
public final class DocParamsCamelCase {

  /**
   * Writes 500 entries into the caller's map, one for each code from 0x330 (816) through 0x523
   * (1315) with no gaps. Each code appears once here, so the order of the put calls does not
   * change the result. The map is neither created nor cleared. A code already present is replaced,
   * because Map.put overwrites, and every other entry is left as it was. A null map throws
   * NullPointerException on the first put. An unmodifiable map throws
   * UnsupportedOperationException, since put is an optional Map operation.
   */
  private static void AddParams0(Map<Integer, String> map) {
    // Each int literal is autoboxed to Integer. Lookups must therefore use an int or Integer key.
    // A Long key never matches, because Integer.equals returns false for a Long, and a hex string
    // such as "0x330" does not match either.
    map.put(0x330, "activateNew");
    map.put(0x331, "actionListChangeDefaultFilter");
    map.put(0x332, "addActions");
    map.put(0x333, "addAsFloating");
    map.put(0x334, "addColorDictionary");
    map.put(0x335, "addDroplines");
    map.put(0x336, "addHeaders");
    map.put(0x337, "addHighlighting");
    map.put(0x338, "addImageDictionary");
    map.put(0x339, "addMarkLabels");
    map.put(0x33a, "addPages");
    map.put(0x33b, "addSelection");
    map.put(0x33c, "addToFolder");
    map.put(0x33d, "addVizData");
    map.put(0x33e, "alertConditionMet");
    map.put(0x33f, "all");
    map.put(0x340, "allChecked");
    map.put(0x341, "allFields");
    map.put(0x342, "allFilterOptionSelected");
    map.put(0x343, "allNotChecked");
    map.put(0x344, "allOnEmpty");
    // The names are not in alphabetical order: "includeAllPages" sits among the "all..." names
    // because it belongs to code 0x345. Each name is tied to the literal on its own line, not to
    // its position. Adding, moving or deleting a line never shifts the code of any other entry.
    // Reusing a literal, however, silently replaces the earlier name.
    map.put(0x345, "includeAllPages");
    map.put(0x346, "allowPreviewSizeChange");
    map.put(0x347, "allSelectedIsEffectivelyRangeTypeAll");
    map.put(0x348, "allStorypoints");
    map.put(0x349, "allowAllRange");
    map.put(0x34a, "allowCreatingNewParameters");
    map.put(0x34b, "allowContinuousDate");
    map.put(0x34c, "allowDuplicateFieldDropOnFilterShelf");
    map.put(0x34d, "allowFilterPreset");
    map.put(0x34e, "allowHoverActions");
    map.put(0x34f, "allowHyphenation");
    map.put(0x350, "allowJoinOnCalc");
    map.put(0x351, "allowManualRange");
    map.put(0x352, "allowMapping");
    map.put(0x353, "allowMultiSelect");
    map.put(0x354, "allowNull");
    map.put(0x355, "allowPanZoom");
    map.put(0x356, "allowPatternBasedUnion");
    map.put(0x357, "allowPromptText");
    map.put(0x358, "allowSaveDataSource");
    map.put(0x359, "allowTooltipModeChange");
    map.put(0x35a, "allowWholeDate");
    map.put(0x35b, "allowWork");
    map.put(0x35c, "allowWrap");
    map.put(0x35d, "appIs32Bit");
    map.put(0x35e, "appIs64Bit");
    map.put(0x35f, "appIsBeta");
    map.put(0x360, "appIsOem");
    map.put(0x361, "appendTde");
    map.put(0x362, "applyColors");
    map.put(0x363, "applyNewSelection");
    map.put(0x364, "areAllInPlayMeasureValuesSpecial");
    map.put(0x365, "areConfidenceBandsValid");
    map.put(0x366, "areDataSourceFiltersVisible");
    map.put(0x367, "areExtractFiltersEnabled");
    map.put(0x368, "areNullsIncluded");
    map.put(0x369, "areSidesLockedToBeEqual");
    map.put(0x36a, "areTotalsUsed");
    map.put(0x36b, "areUserPreferencesSupported");
    map.put(0x36c, "askDataAd");
    map.put(0x36d, "askDataChatApi");
    map.put(0x36e, "askDataContentTypesWithCrass");
    map.put(0x36f, "askDataContentTypesDeprecateProjectId");
    map.put(0x370, "askDataDashboardNewLens");
    map.put(0x371, "askDataDashboardObjectPermissionEmbedding");
    map.put(0x372, "askDataDashboardObjectSp2");
    map.put(0x373, "askDataDashboardObjectToolbarConfig");
    map.put(0x374, "askDataDataServerQueryWithUserContext");
    map.put(0x375, "askDataEnhancedFieldsPanel");
    map.put(0x376, "askDataExpandIndexing");
    map.put(0x377, "askDataLensCurationImprovements");
    map.put(0x378, "askDataLensFavoriting");
    map.put(0x379, "askDataLensesPublicApiSupport");
    map.put(0x37a, "askDataLensesEditFieldDescription");
    map.put(0x37b, "askDataLensesEditFieldName");
    map.put(0x37c, "askDataLensesEditObjectName");
    map.put(0x37d, "askDataLensesInCatalog");
    map.put(0x37e, "askDatePersonalPinning");
    map.put(0x37f, "askDataPhraseBuilder");
    map.put(0x380, "askDataPhraseRecommendation");
    map.put(0x381, "askDataPhraseSimplification");
    map.put(0x382, "askDataPrlsSupportV1");
    map.put(0x383, "askDataSiteSettingRefactor");
    map.put(0x384, "askDataSlackSharing");
    map.put(0x385, "askDataSupportRls");
    map.put(0x386, "askEmbeddingCredential");
    map.put(0x387, "atTheLevelFieldIsInvalid");
    map.put(0x388, "autoUrl");
    map.put(0x389, "autoUpdate");
    // Names beginning with "is" or "has" can appear anywhere in the range, as here under the "b"
    // names. Any search that assumes the names are sorted will miss entries like this one.
    map.put(0x38a, "isBackingSheetDashboard");
    map.put(0x38b, "beginDataSourcePresModelUpdate");
    map.put(0x38c, "boolAggregateDrillUp");
    map.put(0x38d, "isSheetUserSpecific");
    map.put(0x38e, "blockMarkAnimationForNextCommand");
    map.put(0x38f, "boxplotMarkExclusion");
    map.put(0x390, "breakPageOnPane");
    map.put(0x391, "brushLegends");
    map.put(0x392, "cachePresModels");
    map.put(0x393, "canAddConnections");
    map.put(0x394, "canAddObject");
    map.put(0x395, "canAddTable");
    map.put(0x396, "canAddToDrillPath");
    map.put(0x397, "canAddToNewLayer");
    map.put(0x398, "canAnalyzeData");
    map.put(0x399, "canAnchor");
    map.put(0x39a, "canBeAddedToSchemaViewer");
    map.put(0x39b, "canBeInEasyLodCalc");
    map.put(0x39c, "canBeRenamed");
    map.put(0x39d, "canChangeDataType");
    map.put(0x39e, "canChangeSemanticRole");
    map.put(0x39f, "canDerive");
    map.put(0x3a0, "canDrop");
    map.put(0x3a1, "canDropOnShowme");
    map.put(0x3a2, "canDropToConvert");
    map.put(0x3a3, "canEdit");
    map.put(0x3a4, "canEditLegendColor");
    map.put(0x3a5, "canEnableCenter");
    map.put(0x3a6, "canFetchShowDataByTable");
    map.put(0x3a7, "canShowAdvancedSettings");
    map.put(0x3a8, "canEnableFilterStateButton");
    map.put(0x3a9, "canFloat");
    map.put(0x3aa, "canHaveTitle");
    map.put(0x3ab, "canIgnoreUpdate");
    map.put(0x3ac, "canJoin");
    map.put(0x3ad, "canLogTransformExplanatoryAxis");
    map.put(0x3ae, "canNavigateBack");
    map.put(0x3af, "canNavigateForward");
    map.put(0x3b0, "canOverwritePublishedDataSource");
    map.put(0x3b1, "canSaveasPublishedDataSource");
    map.put(0x3b2, "canScrollX");
    map.put(0x3b3, "canScrollY");
    map.put(0x3b4, "canSetDomain");
    map.put(0x3b5, "canSetMapUnit");
    map.put(0x3b6, "canSetZoneVisibilityFromValue");
    map.put(0x3b7, "canShowApplyButton");
    map.put(0x3b8, "canShowFilterStateButton");
    map.put(0x3b9, "canShowMoreFewerButton");
    map.put(0x3ba, "canShowSyncClientOptions");
    map.put(0x3bb, "canSortOrdinal");
    map.put(0x3bc, "canSwapRowsAndColumns");
    map.put(0x3bd, "canToggleGeographicSearch");
    map.put(0x3be, "canToggleMapScale");
    map.put(0x3bf, "canUseFullColorRange");
    map.put(0x3c0, "canUseMultipleHierarchies");
    map.put(0x3c1, "catFilterSp2FeatureFlagIsEnabled");
    map.put(0x3c2, "catFilterSp3FeatureFlagIsEnabled");
    map.put(0x3c3, "catFilterSp4FeatureFlagIsEnabled");
    map.put(0x3c4, "catFilterWildcardFeatureFlagIsEnabled");
    map.put(0x3c5, "catFilterFormulaEditorFeatureFlagIsEnabled");
    map.put(0x3c6, "cellWidthResizerEnabled");
    map.put(0x3c7, "cellHeightResizerEnabled");
    map.put(0x3c8, "centerHorizontally");
    map.put(0x3c9, "centerVertically");
    map.put(0x3ca, "changeAllFields");
    map.put(0x3cb, "changed");
    map.put(0x3cc, "clearBrushing");
    map.put(0x3cd, "clearSort");
    map.put(0x3ce, "clearView");
    map.put(0x3cf, "collapsed");
    map.put(0x3d0, "consolidateInCommit");
    map.put(0x3d1, "containsDateFields");
    map.put(0x3d2, "containsDatetimeFields");
    map.put(0x3d3, "clusterEnableScaledCheckbox");
    map.put(0x3d4, "endSessionAfterPublish");
    map.put(0x3d5, "carouselObject");
    map.put(0x3d6, "externalImageContentForZones");
    map.put(0x3d7, "forceDataGridAutoUpdate");
    map.put(0x3d8, "commitEdits");
    map.put(0x3d9, "commitPillFinished");
    map.put(0x3da, "computeCompoundedRate");
    map.put(0x3db, "confidenceIntervalAllowed");
    map.put(0x3dc, "configIsDesktopStandard");
    map.put(0x3dd, "configIsInteractor");
    map.put(0x3de, "configIsPublic");
    map.put(0x3df, "configIsReader");
    map.put(0x3e0, "configIsBridgeClient");
    map.put(0x3e1, "connectToPublishedConnectionsEnabled");
    map.put(0x3e2, "containsQuant");
    map.put(0x3e3, "containsValidDatasources");
    map.put(0x3e4, "controlledPermissionsEnabled");
    map.put(0x3e5, "controllerMissing");
    map.put(0x3e6, "createExtractForPublish");
    map.put(0x3e7, "createGroupFromFilter");
    // Worked example: 0x3e8 is 1000 decimal, 0x3e8 - 0x330 = 0xB8 = 184 entries past the first
    // code, and it maps to "crossTab".
    map.put(0x3e8, "crossTab");
    map.put(0x3e9, "cullLabels");
    map.put(0x3ea, "isCurrentCustViewIdValid");
    map.put(0x3eb, "dataObjectModelShowJoinArea");
    map.put(0x3ec, "dashboardEnableSnap");
    map.put(0x3ed, "dashboardObjectDontNotify");
    map.put(0x3ee, "dashboardShowGrid");
    map.put(0x3ef, "datagridSortOrder");
    map.put(0x3f0, "dataRolesEditValueSynonyms");
    map.put(0x3f1, "dataSourceNameExists");
    map.put(0x3f2, "dateFormattingHybridParameterDialogFeatureFlagIsEnabled");
    map.put(0x3f3, "dateFormattingHybridParameterDialogTelemetryFeatureFlagIsEnabled");
    map.put(0x3f4, "deferDomain");
    map.put(0x3f5, "deleteExtract");
    map.put(0x3f6, "deleteOnlySpecifiedSelection");
    map.put(0x3f7, "deleteOrphans");
    map.put(0x3f8, "describeSheet");
    map.put(0x3f9, "hybridDialogUserResizable");
    map.put(0x3fa, "dimensionIsEffectivelyEmpty");
    map.put(0x3fb, "disabledDataConnectionClassNames");
    map.put(0x3fc, "disablePresModelHandler");
    map.put(0x3fd, "displayDate");
    map.put(0x3fe, "displayTime");
    map.put(0x3ff, "doDropUiAction");
    map.put(0x400, "domainHasNull");
    map.put(0x401, "doMerge");
    map.put(0x402, "doPreDropUiAction");
    map.put(0x403, "doQuery");
    map.put(0x404, "dragHorz");
    map.put(0x405, "drillDown");
    map.put(0x406, "dropToXAxis");
    map.put(0x407, "dropToYAxis");
    map.put(0x408, "dropUnnamedFields");
    map.put(0x409, "dynamicAxisTitlesFeatureFlagIsEnabled");
    map.put(0x40a, "editExisting");
    map.put(0x40b, "editingConnection");
    map.put(0x40c, "editingPublishedDatasource");
    map.put(0x40d, "elasticSearchSsl");
    map.put(0x40e, "embedCredentials");
    map.put(0x40f, "embedOauthCredentials");
    map.put(0x410, "emptyHighlightFogAll");
    map.put(0x411, "enableAlphabeticSort");
    map.put(0x412, "enableAnchor");
    map.put(0x413, "enableConfidenceBands");
    map.put(0x414, "enableDataOrderSort");
    map.put(0x415, "enableExplainTheMark");
    map.put(0x416, "enableFieldSort");
    map.put(0x417, "enableSortDialogResize");
    map.put(0x418, "enableSortFilters");
    map.put(0x419, "enableInstantAnalytics");
    map.put(0x41a, "enableLines");
    map.put(0x41b, "enableManualSort");
    map.put(0x41c, "enableMarks");
    map.put(0x41d, "enableMultipleSelection");
    map.put(0x41e, "enableNestedSortEdit");
    map.put(0x41f, "enableNestedSortSelection");
    map.put(0x420, "enablePaletteSelection");
    map.put(0x421, "enablePrefetching");
    map.put(0x422, "enableTooltips");
    map.put(0x423, "endDataSourcePresModelUpdate");
    map.put(0x424, "publishdsdialogProjectSortAscendingOrder");
    map.put(0x425, "estimateNulls");
    map.put(0x426, "exclude");
    map.put(0x427, "excludeColor");
    map.put(0x428, "excludeCubeDenorm");
    map.put(0x429, "excludeLocalFunctions");
    map.put(0x42a, "exdFieldSelectionChanged");
    map.put(0x42b, "exportImageSheetAsDashboard");
    map.put(0x42c, "extensionGalleryEnabled");
    map.put(0x42d, "extensionIsFirstclass");
    map.put(0x42e, "extensionRequiresAuth");
    map.put(0x42f, "extensionNeedsToken");
    map.put(0x430, "extensionRequiresConnectedServer");
    map.put(0x431, "extensionIsSandboxed");
    map.put(0x432, "extensionPermissionsGranted");
    map.put(0x433, "extSvcConfigIsAuthEnabled");
    map.put(0x434, "extSvcIsSecureConnection");
    map.put(0x435, "extractFullRefresh");
    map.put(0x436, "extractNeedsRefresh");
    map.put(0x437, "extractPending");
    map.put(0x438, "extractSelected");
    map.put(0x439, "extractShouldAggregate");
    map.put(0x43a, "extractShouldExecuteOnClose");
    map.put(0x43b, "extractShouldIncrementalRefresh");
    map.put(0x43c, "extractShouldRollUpDates");
    map.put(0x43d, "federatableOnly");
    // Names are stored exactly as written, case included. A caller that matches on the name string
    // must use this exact spelling, since no normalisation or case folding is applied here.
    map.put(0x43e, "fileBaseDatasoruce");
    map.put(0x43f, "fieldSortOrder");
    map.put(0x440, "fieldSupportsContains");
    map.put(0x441, "fieldSupportsEndsWith");
    map.put(0x442, "fieldSupportsStartsWith");
    map.put(0x443, "fillAbove");
    map.put(0x444, "fillBelow");
    map.put(0x445, "fillZeroes");
    map.put(0x446, "filterIsNamed");
    map.put(0x447, "filterRelevantValuesOnly");
    map.put(0x448, "focus");
    map.put(0x449, "internalUse");
    map.put(0x44a, "forceBrowserRendering");
    map.put(0x44b, "forceCache");
    map.put(0x44c, "forceColorFromApp");
    map.put(0x44d, "forceConnectionAttempt");
    map.put(0x44e, "forceConsolidateInCommit");
    map.put(0x44f, "extractForceRefresh");
    map.put(0x450, "forceInterceptZero");
    map.put(0x451, "forceRelativeDate");
    map.put(0x452, "forceReset");
    map.put(0x453, "forceHighlightOn");
    map.put(0x454, "forceUserToChoose");
    map.put(0x455, "forceWholeDate");
    map.put(0x456, "forecastSelected");
    map.put(0x457, "forecastUseAutoSummarize");
    map.put(0x458, "forJoin");
    map.put(0x459, "forOmRelationshipCalc");
    map.put(0x45a, "formatDataValueLocally");
    map.put(0x45b, "formatIfColumn");
    map.put(0x45c, "formatIfParameter");
    map.put(0x45d, "geographicSearchDataLoaded");
    map.put(0x45e, "geographicSearchLoadDataAsync");
    map.put(0x45f, "groupByAll");
    map.put(0x460, "hasAlias");
    map.put(0x461, "hasAllMember");
    map.put(0x462, "hasApply");
    map.put(0x463, "hasBackgroundImage");
    map.put(0x464, "hasBeenDismissed");
    map.put(0x465, "hasCaption");
    map.put(0x466, "hasCondition");
    map.put(0x467, "hasConnectPermissions");
    map.put(0x468, "hasDashboard");
    map.put(0x469, "hasDependentDataSources");
    map.put(0x46a, "hasDownloadPermissions");
    map.put(0x46b, "hasDrill");
    map.put(0x46c, "hasExclude");
    map.put(0x46d, "hasFill");
    map.put(0x46e, "hasLabels");
    map.put(0x46f, "hasLimit");
    map.put(0x470, "hasLine");
    map.put(0x471, "hasModifiedAxes");
    map.put(0x472, "hasNonRootCalculations");
    map.put(0x473, "hasNoRowsAndNoColumns");
    map.put(0x474, "hasObjectIdentifier");
    map.put(0x475, "hasOnlyOneHierarchy");
    map.put(0x476, "hasPattern");
    map.put(0x477, "hasPublishGuidanceResults");
    map.put(0x478, "hasDefaultContent");
    map.put(0x479, "hasSelection");
    map.put(0x47a, "hasServerCredentials");
    map.put(0x47b, "hasSortFilters");
    map.put(0x47c, "hasSpace");
    map.put(0x47d, "hasStoredProcedure");
    map.put(0x47e, "hasStringCalculatedMeasures");
    map.put(0x47f, "hasTableCalcData");
    map.put(0x480, "hasTitle");
    map.put(0x481, "hasUsableSchema");
    map.put(0x482, "hasUserSpecificContent");
    map.put(0x483, "hasUnjoinedTable");
    map.put(0x484, "hasVarArgs");
    map.put(0x485, "hasVisitedWdcPage");
    map.put(0x486, "hasVisual");
    map.put(0x487, "hideNegativeValues");
    map.put(0x488, "isIdentityFilter");
    map.put(0x489, "ignoreAliases");
    map.put(0x48a, "ignoreDomain");
    map.put(0x48b, "ignoreSelection");
    map.put(0x48c, "includeAliasedExps");
    map.put(0x48d, "includeAliases");
    map.put(0x48e, "includeAllColumns");
    map.put(0x48f, "includeContext");
    map.put(0x490, "includeDashboardPresModels");
    map.put(0x491, "includeGeographicRoleSubmenu");
    map.put(0x492, "includeItemSet");
    map.put(0x493, "includeLocalFiles");
    map.put(0x494, "includeOtherSelected");
    map.put(0x495, "includeNulls");
    map.put(0x496, "includeParent");
    map.put(0x497, "includeSelections");
    map.put(0x498, "includeSiblings");
    map.put(0x499, "includeStories");
    map.put(0x49a, "includeSubfolders");
    map.put(0x49b, "includeVolatileProps");
    map.put(0x49c, "includesTag");
    map.put(0x49d, "infoLevelRepro");
    map.put(0x49e, "insertAfter");
    map.put(0x49f, "insertAtEnd");
    map.put(0x4a0, "instantAnalyticsAllowed");
    map.put(0x4a1, "intCoords");
    map.put(0x4a2, "invalidatedLayout");
    map.put(0x4a3, "isActive");
    map.put(0x4a4, "isAddToFilterButtonChecked");
    map.put(0x4a5, "isAllButtonVisible");
    map.put(0x4a6, "isAllowedInCalcs");
    map.put(0x4a7, "isAlternativeFederationEngine");
    map.put(0x4a8, "isAnchored");
    map.put(0x4a9, "isAppMapSource");
    map.put(0x4aa, "isArchive");
    map.put(0x4ab, "isAtEnd");
    map.put(0x4ac, "isAttributeHierarchy");
    map.put(0x4ad, "isAuthoringMode");
    map.put(0x4ae, "isAuto");
    map.put(0x4af, "isAutoClear");
    map.put(0x4b0, "isAutoColumn");
    map.put(0x4b1, "isAutoGenerated");
    map.put(0x4b2, "isAutoHidden");
    map.put(0x4b3, "isAutoSelect");
    map.put(0x4b4, "isAutoUpdate");
    map.put(0x4b5, "isBold");
    map.put(0x4b6, "isBorderVisible");
    map.put(0x4b7, "isBoxplot");
    map.put(0x4b8, "isCalledFromLayerControl");
    map.put(0x4b9, "isCardinalityDetected");
    map.put(0x4ba, "isCardinalityUnique");
    map.put(0x4bb, "isCardinalityUniqueDisabled");
    map.put(0x4bc, "isCardinalityMatch");
    map.put(0x4bd, "isCardinalityMatchDisabled");
    map.put(0x4be, "isSecondCardinalityUnique");
    map.put(0x4bf, "isSecondCardinalityMatch");
    map.put(0x4c0, "isCapable");
    map.put(0x4c1, "isCaseSensitive");
    map.put(0x4c2, "isCaptured");
    map.put(0x4c3, "isCentered");
    map.put(0x4c4, "isChecked");
    map.put(0x4c5, "isCloudFile");
    map.put(0x4c6, "isColorDiverging");
    map.put(0x4c7, "isColorStepped");
    map.put(0x4c8, "isCombinedField");
    map.put(0x4c9, "isConnected");
    map.put(0x4ca, "isColumnConstant");
    map.put(0x4cb, "isContextFilter");
    map.put(0x4cc, "isContextMenuAllowed");
    map.put(0x4cd, "isContinuous");
    map.put(0x4ce, "isCopiableZoneSelected");
    map.put(0x4cf, "isCopy");
    map.put(0x4d0, "hasAllowAddNewDatasourceCapability");
    map.put(0x4d1, "isCustomCalculation");
    map.put(0x4d2, "isCustomPalette");
    map.put(0x4d3, "isCustomSql");
    map.put(0x4d4, "isCustomValueEnabled");
    map.put(0x4d5, "isCustomZoneFriendlyName");
    map.put(0x4d6, "isDataAlertConditionMet");
    map.put(0x4d7, "isDataAlertDialogVisible");
    map.put(0x4d8, "isDataBin");
    map.put(0x4d9, "isDataGridVisible");
    map.put(0x4da, "isDatabase");
    map.put(0x4db, "isDbFilterInclusive");
    map.put(0x4dc, "isDatasourceFilter");
    map.put(0x4dd, "isDateTimeAnchor");
    map.put(0x4de, "isDateTimeField");
    map.put(0x4df, "isDefaultProject");
    map.put(0x4e0, "isDesktop");
    map.put(0x4e1, "isDragDrop");
    map.put(0x4e2, "isDraggable");
    map.put(0x4e3, "isEdDisabled");
    map.put(0x4e4, "isExplainDataAvailable");
    map.put(0x4e5, "isExternalUrl");
    map.put(0x4e6, "isFirstClientRender");
    map.put(0x4e7, "isFlexibleLayout");
    map.put(0x4e8, "isHybridDataGridEnabled");
    map.put(0x4e9, "isMarkAnimationEnabled");
    map.put(0x4ea, "isMdxCalculation");
    map.put(0x4eb, "isMetadata");
    map.put(0x4ec, "isMetricsAuthoringPanelVisible");
    map.put(0x4ed, "isWebDataTabViewSupported");
    map.put(0x4ee, "isPublishedDatasourceReplacement");
    map.put(0x4ef, "isDeadDrop");
    map.put(0x4f0, "isDefault");
    map.put(0x4f1, "isDeleteCalcConfirmed");
    map.put(0x4f2, "isDeleteDrillpathConfirmed");
    map.put(0x4f3, "isDimension");
    map.put(0x4f4, "isDisabled");
    map.put(0x4f5, "isDivider");
    map.put(0x4f6, "isDropdownEnabled");
    map.put(0x4f7, "isEmbedded");
    map.put(0x4f8, "isEmpty");
    map.put(0x4f9, "isExtensionCloseEvent");
    map.put(0x4fa, "isExtensionDialog");
    map.put(0x4fb, "isAddInEnabled");
    map.put(0x4fc, "isInDrillPath");
    map.put(0x4fd, "addInJsDebugginEnabled");
    map.put(0x4fe, "addInPauseBeforeLoading");
    map.put(0x4ff, "isAfeVisible");
    map.put(0x500, "isAfeSelected");
    map.put(0x501, "isDatetime");
    map.put(0x502, "isDsHierarchical");
    map.put(0x503, "isEditorOpen");
    map.put(0x504, "isEditorResizable");
    map.put(0x505, "isEndpointMovable");
    map.put(0x506, "isExcludeButtonChecked");
    map.put(0x507, "isExistingConnection");
    map.put(0x508, "isExistingObject");
    map.put(0x509, "isExtract");
    // This name does not follow the "is..." pattern of its neighbours, but it still belongs to
    // 0x50a. Lookups go by code alone, so its place in the list has no effect.
    map.put(0x50a, "loadGlobal");
    map.put(0x50b, "isExtractFullRefreshDisabled");
    map.put(0x50c, "isExtractIncrementalRefreshDisabled");
    map.put(0x50d, "isExtractIncrementalRefreshEnable");
    map.put(0x50e, "isExtractMultipleTableDisabled");
    map.put(0x50f, "isExtractOnlyConnection");
    map.put(0x510, "isExtractSelectionVisible");
    map.put(0x511, "isExtractSingleTableSelected");
    map.put(0x512, "isFederatable");
    map.put(0x513, "isField");
    map.put(0x514, "isFieldParameter");
    map.put(0x515, "isFileTypeConnection");
    map.put(0x516, "isFilterActionField");
    map.put(0x517, "isFilterPresent");
    map.put(0x518, "isFirstClassConnector");
    map.put(0x519, "isFixedSize");
    map.put(0x51a, "isFirstLoad");
    map.put(0x51b, "isFloating");
    map.put(0x51c, "isFolded");
    map.put(0x51d, "isForceDirty");
    map.put(0x51e, "isForceManual");
    map.put(0x51f, "isForeignKey");
    map.put(0x520, "isForInput");
    map.put(0x521, "isForecastEnabled");
    map.put(0x522, "isFullScan");
    // 0x523 is the highest code written here. Any lookup above it, or below 0x330, finds nothing
    // in this method's entries.
    map.put(0x523, "isFullStyling");
  }


  // Registers parameter ids 1316 through 1815 with their camel-case names.
  private static void AddParams1(Map<Integer, String> paramMap) {
    // paramMap must be non-null and writable. A null map fails on this first put with a
    // NullPointerException, and an unmodifiable map rejects it with UnsupportedOperationException,
    // so nothing gets registered in either case. Entries already in the map stay unless they share
    // one of these ids, because put replaces the value for an existing key rather than adding a
    // second one.
    paramMap.put(1316, "isGenerated");
    // The ids run without a gap from 1316 to 1815, which is 1815 - 1316 + 1 = 500 entries. A name
    // inserted in the middle must therefore either reuse an id, which silently replaces that
    // entry, or shift every later number. The value returned by put is ignored, so a replaced name
    // leaves no trace.
    paramMap.put(1317, "isGeospatial");

    paramMap.put(1318, "isGlobal");
    paramMap.put(1319, "isGlobalNames");

    paramMap.put(1320, "isGrayed");
    paramMap.put(1321, "isGrayscale");

    paramMap.put(1322, "isGroup");
    paramMap.put(1323, "isHeaderMenu");

    paramMap.put(1324, "isHideableField");

    paramMap.put(1325, "isHiddenNlg");

    paramMap.put(1326, "isHierarchicalDatasource");
    paramMap.put(1327, "isHierarchy");

    paramMap.put(1328, "isHierarchySingleSelect");
    paramMap.put(1329, "isHighlightAllowed");

    paramMap.put(1330, "isHighlightEnabled");
    paramMap.put(1331, "isHighlightField");

    paramMap.put(1332, "isHorizontal");
    paramMap.put(1333, "isImageEnabled");
    paramMap.put(1334, "isInDefault");
    paramMap.put(1335, "isJson");

    // The map is keyed by id, so a name that sits out of alphabetical order, as here and at ids
    // 1458 and 1492, is still found under its own number. Moving a line changes nothing. Changing
    // its number assigns the name to a different id.
    paramMap.put(1336, "isLayerSelectionDisabled");

    // Blank lines only group the names visually, and the ids continue consecutively across them.
    paramMap.put(1337, "isInPrimaryDataSource");
    paramMap.put(1338, "isInner");

    paramMap.put(1339, "isInstance");
    paramMap.put(1340, "isInvalid");

    paramMap.put(1341, "isInvalidCalcOnDg");
    paramMap.put(1342, "isItalics");

    paramMap.put(1343, "isJoinAreaVisible");
    paramMap.put(1344, "isLabels");
    paramMap.put(1345, "isLayerControlButtonAllowed");
    paramMap.put(1346, "isLayerControlButtonEnabled");
    paramMap.put(1347, "isLayered");

    paramMap.put(1348, "isLeft");
    paramMap.put(1349, "isLegacy");

    paramMap.put(1350, "isLevel");
    paramMap.put(1351, "isLevelOrLevelIdentity");
    paramMap.put(1352, "isLimited");
    paramMap.put(1353, "isLink");

    paramMap.put(1354, "isLinked");

    paramMap.put(1355, "isLiveConnectionAllowed");
    paramMap.put(1356, "isMap");

    paramMap.put(1357, "isMeasure");
    paramMap.put(1358, "isMerge");

    paramMap.put(1359, "isMessageSourceRemote");
    paramMap.put(1360, "isMetricsAuthoringMode");

    paramMap.put(1361, "isMetricsEnabled");

    paramMap.put(1362, "isMaxOpen");
    paramMap.put(1363, "isMinOpen");

    paramMap.put(1364, "isMissingFromExtract");
    paramMap.put(1365, "isMobile");
    paramMap.put(1366, "isMobileEnabledInPreview");

    paramMap.put(1367, "isModified");
    paramMap.put(1368, "isNew");
    paramMap.put(1369, "isNewCloudFileDataSource");
    paramMap.put(1370, "isNewZone");
    paramMap.put(1371, "isNone");

    paramMap.put(1372, "isNullSelected");
    paramMap.put(1373, "isOfflineMode");
    paramMap.put(1374, "isPreAqlBin");

    paramMap.put(1375, "isOnWorkbookOpen");
    paramMap.put(1376, "isOpaque");

    paramMap.put(1377, "isOrphaned");

    paramMap.put(1378, "isOverlay");
    paramMap.put(1379, "isOverride");

    paramMap.put(1380, "isPageLoading");

    paramMap.put(1381, "isParameterDataSource");
    paramMap.put(1382, "isParameterSelected");
    paramMap.put(1383, "isParameterSelectedOnFrom");
    paramMap.put(1384, "isParameterSelectedOnTo");

    paramMap.put(1385, "isPatternBased");

    paramMap.put(1386, "isPinned");

    paramMap.put(1387, "isPresentationModeDoc");
    paramMap.put(1388, "isPublishAllowed");
    paramMap.put(1389, "isPublishAs");

    paramMap.put(1390, "isRuntimeInitialDatastoreRequired");
    paramMap.put(1391, "isDowngradeToPublishRequired");
    paramMap.put(1392, "isPrimary");
    paramMap.put(1393, "isPrimaryKey");

    paramMap.put(1394, "isPublished");
    paramMap.put(1395, "isPunctuation");
    paramMap.put(1396, "isQuantitative");
    paramMap.put(1397, "isQuickTableCalc");
    paramMap.put(1398, "isRadioOn");
    paramMap.put(1399, "isReconnect");
    paramMap.put(1400, "isRecursive");

    paramMap.put(1401, "isReferenced");
    paramMap.put(1402, "isRowRemovalAllowed");
    paramMap.put(1403, "isRenderCapable");
    paramMap.put(1404, "isReversed");
    paramMap.put(1405, "isReverseOrder");
    paramMap.put(1406, "isRightDrag");
    paramMap.put(1407, "isRowLabels");
    paramMap.put(1408, "isPercentage");

    paramMap.put(1409, "isSalesforceInConnection");

    paramMap.put(1410, "isScaled");
    paramMap.put(1411, "isSecondaryField");

    paramMap.put(1412, "isSelected");

    paramMap.put(1413, "isSelectedItem");
    paramMap.put(1414, "isSelectionDisabled");
    paramMap.put(1415, "isSevere");
    paramMap.put(1416, "isShiftDrag");
    paramMap.put(1417, "isSingleLabel");

    paramMap.put(1418, "isSingleSelect");
    paramMap.put(1419, "isSingleSelectMode");
    paramMap.put(1420, "isSingleSelection");

    paramMap.put(1421, "isSorted");
    paramMap.put(1422, "isSortZoneTabOrderEnabled");
    paramMap.put(1423, "isSpecial");
    paramMap.put(1424, "isSplashScreen");
    // Close variants such as isStoryEmpty here and storyIsEmpty under id 1725 are separate entries
    // with separate ids. Nothing in the map links them, and a lookup by id returns exactly the
    // string stored, letter for letter.
    paramMap.put(1425, "isStoryEmpty");
    paramMap.put(1426, "isStrikeThrough");
    paramMap.put(1427, "isSuccessful");
    paramMap.put(1428, "isSvgImage");

    paramMap.put(1429, "isSummaryTable");

    paramMap.put(1430, "isTableauMapSource");
    paramMap.put(1431, "isTableCalc");
    paramMap.put(1432, "isTableCleaningSubtable");
    paramMap.put(1433, "isTableFilterInclusive");
    paramMap.put(1434, "isTableRanked");
    paramMap.put(1435, "isTemporary");
    paramMap.put(1436, "isTimeIntelligence");

    paramMap.put(1437, "isTitleVisible");
    paramMap.put(1438, "isTiled");
    paramMap.put(1439, "isTopLevel");

    paramMap.put(1440, "isTopToggled");
    paramMap.put(1441, "isTrimmed");

    paramMap.put(1442, "isTypeinFinished");
    paramMap.put(1443, "isTypeInPill");
    paramMap.put(1444, "isUrlActionField");
    paramMap.put(1445, "isUnderlined");
    paramMap.put(1446, "isUnion");
    paramMap.put(1447, "isUnionAllowed");
    paramMap.put(1448, "isUnionReplacement");
    paramMap.put(1449, "isUnnamed");

    paramMap.put(1450, "isUsed");
    paramMap.put(1451, "isUserDefinedAttribute");
    paramMap.put(1452, "isUserResponded");

    paramMap.put(1453, "isValid");

    paramMap.put(1454, "isValidArkLang");
    paramMap.put(1455, "isValidDateRange");
    paramMap.put(1456, "isValidObject");
    paramMap.put(1457, "isValidWdcPage");

    paramMap.put(1458, "usesDeprecatedWdclib");
    paramMap.put(1459, "isValidSql");
    paramMap.put(1460, "isVaryingAttributeDimension");

    paramMap.put(1461, "isVertical");
    paramMap.put(1462, "isViewModified");
    paramMap.put(1463, "isVisuallyCat");

    paramMap.put(1464, "isVizInTooltip");
    paramMap.put(1465, "isWeb");
    paramMap.put(1466, "isWhite");
    paramMap.put(1467, "isWorldNew");
    paramMap.put(1468, "isXAxis");
    paramMap.put(1469, "isViewSaveNeeded");

    paramMap.put(1470, "isInExtent");
    paramMap.put(1471, "isZoneInGroup");
    paramMap.put(1472, "isZoneVisibilityFromValueChecked");
    paramMap.put(1473, "keepAspectRatio");
    paramMap.put(1474, "keepFieldFilters");
    paramMap.put(1475, "labelLineEndFirst");
    paramMap.put(1476, "labelLineEndLast");
    paramMap.put(1477, "labelMarkMax");
    paramMap.put(1478, "labelMarkMin");
    paramMap.put(1479, "layerControlResetButtonIsVisible");
    paramMap.put(1480, "lockAspectRatio");
    paramMap.put(1481, "loopPlayback");
    paramMap.put(1482, "lossyImages");

    paramMap.put(1483, "isMakeGlobal");
    paramMap.put(1484, "manualAdd");
    paramMap.put(1485, "manualSortOnly");
    paramMap.put(1486, "mapDataLayerIsEnabled");
    paramMap.put(1487, "mapLayerGroupIsEnabled");
    paramMap.put(1488, "mapLayerGroupIsVisible");
    paramMap.put(1489, "mapForceMapsToOffline");
    paramMap.put(1490, "mapboxDefaultStyleSelected");
    paramMap.put(1491, "mapboxUrlParseSuccessful");
    paramMap.put(1492, "clientRequestsMapTiles");
    paramMap.put(1493, "mapHasValidLayer");
    paramMap.put(1494, "mapLayerResetButtonIsVisible");
    paramMap.put(1495, "mapWrap");
    paramMap.put(1496, "showAttribution");
    paramMap.put(1497, "mapSourceNameIsAvailable");

    paramMap.put(1498, "markLabelsVisibilityChanged");

    paramMap.put(1499, "marksLayerIsSelectable");
    paramMap.put(1500, "marksLayerIsVisible");
    paramMap.put(1501, "markMissing");
    paramMap.put(1502, "membersLoaded");
    paramMap.put(1503, "metricDataValueIsSpecial");
    paramMap.put(1504, "useMinNames");
    paramMap.put(1505, "modelsTime");
    paramMap.put(1506, "moveReferenceLineUp");
    paramMap.put(1507, "multiDataSources");
    paramMap.put(1508, "navArrowsVisible");

    paramMap.put(1509, "nestedProjectsPermissionsIncluded");
    paramMap.put(1510, "networkEnabledExtensionsAllowed");
    paramMap.put(1511, "nlAskDataUsageDashboard");

    paramMap.put(1512, "nlAskDataPerformanceDashboard");
    paramMap.put(1513, "nlCreateDataRole");
    paramMap.put(1514, "nlEditFieldDescription");

    paramMap.put(1515, "nlFeedbackToCurator");
    paramMap.put(1516, "nlFieldIndexingSettings");

    paramMap.put(1517, "nlKeyPhrases");
    paramMap.put(1518, "nlMetaDataInheritance");

    paramMap.put(1519, "nlRandomDataserver");
    paramMap.put(1520, "nlSemanticsServiceCustomDataRole");
    paramMap.put(1521, "nlSemanticsServiceRestApi");

    paramMap.put(1522, "nlpDashboardObject");
    paramMap.put(1523, "nlpLensesSp0");
    paramMap.put(1524, "nlpLensesSp2");
    paramMap.put(1525, "nlpLensContentType");

    paramMap.put(1526, "nlpTagifySemanticsEndpoints");
    paramMap.put(1527, "nlpViewerEnablement");
    // A name wrapped onto the next line is still a single string literal. The key's value is the
    // whole name with no space or line break inside it.
    paramMap.put(1528,
        "numberFormattingHybridParameterDialogFeatureFlagIsEnabled");

    paramMap.put(1529,
        "numberFormattingHybridParameterDialogNegativeValuesFeatureFlagIsEnabled");

    paramMap.put(1530,
        "numberFormattingHybridParameterDialogTelemetryFeatureFlagIsEnabled");

    paramMap.put(1531,
        "numberFormattingHybridParameterDialogLocaleFeatureFlagIsEnabled");
    paramMap.put(1532, "nlObjectModelAskData");
    paramMap.put(1533, "oemHasSplashScreen");
    paramMap.put(1534, "okToCloseUnion");
    paramMap.put(1535, "onClearSpecified");
    paramMap.put(1536, "oneWayBrushing");
    paramMap.put(1537, "onlyAggregations");
    paramMap.put(1538, "onlyShowDateBins");

    paramMap.put(1539, "openSearchEnabled");
    paramMap.put(1540, "overrideAllowed");
    paramMap.put(1541, "overrideStackDumper");
    paramMap.put(1542, "overwriteDatasource");
    paramMap.put(1543, "overwriteMapService");

    paramMap.put(1544, "autoColorLines");
    paramMap.put(1545, "autoColorMarks");

    paramMap.put(1546, "historyFade");
    paramMap.put(1547, "percentageBands");
    paramMap.put(1548, "percentilesAllowed");

    paramMap.put(1549, "preventCloseRelationshipEditor");

    paramMap.put(1550, "previewBarIsVisible");
    paramMap.put(1551, "publishFailed");
    paramMap.put(1552, "publishWithRemoteQueryAgent");
    paramMap.put(1553, "previousSheet");
    paramMap.put(1554, "promptDeleteSheetsWithVizInTooltip");
    paramMap.put(1555, "promptNeeded");
    paramMap.put(1556, "quantilesAllowed");
    paramMap.put(1557, "quantitativeFieldInCols");
    paramMap.put(1558, "quantitativeFieldInRows");
    paramMap.put(1559, "quickFilterIsModified");
    paramMap.put(1560, "radialDistanceHitTest");
    paramMap.put(1561, "refLineSelected");
    paramMap.put(1562, "refreshableDomainOptionSelected");
    paramMap.put(1563,
        "refreshableParameterRangesFeatureFlagIsEnabled");
    paramMap.put(1564, "relativeDateFilterDoesNotUseTime");
    paramMap.put(1565, "removedSheets");
    paramMap.put(1566, "imagesAsUrls");
    paramMap.put(1567, "renderOnTop");
    paramMap.put(1568, "renderMapsClientSide");
    paramMap.put(1569, "repeatHeadersLegends");
    paramMap.put(1570, "replaceActiveConfig");
    paramMap.put(1571, "replaceActiveZone");
    paramMap.put(1572, "replaceDatasourceAfterPublish");
    paramMap.put(1573, "replaceDatasourceFailed");
    paramMap.put(1574, "replaceTde");
    paramMap.put(1575, "requireSelection");

    paramMap.put(1576, "requiresDbVariables");

    paramMap.put(1577, "requiresFieldList");
    paramMap.put(1578, "rerunExplanations");

    paramMap.put(1579, "restartEveryFieldIsInvalid");

    paramMap.put(1580, "rightJustify");

    paramMap.put(1581, "rollbackOnError");
    paramMap.put(1582, "runOnSingleSelectIsVisible");
    paramMap.put(1583, "runOnSingleSelectIsChecked");
    paramMap.put(1584, "runtimeDatastoreAborted");
    paramMap.put(1585, "saveEnabled");
    paramMap.put(1586, "savePasswordAllowed");
    paramMap.put(1587, "scopeIsolation");
    paramMap.put(1588, "selectionRequired");
    paramMap.put(1589, "selectionChanged");

    paramMap.put(1590, "selectSchemna");
    paramMap.put(1591, "semanticsServiceDataRoleConnections");
    paramMap.put(1592, "sendDatesAsIntegers");
    paramMap.put(1593, "semanticsServiceEditableDataRole");
    paramMap.put(1594, "sendNotifications");
    paramMap.put(1595, "setActive");
    paramMap.put(1596, "setDefault");

    paramMap.put(1597, "sheetChanged");
    paramMap.put(1598, "isDashboard");
    paramMap.put(1599, "isStory");

    paramMap.put(1600,
        "shouldAllowDeletionOfAllVisibleSheets");
    paramMap.put(1601, "shouldAlwaysDisplayAlias");
    paramMap.put(1602, "shouldAutoCapture");
    paramMap.put(1603, "shouldAutoRevert");

    paramMap.put(1604, "shouldChangeUiMode");
    paramMap.put(1605, "shouldConvertSpecialValues");
    paramMap.put(1606, "shouldDeaggregateMeasures");
    paramMap.put(1607, "shouldDisplay");

    paramMap.put(1608, "shouldDisplaySaveDatasourceDialog");
    paramMap.put(1609, "shouldDrill");
    paramMap.put(1610, "shouldEnableLastUpdated");
    paramMap.put(1611, "shouldForceConnectionAttempt");

    paramMap.put(1612, "shouldIncludeAllDataSources");
    paramMap.put(1613, "shouldIncludeHiddenFields");
    paramMap.put(1614, "shouldIncludeUnnamedCalcs");
    paramMap.put(1615, "shouldLocalize");
    paramMap.put(1616, "shouldRefreshDs");
    paramMap.put(1617, "shouldScaleMarksInAxisUnits");
    paramMap.put(1618, "shouldSeedCredentials");
    paramMap.put(1619, "shouldShowDataSourceConnectionError");
    paramMap.put(1620, "shouldShowDistance");
    paramMap.put(1621, "shouldShowFeedbackDialog");
    paramMap.put(1622, "shouldShowHiddenField");
    paramMap.put(1623, "shouldShowInSchemaViewer");
    paramMap.put(1624, "shouldShowMapScale");
    paramMap.put(1625, "shouldShowPercentage");
    paramMap.put(1626, "shouldShowSortControls");
    paramMap.put(1627, "shouldShowStats");
    paramMap.put(1628, "shouldShowWildcard");
    paramMap.put(1629, "shouldSkipUnchangedDataSources");
    paramMap.put(1630, "shouldUrlEscape");
    paramMap.put(1631, "shouldUpdateDomInfo");
    paramMap.put(1632, "showAddToFilterButton");
    paramMap.put(1633, "showAliases");
    paramMap.put(1634, "showAllPages");
    paramMap.put(1635, "showApplyButton");
    paramMap.put(1636, "showApplyAndCancelButtons");
    paramMap.put(1637, "showAuthenticationOptions");
    paramMap.put(1638, "showAuthenticationSetting");
    paramMap.put(1639, "showAuto");
    paramMap.put(1640, "showBoldOption");
    paramMap.put(1641, "showButtons");
    paramMap.put(1642, "showCaption");
    paramMap.put(1643, "showColorLegend");
    paramMap.put(1644, "showDataGridInlineRename");
    paramMap.put(1645, "showDetailMessages");
    paramMap.put(1646, "showDevelopmentDiagnostics");
    paramMap.put(1647, "showDate");
    paramMap.put(1648, "showDownloadInsteadOfExportIcon");
    paramMap.put(1649, "showDragLabel");
    paramMap.put(1650, "showDropMeasures");
    paramMap.put(1651, "showEmbedAll");
    paramMap.put(1652, "showEntireImage");
    paramMap.put(1653, "showExcludeButton");
    paramMap.put(1654, "showFloatingZoomToolbar");
    paramMap.put(1655, "showFilter");
    paramMap.put(1656, "showFormatter");
    paramMap.put(1657, "showFullSchedules");
    paramMap.put(1658, "showGeographicSearch");
    paramMap.put(1659, "showGoToSheetAction");
    paramMap.put(1660, "showUrlAction");
    paramMap.put(1661, "showHiddenFields");
    paramMap.put(1662, "showHistoryControls");
    paramMap.put(1663, "showIncludeLocalFiles");
    paramMap.put(1664, "showIncludeOtherOption");
    paramMap.put(1665, "showIncludeSelections");
    paramMap.put(1666, "showIncrSchedules");
    paramMap.put(1667, "showInnermostLevel");
    paramMap.put(1668, "showItalicsOption");
    paramMap.put(1669, "showLegend");
    paramMap.put(1670, "showLockedPermissionsIcon");
    paramMap.put(1671, "showManageDatasources");
    paramMap.put(1672, "showLayerControl");
    paramMap.put(1673, "showMapLegend");
    paramMap.put(1674, "showMapScale");
    paramMap.put(1675, "showMappedFilterColumns");
    paramMap.put(1676, "showName");
    paramMap.put(1677, "showNone");
    paramMap.put(1678, "showPagePlayback");
    paramMap.put(1679, "showPageReadout");
    paramMap.put(1680, "showPageSlider");
    paramMap.put(1681, "showParent");
    paramMap.put(1682, "showPercentages");
    paramMap.put(1683, "showPredictionIntervals");
    paramMap.put(1684, "showPublishedDatasources");
    paramMap.put(1685, "showWorkbookOptimizer");
    paramMap.put(1686, "showRelativeDatePicker");
    // showRelativeDatePicker at 1686 and showRelDatePicker at 1687 are both registered, and
    // neither one stands in for the other. The same holds for shouldShowMapScale at 1624 and
    // showMapScale at 1674.
    paramMap.put(1687, "showRelDatePicker");
    paramMap.put(1688, "showReplaceDatasource");
    paramMap.put(1689, "showSeparator");
    paramMap.put(1690, "showShapeLegend");
    paramMap.put(1691, "showSizeLegend");
    paramMap.put(1692, "showShelf");
    paramMap.put(1693, "showStructure");
    paramMap.put(1694, "showSyncClientAdvisory");
    paramMap.put(1695, "showSyncClientOptions");
    paramMap.put(1696, "showTabsAllowed");
    paramMap.put(1697, "showTime");
    paramMap.put(1698, "showTitle");
    paramMap.put(1699, "showTransparencySlider");
    paramMap.put(1700, "showUnderlineOption");
    paramMap.put(1701, "showUserThumbnailOptions");
    paramMap.put(1702, "sidePaneVisible");
    paramMap.put(1703, "showView");
    paramMap.put(1704, "showViews");
    paramMap.put(1705, "showingPageLoadError");
    paramMap.put(1706, "suspressAliases");
    paramMap.put(1707, "supressThousandsSeparator");
    paramMap.put(1708, "singleSelectOnly");
    paramMap.put(1709, "skipConnectAction");
    paramMap.put(1710, "skipIfActive");
    paramMap.put(1711, "skipRefresh");
    paramMap.put(1712, "skipValidation");
    paramMap.put(1713, "skipped");
    paramMap.put(1714, "sortAscending");
    paramMap.put(1715, "sortFieldIsInvalid");
    paramMap.put(1716, "sortModeIsAuto");
    paramMap.put(1717, "sortFiltersApplied");
    paramMap.put(1718, "splitOnEdgeSnap");
    paramMap.put(1719, "standardConnectionDisabled");
    paramMap.put(1720, "standardDeviationAllowed");
    paramMap.put(1721, "state");
    paramMap.put(1722, "supportTrailOptions");
    paramMap.put(1723, "storedProcDisabled");
    paramMap.put(1724, "storedProcsDropable");
    paramMap.put(1725, "storyIsEmpty");
    paramMap.put(1726, "storyPointIsEmpty");
    paramMap.put(1727, "successfulSave");
    paramMap.put(1728, "successfulOpen");
    paramMap.put(1729, "supportXAxis");
    paramMap.put(1730, "supportYAxis");
    paramMap.put(1731, "supportsCenterAlignment");
    paramMap.put(1732, "supportsDatabaseFilters");
    paramMap.put(1733, "supportsRightAlignment");
    paramMap.put(1734, "supportsTableFilters");
    paramMap.put(1735, "supportsWebZones");
    paramMap.put(1736, "suppressSwitchTab");
    paramMap.put(1737, "symmetric");
    paramMap.put(1738, "synonymIsValid");
    paramMap.put(1739, "tabsAllowed");
    paramMap.put(1740, "allowMarksLabelsIsEnabled");
    paramMap.put(1741, "allowMarksLabelsOverlapIsVisible");
    paramMap.put(1742, "showMarkLabelsIsEnabled");
    paramMap.put(1743, "showMarkLabelsIsChecked");
    paramMap.put(1744, "labelMinimumValueIsChecked");
    paramMap.put(1745, "labelMaximumValueIsChecked");
    paramMap.put(1746, "labelStartOfLineIsChecked");
    paramMap.put(1747, "labelEndOfLineIsChecked");
    paramMap.put(1748, "titleInline");
    paramMap.put(1749, "toggleHighlight");
    paramMap.put(1750, "topLevelProject");
    paramMap.put(1751, "oldFormat");
    paramMap.put(1752, "trendLineSelected");
    paramMap.put(1753, "truncDate");
    paramMap.put(1754, "tupleSelected");
    paramMap.put(1755, "uiAutomationDidPageLoad");
    paramMap.put(1756, "uiAutomationIsChecked");
    paramMap.put(1757, "uiAutomationIsEnabled");
    paramMap.put(1758, "uiAutomationIsItemExpanded");
    paramMap.put(1759, "uiAutomationIsEventProcessed");
    paramMap.put(1760, "uiAutomationIsFocused");
    paramMap.put(1761, "uiAutomationIsFound");
    paramMap.put(1762, "uiAutomationIsReadonly");
    paramMap.put(1763, "uiAutomationIsSelected");
    paramMap.put(1764, "updateAllPanes");
    paramMap.put(1765, "updateDsCaptionOnly");
    paramMap.put(1766, "updateDataQualityWarnings");
    paramMap.put(1767, "updateModelFromParams");
    paramMap.put(1768, "updateShelves");
    paramMap.put(1769, "updatesUseContext");
    paramMap.put(1770, "upgradeDocumentVersion");
    paramMap.put(1771, "upsertSynonymsDidSucceed");
    paramMap.put(1772, "useAliases");
    paramMap.put(1773, "useAltTextAsToolTip");
    paramMap.put(1774, "useBlankForNull");
    paramMap.put(1775, "useCalculationEditor");
    paramMap.put(1776, "useCenterValue");
    paramMap.put(1777, "useCopyCommand");
    paramMap.put(1778, "useColor");
    paramMap.put(1779, "useCustomMarkSize");
    paramMap.put(1780, "useDarkIcons");
    paramMap.put(1781, "useDatastoreMinNames");
    paramMap.put(1782, "useInitialDomainType");
    paramMap.put(1783, "useEndValue");
    paramMap.put(1784, "useForOverlayHitTest");
    paramMap.put(1785, "useFullColorRange");
    paramMap.put(1786, "useFullDomain");
    paramMap.put(1787, "useInlineImages");
    paramMap.put(1788, "useLegacyExperience");
    paramMap.put(1789, "useMeasures");
    paramMap.put(1790, "useNestedSort");
    paramMap.put(1791, "useNewQuickFilters");
    paramMap.put(1792, "useNotificationReturn");
    paramMap.put(1793, "useParameters");
    paramMap.put(1794, "usePublishedDataSourceInWorkbook");
    paramMap.put(1795, "useQuickSortStateCache");
    paramMap.put(1796, "userContentWebViewWebZonesEnabled");
    paramMap.put(1797, "userProvidedAnchoringRule");
    paramMap.put(1798, "userSetLayout");
    paramMap.put(1799, "useSelector");
    paramMap.put(1800, "useSignificantDigits");
    paramMap.put(1801, "useSpecialStrings");
    paramMap.put(1802, "useStartValue");
    paramMap.put(1803, "useStylingComponentsContract");
    paramMap.put(1804, "useSubCommandDispatcher");
    paramMap.put(1805, "useTabs");
    paramMap.put(1806, "useTabletAsDefaultPreview");
    paramMap.put(1807, "useTargetPoint");
    paramMap.put(1808, "useUsLocale");
    paramMap.put(1809, "useYAxis");
    paramMap.put(1810, "vizData82");
    paramMap.put(1811, "wasAuthorizationDenied");
    paramMap.put(1812, "wasCanceled");
    paramMap.put(1813, "webClientShouldUpdateLabelInfo");
    paramMap.put(1814, "wmsConnectionSuccessful");
    // 1815 is the last id this method registers. An id above it or below 1316 gets no entry here,
    // so Map.get returns null for it unless some other entry in the map supplies a value.
    paramMap.put(1815, "wmsShouldUseTiles");
  }

  // Registers the camel-case names of parameter codes 1816 through 2318.
  private static void AddParams2( Map<Integer, String> map )
  {
     // Each put replaces any value the map already holds for that code. If other code fills the
     // same map, whichever put runs last for a shared code wins. Within this method every code
     // appears once, so reordering these lines does not change the result.
     map.put( (Integer) 1816, "waitForImages" );
     map.put( (Integer) 1817, "wantDomain" );
     map.put( (Integer) 1818, "workbookIsDraft" );
     map.put( (Integer) 1819, "workbookModified" );
     map.put( (Integer) 1820, "workbookDraftSwitchToDataTabFailed" );
     map.put( (Integer) 1821, "wrapLegends" );
     map.put( (Integer) 1822, "zoomIn" );
     map.put( (Integer) 1823, "showMarkLabels" );
     map.put( (Integer) 1824, "isFontBold" );
     map.put( (Integer) 1825, "isFontItalic" );
     map.put( (Integer) 1826, "isFontUnderlined" );
     map.put( (Integer) 1827, "hasDuplicates" );
     map.put( (Integer) 1828, "incrementCheckboxIsChecked" );
     map.put( (Integer) 1829, "maxCheckboxIsChecked" );
     map.put( (Integer) 1830, "minCheckboxIsChecked" );
     map.put( (Integer) 1831, "isDuplicate" );
     map.put( (Integer) 1832, "isEditingValue" );
     map.put( (Integer) 1833, "restrictDataType" );
     map.put( (Integer) 1834, "enableIncludeZero" );
     map.put( (Integer) 1835, "enableSymLog" );
     map.put( (Integer) 1836, "enableSynchronizeDualAxes" );
     map.put( (Integer) 1837, "enableShowTimes" );
     map.put( (Integer) 1838, "enableTickMarksTab" );
     map.put( (Integer) 1839, "isTemporal" );
     map.put( (Integer) 1840, "shouldIncludeZero" );
     map.put( (Integer) 1841, "shouldReverseAxis" );
     map.put( (Integer) 1842, "shouldShowTimes" );
     map.put( (Integer) 1843, "useAutomaticSubtitle" );
     map.put( (Integer) 1844, "useAutomaticTitle" );
     map.put( (Integer) 1845, "allSelected" );
     map.put( (Integer) 1846, "autoCommit" );
     map.put( (Integer) 1847, "cacheOnly" );
     map.put( (Integer) 1848, "includeData" );
     map.put( (Integer) 1849, "isPatternExclusive" );
     map.put( (Integer) 1850, "isSearchable" );
     map.put( (Integer) 1851, "isSelectionExclusive" );
     map.put( (Integer) 1852, "resetNewFilter" );
     map.put( (Integer) 1853, "useAllWhenManualEmpty" );
     map.put( (Integer) 1854, "useAllWhenPatternEmpty" );
     map.put( (Integer) 1855, "groupByDrillDown" );
     map.put( (Integer) 1856, "groupByTable" );
     map.put( (Integer) 1857, "includeGroups" );
     map.put( (Integer) 1858, "includePendingState" );
     map.put( (Integer) 1859, "includeFieldMenus" );
     map.put( (Integer) 1860, "includeFormattedValues" );
     map.put( (Integer) 1861, "includeColumnInstances" );
     map.put( (Integer) 1862, "includeAdhocCalcs" );
     map.put( (Integer) 1863, "includeHiddenInvalidFields" );
     map.put( (Integer) 1864, "includeNonExtractedColumns" );
     map.put( (Integer) 1865, "includeCalculatedFieldFormulas" );
     map.put( (Integer) 1866, "setDataPreviewCustomFieldOrder" );
     map.put( (Integer) 1867, "customSplitAllowSplitFromRight" );
     map.put( (Integer) 1868, "isChanged" );
     map.put( (Integer) 1869, "showFontColorPicker" );
     map.put( (Integer) 1870, "showFontFamilyPicker" );
     map.put( (Integer) 1871, "showFontSizePicker" );
     map.put( (Integer) 1872, "showFontStyleButtons" );
     map.put( (Integer) 1873, "showLineForAll" );
     map.put( (Integer) 1874, "showLineForColumn" );
     map.put( (Integer) 1875, "showLineForRow" );
     map.put( (Integer) 1876, "showLinePatternPicker" );
     map.put( (Integer) 1877, "showLineTransparency" );
     map.put( (Integer) 1878, "showLineWidthPicker" );
     map.put( (Integer) 1879, "canBeAuto" );
     map.put( (Integer) 1880, "canBeNone" );
     map.put( (Integer) 1881, "canMatchMarkColor" );
     map.put( (Integer) 1882, "hasOpacity" );
     map.put( (Integer) 1883, "includeAllHidden" );
     map.put( (Integer) 1884, "includeCurrent" );
     map.put( (Integer) 1885, "isIncluded" );
     map.put( (Integer) 1886, "isRelative" );
     map.put( (Integer) 1887, "isSecondaryAllowed" );
     map.put( (Integer) 1888, "nullIfIncomplete" );
     map.put( (Integer) 1889, "isCalcAssistanceEnabled" );
     map.put( (Integer) 1890, "useSecondaryCalc" );
     map.put( (Integer) 1891, "canLoad" );
     map.put( (Integer) 1892, "descriptionOnly" );
     map.put( (Integer) 1893, "areAliasesSupported" );
     map.put( (Integer) 1894, "areRefColumnsSupported" );
     map.put( (Integer) 1895, "isAggregated" );
     map.put( (Integer) 1896, "isExportSupported" );
     map.put( (Integer) 1897, "isMeasureNames" );
     map.put( (Integer) 1898, "isSummarySupported" );
     map.put( (Integer) 1899, "isTopNSupported" );
     map.put( (Integer) 1900, "isFetchByObjectSupported" );
     map.put( (Integer) 1901, "isUnderlyingSupported" );
     map.put( (Integer) 1902, "onlyExportSummary" );
     map.put( (Integer) 1903, "showAllFields" );
     map.put( (Integer) 1904, "useTablePtrs" );
     map.put( (Integer) 1905, "onlyFetchSummary" );
     map.put( (Integer) 1906, "isShowFieldsSupported" );
     map.put( (Integer) 1907, "isDeviceLayoutCustomized" );
     map.put( (Integer) 1908, "isDeviceSizeCustomized" );
     map.put( (Integer) 1909, "isDeviceLayoutAutogenerated" );
     map.put( (Integer) 1910, "isDeviceSupportedByMobileApp" );
     map.put( (Integer) 1911, "isPortrait" );
     map.put( (Integer) 1912, "isPortraitByDefault" );
     map.put( (Integer) 1913, "isUserCustomFormat" );
     map.put( (Integer) 1914, "shouldDisplayRebuildExtractMessage" );
     map.put( (Integer) 1915, "enableCustomStartOfWeek" );
     map.put( (Integer) 1916, "enableCustomFiscalYearStart" );
     map.put( (Integer) 1917, "enableCustomDateFormat" );
     map.put( (Integer) 1918, "needsConnectPrompt" );
     map.put( (Integer) 1919, "needsCloseDsErrorPrompt");
     map.put( (Integer) 1920, "clearCurrentSelection");
     map.put( (Integer) 1921, "hasContains");
     map.put( (Integer) 1922, "hasEndsWith");
     map.put( (Integer) 1923, "hasReplaceSelection");
     map.put( (Integer) 1924, "hasStartsWith");
     map.put( (Integer) 1925, "isLeafSelectionOnly");
     map.put( (Integer) 1926, "replaceSelection" );
     map.put( (Integer) 1927, "isColorPaletteCustomized");
     map.put( (Integer) 1928, "reversePaletteOrder");
     map.put( (Integer) 1929, "triedToConnect");
     map.put( (Integer) 1930, "scaleMarksInAxisUnits");
     map.put( (Integer) 1931, "showMarkSizingOptions");
     map.put( (Integer) 1932, "useSizeFieldCaption");
     map.put( (Integer) 1933, "isLicensedAndRegistered");
     map.put( (Integer) 1934, "isTableauRunning");
     map.put( (Integer) 1935, "setNewDatasourceActive");
     map.put( (Integer) 1936, "allowCustomLabel" );
     map.put( (Integer) 1937, "isMostRecentModeValid" );
     map.put( (Integer) 1938, "mustShowLabels" );
     map.put( (Integer) 1939, "showRunningOrderLabels" );
     map.put( (Integer) 1940, "isDroppedFile" );
     map.put( (Integer) 1941, "isInitialized" );
     map.put( (Integer) 1942, "includeDashboard" );
     map.put( (Integer) 1943, "childrenCanResize" );
     map.put( (Integer) 1944, "displayExportAsDetail" );
     map.put( (Integer) 1945, "isSuppressed" );
     map.put( (Integer) 1946, "isCoordinator" );
     map.put( (Integer) 1947, "resultsAreRelevant" );
     map.put( (Integer) 1948, "shouldRefreshSemanticModel" );
     map.put( (Integer) 1949, "shouldSwapAxes" );
     map.put( (Integer) 1950, "nlpDatavalueBool" );
     map.put( (Integer) 1951, "nlpFieldIsHidden" );
     map.put( (Integer) 1952, "nlpFieldIsInvalid" );
     map.put( (Integer) 1953, "nlpFieldIsAutogenerated" );
     map.put( (Integer) 1954, "nlpFieldValueIsNull" );
     map.put( (Integer) 1955, "nlpIndexingDisabled" );
     map.put( (Integer) 1956, "nlpLinkDeleted" );
     map.put( (Integer) 1957, "ncvBoolean" );
     map.put( (Integer) 1958, "successfulSlackPost" );
     map.put( (Integer) 1959, "densityRecompute" );
     map.put( (Integer) 1960, "skippedUd" );
     map.put( (Integer) 1961, "skippedUm" );
     map.put( (Integer) 1962, "explainAllFields" );
     map.put( (Integer) 1963, "explainDataUatuIntegrationFeatureFlag" );
     map.put( (Integer) 1964, "enableExplainDataForViewers" );
     map.put( (Integer) 1965, "viewDataButtonEnabled" );
     map.put( (Integer) 1966, "viewDataPermissionEnabled" );
     // Code 1967 gets no entry here, so a lookup of 1967 in a map filled only by this method finds
     // nothing. The same happens for 1970 and 1974. The range named above is therefore 500 codes
     // (2318 - 1816 + 1 = 503, minus these three gaps), not 503.
     map.put( (Integer) 1968, "boolMap" );
     map.put( (Integer) 1969, "canFastFilterMap" );
     // Code 1970 is skipped, like 1967 above, so 1969 and 1971 are neighbours in code order only.
     map.put( (Integer) 1971, "checkedMenuItems" );
     map.put( (Integer) 1972, "includedSheetValues" );
     map.put( (Integer) 1973, "sortOrderVector" );
     // Code 1974 is skipped; the entries from here on continue without further gaps up to 2318.
     map.put( (Integer) 1975, "accessToken" );
     map.put( (Integer) 1976, "actionName" );
     map.put( (Integer) 1977, "actionSourceText" );
     map.put( (Integer) 1978, "actionTypeAsString" );
     // This name is stored exactly as written, underscore included. Anything that relies on every
     // value here being strict camel case has to allow for this entry.
     map.put( (Integer) 1979, "active_tab" );
     map.put( (Integer) 1980, "addInFeatureName" );
     map.put( (Integer) 1981, "addInId" );
     map.put( (Integer) 1982, "addInInstanceId" );
     map.put( (Integer) 1983, "addInName" );
     map.put( (Integer) 1984, "addInLocale" );
     map.put( (Integer) 1985, "addInLanguage" );
     map.put( (Integer) 1986, "aggregationDisplayName" );
     map.put( (Integer) 1987, "analyticsExtensionTableScriptText" );
     map.put( (Integer) 1988, "animationDurationDescription" );
     map.put( (Integer) 1989, "cloudProvider" );
     map.put( (Integer) 1990, "extensionAuthorName" );
     map.put( (Integer) 1991, "extensionAuthorWebsite" );
     map.put( (Integer) 1992, "extensionVersion" );
     map.put( (Integer) 1993, "extensionManifestPath" );
     map.put( (Integer) 1994, "extensionManifestContents" );
     map.put( (Integer) 1995, "extensionUrl" );
     map.put( (Integer) 1996, "apiVersion" );
     map.put( (Integer) 1997, "altText" );
     map.put( (Integer) 1998, "anchorDate" );
     map.put( (Integer) 1999, "annotationRes" );
     // The code, not alphabetical position, fixes each name. readId sits at 2000 among the "a"
     // names. Inserting a new name in alphabetical order must leave the existing numbers alone, or
     // every stored code after it would resolve to a different name.
     map.put( (Integer) 2000, "readId" );
     map.put( (Integer) 2001, "annotationText" );
     map.put( (Integer) 2002, "archiveDirectory" );
     map.put( (Integer) 2003, "archiveFullPath" );
     map.put( (Integer) 2004, "atTheLevelInvalidFieldCaption" );
     map.put( (Integer) 2005, "attribute" );
     map.put( (Integer) 2006, "acSubstring" );
     map.put( (Integer) 2007, "autosaveFileId" );
     map.put( (Integer) 2008, "autosaveTimerInterval" );
     map.put( (Integer) 2009, "baseColumnCaption" );
     map.put( (Integer) 2010, "buttonCommandContent" );
     map.put( (Integer) 2011, "buttonObjectClickAction" );
     map.put( (Integer) 2012, "buttonObjectClickActionMetadata" );
     map.put( (Integer) 2013, "buttonObjectImagePath" );
     map.put( (Integer) 2014, "buttonObjectTooltipText" );
     map.put( (Integer) 2015, "calcEditorCaption" );
     map.put( (Integer) 2016, "cardParameter" );
     map.put( (Integer) 2017, "cardTypeString" );
     map.put( (Integer) 2018, "carouselXml" );
     map.put( (Integer) 2019, "contentSecurityPolicy" );
     map.put( (Integer) 2020, "colorPaletteId" );
     map.put( (Integer) 2021, "colorPaletteName" );
     map.put( (Integer) 2022, "colorSwatch" );
     map.put( (Integer) 2023, "commandName");
     map.put( (Integer) 2024, "commandsLogKey");
     map.put( (Integer) 2025, "dataValueCompact");
     map.put( (Integer) 2026, "confidenceLevelValue");
     map.put( (Integer) 2027, "contents");
     map.put( (Integer) 2028, "countDistinctStr" );
    // Indentation changes from here on, but the entries keep the same form and the codes continue
    // in sequence from 2028.
    map.put( (Integer) 2029, "createdAt" );
    map.put( (Integer) 2030, "crossTabFilepath" );
    map.put( (Integer) 2031, "cssMargin" );
    map.put( (Integer) 2032, "cssWhitespace" );
    map.put( (Integer) 2033, "cssFontRules" );
    map.put( (Integer) 2034, "customFieldName" );
    map.put( (Integer) 2035, "customMenuItemId" );
    map.put( (Integer) 2036, "customSourceFieldName" );
    map.put( (Integer) 2037, "dbPassword" );
    map.put( (Integer) 2038, "dbUsername" );
    map.put( (Integer) 2039, "dashboardObjectLibraryTypeLocalizedName" );
    map.put( (Integer) 2040, "dataAlertConditionText" );
    map.put( (Integer) 2041, "dataAlertMeasureText" );
    map.put( (Integer) 2042, "dataAlertSpecSerializedText" );
    map.put( (Integer) 2043, "dataAlertDefaultSubject" );
    map.put( (Integer) 2044, "dataAlertThresholdText" );
    map.put( (Integer) 2045, "datagridSortColumnName" );
    map.put( (Integer) 2046, "dataOrientationDescription");
    map.put( (Integer) 2047, "dataOrientationLinkText" );
    map.put( (Integer) 2048, "dataOrientationLinkUrl");
    map.put( (Integer) 2049, "dataServerConnectionError");
    map.put( (Integer) 2050, "databaseFilter");
    map.put( (Integer) 2051, "databaseFilterPrompt");
    map.put( (Integer) 2052, "datasourceConnectionXml" );
    map.put( (Integer) 2053, "datasourceDisplayText" );
    map.put( (Integer) 2054, "datasourceLuid" );
    map.put( (Integer) 2055, "datasourceName" );
    map.put( (Integer) 2056, "datasourceRanking" );
    map.put( (Integer) 2057, "datasourceRpcMsg");
    map.put( (Integer) 2058, "datasourceUrl");
    map.put( (Integer) 2059, "datasourceUsername");
    map.put( (Integer) 2060, "dataSourceCreationError" );
    map.put( (Integer) 2061, "dateFormat");
    map.put( (Integer) 2062, "datePart");
    map.put( (Integer) 2063, "dateTimeServerFormat" );
    map.put( (Integer) 2064, "datePartAbbrev");
    map.put( (Integer) 2065, "defaultHierarchyName");
    map.put( (Integer) 2066, "defaultMenuItemKey" );
    map.put( (Integer) 2067, "defaultValueFieldError" );
    // The value is the literal name "delimiter". It is a key name here, not a separator character
    // used by this method.
    map.put( (Integer) 2068, "delimiter" );
    map.put( (Integer) 2069, "descriptiveText" );
    map.put( (Integer) 2070, "desktopAnalyticsExtensionsUrl");
    map.put( (Integer) 2071, "deviceName");
    map.put( (Integer) 2072, "deviceType");
    map.put( (Integer) 2073, "diAssetName" );
    map.put( (Integer) 2074, "diAssetParentName" );
    map.put( (Integer) 2075, "diAssetParentType" );
    map.put( (Integer) 2076, "diDescription" );
    map.put( (Integer) 2077, "displayName" );
    map.put( (Integer) 2078, "displayPath");
    map.put( (Integer) 2079, "displayedContentType");
    map.put( (Integer) 2080, "distributionValueString" );
    map.put( (Integer) 2081, "docDashboardObjectTypeString" );
    map.put( (Integer) 2082, "dqwAssetDisplayName" );
    map.put( (Integer) 2083, "dqwAssetId" );
    map.put( (Integer) 2084, "dqwAssetType" );
    map.put( (Integer) 2085, "dqwAuthorDisplayName" );
    map.put( (Integer) 2086, "dqwAuthorDomain" );
    map.put( (Integer) 2087, "dqwAuthorEmail" );
    map.put( (Integer) 2088, "dqwLuid" );
    map.put( (Integer) 2089, "dataQualityWarningMessage" );
    map.put( (Integer) 2090, "dataQualityWarningType" );
    map.put( (Integer) 2091, "drillPathName" );
    map.put( (Integer) 2092, "draftProducerToken" );
    map.put( (Integer) 2093, "elementInstanceId" );
    map.put( (Integer) 2094, "embeddedTitle" );
    map.put( (Integer) 2095, "enterValueText" );
    map.put( (Integer) 2096, "escapeString" );
    map.put( (Integer) 2097, "exdPaneGuid");
    map.put( (Integer) 2098, "exdMeasureGuid" );
    map.put( (Integer) 2099, "exdExplanationGuid" );
    map.put( (Integer) 2100, "exdVizGuid" );
    map.put( (Integer) 2101, "exdAcdGuid" );
    map.put( (Integer) 2102, "extensionContextMenuId" );
    map.put( (Integer) 2103, "extensionContextMenuText" );
    map.put( (Integer) 2104, "extensionDialogPayload" );
    map.put( (Integer) 2105, "extensionDialogUrl" );
    // The extSvc entries run from 2106 to 2113 with no gaps, although 2110 breaks their otherwise
    // alphabetical order. Lookups depend only on each code, so this order has no effect on
    // results.
    map.put( (Integer) 2106, "extSvcConfigHost");
    map.put( (Integer) 2107, "extSvcConfigPassword");
    map.put( (Integer) 2108, "extSvcConfigPort");
    map.put( (Integer) 2109, "extSvcConnectTimeout");
    map.put( (Integer) 2110, "extSvcConfigPrevHost" );
    map.put( (Integer) 2111, "extSvcConfigUsername");
    map.put( (Integer) 2112, "extSvcConfigType");
    map.put( (Integer) 2113, "extSvcConnectionId");
    map.put( (Integer) 2114, "extractCurrentIncrementalRefreshColumn" );
    map.put( (Integer) 2115, "extractCurrentSelectedTable" );
    map.put( (Integer) 2116, "extractLearnMoreUrlMultiTable" );
    map.put( (Integer) 2117, "extractLearnMoreUrlSingleTable" );
    map.put( (Integer) 2118, "extractSelectedAggregateDate" );
    map.put( (Integer) 2119, "extractSamplingDropdownSelection" );
    map.put( (Integer) 2120, "extractUpdateTime" );
    map.put( (Integer) 2121, "extractUpdateTimestamp" );
    map.put( (Integer) 2122, "externalMenuItemId" );
    map.put( (Integer) 2123, "featureFlag" );
    map.put( (Integer) 2124, "fieldCaptionForReset" );
    map.put( (Integer) 2125, "fieldDisplayText" );
    map.put( (Integer) 2126, "fieldFolderName" );
    map.put( (Integer) 2127, "fieldLabel" );
    map.put( (Integer) 2128, "fieldName" );
    map.put( (Integer) 2129, "fileUtfEncoding" );
    map.put( (Integer) 2130, "fileId" );
    map.put( (Integer) 2131, "fileName" );
    map.put( (Integer) 2132, "filePath" );
    map.put( (Integer) 2133, "providerExtensions" );
    map.put( (Integer) 2134, "fileRejectionReason" );
    // As with 2068, this is only a parameter name. The method does not read or use any separator.
    map.put( (Integer) 2135, "fileSeparator" );
    map.put( (Integer) 2136, "filterSearchDomain" );
    map.put( (Integer) 2137, "filterSpec" );
    map.put( (Integer) 2138, "fixedValueFormatted" );
    map.put( (Integer) 2139, "folderName" );
    map.put( (Integer) 2140, "fontName" );
    map.put( (Integer) 2141, "formatString" );
    map.put( (Integer) 2142, "formattedDisplayString" );
    map.put( (Integer) 2143, "formattedIncrement" );
    map.put( (Integer) 2144, "formattedMax" );
    map.put( (Integer) 2145, "formattedMin" );
    map.put( (Integer) 2146, "formattedValue" );
    // 2147 through 2149 follow 2146 by code, not by alphabetical order of their names, so sorting
    // these lines by name would not change the map.
    map.put( (Integer) 2147, "formattedCenter" );
    map.put( (Integer) 2148, "formattedEnd" );
    map.put( (Integer) 2149, "formattedStart" );
    map.put( (Integer) 2150, "pairedFormattedValue" );
    map.put( (Integer) 2151, "frameAttr" );
    map.put( (Integer) 2152, "guid" );
    map.put( (Integer) 2153, "galleryExtensionId" );
    map.put( (Integer) 2154, "geographicSearchCandidateDisplayName" );
    map.put( (Integer) 2155, "geographicSearchCandidateParentName" );
    map.put( (Integer) 2156, "geographicSearchCandidateType" );
    map.put( (Integer) 2157, "geographicSearchLocale" );
    map.put( (Integer) 2158, "geographicSearchSearchString" );
    map.put( (Integer) 2159, "geographicSearchUilocale" );
    map.put( (Integer) 2160, "graphId" );
    map.put( (Integer) 2161, "iconRes" );
    map.put( (Integer) 2162, "imageDialogId" );
    map.put( (Integer) 2163, "imageHash" );
    map.put( (Integer) 2164, "imageName" );
    map.put( (Integer) 2165, "imageRes" );
    map.put( (Integer) 2166, "includesSiblingsPrompt" );
    map.put( (Integer) 2167, "includesSubfoldersPrompt" );
    map.put( (Integer) 2168, "incrementalScheduleIds" );
    map.put( (Integer) 2169, "invalidObjectTooltip" );
    map.put( (Integer) 2170, "invariantKeyword" );
    map.put( (Integer) 2171, "joinOperator" );
    map.put( (Integer) 2172, "joinExpression" );
    map.put( (Integer) 2173, "keyId" );
    map.put( (Integer) 2174, "pairedLabel" );
    map.put( (Integer) 2175, "lastComputedCalculation");
    map.put( (Integer) 2176, "lastPublishedAt");
    map.put( (Integer) 2177, "layerTitle");
    map.put( (Integer) 2178, "layerTitleDefault" );
    map.put( (Integer) 2179, "layoutId" );
    map.put( (Integer) 2180, "leftJoinExpressionFormula");
    map.put( (Integer) 2181, "leftJoinExpression");
    map.put( (Integer) 2182, "limitCountExpression" );
    map.put( (Integer) 2183, "linkTarget" );
    map.put( (Integer) 2184, "locale" );
    map.put( (Integer) 2185, "localeLanguageIsoCode" );
    map.put( (Integer) 2186, "localeFalseValue" );
    map.put( (Integer) 2187, "localeTrueValue");
    map.put( (Integer) 2188, "localizedKeyword");
    map.put( (Integer) 2189, "mapDataLayerId");
    map.put( (Integer) 2190, "mapDataLayerAreaTypeId" );
    map.put( (Integer) 2191, "mapDataLayerPaletteId" );
    map.put( (Integer) 2192, "mapDataLayerCategory" );
    map.put( (Integer) 2193, "mapFeatureLayerGroupId" );
    map.put( (Integer) 2194, "mapStyleId" );
    map.put( (Integer) 2195, "mapScaleReadoutString" );
    map.put( (Integer) 2196, "mapScaleTooltipString" );
    map.put( (Integer) 2197, "mapSourceName" );
    map.put( (Integer) 2198, "mapServiceDetails" );
    map.put( (Integer) 2199, "mapServiceDisplayName" );
    map.put( (Integer) 2200, "mapServiceId" );
    map.put( (Integer) 2201, "mapServicePath" );
    map.put( (Integer) 2202, "mapServiceType" );
    map.put( (Integer) 2203, "maxLabel" );
    map.put( (Integer) 2204, "measureDisplayName" );
    map.put( (Integer) 2205, "measureFormatString" );
    map.put( (Integer) 2206, "measureTableCalcTooltip" );
    map.put( (Integer) 2207, "measuresHeaderName" );
    map.put( (Integer) 2208, "metricDateValue" );
    map.put( (Integer) 2209, "notificationId" );
    map.put( (Integer) 2210, "metricDataValueSerialized" );
    map.put( (Integer) 2211, "sessionToken" );
    map.put( (Integer) 2212, "metricDatetimeValue" );
    map.put( (Integer) 2213, "message" );
    map.put( (Integer) 2214, "minLabel" );
    map.put( (Integer) 2215, "modelDescriptionParagraph" );
    map.put( (Integer) 2216, "modConnDialogSigninMode" );
    map.put( (Integer) 2217, "modConnDialogExceptionMode" );
    map.put( (Integer) 2218, "nameTemplate" );
    map.put( (Integer) 2219, "negativeValuesSampleString" );
    map.put( (Integer) 2220, "nestedSortDescription" );
    map.put( (Integer) 2221, "nestedSortDescriptionTooltip" );
    map.put( (Integer) 2222, "newDrillPath" );
    map.put( (Integer) 2223, "newFieldFolderName" );
    map.put( (Integer) 2224, "newSelectedSourceFieldDisplayText" );
    map.put( (Integer) 2225, "newSelectedSourceDataSourceName" );
    map.put( (Integer) 2226, "newSelectedSourceDataSourceDisplayText" );
    map.put( (Integer) 2227, "newSelectedTargetDataSourceName" );
    map.put( (Integer) 2228, "newSelectedTargetDataSourceDisplayText" );
    map.put( (Integer) 2229, "newTableAlias" );
    map.put( (Integer) 2230, "nlpCurrentSynonym" );
    map.put( (Integer) 2231, "nlpPreviousSynonym" );
    map.put( (Integer) 2232, "unformattedValue" );
    map.put( (Integer) 2233, "oauthUsername" );
    map.put( (Integer) 2234, "objectGraphHelpUrl" );
    map.put( (Integer) 2235, "objectName" );
    map.put( (Integer) 2236, "objectOverrideMessage" );
    map.put( (Integer) 2237, "oldTableAlias" );
    map.put( (Integer) 2238, "operatingSystem" );
    map.put( (Integer) 2239, "originalFilePath" );
    map.put( (Integer) 2240, "originalFileVersion" );
    map.put( (Integer) 2241, "overrideSchema" );
    map.put( (Integer) 2242, "paneDescrKey");
    map.put( (Integer) 2243, "parentName" );
    map.put( (Integer) 2244, "parentTable" );
    map.put( (Integer) 2245, "parentFilePath" );
    map.put( (Integer) 2246, "patternFilterString" );
    map.put( (Integer) 2247, "pendingCalcName");
    map.put( (Integer) 2248, "percentilesString" );
    map.put( (Integer) 2249, "platform" );
    map.put( (Integer) 2250, "projectDescription" );
    map.put( (Integer) 2251, "projectId" );
    map.put( (Integer) 2252, "projectName" );
    map.put( (Integer) 2253, "propertyName" );
    map.put( (Integer) 2254, "proposedName" );
    map.put( (Integer) 2255, "publishedName" );
    map.put( (Integer) 2256, "publishedUrl" );
    map.put( (Integer) 2257, "quickFilterTitleCaption" );
    // 2258 through 2261 are four separate codes. Adding another value name in this block needs a
    // new unused code, not one of these.
    map.put( (Integer) 2258, "diffValue" );
    map.put( (Integer) 2259, "maxValue" );
    map.put( (Integer) 2260, "minValue" );
    map.put( (Integer) 2261, "stepValue" );
    map.put( (Integer) 2262, "recoveredFilePath" );
    map.put( (Integer) 2263, "referenceLineId" );
    map.put( (Integer) 2264, "cardinalityUrl" );
    map.put( (Integer) 2265, "editRelationshipUrl" );
    map.put( (Integer) 2266, "relativeDateFilterText" );
    map.put( (Integer) 2267, "refreshableParameterDomainFieldError");
    map.put( (Integer) 2268, "replaceFieldPrompt");
    map.put( (Integer) 2269, "repositoryRevision");
    map.put( (Integer) 2270, "rightJoinExpressionFormula");
    map.put( (Integer) 2271, "rightJoinExpression");
    map.put( (Integer) 2272, "rootPath");
    map.put( (Integer) 2273, "runtimeAnimationDatastore" );
    map.put( (Integer) 2274, "runtimeRenderInputDatastore" );
    map.put( (Integer) 2275, "runtimeLayoutInputDatastore" );
    map.put( (Integer) 2276, "runtimeVtl" );
    map.put( (Integer) 2277, "runtimeDatastoreUpdater" );
    map.put( (Integer) 2278, "sampleData" );
    map.put( (Integer) 2279, "selectedMapServiceId" );
    map.put( (Integer) 2280, "selectedMapServiceName" );
    map.put( (Integer) 2281, "selectedMapServiceUrl" );
    map.put( (Integer) 2282, "sessionStorageId" );
    map.put( (Integer) 2283, "semanticModelRpcMsg" );
    map.put( (Integer) 2284, "scheduleIds" );
    map.put( (Integer) 2285, "fieldIconRes" );
    map.put( (Integer) 2286, "screenName" );
    map.put( (Integer) 2287, "command" );
    map.put( (Integer) 2288, "selectedValue" );
    map.put( (Integer) 2289, "shapeName" );
    map.put( (Integer) 2290, "sheetId" );
    map.put( (Integer) 2291, "showDataFormattedTable" );
    map.put( (Integer) 2292, "showDataTable" );
    map.put( (Integer) 2293, "showDataTableId" );
    map.put( (Integer) 2294, "showDataTableCaption" );
    map.put( (Integer) 2295, "simpleCommand" );
    map.put( (Integer) 2296, "siteLuid");
    map.put( (Integer) 2297, "sortModeCaption");
    map.put( (Integer) 2298, "sourceDatasourceName" );
    map.put( (Integer) 2299, "sourceName" );
    map.put( (Integer) 2300, "sourceText" );
    map.put( (Integer) 2301, "specialValueText" );
    map.put( (Integer) 2302, "staticImage" );
    map.put( (Integer) 2303, "staticAssetsPath" );
    map.put( (Integer) 2304, "storyPointBase" );
    map.put( (Integer) 2305, "storyPointCaption" );
    map.put( (Integer) 2306, "storyboard" );
    map.put( (Integer) 2307, "styledLabel" );
    map.put( (Integer) 2308, "summaryCaption" );
    map.put( (Integer) 2309, "summaryField" );
    map.put( (Integer) 2310, "svgImage" );
    map.put( (Integer) 2311, "synonym" );
    map.put( (Integer) 2312, "tableRange" );
    map.put( (Integer) 2313, "tableAliasForUnion");
    map.put( (Integer) 2314, "tableauServer");
    map.put( (Integer) 2315, "tableauServerPort");
    map.put( (Integer) 2316, "tableauVersion");
    map.put( (Integer) 2317, "tableFilter");
    map.put( (Integer) 2318, "tableFilterPrompt");
   }

  // Maps document parameter ids to their camel-case parameter names.
  private static void AddParams3(Map<Integer, String> p) {
      // Ids go in ascending from 2319 to 2831, one string each. The caller supplies and owns the
      // map. A null map throws NullPointerException on this first put. A map that rejects changes
      // throws UnsupportedOperationException here.
      p.put(2319, "tagsLabel");
      p.put(2320, "target");
      p.put(2321, "targetDatasourceName");
      p.put(2322, "tableTitle");
      p.put(2323, "telemetryEnvironment");
      p.put(2324, "thumbnailGroup");
      p.put(2325, "thumbnailUri");
      p.put(2326, "thumbnailUser");
      p.put(2327, "timeFormat");
      p.put(2328, "timestampDisplayName");
      p.put(2329, "timestampFormatString");
      p.put(2330, "traceId");
      p.put(2331, "trendLineErrorString");
      p.put(2332, "trendLineModelFormula");
      p.put(2333, "unionedTableName");
      p.put(2334, "updatedAt");
      p.put(2335, "urlPreview");
      p.put(2336, "urlString");
      p.put(2337, "urlTest");
      p.put(2338, "urlValidationMessage");
      p.put(2339, "urlDataValuesLearnMore");
      p.put(2340, "userIdentifier");
      p.put(2341, "userLuid");
      p.put(2342, "validationMessage");
      p.put(2343, "verifiedUnformattedValue");
      p.put(2344, "versionName");
      p.put(2345, "versionNameRest");
      p.put(2346, "viewDataDialogTitle");
      p.put(2347, "viewDataTableCaption");
      p.put(2348, "viewDataTableId");
      p.put(2349, "workbookFullPath");
      p.put(2350, "workbookId");
      p.put(2351, "workbookLastEditedAtTime");
      p.put(2352, "workbookPublishedAsUrl");
      p.put(2353, "workbookVizportalId");
      p.put(2354, "workgroupSessionId");
      p.put(2355, "windowTitle");
      p.put(2356, "xsrfToken");
      p.put(2357, "zoneName");
      p.put(2358, "zoneParam");
      p.put(2359, "serializedXml");
      p.put(2360, "zoneCopyData");
      p.put(2361, "zoneFriendlyName");
      p.put(2362, "zoneTypeString");
      p.put(2363, "dataAlertErrorText");
      p.put(2364, "dsSubClass");
      p.put(2365, "datasourceNames");
      p.put(2366, "debugCommandLine");
      p.put(2367, "debugLogPath");
      p.put(2368, "debugOsVersion");
      p.put(2369, "debugUsername");
      p.put(2370, "errorMessage");
      p.put(2371, "errorStackTrace");
      p.put(2372, "errorString");
      p.put(2373, "eventMessage");
      p.put(2374, "eventTimestamp");
      p.put(2375, "factorsStr");
      p.put(2376, "formattedFamilyName");
      p.put(2377, "funcSig");
      p.put(2378, "funcTooltip");
      p.put(2379, "helpContents");
      p.put(2380, "mapAttributionText");
      p.put(2381, "mapAttributionText2");
      p.put(2382, "mapAttributionTextSize");
      p.put(2383, "mapAttributionUrl");
      p.put(2384, "mapAttributionUrl2");
      p.put(2385, "mapLayerRequest");
      p.put(2386, "mapServerKey");
      p.put(2387, "mapTileServer");
      p.put(2388, "mapTileUrl");
      p.put(2389, "mapFullTileUrl");
      p.put(2390, "paneType");
      p.put(2391, "percentagesStr");
      p.put(2392, "publishErrorMessage");
      p.put(2393, "tdePath");
      p.put(2394, "uiAutomationComponentName");
      p.put(2395, "uiAutomationEndTime");
      p.put(2396, "uiAutomationName");
      p.put(2397, "uiAutomationStartTime");
      p.put(2398, "uiAutomationValue");
      p.put(2399, "wmsConnectionName");
      p.put(2400, "wmsOldConnectionName");
      p.put(2401, "wmsServerUrl");
      p.put(2402, "aboutBuildVersion");
      p.put(2403, "actionFields");
      p.put(2404, "allowedDataSourcesByName");
      p.put(2405, "appAboutVersion");
      p.put(2406, "appBuildBranchName");
      p.put(2407, "appBuildVersion");
      p.put(2408, "appExternalVersion");
      p.put(2409, "appName");
      p.put(2410, "appProductVersion");
      p.put(2411, "originalVersion");
      p.put(2412, "atTheLevelSpecialCaption");
      p.put(2413, "acCalc");
      p.put(2414, "csvPath");
      p.put(2415, "commandNamespace");
      p.put(2416, "condition");
      p.put(2417, "conditionSummary");
      p.put(2418, "confirmationMsg");
      p.put(2419, "dashboardType");
      p.put(2420, "datasourceFileName");
      p.put(2421, "decimalMark");
      p.put(2422, "dialogShortInfoText");
      p.put(2423, "dialogInfoText");
      p.put(2424, "infoText");
      p.put(2425, "dropdownTitle");
      p.put(2426, "dstPath");
      p.put(2427, "endSelectionCaption");
      p.put(2428, "errorDialogTitle");
      p.put(2429, "errorHelpLink");
      p.put(2430, "errorShortMessage");
      p.put(2431, "filterSearchQuery");
      p.put(2432, "functionHelp");
      p.put(2433, "galleryApiUrl");
      p.put(2434, "galleryProductEdition");
      p.put(2435, "galleryProductLanguageCode");
      p.put(2436, "galleryWebsiteUrl");
      p.put(2437, "ipgExtensionsRootUrl");
      p.put(2438, "issueHelperLinks");
      p.put(2439, "largeUnitDisplay");
      p.put(2440, "learnMoreHelpLink");
      p.put(2441, "helpLink");
      p.put(2442, "helpLinkText");
      p.put(2443, "limit");
      p.put(2444, "limitSummary");
      p.put(2445, "mapScaleReadoutUnit");
      p.put(2446, "measuresDimension");
      p.put(2447, "mimeType");
      p.put(2448, "notificationMsg");
      p.put(2449, "pageTitle");
      p.put(2450, "patternSummary");
      p.put(2451, "queryDetails");
      p.put(2452, "refLineId");
      p.put(2453, "refLinePairedId");
      p.put(2454, "replaceText");
      p.put(2455, "restartEverySpecialCaption");
      p.put(2456, "root");
      p.put(2457, "selectionSummary");
      p.put(2458, "baseSheetAttributeKey");
      p.put(2459, "baseSheetAttributeValue");
      p.put(2460, "smallUnitDisplay");
      p.put(2461, "sourceCaption");
      p.put(2462, "srcPath");
      p.put(2463, "startSelectionCaption");
      p.put(2464, "subtitle");
      p.put(2465, "tableauServerSiteName");
      p.put(2466, "targetCaption");
      p.put(2467, "thumbnailPath");
      p.put(2468, "urlAddress");
      p.put(2469, "verboseName");
      p.put(2470, "viewId");
      p.put(2471, "sheetLuid");
      p.put(2472, "warning1");
      p.put(2473, "warning2");
      p.put(2474, "clearBehaviorFixedValueErrorMessage");
      // These three values contain underscores and are stored exactly as written, because nothing
      // here converts them. A lookup by name must use the underscore form. For example, 2477 maps
      // to xsrf_token while 2356 maps to xsrfToken, and they are different strings.
      p.put(2475, "refresh_token");
      p.put(2476, "token_type");
      p.put(2477, "xsrf_token");
      p.put(2478, "axisSubtitle");
      p.put(2479, "axisTitle");
      p.put(2480, "tickMarkOriginDataValue");
      p.put(2481, "tickMarkOriginDataValueNoTime");
      p.put(2482, "tickMarkSpacingDataValue");
      p.put(2483, "extractActionLocalized");
      p.put(2484, "extractSource");
      p.put(2485, "fileContents");
      p.put(2486, "saveImagePath");
      p.put(2487, "widgetUniqueId");
      p.put(2488, "datePropertiesDisplayText");
      p.put(2489, "datePropertiesHelperText");
      p.put(2490, "eventName");
      p.put(2491, "exceptionType");
      p.put(2492, "searchPlaceholder");
      p.put(2493, "targetVersion");
      p.put(2494, "dataValueDisplayString");
      p.put(2495, "domainString");
      p.put(2496, "rawDataValueString");
      p.put(2497, "richTextDialogTitle");
      p.put(2498, "richTextContent");
      p.put(2499, "richTextDefaultContent");
      p.put(2500, "markSizeAsString");
      p.put(2501, "unitsLabel");
      p.put(2502, "emailAddress");
      p.put(2503, "firstName");
      p.put(2504, "lastName");
      p.put(2505, "summaryCardAvg");
      p.put(2506, "summaryCardCaption");
      p.put(2507, "summaryCardCount");
      p.put(2508, "summaryCardKurtosis");
      p.put(2509, "summaryCardMax");
      p.put(2510, "summaryCardMedian");
      p.put(2511, "summaryCardMin");
      p.put(2512, "summaryCardQuart1");
      p.put(2513, "summaryCardQuart3");
      p.put(2514, "summaryCardSkewness");
      p.put(2515, "summaryCardStdev");
      p.put(2516, "summaryCardSum");
      p.put(2517, "trendLineDialogTitle");
      p.put(2518, "linearFitTypeLabel");
      p.put(2519, "logFitTypeLabel");
      p.put(2520, "expFitTypeLabel");
      p.put(2521, "powerFitTypeLabel");
      p.put(2522, "polynomialFitTypeLabel");
      p.put(2523, "excludeColorLabel");
      p.put(2524, "enableConfidenceBandsLabel");
      p.put(2525, "forceInterceptZeroLabel");
      p.put(2526, "enableInstantAnalyticsLabel");
      p.put(2527, "enableTooltipLabel");
      p.put(2528, "exportAsVersionValue");
      p.put(2529, "exportAsVersionDisplayValue");
      p.put(2530, "exportAsVersionFriendlyName");
      p.put(2531, "mapboxStyleId");
      p.put(2532, "mapboxUrl");
      p.put(2533, "mapboxUsername");
      p.put(2534, "mapboxErrorMessage");
      p.put(2535, "mapboxOldStyleName");
      p.put(2536, "mapboxSelectedStyle");
      p.put(2537, "mapboxStyleName");
      p.put(2538, "mapboxAccessToken");
      p.put(2539, "mapboxBaseUrl");
      p.put(2540, "mapboxStyleUrl");
      p.put(2541, "mapboxStyleJsonUrl");
      p.put(2542, "mapCodeFilterKeyword");
      p.put(2543, "mapCode");
      p.put(2544, "mapLanguageCodePropertyKeyword");
      p.put(2545, "mapLanguageCode");
      p.put(2546, "mapDataRequestUrl");
      p.put(2547, "mapDataColorRamp");
      p.put(2548, "mapDataInsertAbove");
      p.put(2549, "mapDataOpacity");
      p.put(2550, "mapDataSourceLayer");
      p.put(2551, "nlpGraphId");
      p.put(2552, "nlpParentGraphId");
      p.put(2553, "nlpTdsLuid");
      p.put(2554, "nlpFieldConceptKey");
      p.put(2555, "nlpFieldLabel");
      p.put(2556, "nlpDatavalueString");
      p.put(2557, "nlpObjectName");
      p.put(2558, "nlpFolderName");
      p.put(2559, "nlpSchemaCaption");
      p.put(2560, "aggregationConceptId");
      p.put(2561, "arkLang");
      p.put(2562, "scopedArkLang");
      p.put(2563, "filterActiveRangeMax");
      p.put(2564, "filterActiveRangeMin");
      p.put(2565, "nlpInterpretationNlg");
      p.put(2566, "lensLuid");
      p.put(2567, "limitInputValue");
      p.put(2568, "limitDimensionLabel");
      p.put(2569, "limitMeasureLabel");
      p.put(2570, "nlpDebugMetadata");
      p.put(2571, "nlpDiscourse");
      p.put(2572, "nlpInfoMessage");
      p.put(2573, "nlpPerfData");
      p.put(2574, "nlpTextMetadataString");
      p.put(2575, "nlpVersion");
      p.put(2576, "nlpWidgetFieldGraphId");
      p.put(2577, "nlpQuery");
      p.put(2578, "sessionId");
      p.put(2579, "sortDimensionLabel");
      p.put(2580, "sortMeasureLabel");
      p.put(2581, "wildcardText");
      p.put(2582, "updatedMeasureLabel");
      p.put(2583, "nlpVizType");
      p.put(2584, "nlpShortId");
      p.put(2585, "ncvString");
      p.put(2586, "nlpFeedbackMessageBody");
      p.put(2587, "nlpFeedbackResult");
      p.put(2588, "slackChannel");
      p.put(2589, "slackMessageBody");
      p.put(2590, "tfsTemplateId");
      p.put(2591, "tfsTemplateData");
      p.put(2592, "tfsDefectFields");
      p.put(2593, "tfsDefectData");
      p.put(2594, "densityColorPalette");
      p.put(2595, "dataObjectModelObjectId");
      p.put(2596, "objectCaption");
      p.put(2597, "newObjectId");
      p.put(2598, "foreignObjectId");
      p.put(2599, "primaryObjectId");
      p.put(2600, "parentObjectId");
      p.put(2601, "childObjectId");
      p.put(2602, "sqlObjectConnectionName");
      p.put(2603, "objectModelWarning");
      p.put(2604, "exdDisabledMessage");
      p.put(2605, "explanationCaption");
      p.put(2606, "formattedActualMeasureOfRowsValue");
      p.put(2607, "formattedActualNumberOfRowsValue");
      p.put(2608, "formattedMeasureValueWithoutOutliers");
      p.put(2609, "formattedNumberOfOutlierRecords");
      p.put(2610, "formattedOutlierValue");
      p.put(2611, "formattedUncondMaxExpected");
      p.put(2612, "formattedUncondMinExpected");
      p.put(2613, "selectedMarkTitle");
      p.put(2614, "unvisDimPrimaryDisplayValue");
      p.put(2615, "vizCaptionBody");
      p.put(2616, "vizDataFormattedString");
      p.put(2617, "vizDataString");
      p.put(2618, "vizTitle");
      p.put(2619, "quickFilterCaption");
      p.put(2620, "fieldDataSource");
      p.put(2621, "tupleRef");
      p.put(2622, "vizapiInputJson");
      p.put(2623, "vizapiSvg");
      p.put(2624, "vizapiErrorMsg");
      p.put(2625, "vizapiWarningMsg");
      p.put(2626, "authProvider");
      p.put(2627, "displayFormatPrefix");
      p.put(2628, "displayFormatSuffix");
      p.put(2629, "separatorCharacters");
      p.put(2630, "localeFormatLabel");

      // 2631 gets no entry, so for a HashMap, get(2631) returns null unless the caller's map
      // already held that key. Each later jump in the sequence behaves the same way.
      p.put(2632, "authenticationSummary");
      p.put(2633, "btnCancelText");
      p.put(2634, "btnOkText");
      p.put(2635, "buttonText");
      p.put(2636, "calculationCaption");
      p.put(2637, "calculationDependencies");
      p.put(2638, "calculationFormula");
      p.put(2639, "checkPublishSummary");
      p.put(2640, "clusterModelText");
      p.put(2641, "clusterSummaryScaledText");
      p.put(2642, "clusterSummaryText");
      p.put(2643, "columnCaption");
      p.put(2644, "currentDatePeriodLabel");
      p.put(2645, "currentToDateLabel");
      p.put(2646, "datasourceCaption");
      p.put(2647, "dateRangeLabel");
      p.put(2648, "defaultCaption");
      p.put(2649, "displayText");
      p.put(2650, "dragDescription");
      p.put(2651, "exceptionMessage");
      p.put(2652, "explanation");
      p.put(2653, "externalMenuItemText");
      p.put(2654, "fieldCaption");
      p.put(2655, "defaultValueFieldCaption");
      p.put(2656, "sourceFieldCaption");
      p.put(2657, "fieldSummary");
      p.put(2658, "fieldSummaryLabel");
      p.put(2659, "filterDescription");
      p.put(2660, "filterName");
      p.put(2661, "forecastModelText");
      p.put(2662, "forecastSummaryPctText");
      p.put(2663, "forecastSummaryText");
      p.put(2664, "hasActiveExtractText");
      p.put(2665, "htmlColor");
      p.put(2666, "includeLocalFilesCheckedWarning");
      p.put(2667, "includeLocalFilesWarning");
      p.put(2668, "invalidFieldCaption");
      p.put(2669, "lastDatePeriodLabel");
      p.put(2670, "language");
      p.put(2671, "lastNDatePeriodsLabel");
      p.put(2672, "summary");
      p.put(2673, "loadedExistingObjectWarning");
      p.put(2674, "manageDatasourcesSummary");
      p.put(2675, "modalDialog");
      p.put(2676, "newDatasourceCaption");
      p.put(2677, "nextDatePeriodLabel");
      p.put(2678, "nextNDatePeriodsLabel");
      p.put(2679, "permissionsButtonLabel");
      p.put(2680, "permissionsEditorRoleId");
      p.put(2681, "permissionsLabel");
      p.put(2682, "perspectiveCaption");
      p.put(2683, "publishButtonLabel");
      p.put(2684, "publishChoiceLabel");
      p.put(2685, "publishObjectViewsSummary");
      p.put(2686, "publishedConnectionLuid");
      p.put(2687, "publishedConnectionName");
      p.put(2688, "qualifiedFieldCaption");
      p.put(2689, "refreshableDomainFieldCaption");
      p.put(2690, "relationshipTooltipText");
      p.put(2691, "resetObjectAttributesWarning");
      p.put(2692, "rowCountCaption");
      p.put(2693, "schemaViewerFieldCaption");
      p.put(2694, "serverCaption");
      p.put(2695, "sizeModeName");
      p.put(2696, "sourceDatasourceCaption");
      p.put(2697, "summaryText");
      p.put(2698, "syncClientUseExtractLabel");
      p.put(2699, "tableauEdition");
      p.put(2700, "targetDatasourceCaption");
      p.put(2701, "text");
      p.put(2702, "showMarkLabelsControlLabel");
      p.put(2703, "timeIntelligenceCaption");
      p.put(2704, "thumbnailUserName");
      p.put(2705, "titleString");
      p.put(2706, "tooltipText");
      p.put(2707, "pairedTooltipText");
      p.put(2708, "updatedCalculationCaption");
      p.put(2709, "updatedCalculationFormula");
      p.put(2710, "userCaption");
      p.put(2711, "warningTooltipText");
      p.put(2712, "urlText");
      // 2713 gets no entry. From here through 2722, every value names a file or a file name base.
      p.put(2714, "datasourceFile");
      p.put(2715, "file");
      p.put(2716, "filenameBase");
      p.put(2717, "newFile");
      p.put(2718, "originalFile");
      p.put(2719, "outputFile");
      p.put(2720, "sampleFilename");
      p.put(2721, "workbookFile");
      p.put(2722, "manifestFile");
      // 2723 gets no entry. The four values from here to 2727 all end in Key.
      p.put(2724, "imageKey");
      p.put(2725, "overlayImageKey");
      p.put(2726, "tempfileKey");
      p.put(2727, "resultKey");
      // 2728 gets no entry. The values from 2729 to 2740 name sheets, dashboards, worksheets or
      // the workbook.
      p.put(2729, "capturedSheet");
      p.put(2730, "currentSheet");
      p.put(2731, "dashboard");
      p.put(2732, "ensureSheetName");
      p.put(2733, "newSheet");
      p.put(2734, "sheet");
      p.put(2735, "sheetName");
      p.put(2736, "sourceDashboard");
      p.put(2737, "sourceSheet");
      p.put(2738, "targetSheet");
      p.put(2739, "workbookName");
      p.put(2740, "worksheet");
      // 2741 gets no entry. The values from 2742 to 2751 name links or URLs.
      p.put(2742, "baseViewThumbLink");
      p.put(2743, "blogLink");
      p.put(2744, "cacheUrl");
      p.put(2745, "downloadLink");
      p.put(2746, "repositoryUrl");
      p.put(2747, "sourceRepositoryUrl");
      p.put(2748, "shareLink");
      p.put(2749, "url");
      p.put(2750, "imageUrl");
      p.put(2751, "exportOriginUrl");
      // 2752 gets no entry. The values from 2753 to 2764 mostly end in Html. They also include
      // fieldDescription at 2756 and plain html at 2760.
      p.put(2753, "clusterModelHtml");
      p.put(2754, "clusterSummaryHtml");
      p.put(2755, "clusterSummaryScaledHtml");
      p.put(2756, "fieldDescription");
      p.put(2757, "forecastModelHtml");
      p.put(2758, "forecastSummaryHtml");
      p.put(2759, "forecastSummaryPctHtml");
      p.put(2760, "html");
      p.put(2761, "htmlSelection");
      p.put(2762, "htmlTooltip");
      p.put(2763, "htmlTooltipModified");
      p.put(2764, "titleHtml");
      // 2765 gets no entry. Every value from 2766 to 2780 ends in Json.
      p.put(2766, "cacheUrlInfoJson");
      p.put(2767, "dashboardFiltersJson");
      p.put(2768, "filterSearchJson");
      p.put(2769, "filterSearchWithIndexJson");
      p.put(2770, "filterShowChildrenJson");
      p.put(2771, "filtersJson");
      p.put(2772, "frameJson");
      p.put(2773, "geometryJson");
      p.put(2774, "getFilterItemsJson");
      p.put(2775, "keepOnlyResponseJson");
      p.put(2776, "menuCommandsJson");
      p.put(2777, "modifiedSheetsJson");
      p.put(2778, "parameterCtrlJson");
      p.put(2779, "viewJson");
      p.put(2780, "workbookAnalyzerJson");
      // 2781 gets no entry. 2782 to 2785 end in Xml, while 2786 is targetUrl even though it sits
      // among them.
      p.put(2782, "customizedViewXml");
      p.put(2783, "datasourceXml");
      p.put(2784, "permissionsModelXml");
      p.put(2785, "sharedViewsXml");
      p.put(2786, "targetUrl");
      // 2787 and 2788 get no entry, so this id follows 2786 with a step of three.
      p.put(2789, "keychainXml");
      // 2790 gets no entry. The values from here to 2812 hold numeric settings or data values,
      // such as sizes, bounds, steps and constants.
      p.put(2791, "userBinSize");
      p.put(2792, "quantilesValue");
      p.put(2793, "constantRefLineValue");
      // 2794 gets no entry between quantilesValue/constantRefLineValue and anchor.
      p.put(2795, "anchor");
      p.put(2796, "centerValue");
      p.put(2797, "computedBinSize");
      p.put(2798, "constantValue");
      p.put(2799, "pairedConstantValue");
      p.put(2800, "countDistinct");
      p.put(2801, "dataMax");
      p.put(2802, "dataMin");
      p.put(2803, "dataValueStr");
      p.put(2804, "endValue");
      p.put(2805, "rangeMax");
      p.put(2806, "rangeMin");
      p.put(2807, "rangeStepSize");
      p.put(2808, "startValue");
      p.put(2809, "targetValue");
      p.put(2810, "valueInc");
      p.put(2811, "valueMax");
      p.put(2812, "valueMin");
      // 2813 gets no entry. From here on, the values are mostly plural names or end in Array or
      // Vector.
      p.put(2814, "addedDataSourceNames");
      p.put(2815, "addressingCaptions");
      p.put(2816, "aggregationCaptions");
      p.put(2817, "atTheLevelCaptions");
      p.put(2818, "attributeServers");
      p.put(2819, "arkLangArray");
      p.put(2820, "authenticationSettingLabels");
      p.put(2821, "autosaveFileIdsVector");
      p.put(2822, "carouselXmlArray");
      p.put(2823, "changedTuples");
      p.put(2824, "charsetsAvailable");
      p.put(2825, "charsetDisplayNames");
      p.put(2826, "colorFactors");
      p.put(2827, "columnDisplayNames");
      p.put(2828, "columnFullNames");
      p.put(2829, "connectionAttrDisplayNames");
      p.put(2830, "connectionAttrDisplayValues");
      // Every put adds bytecode to this single method, and the JVM caps one method at 64 KB of
      // bytecode. Entries therefore cannot keep being appended here without limit.
      p.put(2831, "connectionNames");
  }

    /**
     * Adds the ids 2832 through 3346 to the caller's map. That span holds 515 numbers, but only
     * 500 get an entry. No entry is put for 2949, 2951, 2960, 2962, 2970, 2972, 2976, 2978, 3000,
     * 3002, 3003, 3009, 3222, 3243 or 3246. After this runs, a get on one of those finds nothing
     * unless something else has put it.
     */
    private static void AddParams4(Map<Integer, String> _details)
    {
        // Each key is an int literal boxed to Integer, so a lookup must use an int or an Integer.
        // A Long such as 2832L never equals an Integer key and finds nothing. For example,
        // get(3086) gives "h" and get(3212) gives "x".
        _details.put(2832, "connectionCaptions");
        _details.put(2833, "connectionBigqueryLegacySqlCheckbox");
        _details.put(2834, "customFieldOrder");
        _details.put(2835, "rootObjectIds");
        _details.put(2836, "dataObjectModelObjectIds");
        _details.put(2837, "dataSourceCaptions");
        _details.put(2838, "dataSourceClasses");
        _details.put(2839, "dataSourceNames");
        _details.put(2840, "dataSourceNames2");
        _details.put(2841, "dataSourcesWithEmptyRelation");
        _details.put(2842, "dataSourceCreationErrors");
        _details.put(2843, "dateFormats");
        _details.put(2844, "dayNames");
        _details.put(2845, "drillpathVector");
        _details.put(2846, "dsClassList");
        _details.put(2847, "errorDetails");
        _details.put(2848, "exceptionMessageParams");
        _details.put(2849, "excludeSheets");
        _details.put(2850, "existingMapServiceNames");
        _details.put(2851, "exportableSheetIdsInDashboard");
        _details.put(2852, "exportableSheetIdsInWorkbook");
        _details.put(2853, "extensionContextMenuIds");
        _details.put(2854, "extSvcTypesForDialog");
        _details.put(2855, "extSvcConnectionNameList");
        _details.put(2856, "fakeHyperFileList");
        _details.put(2857, "fieldDisplayNames");
        _details.put(2858, "fieldFolderVector");
        _details.put(2859, "fileIds");
        _details.put(2860, "filePaths");
        _details.put(2861, "fileNames");
        _details.put(2862, "filterAdd");
        _details.put(2863, "filterValues");
        _details.put(2864, "filterAppliedWorksheets");
        _details.put(2865, "filterRemove");
        _details.put(2866, "fixedCaptions");
        _details.put(2867, "fontFamilies");
        _details.put(2868, "formatStrings");
        _details.put(2869, "formattedValues");
        _details.put(2870, "foundTuples");
        _details.put(2871, "fullSchedulesLabels");
        _details.put(2872, "imageResources");
        _details.put(2873, "includeList");
        _details.put(2874, "interpretationNlgArray");
        _details.put(2875, "incrSchedulesLabels");
        _details.put(2876, "invalidDates");
        _details.put(2877, "invalidValues");
        _details.put(2878, "itemValues");
        _details.put(2879, "joinEditableProps");
        _details.put(2880, "joinFieldCaptions");
        _details.put(2881, "localeOptions");
        _details.put(2882, "localeDisplayNames");
        _details.put(2883, "manualSortList");
        _details.put(2884, "mapboxStyleMaps");
        _details.put(2885, "mapConnectionErrorDetails");
        _details.put(2886, "sheetNames");
        _details.put(2887, "selectedSheetIds");
        _details.put(2888, "markGeometries");
        _details.put(2889, "memberValues");
        _details.put(2890, "menuItems");
        _details.put(2891, "modes");
        _details.put(2892, "monthNames");
        _details.put(2893, "nlpCategoricalFilterValueList");
        _details.put(2894, "nlpCategoricalFilterActiveValueList");
        _details.put(2895, "numberFormats");
        _details.put(2896, "filesToCopy");
        _details.put(2897, "objectTextIds");
        _details.put(2898, "oldExtracts");
        _details.put(2899, "orderingTypeCaptions");
        _details.put(2900, "paneDescriptorFields");
        _details.put(2901, "pageNames");
        _details.put(2902, "paneDescriptorKeys");
        _details.put(2903, "paramCaptions");
        _details.put(2904, "precannedDataValues");
        _details.put(2905, "publishChoiceLabels");
        _details.put(2906, "quickFilterName");
        _details.put(2907, "rankTypeCaptions");
        _details.put(2908, "recentlyUsedExtensions");
        _details.put(2909, "recentTags");
        _details.put(2910, "relativeCaptions");
        _details.put(2911, "removedDataSourceNames");
        _details.put(2912, "representativeTuple");
        _details.put(2913, "reservedMapServiceNames");
        _details.put(2914, "restartEveryCaptions");
        _details.put(2915, "rowDisplayNames");
        _details.put(2916, "schemaMemberGlobalNames");
        _details.put(2917, "checkedSchemaMemberGlobalNames");
        _details.put(2918, "uncheckedSchemaMemberGlobalNames");
        _details.put(2919, "selectValues");
        _details.put(2920, "serverAllowedExtensions");
        _details.put(2921, "sourceIds");
        _details.put(2922, "sortAggCaptions");
        _details.put(2923, "sortDirectionCaptions");
        _details.put(2924, "sortFieldCaptions");
        _details.put(2925, "sortFieldnameVector");
        _details.put(2926, "supportedJoinOperators");
        _details.put(2927, "supportedRelationshipInequalityOperators");
        _details.put(2928, "tableCalcTypeCaptions");
        _details.put(2929, "physicalTableNames");
        _details.put(2930, "unionTables");
        _details.put(2931, "customSqlTables");
        _details.put(2932, "tags");
        _details.put(2933, "termVector");
        _details.put(2934, "uiAutomationList");
        _details.put(2935, "validReferenceLineCustomLabelTags");
        _details.put(2936, "localizedKeywords");
        _details.put(2937, "sheetsToBeDeletedOrHidden");
        _details.put(2938, "supportedHtmlAttributes");
        _details.put(2939, "groupCaptions");
        _details.put(2940, "enabledMapLayerIds");
        _details.put(2941, "worksheetsUsingMapService");
        _details.put(2942, "mapFeatureLayerIds");
        _details.put(2943, "enabledMapFeatureLayerGroupIds");
        _details.put(2944, "mapLayerIds");
        _details.put(2945, "inheritedSynonyms");
        _details.put(2946, "synonyms");
        _details.put(2947, "userDefinedSynonyms");
        _details.put(2948, "vizSchema");
        _details.put(2950, "fileList");
        _details.put(2952, "addSheets");
        _details.put(2953, "namesOfSubsheets");
        _details.put(2954, "removeSheets");
        _details.put(2955, "scrollOffsetSheets");
        _details.put(2956, "sheets");
        _details.put(2957, "sourceWorksheets");
        _details.put(2958, "targetExclude");
        _details.put(2959, "targetWorksheets");
        _details.put(2961, "tileUrls");
        _details.put(2963, "details");
        _details.put(2964, "fieldCaptions");
        _details.put(2965, "highlightCaptions");
        _details.put(2966, "levelCaptions");
        _details.put(2967, "levelLeafValues");
        _details.put(2968, "substitutionVariables");
        _details.put(2969, "substitutionVariableValues");
        _details.put(2971, "htmlTooltips");
        _details.put(2973, "invalidFields");
        _details.put(2974, "namesOfColumns");
        _details.put(2975, "namesOfFields");
        _details.put(2977, "referencedDataSourceList");
        _details.put(2979, "cssAttrs");
        _details.put(2980, "dataSourceMap");
        _details.put(2981, "eventParameters");
        _details.put(2982, "exceptionAttrs");
        _details.put(2983, "extSvcConnectionNameToIdMap");
        _details.put(2984, "extSvcConnectionNameToTypeMap");
        _details.put(2985, "providerClassExtensions");
        _details.put(2986, "invalidSheetMessages");
        _details.put(2987, "mapboxDefaultStyles");
        _details.put(2988, "paneFormattings");
        _details.put(2989, "sourceNameWithCaption");
        _details.put(2990, "connectionColorMap");
        _details.put(2991, "targetNameWithCaption");
        _details.put(2992, "viewIds");
        _details.put(2993, "addInSettings");
        _details.put(2994, "commandsLogAttrs");
        _details.put(2995, "dataAlertSpecSerializedTextMap");
        _details.put(2996, "thumbnailUris");
        _details.put(2997, "fieldNameToCaptionMap");
        _details.put(2998, "oauthAttributes");
        _details.put(2999, "fieldNameWithCaption");
        // Ids 3000, 3002 and 3003 are skipped, so this run of entries is 3001 followed by 3004
        // through 3008.
        _details.put(3001, "datasourceIcons");
        _details.put(3004, "formattedText");
        _details.put(3005, "iconTooltip");
        _details.put(3006, "title");
        _details.put(3007, "tooltip");
        _details.put(3008, "zoneText");
        // From 3010 to 3221 every id has an entry, 212 in a row. Inserting a new id here means
        // taking a number that is already in use, which replaces that name.
        _details.put(3010, "activeTabIndex");
        _details.put(3011, "activePhraseId");
        _details.put(3012, "activeEditRow");
        _details.put(3013, "alignmentFlags");
        _details.put(3014, "alphaLevel");
        _details.put(3015, "anovaDf");
        _details.put(3016, "atTheLevelIndex");
        _details.put(3017, "automaticSize");
        _details.put(3018, "baseCoord");
        _details.put(3019, "buttonSelectedOptionIndex");
        _details.put(3020, "calcEditorCursorPosPostDrop");
        _details.put(3021, "calcEditorDropPos");
        _details.put(3022, "calcEditorTextSelectionEndPos");
        _details.put(3023, "calcEditorTextSelectionStartPos");
        _details.put(3024, "categoricalBinId");
        _details.put(3025, "categoricalFindControllerId");
        _details.put(3026, "childProjectCount");
        _details.put(3027, "clauseToModifyIndex");
        _details.put(3028, "clientRenderPixelLimit");
        _details.put(3029, "cmpFlags");
        _details.put(3030, "colCount");
        _details.put(3031, "colWidth");
        _details.put(3032, "columnLevels");
        _details.put(3033, "columnNumber");
        _details.put(3034, "columnWidth");
        _details.put(3035, "connecttoServerPort");
        _details.put(3036, "contentH");
        _details.put(3037, "contentW");
        _details.put(3038, "contentX");
        _details.put(3039, "contentY");
        _details.put(3040, "coord");
        _details.put(3041, "curDateAgg");
        _details.put(3042, "currentCustomViewId");
        _details.put(3043, "customSplitCharacterCountSeparator");
        _details.put(3044, "customSplitDesiredSplitCount");
        _details.put(3045, "dashboardGridSize");
        _details.put(3046, "dataIndex");
        _details.put(3047, "decimalPlaces");
        _details.put(3048, "deltaTime");
        _details.put(3049, "workbookCustomFreshnessTime");
        _details.put(3050, "destPix");
        _details.put(3051, "deviceIndex");
        _details.put(3052, "dialogXCoordinate");
        _details.put(3053, "dialogYCoordinate");
        _details.put(3054, "duration");
        _details.put(3055, "endX");
        _details.put(3056, "endY");
        _details.put(3057, "publishdsdialogParentProjectId");
        _details.put(3058, "publishdsdialogPagingStartRow");
        _details.put(3059, "publishdsdialogPagingEndRow");
        _details.put(3060, "lengthOfCalcOfError");
        _details.put(3061, "startPositionForError");
        _details.put(3062, "exceptionErrorMessageId");
        _details.put(3063, "exportAsVersionDegradeLevel");
        _details.put(3064, "exportAsVersionDetailCount");
        _details.put(3065, "extensionDialogHeight");
        _details.put(3066, "extensionDialogWidth");
        _details.put(3067, "extentsHeight");
        _details.put(3068, "extentsWidth");
        _details.put(3069, "extentsX");
        _details.put(3070, "extentsY");
        _details.put(3071, "extractAppliedFilterSize");
        _details.put(3072, "extractSamplingSetting");
        _details.put(3073, "extSvcTypeIndex");
        _details.put(3074, "fieldIndex");
        _details.put(3075, "fieldNameId");
        _details.put(3076, "firstDayOfWeek");
        _details.put(3077, "firstLinkedLevel");
        _details.put(3078, "fixedSizePresetIndex");
        _details.put(3079, "focusItemIndex");
        _details.put(3080, "fontSize");
        _details.put(3081, "forecastIntRangeEnd");
        _details.put(3082, "forecastIntRangeStart");
        _details.put(3083, "functionHelpIndex");
        _details.put(3084, "geographicSearchMaxResults");
        _details.put(3085, "getDataAlertInfo");
        _details.put(3086, "h");
        _details.put(3087, "hierarchyLevel");
        _details.put(3088, "hierarchyLevelLoaded");
        _details.put(3089, "hierarchyLevelMinimum");
        _details.put(3090, "hierarchyLoadLimit");
        _details.put(3091, "hierarchySelectControllerId");
        _details.put(3092, "enhancedLimitLimit");
        _details.put(3093, "horzTextCell");
        _details.put(3094, "imageIndex");
        _details.put(3095, "imageSizeLimit");
        _details.put(3096, "transparentLineMarksLimit");
        _details.put(3097, "indent");
        _details.put(3098, "idx");
        _details.put(3099, "indexFrom");
        _details.put(3100, "indexOffset");
        _details.put(3101, "indiexRelativeDateField");
        _details.put(3102, "indexSelectedItem");
        _details.put(3103, "indexTo");
        _details.put(3104, "inlineConnectionRenameRow");
        _details.put(3105, "insertPos");
        _details.put(3106, "isHasDataSupported");
        _details.put(3107, "isUndoable");
        _details.put(3108, "layoutChildIndex");
        _details.put(3109, "leftMargin");
        _details.put(3110, "leftRightBorderWidth");
        _details.put(3111, "levelNumber");
        _details.put(3112, "lowerBound");
        _details.put(3113, "mapScaleFontSizePixels");
        _details.put(3114, "mapScaleReadoutNumber");
        _details.put(3115, "mapScaleWidth");
        _details.put(3116, "mapTileSize");
        _details.put(3117, "margin");
        _details.put(3118, "marginBottom");
        _details.put(3119, "marginLeft");
        _details.put(3120, "marginRight");
        _details.put(3121, "marginTop");
        _details.put(3122, "maxCell");
        _details.put(3123, "maxItemSpan");
        _details.put(3124, "maxDegree");
        _details.put(3125, "maxPosition");
        _details.put(3126, "maxSize");
        _details.put(3127, "minCell");
        _details.put(3128, "minDegree");
        _details.put(3129, "minPosition");
        _details.put(3130, "minSize");
        _details.put(3131, "modelDf");
        _details.put(3132, "newIndex");
        _details.put(3133, "numDataSourcesUsingServer");
        _details.put(3134, "filteredObservations");
        _details.put(3135, "modeledObservations");
        _details.put(3136, "numNotClustered");
        _details.put(3137, "numNumericFields");
        _details.put(3138, "numOutliers");
        _details.put(3139, "numRows");
        _details.put(3140, "totalNumRows");
        _details.put(3141, "numSelected");
        _details.put(3142, "offsetX");
        _details.put(3143, "offsetY");
        _details.put(3144, "objectModelTableCount");
        _details.put(3145, "ownerId");
        _details.put(3146, "padding");
        _details.put(3147, "paddingBottom");
        _details.put(3148, "paddingLeft");
        _details.put(3149, "paddingRight");
        _details.put(3150, "paddingTop");
        _details.put(3151, "pageLoadPercentage");
        _details.put(3152, "paletteIndex");
        _details.put(3153, "paneSpec");
        _details.put(3154, "parameterControlIncrementMultiplier");
        _details.put(3155, "degree");
        _details.put(3156, "datasourcePort");
        _details.put(3157, "position");
        _details.put(3158, "parentProjectId");
        _details.put(3159, "radius");
        _details.put(3160, "readoutOffset");
        _details.put(3161, "referenceIndex");
        _details.put(3162, "regionHeight");
        _details.put(3163, "regionWidth");
        _details.put(3164, "removedDatasourceCount");
        _details.put(3165, "removedSheetCount");
        _details.put(3166, "residualDf");
        _details.put(3167, "resizeColumn");
        _details.put(3168, "restartEveryIndex");
        _details.put(3169, "rightMargin");
        _details.put(3170, "rowCount");
        _details.put(3171, "rowHeight");
        _details.put(3172, "rowInnerLevels");
        _details.put(3173, "rowLevels");
        _details.put(3174, "rowNumber");
        _details.put(3175, "rowWidth");
        _details.put(3176, "runtimeFinalDatastoreLocal");
        _details.put(3177, "secondLinkedLevel");
        _details.put(3178, "secondsAgo");
        _details.put(3179, "selectedInterpretationIndex");
        _details.put(3180, "selectionEnd");
        _details.put(3181, "selectionStart");
        _details.put(3182, "shapePaletteId");
        _details.put(3183, "sheetIndex");
        _details.put(3184, "shelfPosIndex");
        _details.put(3185, "size");
        _details.put(3186, "sizeDelta");
        _details.put(3187, "snapDistance");
        _details.put(3188, "snapLocation");
        _details.put(3189, "solveOrder");
        _details.put(3190, "spaceBetweenPoints");
        _details.put(3191, "nlpFeedbackStatusCode");
        _details.put(3192, "stepSize");
        _details.put(3193, "steps");
        _details.put(3194, "currentStorypointIndex");
        _details.put(3195, "tokenLengthForStyle");
        _details.put(3196, "tokenPositionForStyle");
        _details.put(3197, "swatchWidth");
        _details.put(3198, "targetBinId");
        _details.put(3199, "targetX");
        _details.put(3200, "targetY");
        _details.put(3201, "tileFactor");
        _details.put(3202, "titleHeight");
        _details.put(3203, "titleWidth");
        _details.put(3204, "topBottomBorderWidth");
        _details.put(3205, "uiAutomationLineSize");
        _details.put(3206, "uiAutomationPageSize");
        _details.put(3207, "uid");
        _details.put(3208, "userId");
        _details.put(3209, "upperBound");
        _details.put(3210, "vertTextCell");
        _details.put(3211, "w");
        _details.put(3212, "x");
        _details.put(3213, "y");
        _details.put(3214, "zOrder");
        _details.put(3215, "zoneIconIndex");
        _details.put(3216, "actualNumberOfRowsValue");
        _details.put(3217, "numberOfOutlierRecords");
        _details.put(3218, "numberOfDistinctOutlierValues");
        _details.put(3219, "skippedFieldsBecauseOfSkippedExplanation");
        _details.put(3220, "nlpDatavalueInt");
        _details.put(3221, "chromeHeight");
        // 3222 is skipped. The entries then run unbroken from 3223 to 3242, which is 20 ids.
        _details.put(3223, "aliasIndices");
        _details.put(3224, "anovaDfVector");
        _details.put(3225, "columnIndices");
        _details.put(3226, "drillFieldIndices");
        _details.put(3227, "filterMaxIndices");
        _details.put(3228, "filterMinIndices");
        _details.put(3229, "filterValueIndices");
        _details.put(3230, "formatstrIndices");
        _details.put(3231, "formatValIdxs");
        _details.put(3232, "fontSizes");
        _details.put(3233, "palettesIndices");
        _details.put(3234, "paneIndices");
        _details.put(3235, "points");
        _details.put(3236, "quickFilterSettings");
        _details.put(3237, "selectedIndices");
        _details.put(3238, "shelfPosIndices");
        _details.put(3239, "tileBox");
        _details.put(3240, "trailOverride");
        _details.put(3241, "uids");
        _details.put(3242, "valueIndices");
        // 3243 is skipped before this pair, and 3246 is skipped after it.
        _details.put(3244, "intMap");
        _details.put(3245, "selectedAuthSettingIndices");
        // From 3247 to 3346 the run is unbroken, 100 ids and 100 entries. 3346 is the highest id
        // this method puts.
        _details.put(3247, "activeStoryPointId");
        _details.put(3248, "activeZoneId");
        _details.put(3249, "actualSize");
        _details.put(3250, "addInDebugPort");
        _details.put(3251, "aggregationIndex");
        _details.put(3252, "anchoredToZoneId");
        _details.put(3253, "annotationId");
        _details.put(3254, "assignedAliasCount");
        _details.put(3255, "buttonObjectBorderWidth");
        _details.put(3256, "capabilityId");
        _details.put(3257, "caretIndex");
        _details.put(3258, "cellId");
        _details.put(3259, "columnIndex");
        _details.put(3260, "index");
        _details.put(3261, "controllerId");
        _details.put(3262, "uRowCount");
        _details.put(3263, "uColumnCount");
        _details.put(3264, "currentPage");
        _details.put(3265, "datePeriodsCount");
        _details.put(3266, "decimals");
        _details.put(3267, "defaultHeight");
        _details.put(3268, "defaultItem");
        _details.put(3269, "defaultWidth");
        _details.put(3270, "defaultTop");
        _details.put(3271, "defaultLeft");
        _details.put(3272, "depth");
        _details.put(3273, "destinationHeaderEnclosedIndex");
        _details.put(3274, "destinationHeaderInnerIndex");
        _details.put(3275, "destinationHeaderNodeDepth");
        _details.put(3276, "detailId");
        _details.put(3277, "drillLevel");
        _details.put(3278, "duplicateIndex");
        _details.put(3279, "errorCodeId");
        _details.put(3280, "endIndex");
        _details.put(3281, "extractFilterStoreId");
        _details.put(3282, "fieldIconIdx");
        _details.put(3283, "filterLevel");
        _details.put(3284, "filterStoreId");
        _details.put(3285, "filterTileSize");
        _details.put(3286, "fiscalYearStart");
        _details.put(3287, "pageFitHorizontal");
        _details.put(3288, "pageFitVertical");
        _details.put(3289, "fixedIndex");
        _details.put(3290, "flipboardZoneId");
        _details.put(3291, "forecastAutoRangeSize");
        _details.put(3292, "forecastEndOfRange");
        _details.put(3293, "forecastIgnoreLast");
        _details.put(3294, "forecastNextRangeSize");
        _details.put(3295, "geoEntityId");
        _details.put(3296, "geoRoleId");
        _details.put(3297, "groupFlag");
        _details.put(3298, "hierarchyLevels");
        _details.put(3299, "hierarchyMemberId");
        _details.put(3300, "hitTestFlags");
        _details.put(3301, "imageHeight");
        _details.put(3302, "imageWidth");
        _details.put(3303, "nlpInPlayPhraseId");
        _details.put(3304, "nlpInPlayTermId");
        _details.put(3305, "itemIndex");
        _details.put(3306, "itemIndex1");
        _details.put(3307, "layerIndex");
        _details.put(3308, "layerSpecificationIdValue");
        _details.put(3309, "lcid");
        _details.put(3310, "lineHeight");
        _details.put(3311, "mapIntermediateLevels");
        _details.put(3312, "mapWorldRepeats");
        _details.put(3313, "maxAlpha");
        _details.put(3314, "maxHeight");
        _details.put(3315, "maxNumberWebListItems");
        _details.put(3316, "maxPrevOrNextValues");
        _details.put(3317, "maxRows");
        _details.put(3318, "colorMaxTransparencyValue");
        _details.put(3319, "maxWidth");
        _details.put(3320, "nlpMeasureFieldTermId");
        _details.put(3321, "code");
        _details.put(3322, "minColumns");
        _details.put(3323, "minHeight");
        _details.put(3324, "minPrevOrNextValues");
        _details.put(3325, "colorMinTransparencyValue");
        _details.put(3326, "minWidth");
        _details.put(3327, "namespaceId");
        _details.put(3328, "nlpDatasourceLastUpdatedTime");
        _details.put(3329, "nlpFieldValueFrequency");
        _details.put(3330, "nlpMetadataCount");
        _details.put(3331, "nlpMetadataCountDistinct");
        _details.put(3332, "nlpNumericMetadataFrequency");
        _details.put(3333, "nlpTextMetadataFrequency");
        _details.put(3334, "nlpValueConceptChild");
        _details.put(3335, "nestedCalcsIndex");
        _details.put(3336, "nextValues");
        _details.put(3337, "nodeHash");
        _details.put(3338, "nodeLevel");
        _details.put(3339, "numHighlighted");
        _details.put(3340, "numberOfColumns");
        _details.put(3341, "numberOfNextValues");
        _details.put(3342, "numberOfPrevValues");
        _details.put(3343, "numberOfRows");
        _details.put(3344, "objectId");
        _details.put(3345, "orderingTypeIndex");
        _details.put(3346, "pageCount");
    }


    // Registers camel-case parameter names keyed by their numeric parameter ids.
    private static void AddParams7(Map<Integer, String> params) {
        // The ids rise strictly from 4825 here to 5716 at the end, so no id appears twice. Because
        // a later put with the same key would silently overwrite an earlier one, keeping this
        // ascending order makes a reused id show up as a neighbour that is not larger than the
        // line before it.
        params.put(4825, "postCommandBatch");
        params.put(4827, "exportTypeToCommandMap");
        params.put(4829, "commandLoggingParamsPresModel");
        params.put(4831, "commandReturnHandlerLegacyInterop");
        params.put(4833, "parameterControl");
        params.put(4835, "parameterControls");
        params.put(4837, "pageModel");
        params.put(4839, "pageTrailOptions");
        params.put(4841, "field");
        params.put(4843, "fieldList");
        // Most ids step by two, but 4843 through 4847 step by one. Before adding a name, check
        // that its id is not already taken by one of these tightly packed runs.
        params.put(4844, "dimensionsFieldList");
        params.put(4845, "measuresFieldList");
        params.put(4846, "setsFieldList");
        params.put(4847, "parametersFieldList");
        params.put(4849, "column");
        params.put(4851, "columnList");
        params.put(4852, "dimensionColumnList");
        params.put(4853, "measureColumnList");
        params.put(4855, "structuredMeasure");
        params.put(4857, "structuredMeasureList");
        params.put(4859, "topLevelFields");
        params.put(4861, "fieldContainer");
        params.put(4863, "fieldContainerList");
        params.put(4865, "level");
        params.put(4867, "parameter");
        params.put(4869, "baseDimension");
        params.put(4871, "dimension");
        params.put(4873, "attributeDimensionList");
        params.put(4875, "attributeDimension");
        params.put(4877, "attributeAttributeDimensionList");
        params.put(4879, "standardDimension");
        params.put(4881, "relationalTable");
        params.put(4883, "drillPath");
        params.put(4885, "fieldFolder");
        params.put(4887, "activeTableInfo");
        params.put(4889, "activeTableInfos");
        params.put(4891, "fieldFolderNew");
        params.put(4893, "group");
        params.put(4895, "groupList");
        params.put(4896, "userDefinedAttributeList");
        params.put(4898, "hierarchy");
        params.put(4900, "hierarchyList");
        params.put(4902, "hierarchyMemberSelectedState");
        params.put(4904, "hierarchySelectionChanges");
        params.put(4906, "displayFolder");
        params.put(4908, "displayFolderList");
        params.put(4910, "dataSourceLayout");
        params.put(4912, "baseDataSource");
        params.put(4914, "baseDataSources");
        params.put(4916, "dataSource");
        params.put(4918, "dataSources");
        params.put(4920, "schemaViewerDataSource");
        params.put(4921, "schemaViewerParameterDataSource");
        params.put(4923, "schemaViewerDataSources");
        params.put(4925, "baseDataSchema");
        params.put(4927, "dataSchema");
        params.put(4929, "schemaViewer");
        params.put(4931, "dqwListItem");
        params.put(4933, "dqwListItems");
        params.put(4935, "dqwList");
        params.put(4937, "dqwToDqwListPairListItem");
        params.put(4939, "dqwToDqwListPairListItems");
        params.put(4941, "dqwToDqwListPairList");
        params.put(4943, "dsToDqwDqwListMap");
        params.put(4945, "diListItem");
        params.put(4947, "diListItems");
        params.put(4949, "diList");
        params.put(4951, "schemaViewerMenuType");
        params.put(4953, "sheetListItem");
        params.put(4955, "sheetListItems");
        params.put(4957, "sheetList");
        params.put(4959, "sizeModeOption");
        params.put(4961, "sizeModeOptions");
        params.put(4963, "dashboardSizeControl");
        params.put(4965, "deviceLayoutInfoItem");
        params.put(4967, "deviceLayoutInfoItems");
        params.put(4969, "deviceLayoutInfoList");
        params.put(4971, "specializedDeviceLayoutItem");
        params.put(4973, "specializedDeviceLayoutItems");
        params.put(4975, "specializedDeviceLayoutList");
        params.put(4977, "sizeItem");
        params.put(4979, "sizeItems");
        params.put(4981, "deviceSizesList");
        params.put(4982, "presetSizesList");
        params.put(4983, "sizeItemList");
        params.put(4985, "substitutionKeyword");
        params.put(4987, "substitutionKeywords");
        params.put(4989, "substitutionKeywordsSublist");
        params.put(4991, "substitutionKeywordSublists");
        params.put(4993, "substitutionKeywordsList");
        params.put(4995, "textFilePropertiesDialogPresModel");
        params.put(4997, "deviceZoneListItem");
        params.put(4999, "deviceZoneListItems");
        params.put(5001, "deviceZoneList");
        params.put(5003, "deviceLayoutInfo");
        params.put(5005, "anchoredToListItem");
        params.put(5007, "anchoredToListItems");
        params.put(5009, "anchoredToList");
        params.put(5011, "snapLineListItem");
        params.put(5013, "outerHorizontalSnapLines");
        params.put(5015, "outerVerticalSnapLines");
        params.put(5017, "innerHorizontalSnapLines");
        params.put(5019, "innerVerticalSnapLines");
        params.put(5021, "snapLineList");
        params.put(5023, "dashboardZoneHierarchy");
        params.put(5025, "deviceZoneVisibilityListItem");
        params.put(5027, "deviceZoneVisibilityListItems");
        params.put(5029, "deviceZoneVisibilityList");
        params.put(5031, "worksheetDataSchema");
        // Ids that are skipped, such as 5032 and 5033 between 5031 and 5034, get no entry here. A
        // get on the map for such an id returns null unless some other code has filled it.
        params.put(5034, "worksheetDataSchemaMap");
        params.put(5036, "shelf");
        params.put(5037, "shelfDetail");
        params.put(5039, "shelfList");
        params.put(5041, "shelfItem");
        params.put(5043, "shelfItems");
        params.put(5045, "shelves");
        params.put(5047, "fieldEncoding");
        params.put(5049, "fieldEncodings");
        params.put(5051, "uberTip");
        params.put(5053, "analyticsObjectDragInfo");
        params.put(5055, "trendLine");
        params.put(5057, "trendLineDialog");
        params.put(5059, "trendLineDescribePresModel");
        params.put(5061, "trendLineAovModelPresModel");
        params.put(5063, "trendModelDescriptionVector");
        params.put(5065, "trendLineLineCoefficient");
        params.put(5067, "trendLineLineCoefficientsPresModel");
        params.put(5069, "trendLineLinesPresModel");
        params.put(5071, "trendLineAnovaPresModel");
        params.put(5073, "referenceLine");
        params.put(5075, "referenceLines");
        params.put(5077, "percentileEditDataValue");
        params.put(5078, "limitEditDataValue");
        params.put(5080, "editFoundTableDialogPresModel");
        params.put(5082, "confidenceLevelCombo");
        params.put(5083, "distributionQuantilesLevelCombo");
        params.put(5084, "distributionPercentilesLevelCombo");
        params.put(5085, "numericBinSizeCombo");
        params.put(5087, "fieldPickerField");
        params.put(5089, "fieldPickerFields");
        params.put(5091, "fieldPickerCombo");
        params.put(5092, "pairedFieldPickerCombo");
        params.put(5094, "numberFormattingOptions");
        params.put(5096, "numberFormattingLocale");
        params.put(5098, "numberFormattingLocales");
        params.put(5100, "displayFormat");
        params.put(5102, "zoneVisibilityFromValue");
        params.put(5104, "referenceLineEditor");
        params.put(5106, "closeDsErrorDialog");
        params.put(5108, "editReferenceLine");
        params.put(5110, "editReferenceBand");
        params.put(5112, "editDistribution");
        params.put(5114, "distributionPercentages");
        params.put(5116, "distributionPercentiles");
        params.put(5118, "distributionQuantiles");
        params.put(5120, "distributionStddev");
        params.put(5122, "sortIndicators");
        params.put(5124, "sortIndicatorRegion");
        params.put(5126, "sortIndicatorRegions");
        params.put(5128, "sortIndicatorItem");
        params.put(5130, "sortIndicatorItems");
        params.put(5132, "axisRegion");
        params.put(5134, "axisRegions");
        params.put(5136, "builderConfig");
        params.put(5138, "sheetLayoutInfo");
        // This run steps by one from 5140 to 5167, which is 28 consecutive ids with no free slot
        // between them. A new id cannot be slotted inside this range without reusing one of these
        // keys.
        params.put(5140, "areaRect");
        params.put(5141, "borderRect");
        params.put(5142, "boundsRect");
        params.put(5143, "buttonRect");
        params.put(5144, "dragRect");
        params.put(5145, "focusRect");
        params.put(5146, "tileRect");
        params.put(5147, "itemRect");
        params.put(5148, "labelRect");
        params.put(5149, "markRect");
        params.put(5150, "markTooltipRect");
        params.put(5151, "menuButtonRect");
        params.put(5152, "outRegionRect");
        params.put(5153, "paneRect");
        params.put(5154, "pixelExtents");
        params.put(5155, "rectMaxLabel");
        params.put(5156, "rectMinLabel");
        params.put(5157, "rectRamp");
        params.put(5158, "rectTitle");
        params.put(5159, "regionRect");
        params.put(5160, "selectionRect");
        params.put(5161, "textRect");
        params.put(5162, "unusedRect");
        params.put(5163, "zoneEdge");
        params.put(5164, "zoneEdgePix");
        params.put(5165, "zoneEdgePp");
        params.put(5166, "linkRect");
        params.put(5167, "markBounds");
        params.put(5169, "borderRects");
        params.put(5171, "linkRects");
        params.put(5173, "markBoundsArray");
        params.put(5175, "domainExtents");
        params.put(5176, "mapDomainExtents");
        params.put(5178, "mapLatLongRect");
        // A second run packed in steps of one covers 5180 through 5208, which is 29 consecutive
        // ids. As above, there is no unused id inside this range.
        params.put(5180, "center");
        params.put(5181, "centerMarkLineBegin");
        params.put(5182, "centerMarkLineEnd");
        params.put(5183, "dropLocation");
        params.put(5184, "endPoint");
        params.put(5185, "grabLocation");
        params.put(5186, "gridOrigin");
        params.put(5187, "lassoSelectionPoint");
        params.put(5188, "menuLocation");
        params.put(5189, "moveOffset");
        params.put(5190, "overlayAnchor");
        params.put(5191, "panAmount");
        params.put(5192, "panLocation");
        params.put(5193, "paneResolverLocation");
        params.put(5194, "extentsOffset");
        // These short names are stored exactly as written. The map holds the strings as given, and
        // lookups return them unchanged.
        params.put(5195, "pt1");
        params.put(5196, "pt2");
        params.put(5197, "pt3");
        params.put(5198, "regionPoint");
        params.put(5199, "scrollOffset");
        params.put(5200, "selectAtPoint");
        params.put(5201, "selectOffset");
        params.put(5202, "targetPoint");
        params.put(5203, "textOrigin");
        params.put(5204, "tooltipAnchorPoint");
        params.put(5205, "tooltipOffset");
        params.put(5206, "vizLocation");
        params.put(5207, "zoomAnchorPoint");
        params.put(5208, "menuAnchorPoint");
        params.put(5210, "overlayAnchors");
        params.put(5212, "lassoSelection");
        params.put(5214, "scrollOffsetPoints");
        params.put(5216, "radialSelection");
        params.put(5218, "domainOrigin");
        params.put(5219, "floatCenter");
        params.put(5220, "floatPoint");
        // This run is also consecutive, from 5222 to 5229, while 5221 is absent. Only ids listed
        // here receive a name.
        params.put(5222, "clientAvailableSpace");
        params.put(5223, "dashboardPort");
        params.put(5224, "legendSize");
        params.put(5225, "storyPort");
        params.put(5226, "areaSize");
        params.put(5227, "imageSize");
        params.put(5228, "viewportSize");
        params.put(5229, "worksheetPort");
        // put does not check values for uniqueness. Nothing in this method would stop two ids from
        // mapping to the same name, so any reverse lookup from name to id would have to deal with
        // that on its own.
        params.put(5231, "resizeEntity");
        params.put(5233, "rowResizers");
        params.put(5234, "colResizers");
        params.put(5236, "resizeInfo");
        params.put(5238, "serverSheet");
        params.put(5240, "serverSheets");
        params.put(5242, "sheetInfo");
        params.put(5244, "sheetsInfo");
        params.put(5246, "serverWorkbook");
        params.put(5248, "pdfExport");
        params.put(5250, "pdfOptions");
        params.put(5252, "pdfResult");
        params.put(5254, "pdfSheet");
        params.put(5256, "sheetOptions");
        params.put(5258, "exportLayoutOptions");
        params.put(5260, "exportPdfOptionsDialogPresModel");
        params.put(5262, "exportImageLayoutOptions");
        params.put(5264, "exportPowerpointOptionsDialogPresModel");
        params.put(5266, "exportCrosstabOptionsDialogPresModel");
        params.put(5268, "exportResult");
        params.put(5270, "fileDownloadPresModel");
        params.put(5272, "dataAlertConditionOp");
        params.put(5274, "dataAlertDialogPresModel");
        params.put(5276, "dataAlertMeasure");
        params.put(5278, "dataAlertMeasures");
        params.put(5280, "dataAlertConstantCondition");
        params.put(5282, "dataAlertDialogMode");
        params.put(5284, "dataAlertConditionInfo");
        params.put(5286, "dataAlertConditionInfoMap");
        params.put(5288, "lightweightMapOptions");
        params.put(5290, "dataHighlighter");
        params.put(5292, "dataHighlighterItemSet");
        params.put(5294, "dataHighlighterItem");
        params.put(5296, "dataHighlighterItems");
        params.put(5298, "catLegendLayout");
        params.put(5300, "categoricalLegend");
        params.put(5302, "categoricalLegends");
        params.put(5304, "colorLegend");
        params.put(5306, "colorLegendItem");
        params.put(5308, "colorLegendItems");
        params.put(5310, "categoricalShapeLegend");
        params.put(5312, "shapeLegendItem");
        params.put(5314, "shapeLegendItems");
        params.put(5316, "categoricalHighlightLegend");
        params.put(5318, "highlightLegendItem");
        params.put(5320, "highlightLegendItems");
        params.put(5322, "categoricalSizeLegend");
        params.put(5324, "sizeLegendItem");
        params.put(5326, "sizeLegendItems");
        params.put(5328, "categoricalMapLegend");
        params.put(5330, "quantitativeColorLegend");
        params.put(5332, "quantitativeColorLegends");
        params.put(5334, "quantitativeLegendLayout");
        params.put(5336, "serverRenderedLegend");
        params.put(5338, "categoricalFilter");
        params.put(5340, "categoricalFilterRelational");
        params.put(5342, "categoricalFilterMemberDomainPage");
        params.put(5344, "categoricalFilterCacheInfo");
        params.put(5346, "categoricalFilterPatternDisplay");
        params.put(5348, "categoricalFilterPatternUpdate");
        params.put(5350, "categoricalFilterConditionDisplay");
        params.put(5352, "categoricalFilterConditionUpdate");
        params.put(5354, "categoricalFilterLimitDisplay");
        params.put(5356, "categoricalFilterLimitUpdate");
        params.put(5358, "categoricalFilterNew");
        params.put(5360, "categoricalFilterHirerarchy");
        params.put(5362, "categoricalFilterUpdate");
        params.put(5364, "categoricalRelationalState");
        params.put(5365, "categoricalRelationalUpdatedState");
        params.put(5367, "categoricalFilterRelationalDomainInfo");
        params.put(5369, "categoricalFilterRelationalDisplay");
        params.put(5371, "expressionToken");
        params.put(5373, "expressionTokens");
        params.put(5375, "formulaValidation");
        params.put(5377, "captionedFilterValue");
        params.put(5378, "captionedRangeMin");
        params.put(5379, "captionedRangeMax");
        params.put(5380, "captionedAnchorDate");
        params.put(5382, "captionedFilterValueList");
        params.put(5384, "categoricalFilterInfo");
        params.put(5386, "quantitativeFilterInfo");
        params.put(5388, "relativeDateFilterInfo");
        params.put(5390, "relativeDateFilterLabels");
        params.put(5392, "filterSelectMeasure");
        params.put(5394, "filterListItem");
        params.put(5396, "filterItems");
        params.put(5398, "filterStoreFilters");
        params.put(5400, "filterFieldInfo");
        params.put(5402, "filterInfo");
        params.put(5404, "filtersInfo");
        params.put(5406, "filterStore");
        params.put(5408, "categoricalDomain");
        params.put(5410, "quantitativeDomain");
        params.put(5412, "quantitativeFilter");
        params.put(5414, "quantitativeFilterRange");
        params.put(5416, "quantitativeFilterDialogRange");
        params.put(5418, "quantitativeFilterDomain");
        params.put(5420, "quantitativeFilterDialogDomain");
        params.put(5422, "dateTimePeriod");
        params.put(5424, "dateTimePeriods");
        params.put(5426, "relativeDateFilter");
        params.put(5428, "validationResults");
        params.put(5430, "domainMember");
        params.put(5432, "domainMembers");
        params.put(5434, "categoricalFilterDialogPresModel");
        params.put(5436, "quantitativeFilterDialogPresModel");
        params.put(5438, "datasourceFilterDialogPresModel");
        params.put(5440, "quickFilterDisplay");
        params.put(5442, "quickFilter");
        params.put(5444, "quantitativeQuickFilter");
        params.put(5446, "relativeDateQuickFilter");
        params.put(5448, "categoricalQuickFilter");
        params.put(5450, "hierarchicalQuickFilter");
        params.put(5452, "domainTable");
        params.put(5454, "domainTables");
        params.put(5456, "domainTuples");
        params.put(5457, "searchTuples");
        params.put(5459, "selectedTuples");
        params.put(5460, "pendingTuples");
        params.put(5462, "domain");
        params.put(5464, "dateOption");
        params.put(5466, "dateOptions");
        params.put(5468, "filterRangeAdd");
        params.put(5469, "filterRangeRemove");
        params.put(5471, "filterOptions");
        params.put(5473, "columnObject");
        params.put(5475, "columnObjects");
        params.put(5477, "collation");
        params.put(5479, "marksCardTab");
        params.put(5481, "marksCardTabs");
        params.put(5483, "marksCardPresModel");
        params.put(5485, "uiItem");
        params.put(5487, "encodingUiItem");
        params.put(5489, "encodingUiItems");
        params.put(5491, "primitiveTypeUiItem");
        params.put(5493, "primitiveTypeUiItems");
        params.put(5495, "lineInterpolationModeUiItem");
        params.put(5497, "lineInterpolationModeUiItemSet");
        params.put(5499, "marksCardDropdownItem");
        params.put(5501, "tooltipDropdownItem");
        params.put(5503, "textDropdownItem");
        params.put(5505, "colorDropdownItem");
        params.put(5507, "sizeSliderPresModel");
        params.put(5509, "inflectionPoint");
        params.put(5511, "inflectionPoints");
        params.put(5513, "notch");
        params.put(5515, "notches");
        params.put(5517, "markSizeOptionsPresModel");
        params.put(5519, "addOrRemoveMarks");
        params.put(5521, "setEditBehavior");
        params.put(5523, "markLabelsSpecification");
        params.put(5525, "colorPalette");
        params.put(5527, "selectedColorPalette");
        params.put(5529, "colorPalettes");
        params.put(5531, "colorPaletteGroup");
        params.put(5533, "catColorPaletteGroups");
        params.put(5534, "qColorPaletteGroups");
        params.put(5536, "colorPaletteCollection");
        params.put(5538, "quantitativeColor");
        params.put(5540, "categoricalColor");
        params.put(5542, "itemColorPair");
        params.put(5544, "itemColorPairs");
        params.put(5546, "vqlCmdResponse");
        params.put(5548, "layoutStatus");
        params.put(5550, "vizState");
        params.put(5552, "vizStateList");
        params.put(5554, "cmdResult");
        params.put(5556, "cmdResultList");
        params.put(5558, "urlAction");
        params.put(5560, "urlActionList");
        params.put(5562, "connectionAttemptInfo");
        params.put(5564, "dataSourceConnectionAttemptInfo");
        params.put(5566, "dataSourceConnectionAttemptInfos");
        params.put(5568, "draftStatusPresModel");
        params.put(5570, "commandValidationPresModel");
        params.put(5572, "warningMessagePresModel");
        params.put(5574, "applicationPresModel");
        params.put(5576, "worldUpdate");
        params.put(5578, "toolbarPresModel");
        params.put(5580, "vizViewerToolbarPresModel");
        params.put(5582, "workbookPresModel");
        params.put(5584, "serverFonts");
        params.put(5586, "dashboardObjectPane");
        params.put(5588, "publishDataSourceMetadataPresModel");
        params.put(5590, "dashboardPresModel");
        params.put(5592, "dashboardGridDialogPresModel");
        params.put(5594, "dashboardSizePresModel");
        params.put(5596, "dashboardSizeWithValidationPresModel");
        params.put(5598, "dashboardInfoPresModel");
        params.put(5600, "dashboardPreviewSizePresModel");
        params.put(5602, "devicePreviewPortSizeItem");
        params.put(5604, "devicePreviewPortSizeList");
        params.put(5606, "visual");
        params.put(5608, "visuals");
        params.put(5610, "dropLinesPresModel");
        params.put(5612, "dropFieldPresModel");
        params.put(5614, "dropFieldResultPresModel");
        params.put(5616, "currentAxisRange");
        params.put(5617, "currentAxisRangeNoTime");
        params.put(5618, "defaultAxisRange");
        params.put(5619, "newAxisRange");
        params.put(5621, "axis");
        params.put(5623, "axisMajorTicks");
        params.put(5624, "axisMinorTicks");
        params.put(5626, "editAxisDialog");
        params.put(5628, "markLabels");
        params.put(5629, "scene");
        params.put(5631, "mapServer");
        params.put(5633, "visualList");
        params.put(5635, "drawFirst");
        params.put(5636, "drawLast");
        params.put(5637, "drawPane");
        params.put(5639, "runtimeData");
        params.put(5641, "userPaneInfo");
        params.put(5643, "analyticsPane");
        params.put(5645, "analyticsObjectItem");
        params.put(5647, "analyticsObjectItems");
        params.put(5649, "analyticsObjectGroup");
        params.put(5651, "analyticsObjectGroups");
        params.put(5653, "dropZoneItem");
        params.put(5655, "dropZoneItems");
        params.put(5657, "dropTargetInfo");
        params.put(5659, "pane");
        params.put(5661, "panes");
        params.put(5663, "radialSelectionDistanceInfo");
        params.put(5665, "mapScaleInfo");
        params.put(5667, "renderNode");
        params.put(5669, "renderNodes");
        params.put(5671, "predictionBand");
        params.put(5673, "predictionWhisker");
        params.put(5675, "drawGroup");
        params.put(5677, "clipReset");
        params.put(5678, "drawItem");
        params.put(5679, "transformPop");
        params.put(5680, "transformPush");
        params.put(5682, "drawItems");
        params.put(5684, "clipRect");
        params.put(5685, "drawEllipse");
        params.put(5686, "drawFillEllipse");
        params.put(5687, "drawFillPolygon");
        params.put(5688, "drawFillRect");
        params.put(5689, "drawPolygon");
        params.put(5690, "drawPolyline");
        params.put(5691, "drawRect");
        params.put(5693, "drawFillPath");
        params.put(5694, "drawPath");
        params.put(5696, "drawText");
        params.put(5698, "drawImage");
        params.put(5700, "tileInfo");
        params.put(5702, "tileInfos");
        params.put(5704, "drawImageTiles");
        params.put(5706, "drawPen");
        params.put(5708, "drawSolidBrush");
        params.put(5710, "drawTextProps");
        params.put(5712, "drawGradientBrush");
        params.put(5714, "transform");
        // This is the highest id registered here. A new entry with a larger id goes after this
        // line to keep the ascending order.
        params.put(5716, "drawAntialias");
    }

	/**
	 * Adds 500 fixed id-to-name entries to the caller's map and returns nothing. The map must be
	 * non-null and accept puts. An unmodifiable map throws UnsupportedOperationException on the
	 * first put, and entries are added one at a time, not as a single step. Keys run in strictly
	 * ascending order from 5718 to 6679, with no key repeated. That range covers 962 integers, but
	 * only 500 of them get an entry. Because every key is distinct, the order of the puts does not
	 * change the map's contents. Order is visible only through a map that keeps insertion order,
	 * such as LinkedHashMap. If the map already holds one of these keys, put replaces that value
	 * with the name given here. Running the method twice on the same map leaves it unchanged after
	 * the first run. Nothing here synchronizes on the map, so a map shared between threads needs
	 * guarding by the caller.
	 */
	private static void AddParams8(Map<Integer, String> paramsMap) {
		// Lowest key this method fills. A lookup of 5717 or below finds nothing from this method.
		paramsMap.put(5718, "imageDictionary");
		// Most neighbouring ids differ by 2, and the odd ids between them are left unassigned
		// here. For example, a get of 5719 returns null unless another entry for it exists.
		paramsMap.put(5720, "colorDictionary");
		paramsMap.put(5722, "markShape");
		paramsMap.put(5724, "markShapeList");
		paramsMap.put(5726, "paneDescriptor");
		paramsMap.put(5728, "pdMarks");
		paramsMap.put(5730, "pdMarksMap");
		paramsMap.put(5732, "labelTextTable");
		paramsMap.put(5734, "textTableHelper");
		paramsMap.put(5736, "geometryTable");
		paramsMap.put(5738, "paneMarks");
		paramsMap.put(5740, "paneMarksList");
		paramsMap.put(5742, "brushing");
		// Spacing is not fixed. This id is 5742 + 1, and the next is 5745, so 5744 has no entry.
		// Do not derive an id by adding 2 to a neighbour; look it up in this table.
		paramsMap.put(5743, "selection");
		paramsMap.put(5745, "brushingSelectionList");
		paramsMap.put(5746, "selectionList");
		paramsMap.put(5748, "shelfSelectionModel");
		paramsMap.put(5750, "shelfSelectionModels");
		paramsMap.put(5752, "shelfSelectionsModel");
		paramsMap.put(5754, "dimensionValueSelectionModel");
		paramsMap.put(5756, "dimensionValueSelectionModels");
		paramsMap.put(5758, "hierarchicalValueSelectionModel");
		paramsMap.put(5760, "hierarchicalValueSelectionModels");
		paramsMap.put(5762, "quantativeRangeSelectionModel");
		paramsMap.put(5764, "quantativeRangeSelectionModels");
		paramsMap.put(5766, "quantativeValueSelectionModel");
		paramsMap.put(5768, "quantativeValueSelectionModels");
		paramsMap.put(5770, "legendSelectionInfo");
		paramsMap.put(5772, "nodeReference");
		paramsMap.put(5774, "pageReference");
		paramsMap.put(5776, "orientedNodeReference");
		paramsMap.put(5778, "orientedNodeReferences");
		paramsMap.put(5780, "selectionData");
		paramsMap.put(5782, "highlightedData");
		paramsMap.put(5784, "node");
		paramsMap.put(5786, "nodes");
		paramsMap.put(5787, "selectedNodes");
		paramsMap.put(5789, "userAction");
		paramsMap.put(5791, "userActions");
		paramsMap.put(5793, "linkSpec");
		paramsMap.put(5795, "actionSpecification");
		paramsMap.put(5797, "linkSpecification");
		paramsMap.put(5799, "scriptDescription");
		paramsMap.put(5801, "actionSource");
		paramsMap.put(5803, "fieldExpressionItem");
		paramsMap.put(5805, "fieldExpressionVector");
		paramsMap.put(5807, "actionComboItem");
		paramsMap.put(5809, "actionComboVector");
		paramsMap.put(5811, "actionField");
		paramsMap.put(5813, "actionSourceFields");
		paramsMap.put(5815, "actionParameter");
		paramsMap.put(5817, "actionTargetParameters");
		paramsMap.put(5819, "actionFieldAggregation");
		paramsMap.put(5821, "actionFieldAggregations");
		paramsMap.put(5823, "actionSourceCombo");
		paramsMap.put(5825, "actionDestCombo");
		paramsMap.put(5827, "actionComboItemForZone");
		paramsMap.put(5829, "actionComboItemForZoneVector");
		paramsMap.put(5831, "actionZoneDestCombo");
		paramsMap.put(5833, "actionFieldList");
		paramsMap.put(5835, "editBrushAction");
		paramsMap.put(5837, "updateActionSource");
		paramsMap.put(5839, "updateBrushAction");
		paramsMap.put(5841, "actionWarnings");
		paramsMap.put(5843, "editHyperlinkAction");
		paramsMap.put(5845, "updateHyperlinkAction");
		paramsMap.put(5847, "editSheetlinkAction");
		paramsMap.put(5849, "updateSheetlinkAction");
		paramsMap.put(5851, "editNavigationAction");
		paramsMap.put(5853, "editParameterAction");
		paramsMap.put(5855, "editSetAction");
		paramsMap.put(5857, "groupForDataSources");
		paramsMap.put(5859, "groupListForDataSources");
		paramsMap.put(5861, "groupItem");
		paramsMap.put(5863, "groupItemList");
		paramsMap.put(5865, "actionItem");
		paramsMap.put(5867, "actionItemList");
		paramsMap.put(5869, "dataSegment");
		paramsMap.put(5871, "dataSegments");
		paramsMap.put(5873, "dataDictionary");
		paramsMap.put(5875, "vizData");
		paramsMap.put(5877, "vizColumn");
		paramsMap.put(5879, "vizColumns");
		paramsMap.put(5881, "vizDataColumn");
		paramsMap.put(5883, "vizDataColumns");
		paramsMap.put(5885, "vizPaneColumn");
		paramsMap.put(5887, "vizPaneColumns");
		paramsMap.put(5889, "paneColumns");
		paramsMap.put(5891, "paneColumnsList");
		paramsMap.put(5893, "paneColumnsData");
		paramsMap.put(5895, "filterContext");
		paramsMap.put(5897, "ubertipPaneData");
		paramsMap.put(5899, "ubertipPaneDatas");
		paramsMap.put(5901, "ubertipData");
		paramsMap.put(5903, "refLineTip");
		paramsMap.put(5905, "refLineTips");
		paramsMap.put(5907, "numericBin");
		paramsMap.put(5909, "numericBinDialog");
		paramsMap.put(5911, "domainRange");
		paramsMap.put(5913, "binSizeInfo");
		paramsMap.put(5915, "detailedErrorDialog");
		paramsMap.put(5917, "shelfDragSourcePosition");
		paramsMap.put(5918, "shelfDropTargetPosition");
		paramsMap.put(5919, "shelfDropPosition");
		paramsMap.put(5921, "shelfDropPositions");
		paramsMap.put(5923, "shelfDropModel");
		paramsMap.put(5925, "shelfDropModels");
		paramsMap.put(5927, "drag");
		paramsMap.put(5929, "sceneElement");
		paramsMap.put(5931, "sceneElements");
		paramsMap.put(5933, "quickFilterType");
		paramsMap.put(5935, "categoricalMode");
		paramsMap.put(5937, "categoricalControl");
		paramsMap.put(5939, "quantitativeMode");
		paramsMap.put(5941, "quantitativeControl");
		paramsMap.put(5943, "membershipTarget");
		paramsMap.put(5945, "zoneCommon");
		paramsMap.put(5947, "zoneCommonListItems");
		paramsMap.put(5949, "zonePositionAndSizeUpdate");
		paramsMap.put(5951, "zonePositionAndSizeUpdateList");
		paramsMap.put(5953, "zone");
		paramsMap.put(5955, "zones");
		paramsMap.put(5957, "zoneFriendlyNameConfigDialog");
		paramsMap.put(5959, "gotoSheetDialog");
		paramsMap.put(5961, "gotoSheetInfo");
		paramsMap.put(5963, "gotoSheetInfos");
		paramsMap.put(5965, "imageZone");
		paramsMap.put(5967, "webZone");
		paramsMap.put(5969, "addInZone");
		paramsMap.put(5971, "workbookFormatting");
		paramsMap.put(5973, "formattingSheet");
		paramsMap.put(5975, "formattingSheets");
		paramsMap.put(5977, "buttonBorderFormat");
		paramsMap.put(5979, "buttonCaptionFontFormat");
		paramsMap.put(5981, "buttonVisualState");
		paramsMap.put(5983, "buttonVisualStates");
		paramsMap.put(5985, "dashboardButtonSharedInfo");
		paramsMap.put(5987, "dashboardImageObject");
		paramsMap.put(5989, "svgImageInZone");
		paramsMap.put(5991, "serverButtonZone");
		paramsMap.put(5993, "carouselZone");
		paramsMap.put(5995, "carouselSlide");
		paramsMap.put(5997, "carouselSlides");
		paramsMap.put(5999, "zoneIdAndZoneStyle");
		paramsMap.put(6001, "zoneIdsAndZoneStyles");
		paramsMap.put(6003, "buttonConfigDialog");
		paramsMap.put(6005, "dashboardObjectStateInfo");
		paramsMap.put(6007, "dashboardObjectLibraryEntry");
		paramsMap.put(6009, "dashboardObjectsLibrary");
		paramsMap.put(6011, "anchoringRule");
		// A run of ids that differ by 1: 6011, 6012 and 6013, then a gap at 6014. New names cannot
		// be slotted between these without taking an id that already has a name.
		paramsMap.put(6012, "firstAnchoringRule");
		paramsMap.put(6013, "secondAnchoringRule");
		paramsMap.put(6015, "dimensionAnchoringRules");
		paramsMap.put(6016, "horizontalAnchoringRules");
		paramsMap.put(6017, "verticalAnchoringRules");
		paramsMap.put(6019, "anchoringProperties");
		paramsMap.put(6021, "groupChildProperties");
		paramsMap.put(6023, "stackChildProperties");
		paramsMap.put(6025, "anchorZoneState");
		paramsMap.put(6027, "zoneEdgeMoveType");
		paramsMap.put(6029, "zoneSide");
		paramsMap.put(6031, "snapPoint");
		paramsMap.put(6033, "snapPoints");
		paramsMap.put(6035, "targetPreviewPair");
		paramsMap.put(6037, "targetPreviewPairs");
		paramsMap.put(6039, "containerGuide");
		paramsMap.put(6041, "containerGuides");
		paramsMap.put(6043, "zoneBorder");
		paramsMap.put(6045, "zoneBorders");
		paramsMap.put(6047, "zoneDragDrop");
		paramsMap.put(6049, "zoneResize");
		paramsMap.put(6051, "dashboardText");
		// Six consecutive ids, 6051 to 6056, all filled. The next free id in this stretch is 6057,
		// which this method leaves empty.
		paramsMap.put(6052, "dashboardTitle");
		paramsMap.put(6053, "quickFilterTitle");
		paramsMap.put(6054, "visualCaption");
		paramsMap.put(6055, "visualTitle");
		paramsMap.put(6056, "zoneTitle");
		paramsMap.put(6058, "forecastOptions");
		paramsMap.put(6060, "forecastDescription");
		paramsMap.put(6062, "publishDataSource");
		paramsMap.put(6064, "publishPermissionsSummary");
		paramsMap.put(6066, "checkNameResults");
		paramsMap.put(6068, "validatePublishViewsResult");
		paramsMap.put(6070, "publishAuthenticationSettings");
		paramsMap.put(6072, "manageDatasources");
		paramsMap.put(6074, "credentialsAuthSettings");
		paramsMap.put(6076, "connectionCredentialsAuthSettings");
		paramsMap.put(6078, "connectionCredentialsAuthSettingsList");
		paramsMap.put(6080, "publishDatasourceFromWorkbookInfo");
		paramsMap.put(6082, "publishDatasourcesFromWorkbookInfo");
		paramsMap.put(6084, "publishSheet");
		paramsMap.put(6086, "publishSheets");
		paramsMap.put(6088, "publishObjectViews");
		paramsMap.put(6090, "publishObjectPublishSheetResults");
		paramsMap.put(6092, "refreshExtractSchedulingSettings");
		paramsMap.put(6094, "setRefreshExtractScheduleResult");
		paramsMap.put(6096, "checkPublishObjectNameWarningsResults");
		paramsMap.put(6098, "publishDatasourceOnWorkbookPublishResult");
		paramsMap.put(6100, "publishDataSourceResult");
		paramsMap.put(6102, "publishWarningMessage");
		// 6103 directly follows 6102. 6101 and 6104 have no entry here.
		paramsMap.put(6103, "mustDowngradeToPublishWarningMessagePresModel");
		paramsMap.put(6105, "publishSelectedAttributes");
		paramsMap.put(6107, "autosaveFile");
		paramsMap.put(6109, "autosaveFiles");
		paramsMap.put(6111, "funcGrp");
		paramsMap.put(6113, "funcGrps");
		paramsMap.put(6115, "funcArgType");
		paramsMap.put(6117, "funcArgTypes");
		paramsMap.put(6119, "calculationStyle");
		paramsMap.put(6121, "calculation");
		paramsMap.put(6122, "typeInPill");
		paramsMap.put(6124, "errorInfo");
		paramsMap.put(6126, "errorInfoList");
		paramsMap.put(6128, "calculationValidation");
		paramsMap.put(6130, "expressionFunc");
		paramsMap.put(6132, "expressionFuncList");
		paramsMap.put(6134, "expressionFuncPm");
		paramsMap.put(6136, "styleToken");
		paramsMap.put(6138, "styleTokenList");
		paramsMap.put(6140, "calcEditorTextSelection");
		paramsMap.put(6142, "autocompleteType");
		paramsMap.put(6144, "autocompleteItem");
		paramsMap.put(6146, "autocompleteItemList");
		paramsMap.put(6148, "calculationAutocompleteContextMenu");
		paramsMap.put(6150, "calculationApplyResult");
		paramsMap.put(6152, "rampBorderStyledBox");
		paramsMap.put(6153, "styledBox");
		paramsMap.put(6154, "globalStyledBox");
		paramsMap.put(6156, "styleContext");
		paramsMap.put(6158, "styleContexts");
		paramsMap.put(6160, "currentTextStyle");
		paramsMap.put(6161, "labelTextStyle");
		paramsMap.put(6162, "originalTextStyle");
		paramsMap.put(6163, "selectedTextStyleModel");
		paramsMap.put(6164, "swatchTextStyle");
		paramsMap.put(6165, "textStyle");
		paramsMap.put(6166, "titleStyleModel");
		paramsMap.put(6168, "propBagWrapper");
		paramsMap.put(6170, "presModelMap");
		paramsMap.put(6172, "secondaryInfo");
		paramsMap.put(6174, "vizclientBootstrapSecondaryData");
		paramsMap.put(6176, "notificationEvent");
		paramsMap.put(6178, "presentationLayerNotification");
		paramsMap.put(6180, "clientDashboardUiMetric");
		paramsMap.put(6182, "clientDashboardUiMetrics");
		paramsMap.put(6184, "clientDashboardUiMetricContainer");
		paramsMap.put(6186, "extSvcConfigDialog");
		paramsMap.put(6188, "extSvcConfig");
		paramsMap.put(6190, "extSvcManageAnalyticsExtensionsDialog");
		paramsMap.put(6192, "extSvcSaveWorkbookDialog");
		paramsMap.put(6194, "fitToStoryboardOptionItem");
		paramsMap.put(6196, "fitToStoryboardOptionItems");
		paramsMap.put(6198, "fitToStoryboardOptionList");
		paramsMap.put(6200, "storypointNavItem");
		paramsMap.put(6202, "storypointNavItems");
		paramsMap.put(6204, "flipboardNav");
		paramsMap.put(6206, "scrollBarStyle");
		paramsMap.put(6208, "dashboardZoneLayoutPane");
		paramsMap.put(6210, "selectedStoryPointStyle");
		paramsMap.put(6211, "unselectedStoryPointStyle");
		paramsMap.put(6213, "flipboardNavStyle");
		paramsMap.put(6215, "storyPoint");
		paramsMap.put(6217, "storyPoints");
		paramsMap.put(6219, "flipboard");
		paramsMap.put(6221, "storyPair");
		paramsMap.put(6223, "storyPairs");
		paramsMap.put(6225, "storyboardPm");
		paramsMap.put(6227, "hiDpiIconDictionary");
		paramsMap.put(6228, "iconDictionary");
		paramsMap.put(6230, "iconResDictionary");
		paramsMap.put(6232, "dataPreviewWindowMessage");
		paramsMap.put(6234, "dataSrcData");
		paramsMap.put(6236, "dataSrcSort");
		paramsMap.put(6238, "columnInfo");
		paramsMap.put(6240, "columnInfos");
		paramsMap.put(6242, "dataFormatter");
		paramsMap.put(6244, "joinDescription");
		paramsMap.put(6246, "joinDescriptions");
		paramsMap.put(6248, "fileTableInfo");
		paramsMap.put(6250, "joinEdit");
		paramsMap.put(6252, "fieldMapping");
		paramsMap.put(6254, "fieldMappingData");
		paramsMap.put(6256, "fieldMappingDataVector");
		paramsMap.put(6258, "frameFinder");
		paramsMap.put(6260, "sheetLinkFieldMapping");
		paramsMap.put(6262, "unionInfo");
		paramsMap.put(6264, "unionTableInfo");
		paramsMap.put(6266, "unionTableInfos");
		paramsMap.put(6268, "connectionPbunionInfo");
		paramsMap.put(6270, "connectionPbunionInfos");
		paramsMap.put(6272, "joinClause");
		paramsMap.put(6274, "joinClauses");
		// 6275 directly follows 6274, and 6280 directly follows 6279. The order of keys is
		// strictly ascending, not the order of related names: joinTableInfos at 6282 comes after
		// parameterInfo at 6280.
		paramsMap.put(6275, "objectModelRelationshipClauses");
		paramsMap.put(6277, "joinValidationResult");
		paramsMap.put(6279, "joinTableInfo");
		paramsMap.put(6280, "parameterInfo");
		paramsMap.put(6282, "joinTableInfos");
		paramsMap.put(6284, "joinOnCalcInfo");
		paramsMap.put(6286, "relateOnCalcs");
		paramsMap.put(6288, "connectionSummary");
		paramsMap.put(6290, "connectionSummaries");
		paramsMap.put(6292, "topLevelConnectionDescription");
		paramsMap.put(6294, "connectionSchemaVisibility");
		paramsMap.put(6296, "dataConnectionTableViewMessages");
		paramsMap.put(6298, "textTransformScript");
		paramsMap.put(6300, "calendarDateOptions");
		paramsMap.put(6302, "goToWorksheetTooltipPresModel");
		paramsMap.put(6304, "dataSourceDropdown");
		paramsMap.put(6306, "datatabDataSourceHeaderItem");
		paramsMap.put(6308, "datatabDataSourceHeaderItems");
		paramsMap.put(6310, "datatabDataSourceHeader");
		paramsMap.put(6312, "connectionDropdown");
		paramsMap.put(6314, "activityEvent");
		paramsMap.put(6316, "uiAutomation");
		paramsMap.put(6318, "uiAutomationIndex");
		paramsMap.put(6320, "uiAutomationIndexList");
		paramsMap.put(6322, "uiAutomationComponentInfo");
		paramsMap.put(6324, "uiAutomationComponentInfoList");
		paramsMap.put(6326, "geometry");
		paramsMap.put(6328, "multiPoint");
		paramsMap.put(6330, "multiLine");
		paramsMap.put(6332, "multiPolygon");
		paramsMap.put(6334, "polygon");
		paramsMap.put(6336, "polygonList");
		paramsMap.put(6338, "line");
		paramsMap.put(6340, "lineList");
		paramsMap.put(6342, "tabbedAuthentication");
		paramsMap.put(6344, "tabbedAuthenticationTabInfo");
		paramsMap.put(6346, "tabbedAuthenticationTabInfos");
		paramsMap.put(6348, "geographicSearchCandidate");
		paramsMap.put(6350, "geographicSearchCandidateList");
		paramsMap.put(6352, "geographicSearchResults");
		paramsMap.put(6354, "paramInfo");
		paramsMap.put(6356, "paramInfos");
		paramsMap.put(6358, "paramNamespaceInfo");
		paramsMap.put(6360, "paramNamespaceInfos");
		paramsMap.put(6362, "paramRegistryInfo");
		paramsMap.put(6364, "connectionProperties");
		paramsMap.put(6366, "savedDatasourcePresModel");
		paramsMap.put(6368, "savedDatasources");
		paramsMap.put(6370, "savedDatasourcesPresModel");
		paramsMap.put(6372, "openPaneItemPresModel");
		paramsMap.put(6374, "openPaneItems");
		paramsMap.put(6376, "openPaneItemsPresModel");
		paramsMap.put(6378, "tableOptionsPresModel");
		paramsMap.put(6380, "clientInfoPresModel");
		paramsMap.put(6382, "tableauFileInfoPresModel");
		paramsMap.put(6384, "debuggingInfoPresModel");
		paramsMap.put(6386, "runningThreadInfoPresModel");
		paramsMap.put(6388, "aboutDialogInfoPresModel");
		paramsMap.put(6390, "connecttoDialogPresModel");
		paramsMap.put(6392, "dataCatSharedPanelData");
		paramsMap.put(6394, "dqwPanelPresModel");
		paramsMap.put(6396, "workbookAnalyzerDialogPresModel");
		paramsMap.put(6398, "hybridUiShowcasePresModel");
		paramsMap.put(6400, "infoDialogPresModel");
		paramsMap.put(6402, "storedProcedureBooleanValuesLocaleData");
		paramsMap.put(6404, "storedProcedureParamsDialogPresModel");
		paramsMap.put(6406, "alternativeFederationEngineDialogPresModel");
		paramsMap.put(6408, "customSqlDialogPresModel");
		paramsMap.put(6410, "imageObjectConfigDialogPresModel");
		paramsMap.put(6412, "actionListDialogPresModel");
		paramsMap.put(6414, "filterActionDialogPresModel");
		paramsMap.put(6416, "insertFieldItemPresModel");
		paramsMap.put(6418, "insertFieldItems");
		paramsMap.put(6420, "filterSectionPresModel");
		paramsMap.put(6422, "filterSectionDropdownFieldItemPresModel");
		paramsMap.put(6424, "filterSectionDropdownFieldItemsForSource");
		paramsMap.put(6425, "filterSectionDropdownFieldItemsForTarget");
		paramsMap.put(6427, "targetFieldsMappingDataPresModel");
		paramsMap.put(6429, "targetFieldsMappingDatas");
		paramsMap.put(6431, "filterSectionExistingFieldTargetMappingPresModel");
		paramsMap.put(6433, "filterSectionExistingFieldTargetMappings");
		paramsMap.put(6435, "filterSectionExistingFieldSourceMappingPresModel");
		paramsMap.put(6437, "filterSectionExistingFieldSourceMappings");
		paramsMap.put(6439, "filterSectionDatasourcePresModel");
		paramsMap.put(6441, "filterSectionDatasources");
		paramsMap.put(6442, "filterSectionSourceDatasources");
		paramsMap.put(6444, "addOrUpdateFieldParamsPresModel");
		paramsMap.put(6446, "actionNamePresModel");
		paramsMap.put(6448, "runActionOnPresModel");
		paramsMap.put(6450, "targetSheetsSection");
		paramsMap.put(6452, "sourceSheetsSection");
		paramsMap.put(6454, "actionsDialogWrapperPresModel");
		paramsMap.put(6456, "actionSheetListItem");
		paramsMap.put(6458, "actionSheetListItems");
		paramsMap.put(6460, "actionSheetList");
		paramsMap.put(6462, "goToSheetActionDialogPresModel");
		paramsMap.put(6464, "highlightActionDialogPresModel");
		paramsMap.put(6466, "urlActionDialogPresModel");
		paramsMap.put(6468, "urlValidationInfoPresModel");
		paramsMap.put(6470, "updateActionCommonParamsPresModel");
		paramsMap.put(6472, "updateNavActionParamsPresModel");
		paramsMap.put(6474, "updateFilterActionParamsPresModel");
		paramsMap.put(6476, "updateHighlightActionParamsPresModel");
		paramsMap.put(6478, "updateUrlActionParamsPresModel");
		paramsMap.put(6480, "updateSourceParamsPresModel");
		paramsMap.put(6482, "updateTargetParamsPresModel");
		paramsMap.put(6484, "initialSqlDialogPresModel");
		paramsMap.put(6486, "useCustomLayoutDialogPresModel");
		paramsMap.put(6488, "menuConfiguration");
		paramsMap.put(6490, "menuIcon");
		paramsMap.put(6492, "menuAnnotation");
		paramsMap.put(6494, "menuItem");
		paramsMap.put(6496, "menuItemModels");
		paramsMap.put(6498, "defaultTextFormat");
		paramsMap.put(6500, "mapboxServerInfoPresModel");
		paramsMap.put(6502, "mapboxMapSource");
		paramsMap.put(6504, "rasterMapSource");
		paramsMap.put(6506, "wmsServerInfoPresModel");
		paramsMap.put(6508, "mapServiceItem");
		paramsMap.put(6510, "mapServicesList");
		paramsMap.put(6512, "mapServiceEditDialogPresModel");
		paramsMap.put(6514, "mapServicesDialogPresModel");
		paramsMap.put(6516, "mapLayersPane");
		paramsMap.put(6518, "mapLayerSettings");
		paramsMap.put(6520, "mapStyle");
		paramsMap.put(6522, "mapStyles");
		paramsMap.put(6524, "mapFeatureLayerGroup");
		paramsMap.put(6526, "mapFeatureLayerGroups");
		paramsMap.put(6528, "mapDataLayer");
		paramsMap.put(6530, "mapDataLayers");
		paramsMap.put(6532, "mapDataLayerAreaType");
		paramsMap.put(6534, "mapDataLayerAreaTypes");
		paramsMap.put(6536, "mapDataLayerPalette");
		paramsMap.put(6538, "mapDataLayerPalettes");
		paramsMap.put(6540, "modularConnectionDialogPresModel");
		paramsMap.put(6542, "enumeratedSetDialogPresModel");
		paramsMap.put(6544, "editAliasesDialogPresModel");
		paramsMap.put(6546, "aliasesPresModel");
		paramsMap.put(6547, "clearAliasesPresModel");
		paramsMap.put(6549, "newAliasesPresModel");
		paramsMap.put(6551, "aliasPresModel");
		paramsMap.put(6553, "aliasItem");
		// 6553 and 6554 are adjacent, and 6555 is left unassigned before aliasList at 6556.
		paramsMap.put(6554, "duplicateAliasItem");
		paramsMap.put(6556, "aliasList");
		paramsMap.put(6558, "aliasResultItem");
		paramsMap.put(6560, "aliasResultList");
		paramsMap.put(6562, "aliasResults");
		paramsMap.put(6564, "editSetDialogPresModel");
		paramsMap.put(6566, "confirmationPresModel");
		paramsMap.put(6568, "notificationPresModel");
		paramsMap.put(6570, "retargetDatasourceDialogPresModel");
		paramsMap.put(6572, "sharedFilterPresModel");
		paramsMap.put(6574, "sharedFilterWorksheetInfo");
		paramsMap.put(6576, "sharedFilterWorksheetInfoList");
		paramsMap.put(6578, "fieldPickerTreePresModel");
		paramsMap.put(6579, "fieldPickerTreePresModelSource");
		paramsMap.put(6580, "fieldPickerTreePresModelTarget");
		paramsMap.put(6582, "errorInfoPresModel");
		paramsMap.put(6584, "customSplitPresModel");
		paramsMap.put(6586, "pageSetup");
		paramsMap.put(6588, "serverConnectionStatus");
		paramsMap.put(6590, "getFilterItemsResponse");
		paramsMap.put(6592, "filterSearchResponse");
		paramsMap.put(6594, "filterSearchWithIndexResponse");
		paramsMap.put(6596, "filterShowChildrenResponse");
		paramsMap.put(6598, "editDataServerConnection");
		paramsMap.put(6600, "imagesEdit");
		paramsMap.put(6602, "backgroundImage");
		paramsMap.put(6604, "backgroundImages");
		paramsMap.put(6606, "predicate");
		paramsMap.put(6608, "predicates");
		paramsMap.put(6610, "imagesEditResult");
		paramsMap.put(6612, "sortDialogPresModel");
		paramsMap.put(6614, "compoundTableCalculationPresModel");
		paramsMap.put(6616, "tableCalculationPresModel");
		paramsMap.put(6618, "tableCalculationPresModels");
		paramsMap.put(6620, "tableCalcIdentifier");
		paramsMap.put(6622, "nestedTableCalcInfo");
		paramsMap.put(6624, "nestedTableCalcInfos");
		paramsMap.put(6626, "tableCalcOrderingPresModel");
		paramsMap.put(6628, "cumulativeTableCalcPresModel");
		paramsMap.put(6630, "tableCalcReferenceOptionsPresModel");
		paramsMap.put(6632, "differenceTableCalcPresModel");
		paramsMap.put(6634, "windowTableCalcPresModel");
		paramsMap.put(6636, "percentTotalTableCalcPresModel");
		paramsMap.put(6638, "rankTableCalcPresModel");
		paramsMap.put(6640, "customTableCalcPresModel");
		paramsMap.put(6642, "webDataUrl");
		paramsMap.put(6644, "visitedWebDataConnectors");
		// 6644, 6645 and 6646 are consecutive, so no gap exists here for another entry.
		paramsMap.put(6645, "webDataSessionUrls");
		paramsMap.put(6646, "webDataUrls");
		paramsMap.put(6648, "fieldPicker");
		paramsMap.put(6650, "describeField");
		paramsMap.put(6652, "showDataPresModel");
		paramsMap.put(6654, "showDataTableIdWithCaption");
		paramsMap.put(6656, "showDataTableIdWithCaptionList");
		paramsMap.put(6658, "viewDataDialogTableIdWithCaption");
		paramsMap.put(6660, "viewDataDialogTableIdWithCaptionList");
		paramsMap.put(6662, "dataTablePresModel");
		paramsMap.put(6664, "dataTablePresModels");
		// 6665 directly follows 6664. The next key is 6667, and 6666 has no entry.
		paramsMap.put(6665, "summaryTablePresModels");
		paramsMap.put(6667, "showDataTableColumnPresModel");
		paramsMap.put(6669, "showDataTableColumnPresModels");
		paramsMap.put(6671, "viewDataDialogPresModel");
		paramsMap.put(6673, "viewDataDialogTabPresModel");
		paramsMap.put(6675, "viewDataColumnValuesPresModel");
		paramsMap.put(6677, "viewDataColumnValuesPresModels");
		// Highest key this method fills. A lookup of 6680 or above finds nothing from this method.
		paramsMap.put(6679, "viewDataTablePagePresModel");
	}


  /**
   * Each value is the key text that is actually matched, not the field name, so only a change to a
   * value alters behaviour. These are compile-time constants, so Java copies each value into every
   * class that uses it. After changing a value, recompile all users, or older class files will
   * keep sending or looking up the old text.
   */
  static public final String s_includeSiblings = "includeSiblings";

  /**
   * Plural "Stories", like "Siblings" and "Subfolders" above. Other keys naming the singular form
   * are separate keys.
   */
  static public final String s_includeStories = "includeStories";

  static public final String s_includeSubfolders = "includeSubfolders";

  static public final String s_includeVolatileProps = "includeVolatileProps";

  /**
   * The value keeps the "s" of "includes", unlike the include* keys around it. A lookup written as
   * "includeTag" would not find this key.
   */
  static public final String s_includesTag = "includesTag";

  /**
   * The value is the field name without its "s_" prefix. Copy it exactly rather than retyping it,
   * because matching is on the exact text.
   */
  static public final String s_infoLevelRepro = "infoLevelRepro";

  static public final String s_insertAfter = "insertAfter";

  static public final String s_insertAtEnd = "insertAtEnd";

  static public final String s_instantAnalyticsAllowed = "instantAnalyticsAllowed";

  /**
   * The value "intCoords" is shorter than the field name. A search for "integerCoordinates" will
   * not find places that build this key from raw text.
   */
  static public final String s_integerCoordinates = "intCoords";

  /**
   * Past-tense "invalidated", so it is a different key from any "invalidLayout" or "isInvalid"
   * key.
   */
  static public final String s_invalidatedLayout = "invalidatedLayout";

  /**
   * A short, general key. Several unrelated objects may read it, so check every reader before
   * changing its value.
   */
  static public final String s_isActive = "isActive";

  /// Boolean property indicating that the add to filter button is checked.
  static public final String s_isAddToFilter = "isAddToFilterButtonChecked";

  /// Boolean property indicates that all button is visible.
  static public final String s_isAllButtonVisible = "isAllButtonVisible";

  /// Boolean property indicates that the calculation can be used in
  /// other calculations.
  static public final String s_isAllowedInCalcs = "isAllowedInCalcs";

  /**
   * Boolean-style "is" key whose value matches the field name without the prefix.
   */
  static public final String s_isAlternativeFederationEngine = "isAlternativeFederationEngine";

  /// Boolean property indicates that the axis is anchored
  /// to zero or another value.
  static public final String s_isAnchored = "isAnchored";

  /// Boolean property indicating whether it is an app map source.
  static public final String s_isAppMapSource = "isAppMapSource";

  /// Boolean property indicating whether it is an archive.
  static public final String s_isArchive = "isArchive";

  /// Boolean property indicating that we are at the end of the list.
  static public final String s_isAtEnd = "isAtEnd";

  /// Boolean property indicates that the column is an attribute hierarchy
  static public final String s_isAttributeHierarchy = "isAttributeHierarchy";

  /// Boolean property indicates whether in authoring mode.
  static public final String s_isAuthoringMode = "isAuthoringMode";

  /// Boolean property indicating the sort mode (manual or auto)
  static public final String s_isAuto = "isAuto";

  /// Boolean property controlling whether a control should clear itself when new data 
  /// is incoming.
  static public final String s_isAutoClear = "isAutoClear";

  /// Boolean property indicates that the column can be determined automatically.
  static public final String s_isAutoColumn = "isAutoColumn";

  /// Boolean property indicates that the property is auto-generated, i.e., is
  /// implied by the user.
  static public final String s_isAutoGenerated = "isAutoGenerated";

  /// Boolean property indicates that the parameter control should hide itself when the 
  /// parameter is being used.
  static public final String s_isAutoHidden = "isAutoHidden";

  /**
   * A separate key from the isAuto sort-mode key and the isAutoUpdate refresh key. Setting one
   * does not set the others.
   */
  static public final String s_isAutoSelect = "isAutoSelect";

  /// Boolean property indicating that the data control be automatically refreshed.
  static public final String s_isAutoUpdate = "isAutoUpdate";

  /// Boolean property indicating text is bold.
  static public final String s_isBold = "isBold";

  /// Boolean property indicates that the range marker should have a border.
  static public final String s_isBorderVisible = "isBorderVisible";

  /// Boolean property indicating that a view should be shown as a boxplot.
  static public final String s_isBoxplot = "isBoxplot";

  /// Boolean property indicating whether a control is called to populate a layer control.
  static public final String s_isCalledFromLayerControl = "isCalledFromLayerControl";

  /**
   * Start of the cardinality keys. Each of Detected, Unique, Match and their Disabled forms is its
   * own key, so a reader asking for one never sees the value stored under another.
   */
  static public final String s_isCardinalityDetected = "isCardinalityDetected";

  static public final String s_isCardinalityUnique = "isCardinalityUnique";

  /**
   * The Disabled form is a separate key from isCardinalityUnique. Clearing the unique flag does
   * not mark it disabled, and the reverse is also true.
   */
  static public final String s_isCardinalityUniqueDisabled = "isCardinalityUniqueDisabled";

  static public final String s_isCardinalityMatch = "isCardinalityMatch";

  static public final String s_isCardinalityMatchDisabled = "isCardinalityMatchDisabled";

  /**
   * "Second" comes after "is" in both the name and the value. These two keys are separate from the
   * unprefixed Unique and Match keys above.
   */
  static public final String s_isSecondCardinalityUnique = "isSecondCardinalityUnique";

  static public final String s_isSecondCardinalityMatch = "isSecondCardinalityMatch";

  /**
   * "isCapable" carries no subject, so which capability it reports depends on where the key is
   * read.
   */
  static public final String s_isCapable = "isCapable";

  /// Boolean property indicates whether it is case sensitive.
  static public final String s_isCaseSensitive = "isCaseSensitive";

  /// Boolean property indicates that it is captured.
  static public final String s_isCaptured = "isCaptured";

  /// Boolean property indicates the alignment.
  static public final String s_isCentered = "isCentered";

  /// Boolean property indicates that it is checked.
  static public final String s_isChecked = "isChecked";

  /**
   * Paired in meaning with isNewCloudFileDataSource further down, but the two are distinct keys.
   */
  static public final String s_isCloudFile = "isCloudFile";

  /// Boolean property indicates whether to use diverging color.
  static public final String s_isColorDiverging = "isColorDiverging";

  /// Boolean property indicates whether to use stepped color.
  static public final String s_isColorStepped = "isColorStepped";

  /// Boolean property indicates whether compound object is combined field.
  static public final String s_isCombinedField = "isCombinedField";

  /**
   * A general connection flag, distinct from isExistingConnection and isLinked below.
   */
  static public final String s_isConnected = "isConnected";

  /**
   * The value puts "Column" before "Constant", the same order as the field name.
   */
  static public final String s_isColumnConstant = "isColumnConstant";

  /// Boolean property indicates whether filter is a context filter
  static public final String s_isContextFilter = "isContextFilter";

  /// Boolean property indicates whether context menu should be allowed
  static public final String s_isContextMenuAllowed = "isContextMenuAllowed";

  /// Boolean property indicates whether whole range of parameter is selected.
  static public final String s_isContinuous = "isContinuous";

  /// Boolean property indicates whether current selected is a copiable zone
  static public final String s_isCopiableZoneSelected = "isCopiableZoneSelected";

  /// Boolean property indicating whether a calculation is in "Copy Calculation"
  /// mode.
  static public final String s_isCopy = "isCopy";

  /// Boolean property indicating whether the active window allows adding a new
  /// data source.
  static public final String s_hasAllowAddNewDatasourceCapability = "hasAllowAddNewDatasourceCapability";

  /// Boolean property indicating that the current calculation is a custom
  /// calculation.
  static public final String s_isCustomCalculation = "isCustomCalculation";

  /// Boolean property indicates that the palette is a custom palette
  static public final String s_isCustomPalette = "isCustomPalette";

  /// Is this a custom SQL data connection.
  static public final String s_isCustomSQL = "isCustomSql";

  /// Boolean property set to non-zero value if the custom value of a parameter can be set
  static public final String s_isCustomValueEnabled = "isCustomValueEnabled";

  /// Check to see if a custom friendly name was set.
  static public final String s_isCustomZoneFriendlyName = "isCustomZoneFriendlyName";

  /// Has the data alert condition been met.
  static public final String s_isDataAlertConditionMet = "isDataAlertConditionMet";

  /// Is the data alert dialog visible.
  static public final String s_isDataAlertDialogVisible = "isDataAlertDialogVisible";

  /// Is this a data bin calculation.
  static public final String s_isDataBin = "isDataBin";

  /// Is the data grid visible.
  static public final String s_isDataGridVisible = "isDataGridVisible";

  /// Is this a database table.
  static public final String s_isDatabase = "isDatabase";

  /// Boolean property indicates whether the db filter is inclusive
  static public final String s_isDatabaseFilterInclusive = "isDbFilterInclusive";

  /// Is this field treated like datasource filter
  static public final String s_isDataSourceFilter = "isDatasourceFilter";

  /// Boolean property indicating whether the part is a datetime anchor.
  static public final String s_isDateTimeAnchor = "isDateTimeAnchor";

  /// Is this a datetime field.
  static public final String s_isDateTimeField = "isDateTimeField";

  /// Is this a default project.
  static public final String s_isDefaultProject = "isDefaultProject";

  /// True if the connection is a desktop connection.
  static public final String s_isDesktop = "isDesktop";

  /// Are we drag & dropping.
  static public final String s_isDragDrop = "isDragDrop";

  /// Is the subtree draggable.
  static public final String s_isDraggable = "isDraggable";

  /// Boolean property indicating whether ED is disabled.
  static public final String s_isEDDisabled = "isEdDisabled";

  /// Does dataset support explain data.
  static public final String s_isExplainDataAvailable = "isExplainDataAvailable";

  /// Boolean property indicates whether it is an external url action, in which case
  /// we open a browser window.
  static public final String s_isExternalURL = "isExternalUrl";

  /// First client render since document open.
  static public final String s_isFirstClientRender = "isFirstClientRender";

  /// Boolean property indicates whether to use flexible layout.
  static public final String s_isFlexibleLayout = "isFlexibleLayout";

  /// Return true if hybrid data grid is enabled.
  static public final String s_isHybridDataGridEnabled = "isHybridDataGridEnabled";

  /// Return true if mark animation is enabled.
  static public final String s_isMarkAnimationEnabled = "isMarkAnimationEnabled";

  /// Boolean property indicates that the datasource exposed by workbook is MDX
  /// calculation.
  static public final String s_isMDXCalculation = "isMdxCalculation";

  /// Boolean property indicates whether it is metadata.
  static public final String s_isMetadata = "isMetadata";

  /**
   * A separate key from isMetricsAuthoringMode. One reports a panel, the other a mode, and neither
   * is derived from the other.
   */
  static public final String s_isMetricsAuthoringPanelVisible = "isMetricsAuthoringPanelVisible";

  /// Check to see if we support publish single dashboard in web dashboard data tab
  static public final String s_isWebDataTabViewSupported = "isWebDataTabViewSupported";

  /**
   * The value keeps "Datasource" with a lowercase "s", unlike isInPrimaryDataSource. Copy the
   * exact case when matching it.
   */
  static public final String s_isPublishedDatasourceReplacement = "isPublishedDatasourceReplacement";

  /// Boolean property indicates whether to perform dead drop.
  static public final String s_isDeadDrop = "isDeadDrop";

  /// Boolean property indicating whether it's default.
  static public final String s_isDefault = "isDefault";

  /// Check to see if the calculation deletion is already confirmed.
  static public final String s_isDeleteCalcConfirm = "isDeleteCalcConfirmed";

  /// Check to see if the drillPath deletion is already confirmed.
  static public final String s_isDeleteDrillPathConfirm = "isDeleteDrillpathConfirmed";

  /// Boolean property indicating whether it's a dimension
  static public final String s_isDimension = "isDimension";

  /// check whether a Dashboard object is disabled.
  static public final String s_isDisabled = "isDisabled";

  /// Boolean property indicates whether it is a divider
  static public final String s_isDivider = "isDivider";

  /// Get status of dropdown flag.
  static public final String s_isDropdownEnabled = "isDropdownEnabled";

  /// Boolean property indicating whether it is embedded.
  static public final String s_isEmbedded = "isEmbedded";

  /// Is this an empty xml node.
  static public final String s_isEmpty = "isEmpty";

  /// Boolean property indicates that the extension close event is fired
  static public final String s_isExtensionCloseEvent = "isExtensionCloseEvent";

  /// Boolean property indicates that we are showing an extension dialog.
  static public final String s_isExtensionDialog = "isExtensionDialog";

  /// Is this an add-in enabled worksheet.
  static public final String s_isAddInEnabled = "isAddInEnabled";

  /**
   * A separate key from s_isInDefault and s_isInExtent, though all three share the "isIn" prefix.
   */
  static public final String s_isInDrillPath = "isInDrillPath";

  /// Boolean property indicating whether or not web edit add-in js debugging is enabled
  static public final String s_addInJSDebuggingEnabled = "addInJsDebugginEnabled";

  /// Boolean property indicating whether or not add-in pause before loading is enabled
  static public final String s_addInPauseBeforeLoading = "addInPauseBeforeLoading";

  /// Boolean property indicating whether AFE is visible.
  static public final String s_isAFEVisible = "isAfeVisible";

  /// Boolean property indicating whether AFE is selected.
  static public final String s_isAFESelected = "isAfeSelected";

  /// Boolean property indicating whether it is a datetime.
  static public final String s_isDatetime = "isDatetime";

  /// Boolean property indicating whether to use DS hierarchy.
  static public final String s_isDSHierarchical = "isDsHierarchical";

  /// Boolean property indicating whether the editor is open.
  static public final String s_isEditorOpen = "isEditorOpen";

  /// Boolean property indicating whether the editor is resizable
  static public final String s_isEditorResizable = "isEditorResizable";

  /// Boolean property indicating whether the endpoint is movable.
  static public final String s_isEndPtMoveable = "isEndpointMovable";

  /// Boolean property indicating that exclude button is checked.
  static public final String s_isExclude = "isExcludeButtonChecked";

  /// Is this an existing connection.
  static public final String s_isExistingConnection = "isExistingConnection";

  /// Is this an existing object.
  static public final String s_isExistingObject = "isExistingObject";

  /// Boolean property indicates whether it's an extract.
  static public final String s_isExtract = "isExtract";

  /// Set/get flag to load global filters when workbook is empty.
  static public final String s_loadGlobalFiltersWhenEmpty = "loadGlobal";

  /**
   * Start of the extract refresh and selection keys. Each one is an independent key read on its
   * own.
   */
  static public final String s_isExtractFullRefreshDisabled = "isExtractFullRefreshDisabled";

  /**
   * Distinct from the full-refresh key above. Disabling one kind of refresh does not disable the
   * other.
   */
  static public final String s_isExtractIncrementalRefreshDisabled = "isExtractIncrementalRefreshDisabled";

  /**
   * The value ends in "Enable", not "Enabled", and is a separate key from
   * isExtractIncrementalRefreshDisabled. Both can be present with either value, so readers must
   * not infer one from the other.
   */
  static public final String s_isExtractIncrementalRefreshEnable = "isExtractIncrementalRefreshEnable";

  /**
   * Unlike the "Selected" form two lines down, this key uses the plural "Table".
   */
  static public final String s_isExtractMultipleTableDisabled = "isExtractMultipleTableDisabled";

  /**
   * A different key from isExtract and from isLiveConnectionAllowed, even where their meanings
   * overlap.
   */
  static public final String s_isExtractOnlyConnection = "isExtractOnlyConnection";

  /**
   * Visibility of the selection, kept apart from which table is selected.
   */
  static public final String s_isExtractSelectionVisible = "isExtractSelectionVisible";

  /**
   * Singular "Table", unlike isExtractMultipleTableDisabled above.
   */
  static public final String s_isExtractSingleTableSelected = "isExtractSingleTableSelected";

  /**
   * The value matches the field name without the prefix.
   */
  static public final String s_isFederatable = "isFederatable";

  /// Get the status of whether this gesture/object is a field object.
  static public final String s_isField = "isField";

  /// Is this a field parameter.
  static public final String s_isFieldParameter = "isFieldParameter";

  /**
   * A connection-type key, separate from isCloudFile and isDatabase.
   */
  static public final String s_isFileTypeConnection = "isFileTypeConnection";

  /// Is this a filter action field.
  static public final String s_isFilterActionField = "isFilterActionField";

  /// Boolean property indicating whether or not a particular viz is using filters.
  static public final String s_isFilterPresent = "isFilterPresent";

  /// Boolean property indicating if the connection is a first class connector.
  static public final String s_isFirstClassConnector = "isFirstClassConnector";

  /// Boolean property indicates whether an extent is fixed size
  static public final String s_isFixedSize = "isFixedSize";

  /// Is this a first load.
  static public final String s_isFirstLoad = "isFirstLoad";

  /// Boolean property indicating a floating range
  static public final String s_isFloating = "isFloating";

  /// Hierarchical object property representing fold state
  static public final String s_isFolded = "isFolded";

  /// Boolean property indicates that force dirty the target layer or not.
  static public final String s_isForceDirty = "isForceDirty";

  /// Boolean property indicates to force manual on the formatting property.
  static public final String s_isForceManual = "isForceManual";

  /// Boolean property indicates whether the column is a foreign key.
  static public final String s_isForeignKey = "isForeignKey";

  /**
   * "For" is capitalised inside the value. The key is matched case-sensitively, so "isforInput"
   * would be a different key.
   */
  static public final String s_isForInput = "isForInput";

  /**
   * A separate key from any forecast options. It carries only the flag.
   */
  static public final String s_isForecastEnabled = "isForecastEnabled";

  /// Is full scan selected.
  static public final String s_isFullScan = "isFullScan";

  /// Boolean property indicating whether or not a particular viz is styled fully.
  static public final String s_isFullStyling = "isFullStyling";

  /// Boolean property indicating whether the column is generated.
  static public final String s_isGenerated = "isGenerated";

  /// Boolean property indicating whether geospatials is chosen
  static public final String s_isGeoSpatial = "isGeospatial";

  /// Is this connection globally usable.
  static public final String s_isGlobal = "isGlobal";

  /// Boolean property indicates that the parameter has global names.
  static public final String s_isGlobalNames = "isGlobalNames";

  /// Boolean property indicating that the field grayed out.
  static public final String s_isGrayed = "isGrayed";

  /// Boolean property indicating that web should color the map in gray scale.
  static public final String s_isGrayscale = "isGrayscale";

  /// Is this a group object.
  static public final String s_isGroup = "isGroup";

  /// Boolean property to indicate of a given object was up-navigated from
  /// from a field headerMenu, which when true could mean we could be
  /// dealing with more than one single field.
  static public final String s_isHeaderMenu = "isHeaderMenu";

  /// Boolean property indicating whether the field is hideable.
  static public final String s_isHideableField = "isHideableField";

  /// Boolean property indicates if NLG should not be added for the given field
  static public final String s_isHiddenNLG = "isHiddenNlg";

  /// Is this a hierarchical datasource.
  static public final String s_isHierarchicalDataSource = "isHierarchicalDatasource";

  /// Is this an hierarchical object.
  static public final String s_isHierarchy = "isHierarchy";

  /// Boolean property indicating whether the hierarchy is single select
  static public final String s_isHierarchySingleSelect = "isHierarchySingleSelect";

  /// Boolean property indicating whether highlight is allowed
  static public final String s_isHighlightAllowed = "isHighlightAllowed";

  /// Does user want highlight to be on?
  static public final String s_isHighlightEnabled = "isHighlightEnabled";

  /// Get the status of whether this gesture/object is a highlight field object.
  static public final String s_isHighlightField = "isHighlightField";

  /// Boolean property indicates whether it's horizontal
  static public final String s_isHorizontal = "isHorizontal";

  /// Get the is image enabled property.
  static public final String s_isImageEnabled = "isImageEnabled";

  /// Boolean property indicating if it is marked as default.
  static public final String s_isInDefault = "isInDefault";

  /// Is the source from JSON.
  static public final String s_isJson = "isJson";

  /// Flag indicating layer control selection is disabled until the current one is populated.
  static public final String s_isLayerSelectionDisabled = "isLayerSelectionDisabled";

  /// Boolean property indicating whether is in primary datasource or not.
  static public final String s_isInPrimaryDataSource = "isInPrimaryDataSource";

  /// Boolean property indicating that the join is inner
  static public final String s_isInner = "isInner";

  /// Boolean property indicating whether the column is a default instance.
  static public final String s_isInstance = "isInstance";

  /// Boolean property indicating whether it is invalid.
  static public final String s_isInvalid = "isInvalid";

  /**
   * The field name ends in "DG", but the value lowers it to "Dg", as other acronym keys here do.
   * Matches must use "isInvalidCalcOnDg".
   */
  static public final String s_isInvalidCalcOnDG = "isInvalidCalcOnDg";

  /// Boolean property indicates that the range marker should have italic font.
  static public final String s_isItalics = "isItalics";

  /**
   * A visibility key, separate from isUnion and isInner, which describe the join itself.
   */
  static public final String s_isJoinAreaVisible = "isJoinAreaVisible";

  /// Boolean property indicates that the range marker should have labels.
  static public final String s_isLabels = "isLabels";

  /// Boolean property indicating whether layer control button is allowed to display.
  static public final String s_isLayerControlButtonAllowed = "isLayerControlButtonAllowed";

  /**
   * Boolean property indicating whether the layer control button is enabled.
   */
  static public final String s_isLayerControlButtonEnabled = "isLayerControlButtonEnabled";

  /// Boolean property indicating whether the map is layered.
  static public final String s_isLayered = "isLayered";

  /// IsLeft is useful for joins property, to indicate if it is outer or inner.
  static public final String s_isLeft = "isLeft";

  /// Boolean property indicates whether the visualization is a legacy one or not
  /// when it has one or more legacy worksheets.
  static public final String s_isLegacy = "isLegacy";

  /// Boolean property indicating that we have a level member object.
  static public final String s_isLevel = "isLevel";

  /// Return an indicator as [true, false] if the shelf item is type of
  /// level or level_indentation
  static public final String s_isLevelOrLevelIdentity = "isLevelOrLevelIdentity";

  /// Boolean property indicating whether filter is limited
  static public final String s_isLimited = "isLimited";

  /// Boolean property indicating whether it's a link
  static public final String s_isLink = "isLink";

  /// Is this connection linked
  static public final String s_isLinked = "isLinked";

  /**
   * The value matches the field name without the prefix.
   */
  static public final String s_isLiveConnectionAllowed = "isLiveConnectionAllowed";

  /// Boolean property indicates if map is active
  static public final String s_isMap = "isMap";

  /// Boolean property indicating whether it's a measure
  static public final String s_isMeasure = "isMeasure";

  /// Boolean property indicating whether or not it is a merge
  static public final String s_isMerge = "isMerge";

  /// Is the message source remote.
  static public final String s_isMessageSourceRemote = "isMessageSourceRemote";

  /// Get the status of whether this gesture/object is in metrics authoring mode.
  static public final String s_isMetricsAuthoringMode = "isMetricsAuthoringMode";

  /**
   * A separate key from isMetricsAuthoringMode and isMetricsAuthoringPanelVisible.
   */
  static public final String s_isMetricsEnabled = "isMetricsEnabled";

  /**
   * Paired with isMinOpen below. Each end is its own key, so setting one leaves the other
   * unchanged.
   */
  static public final String s_isMaxOpen = "isMaxOpen";

  /**
   * See isMaxOpen above.
   */
  static public final String s_isMinOpen = "isMinOpen";

  /**
   * The value matches the field name without the prefix.
   */
  static public final String s_isMissingFromExtract = "isMissingFromExtract";

  /// Boolean property indicating whether it is mobile or desktop view.
  static public final String s_isMobile = "isMobile";

  /**
   * A separate key from isMobile. Enabling the preview does not switch the view to mobile.
   */
  static public final String s_isMobileEnabledInPreview = "isMobileEnabledInPreview";

  /**
   * A general key. A separate key, isViewModified, covers a view's filters.
   */
  static public final String s_isModified = "isModified";

  /// Is the field a new field.
  static public final String s_isNew = "isNew";

  /**
   * A separate key from isNew and isCloudFile.
   */
  static public final String s_isNewCloudFileDataSource = "isNewCloudFileDataSource";

  /// Is this a new zone.
  static public final String s_isNewZone = "isNewZone";

  /// Boolean property indicates whether a range marker selection should be none.
  static public final String s_isNone = "isNone";

  /**
   * A separate key from isNone, though both can describe an empty selection.
   */
  static public final String s_isNullSelected = "isNullSelected";

  /**
   * Not derived from mapForceMapsToOffline. The two are separate keys.
   */
  static public final String s_isOfflineMode = "isOfflineMode";

  /// Return an indicator as [true, false] if the time is pre aql bin.
  static public final String s_isPreAqlBin = "isPreAqlBin";

  /// Is this an on open action.
  static public final String s_isOnWorkbookOpen = "isOnWorkbookOpen";

  /**
   * The value matches the field name without the prefix.
   */
  static public final String s_isOpaque = "isOpaque";

  /// Boolean property indicating whether it is orphaned.
  static public final String s_isOrphaned = "isOrphaned";

  /// indicator whether it is overlay.
  static public final String s_isOverlay = "isOverlay";

  /// Boolean property indicates whether it is a set or override.
  static public final String s_isOverride = "isOverride";

  /// Is this a page loading event.
  static public final String s_isPageLoading = "isPageLoading";

  /**
   * Start of the parameter-selection keys. The From and To forms below are separate from the plain
   * isParameterSelected.
   */
  static public final String s_isParameterDataSource = "isParameterDataSource";

  static public final String s_isParameterSelected = "isParameterSelected";

  /**
   * The value spells "From" as "From", with no further change. Pairs with isParameterSelectedOnTo.
   */
  static public final String s_isParameterSelectedOnFrom = "isParameterSelectedOnFrom";

  /**
   * See isParameterSelectedOnFrom above.
   */
  static public final String s_isParameterSelectedOnTo = "isParameterSelectedOnTo";

  /**
   * The value matches the field name without the prefix.
   */
  static public final String s_isPatternBased = "isPatternBased";

  /// Boolean property indicating whether the field is pinned.
  static public final String s_isPinned = "isPinned";

  /// Boolean property indicates that this is a presentation mode.
  static public final String s_isPresentationMode = "isPresentationModeDoc";

  /**
   * A separate key from isPublished, which reports whether the document is being published.
   */
  static public final String s_isPublishAllowed = "isPublishAllowed";

  /**
   * The value matches the field name without the prefix.
   */
  static public final String s_isPublishAs = "isPublishAs";

  /**
   * The value matches the field name without the prefix.
   */
  static public final String s_isRuntimeInitialDatastoreRequired = "isRuntimeInitialDatastoreRequired";

  /**
   * The value reorders the words of the field name, "isDowngradeToPublishRequired", so a search
   * for "MustDowngrade" will not find text built from the value.
   */
  static public final String s_isMustDowngradeToPublish = "isDowngradeToPublishRequired";

  /**
   * A separate key from isPrimaryKey and isInPrimaryDataSource.
   */
  static public final String s_isPrimary = "isPrimary";

  /// Boolean property indicates whether the column is primary key.
  static public final String s_isPrimaryKey = "isPrimaryKey";

  /// Is this document being published.
  static public final String s_isPublished = "isPublished";

  /// Boolean property indicating whether it is just punctuation.
  static public final String s_isPunctuation = "isPunctuation";

  /// Boolean property indicating whether it is quantitative.
  static public final String s_isQuantitative = "isQuantitative";

  /// Boolean property indicating whether the selected calc is a quick table calc.
  static public final String s_isQuickTableCalc = "isQuickTableCalc";

  /// Boolean property indicating that the radio button is on.
  static public final String s_isRadioOn = "isRadioOn";

  /// Does the connection have to be reconnected.
  static public final String s_isReconnect = "isReconnect";

  /// Boolean property indicates whether a calculation reference itself.
  static public final String s_isRecursive = "isRecursive";

  /// Boolean property indicating whether it is referenced.
  static public final String s_isReferenced = "isReferenced";

  /**
   * The value adds "Row", giving "isRowRemovalAllowed", which the field name omits. Match on the
   * value.
   */
  static public final String s_isRemovalAllowed = "isRowRemovalAllowed";

  /**
   * A separate key from isCapable.
   */
  static public final String s_isRenderCapable = "isRenderCapable";

  /// Boolean property indicating whether it is reversed.
  static public final String s_isReversed = "isReversed";

  /// Boolean property indicates whether in order is reverse
  static public final String s_isReverseOrder = "isReverseOrder";

  /**
   * Paired in style with isShiftDrag below. The two are independent keys.
   */
  static public final String s_isRightDrag = "isRightDrag";

  /// Boolean property indicates whether row labels are shown.
  static public final String s_isRowLabels = "isRowLabels";

  /**
   * The value matches the field name without the prefix.
   */
  static public final String s_isPercentage = "isPercentage";

  /// Is salesforce in connection
  static public final String s_isSalesforceInConnection = "isSalesforceInConnection";

  /// Boolean property indicating whether it's scaled.
  static public final String s_isScaled = "isScaled";

  /// Boolean property indicating whether there are secondary fields.
  static public final String s_isSecondaryField = "isSecondaryField";

  /// Is the menu item selected.
  static public final String s_isSelected = "isSelected";

  /// Is the item selected.
  static public final String s_isSelectedItem = "isSelectedItem";

  /// Is selection disabled.
  static public final String s_isSelectionDisabled = "isSelectionDisabled";

  /// Boolean property indicating print routine level (warning or error)
  static public final String s_isSevere = "isSevere";

  /**
   * See isRightDrag above.
   */
  static public final String s_isShiftDrag = "isShiftDrag";

  /// Boolean property indicates that the range marker should show an end label.
  static public final String s_isSingleLabel = "isSingleLabel";

  /// Is single select filter.
  static public final String s_isSingleSelect = "isSingleSelect";

  /**
   * The value adds "Mode" and so differs from isSingleSelect and isSingleSelection. All three are
   * separate keys.
   */
  static public final String s_isSingleSelectMode = "isSingleSelectMode";

  /// Boolean property indicates whether a range marker should be single select.
  static public final String s_isSingleSelection = "isSingleSelection";

  /// Boolean property to indicate if sorted
  static public final String s_isSorted = "isSorted";

  /**
   * The value matches the field name without the prefix.
   */
  static public final String s_isSortZoneTabOrderEnabled = "isSortZoneTabOrderEnabled";

  /// Boolean property indicating whether it is special.
  static public final String s_isSpecial = "isSpecial";

  /// Boolean property for whether custom splash screen is enabled or disabled.
  static public final String s_isSplashScreen = "isSplashScreen";

  /**
   * A separate key from isEmpty, which is described as applying to an xml node.
   */
  static public final String s_isStoryEmpty = "isStoryEmpty";

  /// Boolean property indicating text is struck through.
  static public final String s_isStrikeThrough = "isStrikeThrough";

  /// Is this task successful.
  static public final String s_isSuccessful = "isSuccessful";

  /**
   * The field name ends in "SVGImage", but the value lowers the acronym to "isSvgImage". Use the
   * constant rather than the spelled name.
   */
  static public final String s_isSVGImage = "isSvgImage";

  /**
   * The value matches the field name without the prefix.
   */
  static public final String s_isSummaryTable = "isSummaryTable";

  /**
   * A separate key from isAppMapSource.
   */
  static public final String s_isTableauMapSource = "isTableauMapSource";

  /// Boolean property indicating whether a field is a table calc.
  static public final String s_isTableCalc = "isTableCalc";

  /**
   * The value matches the field name without the prefix.
   */
  static public final String s_isTableCleaningSubtable = "isTableCleaningSubtable";

  /// Boolean property indicates whether the table filter is inclusive.
  static public final String s_isTableFilterInclusive = "isTableFilterInclusive";

  /// Boolean property indicating whether it's ranked for the table.
  static public final String s_isTableRanked = "isTableRanked";

  /// Boolean property checking to see if something is temporary.
  static public final String s_isTemporary = "isTemporary";

  /// Boolean property indicating whether it is for time intelligence.
  static public final String s_isTimeIntelligence = "isTimeIntelligence";

  /// Boolean property indicating whether the title of the worksheet is showing or not.
  static public final String s_isTitleVisible = "isTitleVisible";

  /**
   * A separate key from isFloating.
   */
  static public final String s_isTiled = "isTiled";

  /// Boolean property indicating whether for command tree there is a top level command.
  static public final String s_isTopLevel = "isTopLevel";

  /**
   * The value matches the field name without the prefix.
   */
  static public final String s_isTopToggled = "isTopToggled";

  /// Is the header values trimmed.
  static public final String s_isTrimmed = "isTrimmed";

  /**
   * The value has a lowercase "i" in "Typein", unlike the field name and the next key. The key is
   * matched case-sensitively, so "isTypeInFinished" would not match.
   */
  static public final String s_isTypeInFinished = "isTypeinFinished";

  /**
   * Here "In" stays capitalised, unlike the key just above.
   */
  static public final String s_isTypeInPill = "isTypeInPill";

  /// Boolean property indicating whether it is a URL action field.
  static public final String s_isURLActionField = "isUrlActionField";

  /// Boolean property indicates that the range marker should have underlined font.
  static public final String s_isUnderlined = "isUnderlined";

  /// Boolean property indicates if the join is union.
  static public final String s_isUnion = "isUnion";

  /**
   * A separate key from isUnion and isUnionReplacement.
   */
  static public final String s_isUnionAllowed = "isUnionAllowed";

  /// Boolean property indicates if the join is union (unreferenced replacement)
  static public final String s_isUnionReplacement = "isUnionReplacement";

  /// Indicates that this an unnamed calculation that should not be renamed by any
  /// logic.
  static public final String s_isUnnamedCalc = "isUnnamed";

  /// Boolean property indicates whether current object is used.
  static public final String s_isUsed = "isUsed";

  /// Boolean property indicates whether it is a user defined attribute
  static public final String s_isUserDefinedAttribute = "isUserDefinedAttribute";

  /// Did the user respond.
  static public final String s_isUserResponded = "isUserResponded";

  /// Boolean property checking to see that the calculation is valid.
  static public final String s_isValid = "isValid";

  /// Boolean property indicating whether or not it is valid ark language tag
  static public final String s_isValidArkLang = "isValidArkLang";

  /// Boolean property indicating whether it is valid date range
  static public final String s_isValidDateRange = "isValidDateRange";

  /**
   * Indicates whether the object is valid.
   */
  static public final String s_isValidObject = "isValidObject";

  /// Is this a valid wdc page.
  static public final String s_isValidWDCPage = "isValidWdcPage";

  /// Does this use the deprecated WDC lib.
  static public final String s_usesDeprecatedWdcLib = "usesDeprecatedWdclib";

  /// Boolean property indicating whether the SQL is valid.
  static public final String s_isValidSql = "isValidSql";

  /// Boolean property indicating whether it is a varying attribute dimension
  static public final String s_isVaryingAttributeDimension = "isVaryingAttributeDimension";

  /// Boolean property indicates whether it's vertical
  static public final String s_isVertical = "isVertical";

  /// Boolean property indicating whether a view's filters have been modified.
  static public final String s_isViewModified = "isViewModified";

  /// Boolean property indicates that the parameter is visually categorical.
  static public final String s_isVisuallyCategorical = "isVisuallyCat";

  /// Is this a viz in tooltip zone.
  static public final String s_isVizInTooltip = "isVizInTooltip";

  /// Boolean property indicates this is browser
  static public final String s_isWeb = "isWeb";

  /**
   * The value matches the field name without the prefix.
   */
  static public final String s_isWhite = "isWhite";

  /**
   * The value matches the field name without the prefix.
   */
  static public final String s_isWorldNew = "isWorldNew";

  /**
   * The capital "A" in "XAxis" is part of the key.
   */
  static public final String s_isXAxis = "isXAxis";

  /**
   * A separate key from isViewModified.
   */
  static public final String s_isViewSaveNeeded = "isViewSaveNeeded";

  /**
   * A separate key from isInDrillPath and isInDefault.
   */
  static public final String s_isInExtent = "isInExtent";

  /// Boolean property indicating whether or not zone is in a group
  static public final String s_isZoneInGroup = "isZoneInGroup";

  /**
   * The value matches the field name without the prefix.
   */
  static public final String s_isZoneVisibilityFromValueChecked = "isZoneVisibilityFromValueChecked";

  /**
   * A separate key from lockAspectRatio below. Both exist, so readers must use the one their
   * sender writes.
   */
  static public final String s_keepAspectRatio = "keepAspectRatio";

  /**
   * The value matches the field name without the prefix.
   */
  static public final String s_keepFieldFilters = "keepFieldFilters";

  /**
   * Paired with labelLineEndLast. Each end has its own key.
   */
  static public final String s_labelLineEndFirst = "labelLineEndFirst";

  /**
   * See labelLineEndFirst above.
   */
  static public final String s_labelLineEndLast = "labelLineEndLast";

  /**
   * Paired with labelMarkMin. Each has its own key.
   */
  static public final String s_labelMarkMax = "labelMarkMax";

  /**
   * See labelMarkMax above.
   */
  static public final String s_labelMarkMin = "labelMarkMin";

  /// Boolean property indicating whether the layer control resetButton is visible.
  static public final String s_layerControlResetButtonIsVisible = "layerControlResetButtonIsVisible";

  /**
   * A separate key from keepAspectRatio above.
   */
  static public final String s_lockAspectRatio = "lockAspectRatio";

  /**
   * The value matches the field name without the prefix.
   */
  static public final String s_loopPlayback = "loopPlayback";

  /**
   * The value matches the field name without the prefix.
   */
  static public final String s_lossyImages = "lossyImages";

  /// Boolean property indicating whether to make it global.
  static public final String s_makeGlobal = "isMakeGlobal";

  /**
   * A separate key from manualSortOnly.
   */
  static public final String s_manualAdd = "manualAdd";

  /**
   * The value matches the field name without the prefix.
   */
  static public final String s_manualSortOnly = "manualSortOnly";

  /**
   * Boolean property indicating whether the data layer is enabled.
   */
  static public final String s_mapDataLayerIsEnabled = "mapDataLayerIsEnabled";

  /**
   * Paired with mapLayerGroupIsVisible. Enabled and visible are separate keys.
   */
  static public final String s_mapLayerGroupIsEnabled = "mapLayerGroupIsEnabled";

  /**
   * Boolean property indicating whether the multi layer group is visible.
   */
  static public final String s_mapLayerGroupIsVisible = "mapLayerGroupIsVisible";

  /**
   * Not the same key as isOfflineMode.
   */
  static public final String s_mapForceMapsToOffline = "mapForceMapsToOffline";

  /**
   * The value matches the field name without the prefix.
   */
  static public final String s_mapboxDefaultStyleSelected = "mapboxDefaultStyleSelected";

  /**
   * Boolean property indicating whether given mapbox url is successfully parsed.
   */
  static public final String s_mapboxURLParseSuccessful = "mapboxUrlParseSuccessful";

  /**
   * The value matches the field name without the prefix.
   */
  static public final String s_mapWrap = "mapWrap";

  /**
   * Boolean property indicating whether map layer should show attribution text.
   */
  static public final String s_mapShowAttribution = "showAttribution";

  /**
   * Boolean property to determine if 'clientRequestsMapTiles' is enabled
   */
  static public final String s_mapClientRequestsMapTiles = "clientRequestsMapTiles";

  /**
   * Boolean property indicating whether map source name is available.
   */
  static public final String s_mapSourceNameIsAvailable = "mapSourceNameIsAvailable";

  /**
   * Past-tense "Changed". It is a separate key from any visibility key.
   */
  static public final String s_markLabelsVisibilityChanged = "markLabelsVisibilityChanged";

  /**
   * Boolean property indicating whether the marks layer is selectable.
   */
  static public final String s_marksLayerIsSelectable = "marksLayerIsSelectable";

  /**
   * Boolean property indicating whether the marks layer is visible.
   */
  static public final String s_marksLayerIsVisible = "marksLayerIsVisible";

  /// Boolean property indicating whether the mark is missing
  static public final String s_markMissing = "markMissing";

  /**
   * The value matches the field name without the prefix.
   */
  static public final String s_membersLoaded = "membersLoaded";

  /**
   * Boolean property indicating that the backend has a valid map layer.
   */
  static public final String s_mapHasValidLayer = "mapHasValidLayer";

  /**
   * Boolean property indicating whether layer control reset button is visible
   */
  static public final String s_mapLayerResetButtonIsVisible = "mapLayerResetButtonIsVisible";

  /// Boolean property indicating whether the metric data value is special
  static public final String s_metricDataValueIsSpecial = "metricDataValueIsSpecial";

  /**
   * The value "useMinNames" differs from the field name "minimizeNames". Match on the value.
   */
  static public final String s_minimizeNames = "useMinNames";

  /**
   * The value matches the field name without the prefix.
   */
  static public final String s_modelsTime = "modelsTime";

  /**
   * The value spells "moveReferenceLineUp" in full, while the field name reads "Referece". Search
   * by the value text when tracing uses.
   */
  static public final String s_moveRefereceLineUp = "moveReferenceLineUp";

  /**
   * The value matches the field name without the prefix.
   */
  static public final String s_multiDataSources = "multiDataSources";

  /**
   * The value matches the field name without the prefix.
   */
  static public final String s_navArrowsVisible = "navArrowsVisible";

  /**
   * The value matches the field name without the prefix.
   */
  static public final String s_nestedProjectsPermissionsIncluded = "nestedProjectsPermissionsIncluded";

  /**
   * The value matches the field name without the prefix.
   */
  static public final String s_networkEnabledExtensionsAllowed = "networkEnabledExtensionsAllowed";

  /**
   * In this block the "nL" prefix of each field name becomes lowercase "nl" in the value. Keys
   * must be matched with that lowercase prefix.
   */
  static public final String s_nLAskDataUsageDashboard = "nlAskDataUsageDashboard";

  static public final String s_nLAskDataPerformanceDashboard = "nlAskDataPerformanceDashboard";

  static public final String s_nLCreateDataRole = "nlCreateDataRole";

  static public final String s_nLEditFieldDescription = "nlEditFieldDescription";

  static public final String s_nLFeedbackToCurator = "nlFeedbackToCurator";

  static public final String s_nLFieldIndexingSettings = "nlFieldIndexingSettings";

  /**
   * The value capitalises the "P" in "nlKeyPhrases", which the field name does not.
   */
  static public final String s_nLKeyphrases = "nlKeyPhrases";

  /**
   * The value capitalises the "D" in "nlMetaDataInheritance", which the field name does not.
   */
  static public final String s_nLMetadataInheritance = "nlMetaDataInheritance";

  static public final String s_nLRandomDataserver = "nlRandomDataserver";

  static public final String s_nLSemanticsServiceCustomDataRole = "nlSemanticsServiceCustomDataRole";

  /**
   * The value lowers the acronym to "RestApi".
   */
  static public final String s_nLSemanticsServiceRestAPI = "nlSemanticsServiceRestApi";

  /**
   * From here the "nLP" prefix becomes "nlp" in the value.
   */
  static public final String s_nLPDashboardObject = "nlpDashboardObject";

  /**
   * The value lowers "SP0" to "Sp0". The digit is part of the key, so the Sp0 and Sp2 keys are
   * distinct.
   */
  static public final String s_nLPLensesSP0 = "nlpLensesSp0";

  /**
   * See nlpLensesSp0 above. The digit distinguishes the two keys.
   */
  static public final String s_nLPLensesSP2 = "nlpLensesSp2";

  /**
   * The value matches the field name, with the prefix lowered to "nlp".
   */
  static public final String s_nLPLensContentType = "nlpLensContentType";

  /**
   * The map service display name.
   * Type: string
   */
  public static final String s_mapServiceDisplayName = "mapServiceDisplayName";

  /**
   * The map service id.
   * Type: string
   */
  public static final String s_mapServiceId = "mapServiceId";

  /**
   * The map service path.
   * Type: string
   */
  public static final String s_mapServicePath = "mapServicePath";

  /**
   * The map service type.
   * Type: string
   */
  public static final String s_mapServiceType = "mapServiceType";

  /**
   * The max label for samples.
   * Type: string
   */
  public static final String s_maxLabel = "maxLabel";

  /**
   * The display name for the measure on the curren agg pane.
   * Type: string
   */
  public static final String s_measureDisplayName = "measureDisplayName";

  /**
   * The measure format string.
   * Type: string
   */
  public static final String s_measureFormatString = "measureFormatString";

  /**
   * The table calculation tooltip for the measure.
   * Type: string
   */
  public static final String s_measureTableCalcTooltip = "measureTableCalcTooltip";

  /**
   * The measuresHeaderName.
   * Type: string
   */
  public static final String s_measuresHeaderName = "measuresHeaderName";

  /**
   * DateValue of exported object
   * Type: string
   */
  public static final String s_metricDateValue = "metricDateValue";

  /**
   * The notification id.
   * Type: string
   */
  public static final String s_notificationId = "notificationId";

  /*
   * Serialized Metric Data Value for exported object
   * Type: string
   */
  public static final String s_serializedMetricDataValue = "metricDataValueSerialized";

  /**
   * The session token.
   * Type: string
   */
  public static final String s_sessionToken = "sessionToken";

  /*
   * DatetimeValue In ticks for exported object
   * Type: string
   */
  public static final String s_metricDateTimeValue = "metricDatetimeValue";

  /*
   * Error message for set-metric-settings callback.
   * Type: string
   */
  public static final String s_metricsErrorMessage = "message";

  /**
   * The min label for samples.
   * Type: string
   */
  public static final String s_minLabel = "minLabel";

  /**
   * The data model description paragraph.
   * Type: string
   */
  public static final String s_modelDescriptionParagraph = "modelDescriptionParagraph";

  /**
   * Mode used to set which page is shown (nav, full reset, or show exception)
   * Type: string (SignInMode_t values)
   */
  public static final String s_modularConnectionDialogSignInMode = "modConnDialogSigninMode";

  /**
   * Mode used to set which page is shown (nav, full reset, or show exception)
   * Type: string (ModularConnectionDialogExceptionMode_t values)
   */
  public  static final String s_modularConnectionDialogExceptionMode = "modConnDialogExceptionMode";

  /**
   * The name template for trend line.
   * Type: string
   */
  public static final String s_nameTemplate = "nameTemplate";

  /**
   * The message to show when data source has negative values.
   * Type: string
   */
  public static final String s_negativeValuesSampleString = "negativeValuesSampleString";

  /**
   * The description of the sort order with nested dimensions.
   * Type: string
   */
  public static final String s_nestedSortDescription = "nestedSortDescription";

  /**
   * The tooltip string for the sort order with nested dimensions.
   * Type: string
   */
  public static final String s_nestedSortDescriptionTooltip = "nestedSortDescriptionTooltip";

  /**
   * The new drill path for undo redo.
   * Type: string
   */
  public static final String s_newDrillPath = "newDrillPath";

  /**
   * The name of the new field folder.
   * Type: string
   */
  public static final String s_newFieldFolderName = "newFieldFolderName";

  /**
   * The display text for new selected field.
   * Type: string
   */
  public static final String s_newSelectedSourceFieldDisplayText = "newSelectedSourceFieldDisplayText";

  /**
   * The unique name of the most recently selected source data source.
   * Type: string
   */
  public static final String s_newSelectedSourceDataSourceName = "newSelectedSourceDataSourceName";

  /**
   * The display text of the most recently selected source data source.
   * Type: string
   */
  public static final String s_newSelectedSourceDataSourceDisplayText = "newSelectedSourceDataSourceDisplayText";

  /**
   * The unique name of the most recently selected data source
   * (Note that spelling mirrors s_newSelectedSourceDataSourceName)
   * Type: string
   */
  public static final String s_newSelectedTargetDataSourceName = "newSelectedTargetDataSourceName";

  /**
   * The display text of the most recently selected data source
   * (Note that spelling mirrors s_newSelectedSourceDataSourceDisplayText)
   * Type: string
   */
  public static final String s_newSelectedTargetDataSourceDisplayText = "newSelectedTargetDataSourceDisplayText";

  /**
   * The new table alias for alias updates
   * Type: string
   */
  public static final String s_newTableAlias = "newTableAlias";

  /**
   * The unformatted value.
   * Type: string
   */
  public static final String s_nonFormattedValue = "unformattedValue";

  /**
   * Old table alias for alias updates
   * Type: string
   */
  public static final String s_oldTableAlias = "oldTableAlias";

  /**
   * The operating system.
   * Type: string
   */
  public static final String s_operatingSystem = "operatingSystem";

  /**
   * The original file path.
   * Type: string
   */
  public static final String s_originalFilePath = "originalFilePath";

  /**
   * The original file version.
   * Type: string
   */
  public static final String s_originalFileVersion = "originalFileVersion";

  /**
   * The pane descriptor key.
   * Type: string
   */
  public static final String s_paneDescriptorKey = "paneDescrKey";

  /**
   * Dataserver parent name.
   * Type: string
   */
  public static final String s_parentName = "parentName";

  /**
   * The parent table for relationship.
   * Type: string
   */
  public static final String s_parentTable = "parentTable";

  /**
   * The parent file path.
   * Type: string
   */
  public static final String s_parentFilePath = "parentFilePath";

  /**
   * The number pattern finder filter string.
   * Type: string
   */
  public static final String s_patternFilterString = "patternFilterString";

  /**
   * The pending calculated field name.
   * Type: string
   */
  public static final String s_pendingCalcName = "pendingCalcName";

  /**
   * The percentiles string of quartiles
   * Type: string
   */
  public static final String s_percentilesString = "percentilesString";

  /**
   * Project description.
   * Type: string
   */
  public static final String s_projectDescription = "projectDescription";

  /**
   * Project id.
   * Type: string
   */
  public static final String s_projectId = "projectId";

  /**
   * Project name.
   * Type: string
   */
  public static final String s_projectName = "projectName";

  /**
   * The property name
   * Type: string
   */
  public static final String s_propertyName = "propertyName";

  /**
   * The proposed name
   * Type: string
   */
  public static final String s_proposedName = "proposedName";

  /**
   * The published name
   * Type: string
   */
  public static final String s_publishedName = "publishedName";

  /**
   * The published URL
   * Type: string
   */
  public static final String s_publishedURL = "publishedUrl";

  /**
   * The quick filter card title caption
   * Type: string
   */
  public static final String s_quickFilterTitleCaption = "quickFilterTitleCaption";

  /**
   * The range max string used in range mode
   * Type: string
   */
  public static final String s_rangeMaxStr = "maxValue";

  /**
   * The range min string used in range mode
   * Type: string
   */
  public static final String s_rangeMinStr = "minValue";

  /**
   * The range step string used in range mode
   * Type: string
   */
  public static final String s_rangeStepStr = "stepValue";

  /**
   * The range diff string used to show difference in range mode
   * Type: string
   */
  public static final String s_rangeDiffStr = "diffValue";

  /**
   * The recovered file path
   * Type: string
   */
  public static final String s_recoveredFilePath = "recoveredFilePath";

  /**
   * The reference line or band ID
   * Type: string
   */
  public static final String s_referenceLineSpecificationId = "referenceLineId";

  /**
   * The URL to the Tableau documentation page describing Cardinality and Driver Settings.
   * Type: string
   */
  public static final String s_relationshipEditorCardinalityURL = "cardinalityUrl";

  /**
   * The URL to the Tableau documentation page describing how to edit relationships.
   * Type: string
   */
  public static final String s_relationshipEditorEditRelationshipURL = "editRelationshipUrl";

  /**
   * Text seen on relative date filter prompt.
   * Type: string
   */
  public static final String s_relativeDateFilterText = "relativeDateFilterText";

  /**
   * Text seen by the user when a field is invalid in the refreshable parameter domain editor.
   * Type: string
   */
  public static final String s_refreshableParameterDomainFieldError = "refreshableParameterDomainFieldError";

  /**
   * Text for the replace field prompt.
   * Type: string
   */
  public static final String s_replaceFieldPrompt = "replaceFieldPrompt";

  /**
   * The repository revision
   * Type: string
   */
  public static final String s_repositoryRevision = "repositoryRevision";

  /**
   * The right join expression formula
   * Type: string
   */
  public static final String s_rightJoinExpressionFormula =
          "rightJoinExpressionFormula";

  /**
   * The right join expression
   * Type: string
   */
  public static final String s_rightJoinExpression = "rightJoinExpression";

  /**
   * The root path
   * Type: string
   */
  public static final String s_rootPath = "rootPath";

  /**
   * Partial runtime path to animation data store.
   * Type: string
   */
  public static final String s_runtimeAnimationDatastore = "runtimeAnimationDatastore";

  /**
   * Partial runtime path to render input data store.
   * Type: string
   */
  public static final String s_runtimeRenderInputDatastore = "runtimeRenderInputDatastore";

  /**
   * Partial runtime path to layout input data store.
   * Type: string
   */
  public static final String s_runtimeLayoutInputDatastore = "runtimeLayoutInputDatastore";

  /**
   * Partial runtime path to the VTL.
   * Type: string
   */
  public static final String s_runtimeVTL = "runtimeVtl";

  /**
   * Partial runtime path to the data store updater.
   * Type: string
   */
  public static final String s_runtimeDatastoreUpdater = "runtimeDatastoreUpdater";

  /**
   * The Sample Data String
   * Type: string
   */
  public static final String s_sampleDataString = "sampleData";

  /**
   * The selected map service id
   * Type: string
   */
  public static final String s_selectedMapServiceId = "selectedMapServiceId";

  /**
   * The selected map service name
   * Type: string
   */
  public static final String s_selectedMapServiceName = "selectedMapServiceName";

  /**
   * The selected map service URL
   * Type: string
   */
  public static final String s_selectedMapServiceURL = "selectedMapServiceUrl";

  /**
   * VizImageUploader: Session Storage Id
   * Type: string
   */
  public static final String s_sessionStorageId = "sessionStorageId";

  /**
   * The semantic model rpc message.
   * Type: string
   */
  public static final String s_semanticModelRPCMsg = "semanticModelRpcMsg";

  /**
   * The IDs of schedules to be added to a recurring flow.
   * Type: string
   */
  public static final String s_scheduleIDs = "scheduleIds";

  /**
   * The schema field icon resource
   * Type: string
   */
  public static final String s_schemaFieldIconResource = "fieldIconRes";

  /**
   * The screen name.
   * Type: string
   */
  public static final String s_screenName = "screenName";

  /**
   * VizImageUploader: Script command
   * Type: string (ScriptCommand enum)
   */
  public static final String s_scriptCommand = "command";

  /**
   * Selected value (alias or value).
   * Type: string
   */
  public static final String s_selectedValue = "selectedValue";

  /**
   * Name of the shape.
   * Type: string
   */
  public static final String s_shapeName = "shapeName";

  /**
   * The sheet ID
   * Type: string
   */
  public static final String s_sheetId = "sheetId";

  /**
   * The show data formatted table id used for automation
   * Type: string
   */
  public static final String s_showDataFormattedTable = "showDataFormattedTable";

  /**
   * The show data table id used for automation
   * Type: string
   */
  public static final String s_showDataTable = "showDataTable";

  /**
   * The show data table caption used for automation
   * Type: string
   */
  public static final String s_showDataTableCaption = "showDataTableCaption";

  /**
   * The show data table card header id used for automation
   * Type: string
   */
  public static final String s_showDataTableId = "showDataTableId";

  /**
   * Key of simple bind style command
   * Type: string
   */
  public static final String s_simpleCommand = "simpleCommand";

  /**
   * The LUID of the site.
   * Type: string
   */
  public static final String s_siteLuid = "siteLuid";

  /**
   * Caption for sort mode
   */
  public static final String s_sortModeCaption = "sortModeCaption";

  /**
   * The source datasource name. Used for data edits / hint blend
   * Type: string
   */
  public static final String s_sourceDatasourceName = "sourceDatasourceName";

  /**
   * The source name. Used for data edits
   * Type: string
   */
  public static final String s_sourceName = "sourceName";

  /**
   * The source text
   * Type: string
   */
  public static final String s_sourceText = "sourceText";

  /**
   * The special value text
   * Type: string
   */
  public static final String s_specialValueText = "specialValueText";

  /**
   * Used to identify static image viz.
   * Type: String
   */
  public static final String s_staticImage = "staticImage";

  /**
   * File path to static assets for pre-caching.
   * Type: String
   */
  public static final String s_staticAssetsPath = "staticAssetsPath";

  /**
   * The Story Point Base
   * Type: string
   */
  public static final String s_storyPointBase = "storyPointBase";

  /**
   * The Story Point Caption
   * Type: string
   */
  public static final String s_storyPointCaption = "storyPointCaption";

  /**
   * The storyboard container
   * Type: string
   */
  public static final String s_storyboard = "storyboard";

  /**
   * The styled label
   * Type: string
   */
  public static final String s_styledLabel = "styledLabel";

  /**
   * The summary caption string of summary panel
   * Type: string
   */
  public static final String s_summaryCaption = "summaryCaption";

  /**
   * The field names used for quartile calculations
   * Type: string
   */
  public static final String s_summaryField = "summaryField";

  /**
   * SVG image to display in thumbnail of a Favorites Panel card
   * Type: String (serialized SVG XML)
   */
  public static final String s_sVGImage = "svgImage";

  /**
   * The synonym name existed in the data source
   * Type: string
   */
  public static final String s_synonym = "synonym";

  /**
   * The table range of a particular sheet
   * Type: string
   */
  public static final String s_tableRange = "tableRange";

  /**
   * The new table alias for unions
   * Type: string
   */
  public static final String s_tableAliasForUnion = "tableAliasForUnion";

  /**
   * The current Tableau server
   * Type: string
   */
  public static final String s_tableauServer = "tableauServer";

  /**
   * The port number for first Tableau Server instance
   * Type: string
   */
  public static final String s_tableauServerPort = "tableauServerPort";

  /**
   * The Tableau version.
   * Type: string
   */
  public static final String s_tableauVersion = "tableauVersion";

  /**
   * The table filter in the spatial calculations dialog
   * Type: string
   */
  public static final String s_tableFilter = "tableFilter";

  /**
   * The table filter prompt in the spatial calculations dialog
   * Type: string
   */
  public static final String s_tableFilterPrompt = "tableFilterPrompt";

  /**
   * The tags label.
   * Type: string
   */
  public static final String s_tagsLabel = "tagsLabel";

  /**
   * The target
   * Type: string
   */
  public static final String s_target = "target";

  /**
   * The target datasource name. Used for hint blend
   * Type: string
   */
  public static final String s_targetDatasourceName = "targetDatasourceName";

  /**
   * Title for a data set which will be used in accessors for UI automation
   * Type: string
   */
  public static final String s_tableTitle = "tableTitle";

  /**
   * The telemetry environment for event measurement
   * Type: string
   */
  public static final String s_telemetryEnvironment = "telemetryEnvironment";

  /**
   * The Thumb Nail group name.
   * Type: string
   */
  public static final String s_thumbnailGroup = "thumbnailGroup";

  /**
   * The Thumb Nail URI.
   * Type: string
   */
  public static final String s_thumbnailURI = "thumbnailUri";

  /**
   * The thumbnail user.
   * Type: string
   */
  public static final String s_thumbnailUser = "thumbnailUser";

  /**
   * The time format.
   * Type: string
   */
  public static final String s_timeFormat = "timeFormat";

  /**
   * The Timestamp Display Name.
   * Type: string
   */
  public static final String s_timestampDisplayName = "timestampDisplayName";

  /**
   * The Timestamp Format String.
   * Type: string
   */
  public static final String s_timestampFormatString = "timestampFormatString";

  /**
   * The Trace Id for the session
   * Type: string
   */
  public static final String s_traceId = "traceId";

  /**
   * The trend line error description string
   * Type: string
   */
  public static final String s_trendLineErrorString = "trendLineErrorString";

  /**
   * The trend line model formula text
   * Type: string
   */
  public static final String s_trendLineModelFormula = "trendLineModelFormula";

  /**
   * The union table name
   * Type: string
   */
  public static final String s_unionedTableName = "unionedTableName";

  /**
   * The updated timestamp
   * Type: string
   */
  public static final String s_updatedAt = "updatedAt";

  /**
   * The URL preview string.
   * Type: string
   */
  public static final String s_urlPreview = "urlPreview";

  /**
   * The string associated with an URL entry
   * Type: string
   */
  public static final String s_uRLString = "urlString";

  /**
   * The test for a URL
   * Type: string
   */
  public static final String s_uRLTest = "urlTest";

  /**
   * The URL prompt validation message
   * Type: string
   */
  public static final String s_uRLValidationMessage = "urlValidationMessage";

  /**
   * The URL used to point to help information about Data Values.
   * Type: string
   */
  public static final String s_uRLDataValuesLearnMore = "urlDataValuesLearnMore";

  /**
   * Oauth user name.
   * Type: string
   */
  public static final String s_oAuthUserName = "oauthUsername";

  /**
   * The XSRF token
   * Type: string
   */
  public static final String s_xsrfToken = "xsrfToken";

  /**
   * The help URL for the object graph.
   * Type: string
   */
  public static final String s_objectGraphHelpURL = "objectGraphHelpUrl";

  /**
  * the opaque user identifier in empty context (user is not signed in)
  * Type: string
  */

  public static final String s_userIdentifier="userIdentifier";

  /**
   * the users LUID in workgroup var context.
   * Type: string
   */
  public static final String s_userLuid="userLuid";

  /**
   * The verified unformatted value.
   * Type: string
   */
  public static final String s_verifiedNonFormattedValue = "verifiedUnformattedValue";

  /**
   * The version name.
   * Type: string
   */
  public static final String s_versionName = "versionName";

  /**
   * The version name for REST.
   * Type: string
   */
  public static final String s_versionNameRest = "versionNameRest";

  /**
   * The view data dialog title.
   * Type: string
   */
  public static final String s_viewDataDialogTitle = "viewDataDialogTitle";

  /**
   * The view data table caption.
   * Type: string
   */
  public static final String s_viewDataTableCaption = "viewDataTableCaption";

  /**
   * The view data table id.
   * Type: string
   */
  public static final String s_viewDataTableId = "viewDataTableId";

  /**
   * The object name
   * Type: string
   */
  public static final String s_objectName = "objectName";

  /**
   * The object override message
   * Type: string
   */
  public static final String s_objectOverrideMessage = "objectOverrideMessage";

  /**
   * The override schema.
   * Type: string
   */
  public static final String s_overrideSchema = "overrideSchema";

  /**
   * A validation message to give the user.
   * Type: string
   */
  public static final String s_validationMessage = "validationMessage";

  /**
   * Operating system used on the client device.
   * Type: string
   */
  public static final String s_platform = "platform";

  /**
   * The workbook full path
   * Type: string
   */
  public static final String s_workbookFullPath = "workbookFullPath";

  /**
   * The workbook id.
   * Type: string
   */
  public static final String s_workbookId = "workbookId";

  /**
   * The UTC timestamp indicating the last time the workbook content was modified
   * Type: string
   */
  public static final String s_workbookLastEditedAtTime = "workbookLastEditedAtTime";

  /**
   * The URL the workbook is published as.
   * Type: string
   */
  public static final String s_workbookPublishedAsUrl = "workbookPublishedAsUrl";

  /**
   * The workbook Vizportal id.
   * Type: string
   */
  public static final String s_workbookVizportalId = "workbookVizportalId";

  /**
   * The workgroup session id
   * Type: string
   */
  public static final String s_workgroupSessionId = "workgroupSessionId";

  /**
   * The window title.
   * Type: string
   */
  public static final String s_windowTitle = "windowTitle";

  /**
   * The zone name
   * Type: string
   */
  public static final String s_zoneName = "zoneName";

  /**
   * The base param
   * Type: string
   */
  public static final String s_zoneParam = "zoneParam";

  /**
   * The serialized xml
   * Type: string
   */
  public static final String s_serializedXML = "serializedXml";


  /**
   * The copy data
   * Type: string
   */
  public static final String s_zoneCopyData = "zoneCopyData";

  /**
   * The zone friendly name
   * Type: string
   */
  public static final String s_zoneFriendlyName = "zoneFriendlyName";

  /**
   * The type string of the zone
   * Type: string
   */
  public static final String s_zoneTypeString = "zoneTypeString";

  /**
   * Error string intended for user.
   * Type: string
   */
  public static final String s_dataAlertErrorText = "dataAlertErrorText";


  /**
   * Type of dashboard that impacted data source belong to
   * Type: string
   */
  public static final String s_dSSubClass = "dsSubClass";

  /**
   * Impacted datasources names encoded in json string
   * Type: string
   */
  public static final String s_datasourceNames = "datasourceNames";

  /**
   * DebugInformationDialog's Commandline
   * Type: string
   */
  public static final String s_dbgCommandLine = "debugCommandLine";

  /**
   * The path to the TabLog
   * Type: string
   */
  public static final String s_dbgLogPath = "debugLogPath";

  /**
   * The detected OS version
   * Type: string
   */
  public static final String s_dbgOSVersion = "debugOsVersion";

  /**
   * The user name.
   * Type: string
   */
  public static final String s_dbgUserName = "debugUsername";

  /**
   * Error message
   * Type: string
   */
  public static final String s_errorMsg = "errorMessage";


  /**
   * ErrorInfo stack trace.
   * Type: string
   */
  public static final String s_errorStackTrace = "errorStackTrace";

  /**
   * Error string
   * Type: string
   */
  public static final String s_errorStr = "errorString";

  /**
   * Event message
   * Type: string
   */
  public static final String s_eventMessage = "eventMessage";

  /**
   * Event timestamp
   * Type: string
   */
  public static final String s_eventTimestamp = "eventTimestamp";

  /**
   * Factors string
   * Type: string
   */
  public static final String s_factorsString = "factorsStr";


  /**
   * The formatted family name.
   * Type: string
   */
  public static final String s_formattedFamilyName = "formattedFamilyName";

  /**
   * The function signature.
   * Type: string
   */
  public static final String s_functionSignature = "funcSig";

  /**
   * The function tooltip.
   * Type: string
   */
  public static final String s_functionTooltip = "funcTooltip";

  /**
   * The raw help contents.
   * Type: string
   */
  public static final String s_helpContents = "helpContents";

  /**
   * The map attribution text
   * Type: string
   */
  public static final String s_mapAttributionText = "mapAttributionText";

  /**
   * The second map attribution text
   * Type: string
   */
  public static final String s_mapAttributionText2 = "mapAttributionText2";

  /**
   * The font size of the map attribution texts.
   * Type: string
   */
  public static final String s_mapAttributionTextSize = "mapAttributionTextSize";

  /**
   * The URL to which the map attribution link should open.
   * Type: string
   */
  public static final String s_mapAttributionUrl = "mapAttributionUrl";

  /**
   * The URL to which the second map attribution link should open.
   * Type: string
   */
  public static final String s_mapAttributionUrl2 = "mapAttributionUrl2";

  /**
   * The layer displayed in the map.
   * Type: string
   */
  public static final String s_mapLayerRequest = "mapLayerRequest";


  /**
   * The map server key
   * Type: string
   */
  public static final String s_mapServerKey = "mapServerKey";

  /**
   * The selected map server
   * Type: string
   */
  public static final String s_mapTileServer = "mapTileServer";

  /**
   * The map tile server url.
   * Type: string
   */
  public static final String s_mapTileUrl = "mapTileUrl";

  /**
   * The full map tile URL (server plus, optionally, the short code)
   * Type: string
   */
  public static final String s_mapFullTileUrl = "mapFullTileUrl";

  /**
   * The pane type.
   * Type: string
   */
  public static final String s_paneType = "paneType";

  /**
   * Percentages string
   * Type: string
   */
  public static final String s_percentagesString = "percentagesStr";

  /**
   * The error message returned while publishing.
   * Type: string
   */
  public static final String s_publishErrorMessage = "publishErrorMessage";

  /**
   * The path to the tde file.
   * Type: string
   */
  public static final String s_tdePath = "tdePath";

  /**
   * The current component name
   * Type: string
   */
  public static final String s_uIAutomationComponentName = "uiAutomationComponentName";

  /**
   * The end time
   * Type: string
   */
  public static final String s_uIAutomationEndTime = "uiAutomationEndTime";

  /**
   * The current measure name
   * Type: string
   */
  public static final String s_uIAutomationName = "uiAutomationName";

  /**
   * The start time
   * Type: string
   */
  public static final String s_uIAutomationStartTime = "uiAutomationStartTime";

  /**
   * The current measurements value
   * Type: string
   */
  public static final String s_uIAutomationValue = "uiAutomationValue";

  /**
   * The WMS server connection name
   * Type: string
   */
  public static final String s_wMSConnectionName = "wmsConnectionName";

  /**
   * WMS connection name, used to send previous name for reconnection logic.
   * Type: string
   */
  public static final String s_wMSOldConnectionName = "wmsOldConnectionName";

  /**
   * The WMS server url
   * Type: string
   */
  public static final String s_wMSServerUrl = "wmsServerUrl";

  /**
   * The allowed datasources arrays
   * Type: string
   */
  public static final String s_allowedDataSourcesByName = "allowedDataSourcesByName";

  /**
   * The build number for the product installation
   * Type: string
   */
  public static final String s_aboutBuildVersion = "aboutBuildVersion";


  /**
   * The list of action fields.
   * Type: string
   */
  public static final String s_actionFields = "actionFields";

   /**
   * A '.' delimited version triplet.
   * Type: string
   */
  public static final String s_appAboutVersion="appAboutVersion";

  /**
   * The branch name of source code that created the application binary
   * Type: string
   */
  public static final String s_appBuildBranchName = "appBuildBranchName";

  /**
   * The complete build number of the application
   * Type: string
   */
  public static final String s_appBuildVersion = "appBuildVersion";

  /**
   * A '.' delimited triplet string (major.minor.maint) representation of a version number
   * Type: string
   */
  public static final String s_appExternalVersion = "appExternalVersion";

  /**
   * The application name
   * Type: string
   */
  public static final String s_appName = "appName";

  /**
   * The "Product Version" triplet
   * Type: string
   */
  public static final String s_appProductVersion = "appProductVersion";

  /**
  * The original file version of the viz.
  * Type: string
  */
  public static final String s_originalVersion = "originalVersion";

  /**
   * Special caption to indicate 'at the level'.
   * Type: string
   */
  public static final String s_atTheLevelSpecialCaption = "atTheLevelSpecialCaption";

  /**
   * The terms used in the autocomplete popup actions.
   * Type: string
   */
  public static final String s_autoCompleteCalc = "acCalc";

  /**
   * The CSV file path
   * Type: string
   */
  public static final String s_cSVPath = "csvPath";

  /**
   * The command namespace
   * Type: string
   */
  public static final String s_commandNamespace = "commandNamespace";

  /**
   * Condition that is applies for a measures table calculation.
   * Type: string
   */
  public static final String s_condition = "condition";

  /**
   * Summary of the condition for a measures table calculation.
   * Type: string
   */
  public static final String s_conditionSummary = "conditionSummary";

  /**
   * A confirmation to display to the user.
   * Type: string
   */
  public static final String s_confirmationMsg = "confirmationMsg";

  /**
   * The dashboard type.
   * Type: string
   */
  public static final String s_dashboardTypeText = "dashboardType";

  /**
   * The datasource file name
   * Type: string
   */
  public static final String s_datasourceFileName = "datasourceFileName";

  // The decimal mark
  public static final String s_decimalMark = "decimalMark";

  /**
   * The short info text displayed in the dialog, e.g. in the overview pane
   * of the setup dialog.
   */
  public static final String s_dialogShortInfoText = "dialogShortInfoText";


  /**
   * The info text to display below the title
   * Type: string
   */
  public static final String s_dialogInfoText = "dialogInfoText";

  /**
   * The info text
   * Type: string
   */
  public static final String s_infoText = "infoText";

  // The dropdown title
  public static final String s_dropdownTitle = "dropdownTitle";

  /**
   * The ending local file path
   */
  public static final String s_dstPath = "dstPath";

  /**
   * Special caption to indicate 'end selection'
   * Type: string
   */
  public static final String s_endSelectionCaption = "endSelectionCaption";

  /**
   * The error dialog title
   * Type: string
   */
  public static final String s_errorDialogTitle = "errorDialogTitle";

  /**
   * The error help link url for the dialog
   * Type: string
   */
  public static final String s_errorHelpLink = "errorHelpLink";

  /**
   * The short error message for the dialog
   * Type: string
   */
  public static final String s_errorShortMessage = "errorShortMessage";

  /**
   * The filter search query
   * Type: string
   */
  public static final String s_filterSearchQuery = "filterSearchQuery";

  /**
   * The help path to support function syntax
   */
  public static final String s_functionHelp = "functionHelp";

  /**
   * The URL for the gallery api
   * Type: string
   */
  public static final String s_galleryApiURL = "galleryApiUrl";

  /**
   * The edition of the Product to filter gallery content with
   * Type: string
   */
  public static final String s_galleryProductEdition = "galleryProductEdition";

  /**
   * The language code of the product to filter gallery content with
   * Type: string
   */
  public static final String s_galleryProductLanguageCode = "galleryProductLanguageCode";

  /**
   * The URL of the Gallery website.
   * Type: string
   */
  public static final String s_galleryWebsiteURL = "galleryWebsiteUrl";

  /**
   * The URL root for IPG extensions
   */
  public static final String s_iPGExtensionsRootUrl = "ipgExtensionsRootUrl";

  /**
   * The help paths to show on the error page
   * Type: string ( [name,url] pairs)
   */
  public static final String s_issueHelperLinks = "issueHelperLinks";

  /**
   * Specialized units for large distances.
   * Type: string
   */
  public static final String s_largeUnitDisplay = "largeUnitDisplay";

  /**
   * The learn more help link.
   */
  public static final String s_learnMoreHelpLink = "learnMoreHelpLink";

  /**
   * The main help link to show in the dialog
   * Type: string
   */
  public static final String s_helpLink = "helpLink";

   // The text of the help link
  public static final String s_helpLinkText= "helpLinkText";

  /**
   * The limit of a measures table calculation.
   * Type: string
   */
  public static final String s_limit = "limit";

  /**
   * The limit summary of a measures table calculation.
   * Type: string
   */
  public static final String s_limitSummaryStr = "limitSummary";

  /**
   * The raw URL for a specified link
   * Type: string
   */
  public static final String s_uRLAddress = "urlAddress";

  /**
   * The name of the units when we need to specify the units on the scale readout.
   * Type: string
   */
  public static final String s_mapScaleReadoutUnit = "mapScaleReadoutUnit";

  /**
   * The measures dimension name
   * Type: string
   */
  public static final String s_measureDimension = "measuresDimension";

  /**
   * The HTTP mime type
   * Type: string
   */
  public static final String s_mimeType = "mimeType";

  /**
   * The notification message.
   * Type: string
   */
  public static final String s_notificationMsg = "notificationMsg";

  /**
   * The title of the document that is launched from a link (for example, the help window).
   * Type: string
   */
  public static final String s_pageTitle = "pageTitle";

  /**
   * The summary string for a "match by pattern" filter
   * Type: string
   */
  public static final String s_patternSummary = "patternSummary";

  /**
   * Query task graph task parameters
   * Type: string
   */
  public static final String s_queryDetails = "queryDetails";

  /**
   * The reference line id of a reference line card.
   * Type: string
   */
  public static final String s_referenceLineId = "refLineId";

  /**
   * the reference line paired spec id
   */
  public static final String s_referenceLinePairedId = "refLinePairedId";

  /**
   * Localized text to be prefixed to a string or used to replace a string
   * Type: string
   */
  public static final String s_replaceText = "replaceText";

  /**
   * Special caption to indicate 'restart every'
   * Type: string
   */
  public static final String s_restartEverySpecialCaption = "restartEverySpecialCaption";

  // The root
  public static final String s_root = "root";

  /**
   * The summary string to describe a current field selection
   * Type: string
   */
  public static final String s_selectionSummary = "selectionSummary";


  /**
   * The "raw" key string for a sheet-level attribute.
   * Type: string
   */
  public static final String s_sheetAttributeKey = "baseSheetAttributeKey";

  /**
   * The sheet attribute value string in "raw" format.
   * Type: string
   */
  public static final String s_sheetAttributeValue = "baseSheetAttributeValue";

  /**
   * Specialized units for small distances.
   * Type: string
   */
  public static final String s_smallUnitDisplay = "smallUnitDisplay";

  /**
   * Datasource used for data blend (similar to targetDatasourceName)
   * Type: string
   */
  public static final String s_sourceCaption = "sourceCaption";

  /**
   * The starting local file path
   * Type: string
   */
  public static final String s_srcPath = "srcPath";

  /**
   * Special caption to indicate 'start selection'
   * Type: string
   */
  public static final String s_startSelectionCaption = "startSelectionCaption";

  /**
   * The subtitle string.
   * Type: string
   */
  public static final String s_subtitle = "subtitle";

  /**
  * The Tableau server site name
  * Type: string
  */
  public static final String s_tableauServerSiteName = "tableauServerSiteName";

  /**
   * Datasource used for data blend (similar to sourceDatasourceName)
   * Type: string
   */
  public static final String s_targetCaption = "targetCaption";

  /**
   * The local thumbnail path
   * Type: string
   */
  public static final String s_thumbnailPath = "thumbnailPath";

  /**
   * The verboseName for shelves.
   * Type: string
   */
  public static final String s_verboseName = "verboseName";

  /**
   * The view id
   */
  public static final String s_viewId = "viewId";

  /**
   * Sheet luid if the sheet is a views sheet
   */
  public static final String s_sheetLuid = "sheetLuid";

  /**
  * warning1.
  * Type: string
  */

  public static final String s_warning1 = "warning1";

  /**
  * warning2.
  * Type: string
  */

  public static final String s_warning2 = "warning2";

  /**
   * The error message for the create calculation clear behavior fixed value dialog.
   */
   public static final String s_clearBehaviorFixedValueErrorMessage = "clearBehaviorFixedValueErrorMessage";

   /**
    * The 'refresh_token' returned by sign in
    */
   public static final String s_refreshToken="refresh_token";

   /**
    * The 'token_type' returned by sign in
    */
   public static final String s_tokenType="token_type";

   /**
    * The 'xsrf_token' returned by sign in
    */
   public static final String s_xSRFToken="xsrf_token";

  // The axis subtitle
  public static final String s_axisSubtitle = "axisSubtitle";

  // The axis title
  public static final String s_axisTitle = "axisTitle";

  // The data value of the tick mark origin
  public static final String s_tickMarkOriginDataValue = "tickMarkOriginDataValue";

  // The data value of the tick mark origin without time
  public static final String s_tickMarkOriginDataValueNoTime = "tickMarkOriginDataValueNoTime";

  // The data value of the tick mark spacing
  public static final String s_tickMarkSpacingDataValue = "tickMarkSpacingDataValue";

  /**
   * The Extract button string used in the embedded web view mode dialog.
   */
   public static final String s_extractActionLocalized = "extractActionLocalized";

  /**
   * The URL where the extract will be sourced for the embedded connection dialog.
   */
   public static final String s_extractSource = "extractSource";


  /**
   * The parameter for saving file contents.
   */
   public static final String s_fileContents = "fileContents";

  /**
   * The file path to save an image to.
   */
   public static final String s_saveImagePath = "saveImagePath";

  /**
   * The UID of a widget
   */
   public static final String s_widgetUID = "widgetUniqueId";

  /**
   * Display string for the date properties of a selected data value.
   */
   public static final String s_datePropertiesDisplayText = "datePropertiesDisplayText";

   /**
    * Helper text for the use of date properties.
    */
   public static final String s_datePropertiesHelperText = "datePropertiesHelperText";

  /**
  * Name of Event
  */
  public static final String s_eventName = "eventName";

  /**
   * ED exception type.
   * Type: string
   */

  public static final String s_exceptionType = "exceptionType";

  /**
   * Search placeholder text
   * Type: string
   */
  public static final String  s_searchPlaceholder = "searchPlaceholder";

  /**
   * Target version for data migration
   * Type: string
   */
  public static final String s_targetVersion = "targetVersion";

  /**
   * End-user-visible string for the data value of a mark.
   * Type: string
   */
  public static final String s_dataValueDisplayString = "dataValueDisplayString";

  /**
   * The end user visible string for mark domain
   */
  public static final String s_domainString = "domainString";

  /**
   * The raw string for the data value of a mark
   */
  public static final String s_rawDataValueString = "rawDataValueString";

  /**
   * The end user visible title of a rich text dialog
   */
  public static final String s_richTextDialogTitle = "richTextDialogTitle";

  /**
   * The content of a rich text dialog
   */
  public static final String s_richTextContent = "richTextContent";

  /**
   * The default content of a rich text dialog (used if reset is clicked).
   */
  public static final String s_richTextDefaultContent = "richTextDefaultContent";

  /**
   * Mark size as string (for rich text dialog).
   */
  public static final String s_markSizeAsString = "markSizeAsString";

  /**
   * Units label (for rich text dialog).
   */
  public static final String s_unitsLabel = "unitsLabel";


  /** The email address */
  public static final String s_emailAddress = "emailAddress";

  /** The first name */
  public static final String s_firstName = "firstName";

  /** The last name */
  public static final String s_lastName = "lastName";

  // Summary card captions and statistics
  public static final String s_summaryCardAvg = "summaryCardAvg";

  /**
   * Callers compiled against these public static final String constants have the value inlined, so
   * changing any value here requires recompiling every class that reads it.
   */
  public static final String s_summaryCardCaption = "summaryCardCaption";

  public static final String s_summaryCardCount = "summaryCardCount";

  public static final String s_summaryCardKurtosis = "summaryCardKurtosis";

  public static final String s_summaryCardMax = "summaryCardMax";

  public static final String s_summaryCardMedian = "summaryCardMedian";

  public static final String s_summaryCardMin = "summaryCardMin";

  /**
   * Only the first and third quartiles have keys here. No "summaryCardQuart2" constant exists in
   * this class.
   */
  public static final String s_summaryCardQuart1 = "summaryCardQuart1";

  public static final String s_summaryCardQuart3 = "summaryCardQuart3";

  public static final String s_summaryCardSkewness = "summaryCardSkewness";

  public static final String s_summaryCardStdev = "summaryCardStdev";

  public static final String s_summaryCardSum = "summaryCardSum";

  /**
   * Title to display in the trend line dialog.
   * Type: string.
   */
  public static final String s_trendLineDialogTitle = "trendLineDialogTitle";

  /**
   * Labels for each trend type.
   * Type: string.
   */
  public static final String s_linearFitTypeLabel = "linearFitTypeLabel";

  /**
   * Each fit type label value is the constant name without its "s_" prefix, all ending in
   * "FitTypeLabel". Each key is distinct, so one dialog parameter map can carry all five labels at
   * once.
   */
  public static final String s_logFitTypeLabel = "logFitTypeLabel";

  public static final String s_expFitTypeLabel = "expFitTypeLabel";

  public static final String s_powerFitTypeLabel = "powerFitTypeLabel";

  public static final String s_polynomialFitTypeLabel = "polynomialFitTypeLabel";

  /**
   * Labels for trend line settings checkboxes.
   * Type: string.
   */
  public static final String s_excludeColorLabel = "excludeColorLabel";

  /**
   * Each checkbox label value is the constant name without its "s_" prefix, except the tooltip key
   * on the last line of this group.
   */
  public static final String s_enableConfidenceBandsLabel = "enableConfidenceBandsLabel";

  public static final String s_forceInterceptZeroLabel = "forceInterceptZeroLabel";

  public static final String s_enableInstantAnalyticsLabel = "enableInstantAnalyticsLabel";

  /**
   * The value is the singular "enableTooltipLabel", while the constant name says "Tooltips". Code
   * that looks up this key by its literal string must use the singular form.
   */
  public static final String s_enableTooltipsLabel = "enableTooltipLabel";

  /**
   * The version to translate the workbook content according to.
   * Type: string.
   */
  public static final String s_exportAsVersionValue = "exportAsVersionValue";

  /**
   * The display value of the version to export as.
   * Type: string.
   */
  public static final String s_exportAsVersionDisplayValue = "exportAsVersionDisplayValue";

  /**
   * The friendly name of the version to export as.
   * Type: string.
   */
  public static final String s_exportAsVersionFriendlyName = "exportAsVersionFriendlyName";

  /**
   * The mapbox style id
   * Type: string.
   */
  public static final String s_mapboxStyleId = "mapboxStyleId";

  /**
   * The mapbox url.
   * Type: string.
   */
  public static final String s_mapboxUrl = "mapboxUrl";

  /**
   * The mapbox username.
   * Type: string.
   */
  public static final String s_mapboxUsername = "mapboxUsername";

  /**
   * The mapbox error message.
   * Type: string.
   */
  public static final String s_mapboxErrorMessage = "mapboxErrorMessage";

  /**
   * Old style name.
   * Type: string
   */
  public static final String s_mapboxOldStyleName = "mapboxOldStyleName";

  /**
   * The selected style.
   * Type: string
   */
  public static final String s_mapboxSelectedStyle = "mapboxSelectedStyle";

  /**
   * The style name.
   * Type: string.
   */
  public static final String s_mapboxStyleName = "mapboxStyleName";

  /**
   * Mapbox access token
   * Type: string
   */
  public static final String s_mapboxAccessToken = "mapboxAccessToken";

  /**
   * Base url
   * Type: string
   */
  public static final String s_mapboxBaseUrl = "mapboxBaseUrl";

  /**
   * Style url
   * Type: string
   */
  public static final String s_mapboxStyleUrl = "mapboxStyleUrl";

  /**
   * Style JSON url
   * Type: string
   */
  public static final String s_mapboxStyleJsonUrl = "mapboxStyleJsonUrl";

  /**
   * Text to show when filtering the map codes for languages.
   * Type: string
   */
  public static final String s_mapCodeFilterKeyword = "mapCodeFilterKeyword";

  /**
   * The map code.
   * Type: string
   */
  public static final String s_mapCode = "mapCode";

  /**
   * Text to show when filtering languages in property dialog.
   * Type: string
   */
  public static final String s_mapLanguageCodePropertyKeyword = "mapLanguageCodePropertyKeyword";

  /**
   * Stores the specified language code.
   * Type: string
   */
  public static final String s_mapLanguageCode = "mapLanguageCode";

  /**
   * The request url for the data source
   * Type: string
   */
  public static final String s_mapDataRequestUrl = "mapDataRequestUrl";

  /**
   * The color ramp for map data.
   * Type: string
   */
  public static final String s_mapDataColorRamp = "mapDataColorRamp";

  /**
   * The layer for map data to be inserted above
   * Type: string
   */
  public static final String s_mapDataInsertAbove = "mapDataInsertAbove";

  /**
   * The opacity for imported layer
   * Type: string
   */
  public static final String s_mapDataOpacity = "mapDataOpacity";

  /**
   * The name of the layer for the data
   * Type: string
   */
  public static final String s_mapDataSourceLayer = "mapDataSourceLayer";

  /**
   * NLP: Graph ID
   * Type: string
   */
  public static final String s_nLPGraphId = "nlpGraphId";

  /**
   * NLP: Parent Graph ID
   * Type: string
   */
  public static final String s_nLPParentGraphId = "nlpParentGraphId";

  /**
   * NLP: TDS LUID
   * Type: string
   */
  public static final String s_nLPTdsLuid = "nlpTdsLuid";

  /**
   * NLP: Field Concept Key
   * Type: string
   */
  public static final String s_nLPFieldConceptKey = "nlpFieldConceptKey";

  /**
   * NLP: Label
   * Type: string
   */
  public static final String s_nLPFieldLabel = "nlpFieldLabel";

  /**
   * NLP: Data Value String
   * Type: string
   */
  public static final String s_nLPDataValueString = "nlpDatavalueString";

  /**
   * NLP: Object Name
   * Type: string
   */
  public static final String s_nLPObjectName = "nlpObjectName";

  /**
   * NLP: Folder
   * Type: string
   */
  public static final String s_nLPFolderName = "nlpFolderName";

  /**
   * NLP: Schema
   * Type: string
   */
  public static final String s_nLPSchemaCaption = "nlpSchemaCaption";

  /**
   * NLP: Current Synonym
   * Type: string
   */
  public static final String s_nLPCurrentSynonym = "nlpCurrentSynonym";

  /**
   * NLP: Previous Synonym
   * Type: string
   */
  public static final String s_nLPPreviousSynonym = "nlpPreviousSynonym";

  // The aggregation concept id in the natural language processing events
  public static final String s_aggregationConceptId = "aggregationConceptId";

    // Constant identifying Store ID
    public final static String s_storeId = "storeId";

    // Constant identifying Namespace ID
    public final static String s_namespaceId = "namespaceId";

    // Constant identifying Object ID
    public final static String s_objectID = "objectId";

    // Constant identifying Tuple ID
    public final static String s_tupleID = "tupleId";

    // Constant identifying Zone ID
    public final static String s_zoneID = "zoneId";

    // Constant identifying Parent Zone ID
    public final static String s_parentZoneID = "parentZoneId";

    // Constant identifying Zone Z Order
    public final static String s_zoneZOrder = "zoneZOrder";

    // Constant identifying Shape ID
    public final static String s_shapeID = "shapeId";

    // Constant identifying Shelf Item ID
    public final static String s_shelfItemID = "shelfItemId";

    // Constant identifying Story Point ID
    public final static String s_storyPointID = "storyPointId";

    // Constant identifying Page Index
    public final static String s_pageIndex = "pageIndex";

    // Constant identifying X Index
    public final static String s_xIndex = "xIndex";

    // Constant identifying Y Index
    public final static String s_yIndex = "yIndex";

    // Constant identifying X Duplicate Index
    public final static String s_xDuplicateIndex = "xDuplicateIndex";

    // Constant identifying Y Duplicate Index
    public final static String s_yDuplicateIndex = "yDuplicateIndex";

    // Constant identifying Row Index
    public final static String s_rowIndex = "rowIndex";

    // Constant identifying u index
    public final static String s_uIndex = "uindex";

    // Constant identifying unsigned Width Left
    public final static String s_unsignedWidthLeft = "uwl";

    // Constant identifying unsigned Width Right
    public final static String s_unsignedWidthRight = "uwr";

    // Constant identifying unsigned Width Top
    public final static String s_unsignedWidthTop = "uwt";

    // Constant identifying unsigned Width Bottom
    public final static String s_unsignedWidthBottom = "uwb";

    // Constant identifying unsigned Width
    public final static String s_unsignedWidth = "uw";

    // Constant identifying Pane Index
    public final static String s_paneIndex = "paneIndex";

    // Constant identifying Template Index
    public final static String s_templateIndex = "templateIndex";

    // Constant identifying Table Calc Type Index
    public final static String s_tableCalcTypeIndex = "tableCalcTypeIndex";

    // Constant identifying Sort Field Index
    public final static String s_sortFieldIndex = "sortFieldIndex";

    // Constant identifying Sort Column Index
    public final static String s_sortColumnIndex = "sortColumnIndex";

    // Constant identifying Sort Direction Index
    public final static String s_sortDirectionIndex = "sortDirectionIndex";

    // Constant identifying Ordering Type Index
    public final static String s_orderingTypeIndex = "orderingTypeIndex";

    // Constant identifying Rank Type Index
    public final static String s_rankTypeIndex = "rankTypeIndex";

    // Constant identifying Source Header Node Depth
    public final static String s_sourceHeaderNodeDepth = "sourceHeaderNodeDepth";

    // Constant identifying Source Header Inner Index
    public final static String s_sourceHeaderInnerIndex = "sourceHeaderInnerIndex";

    // Constant identifying Source Header Enclosed Index
    public final static String s_sourceHeaderEnclosedIndex = "sourceHeaderEnclosedIndex";

    // Constant identifying Nested Calcs Index
    public final static String s_nestedCalcsIndex = "nestedCalcsIndex";

    // Constant identifying Min Columns
    public final static String s_minColumns = "minColumns";

    // Constant identifying Min Height
    public final static String s_minHeight = "minHeight";

    // Constant identifying Min Prev Or Next Values
    public final static String s_minPrevOrNextValues = "minPrevOrNextValues";

    // Constant identifying Min Transparency
    public final static String s_minTransparency = "colorMinTransparencyValue";

    // Constant identifying Min Width
    public final static String s_minWidth = "minWidth";

    // Constant identifying N L P Datasource Last Updated Time
    public final static String s_nLPDatasourceLastUpdatedTime = "nlpDatasourceLastUpdatedTime";

    // Constant identifying N L P Field Value Frequency
    public final static String s_nLPFieldValueFrequency = "nlpFieldValueFrequency";

    // Constant identifying N L P Metadata Count
    public final static String s_nLPMetadataCount = "nlpMetadataCount";

    // Constant identifying N L P Metadata Count Distinct
    public final static String s_nLPMetadataCountD = "nlpMetadataCountDistinct";

    // Constant identifying N L P Numeric Metadata Frequency
    public final static String s_nLPNumericMetadataFrequency = "nlpNumericMetadataFrequency";

    // Constant identifying N L P Text Metadata Frequency
    public final static String s_nLPTextMetadataFrequency = "nlpTextMetadataFrequency";

    // Constant identifying N L P Value Concept Child
    public final static String s_nLPValueConceptChild = "nlpValueConceptChild";

    // Constant identifying Next Values
    public final static String s_nextValues = "nextValues";

    // Constant identifying Node Hash
    public final static String s_nodeHash = "nodeHash";

    // Constant identifying Node Level
    public final static String s_nodeLevel = "nodeLevel";

    // Constant identifying Num Highlighted
    public final static String s_numHighlighted = "numHighlighted";

    // Constant identifying Number Of Columns
    public final static String s_numberOfColumns = "numberOfColumns";

    // Constant identifying Number Of Next Values
    public final static String s_numberOfNextValues = "numberOfNextValues";

    // Constant identifying Number Of Prev Values
    public final static String s_numberOfPrevValues = "numberOfPrevValues";

    // Constant identifying Page Count
    public final static String s_pageCount = "pageCount";

    // Constant identifying Page Fade End
    public final static String s_pageFadeEnd = "fadeEnd";

    // Constant identifying Page Fade Start
    public final static String s_pageFadeStart = "fadeStart";

    // Constant identifying Page Number
    public final static String s_pageNumber = "pageNumber";

    // Constant identifying Page Scale Percent
    public final static String s_pageScalePercent = "pageScalePercent";

    // Constant identifying Page Trail Length
    public final static String s_pageTrailLength = "historyLength";

    // Constant identifying Palette Flags Val
    public final static String s_paletteFlagsVal = "paletteFlagsVal";

    // Constant identifying Param Ctrl Display Flags
    public final static String s_paramCtrlDisplayFlags = "paramDisplayFlags";

    // Constant identifying Percentile Param
    public final static String s_percentileParam = "percentileParam";

    // Constant identifying Phrase ID
    public final static String s_phraseId = "nlpPhraseId";

    // Constant identifying Position To Insert Tabs At
    public final static String s_positionToInsertTabsAt = "positionToInsertTabsAt";

    // Constant identifying Prev Values
    public final static String s_prevValues = "prevValues";

    // Constant identifying Publish Result String ID
    public final static String s_publishResultStringId = "publishResultStringId";

    // Constant identifying Range Default N
    public final static String s_rangeDefaultN = "rangeDefaultN";

    // Constant identifying Range N
    public final static String s_rangeN = "rangeN";

    // Constant identifying Render Complexity
    public final static String s_renderComplexity = "renderComplexityLimit";

    // Constant identifying Selected Auth Setting Index
    public final static String s_selectedAuthSettingIndex = "selectedAuthSettingIndex";

    // Constant identifying Selected Full Schedule Index
    public final static String s_selectedFullScheduleIndex = "selectedFullScheduleIndex";

    // Constant identifying Selected Incr Schedule Index
    public final static String s_selectedIncrScheduleIndex = "selectedIncrScheduleIndex";

    // Constant identifying Selected Publish Choice Index
    public final static String s_selectedPublishChoiceIndex = "selectedPublishChoiceIndex";

    // Constant identifying Selected Marks
    public final static String s_selectedMarks = "selectedMarks";

    // Constant identifying Selected Member Count
    public final static String s_selectedMemberCount = "selectedMemberCount";

    // Constant identifying Sheet Use Count
    public final static String s_sheetUseCount = "useCount";

    // Constant identifying Sig Figs
    public final static String s_sigFigs = "sigFigs";

    // Constant identifying Sort Agg Index
    public final static String s_sortAggIndex = "sortAggIndvValues";

    // Constant identifying Start Index
    public final static String s_startIndex = "startIndex";

    // Constant identifying Start Of Week
    public final static String s_startOfWeek = "startOfWeek";

    // Constant identifying Step Of Command
    public final static String s_stepOfCommand = "stepOfCommand";

    // Constant identifying Table Calc Types Used
    public final static String s_tableCalcTypesUsed = "tableCalcTypesUsed";

    // Constant identifying Term ID
    public final static String s_termId = "nlpTermId";

    // Constant identifying Threshold Edge Distance
    public final static String s_threshold_EdgeDistance = "thresholdEdgeDistance";

    // Constant identifying Threshold Edge Size Difference
    public final static String s_threshold_EdgeSizeDifference = "thresholdEdgeSizeDifference";

    // Constant identifying Threshold Perpendicular Distance
    public final static String s_threshold_PerpendicularDistance = "thresholdPerpendicularDistance";

    // Constant identifying Tile Count
    public final static String s_tileCount = "tileCount";

    // Constant identifying Total Mark Count
    public final static String s_totalMarkCount = "totalMarkCount";

    // Constant identifying Total Marks
    public final static String s_totalMarks = "totalMarks";

    // Constant identifying Total Row Count
    public final static String s_totalRowCount = "totalRowCount";

    // Constant identifying Top N
    public final static String s_topN = "topN";

    // Constant identifying Total Number Of Items In Set
    public final static String s_totalNumberOfItemsInSet = "totalNumberOfItemsInSet";

    // Constant identifying Total Member Count
    public final static String s_totalMemberCount = "totalMemberCount";

    // Constant identifying Transparency
    public final static String s_transparency = "colorTransparencyValue";

    // Constant identifying Undo Position
    public final static String s_undoPosition = "undoPosition";

    // Constant identifying Value Int
    public final static String s_valueInt = "valueInt";

    // Constant identifying Whole Viz Scroll Threshold
    public final static String s_wholeVizScrollThreshold = "wholeVizScrollThreshold";

    // Constant identifying World Offset
    public final static String s_worldOffset = "worldOffset";

    // Constant identifying New Parent Zone ID
    public final static String s_newParentZoneID = "newParentZoneId";

    // Constant identifying Insert Before Zone ID
    public final static String s_insertBeforeZoneID = "insertBeforeZoneId";

    // Constant identifying Component ID
    public final static String s_componentID = "componentId";

    // Constant identifying Non Thread Pool Use Count
    public final static String s_nonThreadPoolUseCount = "nonThreadPoolUseCount";

    // Constant identifying Action Name IDs
    public final static String s_actionNameIDs = "actionNameIds";

    // Constant identifying Active Zone IDs
    public final static String s_activeZoneIDs = "activeZoneIds";

    // Constant identifying Addressing Indices
    public final static String s_addressingIndices = "addressingIndices";

    // Constant identifying Addressing Invalid Indices
    public final static String s_addressingInvalidIndices = "addressingInvalidIndices";

    // Constant identifying Child Zone IDs
    public final static String s_childZoneIds = "childZoneIds";

    // Constant identifying Color List
    public final static String s_colorList = "colorList";

    // Constant identifying Duplicate Indices
    public final static String s_duplicateIndices = "duplicateIndices";

    // Constant identifying Filter Add Indices
    public final static String s_filterAddIndices = "filterAddIndices";

    // Constant identifying Filter Indices
    public final static String s_filterIndices = "filterIndices";

    // Constant identifying Filter Level Add
    public final static String s_filterLevelAdd = "filterLevelAdd";

    // Constant identifying Filter Level Remove
    public final static String s_filterLevelRemove = "filterLevelRemove";

    // Constant identifying Filter Levels
    public final static String s_filterLevels = "filterLevels";

    // Constant identifying Filter Remove Indices
    public final static String s_filterRemoveIndices = "filterRemoveIndices";

    // Constant identifying Fixed Values
    public final static String s_fixedValues = "fixedValues";

    // Constant identifying Hierarchy Member ID List
    public final static String s_hierarchyMemberIdList = "hierarchyMemberIdList";

    // Constant identifying Invalid Indices
    public final static String s_invalidIndices = "invalidIndices";

    // Constant identifying Item Indices
    public final static String s_itemIndices = "itemIndices";

    // Constant identifying Line Tuple IDs
    public final static String s_lineTupleIDs = "lineTupleIds";

    // Constant identifying Object IDs
    public final static String s_objectIDs = "objectIds";

    // Constant identifying Page Indices
    public final static String s_pageIndices = "pageIndices";

    // Constant identifying QRGB List
    public final static String s_qRGB = "qrgbList";

    // Constant identifying QRGB Colors
    public final static String s_qRGBColors = "qrgbColors";

    // Constant identifying Ref Line ID
    public final static String s_refLineID = "reflineId";

    // Constant identifying Shape IDs
    public final static String s_shapeIDs = "shapeIds";

    // Constant identifying Sheet Tab Positions
    public final static String s_sheetTabPositions = "sheetTabPositions";

    // Constant identifying Shelf Selection
    public final static String s_shelfSelection = "shelfSelection";

    // Constant identifying Story Point IDs
    public final static String s_storyPointIDs = "storyPointIds";

    // Constant identifying Target Filter Rows
    public final static String s_targetFilterRows = "targetFilterRows";

    // Constant identifying Tuple IDs
    public final static String s_tupleIDs = "tupleIds";

    // Constant identifying Widths
    public final static String s_widths = "widths";

    // Constant identifying Zone IDs
    public final static String s_zoneIDs = "zoneIds";

    // Constant identifying Anchored Zone IDs
    public final static String s_anchoredZoneIDs = "anchoredZoneIds";

    // Constant identifying Uint Map
    public final static String s_uintMap = "uintMap";

    // Constant identifying Command ID
    public final static String s_commandID = "id";

    // Constant identifying Metrics Error Code
    public final static String s_metricsErrorCode = "code";

    // Constant identifying QRGB Color
    public final static String s_qRGBColor = "qrgbColor";

    // Constant identifying Timeout Seconds
    public final static String s_timeoutSeconds = "timeoutSeconds";

    // Constant identifying Refresh to Timestamp (Epoch Milliseconds)
    public final static String s_refreshToTimestampEpochMs = "refreshToTimestampEpochMs";

    // Constant identifying Mark Index
    public final static String s_markIndex = "markIndex";

    // Constant identifying Alpha
    public final static String s_alpha = "alpha";

    // Constant identifying Anchoring Value
    public final static String s_anchoringValue = "anchoringValue";

    // Constant identifying Animation Duration
    public final static String s_animationDuration = "animationDuration";

    // Constant identifying Angle
    public final static String s_angle = "angle";

    // Constant identifying Device Pixel Ratio
    public final static String s_devicePixelRatio = "devicePixelRatio";

    // Constant identifying Distance
    public final static String s_distance = "distance";

    // Constant identifying Extract Sampling
    public final static String s_extractSampling = "extractSampling";

    // Constant identifying Float Value
    public final static String s_floatValue = "floatValue";

    // Constant identifying Float X
    public final static String s_floatX = "floatX";

    // Constant identifying Float Y
    public final static String s_floatY = "floatY";

    // Constant identifying Fog Desaturation
    public final static String s_fogDesaturation = "fogDesaturation";

    // Constant identifying Geocoding Confidence
    public final static String s_geocodingConfidence = "geocodingConfidence";

    // Constant identifying Mark Scale
    public final static String s_markScale = "markScale";

    // Constant identifying Mark Size in Pixel Units
    public final static String s_markSizeInPixelUnits = "markSizeInPixelUnits";

    // Constant identifying Number Of Rows
    public final static String s_numberOfRows = "numberOfRows";

    // Constant identifying Point Size
    public final static String s_pointSize = "pointSize";

    // Constant identifying Stroke Width
    public final static String s_strokeWidth = "strokeWidth";

    // Constant identifying Text Region Orientation
    public final static String s_textRegionOrientation = "orientation";

    // Constant identifying Transform Angle
    public final static String s_transformAngle = "transformAngle";

    // Constant identifying Zoom Level
    public final static String s_zoomLevel = "zoomLevel";

    // Constant identifying Aspect Ratio
    public final static String s_aspectRatio = "aspectRatio";

    // Constant identifying Bottom Print Margin
    public final static String s_bottomPrintMargin = "bottomPrintMargin";

    // Constant identifying Earth Radius
    public final static String s_earthRadius = "earthRadius";

    // Constant identifying Float Height
    public final static String s_floatHeight = "floatHeight";

    // Constant identifying Float Left
    public final static String s_floatLeft = "floatLeft";

    // Constant identifying Float Radius
    public final static String s_floatRadius = "floatRadius";

    // Constant identifying Float Top
    public final static String s_floatTop = "floatTop";

    // Constant identifying Float Width
    public final static String s_floatWidth = "floatWidth";

    // Constant identifying Group Child Left
    public final static String s_groupChildLeft = "groupChildLeft";

    // Constant identifying Group Child Right
    public final static String s_groupChildRight = "groupChildRight";

    // Constant identifying Group Child Top
    public final static String s_groupChildTop = "groupChildTop";

    // Constant identifying Group Child Bottom
    public final static String s_groupChildBottom = "groupChildBottom";

    // Constant identifying Group Child Side Location
    public final static String s_groupChildSideLocation = "groupChildSideLocation";

    // Constant identifying Grid Child Side Location
    public final static String s_gridChildSideLocation = "gridChildSideLocation";

    // Constant identifying Left Print Margin
    public final static String s_leftPrintMargin = "leftPrintMargin";

    // Constant identifying Map Center Latitude
    public final static String s_mapCenterLatitude = "mapCenterLatitude";

    // Constant identifying Map Center Longitude
    public final static String s_mapCenterLongitude = "mapCenterLongitude";

    // Constant identifying Map Display Scale
    public final static String s_mapDisplayScale = "mapDisplayScale";

    // Constant identifying Map Max Stretch
    public final static String s_mapMaxStretch = "mapMaxStretch";

    // Constant identifying Map Max Zoom
    public final static String s_mapMaxZoom = "mapMaxZoom";

    // Constant identifying Map Min Shrink
    public final static String s_mapMinShrink = "mapMinShrink";

    // Constant identifying Map Min Zoom
    public final static String s_mapMinZoom = "mapMinZoom";

    // Constant identifying Map Request Zoom
    public final static String s_mapRequestZoom = "mapRequestZoom";

    // Constant identifying Map Washout
    public final static String s_mapWashout = "mapWashout";

    // Constant identifying Max Latitude
    public final static String s_maxLatitude = "maxLatitude";

    // Constant identifying Max Longitude
    public final static String s_maxLongitude = "maxLongitude";

    // Constant identifying Min Latitude
    public final static String s_minLatitude = "minLatitude";

    // Constant identifying Min Longitude
    public final static String s_minLongitude = "minLongitude";

    // Constant identifying Right Print Margin
    public final static String s_rightPrintMargin = "rightPrintMargin";

    // Constant identifying Top Print Margin
    public final static String s_topPrintMargin = "topPrintMargin";

    // Constant identifying UI Automation Maximum
    public final static String s_uIAutomationMaximum = "uiAutomationMaximum";

    // Constant identifying UI Automation Minimum
    public final static String s_uIAutomationMinimum = "uiAutomationMinimum";

    // Constant identifying UI Automation Offset
    public final static String s_uIAutomationOffset = "uiAutomationOffset";

    // Constant identifying Unit Divisor
    public final static String s_unitDivisor = "unitDivisor";

    // Constant identifying Unit Transition
    public final static String s_unitTransition = "unitTransition";

    // Constant identifying Viz Data Number
    public final static String s_vizDataNumber = "vizDataNumber";

    // Constant identifying Density Intensity
    public final static String s_densityIntensity = "densityIntensity";

    // Constant identifying Density Intensity Percentage
    public final static String s_densityIntensityPercentage = "densityIntensityPercentage";

    // Constant identifying Density Kernel Size
    public final static String s_densityKernelSize = "densityKernelSize";

    // Constant identifying Destination Box
    public final static String s_destinationBox = "destBox";

    // Constant identifying Lower End
    public final static String s_lowerEnd = "lowerEnd";

    // Constant identifying Opposite Axis
    public final static String s_oppositeAxis = "oppositeAxis";

    // Constant identifying PointsF
    public final static String s_pointsF = "pointsF";

    // Constant identifying Source Box
    public final static String s_sourceBox = "sourceBox";

    // Constant identifying Transform Offset
    public final static String s_transformOffset = "transformOffset";

    // Constant identifying Transform Scale
    public final static String s_transformScale = "transformScale";

    // Constant identifying Upper End
    public final static String s_upperEnd = "upperEnd";

    // Constant identifying X Cell Offsets
    public final static String s_xCellOffsets = "xCellOffsets";

    // Constant identifying X Pixel Offsets
    public final static String s_xPixelOffsets = "xPixelOffsets";

    // Constant identifying Y Cell Offsets
    public final static String s_yCellOffsets = "yCellOffsets";

    // Constant identifying Y Pixel Offsets
    public final static String s_yPixelOffsets = "yPixelOffsets";

    // Constant identifying X Cell Widths
    public final static String s_xCellWidths = "xCellWidths";

    // Constant identifying X Pixel Widths
    public final static String s_xPixelWidths = "xPixelWidths";

    // Constant identifying Y Cell Heights
    public final static String s_yCellHeights = "yCellHeights";

    // Constant identifying Y Pixel Heights
    public final static String s_yPixelHeights = "yPixelHeights";

    // Constant identifying Float Map
    public final static String s_floatMap = "floatMap";

    // Constant identifying between Group Sum of Squares
    public final static String s_bGSS = "betweenGroupSumOfSquares";

    // Constant identifying Confidence Level
    public final static String s_confidenceLevel = "confidenceLevel";

    // Constant identifying Confidence Percentage
    public final static String s_confidencePercentage = "confidencePercentage";

    // Constant identifying Double Left
    public final static String s_doubleLeft = "doubleLeft";

    // Constant identifying Double Top
    public final static String s_doubleTop = "doubleTop";

    // Constant identifying Double Value
    public final static String s_doubleValue = "doubleValue";

    // Constant identifying Double X
    public final static String s_doubleX = "doubleX";

    // Constant identifying Double Y
    public final static String s_doubleY = "doubleY";

    // Constant identifying F Statistic
    public final static String s_fStatistic = "fStatistic";

    // Constant identifying Filter Range Max
    public final static String s_filterRangeMax = "filterRangeMax";

    // Constant identifying Filter Range Min
    public final static String s_filterRangeMin = "filterRangeMin";

    // Constant identifying Geographic Search Candidate Score
    public final static String s_geographicSearchCandidateScore = "geographicSearchCandidateScore";

    // Constant identifying Height D
    public final static String s_heightD = "height";

    // Constant identifying Inflection Fraction
    public final static String s_inflectionFraction = "inflectionFraction";

    // Constant identifying Inflection Value
    public final static String s_inflectionValue = "inflectionValue";

    // Constant identifying Mean Squared Error
    public final static String s_mSE = "meanSquaredError";

    // Constant identifying Mean Squared Model
    public final static String s_mSM = "meanSquaredModel";

    // Constant identifying Map Scale Margin of Error
    public final static String s_mapScaleMarginOfError = "mapScaleMarginOfError";

    // Constant identifying Mark Explanation Score
    public final static String s_markExplanationScore = "markExplanationScore";

    // Constant identifying Mark Explanation Score Std Err
    public final static String s_markExplanationScoreStdErr = "markExplanationScoreStdErr";

    // Constant identifying Mark Size
    public final static String s_markSize = "markSize";

    // Constant identifying Max Mark Size
    public final static String s_maxMarkSize = "maxMarkSize";

    // Constant identifying Metric Double Value
    public final static String s_metricDoubleValue = "metricDoubleValue";

    // Constant identifying Min Mark Size
    public final static String s_minMarkSize = "minMarkSize";

    // Constant identifying N L P Relative Date Amount
    public final static String s_nLPRelativeDateAmount = "nlpRelativeDateAmount";

    // Constant identifying N L P Semantic Model Average
    public final static String s_nLPSemanticModelAverage = "nlpSmAverage";

    // Constant identifying N L P Semantic Model Max
    public final static String s_nLPSemanticModelMax = "nlpSmMax";

    // Constant identifying N L P Semantic Model Min
    public final static String s_nLPSemanticModelMin = "nlpSmMin";

    // Constant identifying N L P Semantic Model Std Dev
    public final static String s_nLPSemanticModelStdDev = "nlpSmStdDev";

    // Constant identifying Notch Position
    public final static String s_notchPosition = "notchPosition";

    // Constant identifying Notch Value
    public final static String s_notchValue = "notchValue";

    // Constant identifying P Value
    public final static String s_pValue = "pValue";

    // Constant identifying Percent Dimensions
    public final static String s_percentDimensions = "percentDimensions";

    // Constant identifying Percent Groups
    public final static String s_percentGroups = "percentGroups";

    // Constant identifying Percent Measures
    public final static String s_percentMeasures = "percentMeasures";

    // Constant identifying Percent Parameters
    public final static String s_percentParameters = "percentParameters";

    // Constant identifying Replay Speed
    public final static String s_replaySpeed = "replaySpeed";

    // Constant identifying R Squared
    public final static String s_rSquared = "rSquared";

    // Constant identifying Sum Squared Error
    public final static String s_sSE = "sumSquaredError";

    // Constant identifying Sum Squared Model
    public final static String s_sSM = "sumSquaredModel";

    // Constant identifying Standard Error
    public final static String s_standardError = "standardError";

    // Constant identifying Total Sum of Squares
    public final static String s_tSS = "totalSumOfSquares";

    // Constant identifying Within Group Sum of Squares
    public final static String s_wGSS = "withinGroupSumOfSquares";

    // Constant identifying Width D
    public final static String s_widthD = "width";

    // Constant identifying Zoom Factor
    public final static String s_zoomFactor = "zoomFactor";

    // Constant identifying N L P Numeric Metadata Bin ID
    public final static String s_nLPNumericMetadataBinID = "nlpNumericMetadataBinId";

    // Constant identifying Uncond Median
    public final static String s_uncondMedian = "uncondMedian";

    // Constant identifying Uncond MinExpected
    public final static String s_uncondMinExpected = "uncondMinExpected";

    // Constant identifying Uncond MaxExpected
    public final static String s_uncondMaxExpected = "uncondMaxExpected";

    // Constant identifying Outlier Value
    public final static String s_outlierValue = "outlierValue";

    // Constant identifying Measure Value Without Outliers
    public final static String s_measureValueWithoutOutliers = "measureValueWithoutOutliers";

    // Constant identifying Actual Measure Of Rows Value
    public final static String s_actualMeasureOfRowsValue = "actualMeasureOfRowsValue";

    // Constant identifying Threshold For Multiple Distinct Outlier Values
    public final static String s_thresholdForMultipleDistinctOutlierValues = "thresholdForMultipleDistinctOutlierValues";

    // Constant identifying N L P Data Value Real
    public final static String s_nLPDataValueReal = "nlpDatavalueReal";

    // Constant identifying N C V Number
    public final static String s_nLPConceptValueNumber = "ncvNumber";

    // Constant identifying Coefficient P Value Vec
    public final static String s_coefficientPValueVec = "coefficientPValueVector";

    // Constant identifying Coefficient Std Err Vec
    public final static String s_coefficientStdErrVec = "coefficientStdErrorVector";

    // Constant identifying Coefficient T Value Vec
    public final static String s_coefficientTValueVec = "coefficientTValueVector";

    // Constant identifying Coefficient Vec
    public final static String s_coefficientVec = "coefficientVector";

    // Constant identifying Double Values
    public final static String s_doubleValues = "doubleValues";

    // Constant identifying F Statistic Vec
    public final static String s_fStatisticVec = "trendLineFStatisticVector";

    // Constant identifying Factors
    public final static String s_factors = "factors";

    // Constant identifying Mean Squared Error Vec
    public final static String s_mSEVec = "meanSquaredErrorVector";

    // Constant identifying Means
    public final static String s_means = "means";

    // Constant identifying P Value Vec
    public final static String s_pValueVec = "pValueVector";

    // Constant identifying Percentages
    public final static String s_percentages = "percentages";

    // Constant identifying Percentiles
    public final static String s_percentiles = "percentiles";

    // Constant identifying Sum Squared Error Vec
    public final static String s_sSEVec = "sumSquaredErrorVector";

    // Constant identifying St Devs
    public final static String s_stDevs = "stdev";

    // Constant identifying Unscaled Means
    public final static String s_unscaledMeans = "unscaledMeans";

    // Constant identifying Delta Time Ms
    public final static String s_deltaTimeMs = "deltaTimeMs";

    // Constant identifying Extract History Row Count
    public final static String s_extractHistoryRowCount = "extractRowCount";

    // Constant identifying Extract History Rows Removed
    public final static String s_extractHistoryRowsRemoved = "extractRowsRemoved";

    // Constant identifying Metric Long Value
    public final static String s_metricLongValue = "metricLongValue";

    // Constant identifying N L P Date Metadata End Time
    public final static String s_nLPDateMetadataEndTime = "nlpDateMetadataEndTime";

    // Constant identifying N L P Date Metadata Start Time
    public final static String s_nLPDateMetadataStartTime = "nlpDateMetadataStartTime";

    // Constant identifying N L P Data Value Date
    public final static String s_nLPDataValueDate = "nlpDatavalueDate";

    // Constant identifying N L P Data Value Datetime
    public final static String s_nLPDataValueDatetime = "nlpDatavalueDatetime";

    // Constant identifying N L P Data Value Time
    public final static String s_nLPDataValueTime = "nlpDatavalueTime";

    // Constant identifying Rows Inserted
    public final static String s_rowsInserted = "rowsInserted";

    // Constant identifying Sample Size
    public final static String s_sampleSize = "sampleSize";

    // Constant identifying Sample Space
    public final static String s_sampleSpace = "sampleSpace";

    // Constant identifying Sort Range Value End
    public final static String s_sortRangeValueEnd = "sortRangeValueEnd";

    // Constant identifying Sort Range Value Start
    public final static String s_sortRangeValueStart = "sortRangeValueStart";

    // Constant identifying Thread Pool Use Count
    public final static String s_threadPoolUseCount = "threadPoolUseCount";

    // Constant identifying Global Field Name
    public final static String s_globalFieldName = "globalFieldName";

    // Constant identifying Action ID
    public final static String s_actionId = "actionId";

    // Constant identifying Axis Column
    public final static String s_axisColumn = "axisColumn";

    // Constant identifying Base Column Name
    public final static String s_baseColumnName = "baseColumnName";

    // Constant identifying Dimension To Sort
    public final static String s_dimensionToSort = "dimensionToSort";

    // Constant identifying Paired Field Name
    public final static String s_pairedFieldName = "pairedFn";

    // Constant identifying Field Name Allow Empty
    public final static String s_fieldNameAllowEmpty = "fieldNameAllowEmpty";

    // Constant identifying Field Name Dimension
    public final static String s_fieldNameDimension = "fnDimension";

    // Constant identifying Field Name Dis Agg
    public final static String s_fieldNameDisAgg = "fnDisagg";

    // Constant identifying Field Name Local
    public final static String s_fieldNameLocal = "fieldNameLocal";

    // Constant identifying Field Name Measure
    public final static String s_fieldNameMeasure = "fnMeasure";

    // Constant identifying Field Name Prev
    public final static String s_fieldNamePrev = "fnPrev";

    // Constant identifying Field Name Source
    public final static String s_fieldNameSource = "fnSource";

    // Constant identifying Field Name Target
    public final static String s_fieldNameTarget = "fnTarget";

    // Constant identifying Field Name X
    public final static String s_fieldNameX = "fnX";

    // Constant identifying Field Name Y
    public final static String s_fieldNameY = "fnY";

    // Constant identifying Field To Sort
    public final static String s_fieldToSort = "fieldToSort";

    // Constant identifying Filter Field Name
    public final static String s_filterFieldName = "filterFieldName";

    // Constant identifying Hierarchy Name
    public final static String s_hierarchyName = "hierarchyName";

    // Constant identifying Invalid Agg Field Name
    public final static String s_invalidAggFieldName = "invalidAggFieldName";

    // Constant identifying Invalid Field Name
    public final static String s_invalidFieldName = "invalidFieldName";

    // Constant identifying Limit Parameter Name
    public final static String s_limitParameterName = "limitParameterName";

    // Constant identifying Local Base Column Name
    public final static String s_localBaseColumnName = "localBaseColumnName";

    // Constant identifying Measure Name
    public final static String s_measureName = "measureName";

    // Constant identifying Metrics Field Name
    public final static String s_metricsFieldName = "metricsFieldName";

    // Constant identifying Nested Calc Field
    public final static String s_nestedCalcField = "nestedCalcFn";

    // Constant identifying New Selected Source Field Name
    public final static String s_newSelectedSourceFieldName = "newSelectedSourceFieldName";

    // Constant identifying Parameter Name
    public final static String s_parameterName = "parameterName";

    // Constant identifying Reference Param
    public final static String s_referenceParam = "referenceParam";

    // Constant identifying Refreshable Domain Field Name
    public final static String s_refreshableDomainFieldName = "refreshableDomainFieldName";

    // Constant identifying Replacement Field Name
    public final static String s_replacementFieldName = "replacementFieldName";

    // Constant identifying RHS Table Alias
    public final static String s_rHSTableAlias = "rhsTableAlias";

    // Constant identifying Sort Measure Name
    public final static String s_sortMeasureName = "sortMeasureName";

    // Constant identifying Sort Column Name
    public final static String s_sortColumnName = "sortColumnName";

    // Constant identifying Text Dropdown Min Max Current Field
    public final static String s_textDropdownMinMaxCurrentField = "textDropdownMinMaxCurrentField";

    // Constant identifying Unique Name
    public final static String s_uniqueName = "uniqueName";

    // Constant identifying Value Column
    public final static String s_valueColumn = "valueColumn";

    // Constant identifying Paired Value Column
    public final static String s_pairedValueColumn = "pairedValueColumn";

    // Constant identifying Source Field
    public final static String s_sourceField = "sourceField";

    // Constant identifying Source Field Name
    public final static String s_sourceFieldName = "refreshableParameterFieldName";

    // Constant identifying Target Set
    public final static String s_targetSet = "targetSet";

    // Constant identifying Target Group
    public final static String s_targetGroup = "targetGroup";

    // Constant identifying Target Parameter
    public final static String s_targetParameter = "targetParameter";

    // Constant identifying Timestamp Name
    public final static String s_timestampName = "timestampName";

    // Constant identifying Unchecked Field Name
    public final static String s_uncheckedFieldName = "uncheckedFieldName";

    // Constant identifying Action IDs
    public final static String s_actionIds = "actionIds";

    // Constant identifying Addressing Values
    public final static String s_addressingValues = "addressingValues";

    // Constant identifying All Columns
    public final static String s_allColumns = "allColumns";

    // Constant identifying At The Level Values
    public final static String s_atTheLevelValues = "atTheLevelValues";

    // Constant identifying Blending Field Candidates
    public final static String s_blendingFieldCandidates = "blendingFieldCandidates";

    // Constant identifying Column Shelf Field Names
    public final static String s_columnShelfFieldNames = "colShelfFieldNames";

    // Constant identifying Columns
    public final static String s_columns = "columns";

    // Constant identifying Current Blending Fields
    public final static String s_currentBlendingFields = "currentBlendingFields";

    // Constant identifying Dimension Field Names
    public final static String s_dimensionFieldNames = "dimensionFieldNames";

    // Constant identifying Drill Field Vector
    public final static String s_drillFieldVector = "drillFieldVector";

    // Constant identifying Encoding Field Vector
    public final static String s_encodingFieldVector = "encodingFieldVector";

    // Constant identifying Field Vector
    public final static String s_fieldVector = "fieldVector";

    // Constant identifying Filter Fields
    public final static String s_filterFields = "filterFields";

    // Constant identifying L O D Field Vector
    public final static String s_lODFieldVector = "lodFieldVector";

    // Constant identifying Legend Columns
    public final static String s_legendColumns = "legendColumns";

    // Constant identifying Legend Names
    public final static String s_legendNames = "legendNames";

    // Constant identifying Level Names
    public final static String s_levelNames = "levelNames";

    // Constant identifying Measure Field Names
    public final static String s_measureFieldNames = "measureFieldNames";

    // Constant identifying Node Columns
    public final static String s_nodeColumns = "nodeColumns";

    // Constant identifying Page Fields
    public final static String s_pageFields = "pageFields";

    // Constant identifying Param Values
    public final static String s_paramValues = "paramValues";

    // Constant identifying Ref Line Fields
    public final static String s_refLineFields = "reflineFields";

    // Constant identifying Referenced Columns
    public final static String s_referencedColumns = "referencedColumns";

    // Constant identifying Related Field Names
    public final static String s_relatedFieldNames = "relatedFieldNames";

    // Constant identifying Remove Action Results
    public final static String s_removeActionResults = "removeActionResults";

    // Constant identifying Response Vector
    public final static String s_responseVector = "responseVector";

    // Constant identifying Restart Every Values
    public final static String s_restartEveryValues = "restartEveryValues";

    // Constant identifying Result Fields
    public final static String s_resultFields = "resultFields";

    // Constant identifying Row Shelf Field Names
    public final static String s_rowShelfFieldNames = "rowShelfFieldNames";

    // Constant identifying Sort Field Values
    public final static String s_sortFieldValues = "sortFieldValues";

    // Constant identifying Text Dropdown Min Max Fields
    public final static String s_textDropdownMinMaxFields = "textDropdownMinMaxFields";

    /**
     * Every member is a static final String set from a literal, so each is a compile-time
     * constant. Java copies such values into the classes that use them when those classes are
     * compiled. Editing a value here does not reach an already-compiled class until that class is
     * recompiled too. Renaming a field changes only source references. Editing a value changes the
     * key itself. Keep each value distinct, because two constants with one value would address the
     * same key.
     */
    public final static String s_timestampSourceFieldNames     = "timestampSourceFieldNames";

    public final static String s_uniqueFieldVector             = "uniqueFieldVector";

    public static final String s_xFields                       = "xFields";

    public static final String s_yFields                       = "yFields";

    public static final String s_connectionFullName            = "connectionFullName";

    public static final String s_connectionFullNames           = "connectionFullNames";

    public final static String s_anchorValue                   = "anchorValue";

    public final static String s_boundDataValue                = "boundDataValue";

    public final static String s_dataValue                     = "dataValue";

    public final static String s_dataValueIncrement            = "dataValueIncrement";

    public final static String s_dataValueLowerX               = "dataValueLowerX";

    public final static String s_dataValueLowerY               = "dataValueLowerY";

    public final static String s_dataValueUpperX               = "dataValueUpperX";

    public final static String s_dataValueUpperY               = "dataValueUpperY";

    public static final String s_defaultDataValue              = "defaultDataValue";

    public static final String s_effectiveStartDate            = "effectiveStartDate";

    public static final String s_effectiveEndDate              = "effectiveEndDate";

    public final static String s_maxDataValue                  = "maxDataValue";

    public final static String s_minDataValue                  = "minDataValue";

    public final static String s_sumDataValue                  = "sumDataValue";

    public final static String s_validatedDataValue            = "validatedDataValue";

    public final static String s_binSize                       = "binSize";

    public final static String s_limitCount                    = "limitCount";

    public final static String s_dataValueList                 = "dataValueList";

    public final static String s_animationDurationOption       = "animationDurationOption";

    public final static String s_animationDurationOptions      = "animationDurationOptions";

    public final static String s_animationStyleSettings        = "animationStyleSettings";

    public final static String s_animationWorkbookStyleSettings= "animationWorkbookStyleSettings";

    public final static String s_animationThemeStyleSettings   = "animationThemeStyleSettings";

    public final static String s_animationSheetStyleSettings   = "animationSheetStyleSettings";

    public final static String s_animationSidePane             = "animationSidePane";

    public final static String s_dataOrientationLink            = "dataOrientationLink";

    public final static String s_dataOrientationAdditionalResources            = "dataOrientationAdditionalResources";

    public final static String s_dataOrientationDashboardPane            = "dataOrientationDashboardPane";

    public final static String s_dataOrientationVizPane          = "dataOrientationVizPane";

    public final static String s_dataOrientationDetails            = "dataOrientationDetails";

    public final static String s_dataOrientationMarksPane            = "dataOrientationMarksPane";

    public final static String s_dataOrientationSidePane           = "dataOrientationSidePane";

    /**
     * The value ends in "Pane" ("dataOrientationSummaryPane") though the field name does not. The
     * other dataOrientation panes carry "Pane" in both.
     */
    public final static String s_dataOrientationSummary             = "dataOrientationSummaryPane";

    public final static String s_fieldDisplayItem                = "fieldDisplayItem";

    public final static String s_fieldDisplayList              = "fieldDisplayList";

    public final static String s_fieldCaptionPair              = "fieldCaptionPair";

    public final static String s_fieldCaptionPairs             = "fieldCaptionPairs";

    public final static String s_parameterCaptionPairs         = "parameterCaptionPairs";

    public final static String s_varyingAttributeDimensions = "varyingAttributeDimensions";

    public final static String s_fieldCaptionPairState         = "fieldCaptionPairState";

    public final static String s_fieldCaptionPairStates        = "fieldCaptionPairStates";

    public final static String s_datasourceCaptionPair         = "datasourceCaptionPair";

    public final static String s_datasourceCaptionPairs        = "datasourceCaptionPairs";

    /**
     * The value drops "Constituent": the key is "connectionFileInfo". Line 59 drops it the same
     * way in "connectionFileInfos".
     */
    public final static String s_connectionConstituentFileInfo = "connectionFileInfo";

    public final static String s_connectionConstituentFileInfos= "connectionFileInfos";

    public final static String s_sheetNameInfoPair             = "sheetNameInfoPair";

    public final static String s_sheetNameInfoPairs            = "sheetNameInfoPairs";

    public final static String s_thumbnailPickerItem              = "thumbnailPickerItem";

    public final static String s_thumbnailPickerItems             = "thumbnailPickerItems";

    public final static String s_thumbnailSheetPickerItem         = "thumbnailSheetPickerItem";

    public final static String s_thumbnailSheetPickerItems        = "thumbnailSheetPickerItems";

    /**
     * "BG" becomes "bg" in the value: "bgActiveColor". Lines 67, 68, 86 and 105 keep the same
     * lower-case "bg".
     */
    public static final String s_bGActiveColor                 = "bgActiveColor";

    public final static String s_bGColor                       = "bgColor";

    public static final String s_bGRestColor                   = "bgRestColor";

    public final static String s_blendedZoneContentColor       = "blendedZoneContentColor";

    public final static String s_borderColor                   = "borderColor";

    public final static String s_borderColorBottom             = "borderColorBottom";

    public final static String s_borderColorLeft               = "borderColorLeft";

    public final static String s_borderColorRight              = "borderColorRight";

    public final static String s_borderColorTop                = "borderColorTop";

    public final static String s_buttonObjectBackgroundColor   = "buttonObjectBackgroundColor";

    public final static String s_buttonObjectBorderColor       = "buttonObjectBorderColor";

    public final static String s_color                         = "color";

    public static final String s_color1                        = "color1";

    public static final String s_color2                        = "color2";

    public static final String s_contrastingTextColor          = "contrastingTextColor";

    public final static String s_defaultColor                  = "defaultColor";

    public static final String s_distanceFontColor             = "distanceFontColor";

    public final static String s_fillColor                     = "fillColor";

    public final static String s_fogColor                      = "fogColor";

    public final static String s_headerColor                   = "headerColor";

    public final static String s_highlightBGColor              = "highlightBgColor";

    public final static String s_highlightTextColor            = "highlightTextColor";

    public final static String s_hoverColor                    = "hoverColor";

    public final static String s_hyperlinkColor                = "hyperlinkColor";

    public final static String s_mapAttributionFill            = "mapAttributionFill";

    public final static String s_mapAttributionTextColor       = "mapAttributionTextColor";

    public final static String s_mapHolderBackgroundColor      = "mapHolderBackgroundColor";

    public final static String s_mapPaneBackgroundFill         = "mapPaneBackgroundFill";

    public final static String s_mapScaleBorderColor           = "mapScaleBorderColor";

    public final static String s_mapScaleColor                 = "mapScaleColor";

    public final static String s_mapWaitTileFill               = "mapWaitTileFill";

    public static final String s_markColor                     = "markColor";

    public static final String s_navArrowDisabledColor         = "navArrowDisabledColor";

    public static final String s_navArrowHoverColor            = "navArrowHoverColor";

    public static final String s_navArrowIdleColor             = "navArrowIdleColor";

    public static final String s_navArrowPressedColor          = "navArrowPressedColor";

    public static final String s_paneColor                     = "paneColor";

    public static final String s_pressColor                    = "pressColor";

    public static final String s_resizeBorderColor             = "resizeBorderColor";

    public static final String s_selectBGColor                 = "selectBgColor";

    public final static String s_selectionTextColor            = "selectionTextColor";

    /**
     * The value shortens "Background" to "Bg": "swatchBgColor".
     */
    public final static String s_swatchBackgroundColor         = "swatchBgColor";

    public final static String s_swatchBorderColor             = "swatchBorderColor";

    public final static String s_tabColor                      = "tabColor";

    public static final String s_fontColor                     = "fontColor";

    public static final String s_colors                        = "colors";

    public final static String s_colorMap                      = "colorMap";

    public final static String s_pixmap                        = "pixmap";

    public final static String s_image                         = "image";

    public final static String s_overlayImage                  = "overlayImage";

    public final static String s_iconImage                  = "iconImage";

    public final static String s_imageList                     = "imageList";

    public final static String s_imageMap                      = "imageMap";

    /**
     * The value is all lower case: "uuid".
     */
    public final static String s_uUID                          = "uuid";

    /**
     * "ID" becomes "Id" in the value, as in most ID keys in this file.
     */
    public final static String s_dashboardObjectBatchID        = "dashboardObjectBatchId";

    /**
     * The value is "sheetdocId": lower-case "doc" joined to "Id", with no "simple" and no capital
     * in "Doc". The next three IDs follow the same "docId" pattern.
     */
    public final static String s_sheetSimpleID                 = "sheetdocId";

    public final static String s_worksheetSimpleID             = "worksheetdocId";

    public final static String s_dashboardSimpleID             = "dashboarddocId";

    public final static String s_storyboardSimpleID             = "storyboarddocId";

     /**
      * The value is "targetsheetId" with a lower-case "sheet", and it drops the "Simple" in the
      * field name. It does not follow the "docId" pattern of the lines above.
      */
     public final static String s_targetSheetSimpleId          = "targetsheetId";

     /**
      * The value is "windowId", with the lower-case "d" used by the other ID keys.
      */
     public final static String s_windowID                     = "windowId";

    public final static String s_visualSimpleID                = "visualdocId";

    public final static String s_sheetIdsList                  = "sheetIdsList";

    public final static String s_sheetIdMap                    = "sheetIdMap";

    public final static String s_dashboardObjectHandle          = "dashboardObjectHandle";

    public final static String s_dashboardObjectNewObjectHandle  = "dashboardObjectNewObjectHandle";

    public static final String s_objectIdentifier             = "objectIdentifier";

    public final static String s_dashboardObjectStateHandle     = "dashboardObjectStateHandle";

    public final static String s_dashboardObjectNewStateHandle  = "dashboardObjectNewStateHandle";

    public final static String s_dashboardObjectCurrentStateHandle  = "dashboardObjectCurrentStateHandle";

    public final static String s_stateIdentifier                 = "stateIdentifier";

    /**
     * The value adds a "dashboardObject" prefix that the field name lacks:
     * "dashboardObjectSlideId".
     */
    public final static String s_slideID                        = "dashboardObjectSlideId";

    public final static String s_nanoseconds                   = "nanoseconds";

    public final static String s_microseconds                  = "microseconds";

    public static final String s_milliseconds                  = "milliseconds";

    /**
     * The value keeps the trailing capital "S": "timeoutS". Unlike the other time keys, it is not
     * a plain plural unit name.
     */
    public static final String s_timeoutS                 = "timeoutS";

    public final static String s_minutes                       = "minutes";

    public final static String s_hours                         = "hours";

    public static final String s_cardType                      = "cardType";

    /**
     * The value is the bare word "type", unrelated to the field name. Searching the wire key
     * "type" finds this constant, not a name containing "docParameter". The value is what callers
     * match, so it must stay exactly "type".
     */
    public final static String s_docParameterID                = "type";

    public static final String s_argumentParam                 = "argumentParam";

    public static final String s_argumentParams                = "argumentParams";

    public final static String s_actionType                    = "actionType";

    public final static String s_urlActionTargetType           = "urlActionTargetType";

    public final static String s_annotateEnum                  = "annotateEnum";

    public final static String s_joinType                      = "joinType";

    public static final String s_supportedJoinTypes            = "supportedJoinTypes";

    public static final String s_legendLayoutDirection         = "legendLayoutDirection";

    public static final String s_legendLayoutLocation          = "legendLayoutLocation";

    public final static String s_queryDatasourceType           = "queryDatasourceType";

    public final static String s_materializedViewsDest         = "materializedViewsDest";

    public final static String s_sidePaneExpansionState        = "sidePaneExpansionState";

    public static final String s_menuImageType                 = "menuImageType";

    public final static String s_menuAnnotationType            = "menuAnnotationType";

    public final static String s_projectsContentType           = "projectsContentType";

    /**
     * The value is "status", not "projectStatus". This makes it a generic key that differs from
     * the field name.
     */
    public static final String s_projectStatus                 = "status";

    public static final String s_formatContext                 = "formatContext";

    /**
     * The value adds an "Enum" suffix: "roundingEnum". Lines 167, 168 and 298 do the same for
     * lineEnd, lineEndSize and sceneModelDetail. The suffix is part of the key.
     */
    public static final String s_rounding                      = "roundingEnum";

    public static final String s_bodyType                      = "bodyType";

    public final static String s_lineEnd                       = "lineEndEnum";

    public final static String s_lineEndSize                   = "lineEndSizeEnum";

    /**
     * The value drops "brush": the key is "specialFields".
     */
    public final static String s_brushSpecialFields            = "specialFields";

    public static final String s_cellSizeChange                = "cellSizeChange";

    public static final String s_cellType                      = "cellType";

    public static final String s_connectionAttemptResult       = "connectionAttemptResult";

    public static final String s_connectionErrorStage          = "connectionErrorStage";

    public static final String s_connectionErrorType           = "connectionErrorType";

    /**
     * The value shortens "dataServer" to "ds": the key is "dsConnectionResult".
     */
    public static final String s_dataServerConnectionResult    = "dsConnectionResult";

    public final static String s_dropWhen                      = "dropWhen";

    public final static String s_dropType                      = "dropType";

    public static final String s_encodingType                  = "encodingType";

    public static final String s_dropdownEncodingType          = "dropdownEncodingType";

    public static final String s_encodingTypes                 = "encodingTypes";

    public static final String s_fieldOrderType                = "fieldOrderType";

    public static final String s_filterIconType                = "filterIconType";

    public static final String s_filterIconTypes               = "filterIconTypes";

    /**
     * This value is "toolbarVisibility". The next constant's value is "floatingToolbarVisibility".
     * They are two distinct keys, and choosing the wrong constant reads or writes a different
     * entry.
     */
    public static final String s_floatingToolbarVis            = "toolbarVisibility";

    /**
     * This one carries the "floating" prefix in its value, unlike the constant above. Keep both
     * values distinct.
     */
    public static final String s_floatingToolbarVisibility     = "floatingToolbarVisibility";

    public final static String s_folderRole                    = "folderRole";

    public final static String s_legendType                    = "legendType";

    public static final String s_forecastModelType             = "forecastModelType";

    public static final String s_forecastTrendType             = "forecastTrendType";

    public static final String s_forecastSeasonType            = "forecastSeasonType";

    public static final String s_forecastRangeType             = "forecastRangeType";

    public static final String s_forecastStatus                = "forecastStatus";

    public static final String s_sheetForecastStatus           = "sheetForecastStatus";

    /**
     * The value spells out "paneDescriptor" where the field name has "pD": the key is
     * "paneDescriptorForecastStatusList".
     */
    public static final String s_pDForecastStatusList          = "paneDescriptorForecastStatusList";

    public static final String s_forecastColumnType            = "forecastColumnType";

    public static final String s_dataScaling                   = "dataScaling";

    public final static String s_getFilterItemsJsonResponse    = "getFilterItemsJsonResponse";

    public final static String s_filterSearchJsonResponse      = "filterSearchJsonResponse";

    public final static String s_filterSearchWithIndexJsonResponse = "filterSearchWithIndexJsonResponse";

    public final static String s_filterShowChildrenJsonResponse = "filterShowChildrenJsonResponse";

    /**
     * The value is "horizontalLabelAlignment", not "hAlignment". Line 216 is the vertical
     * counterpart, "verticalLabelAlignment".
     */
    public static final String s_hAlignment                     = "horizontalLabelAlignment";

    public static final String s_joinValidationError           = "joinValidationError";

    public static final String s_relationshipValidationError   = "relationshipValidationError";

    public static final String s_relationshipCardinality        = "relationshipCardinality";

    /**
     * The value spells out "Direction": "labelDirection". Line 206 likewise becomes
     * "labelAlignment".
     */
    public static final String s_labelDir                      = "labelDirection";

    public final static String s_labelAlign                    = "labelAlignment";

    public static final String s_labelWrap                     = "labelWrap";

    public static final String s_wrapMode                      = "wrapMode";

    public static final String s_markEnum                      = "markEnum";

    /**
     * The value is "percentageMode", not "percentMode".
     */
    public static final String s_percentMode                   = "percentageMode";

    public static final String s_referenceOptionsSet           = "referenceOptionsSet";

    public static final String s_referenceOptionsSets          = "referenceOptionsSets";

    public static final String s_rankType                      = "rankType";

    public static final String s_rankTypeValues                = "rankTypeValues";

    public static final String s_specialValuesMode             = "specialValuesMode";

    public final static String s_vAlignment                    = "verticalLabelAlignment";

    public static final String s_colorMode                     = "colorMode";

    public static final String s_markLabelsMode                = "markLabelsMode";

    public static final String s_marksToLabelEnabledModes      = "marksToLabelEnabledModes";

    public static final String s_markLabelsScope               = "markLabelsScope";

    public static final String s_marksToLabelEnabledScopes     = "marksToLabelEnabledScopes";

    public static final String s_markLabelsVisibility          = "markLabelsVisibility";

    public static final String s_primitiveType                 = "primitiveType";

    public static final String s_actualPrimitiveType           = "actualPrimitiveType";

    public static final String s_primitiveTypes                = "primitiveTypes";

    public final static String s_shapeType                     = "shapeType";

    public static final String s_sortIndicatorType             = "sortIndicatorType";

    /**
     * The value is "sortBy", not "sortType".
     */
    public static final String s_sortType                      = "sortBy";

    public final static String s_sortPartitioning              = "sortPartitioning";

    public static final String s_sortFilterType                = "sortFilterType";

    public static final String s_sortEnd                       = "sortEnd";

    public static final String s_stackingMode                  = "stackingMode";

    public static final String s_styleTheme                    = "styleTheme";

    /**
     * The value drops "trendLine": the key is just "fitType".
     */
    public static final String s_trendLineFitType              = "fitType";

    public static final String s_updateScope                   = "updateScope";

    /**
     * The value shortens "parameterCtrl" to "param": "paramDisplayMode". Line 237 gives
     * "paramDisplayFlag".
     */
    public static final String s_parameterCtrlDisplayMode      = "paramDisplayMode";

    public static final String s_parameterCtrlDisplayFlag      = "paramDisplayFlag";

    public static final String s_included                      = "included";

    public static final String s_commandsType                  = "commandsType";

    public final static String s_modalDialogResult             = "modalDialogResult";

    public final static String s_parameterDomainType           = "parameterDomainType";

    public static final String s_filterDomainType              = "filterDomainType";

    public final static String s_filterDomains                 = "filterDomains";

    public final static String s_filterDomainTypeCaption       = "filterDomainTypeCaption";

    public final static String s_filterDomainTypeCaptions      = "filterDomainTypeCaptions";

    public static final String s_categoricalFilterKind         = "categoricalFilterKind";

    public static final String s_quantitativeFilterKind        = "quantitativeFilterKind";

    public static final String s_filterPatternType             = "filterPatternType";

    public static final String s_filterConditionType           = "filterConditionType";

    public static final String s_filtersPresetType             = "filtersPresetType";

    public static final String s_filtersRangeType              = "filtersRangeType";

    public static final String s_dateRangeType                 = "dateRangeType";

    public static final String s_pageFlag                      = "pageFlag";

    public static final String s_marksToTrail                  = "marksToTrail";

    public static final String s_trailType                     = "trailType";

    /**
     * The value is "changeTo". The field name's "PageDirection" does not appear in the key.
     */
    public static final String s_changePageDirection           = "changeTo";

    public static final String s_animationControl              = "animationControl";

    public static final String s_linePattern                   = "linePattern";

    public static final String s_lineCap                       = "lineCap";

    public static final String s_lineJoin                      = "lineJoin";

    public static final String s_lineAlignment                 = "lineAlignment";

    public static final String s_fillMode                      = "fillMode";

    public static final String s_cursorShape                   = "cursorShape";

    public static final String s_enhancedShowMeCommandType     = "enhancedShowMeCommandType";

    public static final String s_showMeCommandType             = "showMeCommandType";

    public static final String s_availableVizTypes             = "availableVizTypes";

    public static final String s_shelfIconType                 = "shelfIconType";

    public static final String s_shelfIconTypes                = "shelfIconTypes";

    public static final String s_itemDrawStyle                 = "itemDrawStyle";

    /**
     * The value adds a "page" prefix: "pageScaleMode".
     */
    public static final String s_scaleMode                     = "pageScaleMode";

    public static final String s_pageOrientationOption         = "pageOrientationOption";

    public static final String s_pageSizeOption                = "pageSizeOption";

    /**
     * The value drops "Type": "sortRegion".
     */
    public static final String s_sortRegionType                = "sortRegion";

    /**
     * The value drops "Item": "legendLayout". Line 275 likewise gives "legendOrder".
     */
    public static final String s_legendItemLayout              = "legendLayout";

    public static final String s_legendItemOrder               = "legendOrder";

    /**
     * The key is the single letter "r". Nothing in the field name hints at it, so a search for
     * "vizImageRegion" in payloads finds nothing. Changing the letter changes the key every user
     * of this constant sends or looks up.
     */
    public static final String s_vizImageRegion                = "r";

    public static final String s_dimensionType                 = "dimensionType";

    public static final String s_layoutType                    = "layoutType";

    public static final String s_shelfType                     = "shelfType";

    /**
     * The value is "lastShelf". "Selection" is not part of the key.
     */
    public static final String s_lastSelectionShelf            = "lastShelf";

    /**
     * The value drops "Viewer" and lower-cases the "s" in "Source": "schemaDatasourceType".
     */
    public final static String s_schemaViewerDataSourceType    = "schemaDatasourceType";

    public final static String s_schemaItemType                = "schemaItemType";

    /**
     * The "HSM" prefix is all lower case in the values of this and the next four keys, e.g.
     * "hsmSelectionMode".
     */
    public final static String s_hSMSelectionMode              = "hsmSelectionMode";

    public final static String s_hSMDefaultMemberType          = "hsmDefaultMemberType";

    public final static String s_hSMNotificationType           = "hsmNotificationType";

    public final static String s_hSMSelectionRequestType       = "hsmSelectionRequestType";

    public final static String s_hSMMemberSelectRequestType    = "hsmMemberSelectRequestType";

    public final static String s_pivotStrategy                 = "pivotStrategy";

    public static final String s_aliasType                     = "aliasType";

    /**
     * The "DSO" prefix is lower case in these three values, e.g. "dsoDimensionSortOrder".
     */
    public static final String s_dSODimensionSortOrder         = "dsoDimensionSortOrder";

    public static final String s_dSOMeasureSortOrder           = "dsoMeasureSortOrder";

    public static final String s_dSOSortOrder                  = "dsoSortOrder";

    /**
     * The value is "vtAggregation": lower-case prefix, and "Aggregation" in place of "AggType".
     */
    public static final String s_vTAggType                     = "vtAggregation";

    /**
     * The value drops "Type": "fieldIconSet".
     */
    public static final String s_fieldTypeIconSet              = "fieldIconSet";

    public final static String s_visualPart                    = "visualPart";

    public final static String s_defaultMapToolEnum            = "defaultMapToolEnum";

    public final static String s_defaultMapUnitEnum            = "defaultMapUnitEnum";

    public static final String s_sceneModelDetail             = "sceneModelDetailEnum";

    public static final String s_sceneModelHitType            = "sceneModelHitType";

    public static final String s_hitTestStyle                  = "hitTestStyle";

    public static final String s_markState                     = "markState";

    public static final String s_sheetType                     = "sheetType";

    public final static String s_dragSource                    = "dragSource";

    public final static String s_dropTarget                    = "dropTarget";

    public static final String s_shelfDropAction               = "shelfDropAction";

    public static final String s_shelfDropContext               = "shelfDropContext";

    public final static String s_filterSelectionTracking       = "filterSelectionTracking";

    public static final String s_filterUpdateType              = "filterUpdateType";

    public static final String s_filterUpdateQualifierType     = "filterUpdateQualifierType";

    public static final String s_filterDomainInclusions        = "filterDomainInclusions";   

    public static final String s_parameterError                = "parameterError";

    public static final String s_selectionType                 = "selectionType";

    public static final String s_selectionUpdateType           = "selectionUpdateType";

    public static final String s_selectOptions                 = "selectOptions";

    public static final String s_axisOrientation               = "axisOrientation";

    public static final String s_decimalMode                   = "decimalMode";

    /**
     * The value is just "activation", without "Method".
     */
    public static final String s_activationMethod              = "activation";

    public static final String s_sourceType                    = "sourceType";

    public static final String s_onClear                       = "onClear";

    public static final String s_parameterActionClearBehavior  = "parameterActionClearBehavior";

    public static final String s_mergeOrSplit                  = "mergeOrSplit";

    public static final String s_filterMode                    = "filterMode";

    public static final String s_filterType                    = "filterType";

    public static final String s_dashboardObjectType           = "dashboardObjectType";

    public final static String s_dashboardActionDialogType     = "dashboardActionDialogType";

    public final static String s_dashboardObjectLibraryTypes   = "dashboardObjectLibraryTypes";

    /**
     * The value is on the next line. It matches the field name exactly.
     */
    public final static String s_dashboardObjectLibraryTypesToAdd
                                                               = "dashboardObjectLibraryTypesToAdd";

    public final static String s_actionDialogMode              = "actionDialogMode";

    public static final String s_dashboardButtonExportType     = "dashboardButtonExportType";

    public final static String s_zoneType                      = "zoneType";

    public static final String s_classNameKey                  = "classNameKey";

    /**
     * The value drops "Server": "dashboardButtonEnabledState".
     */
    public static final String s_dashboardServerButtonEnabledState        = "dashboardButtonEnabledState";

    public static final String s_dashboardTargetType                = "dashboardTargetType";

    public final static String s_zoneLayoutType                = "zoneLayoutType";

    public final static String s_stackChildResizingType        = "stackChildResizingType";

    public final static String s_quickTableCalcType            = "quickTableCalcType";

    public final static String s_tableCalcCommandType          = "tableCalcCommandType";

    public final static String s_tableCalcAddressType          = "tableCalcAddressType";

    public static final String  s_markLayoutPrimitive           = "markLayoutPrimitive";

    public static final String  s_markLayoutVizType             = "markLayoutVizType";

    public final static String s_markAlignment                 = "markAlignment";

    public static final String s_modifyZoneZOrderType          = "modifyZoneZOrderType";

    /**
     * These two values are the short forms "halign" and "valign", with no "textRegion" prefix.
     */
    public final static String s_textRegionHAlign              = "halign";

    public final static String s_textRegionVAlign              = "valign";

    public final static String s_pathElement                   = "pathElement";

    public static final String s_pathElements                  = "pathElements";

    public static final String s_renderMode                    = "renderMode";

    public static final String s_fontStyle                     = "fontStyle";

    public static final String s_fontWeight                    = "fontWeight";

    public static final String s_textDecoration                = "textDecoration";

    public static final String s_borderStyle                    = "borderStyle";

    public static final String s_borderStyleTop                 = "borderStyleTop";

    public static final String s_borderStyleRight               = "borderStyleRight";

    public static final String s_borderStyleBottom              = "borderStyleBottom";

    public static final String s_borderStyleLeft                = "borderStyleLeft";

    public static final String s_buttonObjectBorderStyle        = "buttonObjectBorderStyle";

    
    /**
     * The value spells out "geographic": "geographicSearchVisibility".
     */
    public final static String s_geoSearchVisibility           = "geographicSearchVisibility";

    public final static String s_mapScaleVisibility            = "mapScaleVisibility";

    public static final String s_vizNavigationSetting          = "vizNavigationSetting";

    public final static String s_importMapServiceResult        = "importMapServiceResult";

    /**
     * The value drops "Edit": "mapServiceDialogType".
     */
    public final static String s_mapServiceEditDialogType      = "mapServiceDialogType";

    /**
     * The value writes "UI" as "Ui": "clientUiMetricType".
     */
    public static final String s_clientUIMetricType            = "clientUiMetricType";

    public static final String s_sheetScrollDirection          = "sheetScrollDirection";

    public static final String s_zoneDirection                 = "zoneDirection";

    public final static String s_zoneSelectionType             = "zoneSelectionType";

    public static final String s_sizeMode                      = "sizeMode";

    /**
     * The value is "perspectiveAggregation", not "perspectiveAggregate".
     */
    public static final String s_perspectiveAggregate          = "perspectiveAggregation";

    public final static String s_styleAttribute                = "styleAttribute";

    public final static String s_styleAttributes               = "styleAttributes";

    public final static String s_styleElement                  = "styleElement";

    /**
     * The value drops "Data": "styleClass". Line 375 likewise drops "Field" to give "styleScope".
     */
    public final static String s_styleDataClass                = "styleClass";

    public final static String s_styleFieldScope               = "styleScope";

    /**
     * The value is "formatType", without "Control".
     */
    public final static String s_formatControlType             = "formatType";

    public final static String s_lineInterpolationMode         = "lineInterpolationMode";

    public static final String s_markersMode                   = "markersMode";

    public final static String s_appConfigEnum                 = "appConfigEnum";

    public final static String s_colorPaletteType              = "colorPaletteType";

    public final static String s_extractType                   = "extractType";

    public final static String s_activityDisposition           = "activityDisposition";

    public static final String s_activityResult                = "activityResult";
}
