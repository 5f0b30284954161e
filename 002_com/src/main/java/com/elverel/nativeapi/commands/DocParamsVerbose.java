/*
 * Turns integer parameter ids into parameter name strings, and also offers many of those names,
 * along with further names, as public string constants. When the class initializes, paramNames is
 * set to the result of CreateParamsNameMap. That method makes one HashMap and hands it in turn to
 * eight private AddParams methods. Each of them puts exactly 500 id-name pairs, and the ids rise
 * from 816 in the first to 5716 in the last. The constants and the map entries are written as
 * separate literals, so they stay in step only by hand: s_allowPatternBased and id 854, for
 * instance, both carry "allowPatternBasedUnion".
 */
package com.elverel.nativeapi.commands;

import java.util.HashMap;
import java.util.Map;

// Fills a map with integer keys mapped to parameter name strings.
public final class DocParamsVerbose {
    /**
     * paramNames stores this same string under id 854. From here down to s_includeSelections, each
     * field's id is one higher than the field before it, because the field order follows
     * AddParams0's order.
     */
    public final static String   s_allowPatternBased = "allowPatternBasedUnion";

    /**
     * paramNames maps id 855 to this value.
     */
    public final static String   s_allowPromptText = "allowPromptText";

    /**
     * paramNames maps id 856 to this value.
     */
    public final static String   s_allowSaveDataSource = "allowSaveDataSource";

    /**
     * paramNames maps id 857 to this value.
     */
    public final static String   s_allowTooltipModeChange = "allowTooltipModeChange";

    /**
     * paramNames maps id 858 to this value.
     */
    public final static String   s_allowWholeDate = "allowWholeDate";

    /**
     * paramNames maps id 859 to this value.
     */
    public final static String   s_allowWork = "allowWork";

    /**
     * paramNames maps id 860 to this value.
     */
    public final static String   s_allowWrap = "allowWrap";

    /**
     * paramNames maps id 861 to this value.
     */
    public final static String   s_appIs32Bit = "appIs32Bit";

    /**
     * paramNames maps id 862 to this value.
     */
    public final static String   s_appIs64Bit = "appIs64Bit";

    /**
     * paramNames maps id 863 to this value.
     */
    public final static String   s_appIsBeta = "appIsBeta";

    /**
     * paramNames maps id 864 to this value, which is written "appIsOem"; code that compares names
     * must use the string, not the field's spelling.
     */
    public final static String   s_appIsOEM = "appIsOem";

    /**
     * paramNames maps id 865 to this value.
     */
    public final static String   s_appendTde = "appendTde";

    /**
     * paramNames maps id 866 to this value.
     */
    public final static String   s_applyColors = "applyColors";

    /**
     * paramNames maps id 867 to this value.
     */
    public final static String   s_applyNewSelection = "applyNewSelection";

    /**
     * paramNames maps id 868 to this value.
     */
    public final static String   s_areAllInPlayMeasureValuesSpecial = "areAllInPlayMeasureValuesSpecial";

    /**
     * paramNames maps id 869 to this value.
     */
    public final static String   s_areConfidenceBandsValid = "areConfidenceBandsValid";

    /**
     * paramNames maps id 870 to this value.
     */
    public final static String   s_areDataSourceFiltersVisible = "areDataSourceFiltersVisible";

    /**
     * paramNames maps id 871 to this value.
     */
    public final static String   s_areExtractFiltersEnabled = "areExtractFiltersEnabled";

    /**
     * paramNames maps id 872 to this value.
     */
    public final static String   s_areNullsIncluded = "areNullsIncluded";

    /**
     * paramNames maps id 873 to this value.
     */
    public final static String   s_areSidesLockedToBeEqual = "areSidesLockedToBeEqual";

    /**
     * paramNames maps id 874 to this value.
     */
    public final static String   s_areTotalsUsed = "areTotalsUsed";

    /**
     * paramNames maps id 875 to this value.
     */
    public final static String   s_areUserPreferencesSupported = "areUserPreferencesSupported";

    /**
     * paramNames maps id 876 to this value.
     */
    public final static String   s_askDataAd = "askDataAd";

    /**
     * paramNames maps id 877 to this value, which ends in "Api" where the field name ends in
     * "API".
     */
    public final static String   s_askDataChatAPI = "askDataChatApi";

    /**
     * paramNames maps id 878 to this value.
     */
    public final static String   s_askDataContentTypesWithCrass = "askDataContentTypesWithCrass";

    /**
     * paramNames maps id 879 to this value.
     */
    public final static String   s_askDataContentTypesDeprecateProjectId = "askDataContentTypesDeprecateProjectId";

    /**
     * paramNames maps id 880 to this value.
     */
    public final static String   s_askDataDashboardNewLens = "askDataDashboardNewLens";

    /**
     * paramNames maps id 881 to this value.
     */
    public final static String   s_askDataDashboardObjectPermissionEmbedding = "askDataDashboardObjectPermissionEmbedding";

    /**
     * paramNames maps id 882 to this value; the string ends in "Sp2", not "SP2".
     */
    public final static String   s_askDataDashboardObjectSP2 = "askDataDashboardObjectSp2";

    /**
     * paramNames maps id 883 to this value.
     */
    public final static String   s_askDataDashboardObjectToolbarConfig = "askDataDashboardObjectToolbarConfig";

    /**
     * paramNames maps id 884 to this value.
     */
    public final static String   s_askDataDataServerQueryWithUserContext = "askDataDataServerQueryWithUserContext";

    /**
     * paramNames maps id 885 to this value.
     */
    public final static String   s_askDataEnhancedFieldsPanel = "askDataEnhancedFieldsPanel";

    /**
     * paramNames maps id 886 to this value.
     */
    public final static String   s_askDataExpandIndexing = "askDataExpandIndexing";

    /**
     * paramNames maps id 887 to this value.
     */
    public final static String   s_askDataLensCurationImprovements = "askDataLensCurationImprovements";

    /**
     * paramNames maps id 888 to this value.
     */
    public final static String   s_askDataLensFavoriting = "askDataLensFavoriting";

    /**
     * paramNames maps id 889 to this value.
     */
    public final static String   s_askDataLensesPublicAPISupport = "askDataLensesPublicApiSupport";

    /**
     * paramNames maps id 890 to this value.
     */
    public final static String   s_askDataLensesEditFieldDescription = "askDataLensesEditFieldDescription";

    /**
     * paramNames maps id 891 to this value.
     */
    public final static String   s_askDataLensesEditFieldName = "askDataLensesEditFieldName";

    /**
     * paramNames maps id 892 to this value.
     */
    public final static String   s_askDataLensesEditObjectName = "askDataLensesEditObjectName";

    /**
     * paramNames maps id 893 to this value.
     */
    public final static String   s_askDataLensesInCatalog = "askDataLensesInCatalog";

    /**
     * paramNames maps id 894 to this exact string, which differs from the field name after "ask";
     * lookups and comparisons must use the string as written.
     */
    public final static String   s_askDataPersonalPinning = "askDatePersonalPinning";

    /**
     * paramNames maps id 895 to this value.
     */
    public final static String   s_askDataPhraseBuilder = "askDataPhraseBuilder";

    /**
     * paramNames maps id 896 to this value.
     */
    public final static String   s_askDataPhraseRecommendation = "askDataPhraseRecommendation";

    /**
     * paramNames maps id 897 to this value.
     */
    public final static String   s_askDataPhraseSimplification = "askDataPhraseSimplification";

    /**
     * paramNames maps id 898 to this value, with "Prls" in place of the field's "PRLS".
     */
    public final static String   s_askDataPRLSSupportV1 = "askDataPrlsSupportV1";

    /**
     * paramNames maps id 899 to this value.
     */
    public final static String   s_askDataSiteSettingRefactor = "askDataSiteSettingRefactor";

    /**
     * paramNames maps id 900 to this value.
     */
    public final static String   s_askDataSlackSharing = "askDataSlackSharing";

    /**
     * paramNames maps id 901 to this value, with "Rls" in place of "RLS".
     */
    public final static String   s_askDataSupportRLS = "askDataSupportRls";

    /**
     * paramNames maps id 902 to this value.
     */
    public final static String   s_askEmbeddingCredential = "askEmbeddingCredential";

    /**
     * paramNames maps id 903 to this value.
     */
    public final static String   s_atTheLevelFieldIsInvalid = "atTheLevelFieldIsInvalid";

    /**
     * paramNames maps id 904 to this value, which ends in "Url" rather than "URL".
     */
    public final static String   s_autoURL = "autoUrl";

    /**
     * paramNames maps id 905 to this value.
     */
    public final static String   s_autoUpdate = "autoUpdate";

    /**
     * paramNames maps id 906 to this value, whose word order differs from the field name (it
     * begins with "isBacking").
     */
    public final static String   s_backingSheetIsDashboard = "isBackingSheetDashboard";

    /**
     * paramNames maps id 907 to this value; it pairs with s_endDataSourcePresModelUpdate at id
     * 1059.
     */
    public final static String   s_beginDataSourcePresModelUpdate = "beginDataSourcePresModelUpdate";

    /**
     * paramNames maps id 908 to this value, which carries a "bool" prefix that the field name
     * lacks.
     */
    public final static String   s_aggregateDrillUp = "boolAggregateDrillUp";

    /**
     * paramNames maps id 909 to this value.
     */
    public final static String   s_isSheetUserSpecific = "isSheetUserSpecific";

    /**
     * paramNames maps id 910 to this value.
     */
    public final static String   s_blockMarkAnimationForNextCommand = "blockMarkAnimationForNextCommand";

    /**
     * paramNames maps id 911 to this value.
     */
    public final static String   s_boxplotMarkExclusion = "boxplotMarkExclusion";

    /**
     * paramNames maps id 912 to this value.
     */
    public final static String   s_breakPageOnPane = "breakPageOnPane";

    /**
     * paramNames maps id 913 to this value.
     */
    public final static String   s_brushLegends = "brushLegends";

    /**
     * paramNames maps id 914 to this value.
     */
    public final static String   s_cachePresModels = "cachePresModels";

    /**
     * paramNames maps id 915 to this value.
     */
    public final static String   s_canAddConnections = "canAddConnections";

    /**
     * paramNames maps id 916 to this value.
     */
    public final static String   s_canAddObject = "canAddObject";

    /**
     * paramNames maps id 917 to this value.
     */
    public final static String   s_canAddTable = "canAddTable";

    /**
     * paramNames maps id 918 to this value.
     */
    public final static String   s_canAddToDrillPath = "canAddToDrillPath";

    /**
     * paramNames maps id 919 to this value.
     */
    public final static String   s_canAddToNewLayer = "canAddToNewLayer";

    /**
     * paramNames maps id 920 to this value.
     */
    public final static String   s_canAnalyzeData = "canAnalyzeData";

    /**
     * paramNames maps id 921 to this value.
     */
    public final static String   s_canAnchor = "canAnchor";

    /**
     * paramNames maps id 922 to this value.
     */
    public final static String   s_canBeAddedToSchemaViewer = "canBeAddedToSchemaViewer";

    /**
     * paramNames maps id 923 to this value, which is spelled "Lod", not "LOD".
     */
    public final static String   s_canBeInEasyLODCalc = "canBeInEasyLodCalc";

    /**
     * paramNames maps id 924 to this value.
     */
    public final static String   s_canBeRenamed = "canBeRenamed";

    /**
     * paramNames maps id 925 to this value.
     */
    public final static String   s_canChangeDataType = "canChangeDataType";

    /**
     * paramNames maps id 926 to this value.
     */
    public final static String   s_canChangeSemanticRole = "canChangeSemanticRole";

    /**
     * paramNames maps id 927 to this value.
     */
    public final static String   s_canDerive = "canDerive";

    /**
     * paramNames maps id 928 to this value.
     */
    public final static String   s_canDrop = "canDrop";

    /**
     * paramNames maps id 929 to this value, which ends in lowercase "Showme", so a case-sensitive
     * match against "ShowMe" fails.
     */
    public final static String   s_canDropOnShowMe = "canDropOnShowme";

    /**
     * paramNames maps id 930 to this value.
     */
    public final static String   s_canDropToConvert = "canDropToConvert";

    /**
     * paramNames maps id 931 to this value.
     */
    public final static String   s_canEdit = "canEdit";

    /**
     * paramNames maps id 932 to this value.
     */
    public final static String   s_canEditLegendColor = "canEditLegendColor";

    /**
     * paramNames maps id 933 to this value.
     */
    public final static String   s_canEnableCenter = "canEnableCenter";

    /**
     * paramNames maps id 934 to this value, which holds the extra words "ShowData" that the field
     * name leaves out.
     */
    public final static String   s_canFetchByTable = "canFetchShowDataByTable";

    /**
     * paramNames maps id 935 to this value.
     */
    public final static String   s_canShowAdvancedSettings = "canShowAdvancedSettings";

    /**
     * paramNames maps id 936 to this value.
     */
    public final static String   s_canEnableFilterStateButton = "canEnableFilterStateButton";

    /**
     * paramNames maps id 937 to this value.
     */
    public final static String   s_canFloat = "canFloat";

    /**
     * paramNames maps id 938 to this value.
     */
    public final static String   s_canHaveTitle = "canHaveTitle";

    /**
     * paramNames maps id 939 to this value.
     */
    public final static String   s_canIgnoreUpdate = "canIgnoreUpdate";

    /**
     * paramNames maps id 940 to this value.
     */
    public final static String   s_canJoin = "canJoin";

    /**
     * paramNames maps id 941 to this value.
     */
    public final static String   s_canLogTransformExplanatoryAxis = "canLogTransformExplanatoryAxis";

    /**
     * paramNames maps id 942 to this value.
     */
    public final static String   s_canNavigateBack = "canNavigateBack";

    /**
     * paramNames maps id 943 to this value.
     */
    public final static String   s_canNavigateForward = "canNavigateForward";

    /**
     * paramNames maps id 944 to this value.
     */
    public final static String   s_canOverwritePublishedDataSource = "canOverwritePublishedDataSource";

    /**
     * paramNames maps id 945 to this value, spelled with a lowercase "as" after "Save".
     */
    public final static String   s_canSaveAsPublishedDataSource = "canSaveasPublishedDataSource";

    /**
     * paramNames maps id 946 to this value.
     */
    public final static String   s_canScrollX = "canScrollX";

    /**
     * paramNames maps id 947 to this value.
     */
    public final static String   s_canScrollY = "canScrollY";

    /**
     * paramNames maps id 948 to this value.
     */
    public final static String   s_canSetDomain = "canSetDomain";

    /**
     * paramNames maps id 949 to this value.
     */
    public final static String   s_canSetMapUnit = "canSetMapUnit";

    /**
     * paramNames maps id 950 to this value.
     */
    public final static String   s_canSetZoneVisibilityFromValue = "canSetZoneVisibilityFromValue";

    /**
     * paramNames maps id 951 to this value.
     */
    public final static String   s_canShowApplyButton = "canShowApplyButton";

    /**
     * paramNames maps id 952 to this value.
     */
    public final static String   s_canShowFilterStateButton = "canShowFilterStateButton";

    /**
     * paramNames maps id 953 to this value.
     */
    public final static String   s_canShowMoreFewerButton = "canShowMoreFewerButton";

    /**
     * paramNames maps id 954 to this value.
     */
    public final static String   s_canShowSyncClientOptions = "canShowSyncClientOptions";

    /**
     * paramNames maps id 955 to this value, which ends in "Ordinal", not "Ordinally".
     */
    public final static String   s_canSortOrdinally = "canSortOrdinal";

    /**
     * paramNames maps id 956 to this value.
     */
    public final static String   s_canSwapRowsAndColumns = "canSwapRowsAndColumns";

    /**
     * paramNames maps id 957 to this value.
     */
    public final static String   s_canToggleGeographicSearch = "canToggleGeographicSearch";

    /**
     * paramNames maps id 958 to this value.
     */
    public final static String   s_canToggleMapScale = "canToggleMapScale";

    /**
     * paramNames maps id 959 to this value.
     */
    public final static String   s_canUseFullColorRange = "canUseFullColorRange";

    /**
     * paramNames maps id 960 to this value.
     */
    public final static String   s_canUseMultipleHierarchies = "canUseMultipleHierarchies";

    /**
     * paramNames maps id 961 to this value; this field and the next two differ only in the number
     * after "Sp" (2, 3, 4 at ids 961 to 963).
     */
    public final static String   s_catFilterSP2FeatureFlagIsEnabled = "catFilterSp2FeatureFlagIsEnabled";

    /**
     * paramNames maps id 962 to this value.
     */
    public final static String   s_catFilterSP3FeatureFlagIsEnabled = "catFilterSp3FeatureFlagIsEnabled";

    /**
     * paramNames maps id 963 to this value.
     */
    public final static String   s_catFilterSP4FeatureFlagIsEnabled = "catFilterSp4FeatureFlagIsEnabled";

    /**
     * paramNames maps id 964 to this value.
     */
    public final static String   s_catFilterWildcardFeatureFlagIsEnabled = "catFilterWildcardFeatureFlagIsEnabled";

    /**
     * paramNames maps id 965 to this value.
     */
    public final static String   s_catFilterFormulaEditorFeatureFlagIsEnabled = "catFilterFormulaEditorFeatureFlagIsEnabled";

    /**
     * paramNames maps id 966 to this value.
     */
    public final static String   s_cellWidthResizerEnabled = "cellWidthResizerEnabled";

    /**
     * paramNames maps id 967 to this value.
     */
    public final static String   s_cellHeightResizerEnabled = "cellHeightResizerEnabled";

    /**
     * paramNames maps id 968 to this value.
     */
    public final static String   s_centerHorizontally = "centerHorizontally";

    /**
     * paramNames maps id 969 to this value.
     */
    public final static String   s_centerVertically = "centerVertically";

    /**
     * paramNames maps id 970 to this value.
     */
    public final static String   s_changeAllFields = "changeAllFields";

    /**
     * paramNames maps id 971 to this value; "isChanged" is a separate entry at id 1868 and has its
     * own field, s_isChanged.
     */
    public final static String   s_changed = "changed";

    /**
     * paramNames maps id 972 to this value.
     */
    public final static String   s_clearBrushing = "clearBrushing";

    /**
     * paramNames maps id 973 to this value.
     */
    public final static String   s_clearSort = "clearSort";

    /**
     * paramNames maps id 974 to this value.
     */
    public final static String   s_clearView = "clearView";

    /**
     * paramNames maps id 975 to this value.
     */
    public final static String   s_collapsed = "collapsed";

    /**
     * paramNames maps id 976 to this value; s_forceConsolidateInCommit is a separate entry at id
     * 1102.
     */
    public final static String   s_consolidateInCommit = "consolidateInCommit";

    /**
     * paramNames maps id 977 to this value.
     */
    public final static String   s_containsDateFields = "containsDateFields";

    /**
     * paramNames maps id 978 to this value.
     */
    public final static String   s_containsDatetimeFields = "containsDatetimeFields";

    /**
     * paramNames maps id 979 to this value.
     */
    public final static String   s_clusterEnableScaledCheckbox = "clusterEnableScaledCheckbox";

    /**
     * paramNames maps id 980 to this value.
     */
    public final static String   s_endSessionAfterPublish = "endSessionAfterPublish";

    /**
     * paramNames maps id 981 to this value.
     */
    public final static String   s_carouselObject = "carouselObject";

    /**
     * paramNames maps id 982 to this value.
     */
    public final static String   s_externalImageContentForZones = "externalImageContentForZones";

    /**
     * paramNames maps id 983 to this value.
     */
    public final static String   s_forceDataGridAutoUpdate = "forceDataGridAutoUpdate";

    /**
     * paramNames maps id 984 to this value.
     */
    public final static String   s_commitEdits = "commitEdits";

    /**
     * paramNames maps id 985 to this value.
     */
    public final static String   s_commitPillFinished = "commitPillFinished";

    /**
     * paramNames maps id 986 to this value.
     */
    public final static String   s_computeCompoundedRate = "computeCompoundedRate";

    /**
     * paramNames maps id 987 to this value.
     */
    public final static String   s_confidenceIntervalAllowed = "confidenceIntervalAllowed";

    /**
     * paramNames maps id 988 to this value.
     */
    public final static String   s_configIsDesktopStandard = "configIsDesktopStandard";

    /**
     * paramNames maps id 989 to this value.
     */
    public final static String   s_configIsInteractor = "configIsInteractor";

    /**
     * paramNames maps id 990 to this value.
     */
    public final static String   s_configIsPublic = "configIsPublic";

    /**
     * paramNames maps id 991 to this value.
     */
    public final static String   s_configIsReader = "configIsReader";

    /**
     * paramNames maps id 992 to this value.
     */
    public final static String   s_configIsBridgeClient = "configIsBridgeClient";

    /**
     * paramNames maps id 993 to this value.
     */
    public final static String   s_connectToPublishedConnectionsEnabled = "connectToPublishedConnectionsEnabled";

    /**
     * paramNames maps id 994 to this value.
     */
    public final static String   s_containsQuant = "containsQuant";

    /**
     * paramNames maps id 995 to this value.
     */
    public final static String   s_containsValidDatasources = "containsValidDatasources";

    /**
     * paramNames maps id 996 to this value.
     */
    public final static String   s_controlledPermissionsEnabled = "controlledPermissionsEnabled";

    /**
     * paramNames maps id 997 to this value.
     */
    public final static String   s_controllerMissing = "controllerMissing";

    /**
     * paramNames maps id 998 to this value.
     */
    public final static String   s_createExtractForPublish = "createExtractForPublish";

    /**
     * paramNames maps id 999 to this value.
     */
    public final static String   s_createGroupFromFilter = "createGroupFromFilter";

    /**
     * paramNames maps id 1000 to this value; paramNames.get(1000) returns exactly this string.
     */
    public final static String   s_crossTab = "crossTab";

    /**
     * paramNames maps id 1001 to this value.
     */
    public final static String   s_cullLabels = "cullLabels";

    /**
     * paramNames maps id 1002 to this value, which starts with "is" and ends in "Valid"; neither
     * appears in the field name.
     */
    public final static String   s_currentCustViewIdFlag = "isCurrentCustViewIdValid";

    /**
     * paramNames maps id 1003 to this value.
     */
    public final static String   s_dataObjectModelShowJoinArea = "dataObjectModelShowJoinArea";

    /**
     * paramNames maps id 1004 to this value.
     */
    public final static String   s_dashboardEnableSnap = "dashboardEnableSnap";

    /**
     * paramNames maps id 1005 to this value.
     */
    public final static String   s_dashboardObjectDontNotify = "dashboardObjectDontNotify";

    /**
     * paramNames maps id 1006 to this value.
     */
    public final static String   s_dashboardShowGrid = "dashboardShowGrid";

    /**
     * paramNames maps id 1007 to this value, which has a lowercase "grid" where the field name has
     * "Grid".
     */
    public final static String   s_dataGridSortOrder = "datagridSortOrder";

    /**
     * paramNames maps id 1008 to this value.
     */
    public final static String   s_dataRolesEditValueSynonyms = "dataRolesEditValueSynonyms";

    /**
     * paramNames maps id 1009 to this value.
     */
    public final static String   s_dataSourceNameExists = "dataSourceNameExists";

    /**
     * paramNames maps id 1010 to this value.
     */
    public final static String   s_dateFormattingHybridParameterDialogFeatureFlagIsEnabled = "dateFormattingHybridParameterDialogFeatureFlagIsEnabled";

    /**
     * paramNames maps id 1011 to this value.
     */
    public final static String   s_dateFormattingHybridParameterDialogTelemetryFeatureFlagIsEnabled = "dateFormattingHybridParameterDialogTelemetryFeatureFlagIsEnabled";

    /**
     * paramNames maps id 1012 to this value.
     */
    public final static String   s_deferDomain = "deferDomain";

    /**
     * paramNames maps id 1013 to this value.
     */
    public final static String   s_deleteExtract = "deleteExtract";

    /**
     * paramNames maps id 1014 to this value.
     */
    public final static String   s_deleteOnlySpecifiedSelection = "deleteOnlySpecifiedSelection";

    /**
     * paramNames maps id 1015 to this value.
     */
    public final static String   s_deleteOrphans = "deleteOrphans";

    /**
     * paramNames maps id 1016 to this value.
     */
    public final static String   s_describeSheet = "describeSheet";

    /**
     * paramNames maps id 1017 to this value.
     */
    public final static String   s_hybridDialogUserResizable = "hybridDialogUserResizable";

    /**
     * paramNames maps id 1018 to this value.
     */
    public final static String   s_dimensionIsEffectivelyEmpty = "dimensionIsEffectivelyEmpty";

    /**
     * paramNames maps id 1019 to this value.
     */
    public final static String   s_disabledDataConnectionClassNames = "disabledDataConnectionClassNames";

    /**
     * paramNames maps id 1020 to this value.
     */
    public final static String   s_disablePresModelHandler = "disablePresModelHandler";

    /**
     * paramNames maps id 1021 to this value.
     */
    public final static String   s_displayDate = "displayDate";

    /**
     * paramNames maps id 1022 to this value.
     */
    public final static String   s_displayTime = "displayTime";

    /**
     * paramNames maps id 1023 to this value, which ends in "UiAction"; the field name has
     * "UIAction".
     */
    public final static String   s_doDropUIAction = "doDropUiAction";

    /**
     * paramNames maps id 1024 to this value.
     */
    public final static String   s_domainHasNull = "domainHasNull";

    /**
     * paramNames maps id 1025 to this value.
     */
    public final static String   s_doMerge = "doMerge";

    /**
     * paramNames maps id 1026 to this value, which uses "Ui" as s_doDropUIAction does.
     */
    public final static String   s_doPreDropUIAction = "doPreDropUiAction";

    /**
     * paramNames maps id 1027 to this value.
     */
    public final static String   s_doQuery = "doQuery";

    /**
     * paramNames maps id 1028 to this value.
     */
    public final static String   s_dragHorz = "dragHorz";

    /**
     * paramNames maps id 1029 to this value.
     */
    public final static String   s_drillDown = "drillDown";

    /**
     * paramNames maps id 1030 to this value.
     */
    public final static String   s_dropToXAxis = "dropToXAxis";

    /**
     * paramNames maps id 1031 to this value.
     */
    public final static String   s_dropToYAxis = "dropToYAxis";

    /**
     * paramNames maps id 1032 to this value.
     */
    public final static String   s_dropUnnamedFields = "dropUnnamedFields";

    /**
     * paramNames maps id 1033 to this value.
     */
    public final static String   s_dynamicAxisTitlesFeatureFlagIsEnabled = "dynamicAxisTitlesFeatureFlagIsEnabled";

    /**
     * paramNames maps id 1034 to this value.
     */
    public final static String   s_editExisting = "editExisting";

    /**
     * paramNames maps id 1035 to this value.
     */
    public final static String   s_editingConnection = "editingConnection";

    /**
     * paramNames maps id 1036 to this value.
     */
    public final static String   s_editingPublishedDatasource = "editingPublishedDatasource";

    /**
     * paramNames maps id 1037 to this value, which ends in "Ssl", not "SSL".
     */
    public final static String   s_elasticSearchSSL = "elasticSearchSsl";

    /**
     * paramNames maps id 1038 to this value.
     */
    public final static String   s_embedCredentials = "embedCredentials";

    /**
     * paramNames maps id 1039 to this value, which is plural and spelled "Oauth", unlike the field
     * name.
     */
    public final static String   s_embedOAuthCredential = "embedOauthCredentials";

    /**
     * paramNames maps id 1040 to this value.
     */
    public final static String   s_emptyHighlightFogAll = "emptyHighlightFogAll";

    /**
     * paramNames maps id 1041 to this value.
     */
    public final static String   s_enableAlphabeticSort = "enableAlphabeticSort";

    /**
     * paramNames maps id 1042 to this value.
     */
    public final static String   s_enableAnchor = "enableAnchor";

    /**
     * paramNames maps id 1043 to this value.
     */
    public final static String   s_enableConfidenceBands = "enableConfidenceBands";

    /**
     * paramNames maps id 1044 to this value.
     */
    public final static String   s_enableDataOrderSort = "enableDataOrderSort";

    /**
     * paramNames maps id 1045 to this value.
     */
    public final static String   s_enableExplainTheMark = "enableExplainTheMark";

    /**
     * paramNames maps id 1046 to this value.
     */
    public final static String   s_enableFieldSort = "enableFieldSort";

    /**
     * paramNames maps id 1047 to this value.
     */
    public final static String   s_enableSortDialogResize = "enableSortDialogResize";

    /**
     * paramNames maps id 1048 to this value.
     */
    public final static String   s_enableSortFilters = "enableSortFilters";

    /**
     * paramNames maps id 1049 to this value.
     */
    public final static String   s_enableInstantAnalytics = "enableInstantAnalytics";

    /**
     * paramNames maps id 1050 to this value.
     */
    public final static String   s_enableLines = "enableLines";

    /**
     * paramNames maps id 1051 to this value.
     */
    public final static String   s_enableManualSort = "enableManualSort";

    /**
     * paramNames maps id 1052 to this value.
     */
    public final static String   s_enableMarks = "enableMarks";

    /**
     * paramNames maps id 1053 to this value.
     */
    public final static String   s_enableMultipleSelection = "enableMultipleSelection";

    /**
     * paramNames maps id 1054 to this value.
     */
    public final static String   s_enableNestedSortEdit = "enableNestedSortEdit";

    /**
     * paramNames maps id 1055 to this value.
     */
    public final static String   s_enableNestedSortSelection = "enableNestedSortSelection";

    /**
     * paramNames maps id 1056 to this value.
     */
    public final static String   s_enablePaletteSelection = "enablePaletteSelection";

    /**
     * paramNames maps id 1057 to this value.
     */
    public final static String   s_enablePrefetching = "enablePrefetching";

    /**
     * paramNames maps id 1058 to this value.
     */
    public final static String   s_enableTooltips = "enableTooltips";

    /**
     * paramNames maps id 1059 to this value; it closes the pair that
     * s_beginDataSourcePresModelUpdate opens at id 907.
     */
    public final static String   s_endDataSourcePresModelUpdate = "endDataSourcePresModelUpdate";

    /**
     * paramNames maps id 1060 to this value, which is all lowercase up to "Project" and drops the
     * field name's "s" from "Projects".
     */
    public final static String   s_publishDsDialogProjectsSortAscendingOrder = "publishdsdialogProjectSortAscendingOrder";

    /**
     * paramNames maps id 1061 to this value.
     */
    public final static String   s_estimateNulls = "estimateNulls";

    /**
     * paramNames maps id 1062 to this value.
     */
    public final static String   s_exclude = "exclude";

    /**
     * paramNames maps id 1063 to this value.
     */
    public final static String   s_excludeColor = "excludeColor";

    /**
     * paramNames maps id 1064 to this value.
     */
    public final static String   s_excludeCubeDenorm = "excludeCubeDenorm";

    /**
     * paramNames maps id 1065 to this value.
     */
    public final static String   s_excludeLocalFunctions = "excludeLocalFunctions";

    /**
     * paramNames maps id 1066 to this value, which starts with lowercase "exd".
     */
    public final static String   s_exDFieldSelectionChanged = "exdFieldSelectionChanged";

    /**
     * paramNames maps id 1067 to this value, whose word order differs from the field name.
     */
    public final static String   s_exportDashboardImageFromSheet = "exportImageSheetAsDashboard";

    /**
     * paramNames maps id 1068 to this value.
     */
    public final static String   s_extensionGalleryEnabled = "extensionGalleryEnabled";

    /**
     * paramNames maps id 1069 to this value, which ends in "Firstclass" with a lowercase "c".
     */
    public final static String   s_extensionIsFirstClass = "extensionIsFirstclass";

    /**
     * paramNames maps id 1070 to this value.
     */
    public final static String   s_extensionRequiresAuth = "extensionRequiresAuth";

    /**
     * paramNames maps id 1071 to this value.
     */
    public final static String   s_extensionNeedsToken = "extensionNeedsToken";

    /**
     * paramNames maps id 1072 to this value.
     */
    public final static String   s_extensionRequiresConnectedServer = "extensionRequiresConnectedServer";

    /**
     * paramNames maps id 1073 to this value.
     */
    public final static String   s_extensionIsSandboxed = "extensionIsSandboxed";

    /**
     * paramNames maps id 1074 to this value, which ends in "Granted" where the field name says
     * "Allowed".
     */
    public final static String   s_extensionPermissionsAllowed = "extensionPermissionsGranted";

    /**
     * paramNames maps id 1075 to this value.
     */
    public final static String   s_extSvcConfigIsAuthEnabled = "extSvcConfigIsAuthEnabled";

    /**
     * paramNames maps id 1076 to this value.
     */
    public final static String   s_extSvcIsSecureConnection = "extSvcIsSecureConnection";

    /**
     * paramNames maps id 1077 to this value.
     */
    public final static String   s_extractFullRefresh = "extractFullRefresh";

    /**
     * paramNames maps id 1078 to this value.
     */
    public final static String   s_extractNeedsRefresh = "extractNeedsRefresh";

    /**
     * paramNames maps id 1079 to this value.
     */
    public final static String   s_extractPending = "extractPending";

    /**
     * paramNames maps id 1080 to this value.
     */
    public final static String   s_extractSelected = "extractSelected";

    /**
     * paramNames maps id 1081 to this value.
     */
    public final static String   s_extractShouldAggregate = "extractShouldAggregate";

    /**
     * paramNames maps id 1082 to this value.
     */
    public final static String   s_extractShouldExecuteOnClose = "extractShouldExecuteOnClose";

    /**
     * paramNames maps id 1083 to this value.
     */
    public final static String   s_extractShouldIncrementalRefresh = "extractShouldIncrementalRefresh";

    /**
     * paramNames maps id 1084 to this value.
     */
    public final static String   s_extractShouldRollUpDates = "extractShouldRollUpDates";

    /**
     * paramNames maps id 1085 to this value.
     */
    public final static String   s_federatableOnly = "federatableOnly";

    /**
     * paramNames maps id 1086 to this exact string, whose letters at the end differ from the field
     * name; any match has to use the string as written.
     */
    public final static String   s_fileBaseDatasource = "fileBaseDatasoruce";

    /**
     * paramNames maps id 1087 to this value.
     */
    public final static String   s_fieldSortOrder = "fieldSortOrder";

    /**
     * paramNames maps id 1088 to this value.
     */
    public final static String   s_fieldSupportsContains = "fieldSupportsContains";

    /**
     * paramNames maps id 1089 to this value.
     */
    public final static String   s_fieldSupportsEndsWith = "fieldSupportsEndsWith";

    /**
     * paramNames maps id 1090 to this value.
     */
    public final static String   s_fieldSupportsStartsWith = "fieldSupportsStartsWith";

    /**
     * paramNames maps id 1091 to this value.
     */
    public final static String   s_fillAbove = "fillAbove";

    /**
     * paramNames maps id 1092 to this value.
     */
    public final static String   s_fillBelow = "fillBelow";

    /**
     * paramNames maps id 1093 to this value, which is shorter than the field name and has no
     * "With".
     */
    public final static String   s_fillWithZeroes = "fillZeroes";

    /**
     * paramNames maps id 1094 to this value.
     */
    public final static String   s_filterIsNamed = "filterIsNamed";

    /**
     * paramNames maps id 1095 to this value.
     */
    public final static String   s_filterRelevantValuesOnly = "filterRelevantValuesOnly";

    /**
     * paramNames maps id 1096 to this value.
     */
    public final static String   s_focus = "focus";

    /**
     * paramNames maps id 1097 to this value, which has no "for" prefix.
     */
    public final static String   s_forInternalUse = "internalUse";

    /**
     * paramNames maps id 1098 to this value.
     */
    public final static String   s_forceBrowserRendering = "forceBrowserRendering";

    /**
     * paramNames maps id 1099 to this value.
     */
    public final static String   s_forceCache = "forceCache";

    /**
     * paramNames maps id 1100 to this value.
     */
    public final static String   s_forceColorFromApp = "forceColorFromApp";

    /**
     * paramNames maps id 1101 to this value; "shouldForceConnectionAttempt" is a separate entry at
     * id 1611.
     */
    public final static String   s_forceConnectionAttempt = "forceConnectionAttempt";

    /**
     * paramNames maps id 1102 to this value.
     */
    public final static String   s_forceConsolidateInCommit = "forceConsolidateInCommit";

    /**
     * paramNames maps id 1103 to this value, which puts "extract" before "Force", the reverse of
     * the field name.
     */
    public final static String   s_forceExtractRefresh = "extractForceRefresh";

    /**
     * paramNames maps id 1104 to this value.
     */
    public final static String   s_forceInterceptZero = "forceInterceptZero";

    /**
     * paramNames maps id 1105 to this value.
     */
    public final static String   s_forceRelativeDate = "forceRelativeDate";

    /**
     * paramNames maps id 1106 to this value.
     */
    public final static String   s_forceReset = "forceReset";

    /**
     * paramNames maps id 1107 to this value, which is shorter than the field name and keeps only
     * "forceHighlightOn".
     */
    public final static String   s_forceToggleHighlightStateOn = "forceHighlightOn";

    /**
     * paramNames maps id 1108 to this value.
     */
    public final static String   s_forceUserToChoose = "forceUserToChoose";

    /**
     * paramNames maps id 1109 to this value.
     */
    public final static String   s_forceWholeDate = "forceWholeDate";

    /**
     * paramNames maps id 1110 to this value.
     */
    public final static String   s_forecastSelected = "forecastSelected";

    /**
     * paramNames maps id 1111 to this value, which ends in "AutoSummarize" where the field name
     * has "AutoAgg".
     */
    public final static String   s_forecastUseAutoAgg = "forecastUseAutoSummarize";

    /**
     * paramNames maps id 1112 to this value.
     */
    public final static String   s_forJoin = "forJoin";

    /**
     * paramNames maps id 1113 to this value, which uses "Om" where the field name has "OM".
     */
    public final static String   s_forOMRelationshipCalc = "forOmRelationshipCalc";

    /**
     * paramNames maps id 1114 to this value.
     */
    public final static String   s_formatDataValueLocally = "formatDataValueLocally";

    /**
     * paramNames maps id 1115 to this value.
     */
    public final static String   s_formatIfColumn = "formatIfColumn";

    /**
     * paramNames maps id 1116 to this value.
     */
    public final static String   s_formatIfParameter = "formatIfParameter";

    /**
     * paramNames maps id 1117 to this value, which has no "Is" after "Search".
     */
    public final static String   s_geographicSearchIsDataLoaded = "geographicSearchDataLoaded";

    /**
     * paramNames maps id 1118 to this value.
     */
    public final static String   s_geographicSearchLoadDataAsync = "geographicSearchLoadDataAsync";

    /**
     * paramNames maps id 1119 to this value.
     */
    public final static String   s_groupByAll = "groupByAll";

    /**
     * paramNames maps id 1120 to this value.
     */
    public final static String   s_hasAlias = "hasAlias";

    /**
     * paramNames maps id 1121 to this value.
     */
    public final static String   s_hasAllMember = "hasAllMember";

    /**
     * paramNames maps id 1122 to this value.
     */
    public final static String   s_hasApply = "hasApply";

    /**
     * paramNames maps id 1123 to this value.
     */
    public final static String   s_hasBackgroundImage = "hasBackgroundImage";

    /**
     * paramNames maps id 1124 to this value.
     */
    public final static String   s_hasBeenDismissed = "hasBeenDismissed";

    /**
     * paramNames maps id 1125 to this value.
     */
    public final static String   s_hasCaption = "hasCaption";

    /**
     * paramNames maps id 1126 to this value.
     */
    public final static String   s_hasCondition = "hasCondition";

    /**
     * paramNames maps id 1127 to this value.
     */
    public final static String   s_hasConnectPermissions = "hasConnectPermissions";

    /**
     * paramNames maps id 1128 to this value.
     */
    public final static String   s_hasDashboard = "hasDashboard";

    /**
     * paramNames maps id 1129 to this value.
     */
    public final static String   s_hasDependentDataSources = "hasDependentDataSources";

    /**
     * paramNames maps id 1130 to this value.
     */
    public final static String   s_hasDownloadPermissions = "hasDownloadPermissions";

    /**
     * paramNames maps id 1131 to this value.
     */
    public final static String   s_hasDrill = "hasDrill";

    /**
     * paramNames maps id 1132 to this value.
     */
    public final static String   s_hasExclude = "hasExclude";

    /**
     * paramNames maps id 1133 to this value.
     */
    public final static String   s_hasFill = "hasFill";

    /**
     * paramNames maps id 1134 to this value.
     */
    public final static String   s_hasLabels = "hasLabels";

    /**
     * paramNames maps id 1135 to this value.
     */
    public final static String   s_hasLimit = "hasLimit";

    /**
     * paramNames maps id 1136 to this value.
     */
    public final static String   s_hasLine = "hasLine";

    /**
     * paramNames maps id 1137 to this value.
     */
    public final static String   s_hasModifiedAxes = "hasModifiedAxes";

    /**
     * paramNames maps id 1138 to this value.
     */
    public final static String   s_hasNonRootCalculations = "hasNonRootCalculations";

    /**
     * paramNames maps id 1139 to this value.
     */
    public final static String   s_hasNoRowsAndNoColumns = "hasNoRowsAndNoColumns";

    /**
     * paramNames maps id 1140 to this value.
     */
    public final static String   s_hasObjectIdentifier = "hasObjectIdentifier";

    /**
     * paramNames maps id 1141 to this value.
     */
    public final static String   s_hasOnlyOneHierarchy = "hasOnlyOneHierarchy";

    /**
     * paramNames maps id 1142 to this value.
     */
    public final static String   s_hasPattern = "hasPattern";

    /**
     * paramNames maps id 1143 to this value.
     */
    public final static String   s_hasPublishGuidanceResults = "hasPublishGuidanceResults";

    /**
     * paramNames maps id 1144 to this value.
     */
    public final static String   s_hasDefaultContent = "hasDefaultContent";

    /**
     * paramNames maps id 1145 to this value.
     */
    public final static String   s_hasSelection = "hasSelection";

    /**
     * paramNames maps id 1146 to this value.
     */
    public final static String   s_hasServerCredentials = "hasServerCredentials";

    /**
     * paramNames maps id 1147 to this value.
     */
    public final static String   s_hasSortFilters = "hasSortFilters";

    /**
     * paramNames maps id 1148 to this value.
     */
    public final static String   s_hasSpace = "hasSpace";

    /**
     * paramNames maps id 1149 to this value.
     */
    public final static String   s_hasStoredProcedure = "hasStoredProcedure";

    /**
     * paramNames maps id 1150 to this value.
     */
    public final static String   s_hasStringCalculatedMeasures = "hasStringCalculatedMeasures";

    /**
     * paramNames maps id 1151 to this value.
     */
    public final static String   s_hasTableCalcData = "hasTableCalcData";

    /**
     * paramNames maps id 1152 to this value.
     */
    public final static String   s_hasTitle = "hasTitle";

    /**
     * paramNames maps id 1153 to this value.
     */
    public final static String   s_hasUsableSchema = "hasUsableSchema";

    /**
     * paramNames maps id 1154 to this value.
     */
    public final static String   s_hasUserSpecificContent = "hasUserSpecificContent";

    /**
     * paramNames maps id 1155 to this value.
     */
    public final static String   s_hasUnjoinedTable = "hasUnjoinedTable";

    /**
     * paramNames maps id 1156 to this value.
     */
    public final static String   s_hasVarArgs = "hasVarArgs";

    /**
     * paramNames maps id 1157 to this value, which has "Wdc" where the field name has "WDC".
     */
    public final static String   s_hasVisitedWDCPage = "hasVisitedWdcPage";

    /**
     * paramNames maps id 1158 to this value.
     */
    public final static String   s_hasVisual = "hasVisual";

    /**
     * paramNames maps id 1159 to this value.
     */
    public final static String   s_hideNegativeValues = "hideNegativeValues";

    /**
     * paramNames maps id 1160 to this value.
     */
    public final static String   s_isIdentityFilter = "isIdentityFilter";

    /**
     * paramNames maps id 1161 to this value; s_includeAliases is the separate entry at id 1165.
     */
    public final static String   s_ignoreAliases = "ignoreAliases";

    /**
     * paramNames maps id 1162 to this value.
     */
    public final static String   s_ignoreDomain = "ignoreDomain";

    /**
     * paramNames maps id 1163 to this value.
     */
    public final static String   s_ignoreSelection = "ignoreSelection";

    /**
     * paramNames maps id 1164 to this value.
     */
    public final static String   s_includeAliasedExps = "includeAliasedExps";

    /**
     * paramNames maps id 1165 to this value.
     */
    public final static String   s_includeAliases = "includeAliases";

    /**
     * paramNames maps id 1166 to this value.
     */
    public final static String   s_includeAllColumns = "includeAllColumns";

    /**
     * paramNames maps id 1167 to this value.
     */
    public final static String   s_includeContext = "includeContext";

    /**
     * paramNames maps id 1168 to this value.
     */
    public final static String   s_includeDashboardPresModels = "includeDashboardPresModels";

    /**
     * paramNames maps id 1169 to this value.
     */
    public final static String   s_includeGeographicRoleSubmenu = "includeGeographicRoleSubmenu";

    /**
     * paramNames maps id 1170 to this value.
     */
    public final static String   s_includeItemSet = "includeItemSet";

    /**
     * paramNames maps id 1171 to this value.
     */
    public final static String   s_includeLocalFiles = "includeLocalFiles";

    /**
     * paramNames maps id 1172 to this value.
     */
    public final static String   s_includeOtherSelected = "includeOtherSelected";

    /**
     * paramNames maps id 1173 to this value.
     */
    public final static String   s_includeNulls = "includeNulls";

    /**
     * paramNames maps id 1174 to this value.
     */
    public final static String   s_includeParent = "includeParent";

    /**
     * paramNames maps id 1175 to this value, which ends the first run of fields that mirrors
     * AddParams0. The field that comes next jumps to id 1852.
     */
    public final static String   s_includeSelections = "includeSelections";

   /**
    * paramNames maps id 1852 to this value. This begins a second run that mirrors AddParams2 one
    * id per field, and it lasts through s_shouldSwapAxes at id 1949.
    */
   public static final String s_resetNewFilter                                = "resetNewFilter";

   /**
    * paramNames maps id 1853 to this value.
    */
   public static final String s_useAllWhenManualEmpty                         = "useAllWhenManualEmpty";

   /**
    * paramNames maps id 1854 to this value.
    */
   public static final String s_useAllWhenPatternEmpty                        = "useAllWhenPatternEmpty";

   /**
    * paramNames maps id 1855 to this value.
    */
   public static final String s_groupByDrillDown                              = "groupByDrillDown";

   /**
    * paramNames maps id 1856 to this value.
    */
   public static final String s_groupByTable                                  = "groupByTable";

   /**
    * paramNames maps id 1857 to this value.
    */
   public static final String s_includeGroups                                 = "includeGroups";

   /**
    * paramNames maps id 1858 to this value.
    */
   public static final String s_includePendingState                           = "includePendingState";

   /**
    * paramNames maps id 1859 to this value.
    */
   public static final String s_includeFieldMenus                             = "includeFieldMenus";

   /**
    * paramNames maps id 1860 to this value.
    */
   public static final String s_includeFormattedValues                        = "includeFormattedValues";

   /**
    * paramNames maps id 1861 to this value.
    */
   public static final String s_includeColumnInstances                        = "includeColumnInstances";

   /**
    * paramNames maps id 1862 to this value, which has a lowercase "hoc" where the field name has
    * "Hoc".
    */
   public static final String s_includeAdHocCalcs                             = "includeAdhocCalcs";

   /**
    * paramNames maps id 1863 to this value.
    */
   public static final String s_includeHiddenInvalidFields                    = "includeHiddenInvalidFields";

   /**
    * paramNames maps id 1864 to this value.
    */
   public static final String s_includeNonExtractedColumns                    = "includeNonExtractedColumns";

   /**
    * paramNames maps id 1865 to this value.
    */
   public static final String s_includeCalculatedFieldFormulas                = "includeCalculatedFieldFormulas";

   /**
    * paramNames maps id 1866 to this value.
    */
   public static final String s_setDataPreviewCustomFieldOrder                = "setDataPreviewCustomFieldOrder";

   /**
    * paramNames maps id 1867 to this value.
    */
   public static final String s_customSplitAllowSplitFromRight                = "customSplitAllowSplitFromRight";

   /**
    * paramNames maps id 1868 to this value.
    */
   public static final String s_isChanged                                     = "isChanged";

   /**
    * paramNames maps id 1869 to this value.
    */
   public static final String s_showFontColorPicker                           = "showFontColorPicker";

   /**
    * paramNames maps id 1870 to this value.
    */
   public static final String s_showFontFamilyPicker                          = "showFontFamilyPicker";

   /**
    * paramNames maps id 1871 to this value.
    */
   public static final String s_showFontSizePicker                            = "showFontSizePicker";

   /**
    * paramNames maps id 1872 to this value.
    */
   public static final String s_showFontStyleButtons                          = "showFontStyleButtons";

   /**
    * paramNames maps id 1873 to this value.
    */
   public static final String s_showLineForAll                                = "showLineForAll";

   /**
    * paramNames maps id 1874 to this value.
    */
   public static final String s_showLineForColumn                             = "showLineForColumn";

   /**
    * paramNames maps id 1875 to this value.
    */
   public static final String s_showLineForRow                                = "showLineForRow";

   /**
    * paramNames maps id 1876 to this value.
    */
   public static final String s_showLinePatternPicker                         = "showLinePatternPicker";

   /**
    * paramNames maps id 1877 to this value.
    */
   public static final String s_showLineTransparency                          = "showLineTransparency";

   /**
    * paramNames maps id 1878 to this value.
    */
   public static final String s_showLineWidthPicker                           = "showLineWidthPicker";

   /**
    * paramNames maps id 1879 to this value.
    */
   public static final String s_canBeAuto                                     = "canBeAuto";

   /**
    * paramNames maps id 1880 to this value.
    */
   public static final String s_canBeNone                                     = "canBeNone";

   /**
    * paramNames maps id 1881 to this value.
    */
   public static final String s_canMatchMarkColor                             = "canMatchMarkColor";

   /**
    * paramNames maps id 1882 to this value.
    */
   public static final String s_hasOpacity                                    = "hasOpacity";

   /**
    * paramNames maps id 1883 to this value.
    */
   public static final String s_includeAllHidden                              = "includeAllHidden";

   /**
    * paramNames maps id 1884 to this value.
    */
   public static final String s_includeCurrent                                = "includeCurrent";

   /**
    * paramNames maps id 1885 to this value.
    */
   public static final String s_isIncluded                                    = "isIncluded";

   /**
    * paramNames maps id 1886 to this value.
    */
   public static final String s_isRelative                                    = "isRelative";

   /**
    * paramNames maps id 1887 to this value.
    */
   public static final String s_isSecondaryAllowed                            = "isSecondaryAllowed";

   /**
    * paramNames maps id 1888 to this value.
    */
   public static final String s_nullIfIncomplete                              = "nullIfIncomplete";

   /**
    * paramNames maps id 1889 to this value.
    */
   public static final String s_isCalcAssistanceEnabled                       = "isCalcAssistanceEnabled";

   /**
    * paramNames maps id 1890 to this value.
    */
   public static final String s_useSecondaryCalc                              = "useSecondaryCalc";

   /**
    * paramNames maps id 1891 to this value.
    */
   public static final String s_canLoad                                       = "canLoad";

   /**
    * paramNames maps id 1892 to this value.
    */
   public static final String s_descriptionOnly                               = "descriptionOnly";

   /**
    * paramNames maps id 1893 to this value.
    */
   public static final String s_areAliasesSupported                           = "areAliasesSupported";

   /**
    * paramNames maps id 1894 to this value.
    */
   public static final String s_areRefColumnsSupported                        = "areRefColumnsSupported";

   /**
    * paramNames maps id 1895 to this value.
    */
   public static final String s_isAggregated                                  = "isAggregated";

   /**
    * paramNames maps id 1896 to this value.
    */
   public static final String s_isExportSupported                             = "isExportSupported";

   /**
    * paramNames maps id 1897 to this value.
    */
   public static final String s_isMeasureNames                                = "isMeasureNames";

   /**
    * paramNames maps id 1898 to this value.
    */
   public static final String s_isSummarySupported                            = "isSummarySupported";

   /**
    * paramNames maps id 1899 to this value.
    */
   public static final String s_isTopNSupported                               = "isTopNSupported";

   /**
    * paramNames maps id 1900 to this value.
    */
   public static final String s_isFetchByObjectSupported                      = "isFetchByObjectSupported";

   /**
    * paramNames maps id 1901 to this value.
    */
   public static final String s_isUnderlyingSupported                         = "isUnderlyingSupported";

   /**
    * paramNames maps id 1902 to this value.
    */
   public static final String s_onlyExportSummary                             = "onlyExportSummary";

   /**
    * paramNames maps id 1903 to this value.
    */
   public static final String s_showAllFields                                 = "showAllFields";

   /**
    * paramNames maps id 1904 to this value.
    */
   public static final String s_useTablePtrs                                  = "useTablePtrs";

   /**
    * paramNames maps id 1905 to this value.
    */
   public static final String s_onlyFetchSummary                              = "onlyFetchSummary";

   /**
    * paramNames maps id 1906 to this value.
    */
   public static final String s_isShowFieldsSupported                         = "isShowFieldsSupported";

   /**
    * paramNames maps id 1907 to this value.
    */
   public static final String s_isDeviceLayoutCustomized                      = "isDeviceLayoutCustomized";

   /**
    * paramNames maps id 1908 to this value.
    */
   public static final String s_isDeviceSizeCustomized                        = "isDeviceSizeCustomized";

   /**
    * paramNames maps id 1909 to this value, which has a lowercase "generated" where the field name
    * has "Generated".
    */
   public static final String s_isDeviceLayoutAutoGenerated                   = "isDeviceLayoutAutogenerated";

   /**
    * paramNames maps id 1910 to this value.
    */
   public static final String s_isDeviceSupportedByMobileApp                  = "isDeviceSupportedByMobileApp";

   /**
    * paramNames maps id 1911 to this value.
    */
   public static final String s_isPortrait                                    = "isPortrait";

   /**
    * paramNames maps id 1912 to this value.
    */
   public static final String s_isPortraitByDefault                           = "isPortraitByDefault";

   /**
    * paramNames maps id 1913 to this value.
    */
   public static final String s_isUserCustomFormat                            = "isUserCustomFormat";

   /**
    * paramNames maps id 1914 to this value.
    */
   public static final String s_shouldDisplayRebuildExtractMessage            = "shouldDisplayRebuildExtractMessage";

   /**
    * paramNames maps id 1915 to this value.
    */
   public static final String s_enableCustomStartOfWeek                       = "enableCustomStartOfWeek";

   /**
    * paramNames maps id 1916 to this value.
    */
   public static final String s_enableCustomFiscalYearStart                   = "enableCustomFiscalYearStart";

   /**
    * paramNames maps id 1917 to this value.
    */
   public static final String s_enableCustomDateFormat                        = "enableCustomDateFormat";

   /**
    * paramNames maps id 1918 to this value.
    */
   public static final String s_needsConnectPrompt                            = "needsConnectPrompt";

   /**
    * paramNames maps id 1919 to this value, which shortens "DataSource" to "Ds".
    */
   public static final String s_needsCloseDataSourceErrorPrompt               = "needsCloseDsErrorPrompt";

   /**
    * paramNames maps id 1920 to this value.
    */
   public static final String s_clearCurrentSelection                         = "clearCurrentSelection";

   /**
    * paramNames maps id 1921 to this value.
    */
   public static final String s_hasContains                                   = "hasContains";

   /**
    * paramNames maps id 1922 to this value.
    */
   public static final String s_hasEndsWith                                   = "hasEndsWith";

   /**
    * paramNames maps id 1923 to this value.
    */
   public static final String s_hasReplaceSelection                           = "hasReplaceSelection";

   /**
    * paramNames maps id 1924 to this value.
    */
   public static final String s_hasStartsWith                                 = "hasStartsWith";

   /**
    * paramNames maps id 1925 to this value.
    */
   public static final String s_isLeafSelectionOnly                           = "isLeafSelectionOnly";

   /**
    * paramNames maps id 1926 to this value.
    */
   public static final String s_replaceSelection                              = "replaceSelection";

   /**
    * paramNames maps id 1927 to this value.
    */
   public static final String s_isColorPaletteCustomized                      = "isColorPaletteCustomized";

   /**
    * paramNames maps id 1928 to this value.
    */
   public static final String s_reversePaletteOrder                           = "reversePaletteOrder";

   /**
    * paramNames maps id 1929 to this value.
    */
   public static final String s_triedToConnect                                = "triedToConnect";

   /**
    * paramNames maps id 1930 to this value; "shouldScaleMarksInAxisUnits" is a separate entry at
    * id 1617.
    */
   public static final String s_scaleMarksInAxisUnits                         = "scaleMarksInAxisUnits";

   /**
    * paramNames maps id 1931 to this value.
    */
   public static final String s_showMarkSizingOptions                         = "showMarkSizingOptions";

   /**
    * paramNames maps id 1932 to this value.
    */
   public static final String s_useSizeFieldCaption                            = "useSizeFieldCaption";

   /**
    * paramNames maps id 1933 to this value.
    */
   public static final String s_isLicensedAndRegistered                       = "isLicensedAndRegistered";

   /**
    * paramNames maps id 1934 to this value.
    */
   public static final String s_isTableauRunning                              = "isTableauRunning";

   /**
    * paramNames maps id 1935 to this value.
    */
   public static final String s_setNewDatasourceActive                        = "setNewDatasourceActive";

   /**
    * paramNames maps id 1936 to this value.
    */
   public static final String s_allowCustomLabel                               = "allowCustomLabel";

   /**
    * paramNames maps id 1937 to this value.
    */
   public static final String s_isMostRecentModeValid                          = "isMostRecentModeValid";

   /**
    * paramNames maps id 1938 to this value.
    */
   public static final String s_mustShowLabels                                 = "mustShowLabels";

   /**
    * paramNames maps id 1939 to this value.
    */
   public static final String s_showRunningOrderLabels                         = "showRunningOrderLabels";

   /**
    * paramNames maps id 1940 to this value.
    */
   public static final String s_isDroppedFile                                  = "isDroppedFile";

   /**
    * paramNames maps id 1941 to this value.
    */
   public static final String s_isInitialized                                  = "isInitialized";

   /**
    * paramNames maps id 1942 to this value.
    */
   public static final String s_includeDashboard                               = "includeDashboard";

   /**
    * paramNames maps id 1943 to this value.
    */
   public static final String s_childrenCanResize                              = "childrenCanResize";

   /**
    * paramNames maps id 1944 to this value.
    */
   public static final String s_displayExportAsDetail                          = "displayExportAsDetail";

   /**
    * paramNames maps id 1945 to this value.
    */
   public static final String s_isSuppressed                                   = "isSuppressed";

   /**
    * paramNames maps id 1946 to this value.
    */
   public static final String s_isCoordinator                                  = "isCoordinator";

   /**
    * paramNames maps id 1947 to this value.
    */
   public static final String s_resultsAreRelevant                             = "resultsAreRelevant";

   /**
    * paramNames maps id 1948 to this value, which says "shouldRefreshSemanticModel" rather than
    * the field name's "shouldForceRefresh".
    */
   public static final String s_shouldForceRefresh                             = "shouldRefreshSemanticModel";

   /**
    * paramNames maps id 1949 to this value, the last id in the second run.
    */
   public static final String s_shouldSwapAxes                                 = "shouldSwapAxes";

   /**
    * paramNames maps id 1950 to this value, which is written "nlpDatavalueBool", unlike the field
    * name's casing.
    */
   public static final String s_nLPDataValueBool                               = "nlpDatavalueBool";

   /**
    * paramNames maps id 1951 to this value, which puts "Is" before "Hidden".
    */
   public static final String s_nLPFieldHidden                                 = "nlpFieldIsHidden";

   /**
    * paramNames maps id 1952 to this value, which puts "Is" before "Invalid".
    */
   public static final String s_nLPFieldInvalid                                = "nlpFieldIsInvalid";

   /**
    * paramNames maps id 1953 to this value, which spells out "IsAutogenerated".
    */
   public static final String s_nLPFieldAutogen                                = "nlpFieldIsAutogenerated";

   /**
    * paramNames maps id 1954 to this value.
    */
   public static final String s_nLPFieldValueIsNull                            = "nlpFieldValueIsNull";

   /**
    * paramNames maps id 1955 to this value.
    */
   public static final String s_nLPIndexingDisabled                            = "nlpIndexingDisabled";

   /**
    * paramNames maps id 1956 to this value.
    */
   public static final String s_nLPLinkDeleted                                 = "nlpLinkDeleted";

   /**
    * paramNames maps id 1957 to this value, which is the short form "ncvBoolean" and bears no
    * likeness to the field name.
    */
   public static final String s_nLPConceptValueBoolean                         = "ncvBoolean";

   /**
    * paramNames maps id 1958 to this value.
    */
   public static final String s_successfulSlackPost                            = "successfulSlackPost";

   /**
    * paramNames maps id 1959 to this value.
    */
   public static final String s_densityRecompute                               = "densityRecompute";

   /**
    * paramNames maps id 1960 to this value, which ends in lowercase "Ud".
    */
   public static final String s_skippedUD                                      = "skippedUd";

   /**
    * paramNames maps id 1961 to this value, which ends in lowercase "Um".
    */
   public static final String s_skippedUM                                      = "skippedUm";

   /**
    * paramNames maps id 1962 to this value.
    */
   public static final String s_explainAllFields                               = "explainAllFields";

   /**
    * paramNames maps id 1963 to this value, which has no underscore although the field name has
    * one.
    */
   public static final String s_explainData_UatuIntegrationFeatureFlag         = "explainDataUatuIntegrationFeatureFlag";

   /**
    * paramNames maps id 1964 to this value.
    */
   public static final String s_enableExplainDataForViewers                    = "enableExplainDataForViewers";

   /**
    * paramNames maps id 1965 to this value.
    */
   public static final String s_viewDataButtonEnabled                          = "viewDataButtonEnabled";

   /**
    * paramNames maps id 1966 to this value. The map puts nothing under id 1967.
    */
   public static final String s_viewDataPermissionEnabled                      = "viewDataPermissionEnabled";

   /**
    * paramNames maps id 1972 to this value, not 1967. From here to s_sortOrderVector the order of
    * the fields does not follow the order of the ids.
    */
   public static final String s_includedSheetValues                            = "includedSheetValues";

   /**
    * paramNames maps id 1968 to this value.
    */
   public static final String s_boolMap                                        = "boolMap";

   /**
    * paramNames maps id 1969 to this value; the map puts nothing under id 1970.
    */
   public static final String s_canFastFilterMap                               = "canFastFilterMap";

   /**
    * paramNames maps id 1971 to this value.
    */
   public static final String s_checkedMenuItems                               = "checkedMenuItems";

   /**
    * paramNames maps id 1973 to this value; the map puts nothing under id 1974, so the next field
    * starts at 1975.
    */
   public static final String s_sortOrderVector                                = "sortOrderVector";

   /**
    * paramNames maps id 1975 to this value. Fields from here through s_mapServiceDetails follow
    * the ids again in order.
    */
   public static final String s_accessToken                                   = "accessToken";

   /**
    * paramNames maps id 1976 to this value.
    */
   public static final String s_actionName                                    = "actionName";

   /**
    * paramNames maps id 1977 to this value.
    */
   public static final String s_actionSourceText                              = "actionSourceText";

   /**
    * paramNames maps id 1978 to this value.
    */
   public static final String s_actionTypeAsString                            = "actionTypeAsString";

   /**
    * paramNames maps id 1979 to this value, which is written with an underscore, "active_tab",
    * unlike the camel-case names around it.
    */
   public static final String s_activeTab                                     = "active_tab";

   // AddIn
   public static final String s_addInFeatureName                              = "addInFeatureName";

   /**
    * paramNames maps id 1981 to this value; s_addInFeatureName, just above, takes 1980.
    */
   public static final String s_addInId                                       = "addInId";

   /**
    * paramNames maps id 1982 to this value, which reads "addInInstanceId", a longer form than the
    * field name.
    */
   public static final String s_addInstanceId                                 = "addInInstanceId";

   /**
    * paramNames maps id 1983 to this value.
    */
   public static final String s_addInName                                     = "addInName";

   /**
    * paramNames maps id 1984 to this value.
    */
   public static final String s_addInLocale                                   = "addInLocale";

   /**
    * paramNames maps id 1985 to this value.
    */
   public static final String s_addInLanguage                                 = "addInLanguage";

   /**
    * paramNames maps id 1986 to this value.
    */
   public static final String s_aggregationDisplayName                        = "aggregationDisplayName";

   /**
    * paramNames maps id 1987 to this value.
    */
   public static final String s_analyticsExtensionTableScriptText             = "analyticsExtensionTableScriptText";

   /**
    * paramNames maps id 1988 to this value.
    */
   public static final String s_animationDurationDescription                  = "animationDurationDescription";

   /**
    * paramNames maps id 1989 to this value; s_extensionAuthorName, just below, takes 1990.
    */
   public static final String s_cloudProvider                                 = "cloudProvider";

   // Extension
   public static final String s_extensionAuthorName                           = "extensionAuthorName";

   /**
    * paramNames maps id 1991 to this value.
    */
   public static final String s_extensionAuthorWebsite                        = "extensionAuthorWebsite";

   /**
    * paramNames maps id 1992 to this value.
    */
   public static final String s_extensionVersion                              = "extensionVersion";

   /**
    * paramNames maps id 1993 to this value.
    */
   public static final String s_extensionManifestPath                         = "extensionManifestPath";

   /**
    * paramNames maps id 1994 to this value.
    */
   public static final String s_extensionManifestContents                     = "extensionManifestContents";

   /**
    * paramNames maps id 1995 to this value.
    */
   public static final String s_extensionUrl                                  = "extensionUrl";

   /**
    * paramNames maps id 1996 to this value, which starts with lowercase "api".
    */
   public static final String s_aPIVersion                                    = "apiVersion";

   /**
    * paramNames maps id 1997 to this value.
    */
   public static final String s_altText                                       = "altText";

   /**
    * paramNames maps id 1998 to this value.
    */
   public static final String s_anchorDate                                    = "anchorDate";

   /**
    * paramNames maps id 1999 to this value.
    */
   public static final String s_annotationRes                                 = "annotationRes";

   /**
    * paramNames maps id 2000 to this value.
    */
   public static final String s_readId                                        = "readId";

   /**
    * paramNames maps id 2001 to this value.
    */
   public static final String s_annotationText                                = "annotationText";

   /**
    * paramNames maps id 2002 to this value.
    */
   public static final String s_archiveDirectory                              = "archiveDirectory";

   /**
    * paramNames maps id 2003 to this value.
    */
   public static final String s_archiveFullPath                               = "archiveFullPath";

   /**
    * paramNames maps id 2004 to this value.
    */
   public static final String s_atTheLevelInvalidFieldCaption                 = "atTheLevelInvalidFieldCaption";

   /**
    * paramNames maps id 2005 to this value.
    */
   public static final String s_attribute                                     = "attribute";

   /**
    * paramNames maps id 2006 to this value, which is the short form "acSubstring".
    */
   public static final String s_autoCompleteSubstring                         = "acSubstring";

   /**
    * paramNames maps id 2007 to this value.
    */
   public static final String s_autosaveFileId                                = "autosaveFileId";

   /**
    * paramNames maps id 2008 to this value.
    */
   public static final String s_autosaveTimerInterval                         = "autosaveTimerInterval";

   /**
    * paramNames maps id 2009 to this value.
    */
   public static final String s_baseColumnCaption                             = "baseColumnCaption";

   /**
    * paramNames maps id 2010 to this value.
    */
   public static final String s_buttonCommandContent                          = "buttonCommandContent";

   /**
    * paramNames maps id 2011 to this value.
    */
   public static final String s_buttonObjectClickAction                       = "buttonObjectClickAction";

   /**
    * paramNames maps id 2012 to this value.
    */
   public static final String s_buttonObjectClickActionMetadata               = "buttonObjectClickActionMetadata";

   /**
    * paramNames maps id 2013 to this value.
    */
   public static final String s_buttonObjectImagePath                         = "buttonObjectImagePath";

   /**
    * paramNames maps id 2014 to this value, which has the extra word "Object" that the field name
    * lacks.
    */
   public static final String s_buttonTooltipText                             = "buttonObjectTooltipText";

   /**
    * paramNames maps id 2015 to this value; s_cardParameter, just below, takes 2016.
    */
   public static final String s_calcEditorCaption                             = "calcEditorCaption";

   // cards
   public static final String s_cardParameter                                 = "cardParameter";

   /**
    * paramNames maps id 2017 to this value. Each field after it takes the next id in order, up to
    * s_fileUtfEncoding at 2129.
    */
   public static final String s_cardTypeString                                = "cardTypeString";

   /**
    * paramNames maps id 2018 to this value, which ends in "Xml", not "XML".
    */
   public static final String s_carouselXML                                   = "carouselXml";

   /**
    * paramNames maps id 2019 to this value.
    */
   public static final String s_contentSecurityPolicy                         = "contentSecurityPolicy";

   /**
    * paramNames maps id 2020 to this value.
    */
   public static final String s_colorPaletteId                                = "colorPaletteId";

   /**
    * paramNames maps id 2021 to this value.
    */
   public static final String s_colorPaletteName                              = "colorPaletteName";

   /**
    * paramNames maps id 2022 to this value.
    */
   public static final String s_colorSwatch                                   = "colorSwatch";

   /**
    * paramNames maps id 2023 to this value.
    */
   public static final String s_commandName                                   = "commandName";

   /**
    * paramNames maps id 2024 to this value.
    */
   public static final String s_commandsLogKey                                = "commandsLogKey";

   /**
    * paramNames maps id 2025 to this value, whose word order differs from the field name
    * ("dataValueCompact").
    */
   public static final String s_compactDataValue                              = "dataValueCompact";

   /**
    * paramNames maps id 2026 to this value.
    */
   public static final String s_confidenceLevelValue                          = "confidenceLevelValue";

   /**
    * paramNames maps id 2027 to this value.
    */
   public static final String s_contents                                      = "contents";

   /**
    * paramNames maps id 2028 to this value.
    */
   public static final String s_countDistinctStr                              = "countDistinctStr";

   /**
    * paramNames maps id 2029 to this value.
    */
   public static final String s_createdAt                                     = "createdAt";

   /**
    * paramNames maps id 2030 to this value.
    */
   public static final String s_crossTabFilepath                              = "crossTabFilepath";

   /**
    * paramNames maps id 2031 to this value, which starts with lowercase "css".
    */
   public static final String s_cSSMargin                                     = "cssMargin";

   /**
    * paramNames maps id 2032 to this value.
    */
   public static final String s_cSSWhitespace                                 = "cssWhitespace";

   /**
    * paramNames maps id 2033 to this value.
    */
   public static final String s_cSSFontRules                                  = "cssFontRules";

   /**
    * paramNames maps id 2034 to this value.
    */
   public static final String s_customFieldName                               = "customFieldName";

   /**
    * paramNames maps id 2035 to this value.
    */
   public static final String s_customMenuItemId                              = "customMenuItemId";

   /**
    * paramNames maps id 2036 to this value.
    */
   public static final String s_customSourceFieldName                         = "customSourceFieldName";

   /**
    * paramNames maps id 2037 to this value, which starts with lowercase "db".
    */
   public static final String s_dBPassword                                    = "dbPassword";

   /**
    * paramNames maps id 2038 to this value.
    */
   public static final String s_dBUsername                                    = "dbUsername";

   /**
    * paramNames maps id 2039 to this value.
    */
   public static final String s_dashboardObjectLibraryTypeLocalizedName       = "dashboardObjectLibraryTypeLocalizedName";

   /**
    * paramNames maps id 2040 to this value.
    */
   public static final String s_dataAlertConditionText                        = "dataAlertConditionText";

   /**
    * paramNames maps id 2041 to this value.
    */
   public static final String s_dataAlertMeasureText                          = "dataAlertMeasureText";

   /**
    * paramNames maps id 2042 to this value.
    */
   public static final String s_dataAlertSpecSerializedText                   = "dataAlertSpecSerializedText";

   /**
    * paramNames maps id 2043 to this value.
    */
   public static final String s_dataAlertDefaultSubject                       = "dataAlertDefaultSubject";

   /**
    * paramNames maps id 2044 to this value.
    */
   public static final String s_dataAlertThresholdText                        = "dataAlertThresholdText";

   /**
    * paramNames maps id 2045 to this value, which has a lowercase "grid" where the field name has
    * "Grid".
    */
   public static final String s_dataGridSortColumnName                        = "datagridSortColumnName";

   /**
    * paramNames maps id 2046 to this value.
    */
   public static final String s_dataOrientationDescription                    = "dataOrientationDescription";

   /**
    * paramNames maps id 2047 to this value.
    */
   public static final String s_dataOrientationLinkText                       = "dataOrientationLinkText";

   /**
    * paramNames maps id 2048 to this value, which ends in "Url".
    */
   public static final String s_dataOrientationLinkURL                        = "dataOrientationLinkUrl";

   /**
    * paramNames maps id 2049 to this value.
    */
   public static final String s_dataServerConnectionError                     = "dataServerConnectionError";

   /**
    * paramNames maps id 2050 to this value.
    */
   public static final String s_databaseFilter                                = "databaseFilter";

   /**
    * paramNames maps id 2051 to this value.
    */
   public static final String s_databaseFilterPrompt                          = "databaseFilterPrompt";

   /**
    * paramNames maps id 2052 to this value, which ends in "Xml".
    */
   public static final String s_datasourceConnectionXML                       = "datasourceConnectionXml";

   /**
    * paramNames maps id 2053 to this value.
    */
   public static final String s_datasourceDisplayText                         = "datasourceDisplayText";

   /**
    * paramNames maps id 2054 to this value.
    */
   public static final String s_datasourceLuid                                = "datasourceLuid";

   /**
    * paramNames maps id 2055 to this value.
    */
   public static final String s_datasourceName                                = "datasourceName";

   /**
    * paramNames maps id 2056 to this value.
    */
   public static final String s_datasourceRanking                             = "datasourceRanking";

   /**
    * paramNames maps id 2057 to this value, which ends in "RpcMsg".
    */
   public static final String s_datasourceRPCMsg                              = "datasourceRpcMsg";

   /**
    * paramNames maps id 2058 to this value.
    */
   public static final String s_datasourceUrl                                 = "datasourceUrl";

   /**
    * paramNames maps id 2059 to this value.
    */
   public static final String s_datasourceUsername                            = "datasourceUsername";

   /**
    * paramNames maps id 2060 to this value.
    */
   public static final String s_dataSourceCreationError                       = "dataSourceCreationError";

   /**
    * paramNames maps id 2061 to this value.
    */
   public static final String s_dateFormat                                    = "dateFormat";

   /**
    * paramNames maps id 2062 to this value.
    */
   public static final String s_datePart                                      = "datePart";

   /**
    * paramNames maps id 2063 to this value.
    */
   public static final String s_dateTimeServerFormat                          = "dateTimeServerFormat";

   /**
    * paramNames maps id 2064 to this value.
    */
   public static final String s_datePartAbbrev                                = "datePartAbbrev";

   /**
    * paramNames maps id 2065 to this value.
    */
   public static final String s_defaultHierarchyName                          = "defaultHierarchyName";

   /**
    * paramNames maps id 2066 to this value.
    */
   public static final String s_defaultMenuItemKey                            = "defaultMenuItemKey";

   /**
    * paramNames maps id 2067 to this value.
    */
   public static final String s_defaultValueFieldError                        = "defaultValueFieldError";

   /**
    * paramNames maps id 2068 to this value.
    */
   public static final String s_delimiter                                     = "delimiter";

   /**
    * paramNames maps id 2069 to this value.
    */
   public static final String s_descriptiveText                               = "descriptiveText";

   /**
    * paramNames maps id 2070 to this value.
    */
   public static final String s_desktopAnalyticsExtensionsUrl                 = "desktopAnalyticsExtensionsUrl";

   /**
    * paramNames maps id 2071 to this value.
    */
   public static final String s_deviceName                                    = "deviceName";

   /**
    * paramNames maps id 2072 to this value.
    */
   public static final String s_deviceType                                    = "deviceType";

   /**
    * paramNames maps id 2073 to this value, which starts with lowercase "di".
    */
   public static final String s_dIAssetName                                   = "diAssetName";

   /**
    * paramNames maps id 2074 to this value.
    */
   public static final String s_dIAssetParentName                             = "diAssetParentName";

   /**
    * paramNames maps id 2075 to this value.
    */
   public static final String s_dIAssetParentType                             = "diAssetParentType";

   /**
    * paramNames maps id 2076 to this value.
    */
   public static final String s_dIDescription                                 = "diDescription";

   /**
    * paramNames maps id 2077 to this value.
    */
   public static final String s_displayName                                   = "displayName";

   /**
    * paramNames maps id 2078 to this value.
    */
   public static final String s_displayPath                                   = "displayPath";

   /**
    * paramNames maps id 2079 to this value.
    */
   public static final String s_displayedContentType                          = "displayedContentType";

   /**
    * paramNames maps id 2080 to this value.
    */
   public static final String s_distributionValueString                       = "distributionValueString";

   /**
    * paramNames maps id 2081 to this value.
    */
   public static final String s_docDashboardObjectTypeString                  = "docDashboardObjectTypeString";

   /**
    * paramNames maps id 2082 to this value, which starts with lowercase "dqw".
    */
   public static final String s_dQWAssetDisplayName                           = "dqwAssetDisplayName";

   /**
    * paramNames maps id 2083 to this value.
    */
   public static final String s_dQWAssetId                                    = "dqwAssetId";

   /**
    * paramNames maps id 2084 to this value.
    */
   public static final String s_dQWAssetType                                  = "dqwAssetType";

   /**
    * paramNames maps id 2085 to this value.
    */
   public static final String s_dQWAuthorDisplayName                          = "dqwAuthorDisplayName";

   /**
    * paramNames maps id 2086 to this value.
    */
   public static final String s_dQWAuthorDomain                               = "dqwAuthorDomain";

   /**
    * paramNames maps id 2087 to this value.
    */
   public static final String s_dQWAuthorEmail                                = "dqwAuthorEmail";

   /**
    * paramNames maps id 2088 to this value.
    */
   public static final String s_dQWLuid                                       = "dqwLuid";

   /**
    * paramNames maps id 2089 to this value, which spells out "dataQualityWarning" where the field
    * name uses "DQW".
    */
   public static final String s_dQWMessage                                    = "dataQualityWarningMessage";

   /**
    * paramNames maps id 2090 to this value, spelled out in the same way as id 2089.
    */
   public static final String s_dQWType                                       = "dataQualityWarningType";

   /**
    * paramNames maps id 2091 to this value.
    */
   public static final String s_drillPathName                                 = "drillPathName";

   /**
    * paramNames maps id 2092 to this value.
    */
   public static final String s_draftProducerToken                            = "draftProducerToken";

   /**
    * paramNames maps id 2093 to this value.
    */
   public static final String s_elementInstanceId                             = "elementInstanceId";

   /**
    * paramNames maps id 2094 to this value.
    */
   public static final String s_embeddedTitle                                 = "embeddedTitle";

   /**
    * paramNames maps id 2095 to this value.
    */
   public static final String s_enterValueText                                = "enterValueText";

   /**
    * paramNames maps id 2096 to this value.
    */
   public static final String s_escapeString                                  = "escapeString";

   /**
    * paramNames maps id 2097 to this value, which starts with lowercase "exd".
    */
   public static final String s_exDPaneGuid                                   = "exdPaneGuid";

   /**
    * paramNames maps id 2098 to this value.
    */
   public static final String s_exDMeasureGuid                                = "exdMeasureGuid";

   /**
    * paramNames maps id 2099 to this value.
    */
   public static final String s_exDExplanationGuid                            = "exdExplanationGuid";

   /**
    * paramNames maps id 2100 to this value.
    */
   public static final String s_exDVizGuid                                    = "exdVizGuid";

   /**
    * paramNames maps id 2101 to this value, which is the short form "exdAcdGuid".
    */
   public static final String s_exDAuthorControlDialogGuid                    = "exdAcdGuid";

   /**
    * paramNames maps id 2102 to this value.
    */
   public static final String s_extensionContextMenuId                        = "extensionContextMenuId";

   /**
    * paramNames maps id 2103 to this value.
    */
   public static final String s_extensionContextMenuText                      = "extensionContextMenuText";

   /**
    * paramNames maps id 2104 to this value.
    */
   public static final String s_extensionDialogPayload                        = "extensionDialogPayload";

   /**
    * paramNames maps id 2105 to this value.
    */
   public static final String s_extensionDialogUrl                            = "extensionDialogUrl";

   /**
    * paramNames maps id 2106 to this value.
    */
   public static final String s_extSvcConfigHost                              = "extSvcConfigHost";

   /**
    * paramNames maps id 2107 to this value.
    */
   public static final String s_extSvcConfigPassword                          = "extSvcConfigPassword";

   /**
    * paramNames maps id 2108 to this value.
    */
   public static final String s_extSvcConfigPort                              = "extSvcConfigPort";

   /**
    * paramNames maps id 2109 to this value, which has no "Config" although the field name has one.
    */
   public static final String s_extSvcConfigConnectTimeout                    = "extSvcConnectTimeout";

   /**
    * paramNames maps id 2110 to this value.
    */
   public static final String s_extSvcConfigPrevHost                          = "extSvcConfigPrevHost";

   /**
    * paramNames maps id 2111 to this value.
    */
   public static final String s_extSvcConfigUsername                          = "extSvcConfigUsername";

   /**
    * paramNames maps id 2112 to this value.
    */
   public static final String s_extSvcConfigType                              = "extSvcConfigType";

   /**
    * paramNames maps id 2113 to this value.
    */
   public static final String s_extSvcConnectionId                            = "extSvcConnectionId";

   /**
    * paramNames maps id 2114 to this value.
    */
   public static final String s_extractCurrentIncrementalRefreshColumn        = "extractCurrentIncrementalRefreshColumn";

   /**
    * paramNames maps id 2115 to this value.
    */
   public static final String s_extractCurrentSelectedTable                   = "extractCurrentSelectedTable";

   /**
    * paramNames maps id 2116 to this value, which uses "Url".
    */
   public static final String s_extractLearnMoreURLMultiTable                 = "extractLearnMoreUrlMultiTable";

   /**
    * paramNames maps id 2117 to this value.
    */
   public static final String s_extractLearnMoreURLSingleTable                = "extractLearnMoreUrlSingleTable";

   /**
    * paramNames maps id 2118 to this value.
    */
   public static final String s_extractSelectedAggregateDate                  = "extractSelectedAggregateDate";

   /**
    * paramNames maps id 2119 to this value.
    */
   public static final String s_extractSamplingDropdownSelection              = "extractSamplingDropdownSelection";

   /**
    * paramNames maps id 2120 to this value.
    */
   public static final String s_extractUpdateTime                             = "extractUpdateTime";

   /**
    * paramNames maps id 2121 to this value.
    */
   public static final String s_extractUpdateTimestamp                        = "extractUpdateTimestamp";

   /**
    * paramNames maps id 2122 to this value.
    */
   public static final String s_externalMenuItemId                            = "externalMenuItemId";

   /**
    * paramNames maps id 2123 to this value.
    */
   public static final String s_featureFlag                                   = "featureFlag";

   /**
    * paramNames maps id 2124 to this value.
    */
   public static final String s_fieldCaptionForReset                          = "fieldCaptionForReset";

   /**
    * paramNames maps id 2125 to this value.
    */
   public static final String s_fieldDisplayText                              = "fieldDisplayText";

   /**
    * paramNames maps id 2126 to this value.
    */
   public static final String s_fieldFolderName                               = "fieldFolderName";

   /**
    * paramNames maps id 2127 to this value.
    */
   public static final String s_fieldLabel                                    = "fieldLabel";

   /**
    * paramNames maps id 2128 to this value, which is just "fieldName" with no "String".
    */
   public static final String s_fieldNameString                               = "fieldName";

   /**
    * paramNames maps id 2129 to this value; s_fileId, just below, takes 2130.
    */
   public static final String s_fileUTFEncoding                               = "fileUtfEncoding";

   // File Props
   public static final String s_fileId                                        = "fileId";

   /**
    * paramNames maps id 2131 to this value. Each field after it takes the next id in order, up to
    * s_mapServiceDetails at 2198.
    */
   public static final String s_fileName                                      = "fileName";

   /**
    * paramNames maps id 2132 to this value.
    */
   public static final String s_filePath                                      = "filePath";

   /**
    * paramNames maps id 2133 to this value, which is the shorter "providerExtensions".
    */
   public static final String s_fileProviderSupportedExtensions               = "providerExtensions";

   /**
    * paramNames maps id 2134 to this value.
    */
   public static final String s_fileRejectionReason                           = "fileRejectionReason";

   /**
    * paramNames maps id 2135 to this value, which is just "fileSeparator".
    */
   public static final String s_fileCSVSeparator                              = "fileSeparator";

   /**
    * paramNames maps id 2136 to this value.
    */
   public static final String s_filterSearchDomain                            = "filterSearchDomain";

   /**
    * paramNames maps id 2137 to this value.
    */
   public static final String s_filterSpec                                    = "filterSpec";

   /**
    * paramNames maps id 2138 to this value.
    */
   public static final String s_fixedValueFormatted                           = "fixedValueFormatted";

   /**
    * paramNames maps id 2139 to this value.
    */
   public static final String s_folderName                                    = "folderName";

   /**
    * paramNames maps id 2140 to this value.
    */
   public static final String s_fontName                                      = "fontName";

   /**
    * paramNames maps id 2141 to this value.
    */
   public static final String s_formatString                                  = "formatString";

   /**
    * paramNames maps id 2142 to this value.
    */
   public static final String s_formattedDisplayString                        = "formattedDisplayString";

   /**
    * paramNames maps id 2143 to this value, which has no "Value" suffix; the same holds for the
    * formatted fields after it.
    */
   public static final String s_formattedIncrementValue                       = "formattedIncrement";

   /**
    * paramNames maps id 2144 to this value.
    */
   public static final String s_formattedMaxValue                             = "formattedMax";

   /**
    * paramNames maps id 2145 to this value.
    */
   public static final String s_formattedMinValue                             = "formattedMin";

   /**
    * paramNames maps id 2146 to this value.
    */
   public static final String s_formattedValue                                = "formattedValue";

   /**
    * paramNames maps id 2147 to this value.
    */
   public static final String s_formattedCenterValue                          = "formattedCenter";

   /**
    * paramNames maps id 2148 to this value.
    */
   public static final String s_formattedEndValue                             = "formattedEnd";

   /**
    * paramNames maps id 2149 to this value.
    */
   public static final String s_formattedStartValue                           = "formattedStart";

   /**
    * paramNames maps id 2150 to this value.
    */
   public static final String s_pairedFormattedValue                          = "pairedFormattedValue";

   /**
    * paramNames maps id 2151 to this value, which is the short form "frameAttr".
    */
   public static final String s_frameAttributes                               = "frameAttr";

   /**
    * paramNames maps id 2152 to this value, which is all lowercase.
    */
   public static final String s_gUID                                          = "guid";

   /**
    * paramNames maps id 2153 to this value, which ends in "Id".
    */
   public static final String s_galleryExtensionID                            = "galleryExtensionId";

   /**
    * paramNames maps id 2154 to this value.
    */
   public static final String s_geographicSearchCandidateDisplayName          = "geographicSearchCandidateDisplayName";

   /**
    * paramNames maps id 2155 to this value.
    */
   public static final String s_geographicSearchCandidateParentName           = "geographicSearchCandidateParentName";

   /**
    * paramNames maps id 2156 to this value.
    */
   public static final String s_geographicSearchCandidateType                 = "geographicSearchCandidateType";

   /**
    * paramNames maps id 2157 to this value.
    */
   public static final String s_geographicSearchLocale                        = "geographicSearchLocale";

   /**
    * paramNames maps id 2158 to this value, which ends in "SearchString" where the field name has
    * "QueryString".
    */
   public static final String s_geographicSearchQueryString                   = "geographicSearchSearchString";

   /**
    * paramNames maps id 2159 to this value, which ends in "Uilocale".
    */
   public static final String s_geographicSearchUILocale                      = "geographicSearchUilocale";

   /**
    * paramNames maps id 2160 to this value.
    */
   public static final String s_graphId                                       = "graphId";

   /**
    * paramNames maps id 2161 to this value.
    */
   public static final String s_iconRes                                       = "iconRes";

   /**
    * paramNames maps id 2162 to this value.
    */
   public static final String s_imageDialogId                                 = "imageDialogId";

   /**
    * paramNames maps id 2163 to this value.
    */
   public static final String s_imageHash                                     = "imageHash";

   /**
    * paramNames maps id 2164 to this value.
    */
   public static final String s_imageName                                     = "imageName";

   /**
    * paramNames maps id 2165 to this value.
    */
   public static final String s_imageRes                                      = "imageRes";

   /**
    * paramNames maps id 2166 to this value.
    */
   public static final String s_includesSiblingsPrompt                        = "includesSiblingsPrompt";

   /**
    * paramNames maps id 2167 to this value.
    */
   public static final String s_includesSubfoldersPrompt                      = "includesSubfoldersPrompt";

   /**
    * paramNames maps id 2168 to this value, which ends in "Ids".
    */
   public static final String s_incrementalScheduleIDs                        = "incrementalScheduleIds";

   /**
    * paramNames maps id 2169 to this value.
    */
   public static final String s_invalidObjectTooltip                          = "invalidObjectTooltip";

   /**
    * paramNames maps id 2170 to this value.
    */
   public static final String s_invariantKeyword                              = "invariantKeyword";

   /**
    * paramNames maps id 2171 to this value.
    */
   public static final String s_joinOperator                                  = "joinOperator";

   /**
    * paramNames maps id 2172 to this value.
    */
   public static final String s_joinExpression                                = "joinExpression";

   /**
    * paramNames maps id 2173 to this value, which is "keyId" although the field name is just
    * s_key.
    */
   public static final String s_key                                           = "keyId";

   /**
    * paramNames maps id 2174 to this value.
    */
   public static final String s_pairedLabel                                   = "pairedLabel";

   /**
    * paramNames maps id 2175 to this value.
    */
   public static final String s_lastComputedCalculation                       = "lastComputedCalculation";

   /**
    * paramNames maps id 2176 to this value.
    */
   public static final String s_lastPublishedAt                               = "lastPublishedAt";

   /**
    * paramNames maps id 2177 to this value.
    */
   public static final String s_layerTitle                                    = "layerTitle";

   /**
    * paramNames maps id 2178 to this value.
    */
   public static final String s_layerTitleDefault                             = "layerTitleDefault";

   /**
    * paramNames maps id 2179 to this value, which ends in "Id".
    */
   public static final String s_layoutID                                      = "layoutId";

   /**
    * paramNames maps id 2180 to this value.
    */
   public static final String s_leftJoinExpressionFormula                     = "leftJoinExpressionFormula";

   /**
    * paramNames maps id 2181 to this value.
    */
   public static final String s_leftJoinExpression                            = "leftJoinExpression";

   /**
    * paramNames maps id 2182 to this value.
    */
   public static final String s_limitCountExpression                          = "limitCountExpression";

   /**
    * paramNames maps id 2183 to this value.
    */
   public static final String s_linkTarget                                    = "linkTarget";

   /**
    * paramNames maps id 2184 to this value.
    */
   public static final String s_locale                                        = "locale";

   /**
    * paramNames maps id 2185 to this value, which ends in "IsoCode".
    */
   public static final String s_localeLanguageISOCode                         = "localeLanguageIsoCode";

   /**
    * paramNames maps id 2186 to this value.
    */
   public static final String s_localeFalseValue                              = "localeFalseValue";

   /**
    * paramNames maps id 2187 to this value.
    */
   public static final String s_localeTrueValue                               = "localeTrueValue";

   /**
    * paramNames maps id 2188 to this value.
    */
   public static final String s_localizedKeyword                              = "localizedKeyword";

   /**
    * paramNames maps id 2189 to this value.
    */
   public static final String s_mapDataLayerId                                = "mapDataLayerId";

   /**
    * paramNames maps id 2190 to this value.
    */
   public static final String s_mapDataLayerAreaTypeId                        = "mapDataLayerAreaTypeId";

   /**
    * paramNames maps id 2191 to this value.
    */
   public static final String s_mapDataLayerPaletteId                         = "mapDataLayerPaletteId";

   /**
    * paramNames maps id 2192 to this value.
    */
   public static final String s_mapDataLayerCategory                          = "mapDataLayerCategory";

   /**
    * paramNames maps id 2193 to this value.
    */
   public static final String s_mapFeatureLayerGroupId                        = "mapFeatureLayerGroupId";

   /**
    * paramNames maps id 2194 to this value.
    */
   public static final String s_mapStyleId                                    = "mapStyleId";

   /**
    * paramNames maps id 2195 to this value.
    */
   public static final String s_mapScaleReadoutString                         = "mapScaleReadoutString";

   /**
    * paramNames maps id 2196 to this value.
    */
   public static final String s_mapScaleTooltipString                         = "mapScaleTooltipString";

   /**
    * paramNames maps id 2197 to this value.
    */
   public static final String s_mapSourceName                                 = "mapSourceName";

   /**
    * paramNames maps id 2198 to this value. It is the last field that lines up one-for-one with
    * the map; the puts from 2199 on have no field counterpart in this stretch.
    */
   public static final String s_mapServiceDetails                             = "mapServiceDetails";


  /**
   * The fields from here on are plain string constants. This class gives them no id pairing of its
   * own, so callers use them directly as names.
   */
  public static final String s_joinDescriptions = "joinDescriptions";

  public static final String s_fileTableInfo = "fileTableInfo";

  public static final String s_joinEdit = "joinEdit";

  ////////////////////
  // VDS Commands - Connect to dialog
  // //////////////////
  public static final String s_openPaneItemPresModel = "openPaneItemPresModel";

  /**
   * The plural "Items" separates this field from s_openPaneItemPresModel above; both hold distinct
   * strings.
   */
  public static final String s_openPaneItems = "openPaneItems";

  public static final String s_openPaneItemsPresModel = "openPaneItemsPresModel";

  // //////////////////
  // VDS Commands - Tableau (all windows) UI
  // /////////////////
  // Containers & Layout
  public static final String s_card = "card";

  public static final String s_cardList = "cardList";

  public static final String s_formatControl = "formatControl";

  public static final String s_formatContainer = "formatContainer";

  public static final String s_formatPane = "formatPane";

  public static final String s_formatSection = "formatSection";

  public static final String s_collapsibleSection = "collapsibleSection";

  public static final String s_compositeContainer = "compositeContainer";

  public static final String s_unitContainer = "unitContainer";

  public static final String s_tabGroup = "tabGroup";

  public static final String s_tab = "tab";

  // Controls
  public static final String s_textControl = "textControl";

  public static final String s_numericControl = "numericControl";

  public static final String s_colorControl = "colorControl";

  public static final String s_toggleControl = "toggleControl";

  /**
   * The value is "enumStringStyle", which does not echo the field name, so a comparison against
   * "selectorControl" does not match.
   */
  public static final String s_selectorControl = "enumStringStyle";

  public static final String s_buttonControl = "buttonControl";

  ////////////////////
  // VDS Commands - Tableau (all windows)
  ////////////////////

  public static final String s_aliasesPresModel = "aliasesPresModel";

  /**
   * This and s_newAliasesPresModel are distinct strings from s_aliasesPresModel, so each needs its
   * own match.
   */
  public static final String s_clearAliasesPresModel = "clearAliasesPresModel";

  public static final String s_newAliasesPresModel = "newAliasesPresModel";

  public static final String s_aliasPresModel = "aliasPresModel";

  public static final String s_aliasItem = "aliasItem";

  /**
   * Separate from s_aliasItem by its "duplicate" prefix; the two strings are never equal.
   */
  public static final String s_duplicateAliasItem = "duplicateAliasItem";

  public static final String s_aliasList = "aliasList";

  public static final String s_aliasResultItem = "aliasResultItem";

  public static final String s_aliasResultList = "aliasResultList";

  public static final String s_aliasResults = "aliasResults";

  public static final String s_editSetDialogPresModel = "editSetDialogPresModel";

  public static final String s_confirmationPresModel = "confirmationPresModel";

  public static final String s_notificationPresModel = "notificationPresModel";

  /**
   * The value spells "Datasource" with a lowercase "s", unlike the field name.
   */
  public static final String s_retargetDataSourceDialogPresModel = "retargetDatasourceDialogPresModel";

  public static final String s_sharedFilterPresModel = "sharedFilterPresModel";

  public static final String s_sharedFilterWorksheetInfo = "sharedFilterWorksheetInfo";

  public static final String s_sharedFilterWorksheetInfoList = "sharedFilterWorksheetInfoList";

  public static final String s_fieldPickerTreePresModel = "fieldPickerTreePresModel";

  public static final String s_fieldPickerTreePresModelSource = "fieldPickerTreePresModelSource";

  public static final String s_fieldPickerTreePresModelTarget = "fieldPickerTreePresModelTarget";

  public static final String s_enumeratedSetDialogPresModel = "enumeratedSetDialogPresModel";

  /**
   * The value carries a "PresModel" suffix that the field name lacks.
   */
  public static final String s_errorInfo = "errorInfoPresModel";

  /**
   * The value ends in "ConnectionStatus" where the field name has "ConnectStatus".
   */
  public static final String s_serverConnectStatus = "serverConnectionStatus";

  public static final String s_getFilterItemsResponse = "getFilterItemsResponse";

  public static final String s_filterSearchResponse = "filterSearchResponse";

  public static final String s_filterSearchWithIndexResponse = "filterSearchWithIndexResponse";

  public static final String s_filterShowChildrenResponse = "filterShowChildrenResponse";

  public static final String s_infoDialogPresModel = "infoDialogPresModel";

  public static final String s_tableOptionsPresModel = "tableOptionsPresModel";

  ////////////////////
  // VDS Commands - Client Info Window (about dialog)
  ////////////////////

  public static final String s_clientInfoPresModel = "clientInfoPresModel";

  public static final String s_tableauFileInfoPresModel = "tableauFileInfoPresModel";

  public static final String s_debuggingInfoPresModel = "debuggingInfoPresModel";

  public static final String s_runningThreadInfoPresModel = "runningThreadInfoPresModel";

  public static final String s_aboutDialogInfoPresModel = "aboutDialogInfoPresModel";

  ////////////////////
  // VDS Commands - Connect to Dialog
  ////////////////////
  public static final String s_connectToDialogPresModel = "connecttoDialogPresModel";

  ////////////////////
  // VDS Commands - Data Catalog Window
  ////////////////////

  public static final String s_dataCatSharedPanelData = "dataCatSharedPanelData";

  /**
   * The value uses "Ui" where the field name has "UI".
   */
  public static final String s_hybridUIShowcasePresModel = "hybridUiShowcasePresModel";

  ///////////////////
  // VDS Commands - DQW Panel
  ///////////////////
  public static final String s_dQWPanelPresModel = "dqwPanelPresModel";

  //////////////////
  // VDS Commands - Workbook analyzer Dialog
  //////////////////
  public static final String s_workbookAnalyzerDialogPresModel = "workbookAnalyzerDialogPresModel";

  //////////////////
  // VDS Commands - Stored procedure parameter input dialog
  //////////////////
  public static final String s_storedProcedureParamsDialogPresModel = "storedProcedureParamsDialogPresModel";

  /**
   * The value ends in "LocaleData" with no "PresModel", unlike the field name.
   */
  public static final String s_storedProcedureBooleanValuesLocaleDataPresModel = "storedProcedureBooleanValuesLocaleData";

  //////////////////
  // VDS Commands - Alternate federation engine dialog
  //////////////////
  public static final String s_alternativeFederationEngineDialogPresModel = "alternativeFederationEngineDialogPresModel";

  //////////////////
  // VDS Commands - Custom SQL Dialog
  //////////////////
  public static final String s_customSqlDialogPresModel = "customSqlDialogPresModel";

  // /////////////////
  // // VDS Commands - Image Dialog
  // /////////////////
  public static final String s_imageObjectConfigDialogPresModel = "imageObjectConfigDialogPresModel";

  // /////////////////
  // // VDS Commands - Story Actions Dialog
  // /////////////////
  public static final String s_insertFieldItem = "insertFieldItemPresModel";

  /**
   * The plural of s_insertFieldItem, but the singular value ends in "PresModel" and this one does
   * not.
   */
  public static final String s_insertFieldItems = "insertFieldItems";

  public static final String s_actionListDialogPresModel = "actionListDialogPresModel";

  public static final String s_filterActionDialogPresModel = "filterActionDialogPresModel";

  /**
   * The value adds "PresModel" to what the field name says.
   */
  public static final String s_filterSection = "filterSectionPresModel";

  public static final String s_filterSectionDropdownFieldItemPresModel =
      "filterSectionDropdownFieldItemPresModel";

  public static final String s_filterSectionDropdownFieldItemsForSource =
      "filterSectionDropdownFieldItemsForSource";

  public static final String s_filterSectionDropdownFieldItemsForTarget =
      "filterSectionDropdownFieldItemsForTarget";

  public static final String s_targetFieldsMappingDataPresModel =
      "targetFieldsMappingDataPresModel";

  public static final String s_targetFieldsMappingDatas =
      "targetFieldsMappingDatas";

  public static final String s_filterSectionExistingFieldTargetMappingPresModel =
      "filterSectionExistingFieldTargetMappingPresModel";

  public static final String s_filterSectionExistingFieldTargetMappings =
      "filterSectionExistingFieldTargetMappings";

  public static final String s_filterSectionExistingFieldSourceMappingPresModel =
      "filterSectionExistingFieldSourceMappingPresModel";

  public static final String s_filterSectionExistingFieldSourceMappings =
      "filterSectionExistingFieldSourceMappings";

  public static final String s_filterSectionDatasourcePresModel =
      "filterSectionDatasourcePresModel";

  public static final String s_filterSectionDatasources = "filterSectionDatasources";

  public static final String s_filterSectionSourceDatasources =
      "filterSectionSourceDatasources";

  public static final String s_addOrUpdateFieldParamsPresModel =
      "addOrUpdateFieldParamsPresModel";

  /**
   * The value is "actionNamePresModel"; it has no "Section", although the field name does.
   */
  public static final String s_actionNameSection = "actionNamePresModel";

  /**
   * As with s_actionNameSection, the value has "PresModel" in place of "Section".
   */
  public static final String s_runActionOnSection = "runActionOnPresModel";

  /**
   * Unlike the two fields above, the value here keeps "Section".
   */
  public static final String s_targetSheetsSection = "targetSheetsSection";

  public static final String s_sourceSheetsSection = "sourceSheetsSection";

  public static final String s_actionsDialogWrapperPresModel =
      "actionsDialogWrapperPresModel";

  public static final String s_actionSheetListItem = "actionSheetListItem";

  public static final String s_actionSheetListItems = "actionSheetListItems";

  public static final String s_actionSheetList = "actionSheetList";

  public static final String s_goToSheetActionDialogPresModel =
      "goToSheetActionDialogPresModel";

  public static final String s_highlightActionDialogPresModel =
      "highlightActionDialogPresModel";

  public static final String s_urlActionDialogPresModel =
      "urlActionDialogPresModel";

  /**
   * The value adds a "PresModel" suffix to the field name.
   */
  public static final String s_urlValidationInfo =
      "urlValidationInfoPresModel";

  public static final String s_updateActionCommonParamsPresModel =
      "updateActionCommonParamsPresModel";

  public static final String s_updateNavActionParamsPresModel =
      "updateNavActionParamsPresModel";

  public static final String s_updateFilterActionParamsPresModel =
      "updateFilterActionParamsPresModel";

  public static final String s_updateHighlightActionParamsPresModel =
      "updateHighlightActionParamsPresModel";

  public static final String s_updateUrlActionParamsPresModel =
      "updateUrlActionParamsPresModel";

  public static final String s_updateSourceParamsPresModel =
      "updateSourceParamsPresModel";

  public static final String s_updateTargetParamsPresModel =
      "updateTargetParamsPresModel";

  public static final String s_initialSqlDialogPresModel =
      "initialSqlDialogPresModel";

  public static final String s_useCustomLayoutDialogPresModel =
      "useCustomLayoutDialogPresModel";

  public static final String s_menuConfiguration =
      "menuConfiguration";

  public static final String s_menuIcon =
      "menuIcon";

  public static final String s_menuAnnotation =
      "menuAnnotation";

  public static final String s_menuItem =
      "menuItem";

  public static final String s_menuItemModels =
      "menuItemModels";

  public static final String s_defaultTextFormat =
      "defaultTextFormat";

  // Map Server Dialog
  public static final String s_mapboxServerInfoPresModel = "mapboxServerInfoPresModel";

  public static final String s_mapboxMapSource = "mapboxMapSource";

  public static final String s_rasterMapSource = "rasterMapSource";

  /**
   * The value begins with lowercase "wms".
   */
  public static final String s_wMSServerInfoPresModel = "wmsServerInfoPresModel";

  public static final String s_mapServiceItem = "mapServiceItem";

  public static final String s_mapServicesList = "mapServicesList";

  public static final String s_mapServiceEditDialogPresModel = "mapServiceEditDialogPresModel";

  public static final String s_mapServicesDialogPresModel = "mapServicesDialogPresModel";

  public static final String s_mapLayersPane = "mapLayersPane";

  public static final String s_mapLayerSettings = "mapLayerSettings";

  public static final String s_mapStyle = "mapStyle";

  public static final String s_mapStyles = "mapStyles";

  public static final String s_mapFeatureLayerGroup = "mapFeatureLayerGroup";

  public static final String s_mapFeatureLayerGroups = "mapFeatureLayerGroups";

  public static final String s_mapDataLayer = "mapDataLayer";

  public static final String s_mapDataLayers = "mapDataLayers";

  public static final String s_mapDataLayerAreaType = "mapDataLayerAreaType";

  public static final String s_mapDataLayerAreaTypes = "mapDataLayerAreaTypes";

  public static final String s_mapDataLayerPalette = "mapDataLayerPalette";

  public static final String s_mapDataLayerPalettes = "mapDataLayerPalettes";

  public static final String s_modularConnectionDialogPresModel =
      "modularConnectionDialogPresModel";

  /**
   * The value adds "PresModel" to the field name.
   */
  public static final String s_editAliasesDialog = "editAliasesDialogPresModel";

  public static final String s_customSplitPresModel = "customSplitPresModel";

  // Page setup stuff
  public static final String s_pageSetup = "pageSetup";

  ////////////////////
  // VDS Commands - Calendar Date Picker
  ////////////////////
  public static final String s_calendarDateOptions = "calendarDateOptions";

  ////////////////////
  // VDS Commands - Connectiondropdown in worksheet
  ////////////////////

  public static final String s_joinTableInfo = "joinTableInfo";

  public static final String s_joinTableInfos = "joinTableInfos";

  public static final String s_joinClause = "joinClause";

  public static final String s_joinClauses = "joinClauses";

  public static final String s_objectModelRelationshipClauses = "objectModelRelationshipClauses";

  public static final String s_joinValidationResult = "joinValidationResult";

  public static final String s_parameterInfo = "parameterInfo";

  public static final String s_joinOnCalcInfo = "joinOnCalcInfo";

  public static final String s_relateOnCalcs = "relateOnCalcs";

  public static final String s_connectionSummary = "connectionSummary";

  public static final String s_connectionSummaries = "connectionSummaries";

  public static final String s_topLevelConnectionDescription = "topLevelConnectionDescription";

  public static final String s_connectionSchemaVisibility = "connectionSchemaVisibility";

  public static final String s_dataConnectionTableViewMessages = "dataConnectionTableViewMessages";

  public static final String s_textTransformScript = "textTransformScript";

  public static final String s_fieldMapping = "fieldMapping";

  public static final String s_fieldMappingData = "fieldMappingData";

  public static final String s_fieldMappingDataVector = "fieldMappingDataVector";

  public static final String s_frameFinder = "frameFinder";

  public static final String s_sheetLinkFieldMapping = "sheetLinkFieldMapping";

  public static final String s_goToWorksheetTooltipPresModel = "goToWorksheetTooltipPresModel";

  public static final String s_dataSourceDropdown = "dataSourceDropdown";

  /**
   * The value starts with lowercase "datatab" and has no "PresModel".
   */
  public static final String s_dataTabDataSourceHeaderItemPresModel = "datatabDataSourceHeaderItem";

  /**
   * The value starts with lowercase "datatab", as the field above does.
   */
  public static final String s_dataTabDataSourceHeaderItems = "datatabDataSourceHeaderItems";

  /**
   * The value starts with lowercase "datatab", as the two fields above do.
   */
  public static final String s_dataTabDataSourceHeader = "datatabDataSourceHeader";

  public static final String s_connectionDropdown = "connectionDropdown";

  public static final String s_unionInfo = "unionInfo";

  public static final String s_unionTableInfo = "unionTableInfo";

  public static final String s_unionTableInfos = "unionTableInfos";

  /**
   * The value uses "Pbunion" where the field name has "PBUnion".
   */
  public static final String s_connectionPBUnionInfo = "connectionPbunionInfo";

  /**
   * The plural of the field above, with the same "Pbunion" spelling.
   */
  public static final String s_connectionPBUnionInfos = "connectionPbunionInfos";

  public static final String s_activityEvent = "activityEvent";

  // UI automation
  public static final String s_uIAutomation = "uiAutomation";

  /**
   * The value starts with lowercase "ui", as the other automation fields here do.
   */
  public static final String s_uIAutomationIndex = "uiAutomationIndex";

  public static final String s_uIAutomationIndexList = "uiAutomationIndexList";

  public static final String s_uIAutomationComponentInfo = "uiAutomationComponentInfo";

  public static final String s_uIAutomationComponentInfoList = "uiAutomationComponentInfoList";

  // Geometry
  public static final String s_geometry = "geometry";

  public static final String s_multiPoint = "multiPoint";

  public static final String s_multiLine = "multiLine";

  public static final String s_multiPolygon = "multiPolygon";

  public static final String s_polygon = "polygon";

  public static final String s_polygonList = "polygonList";

  public static final String s_line = "line";

  public static final String s_lineList = "lineList";

  // Tabbed authentication
  public static final String s_tabbedAuthentication = "tabbedAuthentication";

  public static final String s_tabbedAuthenticationTabInfo = "tabbedAuthenticationTabInfo";

  public static final String s_tabbedAuthenticationTabInfos = "tabbedAuthenticationTabInfos";

  // Geographic search
  public static final String s_geographicSearchCandidate = "geographicSearchCandidate";

  public static final String s_geographicSearchCandidateList = "geographicSearchCandidateList";

  public static final String s_geographicSearchResults = "geographicSearchResults";

  // Param registry
  public static final String s_paramInfo = "paramInfo";

  public static final String s_paramInfos = "paramInfos";

  public static final String s_paramNamespaceInfo = "paramNamespaceInfo";

  public static final String s_paramNamespaceInfos = "paramNamespaceInfos";

  public static final String s_paramRegistryInfo = "paramRegistryInfo";

  public static final String s_fieldPicker = "fieldPicker";

  public static final String s_editDataServerConnection = "editDataServerConnection";

  public static final String s_imagesEdit = "imagesEdit";

  public static final String s_backgroundImage = "backgroundImage";

  public static final String s_backgroundImages = "backgroundImages";

  public static final String s_predicate = "predicate";

  public static final String s_predicates = "predicates";

  public static final String s_imagesEditResult = "imagesEditResult";

  public static final String s_sortDialogPresModel = "sortDialogPresModel";

  /**
   * The value spells out "TableCalculationPresModel", unlike the short field name.
   */
  public static final String s_compoundTableCalc = "compoundTableCalculationPresModel";

  /**
   * The value spells out "tableCalculationPresModel".
   */
  public static final String s_tableCalc = "tableCalculationPresModel";

  /**
   * The value is the plural "tableCalculationPresModels".
   */
  public static final String s_tableCalcs = "tableCalculationPresModels";

  public static final String s_tableCalcIdentifier = "tableCalcIdentifier";

  public static final String s_nestedTableCalcInfo = "nestedTableCalcInfo";

  public static final String s_nestedTableCalcInfos = "nestedTableCalcInfos";

  /**
   * The value is "tableCalcOrderingPresModel", much longer than the field name.
   */
  public static final String s_ordering = "tableCalcOrderingPresModel";

  /**
   * The value ends in "TableCalcPresModel"; the following calc fields do the same.
   */
  public static final String s_cumulative = "cumulativeTableCalcPresModel";

  /**
   * The value is "tableCalcReferenceOptionsPresModel".
   */
  public static final String s_referenceOptions = "tableCalcReferenceOptionsPresModel";

  /**
   * The value is "differenceTableCalcPresModel".
   */
  public static final String s_difference = "differenceTableCalcPresModel";

  /**
   * The value is "windowTableCalcPresModel".
   */
  public static final String s_window = "windowTableCalcPresModel";

  /**
   * The value is "percentTotalTableCalcPresModel".
   */
  public static final String s_percentTotal = "percentTotalTableCalcPresModel";

  /**
   * The value is "rankTableCalcPresModel".
   */
  public static final String s_rank = "rankTableCalcPresModel";

  /**
   * The value is "customTableCalcPresModel".
   */
  public static final String s_custom = "customTableCalcPresModel";

  ////////////////////
  // VDS Commands - Web Data Source Window
  ////////////////////
  public static final String s_webDataUrl = "webDataUrl";

  public static final String s_visitedWebDataConnectors = "visitedWebDataConnectors";

  public static final String s_webDataSessionUrls = "webDataSessionUrls";

  public static final String s_webDataUrls = "webDataUrls";

  ////////////////////
  // VDS Commands - Other commands
  ////////////////////
  public static final String s_describeField = "describeField";

  ////////////////////
  // VDS Commands - View Data
  ////////////////////

  // Show data dialog
  public static final String s_showDataPresModel = "showDataPresModel";

  /**
   * The value has no "PresModel" although the field name does.
   */
  public static final String s_showDataTableIdWithCaptionPresModel =
      "showDataTableIdWithCaption";

  /**
   * Like the field above, the value has no "PresModel".
   */
  public static final String s_showDataTableIdWithCaptionPresModelList =
      "showDataTableIdWithCaptionList";

  /**
   * The value has no "PresModel".
   */
  public static final String s_viewDataDialogTableIdWithCaptionPresModel =
      "viewDataDialogTableIdWithCaption";

  /**
   * The value has no "PresModel".
   */
  public static final String s_viewDataDialogTableIdWithCaptionPresModelList =
      "viewDataDialogTableIdWithCaptionList";

  public static final String s_dataTablePresModel = "dataTablePresModel";

  public static final String s_dataTablePresModels = "dataTablePresModels";

  public static final String s_summaryTablePresModels = "summaryTablePresModels";

  public static final String s_showDataTableColumnPresModel = "showDataTableColumnPresModel";

  public static final String s_showDataTableColumnPresModels = "showDataTableColumnPresModels";

  // view data dialog
  public static final String s_viewDataDialogPresModel = "viewDataDialogPresModel";

  public static final String s_viewDataDialogTabPresModel = "viewDataDialogTabPresModel";

  public static final String s_viewDataColumnValuesPresModel = "viewDataColumnValuesPresModel";

  public static final String s_viewDataColumnValuesPresModels = "viewDataColumnValuesPresModels";

  public static final String s_viewDataTablePagePresModel = "viewDataTablePagePresModel";

  ////////////////////
  // VDS Commands - Extract History Window
  ////////////////////
  public static final String s_extractHistoryPresModel = "extractHistoryPresModel";

  /**
   * The value is "extractHistoryItem", with no "PresModel".
   */
  public static final String s_extractHistoryItemPresModel = "extractHistoryItem";

  public static final String s_extractHistoryList = "extractHistoryList";

  ////////////////////
  // VDS Commands - Formatting
  ////////////////////
  public static final String s_dataProviderPresModel = "dataProviderPresModel";

  public static final String s_formatItem = "formatItem";

  public static final String s_formatItemList = "formatItemList";

  ////////////////////
  // VDS Commands - modeling window
  ////////////////////
  public static final String s_statsAnalyticSpec = "statsAnalyticSpec";

  /**
   * The value says "clusteringSpec" where the field name says "clusterSpec".
   */
  public static final String s_clusterSpec = "clusteringSpec";

  public static final String s_clusterResults = "clusterResults";

  /**
   * The value is just "cluster".
   */
  public static final String s_clusterUnit = "cluster";

  /**
   * The value is "clusterUnitPresModels".
   */
  public static final String s_clusterUnits = "clusterUnitPresModels";

  /**
   * The value ends in "Anova".
   */
  public static final String s_clusterFieldANOVA = "clusterFieldAnova";

  /**
   * The value adds "TablePresModel".
   */
  public static final String s_clusterFieldANOVATable = "clusterFieldAnovaTablePresModel";

  /**
   * The value adds "PresModel".
   */
  public static final String s_clusterEdit = "clusterEditPresModel";

  public static final String s_clusterDescription = "clusterDescription";

  ////////////////////
  // VDS Commands - start page window
  ////////////////////
  public static final String s_connectToDataServerSourceResult =
      "connectToDataServerSourceResult";

  public static final String s_dataServerConnectionReturnStatus =
      "dataServerConnectionReturnStatus";

  ////////////////////
  // VDS Commands - Web Color Effects Window
  ////////////////////
  public static final String s_webQuantitativeColorDialog = "quantitativeColorDialog";

  /**
   * The value has no "web" prefix, although the field name does.
   */
  public static final String s_webCategoricalColorDialog = "categoricalColorDialog";

  /**
   * The value has no "web" prefix and spells "Datasource" with a lowercase "s".
   */
  public static final String s_webSaveDatasourceDialog = "saveDatasourceDialog";

  ////////////////////
  // VDS Commands - Mark Effects Shared Control Data
  ////////////////////

  public static final String s_borderStyleSpec = "borderStyleSpec";

  public static final String s_haloStyleSpec = "haloStyleSpec";

  public static final String s_marksColorUberEffects = "marksColorUberEffects";

  public static final String s_categoricalColorEncoding = "categoricalColorEncoding";

  public static final String s_categoricalShapeEncoding = "categoricalShapeEncoding";

  public static final String s_shapePalettePresModel = "shapePalettePresModel";

  public static final String s_shapePalettePresModels = "shapePalettePresModels";

  ////////////////////////
  // DataServer Connection Dialog
  ////////////////////////
  public static final String s_dataSourceProperties = "connectionProperties";

  /**
   * The value spells "datasource" in lowercase.
   */
  public static final String s_dataSourceDateProperties = "datasourceDateProperties";

  /**
   * The value spells "Datasource" with a lowercase "s".
   */
  public static final String s_savedDataSourcePresModel = "savedDatasourcePresModel";

  /**
   * The value spells "Datasources" with a lowercase "s".
   */
  public static final String s_savedDataSources = "savedDatasources";

  /**
   * The value spells "Datasources" with a lowercase "s".
   */
  public static final String s_savedDataSourcesPresModel = "savedDatasourcesPresModel";

  ////////////////////////
  // DataServer Connection Dialog - Detailed Date Properties
  ////////////////////////
  public static final String s_datePropertiesDateFormat = "datePropertiesDateFormat";

  public static final String s_datePropertiesDateFormats = "datePropertiesDateFormats";

  public static final String s_datePropertiesCalendarInfo = "datePropertiesCalendarInfo";

  public static final String s_datePropertiesCalendarInfos = "datePropertiesCalendarInfos";

  // small multiples
  public static final String s_hierarchySelect = "hierarchySelect";

  public static final String s_hierarchySelectMember = "hierarchySelectMember";

  public static final String s_hierarchySelectMemberList = "hierarchySelectMemberList";

  public static final String s_hierarchySetDefaultMember = "hierarchySetDefaultMember";

  ///////////////////////////////
  // Map Layer Control
  ///////////////////////////////
  public static final String s_layerControlMarksLayer = "layerControlMarksLayer";

  public static final String s_layerControlMarksLayers = "layerControlMarksLayers";

  public static final String s_layerControlBackgroundStyle = "layerControlBackgroundStyle";

  public static final String s_layerControlBackgroundStyles = "layerControlBackgroundStyles";

  public static final String s_layerControlBackgroundFeatureLayer = "layerControlBackgroundFeatureLayer";

  public static final String s_layerControlBackgroundFeatureLayers = "layerControlBackgroundFeatureLayers";

  public static final String s_layerControlDemographicsLayer = "layerControlDemographicsLayer";

  public static final String s_layerControlWidgetPresModel = "layerControlWidgetPresModel";

  ///////////////////////////////
  // Semi structured data utilities
  ///////////////////////////////
  public static final String s_semiStructSchema = "semiStructSchema";

  public static final String s_semiStructSchemaMember = "semiStructSchemaMember";

  public static final String s_semiStructSchemaMemberList = "semiStructSchemaMemberList";

  ////////////////////
  // Parameters WorkInSheet
  ////////////////////
  public static final String s_parameterEditInfo = "parameterEditInfo";

  public static final String s_parameterEditDialog = "parameterEditDialog";

  public static final String s_productParameterInfo = "productParameterInfo";

  public static final String s_captionedDatasourceField = "captionedDatasourceField";

  public static final String s_captionedDatasourceFields = "captionedDatasourceFields";

  public static final String s_availableDefaultFields = "availableDefaultFields";

  public static final String s_availableRefreshableDomainFields = "availableRefreshableDomainFields";

  public static final String s_availableSingleValueFields = "availableSingleValueFields";

  public static final String s_editedParameterRangeDomain = "editedParameterRangeDomain";

  public static final String s_parameterRangeDomain = "parameterRangeDomain";

  public static final String s_parameterListDomain = "parameterListDomain";

  public static final String s_parameterListDomainMember = "parameterListDomainMember";

  public static final String s_parameterListDomainMembers = "parameterListDomainMembers";

  public static final String s_indexedDomainMember = "indexedDomainMember";

  public static final String s_indexedDomainMembers = "indexedDomainMembers";

  public static final String s_newIndexedDomainMembers = "newIndexedDomainMembers";

  public static final String s_parameterListDomainDiff = "parameterListDomainDiff";

  public static final String s_indexRange = "indexRange";

  public static final String s_indexRanges = "indexRanges";

  public static final String s_categoricalFind = "categoricalFind";

  public static final String s_captionedDataValue = "captionedDataValue";

  public static final String s_selectedValueCaption = "selectedValueCaption";

  public static final String s_dataValueCaptionList = "dataValueCaptionList";

  public static final String s_rangeDataValue = "rangeDataValue";

  public static final String s_parameterRangeDataValue = "parameterRangeDataValue";

  public static final String s_dataValueRangeCaptions = "dataValueRangeCaptions";

  public static final String s_sortRange = "sortRange";

  /**
   * Puts the 500 ids from 816 to 1315 with no gaps, so any id in that range finds a name;
   * paramNames.get(1000), for example, gives "crossTab". Names from 854 to 1175 repeat the values
   * of the fields from s_allowPatternBased down to s_includeSelections.
   */
  private static void AddParams0(Map<Integer, String> paramsMap)
  {
    // The smallest id in the whole map, so paramNames.get returns null for any id below 816.
    paramsMap.put(816, "activateNew");
    paramsMap.put(817, "actionListChangeDefaultFilter");
    paramsMap.put(818, "addActions");
    paramsMap.put(819, "addAsFloating");
    paramsMap.put(820, "addColorDictionary");
    paramsMap.put(821, "addDroplines");
    paramsMap.put(822, "addHeaders");
    paramsMap.put(823, "addHighlighting");
    paramsMap.put(824, "addImageDictionary");
    paramsMap.put(825, "addMarkLabels");
    paramsMap.put(826, "addPages");
    paramsMap.put(827, "addSelection");
    paramsMap.put(828, "addToFolder");
    paramsMap.put(829, "addVizData");
    paramsMap.put(830, "alertConditionMet");
    paramsMap.put(831, "all");
    paramsMap.put(832, "allChecked");
    paramsMap.put(833, "allFields");
    paramsMap.put(834, "allFilterOptionSelected");
    paramsMap.put(835, "allNotChecked");
    paramsMap.put(836, "allOnEmpty");
    paramsMap.put(837, "includeAllPages");
    paramsMap.put(838, "allowPreviewSizeChange");
    paramsMap.put(839, "allSelectedIsEffectivelyRangeTypeAll");
    paramsMap.put(840, "allStorypoints");
    paramsMap.put(841, "allowAllRange");
    paramsMap.put(842, "allowCreatingNewParameters");
    paramsMap.put(843, "allowContinuousDate");
    paramsMap.put(844, "allowDuplicateFieldDropOnFilterShelf");
    paramsMap.put(845, "allowFilterPreset");
    paramsMap.put(846, "allowHoverActions");
    paramsMap.put(847, "allowHyphenation");
    paramsMap.put(848, "allowJoinOnCalc");
    paramsMap.put(849, "allowManualRange");
    paramsMap.put(850, "allowMapping");
    paramsMap.put(851, "allowMultiSelect");
    paramsMap.put(852, "allowNull");
    paramsMap.put(853, "allowPanZoom");
    // First entry that a field repeats, s_allowPatternBased; changing this literal alone leaves
    // the field's string unchanged.
    paramsMap.put(854, "allowPatternBasedUnion");
    paramsMap.put(855, "allowPromptText");
    paramsMap.put(856, "allowSaveDataSource");
    paramsMap.put(857, "allowTooltipModeChange");
    paramsMap.put(858, "allowWholeDate");
    paramsMap.put(859, "allowWork");
    paramsMap.put(860, "allowWrap");
    paramsMap.put(861, "appIs32Bit");
    paramsMap.put(862, "appIs64Bit");
    paramsMap.put(863, "appIsBeta");
    paramsMap.put(864, "appIsOem");
    paramsMap.put(865, "appendTde");
    paramsMap.put(866, "applyColors");
    paramsMap.put(867, "applyNewSelection");
    paramsMap.put(868, "areAllInPlayMeasureValuesSpecial");
    paramsMap.put(869, "areConfidenceBandsValid");
    paramsMap.put(870, "areDataSourceFiltersVisible");
    paramsMap.put(871, "areExtractFiltersEnabled");
    paramsMap.put(872, "areNullsIncluded");
    paramsMap.put(873, "areSidesLockedToBeEqual");
    paramsMap.put(874, "areTotalsUsed");
    paramsMap.put(875, "areUserPreferencesSupported");
    paramsMap.put(876, "askDataAd");
    paramsMap.put(877, "askDataChatApi");
    paramsMap.put(878, "askDataContentTypesWithCrass");
    paramsMap.put(879, "askDataContentTypesDeprecateProjectId");
    paramsMap.put(880, "askDataDashboardNewLens");
    paramsMap.put(881, "askDataDashboardObjectPermissionEmbedding");
    paramsMap.put(882, "askDataDashboardObjectSp2");
    paramsMap.put(883, "askDataDashboardObjectToolbarConfig");
    paramsMap.put(884, "askDataDataServerQueryWithUserContext");
    paramsMap.put(885, "askDataEnhancedFieldsPanel");
    paramsMap.put(886, "askDataExpandIndexing");
    paramsMap.put(887, "askDataLensCurationImprovements");
    paramsMap.put(888, "askDataLensFavoriting");
    paramsMap.put(889, "askDataLensesPublicApiSupport");
    paramsMap.put(890, "askDataLensesEditFieldDescription");
    paramsMap.put(891, "askDataLensesEditFieldName");
    paramsMap.put(892, "askDataLensesEditObjectName");
    paramsMap.put(893, "askDataLensesInCatalog");
    paramsMap.put(894, "askDatePersonalPinning");
    paramsMap.put(895, "askDataPhraseBuilder");
    paramsMap.put(896, "askDataPhraseRecommendation");
    paramsMap.put(897, "askDataPhraseSimplification");
    paramsMap.put(898, "askDataPrlsSupportV1");
    paramsMap.put(899, "askDataSiteSettingRefactor");
    paramsMap.put(900, "askDataSlackSharing");
    paramsMap.put(901, "askDataSupportRls");
    paramsMap.put(902, "askEmbeddingCredential");
    paramsMap.put(903, "atTheLevelFieldIsInvalid");
    paramsMap.put(904, "autoUrl");
    paramsMap.put(905, "autoUpdate");
    // Same string as s_backingSheetIsDashboard, even though the word order differs from that
    // field's name.
    paramsMap.put(906, "isBackingSheetDashboard");
    paramsMap.put(907, "beginDataSourcePresModelUpdate");
    paramsMap.put(908, "boolAggregateDrillUp");
    paramsMap.put(909, "isSheetUserSpecific");
    paramsMap.put(910, "blockMarkAnimationForNextCommand");
    paramsMap.put(911, "boxplotMarkExclusion");
    paramsMap.put(912, "breakPageOnPane");
    paramsMap.put(913, "brushLegends");
    paramsMap.put(914, "cachePresModels");
    paramsMap.put(915, "canAddConnections");
    paramsMap.put(916, "canAddObject");
    paramsMap.put(917, "canAddTable");
    paramsMap.put(918, "canAddToDrillPath");
    paramsMap.put(919, "canAddToNewLayer");
    paramsMap.put(920, "canAnalyzeData");
    paramsMap.put(921, "canAnchor");
    paramsMap.put(922, "canBeAddedToSchemaViewer");
    paramsMap.put(923, "canBeInEasyLodCalc");
    paramsMap.put(924, "canBeRenamed");
    paramsMap.put(925, "canChangeDataType");
    paramsMap.put(926, "canChangeSemanticRole");
    paramsMap.put(927, "canDerive");
    paramsMap.put(928, "canDrop");
    paramsMap.put(929, "canDropOnShowme");
    paramsMap.put(930, "canDropToConvert");
    paramsMap.put(931, "canEdit");
    paramsMap.put(932, "canEditLegendColor");
    paramsMap.put(933, "canEnableCenter");
    paramsMap.put(934, "canFetchShowDataByTable");
    paramsMap.put(935, "canShowAdvancedSettings");
    paramsMap.put(936, "canEnableFilterStateButton");
    paramsMap.put(937, "canFloat");
    paramsMap.put(938, "canHaveTitle");
    paramsMap.put(939, "canIgnoreUpdate");
    paramsMap.put(940, "canJoin");
    paramsMap.put(941, "canLogTransformExplanatoryAxis");
    paramsMap.put(942, "canNavigateBack");
    paramsMap.put(943, "canNavigateForward");
    paramsMap.put(944, "canOverwritePublishedDataSource");
    paramsMap.put(945, "canSaveasPublishedDataSource");
    paramsMap.put(946, "canScrollX");
    paramsMap.put(947, "canScrollY");
    paramsMap.put(948, "canSetDomain");
    paramsMap.put(949, "canSetMapUnit");
    paramsMap.put(950, "canSetZoneVisibilityFromValue");
    paramsMap.put(951, "canShowApplyButton");
    paramsMap.put(952, "canShowFilterStateButton");
    paramsMap.put(953, "canShowMoreFewerButton");
    paramsMap.put(954, "canShowSyncClientOptions");
    paramsMap.put(955, "canSortOrdinal");
    paramsMap.put(956, "canSwapRowsAndColumns");
    paramsMap.put(957, "canToggleGeographicSearch");
    paramsMap.put(958, "canToggleMapScale");
    paramsMap.put(959, "canUseFullColorRange");
    paramsMap.put(960, "canUseMultipleHierarchies");
    paramsMap.put(961, "catFilterSp2FeatureFlagIsEnabled");
    paramsMap.put(962, "catFilterSp3FeatureFlagIsEnabled");
    paramsMap.put(963, "catFilterSp4FeatureFlagIsEnabled");
    paramsMap.put(964, "catFilterWildcardFeatureFlagIsEnabled");
    paramsMap.put(965, "catFilterFormulaEditorFeatureFlagIsEnabled");
    paramsMap.put(966, "cellWidthResizerEnabled");
    paramsMap.put(967, "cellHeightResizerEnabled");
    paramsMap.put(968, "centerHorizontally");
    paramsMap.put(969, "centerVertically");
    paramsMap.put(970, "changeAllFields");
    paramsMap.put(971, "changed");
    paramsMap.put(972, "clearBrushing");
    paramsMap.put(973, "clearSort");
    paramsMap.put(974, "clearView");
    paramsMap.put(975, "collapsed");
    paramsMap.put(976, "consolidateInCommit");
    paramsMap.put(977, "containsDateFields");
    paramsMap.put(978, "containsDatetimeFields");
    paramsMap.put(979, "clusterEnableScaledCheckbox");
    paramsMap.put(980, "endSessionAfterPublish");
    paramsMap.put(981, "carouselObject");
    paramsMap.put(982, "externalImageContentForZones");
    paramsMap.put(983, "forceDataGridAutoUpdate");
    paramsMap.put(984, "commitEdits");
    paramsMap.put(985, "commitPillFinished");
    paramsMap.put(986, "computeCompoundedRate");
    paramsMap.put(987, "confidenceIntervalAllowed");
    paramsMap.put(988, "configIsDesktopStandard");
    paramsMap.put(989, "configIsInteractor");
    paramsMap.put(990, "configIsPublic");
    paramsMap.put(991, "configIsReader");
    paramsMap.put(992, "configIsBridgeClient");
    paramsMap.put(993, "connectToPublishedConnectionsEnabled");
    paramsMap.put(994, "containsQuant");
    paramsMap.put(995, "containsValidDatasources");
    paramsMap.put(996, "controlledPermissionsEnabled");
    paramsMap.put(997, "controllerMissing");
    paramsMap.put(998, "createExtractForPublish");
    paramsMap.put(999, "createGroupFromFilter");
    // Worked example: paramNames.get(1000) gives this string, and s_crossTab holds the same text.
    paramsMap.put(1000, "crossTab");
    paramsMap.put(1001, "cullLabels");
    paramsMap.put(1002, "isCurrentCustViewIdValid");
    paramsMap.put(1003, "dataObjectModelShowJoinArea");
    paramsMap.put(1004, "dashboardEnableSnap");
    paramsMap.put(1005, "dashboardObjectDontNotify");
    paramsMap.put(1006, "dashboardShowGrid");
    paramsMap.put(1007, "datagridSortOrder");
    paramsMap.put(1008, "dataRolesEditValueSynonyms");
    paramsMap.put(1009, "dataSourceNameExists");
    paramsMap.put(1010, "dateFormattingHybridParameterDialogFeatureFlagIsEnabled");
    paramsMap.put(1011, "dateFormattingHybridParameterDialogTelemetryFeatureFlagIsEnabled");
    paramsMap.put(1012, "deferDomain");
    paramsMap.put(1013, "deleteExtract");
    paramsMap.put(1014, "deleteOnlySpecifiedSelection");
    paramsMap.put(1015, "deleteOrphans");
    paramsMap.put(1016, "describeSheet");
    paramsMap.put(1017, "hybridDialogUserResizable");
    paramsMap.put(1018, "dimensionIsEffectivelyEmpty");
    paramsMap.put(1019, "disabledDataConnectionClassNames");
    paramsMap.put(1020, "disablePresModelHandler");
    paramsMap.put(1021, "displayDate");
    paramsMap.put(1022, "displayTime");
    paramsMap.put(1023, "doDropUiAction");
    paramsMap.put(1024, "domainHasNull");
    paramsMap.put(1025, "doMerge");
    paramsMap.put(1026, "doPreDropUiAction");
    paramsMap.put(1027, "doQuery");
    paramsMap.put(1028, "dragHorz");
    paramsMap.put(1029, "drillDown");
    paramsMap.put(1030, "dropToXAxis");
    paramsMap.put(1031, "dropToYAxis");
    paramsMap.put(1032, "dropUnnamedFields");
    paramsMap.put(1033, "dynamicAxisTitlesFeatureFlagIsEnabled");
    paramsMap.put(1034, "editExisting");
    paramsMap.put(1035, "editingConnection");
    paramsMap.put(1036, "editingPublishedDatasource");
    paramsMap.put(1037, "elasticSearchSsl");
    paramsMap.put(1038, "embedCredentials");
    paramsMap.put(1039, "embedOauthCredentials");
    paramsMap.put(1040, "emptyHighlightFogAll");
    paramsMap.put(1041, "enableAlphabeticSort");
    paramsMap.put(1042, "enableAnchor");
    paramsMap.put(1043, "enableConfidenceBands");
    paramsMap.put(1044, "enableDataOrderSort");
    paramsMap.put(1045, "enableExplainTheMark");
    paramsMap.put(1046, "enableFieldSort");
    paramsMap.put(1047, "enableSortDialogResize");
    paramsMap.put(1048, "enableSortFilters");
    paramsMap.put(1049, "enableInstantAnalytics");
    paramsMap.put(1050, "enableLines");
    paramsMap.put(1051, "enableManualSort");
    paramsMap.put(1052, "enableMarks");
    paramsMap.put(1053, "enableMultipleSelection");
    paramsMap.put(1054, "enableNestedSortEdit");
    paramsMap.put(1055, "enableNestedSortSelection");
    paramsMap.put(1056, "enablePaletteSelection");
    paramsMap.put(1057, "enablePrefetching");
    paramsMap.put(1058, "enableTooltips");
    paramsMap.put(1059, "endDataSourcePresModelUpdate");
    paramsMap.put(1060, "publishdsdialogProjectSortAscendingOrder");
    paramsMap.put(1061, "estimateNulls");
    paramsMap.put(1062, "exclude");
    paramsMap.put(1063, "excludeColor");
    paramsMap.put(1064, "excludeCubeDenorm");
    paramsMap.put(1065, "excludeLocalFunctions");
    paramsMap.put(1066, "exdFieldSelectionChanged");
    paramsMap.put(1067, "exportImageSheetAsDashboard");
    paramsMap.put(1068, "extensionGalleryEnabled");
    paramsMap.put(1069, "extensionIsFirstclass");
    paramsMap.put(1070, "extensionRequiresAuth");
    paramsMap.put(1071, "extensionNeedsToken");
    paramsMap.put(1072, "extensionRequiresConnectedServer");
    paramsMap.put(1073, "extensionIsSandboxed");
    paramsMap.put(1074, "extensionPermissionsGranted");
    paramsMap.put(1075, "extSvcConfigIsAuthEnabled");
    paramsMap.put(1076, "extSvcIsSecureConnection");
    paramsMap.put(1077, "extractFullRefresh");
    paramsMap.put(1078, "extractNeedsRefresh");
    paramsMap.put(1079, "extractPending");
    paramsMap.put(1080, "extractSelected");
    paramsMap.put(1081, "extractShouldAggregate");
    paramsMap.put(1082, "extractShouldExecuteOnClose");
    paramsMap.put(1083, "extractShouldIncrementalRefresh");
    paramsMap.put(1084, "extractShouldRollUpDates");
    paramsMap.put(1085, "federatableOnly");
    paramsMap.put(1086, "fileBaseDatasoruce");
    paramsMap.put(1087, "fieldSortOrder");
    paramsMap.put(1088, "fieldSupportsContains");
    paramsMap.put(1089, "fieldSupportsEndsWith");
    paramsMap.put(1090, "fieldSupportsStartsWith");
    paramsMap.put(1091, "fillAbove");
    paramsMap.put(1092, "fillBelow");
    paramsMap.put(1093, "fillZeroes");
    paramsMap.put(1094, "filterIsNamed");
    paramsMap.put(1095, "filterRelevantValuesOnly");
    paramsMap.put(1096, "focus");
    paramsMap.put(1097, "internalUse");
    paramsMap.put(1098, "forceBrowserRendering");
    paramsMap.put(1099, "forceCache");
    paramsMap.put(1100, "forceColorFromApp");
    paramsMap.put(1101, "forceConnectionAttempt");
    paramsMap.put(1102, "forceConsolidateInCommit");
    paramsMap.put(1103, "extractForceRefresh");
    paramsMap.put(1104, "forceInterceptZero");
    paramsMap.put(1105, "forceRelativeDate");
    paramsMap.put(1106, "forceReset");
    paramsMap.put(1107, "forceHighlightOn");
    paramsMap.put(1108, "forceUserToChoose");
    paramsMap.put(1109, "forceWholeDate");
    paramsMap.put(1110, "forecastSelected");
    paramsMap.put(1111, "forecastUseAutoSummarize");
    paramsMap.put(1112, "forJoin");
    paramsMap.put(1113, "forOmRelationshipCalc");
    paramsMap.put(1114, "formatDataValueLocally");
    paramsMap.put(1115, "formatIfColumn");
    paramsMap.put(1116, "formatIfParameter");
    paramsMap.put(1117, "geographicSearchDataLoaded");
    paramsMap.put(1118, "geographicSearchLoadDataAsync");
    paramsMap.put(1119, "groupByAll");
    paramsMap.put(1120, "hasAlias");
    paramsMap.put(1121, "hasAllMember");
    paramsMap.put(1122, "hasApply");
    paramsMap.put(1123, "hasBackgroundImage");
    paramsMap.put(1124, "hasBeenDismissed");
    paramsMap.put(1125, "hasCaption");
    paramsMap.put(1126, "hasCondition");
    paramsMap.put(1127, "hasConnectPermissions");
    paramsMap.put(1128, "hasDashboard");
    paramsMap.put(1129, "hasDependentDataSources");
    paramsMap.put(1130, "hasDownloadPermissions");
    paramsMap.put(1131, "hasDrill");
    paramsMap.put(1132, "hasExclude");
    paramsMap.put(1133, "hasFill");
    paramsMap.put(1134, "hasLabels");
    paramsMap.put(1135, "hasLimit");
    paramsMap.put(1136, "hasLine");
    paramsMap.put(1137, "hasModifiedAxes");
    paramsMap.put(1138, "hasNonRootCalculations");
    paramsMap.put(1139, "hasNoRowsAndNoColumns");
    paramsMap.put(1140, "hasObjectIdentifier");
    paramsMap.put(1141, "hasOnlyOneHierarchy");
    paramsMap.put(1142, "hasPattern");
    paramsMap.put(1143, "hasPublishGuidanceResults");
    paramsMap.put(1144, "hasDefaultContent");
    paramsMap.put(1145, "hasSelection");
    paramsMap.put(1146, "hasServerCredentials");
    paramsMap.put(1147, "hasSortFilters");
    paramsMap.put(1148, "hasSpace");
    paramsMap.put(1149, "hasStoredProcedure");
    paramsMap.put(1150, "hasStringCalculatedMeasures");
    paramsMap.put(1151, "hasTableCalcData");
    paramsMap.put(1152, "hasTitle");
    paramsMap.put(1153, "hasUsableSchema");
    paramsMap.put(1154, "hasUserSpecificContent");
    paramsMap.put(1155, "hasUnjoinedTable");
    paramsMap.put(1156, "hasVarArgs");
    paramsMap.put(1157, "hasVisitedWdcPage");
    paramsMap.put(1158, "hasVisual");
    paramsMap.put(1159, "hideNegativeValues");
    paramsMap.put(1160, "isIdentityFilter");
    paramsMap.put(1161, "ignoreAliases");
    paramsMap.put(1162, "ignoreDomain");
    paramsMap.put(1163, "ignoreSelection");
    paramsMap.put(1164, "includeAliasedExps");
    paramsMap.put(1165, "includeAliases");
    paramsMap.put(1166, "includeAllColumns");
    paramsMap.put(1167, "includeContext");
    paramsMap.put(1168, "includeDashboardPresModels");
    paramsMap.put(1169, "includeGeographicRoleSubmenu");
    paramsMap.put(1170, "includeItemSet");
    paramsMap.put(1171, "includeLocalFiles");
    paramsMap.put(1172, "includeOtherSelected");
    paramsMap.put(1173, "includeNulls");
    paramsMap.put(1174, "includeParent");
    // Last id mirrored by a field (s_includeSelections); ids 1176 and up in this method have no
    // field in the class.
    paramsMap.put(1175, "includeSelections");
    // The mirrored run ends at 1175; from here the names exist only as map values.
    paramsMap.put(1176, "includeSiblings");
    paramsMap.put(1177, "includeStories");
    paramsMap.put(1178, "includeSubfolders");
    paramsMap.put(1179, "includeVolatileProps");
    paramsMap.put(1180, "includesTag");
    paramsMap.put(1181, "infoLevelRepro");
    paramsMap.put(1182, "insertAfter");
    paramsMap.put(1183, "insertAtEnd");
    paramsMap.put(1184, "instantAnalyticsAllowed");
    paramsMap.put(1185, "intCoords");
    paramsMap.put(1186, "invalidatedLayout");
    paramsMap.put(1187, "isActive");
    paramsMap.put(1188, "isAddToFilterButtonChecked");
    paramsMap.put(1189, "isAllButtonVisible");
    paramsMap.put(1190, "isAllowedInCalcs");
    paramsMap.put(1191, "isAlternativeFederationEngine");
    paramsMap.put(1192, "isAnchored");
    paramsMap.put(1193, "isAppMapSource");
    paramsMap.put(1194, "isArchive");
    paramsMap.put(1195, "isAtEnd");
    paramsMap.put(1196, "isAttributeHierarchy");
    paramsMap.put(1197, "isAuthoringMode");
    paramsMap.put(1198, "isAuto");
    paramsMap.put(1199, "isAutoClear");
    paramsMap.put(1200, "isAutoColumn");
    paramsMap.put(1201, "isAutoGenerated");
    paramsMap.put(1202, "isAutoHidden");
    paramsMap.put(1203, "isAutoSelect");
    paramsMap.put(1204, "isAutoUpdate");
    paramsMap.put(1205, "isBold");
    paramsMap.put(1206, "isBorderVisible");
    paramsMap.put(1207, "isBoxplot");
    paramsMap.put(1208, "isCalledFromLayerControl");
    paramsMap.put(1209, "isCardinalityDetected");
    paramsMap.put(1210, "isCardinalityUnique");
    paramsMap.put(1211, "isCardinalityUniqueDisabled");
    paramsMap.put(1212, "isCardinalityMatch");
    paramsMap.put(1213, "isCardinalityMatchDisabled");
    paramsMap.put(1214, "isSecondCardinalityUnique");
    paramsMap.put(1215, "isSecondCardinalityMatch");
    paramsMap.put(1216, "isCapable");
    paramsMap.put(1217, "isCaseSensitive");
    paramsMap.put(1218, "isCaptured");
    paramsMap.put(1219, "isCentered");
    paramsMap.put(1220, "isChecked");
    paramsMap.put(1221, "isCloudFile");
    paramsMap.put(1222, "isColorDiverging");
    paramsMap.put(1223, "isColorStepped");
    paramsMap.put(1224, "isCombinedField");
    paramsMap.put(1225, "isConnected");
    paramsMap.put(1226, "isColumnConstant");
    paramsMap.put(1227, "isContextFilter");
    paramsMap.put(1228, "isContextMenuAllowed");
    paramsMap.put(1229, "isContinuous");
    paramsMap.put(1230, "isCopiableZoneSelected");
    paramsMap.put(1231, "isCopy");
    paramsMap.put(1232, "hasAllowAddNewDatasourceCapability");
    paramsMap.put(1233, "isCustomCalculation");
    paramsMap.put(1234, "isCustomPalette");
    paramsMap.put(1235, "isCustomSql");
    paramsMap.put(1236, "isCustomValueEnabled");
    paramsMap.put(1237, "isCustomZoneFriendlyName");
    paramsMap.put(1238, "isDataAlertConditionMet");
    paramsMap.put(1239, "isDataAlertDialogVisible");
    paramsMap.put(1240, "isDataBin");
    paramsMap.put(1241, "isDataGridVisible");
    paramsMap.put(1242, "isDatabase");
    paramsMap.put(1243, "isDbFilterInclusive");
    paramsMap.put(1244, "isDatasourceFilter");
    paramsMap.put(1245, "isDateTimeAnchor");
    paramsMap.put(1246, "isDateTimeField");
    paramsMap.put(1247, "isDefaultProject");
    paramsMap.put(1248, "isDesktop");
    paramsMap.put(1249, "isDragDrop");
    paramsMap.put(1250, "isDraggable");
    paramsMap.put(1251, "isEdDisabled");
    paramsMap.put(1252, "isExplainDataAvailable");
    paramsMap.put(1253, "isExternalUrl");
    paramsMap.put(1254, "isFirstClientRender");
    paramsMap.put(1255, "isFlexibleLayout");
    paramsMap.put(1256, "isHybridDataGridEnabled");
    paramsMap.put(1257, "isMarkAnimationEnabled");
    paramsMap.put(1258, "isMdxCalculation");
    paramsMap.put(1259, "isMetadata");
    paramsMap.put(1260, "isMetricsAuthoringPanelVisible");
    paramsMap.put(1261, "isWebDataTabViewSupported");
    paramsMap.put(1262, "isPublishedDatasourceReplacement");
    paramsMap.put(1263, "isDeadDrop");
    paramsMap.put(1264, "isDefault");
    paramsMap.put(1265, "isDeleteCalcConfirmed");
    paramsMap.put(1266, "isDeleteDrillpathConfirmed");
    paramsMap.put(1267, "isDimension");
    paramsMap.put(1268, "isDisabled");
    paramsMap.put(1269, "isDivider");
    paramsMap.put(1270, "isDropdownEnabled");
    paramsMap.put(1271, "isEmbedded");
    paramsMap.put(1272, "isEmpty");
    paramsMap.put(1273, "isExtensionCloseEvent");
    paramsMap.put(1274, "isExtensionDialog");
    paramsMap.put(1275, "isAddInEnabled");
    paramsMap.put(1276, "isInDrillPath");
    paramsMap.put(1277, "addInJsDebugginEnabled");
    paramsMap.put(1278, "addInPauseBeforeLoading");
    paramsMap.put(1279, "isAfeVisible");
    paramsMap.put(1280, "isAfeSelected");
    paramsMap.put(1281, "isDatetime");
    paramsMap.put(1282, "isDsHierarchical");
    paramsMap.put(1283, "isEditorOpen");
    paramsMap.put(1284, "isEditorResizable");
    paramsMap.put(1285, "isEndpointMovable");
    paramsMap.put(1286, "isExcludeButtonChecked");
    paramsMap.put(1287, "isExistingConnection");
    paramsMap.put(1288, "isExistingObject");
    paramsMap.put(1289, "isExtract");
    paramsMap.put(1290, "loadGlobal");
    paramsMap.put(1291, "isExtractFullRefreshDisabled");
    paramsMap.put(1292, "isExtractIncrementalRefreshDisabled");
    paramsMap.put(1293, "isExtractIncrementalRefreshEnable");
    paramsMap.put(1294, "isExtractMultipleTableDisabled");
    paramsMap.put(1295, "isExtractOnlyConnection");
    paramsMap.put(1296, "isExtractSelectionVisible");
    paramsMap.put(1297, "isExtractSingleTableSelected");
    paramsMap.put(1298, "isFederatable");
    paramsMap.put(1299, "isField");
    paramsMap.put(1300, "isFieldParameter");
    paramsMap.put(1301, "isFileTypeConnection");
    paramsMap.put(1302, "isFilterActionField");
    paramsMap.put(1303, "isFilterPresent");
    paramsMap.put(1304, "isFirstClassConnector");
    paramsMap.put(1305, "isFixedSize");
    paramsMap.put(1306, "isFirstLoad");
    paramsMap.put(1307, "isFloating");
    paramsMap.put(1308, "isFolded");
    paramsMap.put(1309, "isForceDirty");
    paramsMap.put(1310, "isForceManual");
    paramsMap.put(1311, "isForeignKey");
    paramsMap.put(1312, "isForInput");
    paramsMap.put(1313, "isForecastEnabled");
    paramsMap.put(1314, "isFullScan");
    // Last id in this part; AddParams1 goes on at 1316 with no gap.
    paramsMap.put(1315, "isFullStyling");
  }

    /**
     * Puts the 500 ids from 1316 to 1815 with no gaps; paramNames.get(1500), for example, gives
     * "marksLayerIsVisible". The puts for 1528 to 1531 run over two source lines each but are
     * still one entry apiece.
     */
    private static void AddParams1(Map<Integer, String> commands) {
        // Follows 1315 directly, so the first two parts form one unbroken range from 816 to 1815.
        commands.put(1316, "isGenerated");
        commands.put(1317, "isGeospatial");
        commands.put(1318, "isGlobal");
        commands.put(1319, "isGlobalNames");
        commands.put(1320, "isGrayed");
        commands.put(1321, "isGrayscale");
        commands.put(1322, "isGroup");
        commands.put(1323, "isHeaderMenu");
        commands.put(1324, "isHideableField");
        commands.put(1325, "isHiddenNlg");
        commands.put(1326, "isHierarchicalDatasource");
        commands.put(1327, "isHierarchy");
        commands.put(1328, "isHierarchySingleSelect");
        commands.put(1329, "isHighlightAllowed");
        commands.put(1330, "isHighlightEnabled");
        commands.put(1331, "isHighlightField");
        commands.put(1332, "isHorizontal");
        commands.put(1333, "isImageEnabled");
        commands.put(1334, "isInDefault");
        commands.put(1335, "isJson");
        commands.put(1336, "isLayerSelectionDisabled");
        commands.put(1337, "isInPrimaryDataSource");
        commands.put(1338, "isInner");
        commands.put(1339, "isInstance");
        commands.put(1340, "isInvalid");
        commands.put(1341, "isInvalidCalcOnDg");
        commands.put(1342, "isItalics");
        commands.put(1343, "isJoinAreaVisible");
        commands.put(1344, "isLabels");
        commands.put(1345, "isLayerControlButtonAllowed");
        commands.put(1346, "isLayerControlButtonEnabled");
        commands.put(1347, "isLayered");
        commands.put(1348, "isLeft");
        commands.put(1349, "isLegacy");
        commands.put(1350, "isLevel");
        commands.put(1351, "isLevelOrLevelIdentity");
        commands.put(1352, "isLimited");
        commands.put(1353, "isLink");
        commands.put(1354, "isLinked");
        commands.put(1355, "isLiveConnectionAllowed");
        commands.put(1356, "isMap");
        commands.put(1357, "isMeasure");
        commands.put(1358, "isMerge");
        commands.put(1359, "isMessageSourceRemote");
        commands.put(1360, "isMetricsAuthoringMode");
        commands.put(1361, "isMetricsEnabled");
        commands.put(1362, "isMaxOpen");
        commands.put(1363, "isMinOpen");
        commands.put(1364, "isMissingFromExtract");
        commands.put(1365, "isMobile");
        commands.put(1366, "isMobileEnabledInPreview");
        commands.put(1367, "isModified");
        commands.put(1368, "isNew");
        commands.put(1369, "isNewCloudFileDataSource");
        commands.put(1370, "isNewZone");
        commands.put(1371, "isNone");
        commands.put(1372, "isNullSelected");
        commands.put(1373, "isOfflineMode");
        commands.put(1374, "isPreAqlBin");
        commands.put(1375, "isOnWorkbookOpen");
        commands.put(1376, "isOpaque");
        commands.put(1377, "isOrphaned");
        commands.put(1378, "isOverlay");
        commands.put(1379, "isOverride");
        commands.put(1380, "isPageLoading");
        commands.put(1381, "isParameterDataSource");
        commands.put(1382, "isParameterSelected");
        commands.put(1383, "isParameterSelectedOnFrom");
        commands.put(1384, "isParameterSelectedOnTo");
        commands.put(1385, "isPatternBased");
        commands.put(1386, "isPinned");
        commands.put(1387, "isPresentationModeDoc");
        commands.put(1388, "isPublishAllowed");
        commands.put(1389, "isPublishAs");
        commands.put(1390, "isRuntimeInitialDatastoreRequired");
        commands.put(1391, "isDowngradeToPublishRequired");
        commands.put(1392, "isPrimary");
        commands.put(1393, "isPrimaryKey");
        commands.put(1394, "isPublished");
        commands.put(1395, "isPunctuation");
        commands.put(1396, "isQuantitative");
        commands.put(1397, "isQuickTableCalc");
        commands.put(1398, "isRadioOn");
        commands.put(1399, "isReconnect");
        commands.put(1400, "isRecursive");
        commands.put(1401, "isReferenced");
        commands.put(1402, "isRowRemovalAllowed");
        commands.put(1403, "isRenderCapable");
        commands.put(1404, "isReversed");
        commands.put(1405, "isReverseOrder");
        commands.put(1406, "isRightDrag");
        commands.put(1407, "isRowLabels");
        commands.put(1408, "isPercentage");
        commands.put(1409, "isSalesforceInConnection");
        commands.put(1410, "isScaled");
        commands.put(1411, "isSecondaryField");
        commands.put(1412, "isSelected");
        commands.put(1413, "isSelectedItem");
        commands.put(1414, "isSelectionDisabled");
        commands.put(1415, "isSevere");
        commands.put(1416, "isShiftDrag");
        commands.put(1417, "isSingleLabel");
        commands.put(1418, "isSingleSelect");
        commands.put(1419, "isSingleSelectMode");
        commands.put(1420, "isSingleSelection");
        commands.put(1421, "isSorted");
        commands.put(1422, "isSortZoneTabOrderEnabled");
        commands.put(1423, "isSpecial");
        commands.put(1424, "isSplashScreen");
        commands.put(1425, "isStoryEmpty");
        commands.put(1426, "isStrikeThrough");
        commands.put(1427, "isSuccessful");
        commands.put(1428, "isSvgImage");
        commands.put(1429, "isSummaryTable");
        commands.put(1430, "isTableauMapSource");
        commands.put(1431, "isTableCalc");
        commands.put(1432, "isTableCleaningSubtable");
        commands.put(1433, "isTableFilterInclusive");
        commands.put(1434, "isTableRanked");
        commands.put(1435, "isTemporary");
        commands.put(1436, "isTimeIntelligence");
        commands.put(1437, "isTitleVisible");
        commands.put(1438, "isTiled");
        commands.put(1439, "isTopLevel");
        commands.put(1440, "isTopToggled");
        commands.put(1441, "isTrimmed");
        commands.put(1442, "isTypeinFinished");
        commands.put(1443, "isTypeInPill");
        commands.put(1444, "isUrlActionField");
        commands.put(1445, "isUnderlined");
        commands.put(1446, "isUnion");
        commands.put(1447, "isUnionAllowed");
        commands.put(1448, "isUnionReplacement");
        commands.put(1449, "isUnnamed");
        commands.put(1450, "isUsed");
        commands.put(1451, "isUserDefinedAttribute");
        commands.put(1452, "isUserResponded");
        commands.put(1453, "isValid");
        commands.put(1454, "isValidArkLang");
        commands.put(1455, "isValidDateRange");
        commands.put(1456, "isValidObject");
        commands.put(1457, "isValidWdcPage");
        commands.put(1458, "usesDeprecatedWdclib");
        commands.put(1459, "isValidSql");
        commands.put(1460, "isVaryingAttributeDimension");
        commands.put(1461, "isVertical");
        commands.put(1462, "isViewModified");
        commands.put(1463, "isVisuallyCat");
        commands.put(1464, "isVizInTooltip");
        commands.put(1465, "isWeb");
        commands.put(1466, "isWhite");
        commands.put(1467, "isWorldNew");
        commands.put(1468, "isXAxis");
        commands.put(1469, "isViewSaveNeeded");
        commands.put(1470, "isInExtent");
        commands.put(1471, "isZoneInGroup");
        commands.put(1472, "isZoneVisibilityFromValueChecked");
        commands.put(1473, "keepAspectRatio");
        commands.put(1474, "keepFieldFilters");
        commands.put(1475, "labelLineEndFirst");
        commands.put(1476, "labelLineEndLast");
        commands.put(1477, "labelMarkMax");
        commands.put(1478, "labelMarkMin");
        commands.put(1479, "layerControlResetButtonIsVisible");
        commands.put(1480, "lockAspectRatio");
        commands.put(1481, "loopPlayback");
        commands.put(1482, "lossyImages");
        commands.put(1483, "isMakeGlobal");
        commands.put(1484, "manualAdd");
        commands.put(1485, "manualSortOnly");
        commands.put(1486, "mapDataLayerIsEnabled");
        commands.put(1487, "mapLayerGroupIsEnabled");
        commands.put(1488, "mapLayerGroupIsVisible");
        commands.put(1489, "mapForceMapsToOffline");
        commands.put(1490, "mapboxDefaultStyleSelected");
        commands.put(1491, "mapboxUrlParseSuccessful");
        commands.put(1492, "clientRequestsMapTiles");
        commands.put(1493, "mapHasValidLayer");
        commands.put(1494, "mapLayerResetButtonIsVisible");
        commands.put(1495, "mapWrap");
        commands.put(1496, "showAttribution");
        commands.put(1497, "mapSourceNameIsAvailable");
        commands.put(1498, "markLabelsVisibilityChanged");
        commands.put(1499, "marksLayerIsSelectable");
        commands.put(1500, "marksLayerIsVisible");
        commands.put(1501, "markMissing");
        commands.put(1502, "membersLoaded");
        commands.put(1503, "metricDataValueIsSpecial");
        commands.put(1504, "useMinNames");
        commands.put(1505, "modelsTime");
        commands.put(1506, "moveReferenceLineUp");
        commands.put(1507, "multiDataSources");
        commands.put(1508, "navArrowsVisible");
        commands.put(1509, "nestedProjectsPermissionsIncluded");
        commands.put(1510, "networkEnabledExtensionsAllowed");
        commands.put(1511, "nlAskDataUsageDashboard");
        commands.put(1512, "nlAskDataPerformanceDashboard");
        commands.put(1513, "nlCreateDataRole");
        commands.put(1514, "nlEditFieldDescription");
        commands.put(1515, "nlFeedbackToCurator");
        commands.put(1516, "nlFieldIndexingSettings");
        commands.put(1517, "nlKeyPhrases");
        commands.put(1518, "nlMetaDataInheritance");
        commands.put(1519, "nlRandomDataserver");
        commands.put(1520, "nlSemanticsServiceCustomDataRole");
        commands.put(1521, "nlSemanticsServiceRestApi");
        commands.put(1522, "nlpDashboardObject");
        commands.put(1523, "nlpLensesSp0");
        commands.put(1524, "nlpLensesSp2");
        commands.put(1525, "nlpLensContentType");
        commands.put(1526, "nlpTagifySemanticsEndpoints");
        commands.put(1527, "nlpViewerEnablement");
        // The line break inside this call does not split the string; the whole long name is one
        // value for id 1528.
        commands.put(1528,
                "numberFormattingHybridParameterDialogFeatureFlagIsEnabled");
        commands.put(1529,
                "numberFormattingHybridParameterDialogNegativeValuesFeatureFlagIsEnabled");
        commands.put(1530,
                "numberFormattingHybridParameterDialogTelemetryFeatureFlagIsEnabled");
        commands.put(1531,
                "numberFormattingHybridParameterDialogLocaleFeatureFlagIsEnabled");
        commands.put(1532, "nlObjectModelAskData");
        commands.put(1533, "oemHasSplashScreen");
        commands.put(1534, "okToCloseUnion");
        commands.put(1535, "onClearSpecified");
        commands.put(1536, "oneWayBrushing");
        commands.put(1537, "onlyAggregations");
        commands.put(1538, "onlyShowDateBins");
        commands.put(1539, "openSearchEnabled");
        commands.put(1540, "overrideAllowed");
        commands.put(1541, "overrideStackDumper");
        commands.put(1542, "overwriteDatasource");
        commands.put(1543, "overwriteMapService");
        commands.put(1544, "autoColorLines");
        commands.put(1545, "autoColorMarks");
        commands.put(1546, "historyFade");
        commands.put(1547, "percentageBands");
        commands.put(1548, "percentilesAllowed");
        commands.put(1549, "preventCloseRelationshipEditor");
        commands.put(1550, "previewBarIsVisible");
        commands.put(1551, "publishFailed");
        commands.put(1552, "publishWithRemoteQueryAgent");
        commands.put(1553, "previousSheet");
        commands.put(1554, "promptDeleteSheetsWithVizInTooltip");
        commands.put(1555, "promptNeeded");
        commands.put(1556, "quantilesAllowed");
        commands.put(1557, "quantitativeFieldInCols");
        commands.put(1558, "quantitativeFieldInRows");
        commands.put(1559, "quickFilterIsModified");
        commands.put(1560, "radialDistanceHitTest");
        commands.put(1561, "refLineSelected");
        commands.put(1562, "refreshableDomainOptionSelected");
        commands.put(1563, "refreshableParameterRangesFeatureFlagIsEnabled");
        commands.put(1564, "relativeDateFilterDoesNotUseTime");
        commands.put(1565, "removedSheets");
        commands.put(1566, "imagesAsUrls");
        commands.put(1567, "renderOnTop");
        commands.put(1568, "renderMapsClientSide");
        commands.put(1569, "repeatHeadersLegends");
        commands.put(1570, "replaceActiveConfig");
        commands.put(1571, "replaceActiveZone");
        commands.put(1572, "replaceDatasourceAfterPublish");
        commands.put(1573, "replaceDatasourceFailed");
        commands.put(1574, "replaceTde");
        commands.put(1575, "requireSelection");
        commands.put(1576, "requiresDbVariables");
        commands.put(1577, "requiresFieldList");
        commands.put(1578, "rerunExplanations");
        commands.put(1579, "restartEveryFieldIsInvalid");
        commands.put(1580, "rightJustify");
        commands.put(1581, "rollbackOnError");
        commands.put(1582, "runOnSingleSelectIsVisible");
        commands.put(1583, "runOnSingleSelectIsChecked");
        commands.put(1584, "runtimeDatastoreAborted");
        commands.put(1585, "saveEnabled");
        commands.put(1586, "savePasswordAllowed");
        commands.put(1587, "scopeIsolation");
        commands.put(1588, "selectionRequired");
        commands.put(1589, "selectionChanged");
        commands.put(1590, "selectSchemna");
        commands.put(1591, "semanticsServiceDataRoleConnections");
        commands.put(1592, "sendDatesAsIntegers");
        commands.put(1593, "semanticsServiceEditableDataRole");
        commands.put(1594, "sendNotifications");
        commands.put(1595, "setActive");
        commands.put(1596, "setDefault");
        commands.put(1597, "sheetChanged");
        commands.put(1598, "isDashboard");
        commands.put(1599, "isStory");
        commands.put(1600, "shouldAllowDeletionOfAllVisibleSheets");
        commands.put(1601, "shouldAlwaysDisplayAlias");
        commands.put(1602, "shouldAutoCapture");
        commands.put(1603, "shouldAutoRevert");
        commands.put(1604, "shouldChangeUiMode");
        commands.put(1605, "shouldConvertSpecialValues");
        commands.put(1606, "shouldDeaggregateMeasures");
        commands.put(1607, "shouldDisplay");
        commands.put(1608, "shouldDisplaySaveDatasourceDialog");
        commands.put(1609, "shouldDrill");
        commands.put(1610, "shouldEnableLastUpdated");
        commands.put(1611, "shouldForceConnectionAttempt");
        commands.put(1612, "shouldIncludeAllDataSources");
        commands.put(1613, "shouldIncludeHiddenFields");
        commands.put(1614, "shouldIncludeUnnamedCalcs");
        commands.put(1615, "shouldLocalize");
        commands.put(1616, "shouldRefreshDs");
        commands.put(1617, "shouldScaleMarksInAxisUnits");
        commands.put(1618, "shouldSeedCredentials");
        commands.put(1619, "shouldShowDataSourceConnectionError");
        commands.put(1620, "shouldShowDistance");
        commands.put(1621, "shouldShowFeedbackDialog");
        commands.put(1622, "shouldShowHiddenField");
        commands.put(1623, "shouldShowInSchemaViewer");
        commands.put(1624, "shouldShowMapScale");
        commands.put(1625, "shouldShowPercentage");
        commands.put(1626, "shouldShowSortControls");
        commands.put(1627, "shouldShowStats");
        commands.put(1628, "shouldShowWildcard");
        commands.put(1629, "shouldSkipUnchangedDataSources");
        commands.put(1630, "shouldUrlEscape");
        commands.put(1631, "shouldUpdateDomInfo");
        commands.put(1632, "showAddToFilterButton");
        commands.put(1633, "showAliases");
        commands.put(1634, "showAllPages");
        commands.put(1635, "showApplyButton");
        commands.put(1636, "showApplyAndCancelButtons");
        commands.put(1637, "showAuthenticationOptions");
        commands.put(1638, "showAuthenticationSetting");
        commands.put(1639, "showAuto");
        commands.put(1640, "showBoldOption");
        commands.put(1641, "showButtons");
        commands.put(1642, "showCaption");
        commands.put(1643, "showColorLegend");
        commands.put(1644, "showDataGridInlineRename");
        commands.put(1645, "showDetailMessages");
        commands.put(1646, "showDevelopmentDiagnostics");
        commands.put(1647, "showDate");
        commands.put(1648, "showDownloadInsteadOfExportIcon");
        commands.put(1649, "showDragLabel");
        commands.put(1650, "showDropMeasures");
        commands.put(1651, "showEmbedAll");
        commands.put(1652, "showEntireImage");
        commands.put(1653, "showExcludeButton");
        commands.put(1654, "showFloatingZoomToolbar");
        commands.put(1655, "showFilter");
        commands.put(1656, "showFormatter");
        commands.put(1657, "showFullSchedules");
        commands.put(1658, "showGeographicSearch");
        commands.put(1659, "showGoToSheetAction");
        commands.put(1660, "showUrlAction");
        commands.put(1661, "showHiddenFields");
        commands.put(1662, "showHistoryControls");
        commands.put(1663, "showIncludeLocalFiles");
        commands.put(1664, "showIncludeOtherOption");
        commands.put(1665, "showIncludeSelections");
        commands.put(1666, "showIncrSchedules");
        commands.put(1667, "showInnermostLevel");
        commands.put(1668, "showItalicsOption");
        commands.put(1669, "showLegend");
        commands.put(1670, "showLockedPermissionsIcon");
        commands.put(1671, "showManageDatasources");
        commands.put(1672, "showLayerControl");
        commands.put(1673, "showMapLegend");
        commands.put(1674, "showMapScale");
        commands.put(1675, "showMappedFilterColumns");
        commands.put(1676, "showName");
        commands.put(1677, "showNone");
        commands.put(1678, "showPagePlayback");
        commands.put(1679, "showPageReadout");
        commands.put(1680, "showPageSlider");
        commands.put(1681, "showParent");
        commands.put(1682, "showPercentages");
        commands.put(1683, "showPredictionIntervals");
        commands.put(1684, "showPublishedDatasources");
        commands.put(1685, "showWorkbookOptimizer");
        commands.put(1686, "showRelativeDatePicker");
        commands.put(1687, "showRelDatePicker");
        commands.put(1688, "showReplaceDatasource");
        commands.put(1689, "showSeparator");
        commands.put(1690, "showShapeLegend");
        commands.put(1691, "showSizeLegend");
        commands.put(1692, "showShelf");
        commands.put(1693, "showStructure");
        commands.put(1694, "showSyncClientAdvisory");
        commands.put(1695, "showSyncClientOptions");
        commands.put(1696, "showTabsAllowed");
        commands.put(1697, "showTime");
        commands.put(1698, "showTitle");
        commands.put(1699, "showTransparencySlider");
        commands.put(1700, "showUnderlineOption");
        commands.put(1701, "showUserThumbnailOptions");
        commands.put(1702, "sidePaneVisible");
        commands.put(1703, "showView");
        commands.put(1704, "showViews");
        commands.put(1705, "showingPageLoadError");
        commands.put(1706, "suspressAliases");
        commands.put(1707, "supressThousandsSeparator");
        commands.put(1708, "singleSelectOnly");
        commands.put(1709, "skipConnectAction");
        commands.put(1710, "skipIfActive");
        commands.put(1711, "skipRefresh");
        commands.put(1712, "skipValidation");
        commands.put(1713, "skipped");
        commands.put(1714, "sortAscending");
        commands.put(1715, "sortFieldIsInvalid");
        commands.put(1716, "sortModeIsAuto");
        commands.put(1717, "sortFiltersApplied");
        commands.put(1718, "splitOnEdgeSnap");
        commands.put(1719, "standardConnectionDisabled");
        commands.put(1720, "standardDeviationAllowed");
        commands.put(1721, "state");
        commands.put(1722, "supportTrailOptions");
        commands.put(1723, "storedProcDisabled");
        commands.put(1724, "storedProcsDropable");
        commands.put(1725, "storyIsEmpty");
        commands.put(1726, "storyPointIsEmpty");
        commands.put(1727, "successfulSave");
        commands.put(1728, "successfulOpen");
        commands.put(1729, "supportXAxis");
        commands.put(1730, "supportYAxis");
        commands.put(1731, "supportsCenterAlignment");
        commands.put(1732, "supportsDatabaseFilters");
        commands.put(1733, "supportsRightAlignment");
        commands.put(1734, "supportsTableFilters");
        commands.put(1735, "supportsWebZones");
        commands.put(1736, "suppressSwitchTab");
        commands.put(1737, "symmetric");
        commands.put(1738, "synonymIsValid");
        commands.put(1739, "tabsAllowed");
        commands.put(1740, "allowMarksLabelsIsEnabled");
        commands.put(1741, "allowMarksLabelsOverlapIsVisible");
        commands.put(1742, "showMarkLabelsIsEnabled");
        commands.put(1743, "showMarkLabelsIsChecked");
        commands.put(1744, "labelMinimumValueIsChecked");
        commands.put(1745, "labelMaximumValueIsChecked");
        commands.put(1746, "labelStartOfLineIsChecked");
        commands.put(1747, "labelEndOfLineIsChecked");
        commands.put(1748, "titleInline");
        commands.put(1749, "toggleHighlight");
        commands.put(1750, "topLevelProject");
        commands.put(1751, "oldFormat");
        commands.put(1752, "trendLineSelected");
        commands.put(1753, "truncDate");
        commands.put(1754, "tupleSelected");
        commands.put(1755, "uiAutomationDidPageLoad");
        commands.put(1756, "uiAutomationIsChecked");
        commands.put(1757, "uiAutomationIsEnabled");
        commands.put(1758, "uiAutomationIsItemExpanded");
        commands.put(1759, "uiAutomationIsEventProcessed");
        commands.put(1760, "uiAutomationIsFocused");
        commands.put(1761, "uiAutomationIsFound");
        commands.put(1762, "uiAutomationIsReadonly");
        commands.put(1763, "uiAutomationIsSelected");
        commands.put(1764, "updateAllPanes");
        commands.put(1765, "updateDsCaptionOnly");
        commands.put(1766, "updateDataQualityWarnings");
        commands.put(1767, "updateModelFromParams");
        commands.put(1768, "updateShelves");
        commands.put(1769, "updatesUseContext");
        commands.put(1770, "upgradeDocumentVersion");
        commands.put(1771, "upsertSynonymsDidSucceed");
        commands.put(1772, "useAliases");
        commands.put(1773, "useAltTextAsToolTip");
        commands.put(1774, "useBlankForNull");
        commands.put(1775, "useCalculationEditor");
        commands.put(1776, "useCenterValue");
        commands.put(1777, "useCopyCommand");
        commands.put(1778, "useColor");
        commands.put(1779, "useCustomMarkSize");
        commands.put(1780, "useDarkIcons");
        commands.put(1781, "useDatastoreMinNames");
        commands.put(1782, "useInitialDomainType");
        commands.put(1783, "useEndValue");
        commands.put(1784, "useForOverlayHitTest");
        commands.put(1785, "useFullColorRange");
        commands.put(1786, "useFullDomain");
        commands.put(1787, "useInlineImages");
        commands.put(1788, "useLegacyExperience");
        commands.put(1789, "useMeasures");
        commands.put(1790, "useNestedSort");
        commands.put(1791, "useNewQuickFilters");
        commands.put(1792, "useNotificationReturn");
        commands.put(1793, "useParameters");
        commands.put(1794, "usePublishedDataSourceInWorkbook");
        commands.put(1795, "useQuickSortStateCache");
        commands.put(1796, "userContentWebViewWebZonesEnabled");
        commands.put(1797, "userProvidedAnchoringRule");
        commands.put(1798, "userSetLayout");
        commands.put(1799, "useSelector");
        commands.put(1800, "useSignificantDigits");
        commands.put(1801, "useSpecialStrings");
        commands.put(1802, "useStartValue");
        commands.put(1803, "useStylingComponentsContract");
        commands.put(1804, "useSubCommandDispatcher");
        commands.put(1805, "useTabs");
        commands.put(1806, "useTabletAsDefaultPreview");
        commands.put(1807, "useTargetPoint");
        commands.put(1808, "useUsLocale");
        commands.put(1809, "useYAxis");
        commands.put(1810, "vizData82");
        commands.put(1811, "wasAuthorizationDenied");
        commands.put(1812, "wasCanceled");
        commands.put(1813, "webClientShouldUpdateLabelInfo");
        commands.put(1814, "wmsConnectionSuccessful");
        // Last id in this part; AddParams2 starts at 1816, so the range from 816 to 1816 has no
        // holes.
        commands.put(1815, "wmsShouldUseTiles");
    }

    /**
     * Puts 500 ids from 1816 to 2318; 1967, 1970 and 1974 are left out, so a lookup of those gives
     * null. Ids 1852 to 1966 and 1968 to 2198 repeat the values of the fields from
     * s_resetNewFilter onward.
     */
    private static void AddParams2(Map<Integer, String> resultMap)
    {
        resultMap.put(1816, "waitForImages");
        resultMap.put(1817, "wantDomain");
        resultMap.put(1818, "workbookIsDraft");
        resultMap.put(1819, "workbookModified");
        resultMap.put(1820, "workbookDraftSwitchToDataTabFailed");
        resultMap.put(1821, "wrapLegends");
        resultMap.put(1822, "zoomIn");
        resultMap.put(1823, "showMarkLabels");
        resultMap.put(1824, "isFontBold");
        resultMap.put(1825, "isFontItalic");
        resultMap.put(1826, "isFontUnderlined");
        resultMap.put(1827, "hasDuplicates");
        resultMap.put(1828, "incrementCheckboxIsChecked");
        resultMap.put(1829, "maxCheckboxIsChecked");
        resultMap.put(1830, "minCheckboxIsChecked");
        resultMap.put(1831, "isDuplicate");
        resultMap.put(1832, "isEditingValue");
        resultMap.put(1833, "restrictDataType");
        resultMap.put(1834, "enableIncludeZero");
        resultMap.put(1835, "enableSymLog");
        resultMap.put(1836, "enableSynchronizeDualAxes");
        resultMap.put(1837, "enableShowTimes");
        resultMap.put(1838, "enableTickMarksTab");
        resultMap.put(1839, "isTemporal");
        resultMap.put(1840, "shouldIncludeZero");
        resultMap.put(1841, "shouldReverseAxis");
        resultMap.put(1842, "shouldShowTimes");
        resultMap.put(1843, "useAutomaticSubtitle");
        resultMap.put(1844, "useAutomaticTitle");
        resultMap.put(1845, "allSelected");
        resultMap.put(1846, "autoCommit");
        resultMap.put(1847, "cacheOnly");
        resultMap.put(1848, "includeData");
        resultMap.put(1849, "isPatternExclusive");
        resultMap.put(1850, "isSearchable");
        resultMap.put(1851, "isSelectionExclusive");
        // Start of the second run that fields repeat, beginning with s_resetNewFilter.
        resultMap.put(1852, "resetNewFilter");
        resultMap.put(1853, "useAllWhenManualEmpty");
        resultMap.put(1854, "useAllWhenPatternEmpty");
        resultMap.put(1855, "groupByDrillDown");
        resultMap.put(1856, "groupByTable");
        resultMap.put(1857, "includeGroups");
        resultMap.put(1858, "includePendingState");
        resultMap.put(1859, "includeFieldMenus");
        resultMap.put(1860, "includeFormattedValues");
        resultMap.put(1861, "includeColumnInstances");
        resultMap.put(1862, "includeAdhocCalcs");
        resultMap.put(1863, "includeHiddenInvalidFields");
        resultMap.put(1864, "includeNonExtractedColumns");
        resultMap.put(1865, "includeCalculatedFieldFormulas");
        resultMap.put(1866, "setDataPreviewCustomFieldOrder");
        resultMap.put(1867, "customSplitAllowSplitFromRight");
        resultMap.put(1868, "isChanged");
        resultMap.put(1869, "showFontColorPicker");
        resultMap.put(1870, "showFontFamilyPicker");
        resultMap.put(1871, "showFontSizePicker");
        resultMap.put(1872, "showFontStyleButtons");
        resultMap.put(1873, "showLineForAll");
        resultMap.put(1874, "showLineForColumn");
        resultMap.put(1875, "showLineForRow");
        resultMap.put(1876, "showLinePatternPicker");
        resultMap.put(1877, "showLineTransparency");
        resultMap.put(1878, "showLineWidthPicker");
        resultMap.put(1879, "canBeAuto");
        resultMap.put(1880, "canBeNone");
        resultMap.put(1881, "canMatchMarkColor");
        resultMap.put(1882, "hasOpacity");
        resultMap.put(1883, "includeAllHidden");
        resultMap.put(1884, "includeCurrent");
        resultMap.put(1885, "isIncluded");
        resultMap.put(1886, "isRelative");
        resultMap.put(1887, "isSecondaryAllowed");
        resultMap.put(1888, "nullIfIncomplete");
        resultMap.put(1889, "isCalcAssistanceEnabled");
        resultMap.put(1890, "useSecondaryCalc");
        resultMap.put(1891, "canLoad");
        resultMap.put(1892, "descriptionOnly");
        resultMap.put(1893, "areAliasesSupported");
        resultMap.put(1894, "areRefColumnsSupported");
        resultMap.put(1895, "isAggregated");
        resultMap.put(1896, "isExportSupported");
        resultMap.put(1897, "isMeasureNames");
        resultMap.put(1898, "isSummarySupported");
        resultMap.put(1899, "isTopNSupported");
        resultMap.put(1900, "isFetchByObjectSupported");
        resultMap.put(1901, "isUnderlyingSupported");
        resultMap.put(1902, "onlyExportSummary");
        resultMap.put(1903, "showAllFields");
        resultMap.put(1904, "useTablePtrs");
        resultMap.put(1905, "onlyFetchSummary");
        resultMap.put(1906, "isShowFieldsSupported");
        resultMap.put(1907, "isDeviceLayoutCustomized");
        resultMap.put(1908, "isDeviceSizeCustomized");
        resultMap.put(1909, "isDeviceLayoutAutogenerated");
        resultMap.put(1910, "isDeviceSupportedByMobileApp");
        resultMap.put(1911, "isPortrait");
        resultMap.put(1912, "isPortraitByDefault");
        resultMap.put(1913, "isUserCustomFormat");
        resultMap.put(1914, "shouldDisplayRebuildExtractMessage");
        resultMap.put(1915, "enableCustomStartOfWeek");
        resultMap.put(1916, "enableCustomFiscalYearStart");
        resultMap.put(1917, "enableCustomDateFormat");
        resultMap.put(1918, "needsConnectPrompt");
        resultMap.put(1919, "needsCloseDsErrorPrompt");
        resultMap.put(1920, "clearCurrentSelection");
        resultMap.put(1921, "hasContains");
        resultMap.put(1922, "hasEndsWith");
        resultMap.put(1923, "hasReplaceSelection");
        resultMap.put(1924, "hasStartsWith");
        resultMap.put(1925, "isLeafSelectionOnly");
        resultMap.put(1926, "replaceSelection");
        resultMap.put(1927, "isColorPaletteCustomized");
        resultMap.put(1928, "reversePaletteOrder");
        resultMap.put(1929, "triedToConnect");
        resultMap.put(1930, "scaleMarksInAxisUnits");
        resultMap.put(1931, "showMarkSizingOptions");
        resultMap.put(1932, "useSizeFieldCaption");
        resultMap.put(1933, "isLicensedAndRegistered");
        resultMap.put(1934, "isTableauRunning");
        resultMap.put(1935, "setNewDatasourceActive");
        resultMap.put(1936, "allowCustomLabel");
        resultMap.put(1937, "isMostRecentModeValid");
        resultMap.put(1938, "mustShowLabels");
        resultMap.put(1939, "showRunningOrderLabels");
        resultMap.put(1940, "isDroppedFile");
        resultMap.put(1941, "isInitialized");
        resultMap.put(1942, "includeDashboard");
        resultMap.put(1943, "childrenCanResize");
        resultMap.put(1944, "displayExportAsDetail");
        resultMap.put(1945, "isSuppressed");
        resultMap.put(1946, "isCoordinator");
        resultMap.put(1947, "resultsAreRelevant");
        resultMap.put(1948, "shouldRefreshSemanticModel");
        // Last id before the field order and the id order part (see s_includedSheetValues).
        resultMap.put(1949, "shouldSwapAxes");
        resultMap.put(1950, "nlpDatavalueBool");
        resultMap.put(1951, "nlpFieldIsHidden");
        resultMap.put(1952, "nlpFieldIsInvalid");
        resultMap.put(1953, "nlpFieldIsAutogenerated");
        resultMap.put(1954, "nlpFieldValueIsNull");
        resultMap.put(1955, "nlpIndexingDisabled");
        resultMap.put(1956, "nlpLinkDeleted");
        resultMap.put(1957, "ncvBoolean");
        resultMap.put(1958, "successfulSlackPost");
        resultMap.put(1959, "densityRecompute");
        resultMap.put(1960, "skippedUd");
        resultMap.put(1961, "skippedUm");
        resultMap.put(1962, "explainAllFields");
        resultMap.put(1963, "explainDataUatuIntegrationFeatureFlag");
        resultMap.put(1964, "enableExplainDataForViewers");
        resultMap.put(1965, "viewDataButtonEnabled");
        resultMap.put(1966, "viewDataPermissionEnabled");
        // Id 1967 is skipped just above, so paramNames.get(1967) is null; this entry matches
        // s_boolMap.
        resultMap.put(1968, "boolMap");
        resultMap.put(1969, "canFastFilterMap");
        // Id 1970 is skipped, so paramNames.get(1970) is null.
        resultMap.put(1971, "checkedMenuItems");
        // Matches s_includedSheetValues, whose field sits earlier in the class than this id
        // suggests.
        resultMap.put(1972, "includedSheetValues");
        resultMap.put(1973, "sortOrderVector");
        // Id 1974 is skipped, so paramNames.get(1974) is null; from here the ids run in step with
        // the fields again.
        resultMap.put(1975, "accessToken");
        resultMap.put(1976, "actionName");
        resultMap.put(1977, "actionSourceText");
        resultMap.put(1978, "actionTypeAsString");
        // Written with an underscore; matches s_activeTab.
        resultMap.put(1979, "active_tab");
        resultMap.put(1980, "addInFeatureName");
        resultMap.put(1981, "addInId");
        resultMap.put(1982, "addInInstanceId");
        resultMap.put(1983, "addInName");
        resultMap.put(1984, "addInLocale");
        resultMap.put(1985, "addInLanguage");
        resultMap.put(1986, "aggregationDisplayName");
        resultMap.put(1987, "analyticsExtensionTableScriptText");
        resultMap.put(1988, "animationDurationDescription");
        resultMap.put(1989, "cloudProvider");
        resultMap.put(1990, "extensionAuthorName");
        resultMap.put(1991, "extensionAuthorWebsite");
        resultMap.put(1992, "extensionVersion");
        resultMap.put(1993, "extensionManifestPath");
        resultMap.put(1994, "extensionManifestContents");
        resultMap.put(1995, "extensionUrl");
        resultMap.put(1996, "apiVersion");
        resultMap.put(1997, "altText");
        resultMap.put(1998, "anchorDate");
        resultMap.put(1999, "annotationRes");
        resultMap.put(2000, "readId");
        resultMap.put(2001, "annotationText");
        resultMap.put(2002, "archiveDirectory");
        resultMap.put(2003, "archiveFullPath");
        resultMap.put(2004, "atTheLevelInvalidFieldCaption");
        resultMap.put(2005, "attribute");
        resultMap.put(2006, "acSubstring");
        resultMap.put(2007, "autosaveFileId");
        resultMap.put(2008, "autosaveTimerInterval");
        resultMap.put(2009, "baseColumnCaption");
        resultMap.put(2010, "buttonCommandContent");
        resultMap.put(2011, "buttonObjectClickAction");
        resultMap.put(2012, "buttonObjectClickActionMetadata");
        resultMap.put(2013, "buttonObjectImagePath");
        resultMap.put(2014, "buttonObjectTooltipText");
        resultMap.put(2015, "calcEditorCaption");
        resultMap.put(2016, "cardParameter");
        resultMap.put(2017, "cardTypeString");
        resultMap.put(2018, "carouselXml");
        resultMap.put(2019, "contentSecurityPolicy");
        resultMap.put(2020, "colorPaletteId");
        resultMap.put(2021, "colorPaletteName");
        resultMap.put(2022, "colorSwatch");
        resultMap.put(2023, "commandName");
        resultMap.put(2024, "commandsLogKey");
        resultMap.put(2025, "dataValueCompact");
        resultMap.put(2026, "confidenceLevelValue");
        resultMap.put(2027, "contents");
        resultMap.put(2028, "countDistinctStr");
        resultMap.put(2029, "createdAt");
        resultMap.put(2030, "crossTabFilepath");
        resultMap.put(2031, "cssMargin");
        resultMap.put(2032, "cssWhitespace");
        resultMap.put(2033, "cssFontRules");
        resultMap.put(2034, "customFieldName");
        resultMap.put(2035, "customMenuItemId");
        resultMap.put(2036, "customSourceFieldName");
        resultMap.put(2037, "dbPassword");
        resultMap.put(2038, "dbUsername");
        resultMap.put(2039, "dashboardObjectLibraryTypeLocalizedName");
        resultMap.put(2040, "dataAlertConditionText");
        resultMap.put(2041, "dataAlertMeasureText");
        resultMap.put(2042, "dataAlertSpecSerializedText");
        resultMap.put(2043, "dataAlertDefaultSubject");
        resultMap.put(2044, "dataAlertThresholdText");
        resultMap.put(2045, "datagridSortColumnName");
        resultMap.put(2046, "dataOrientationDescription");
        resultMap.put(2047, "dataOrientationLinkText");
        resultMap.put(2048, "dataOrientationLinkUrl");
        resultMap.put(2049, "dataServerConnectionError");
        resultMap.put(2050, "databaseFilter");
        resultMap.put(2051, "databaseFilterPrompt");
        resultMap.put(2052, "datasourceConnectionXml");
        resultMap.put(2053, "datasourceDisplayText");
        resultMap.put(2054, "datasourceLuid");
        resultMap.put(2055, "datasourceName");
        resultMap.put(2056, "datasourceRanking");
        resultMap.put(2057, "datasourceRpcMsg");
        resultMap.put(2058, "datasourceUrl");
        resultMap.put(2059, "datasourceUsername");
        resultMap.put(2060, "dataSourceCreationError");
        resultMap.put(2061, "dateFormat");
        resultMap.put(2062, "datePart");
        resultMap.put(2063, "dateTimeServerFormat");
        resultMap.put(2064, "datePartAbbrev");
        resultMap.put(2065, "defaultHierarchyName");
        resultMap.put(2066, "defaultMenuItemKey");
        resultMap.put(2067, "defaultValueFieldError");
        resultMap.put(2068, "delimiter");
        resultMap.put(2069, "descriptiveText");
        resultMap.put(2070, "desktopAnalyticsExtensionsUrl");
        resultMap.put(2071, "deviceName");
        resultMap.put(2072, "deviceType");
        resultMap.put(2073, "diAssetName");
        resultMap.put(2074, "diAssetParentName");
        resultMap.put(2075, "diAssetParentType");
        resultMap.put(2076, "diDescription");
        resultMap.put(2077, "displayName");
        resultMap.put(2078, "displayPath");
        resultMap.put(2079, "displayedContentType");
        resultMap.put(2080, "distributionValueString");
        resultMap.put(2081, "docDashboardObjectTypeString");
        resultMap.put(2082, "dqwAssetDisplayName");
        resultMap.put(2083, "dqwAssetId");
        resultMap.put(2084, "dqwAssetType");
        resultMap.put(2085, "dqwAuthorDisplayName");
        resultMap.put(2086, "dqwAuthorDomain");
        resultMap.put(2087, "dqwAuthorEmail");
        resultMap.put(2088, "dqwLuid");
        resultMap.put(2089, "dataQualityWarningMessage");
        resultMap.put(2090, "dataQualityWarningType");
        resultMap.put(2091, "drillPathName");
        resultMap.put(2092, "draftProducerToken");
        resultMap.put(2093, "elementInstanceId");
        resultMap.put(2094, "embeddedTitle");
        resultMap.put(2095, "enterValueText");
        resultMap.put(2096, "escapeString");
        resultMap.put(2097, "exdPaneGuid");
        resultMap.put(2098, "exdMeasureGuid");
        resultMap.put(2099, "exdExplanationGuid");
        resultMap.put(2100, "exdVizGuid");
        resultMap.put(2101, "exdAcdGuid");
        resultMap.put(2102, "extensionContextMenuId");
        resultMap.put(2103, "extensionContextMenuText");
        resultMap.put(2104, "extensionDialogPayload");
        resultMap.put(2105, "extensionDialogUrl");
        resultMap.put(2106, "extSvcConfigHost");
        resultMap.put(2107, "extSvcConfigPassword");
        resultMap.put(2108, "extSvcConfigPort");
        resultMap.put(2109, "extSvcConnectTimeout");
        resultMap.put(2110, "extSvcConfigPrevHost");
        resultMap.put(2111, "extSvcConfigUsername");
        resultMap.put(2112, "extSvcConfigType");
        resultMap.put(2113, "extSvcConnectionId");
        resultMap.put(2114, "extractCurrentIncrementalRefreshColumn");
        resultMap.put(2115, "extractCurrentSelectedTable");
        resultMap.put(2116, "extractLearnMoreUrlMultiTable");
        resultMap.put(2117, "extractLearnMoreUrlSingleTable");
        resultMap.put(2118, "extractSelectedAggregateDate");
        resultMap.put(2119, "extractSamplingDropdownSelection");
        resultMap.put(2120, "extractUpdateTime");
        resultMap.put(2121, "extractUpdateTimestamp");
        resultMap.put(2122, "externalMenuItemId");
        resultMap.put(2123, "featureFlag");
        resultMap.put(2124, "fieldCaptionForReset");
        resultMap.put(2125, "fieldDisplayText");
        resultMap.put(2126, "fieldFolderName");
        resultMap.put(2127, "fieldLabel");
        resultMap.put(2128, "fieldName");
        resultMap.put(2129, "fileUtfEncoding");
        resultMap.put(2130, "fileId");
        resultMap.put(2131, "fileName");
        resultMap.put(2132, "filePath");
        resultMap.put(2133, "providerExtensions");
        resultMap.put(2134, "fileRejectionReason");
        resultMap.put(2135, "fileSeparator");
        resultMap.put(2136, "filterSearchDomain");
        resultMap.put(2137, "filterSpec");
        resultMap.put(2138, "fixedValueFormatted");
        resultMap.put(2139, "folderName");
        resultMap.put(2140, "fontName");
        resultMap.put(2141, "formatString");
        resultMap.put(2142, "formattedDisplayString");
        resultMap.put(2143, "formattedIncrement");
        resultMap.put(2144, "formattedMax");
        resultMap.put(2145, "formattedMin");
        resultMap.put(2146, "formattedValue");
        resultMap.put(2147, "formattedCenter");
        resultMap.put(2148, "formattedEnd");
        resultMap.put(2149, "formattedStart");
        resultMap.put(2150, "pairedFormattedValue");
        resultMap.put(2151, "frameAttr");
        resultMap.put(2152, "guid");
        resultMap.put(2153, "galleryExtensionId");
        resultMap.put(2154, "geographicSearchCandidateDisplayName");
        resultMap.put(2155, "geographicSearchCandidateParentName");
        resultMap.put(2156, "geographicSearchCandidateType");
        resultMap.put(2157, "geographicSearchLocale");
        resultMap.put(2158, "geographicSearchSearchString");
        resultMap.put(2159, "geographicSearchUilocale");
        resultMap.put(2160, "graphId");
        resultMap.put(2161, "iconRes");
        resultMap.put(2162, "imageDialogId");
        resultMap.put(2163, "imageHash");
        resultMap.put(2164, "imageName");
        resultMap.put(2165, "imageRes");
        resultMap.put(2166, "includesSiblingsPrompt");
        resultMap.put(2167, "includesSubfoldersPrompt");
        resultMap.put(2168, "incrementalScheduleIds");
        resultMap.put(2169, "invalidObjectTooltip");
        resultMap.put(2170, "invariantKeyword");
        resultMap.put(2171, "joinOperator");
        resultMap.put(2172, "joinExpression");
        resultMap.put(2173, "keyId");
        resultMap.put(2174, "pairedLabel");
        resultMap.put(2175, "lastComputedCalculation");
        resultMap.put(2176, "lastPublishedAt");
        resultMap.put(2177, "layerTitle");
        resultMap.put(2178, "layerTitleDefault");
        resultMap.put(2179, "layoutId");
        resultMap.put(2180, "leftJoinExpressionFormula");
        resultMap.put(2181, "leftJoinExpression");
        resultMap.put(2182, "limitCountExpression");
        resultMap.put(2183, "linkTarget");
        resultMap.put(2184, "locale");
        resultMap.put(2185, "localeLanguageIsoCode");
        resultMap.put(2186, "localeFalseValue");
        resultMap.put(2187, "localeTrueValue");
        resultMap.put(2188, "localizedKeyword");
        resultMap.put(2189, "mapDataLayerId");
        resultMap.put(2190, "mapDataLayerAreaTypeId");
        resultMap.put(2191, "mapDataLayerPaletteId");
        resultMap.put(2192, "mapDataLayerCategory");
        resultMap.put(2193, "mapFeatureLayerGroupId");
        resultMap.put(2194, "mapStyleId");
        resultMap.put(2195, "mapScaleReadoutString");
        resultMap.put(2196, "mapScaleTooltipString");
        resultMap.put(2197, "mapSourceName");
        // Last id repeated by a field (s_mapServiceDetails).
        resultMap.put(2198, "mapServiceDetails");
        // Ids from 2199 on have no matching field in the class.
        resultMap.put(2199, "mapServiceDisplayName");
        resultMap.put(2200, "mapServiceId");
        resultMap.put(2201, "mapServicePath");
        resultMap.put(2202, "mapServiceType");
        resultMap.put(2203, "maxLabel");
        resultMap.put(2204, "measureDisplayName");
        resultMap.put(2205, "measureFormatString");
        resultMap.put(2206, "measureTableCalcTooltip");
        resultMap.put(2207, "measuresHeaderName");
        resultMap.put(2208, "metricDateValue");
        resultMap.put(2209, "notificationId");
        resultMap.put(2210, "metricDataValueSerialized");
        resultMap.put(2211, "sessionToken");
        resultMap.put(2212, "metricDatetimeValue");
        resultMap.put(2213, "message");
        resultMap.put(2214, "minLabel");
        resultMap.put(2215, "modelDescriptionParagraph");
        resultMap.put(2216, "modConnDialogSigninMode");
        resultMap.put(2217, "modConnDialogExceptionMode");
        resultMap.put(2218, "nameTemplate");
        resultMap.put(2219, "negativeValuesSampleString");
        resultMap.put(2220, "nestedSortDescription");
        resultMap.put(2221, "nestedSortDescriptionTooltip");
        resultMap.put(2222, "newDrillPath");
        resultMap.put(2223, "newFieldFolderName");
        resultMap.put(2224, "newSelectedSourceFieldDisplayText");
        resultMap.put(2225, "newSelectedSourceDataSourceName");
        resultMap.put(2226, "newSelectedSourceDataSourceDisplayText");
        resultMap.put(2227, "newSelectedTargetDataSourceName");
        resultMap.put(2228, "newSelectedTargetDataSourceDisplayText");
        resultMap.put(2229, "newTableAlias");
        resultMap.put(2230, "nlpCurrentSynonym");
        resultMap.put(2231, "nlpPreviousSynonym");
        resultMap.put(2232, "unformattedValue");
        resultMap.put(2233, "oauthUsername");
        resultMap.put(2234, "objectGraphHelpUrl");
        resultMap.put(2235, "objectName");
        resultMap.put(2236, "objectOverrideMessage");
        resultMap.put(2237, "oldTableAlias");
        resultMap.put(2238, "operatingSystem");
        resultMap.put(2239, "originalFilePath");
        resultMap.put(2240, "originalFileVersion");
        resultMap.put(2241, "overrideSchema");
        resultMap.put(2242, "paneDescrKey");
        resultMap.put(2243, "parentName");
        resultMap.put(2244, "parentTable");
        resultMap.put(2245, "parentFilePath");
        resultMap.put(2246, "patternFilterString");
        resultMap.put(2247, "pendingCalcName");
        resultMap.put(2248, "percentilesString");
        resultMap.put(2249, "platform");
        resultMap.put(2250, "projectDescription");
        resultMap.put(2251, "projectId");
        resultMap.put(2252, "projectName");
        resultMap.put(2253, "propertyName");
        resultMap.put(2254, "proposedName");
        resultMap.put(2255, "publishedName");
        resultMap.put(2256, "publishedUrl");
        resultMap.put(2257, "quickFilterTitleCaption");
        resultMap.put(2258, "diffValue");
        resultMap.put(2259, "maxValue");
        resultMap.put(2260, "minValue");
        resultMap.put(2261, "stepValue");
        resultMap.put(2262, "recoveredFilePath");
        resultMap.put(2263, "referenceLineId");
        resultMap.put(2264, "cardinalityUrl");
        resultMap.put(2265, "editRelationshipUrl");
        resultMap.put(2266, "relativeDateFilterText");
        resultMap.put(2267, "refreshableParameterDomainFieldError");
        resultMap.put(2268, "replaceFieldPrompt");
        resultMap.put(2269, "repositoryRevision");
        resultMap.put(2270, "rightJoinExpressionFormula");
        resultMap.put(2271, "rightJoinExpression");
        resultMap.put(2272, "rootPath");
        resultMap.put(2273, "runtimeAnimationDatastore");
        resultMap.put(2274, "runtimeRenderInputDatastore");
        resultMap.put(2275, "runtimeLayoutInputDatastore");
        resultMap.put(2276, "runtimeVtl");
        resultMap.put(2277, "runtimeDatastoreUpdater");
        resultMap.put(2278, "sampleData");
        resultMap.put(2279, "selectedMapServiceId");
        resultMap.put(2280, "selectedMapServiceName");
        resultMap.put(2281, "selectedMapServiceUrl");
        resultMap.put(2282, "sessionStorageId");
        resultMap.put(2283, "semanticModelRpcMsg");
        resultMap.put(2284, "scheduleIds");
        resultMap.put(2285, "fieldIconRes");
        resultMap.put(2286, "screenName");
        resultMap.put(2287, "command");
        resultMap.put(2288, "selectedValue");
        resultMap.put(2289, "shapeName");
        resultMap.put(2290, "sheetId");
        resultMap.put(2291, "showDataFormattedTable");
        resultMap.put(2292, "showDataTable");
        resultMap.put(2293, "showDataTableId");
        resultMap.put(2294, "showDataTableCaption");
        resultMap.put(2295, "simpleCommand");
        resultMap.put(2296, "siteLuid");
        resultMap.put(2297, "sortModeCaption");
        resultMap.put(2298, "sourceDatasourceName");
        resultMap.put(2299, "sourceName");
        resultMap.put(2300, "sourceText");
        resultMap.put(2301, "specialValueText");
        resultMap.put(2302, "staticImage");
        resultMap.put(2303, "staticAssetsPath");
        resultMap.put(2304, "storyPointBase");
        resultMap.put(2305, "storyPointCaption");
        resultMap.put(2306, "storyboard");
        resultMap.put(2307, "styledLabel");
        resultMap.put(2308, "summaryCaption");
        resultMap.put(2309, "summaryField");
        resultMap.put(2310, "svgImage");
        resultMap.put(2311, "synonym");
        resultMap.put(2312, "tableRange");
        resultMap.put(2313, "tableAliasForUnion");
        resultMap.put(2314, "tableauServer");
        resultMap.put(2315, "tableauServerPort");
        resultMap.put(2316, "tableauVersion");
        resultMap.put(2317, "tableFilter");
        // Last id in this part; AddParams3 starts at 2319.
        resultMap.put(2318, "tableFilterPrompt");
    }

    // Maps numeric parameter keys to their verbose parameter names.
    private static void AddParams3(Map<Integer, String> m)
	{
        // Follows 2318 directly. This part runs to 2831 and leaves out 13 ids (2631, 2713, 2723,
        // 2728, 2741, 2752, 2765, 2781, 2787, 2788, 2790, 2794, 2813), which still leaves 500
        // puts.
        m.put(2319, "tagsLabel");
        m.put(2320, "target");
        m.put(2321, "targetDatasourceName");
        m.put(2322, "tableTitle");
        m.put(2323, "telemetryEnvironment");
        m.put(2324, "thumbnailGroup");
        m.put(2325, "thumbnailUri");
        m.put(2326, "thumbnailUser");
        m.put(2327, "timeFormat");
        m.put(2328, "timestampDisplayName");
        m.put(2329, "timestampFormatString");
        m.put(2330, "traceId");
        m.put(2331, "trendLineErrorString");
        m.put(2332, "trendLineModelFormula");
        m.put(2333, "unionedTableName");
        m.put(2334, "updatedAt");
        m.put(2335, "urlPreview");
        m.put(2336, "urlString");
        m.put(2337, "urlTest");
        m.put(2338, "urlValidationMessage");
        m.put(2339, "urlDataValuesLearnMore");
        m.put(2340, "userIdentifier");
        m.put(2341, "userLuid");
        m.put(2342, "validationMessage");
        m.put(2343, "verifiedUnformattedValue");
        m.put(2344, "versionName");
        m.put(2345, "versionNameRest");
        m.put(2346, "viewDataDialogTitle");
        m.put(2347, "viewDataTableCaption");
        m.put(2348, "viewDataTableId");
        m.put(2349, "workbookFullPath");
        m.put(2350, "workbookId");
        m.put(2351, "workbookLastEditedAtTime");
        m.put(2352, "workbookPublishedAsUrl");
        m.put(2353, "workbookVizportalId");
        m.put(2354, "workgroupSessionId");
        m.put(2355, "windowTitle");
        m.put(2356, "xsrfToken");
        m.put(2357, "zoneName");
        m.put(2358, "zoneParam");
        m.put(2359, "serializedXml");
        m.put(2360, "zoneCopyData");
        m.put(2361, "zoneFriendlyName");
        m.put(2362, "zoneTypeString");
        m.put(2363, "dataAlertErrorText");
        m.put(2364, "dsSubClass");
        m.put(2365, "datasourceNames");
        m.put(2366, "debugCommandLine");
        m.put(2367, "debugLogPath");
        m.put(2368, "debugOsVersion");
        m.put(2369, "debugUsername");
        m.put(2370, "errorMessage");
        m.put(2371, "errorStackTrace");
        m.put(2372, "errorString");
        m.put(2373, "eventMessage");
        m.put(2374, "eventTimestamp");
        m.put(2375, "factorsStr");
        m.put(2376, "formattedFamilyName");
        m.put(2377, "funcSig");
        m.put(2378, "funcTooltip");
        m.put(2379, "helpContents");
        m.put(2380, "mapAttributionText");
        m.put(2381, "mapAttributionText2");
        m.put(2382, "mapAttributionTextSize");
        m.put(2383, "mapAttributionUrl");
        m.put(2384, "mapAttributionUrl2");
        m.put(2385, "mapLayerRequest");
        m.put(2386, "mapServerKey");
        m.put(2387, "mapTileServer");
        m.put(2388, "mapTileUrl");
        m.put(2389, "mapFullTileUrl");
        m.put(2390, "paneType");
        m.put(2391, "percentagesStr");
        m.put(2392, "publishErrorMessage");
        m.put(2393, "tdePath");
        m.put(2394, "uiAutomationComponentName");
        m.put(2395, "uiAutomationEndTime");
        m.put(2396, "uiAutomationName");
        m.put(2397, "uiAutomationStartTime");
        m.put(2398, "uiAutomationValue");
        m.put(2399, "wmsConnectionName");
        m.put(2400, "wmsOldConnectionName");
        m.put(2401, "wmsServerUrl");
        m.put(2402, "aboutBuildVersion");
        m.put(2403, "actionFields");
        m.put(2404, "allowedDataSourcesByName");
        m.put(2405, "appAboutVersion");
        m.put(2406, "appBuildBranchName");
        m.put(2407, "appBuildVersion");
        m.put(2408, "appExternalVersion");
        m.put(2409, "appName");
        m.put(2410, "appProductVersion");
        m.put(2411, "originalVersion");
        m.put(2412, "atTheLevelSpecialCaption");
        m.put(2413, "acCalc");
        m.put(2414, "csvPath");
        m.put(2415, "commandNamespace");
        m.put(2416, "condition");
        m.put(2417, "conditionSummary");
        m.put(2418, "confirmationMsg");
        m.put(2419, "dashboardType");
        m.put(2420, "datasourceFileName");
        m.put(2421, "decimalMark");
        m.put(2422, "dialogShortInfoText");
        m.put(2423, "dialogInfoText");
        m.put(2424, "infoText");
        m.put(2425, "dropdownTitle");
        m.put(2426, "dstPath");
        m.put(2427, "endSelectionCaption");
        m.put(2428, "errorDialogTitle");
        m.put(2429, "errorHelpLink");
        m.put(2430, "errorShortMessage");
        m.put(2431, "filterSearchQuery");
        m.put(2432, "functionHelp");
        m.put(2433, "galleryApiUrl");
        m.put(2434, "galleryProductEdition");
        m.put(2435, "galleryProductLanguageCode");
        m.put(2436, "galleryWebsiteUrl");
        m.put(2437, "ipgExtensionsRootUrl");
        m.put(2438, "issueHelperLinks");
        m.put(2439, "largeUnitDisplay");
        m.put(2440, "learnMoreHelpLink");
        m.put(2441, "helpLink");
        m.put(2442, "helpLinkText");
        m.put(2443, "limit");
        m.put(2444, "limitSummary");
        m.put(2445, "mapScaleReadoutUnit");
        m.put(2446, "measuresDimension");
        m.put(2447, "mimeType");
        m.put(2448, "notificationMsg");
        m.put(2449, "pageTitle");
        m.put(2450, "patternSummary");
        m.put(2451, "queryDetails");
        m.put(2452, "refLineId");
        m.put(2453, "refLinePairedId");
        m.put(2454, "replaceText");
        m.put(2455, "restartEverySpecialCaption");
        m.put(2456, "root");
        m.put(2457, "selectionSummary");
        m.put(2458, "baseSheetAttributeKey");
        m.put(2459, "baseSheetAttributeValue");
        m.put(2460, "smallUnitDisplay");
        m.put(2461, "sourceCaption");
        m.put(2462, "srcPath");
        m.put(2463, "startSelectionCaption");
        m.put(2464, "subtitle");
        m.put(2465, "tableauServerSiteName");
        m.put(2466, "targetCaption");
        m.put(2467, "thumbnailPath");
        m.put(2468, "urlAddress");
        m.put(2469, "verboseName");
        m.put(2470, "viewId");
        m.put(2471, "sheetLuid");
        m.put(2472, "warning1");
        m.put(2473, "warning2");
        m.put(2474, "clearBehaviorFixedValueErrorMessage");
        m.put(2475, "refresh_token");
        m.put(2476, "token_type");
        m.put(2477, "xsrf_token");
        m.put(2478, "axisSubtitle");
        m.put(2479, "axisTitle");
        m.put(2480, "tickMarkOriginDataValue");
        m.put(2481, "tickMarkOriginDataValueNoTime");
        m.put(2482, "tickMarkSpacingDataValue");
        m.put(2483, "extractActionLocalized");
        m.put(2484, "extractSource");
        m.put(2485, "fileContents");
        m.put(2486, "saveImagePath");
        m.put(2487, "widgetUniqueId");
        m.put(2488, "datePropertiesDisplayText");
        m.put(2489, "datePropertiesHelperText");
        m.put(2490, "eventName");
        m.put(2491, "exceptionType");
        m.put(2492, "searchPlaceholder");
        m.put(2493, "targetVersion");
        m.put(2494, "dataValueDisplayString");
        m.put(2495, "domainString");
        m.put(2496, "rawDataValueString");
        m.put(2497, "richTextDialogTitle");
        m.put(2498, "richTextContent");
        m.put(2499, "richTextDefaultContent");
        m.put(2500, "markSizeAsString");
        m.put(2501, "unitsLabel");
        m.put(2502, "emailAddress");
        m.put(2503, "firstName");
        m.put(2504, "lastName");
        m.put(2505, "summaryCardAvg");
        m.put(2506, "summaryCardCaption");
        m.put(2507, "summaryCardCount");
        m.put(2508, "summaryCardKurtosis");
        m.put(2509, "summaryCardMax");
        m.put(2510, "summaryCardMedian");
        m.put(2511, "summaryCardMin");
        m.put(2512, "summaryCardQuart1");
        m.put(2513, "summaryCardQuart3");
        m.put(2514, "summaryCardSkewness");
        m.put(2515, "summaryCardStdev");
        m.put(2516, "summaryCardSum");
        m.put(2517, "trendLineDialogTitle");
        m.put(2518, "linearFitTypeLabel");
        m.put(2519, "logFitTypeLabel");
        m.put(2520, "expFitTypeLabel");
        m.put(2521, "powerFitTypeLabel");
        m.put(2522, "polynomialFitTypeLabel");
        m.put(2523, "excludeColorLabel");
        m.put(2524, "enableConfidenceBandsLabel");
        m.put(2525, "forceInterceptZeroLabel");
        m.put(2526, "enableInstantAnalyticsLabel");
        m.put(2527, "enableTooltipLabel");
        m.put(2528, "exportAsVersionValue");
        m.put(2529, "exportAsVersionDisplayValue");
        m.put(2530, "exportAsVersionFriendlyName");
        m.put(2531, "mapboxStyleId");
        m.put(2532, "mapboxUrl");
        m.put(2533, "mapboxUsername");
        m.put(2534, "mapboxErrorMessage");
        m.put(2535, "mapboxOldStyleName");
        m.put(2536, "mapboxSelectedStyle");
        m.put(2537, "mapboxStyleName");
        m.put(2538, "mapboxAccessToken");
        m.put(2539, "mapboxBaseUrl");
        m.put(2540, "mapboxStyleUrl");
        m.put(2541, "mapboxStyleJsonUrl");
        m.put(2542, "mapCodeFilterKeyword");
        m.put(2543, "mapCode");
        m.put(2544, "mapLanguageCodePropertyKeyword");
        m.put(2545, "mapLanguageCode");
        m.put(2546, "mapDataRequestUrl");
        m.put(2547, "mapDataColorRamp");
        m.put(2548, "mapDataInsertAbove");
        m.put(2549, "mapDataOpacity");
        m.put(2550, "mapDataSourceLayer");
        m.put(2551, "nlpGraphId");
        m.put(2552, "nlpParentGraphId");
        m.put(2553, "nlpTdsLuid");
        m.put(2554, "nlpFieldConceptKey");
        m.put(2555, "nlpFieldLabel");
        m.put(2556, "nlpDatavalueString");
        m.put(2557, "nlpObjectName");
        m.put(2558, "nlpFolderName");
        m.put(2559, "nlpSchemaCaption");
        m.put(2560, "aggregationConceptId");
        m.put(2561, "arkLang");
        m.put(2562, "scopedArkLang");
        m.put(2563, "filterActiveRangeMax");
        m.put(2564, "filterActiveRangeMin");
        m.put(2565, "nlpInterpretationNlg");
        m.put(2566, "lensLuid");
        m.put(2567, "limitInputValue");
        m.put(2568, "limitDimensionLabel");
        m.put(2569, "limitMeasureLabel");
        m.put(2570, "nlpDebugMetadata");
        m.put(2571, "nlpDiscourse");
        m.put(2572, "nlpInfoMessage");
        m.put(2573, "nlpPerfData");
        m.put(2574, "nlpTextMetadataString");
        m.put(2575, "nlpVersion");
        m.put(2576, "nlpWidgetFieldGraphId");
        m.put(2577, "nlpQuery");
        m.put(2578, "sessionId");
        m.put(2579, "sortDimensionLabel");
        m.put(2580, "sortMeasureLabel");
        m.put(2581, "wildcardText");
        m.put(2582, "updatedMeasureLabel");
        m.put(2583, "nlpVizType");
        m.put(2584, "nlpShortId");
        m.put(2585, "ncvString");
        m.put(2586, "nlpFeedbackMessageBody");
        m.put(2587, "nlpFeedbackResult");
        m.put(2588, "slackChannel");
        m.put(2589, "slackMessageBody");
        m.put(2590, "tfsTemplateId");
        m.put(2591, "tfsTemplateData");
        m.put(2592, "tfsDefectFields");
        m.put(2593, "tfsDefectData");
        m.put(2594, "densityColorPalette");
        m.put(2595, "dataObjectModelObjectId");
        m.put(2596, "objectCaption");
        m.put(2597, "newObjectId");
        m.put(2598, "foreignObjectId");
        m.put(2599, "primaryObjectId");
        m.put(2600, "parentObjectId");
        m.put(2601, "childObjectId");
        m.put(2602, "sqlObjectConnectionName");
        m.put(2603, "objectModelWarning");
        m.put(2604, "exdDisabledMessage");
        m.put(2605, "explanationCaption");
        m.put(2606, "formattedActualMeasureOfRowsValue");
        m.put(2607, "formattedActualNumberOfRowsValue");
        m.put(2608, "formattedMeasureValueWithoutOutliers");
        m.put(2609, "formattedNumberOfOutlierRecords");
        m.put(2610, "formattedOutlierValue");
        m.put(2611, "formattedUncondMaxExpected");
        m.put(2612, "formattedUncondMinExpected");
        m.put(2613, "selectedMarkTitle");
        m.put(2614, "unvisDimPrimaryDisplayValue");
        m.put(2615, "vizCaptionBody");
        m.put(2616, "vizDataFormattedString");
        m.put(2617, "vizDataString");
        m.put(2618, "vizTitle");
        m.put(2619, "quickFilterCaption");
        m.put(2620, "fieldDataSource");
        m.put(2621, "tupleRef");
        m.put(2622, "vizapiInputJson");
        m.put(2623, "vizapiSvg");
        m.put(2624, "vizapiErrorMsg");
        m.put(2625, "vizapiWarningMsg");
        m.put(2626, "authProvider");
        m.put(2627, "displayFormatPrefix");
        m.put(2628, "displayFormatSuffix");
        m.put(2629, "separatorCharacters");
        m.put(2630, "localeFormatLabel");
        // Id 2631 is skipped, so paramNames.get(2631) is null.
        m.put(2632, "authenticationSummary");
        m.put(2633, "btnCancelText");
        m.put(2634, "btnOkText");
        m.put(2635, "buttonText");
        m.put(2636, "calculationCaption");
        m.put(2637, "calculationDependencies");
        m.put(2638, "calculationFormula");
        m.put(2639, "checkPublishSummary");
        m.put(2640, "clusterModelText");
        m.put(2641, "clusterSummaryScaledText");
        m.put(2642, "clusterSummaryText");
        m.put(2643, "columnCaption");
        m.put(2644, "currentDatePeriodLabel");
        m.put(2645, "currentToDateLabel");
        m.put(2646, "datasourceCaption");
        m.put(2647, "dateRangeLabel");
        m.put(2648, "defaultCaption");
        m.put(2649, "displayText");
        m.put(2650, "dragDescription");
        m.put(2651, "exceptionMessage");
        m.put(2652, "explanation");
        m.put(2653, "externalMenuItemText");
        m.put(2654, "fieldCaption");
        m.put(2655, "defaultValueFieldCaption");
        m.put(2656, "sourceFieldCaption");
        m.put(2657, "fieldSummary");
        m.put(2658, "fieldSummaryLabel");
        m.put(2659, "filterDescription");
        m.put(2660, "filterName");
        m.put(2661, "forecastModelText");
        m.put(2662, "forecastSummaryPctText");
        m.put(2663, "forecastSummaryText");
        m.put(2664, "hasActiveExtractText");
        m.put(2665, "htmlColor");
        m.put(2666, "includeLocalFilesCheckedWarning");
        m.put(2667, "includeLocalFilesWarning");
        m.put(2668, "invalidFieldCaption");
        m.put(2669, "lastDatePeriodLabel");
        m.put(2670, "language");
        m.put(2671, "lastNDatePeriodsLabel");
        m.put(2672, "summary");
        m.put(2673, "loadedExistingObjectWarning");
        m.put(2674, "manageDatasourcesSummary");
        m.put(2675, "modalDialog");
        m.put(2676, "newDatasourceCaption");
        m.put(2677, "nextDatePeriodLabel");
        m.put(2678, "nextNDatePeriodsLabel");
        m.put(2679, "permissionsButtonLabel");
        m.put(2680, "permissionsEditorRoleId");
        m.put(2681, "permissionsLabel");
        m.put(2682, "perspectiveCaption");
        m.put(2683, "publishButtonLabel");
        m.put(2684, "publishChoiceLabel");
        m.put(2685, "publishObjectViewsSummary");
        m.put(2686, "publishedConnectionLuid");
        m.put(2687, "publishedConnectionName");
        m.put(2688, "qualifiedFieldCaption");
        m.put(2689, "refreshableDomainFieldCaption");
        m.put(2690, "relationshipTooltipText");
        m.put(2691, "resetObjectAttributesWarning");
        m.put(2692, "rowCountCaption");
        m.put(2693, "schemaViewerFieldCaption");
        m.put(2694, "serverCaption");
        m.put(2695, "sizeModeName");
        m.put(2696, "sourceDatasourceCaption");
        m.put(2697, "summaryText");
        m.put(2698, "syncClientUseExtractLabel");
        m.put(2699, "tableauEdition");
        m.put(2700, "targetDatasourceCaption");
        m.put(2701, "text");
        m.put(2702, "showMarkLabelsControlLabel");
        m.put(2703, "timeIntelligenceCaption");
        m.put(2704, "thumbnailUserName");
        m.put(2705, "titleString");
        m.put(2706, "tooltipText");
        m.put(2707, "pairedTooltipText");
        m.put(2708, "updatedCalculationCaption");
        m.put(2709, "updatedCalculationFormula");
        m.put(2710, "userCaption");
        m.put(2711, "warningTooltipText");
        m.put(2712, "urlText");
        // Id 2713 is skipped just before this entry.
        m.put(2714, "datasourceFile");
        m.put(2715, "file");
        m.put(2716, "filenameBase");
        m.put(2717, "newFile");
        m.put(2718, "originalFile");
        m.put(2719, "outputFile");
        m.put(2720, "sampleFilename");
        m.put(2721, "workbookFile");
        m.put(2722, "manifestFile");
        // Id 2723 is skipped just before this entry.
        m.put(2724, "imageKey");
        m.put(2725, "overlayImageKey");
        m.put(2726, "tempfileKey");
        m.put(2727, "resultKey");
        // Id 2728 is skipped just before this entry.
        m.put(2729, "capturedSheet");
        m.put(2730, "currentSheet");
        m.put(2731, "dashboard");
        m.put(2732, "ensureSheetName");
        m.put(2733, "newSheet");
        m.put(2734, "sheet");
        m.put(2735, "sheetName");
        m.put(2736, "sourceDashboard");
        m.put(2737, "sourceSheet");
        m.put(2738, "targetSheet");
        m.put(2739, "workbookName");
        m.put(2740, "worksheet");
        // Id 2741 is skipped just before this entry.
        m.put(2742, "baseViewThumbLink");
        m.put(2743, "blogLink");
        m.put(2744, "cacheUrl");
        m.put(2745, "downloadLink");
        m.put(2746, "repositoryUrl");
        m.put(2747, "sourceRepositoryUrl");
        m.put(2748, "shareLink");
        m.put(2749, "url");
        m.put(2750, "imageUrl");
        m.put(2751, "exportOriginUrl");
        // Id 2752 is skipped just before this entry.
        m.put(2753, "clusterModelHtml");
        m.put(2754, "clusterSummaryHtml");
        m.put(2755, "clusterSummaryScaledHtml");
        m.put(2756, "fieldDescription");
        m.put(2757, "forecastModelHtml");
        m.put(2758, "forecastSummaryHtml");
        m.put(2759, "forecastSummaryPctHtml");
        m.put(2760, "html");
        m.put(2761, "htmlSelection");
        m.put(2762, "htmlTooltip");
        m.put(2763, "htmlTooltipModified");
        m.put(2764, "titleHtml");
        // Id 2765 is skipped just before this entry.
        m.put(2766, "cacheUrlInfoJson");
        m.put(2767, "dashboardFiltersJson");
        m.put(2768, "filterSearchJson");
        m.put(2769, "filterSearchWithIndexJson");
        m.put(2770, "filterShowChildrenJson");
        m.put(2771, "filtersJson");
        m.put(2772, "frameJson");
        m.put(2773, "geometryJson");
        m.put(2774, "getFilterItemsJson");
        m.put(2775, "keepOnlyResponseJson");
        m.put(2776, "menuCommandsJson");
        m.put(2777, "modifiedSheetsJson");
        m.put(2778, "parameterCtrlJson");
        m.put(2779, "viewJson");
        m.put(2780, "workbookAnalyzerJson");
        // Id 2781 is skipped just before this entry.
        m.put(2782, "customizedViewXml");
        m.put(2783, "datasourceXml");
        m.put(2784, "permissionsModelXml");
        m.put(2785, "sharedViewsXml");
        m.put(2786, "targetUrl");
        // Ids 2787 and 2788 are both skipped, so a lookup of either returns null.
        m.put(2789, "keychainXml");
        // Id 2790 is skipped just before this entry.
        m.put(2791, "userBinSize");
        m.put(2792, "quantilesValue");
        m.put(2793, "constantRefLineValue");
        // Id 2794 is skipped just before this entry.
        m.put(2795, "anchor");
        m.put(2796, "centerValue");
        m.put(2797, "computedBinSize");
        m.put(2798, "constantValue");
        m.put(2799, "pairedConstantValue");
        m.put(2800, "countDistinct");
        m.put(2801, "dataMax");
        m.put(2802, "dataMin");
        m.put(2803, "dataValueStr");
        m.put(2804, "endValue");
        m.put(2805, "rangeMax");
        m.put(2806, "rangeMin");
        m.put(2807, "rangeStepSize");
        m.put(2808, "startValue");
        m.put(2809, "targetValue");
        m.put(2810, "valueInc");
        m.put(2811, "valueMax");
        m.put(2812, "valueMin");
        // Id 2813 is skipped just before this entry.
        m.put(2814, "addedDataSourceNames");
        m.put(2815, "addressingCaptions");
        m.put(2816, "aggregationCaptions");
        m.put(2817, "atTheLevelCaptions");
        m.put(2818, "attributeServers");
        m.put(2819, "arkLangArray");
        m.put(2820, "authenticationSettingLabels");
        m.put(2821, "autosaveFileIdsVector");
        m.put(2822, "carouselXmlArray");
        m.put(2823, "changedTuples");
        m.put(2824, "charsetsAvailable");
        m.put(2825, "charsetDisplayNames");
        m.put(2826, "colorFactors");
        m.put(2827, "columnDisplayNames");
        m.put(2828, "columnFullNames");
        m.put(2829, "connectionAttrDisplayNames");
        m.put(2830, "connectionAttrDisplayValues");
        // Last id in this part; AddParams4 starts at 2832.
        m.put(2831, "connectionNames");
	}


  // Fills the map with parameter ids and their matching names.
  private static void AddParams4(Map<Integer, String> m) {
    // Follows 2831 directly. This part runs to 3346 and leaves out 15 ids, which still leaves 500
    // puts.
    m.put(2832, "connectionCaptions");
    m.put(2833, "connectionBigqueryLegacySqlCheckbox");
    m.put(2834, "customFieldOrder");
    m.put(2835, "rootObjectIds");
    m.put(2836, "dataObjectModelObjectIds");
    m.put(2837, "dataSourceCaptions");
    m.put(2838, "dataSourceClasses");
    m.put(2839, "dataSourceNames");
    m.put(2840, "dataSourceNames2");
    m.put(2841, "dataSourcesWithEmptyRelation");
    m.put(2842, "dataSourceCreationErrors");
    m.put(2843, "dateFormats");
    m.put(2844, "dayNames");
    m.put(2845, "drillpathVector");
    m.put(2846, "dsClassList");
    m.put(2847, "errorDetails");
    m.put(2848, "exceptionMessageParams");
    m.put(2849, "excludeSheets");
    m.put(2850, "existingMapServiceNames");
    m.put(2851, "exportableSheetIdsInDashboard");
    m.put(2852, "exportableSheetIdsInWorkbook");
    m.put(2853, "extensionContextMenuIds");
    m.put(2854, "extSvcTypesForDialog");
    m.put(2855, "extSvcConnectionNameList");
    m.put(2856, "fakeHyperFileList");
    m.put(2857, "fieldDisplayNames");
    m.put(2858, "fieldFolderVector");
    m.put(2859, "fileIds");
    m.put(2860, "filePaths");
    m.put(2861, "fileNames");
    m.put(2862, "filterAdd");
    m.put(2863, "filterValues");
    m.put(2864, "filterAppliedWorksheets");
    m.put(2865, "filterRemove");
    m.put(2866, "fixedCaptions");
    m.put(2867, "fontFamilies");
    m.put(2868, "formatStrings");
    m.put(2869, "formattedValues");
    m.put(2870, "foundTuples");
    m.put(2871, "fullSchedulesLabels");
    m.put(2872, "imageResources");
    m.put(2873, "includeList");
    m.put(2874, "interpretationNlgArray");
    m.put(2875, "incrSchedulesLabels");
    m.put(2876, "invalidDates");
    m.put(2877, "invalidValues");
    m.put(2878, "itemValues");
    m.put(2879, "joinEditableProps");
    m.put(2880, "joinFieldCaptions");
    m.put(2881, "localeOptions");
    m.put(2882, "localeDisplayNames");
    m.put(2883, "manualSortList");
    m.put(2884, "mapboxStyleMaps");
    m.put(2885, "mapConnectionErrorDetails");
    m.put(2886, "sheetNames");
    m.put(2887, "selectedSheetIds");
    m.put(2888, "markGeometries");
    m.put(2889, "memberValues");
    m.put(2890, "menuItems");
    m.put(2891, "modes");
    m.put(2892, "monthNames");
    m.put(2893, "nlpCategoricalFilterValueList");
    m.put(2894, "nlpCategoricalFilterActiveValueList");
    m.put(2895, "numberFormats");
    m.put(2896, "filesToCopy");
    m.put(2897, "objectTextIds");
    m.put(2898, "oldExtracts");
    m.put(2899, "orderingTypeCaptions");
    m.put(2900, "paneDescriptorFields");
    m.put(2901, "pageNames");
    m.put(2902, "paneDescriptorKeys");
    m.put(2903, "paramCaptions");
    m.put(2904, "precannedDataValues");
    m.put(2905, "publishChoiceLabels");
    m.put(2906, "quickFilterName");
    m.put(2907, "rankTypeCaptions");
    m.put(2908, "recentlyUsedExtensions");
    m.put(2909, "recentTags");
    m.put(2910, "relativeCaptions");
    m.put(2911, "removedDataSourceNames");
    m.put(2912, "representativeTuple");
    m.put(2913, "reservedMapServiceNames");
    m.put(2914, "restartEveryCaptions");
    m.put(2915, "rowDisplayNames");
    m.put(2916, "schemaMemberGlobalNames");
    m.put(2917, "checkedSchemaMemberGlobalNames");
    m.put(2918, "uncheckedSchemaMemberGlobalNames");
    m.put(2919, "selectValues");
    m.put(2920, "serverAllowedExtensions");
    m.put(2921, "sourceIds");
    m.put(2922, "sortAggCaptions");
    m.put(2923, "sortDirectionCaptions");
    m.put(2924, "sortFieldCaptions");
    m.put(2925, "sortFieldnameVector");
    m.put(2926, "supportedJoinOperators");
    m.put(2927, "supportedRelationshipInequalityOperators");
    m.put(2928, "tableCalcTypeCaptions");
    m.put(2929, "physicalTableNames");
    m.put(2930, "unionTables");
    m.put(2931, "customSqlTables");
    m.put(2932, "tags");
    m.put(2933, "termVector");
    m.put(2934, "uiAutomationList");
    m.put(2935, "validReferenceLineCustomLabelTags");
    m.put(2936, "localizedKeywords");
    m.put(2937, "sheetsToBeDeletedOrHidden");
    m.put(2938, "supportedHtmlAttributes");
    m.put(2939, "groupCaptions");
    m.put(2940, "enabledMapLayerIds");
    m.put(2941, "worksheetsUsingMapService");
    m.put(2942, "mapFeatureLayerIds");
    m.put(2943, "enabledMapFeatureLayerGroupIds");
    m.put(2944, "mapLayerIds");
    m.put(2945, "inheritedSynonyms");
    m.put(2946, "synonyms");
    m.put(2947, "userDefinedSynonyms");
    m.put(2948, "vizSchema");
    // Id 2949 is skipped, so paramNames.get(2949) is null.
    m.put(2950, "fileList");
    // Id 2951 is skipped just before this entry.
    m.put(2952, "addSheets");
    m.put(2953, "namesOfSubsheets");
    m.put(2954, "removeSheets");
    m.put(2955, "scrollOffsetSheets");
    m.put(2956, "sheets");
    m.put(2957, "sourceWorksheets");
    m.put(2958, "targetExclude");
    m.put(2959, "targetWorksheets");
    // Id 2960 is skipped just before this entry.
    m.put(2961, "tileUrls");
    // Id 2962 is skipped just before this entry.
    m.put(2963, "details");
    m.put(2964, "fieldCaptions");
    m.put(2965, "highlightCaptions");
    m.put(2966, "levelCaptions");
    m.put(2967, "levelLeafValues");
    m.put(2968, "substitutionVariables");
    m.put(2969, "substitutionVariableValues");
    // Id 2970 is skipped just before this entry.
    m.put(2971, "htmlTooltips");
    // Id 2972 is skipped just before this entry.
    m.put(2973, "invalidFields");
    m.put(2974, "namesOfColumns");
    m.put(2975, "namesOfFields");
    // Id 2976 is skipped just before this entry.
    m.put(2977, "referencedDataSourceList");
    // Id 2978 is skipped just before this entry.
    m.put(2979, "cssAttrs");
    m.put(2980, "dataSourceMap");
    m.put(2981, "eventParameters");
    m.put(2982, "exceptionAttrs");
    m.put(2983, "extSvcConnectionNameToIdMap");
    m.put(2984, "extSvcConnectionNameToTypeMap");
    m.put(2985, "providerClassExtensions");
    m.put(2986, "invalidSheetMessages");
    m.put(2987, "mapboxDefaultStyles");
    m.put(2988, "paneFormattings");
    m.put(2989, "sourceNameWithCaption");
    m.put(2990, "connectionColorMap");
    m.put(2991, "targetNameWithCaption");
    m.put(2992, "viewIds");
    m.put(2993, "addInSettings");
    m.put(2994, "commandsLogAttrs");
    m.put(2995, "dataAlertSpecSerializedTextMap");
    m.put(2996, "thumbnailUris");
    m.put(2997, "fieldNameToCaptionMap");
    m.put(2998, "oauthAttributes");
    m.put(2999, "fieldNameWithCaption");
    // Id 3000 is skipped just before this entry.
    m.put(3001, "datasourceIcons");
    // Ids 3002 and 3003 are skipped just before this entry.
    m.put(3004, "formattedText");
    m.put(3005, "iconTooltip");
    m.put(3006, "title");
    m.put(3007, "tooltip");
    m.put(3008, "zoneText");
    // Id 3009 is skipped just before this entry.
    m.put(3010, "activeTabIndex");
    m.put(3011, "activePhraseId");
    m.put(3012, "activeEditRow");
    m.put(3013, "alignmentFlags");
    m.put(3014, "alphaLevel");
    m.put(3015, "anovaDf");
    m.put(3016, "atTheLevelIndex");
    m.put(3017, "automaticSize");
    m.put(3018, "baseCoord");
    m.put(3019, "buttonSelectedOptionIndex");
    m.put(3020, "calcEditorCursorPosPostDrop");
    m.put(3021, "calcEditorDropPos");
    m.put(3022, "calcEditorTextSelectionEndPos");
    m.put(3023, "calcEditorTextSelectionStartPos");
    m.put(3024, "categoricalBinId");
    m.put(3025, "categoricalFindControllerId");
    m.put(3026, "childProjectCount");
    m.put(3027, "clauseToModifyIndex");
    m.put(3028, "clientRenderPixelLimit");
    m.put(3029, "cmpFlags");
    m.put(3030, "colCount");
    m.put(3031, "colWidth");
    m.put(3032, "columnLevels");
    m.put(3033, "columnNumber");
    m.put(3034, "columnWidth");
    m.put(3035, "connecttoServerPort");
    m.put(3036, "contentH");
    m.put(3037, "contentW");
    m.put(3038, "contentX");
    m.put(3039, "contentY");
    m.put(3040, "coord");
    m.put(3041, "curDateAgg");
    m.put(3042, "currentCustomViewId");
    m.put(3043, "customSplitCharacterCountSeparator");
    m.put(3044, "customSplitDesiredSplitCount");
    m.put(3045, "dashboardGridSize");
    m.put(3046, "dataIndex");
    m.put(3047, "decimalPlaces");
    m.put(3048, "deltaTime");
    m.put(3049, "workbookCustomFreshnessTime");
    m.put(3050, "destPix");
    m.put(3051, "deviceIndex");
    m.put(3052, "dialogXCoordinate");
    m.put(3053, "dialogYCoordinate");
    m.put(3054, "duration");
    m.put(3055, "endX");
    m.put(3056, "endY");
    m.put(3057, "publishdsdialogParentProjectId");
    m.put(3058, "publishdsdialogPagingStartRow");
    m.put(3059, "publishdsdialogPagingEndRow");
    m.put(3060, "lengthOfCalcOfError");
    m.put(3061, "startPositionForError");
    m.put(3062, "exceptionErrorMessageId");
    m.put(3063, "exportAsVersionDegradeLevel");
    m.put(3064, "exportAsVersionDetailCount");
    m.put(3065, "extensionDialogHeight");
    m.put(3066, "extensionDialogWidth");
    m.put(3067, "extentsHeight");
    m.put(3068, "extentsWidth");
    m.put(3069, "extentsX");
    m.put(3070, "extentsY");
    m.put(3071, "extractAppliedFilterSize");
    m.put(3072, "extractSamplingSetting");
    m.put(3073, "extSvcTypeIndex");
    m.put(3074, "fieldIndex");
    m.put(3075, "fieldNameId");
    m.put(3076, "firstDayOfWeek");
    m.put(3077, "firstLinkedLevel");
    m.put(3078, "fixedSizePresetIndex");
    m.put(3079, "focusItemIndex");
    m.put(3080, "fontSize");
    m.put(3081, "forecastIntRangeEnd");
    m.put(3082, "forecastIntRangeStart");
    m.put(3083, "functionHelpIndex");
    m.put(3084, "geographicSearchMaxResults");
    m.put(3085, "getDataAlertInfo");
    // One-letter name; the map stores it as given, and a lookup of 3086 returns exactly "h".
    m.put(3086, "h");
    m.put(3087, "hierarchyLevel");
    m.put(3088, "hierarchyLevelLoaded");
    m.put(3089, "hierarchyLevelMinimum");
    m.put(3090, "hierarchyLoadLimit");
    m.put(3091, "hierarchySelectControllerId");
    m.put(3092, "enhancedLimitLimit");
    m.put(3093, "horzTextCell");
    m.put(3094, "imageIndex");
    m.put(3095, "imageSizeLimit");
    m.put(3096, "transparentLineMarksLimit");
    m.put(3097, "indent");
    m.put(3098, "idx");
    m.put(3099, "indexFrom");
    m.put(3100, "indexOffset");
    m.put(3101, "indiexRelativeDateField");
    m.put(3102, "indexSelectedItem");
    m.put(3103, "indexTo");
    m.put(3104, "inlineConnectionRenameRow");
    m.put(3105, "insertPos");
    m.put(3106, "isHasDataSupported");
    m.put(3107, "isUndoable");
    m.put(3108, "layoutChildIndex");
    m.put(3109, "leftMargin");
    m.put(3110, "leftRightBorderWidth");
    m.put(3111, "levelNumber");
    m.put(3112, "lowerBound");
    m.put(3113, "mapScaleFontSizePixels");
    m.put(3114, "mapScaleReadoutNumber");
    m.put(3115, "mapScaleWidth");
    m.put(3116, "mapTileSize");
    m.put(3117, "margin");
    m.put(3118, "marginBottom");
    m.put(3119, "marginLeft");
    m.put(3120, "marginRight");
    m.put(3121, "marginTop");
    m.put(3122, "maxCell");
    m.put(3123, "maxItemSpan");
    m.put(3124, "maxDegree");
    m.put(3125, "maxPosition");
    m.put(3126, "maxSize");
    m.put(3127, "minCell");
    m.put(3128, "minDegree");
    m.put(3129, "minPosition");
    m.put(3130, "minSize");
    m.put(3131, "modelDf");
    m.put(3132, "newIndex");
    m.put(3133, "numDataSourcesUsingServer");
    m.put(3134, "filteredObservations");
    m.put(3135, "modeledObservations");
    m.put(3136, "numNotClustered");
    m.put(3137, "numNumericFields");
    m.put(3138, "numOutliers");
    m.put(3139, "numRows");
    m.put(3140, "totalNumRows");
    m.put(3141, "numSelected");
    m.put(3142, "offsetX");
    m.put(3143, "offsetY");
    m.put(3144, "objectModelTableCount");
    m.put(3145, "ownerId");
    m.put(3146, "padding");
    m.put(3147, "paddingBottom");
    m.put(3148, "paddingLeft");
    m.put(3149, "paddingRight");
    m.put(3150, "paddingTop");
    m.put(3151, "pageLoadPercentage");
    m.put(3152, "paletteIndex");
    m.put(3153, "paneSpec");
    m.put(3154, "parameterControlIncrementMultiplier");
    m.put(3155, "degree");
    m.put(3156, "datasourcePort");
    m.put(3157, "position");
    m.put(3158, "parentProjectId");
    m.put(3159, "radius");
    m.put(3160, "readoutOffset");
    m.put(3161, "referenceIndex");
    m.put(3162, "regionHeight");
    m.put(3163, "regionWidth");
    m.put(3164, "removedDatasourceCount");
    m.put(3165, "removedSheetCount");
    m.put(3166, "residualDf");
    m.put(3167, "resizeColumn");
    m.put(3168, "restartEveryIndex");
    m.put(3169, "rightMargin");
    m.put(3170, "rowCount");
    m.put(3171, "rowHeight");
    m.put(3172, "rowInnerLevels");
    m.put(3173, "rowLevels");
    m.put(3174, "rowNumber");
    m.put(3175, "rowWidth");
    m.put(3176, "runtimeFinalDatastoreLocal");
    m.put(3177, "secondLinkedLevel");
    m.put(3178, "secondsAgo");
    m.put(3179, "selectedInterpretationIndex");
    m.put(3180, "selectionEnd");
    m.put(3181, "selectionStart");
    m.put(3182, "shapePaletteId");
    m.put(3183, "sheetIndex");
    m.put(3184, "shelfPosIndex");
    m.put(3185, "size");
    m.put(3186, "sizeDelta");
    m.put(3187, "snapDistance");
    m.put(3188, "snapLocation");
    m.put(3189, "solveOrder");
    m.put(3190, "spaceBetweenPoints");
    m.put(3191, "nlpFeedbackStatusCode");
    m.put(3192, "stepSize");
    m.put(3193, "steps");
    m.put(3194, "currentStorypointIndex");
    m.put(3195, "tokenLengthForStyle");
    m.put(3196, "tokenPositionForStyle");
    m.put(3197, "swatchWidth");
    m.put(3198, "targetBinId");
    m.put(3199, "targetX");
    m.put(3200, "targetY");
    m.put(3201, "tileFactor");
    m.put(3202, "titleHeight");
    m.put(3203, "titleWidth");
    m.put(3204, "topBottomBorderWidth");
    m.put(3205, "uiAutomationLineSize");
    m.put(3206, "uiAutomationPageSize");
    m.put(3207, "uid");
    m.put(3208, "userId");
    m.put(3209, "upperBound");
    m.put(3210, "vertTextCell");
    // One-letter name at id 3211, as at ids 3212 and 3213 below.
    m.put(3211, "w");
    m.put(3212, "x");
    m.put(3213, "y");
    m.put(3214, "zOrder");
    m.put(3215, "zoneIconIndex");
    m.put(3216, "actualNumberOfRowsValue");
    m.put(3217, "numberOfOutlierRecords");
    m.put(3218, "numberOfDistinctOutlierValues");
    m.put(3219, "skippedFieldsBecauseOfSkippedExplanation");
    m.put(3220, "nlpDatavalueInt");
    m.put(3221, "chromeHeight");
    // Id 3222 is skipped just before this entry.
    m.put(3223, "aliasIndices");
    m.put(3224, "anovaDfVector");
    m.put(3225, "columnIndices");
    m.put(3226, "drillFieldIndices");
    m.put(3227, "filterMaxIndices");
    m.put(3228, "filterMinIndices");
    m.put(3229, "filterValueIndices");
    m.put(3230, "formatstrIndices");
    m.put(3231, "formatValIdxs");
    m.put(3232, "fontSizes");
    m.put(3233, "palettesIndices");
    m.put(3234, "paneIndices");
    m.put(3235, "points");
    m.put(3236, "quickFilterSettings");
    m.put(3237, "selectedIndices");
    m.put(3238, "shelfPosIndices");
    m.put(3239, "tileBox");
    m.put(3240, "trailOverride");
    m.put(3241, "uids");
    m.put(3242, "valueIndices");
    // Id 3243 is skipped just before this entry.
    m.put(3244, "intMap");
    m.put(3245, "selectedAuthSettingIndices");
    // Id 3246 is skipped just before this entry.
    m.put(3247, "activeStoryPointId");
    m.put(3248, "activeZoneId");
    m.put(3249, "actualSize");
    m.put(3250, "addInDebugPort");
    m.put(3251, "aggregationIndex");
    m.put(3252, "anchoredToZoneId");
    m.put(3253, "annotationId");
    m.put(3254, "assignedAliasCount");
    m.put(3255, "buttonObjectBorderWidth");
    m.put(3256, "capabilityId");
    m.put(3257, "caretIndex");
    m.put(3258, "cellId");
    m.put(3259, "columnIndex");
    m.put(3260, "index");
    m.put(3261, "controllerId");
    m.put(3262, "uRowCount");
    m.put(3263, "uColumnCount");
    m.put(3264, "currentPage");
    m.put(3265, "datePeriodsCount");
    m.put(3266, "decimals");
    m.put(3267, "defaultHeight");
    m.put(3268, "defaultItem");
    m.put(3269, "defaultWidth");
    m.put(3270, "defaultTop");
    m.put(3271, "defaultLeft");
    m.put(3272, "depth");
    m.put(3273, "destinationHeaderEnclosedIndex");
    m.put(3274, "destinationHeaderInnerIndex");
    m.put(3275, "destinationHeaderNodeDepth");
    m.put(3276, "detailId");
    m.put(3277, "drillLevel");
    m.put(3278, "duplicateIndex");
    m.put(3279, "errorCodeId");
    m.put(3280, "endIndex");
    m.put(3281, "extractFilterStoreId");
    m.put(3282, "fieldIconIdx");
    m.put(3283, "filterLevel");
    m.put(3284, "filterStoreId");
    m.put(3285, "filterTileSize");
    m.put(3286, "fiscalYearStart");
    m.put(3287, "pageFitHorizontal");
    m.put(3288, "pageFitVertical");
    m.put(3289, "fixedIndex");
    m.put(3290, "flipboardZoneId");
    m.put(3291, "forecastAutoRangeSize");
    m.put(3292, "forecastEndOfRange");
    m.put(3293, "forecastIgnoreLast");
    m.put(3294, "forecastNextRangeSize");
    m.put(3295, "geoEntityId");
    m.put(3296, "geoRoleId");
    m.put(3297, "groupFlag");
    m.put(3298, "hierarchyLevels");
    m.put(3299, "hierarchyMemberId");
    m.put(3300, "hitTestFlags");
    m.put(3301, "imageHeight");
    m.put(3302, "imageWidth");
    m.put(3303, "nlpInPlayPhraseId");
    m.put(3304, "nlpInPlayTermId");
    m.put(3305, "itemIndex");
    m.put(3306, "itemIndex1");
    m.put(3307, "layerIndex");
    m.put(3308, "layerSpecificationIdValue");
    m.put(3309, "lcid");
    m.put(3310, "lineHeight");
    m.put(3311, "mapIntermediateLevels");
    m.put(3312, "mapWorldRepeats");
    m.put(3313, "maxAlpha");
    m.put(3314, "maxHeight");
    m.put(3315, "maxNumberWebListItems");
    m.put(3316, "maxPrevOrNextValues");
    m.put(3317, "maxRows");
    m.put(3318, "colorMaxTransparencyValue");
    m.put(3319, "maxWidth");
    m.put(3320, "nlpMeasureFieldTermId");
    m.put(3321, "code");
    m.put(3322, "minColumns");
    m.put(3323, "minHeight");
    m.put(3324, "minPrevOrNextValues");
    m.put(3325, "colorMinTransparencyValue");
    m.put(3326, "minWidth");
    m.put(3327, "namespaceId");
    m.put(3328, "nlpDatasourceLastUpdatedTime");
    m.put(3329, "nlpFieldValueFrequency");
    m.put(3330, "nlpMetadataCount");
    m.put(3331, "nlpMetadataCountDistinct");
    m.put(3332, "nlpNumericMetadataFrequency");
    m.put(3333, "nlpTextMetadataFrequency");
    m.put(3334, "nlpValueConceptChild");
    m.put(3335, "nestedCalcsIndex");
    m.put(3336, "nextValues");
    m.put(3337, "nodeHash");
    m.put(3338, "nodeLevel");
    m.put(3339, "numHighlighted");
    m.put(3340, "numberOfColumns");
    m.put(3341, "numberOfNextValues");
    m.put(3342, "numberOfPrevValues");
    m.put(3343, "numberOfRows");
    m.put(3344, "objectId");
    m.put(3345, "orderingTypeIndex");
    // Last id in this part; AddParams5 starts at 3347.
    m.put(3346, "pageCount");
  }


  /**
   * Puts 500 ids from 3347 to 3924 across a range of 578, so 78 ids are missing. The gaps come
   * more often from 3427 on, and from 3737 many ids step by two.
   */
  private static void AddParams5(Map<Integer, String> m){
    m.put(3347, "fadeEnd");
    m.put(3348, "fadeStart");
    m.put(3349, "pageIndex");
    m.put(3350, "pageNumber");
    m.put(3351, "pageScalePercent");
    m.put(3352, "historyLength");
    m.put(3353, "paletteFlagsVal");
    m.put(3354, "paneIndex");
    m.put(3355, "paramDisplayFlags");
    m.put(3356, "parentZoneId");
    m.put(3357, "percentileParam");
    m.put(3358, "nlpPhraseId");
    m.put(3359, "positionToInsertTabsAt");
    m.put(3360, "prevValues");
    m.put(3361, "publishResultStringId");
    m.put(3362, "qrgbColor");
    m.put(3363, "rangeDefaultN");
    m.put(3364, "rangeN");
    m.put(3365, "rankTypeIndex");
    m.put(3366, "renderComplexityLimit");
    m.put(3367, "rowIndex");
    m.put(3368, "selectedAuthSettingIndex");
    m.put(3369, "selectedFullScheduleIndex");
    m.put(3370, "selectedIncrScheduleIndex");
    m.put(3371, "selectedPublishChoiceIndex");
    m.put(3372, "selectedMarks");
    m.put(3373, "selectedMemberCount");
    m.put(3374, "shapeId");
    m.put(3375, "useCount");
    m.put(3376, "shelfItemId");
    m.put(3377, "sigFigs");
    m.put(3378, "sortAggIndvValues");
    m.put(3379, "sortColumnIndex");
    m.put(3380, "sortDirectionIndex");
    m.put(3381, "sortFieldIndex");
    m.put(3382, "sourceHeaderEnclosedIndex");
    m.put(3383, "sourceHeaderInnerIndex");
    m.put(3384, "sourceHeaderNodeDepth");
    m.put(3385, "startIndex");
    m.put(3386, "startOfWeek");
    m.put(3387, "stepOfCommand");
    m.put(3388, "storeId");
    m.put(3389, "storyPointId");
    m.put(3390, "tableCalcTypeIndex");
    m.put(3391, "tableCalcTypesUsed");
    m.put(3392, "templateIndex");
    m.put(3393, "nlpTermId");
    m.put(3394, "thresholdEdgeDistance");
    m.put(3395, "thresholdEdgeSizeDifference");
    m.put(3396, "thresholdPerpendicularDistance");
    m.put(3397, "tileCount");
    m.put(3398, "timeoutSeconds");
    m.put(3399, "totalMarkCount");
    m.put(3400, "totalMarks");
    m.put(3401, "totalRowCount");
    m.put(3402, "topN");
    m.put(3403, "totalNumberOfItemsInSet");
    m.put(3404, "totalMemberCount");
    m.put(3405, "colorTransparencyValue");
    m.put(3406, "tupleId");
    m.put(3407, "uindex");
    m.put(3408, "undoPosition");
    m.put(3409, "uw");
    m.put(3410, "uwb");
    m.put(3411, "uwl");
    m.put(3412, "uwr");
    m.put(3413, "uwt");
    m.put(3414, "valueInt");
    m.put(3415, "wholeVizScrollThreshold");
    m.put(3416, "worldOffset");
    m.put(3417, "xDuplicateIndex");
    m.put(3418, "xIndex");
    m.put(3419, "yDuplicateIndex");
    m.put(3420, "yIndex");
    m.put(3421, "zoneId");
    m.put(3422, "zoneZOrder");
    m.put(3423, "newParentZoneId");
    m.put(3424, "insertBeforeZoneId");
    m.put(3425, "componentId");
    m.put(3426, "nonThreadPoolUseCount");
    // Id 3427 is skipped, so paramNames.get(3427) is null.
    m.put(3428, "actionNameIds");
    m.put(3429, "activeZoneIds");
    m.put(3430, "addressingIndices");
    m.put(3431, "addressingInvalidIndices");
    m.put(3432, "childZoneIds");
    m.put(3433, "colorList");
    m.put(3434, "duplicateIndices");
    m.put(3435, "filterAddIndices");
    m.put(3436, "filterIndices");
    m.put(3437, "filterLevelAdd");
    m.put(3438, "filterLevelRemove");
    m.put(3439, "filterLevels");
    m.put(3440, "filterRemoveIndices");
    m.put(3441, "fixedValues");
    m.put(3442, "hierarchyMemberIdList");
    m.put(3443, "invalidIndices");
    m.put(3444, "itemIndices");
    m.put(3445, "lineTupleIds");
    m.put(3446, "objectIds");
    m.put(3447, "pageIndices");
    m.put(3448, "qrgbList");
    m.put(3449, "qrgbColors");
    m.put(3450, "reflineId");
    m.put(3451, "shapeIds");
    m.put(3452, "sheetTabPositions");
    m.put(3453, "shelfSelection");
    m.put(3454, "storyPointIds");
    m.put(3455, "targetFilterRows");
    m.put(3456, "tupleIds");
    m.put(3457, "widths");
    m.put(3458, "zoneIds");
    m.put(3459, "anchoredZoneIds");
    // Id 3460 is skipped just before this entry.
    m.put(3461, "uintMap");
    // Id 3462 is skipped just before this entry.
    m.put(3463, "id");
    m.put(3464, "refreshToTimestampEpochMs");
    m.put(3465, "markIndex");
    // Id 3466 is skipped just before this entry.
    m.put(3467, "alpha");
    m.put(3468, "anchoringValue");
    m.put(3469, "animationDuration");
    m.put(3470, "angle");
    m.put(3471, "devicePixelRatio");
    m.put(3472, "distance");
    m.put(3473, "extractSampling");
    m.put(3474, "floatValue");
    m.put(3475, "floatX");
    m.put(3476, "floatY");
    m.put(3477, "fogDesaturation");
    m.put(3478, "geocodingConfidence");
    m.put(3479, "markScale");
    m.put(3480, "markSizeInPixelUnits");
    m.put(3481, "pointSize");
    m.put(3482, "strokeWidth");
    m.put(3483, "orientation");
    m.put(3484, "transformAngle");
    m.put(3485, "zoomLevel");
    m.put(3486, "aspectRatio");
    m.put(3487, "bottomPrintMargin");
    m.put(3488, "earthRadius");
    m.put(3489, "floatHeight");
    m.put(3490, "floatLeft");
    m.put(3491, "floatRadius");
    m.put(3492, "floatTop");
    m.put(3493, "floatWidth");
    m.put(3494, "groupChildLeft");
    m.put(3495, "groupChildRight");
    m.put(3496, "groupChildTop");
    m.put(3497, "groupChildBottom");
    m.put(3498, "groupChildSideLocation");
    m.put(3499, "gridChildSideLocation");
    m.put(3500, "leftPrintMargin");
    m.put(3501, "mapCenterLatitude");
    m.put(3502, "mapCenterLongitude");
    m.put(3503, "mapDisplayScale");
    m.put(3504, "mapMaxStretch");
    m.put(3505, "mapMaxZoom");
    m.put(3506, "mapMinShrink");
    m.put(3507, "mapMinZoom");
    m.put(3508, "mapRequestZoom");
    m.put(3509, "mapWashout");
    m.put(3510, "maxLatitude");
    m.put(3511, "maxLongitude");
    m.put(3512, "minLatitude");
    m.put(3513, "minLongitude");
    m.put(3514, "rightPrintMargin");
    m.put(3515, "topPrintMargin");
    m.put(3516, "uiAutomationMaximum");
    m.put(3517, "uiAutomationMinimum");
    m.put(3518, "uiAutomationOffset");
    m.put(3519, "unitDivisor");
    m.put(3520, "unitTransition");
    m.put(3521, "vizDataNumber");
    m.put(3522, "densityIntensity");
    m.put(3523, "densityIntensityPercentage");
    m.put(3524, "densityKernelSize");
    // Id 3525 is skipped just before this entry.
    m.put(3526, "destBox");
    m.put(3527, "lowerEnd");
    m.put(3528, "oppositeAxis");
    m.put(3529, "pointsF");
    m.put(3530, "sourceBox");
    m.put(3531, "transformOffset");
    m.put(3532, "transformScale");
    m.put(3533, "upperEnd");
    m.put(3534, "xCellOffsets");
    m.put(3535, "xPixelOffsets");
    m.put(3536, "yCellOffsets");
    m.put(3537, "yPixelOffsets");
    m.put(3538, "xCellWidths");
    m.put(3539, "xPixelWidths");
    m.put(3540, "yCellHeights");
    m.put(3541, "yPixelHeights");

    // Id 3542 is skipped; the blank line above does not stand for an entry.
    m.put(3543, "floatMap");
    // Id 3544 is skipped just before this entry.
    m.put(3545, "betweenGroupSumOfSquares");
    m.put(3546, "confidenceLevel");
    m.put(3547, "confidencePercentage");
    m.put(3548, "doubleLeft");
    m.put(3549, "doubleTop");
    m.put(3550, "doubleValue");
    m.put(3551, "doubleX");
    m.put(3552, "doubleY");
    m.put(3553, "fStatistic");
    m.put(3554, "filterRangeMax");
    m.put(3555, "filterRangeMin");
    m.put(3556, "geographicSearchCandidateScore");
    m.put(3557, "height");
    m.put(3558, "inflectionFraction");
    m.put(3559, "inflectionValue");
    m.put(3560, "meanSquaredError");
    m.put(3561, "meanSquaredModel");
    m.put(3562, "mapScaleMarginOfError");
    m.put(3563, "markExplanationScore");
    m.put(3564, "markExplanationScoreStdErr");
    m.put(3565, "markSize");
    m.put(3566, "maxMarkSize");
    m.put(3567, "metricDoubleValue");
    m.put(3568, "minMarkSize");
    m.put(3569, "nlpRelativeDateAmount");
    m.put(3570, "nlpSmAverage");
    m.put(3571, "nlpSmMax");
    m.put(3572, "nlpSmMin");
    m.put(3573, "nlpSmStdDev");
    m.put(3574, "notchPosition");
    m.put(3575, "notchValue");
    m.put(3576, "pValue");
    m.put(3577, "percentDimensions");
    m.put(3578, "percentGroups");
    m.put(3579, "percentMeasures");
    m.put(3580, "percentParameters");
    m.put(3581, "replaySpeed");
    m.put(3582, "rSquared");
    m.put(3583, "sumSquaredError");
    m.put(3584, "sumSquaredModel");
    m.put(3585, "standardError");
    m.put(3586, "totalSumOfSquares");
    m.put(3587, "withinGroupSumOfSquares");
    m.put(3588, "width");
    m.put(3589, "zoomFactor");
    m.put(3590, "nlpNumericMetadataBinId");
    m.put(3591, "uncondMedian");
    m.put(3592, "uncondMinExpected");
    m.put(3593, "uncondMaxExpected");
    m.put(3594, "outlierValue");
    m.put(3595, "measureValueWithoutOutliers");
    m.put(3596, "actualMeasureOfRowsValue");
    m.put(3597, "thresholdForMultipleDistinctOutlierValues");
    m.put(3598, "nlpDatavalueReal");
    m.put(3599, "ncvNumber");
    // Id 3600 is skipped just before this entry.
    m.put(3601, "coefficientPValueVector");
    m.put(3602, "coefficientStdErrorVector");
    m.put(3603, "coefficientTValueVector");
    m.put(3604, "coefficientVector");
    m.put(3605, "doubleValues");
    m.put(3606, "trendLineFStatisticVector");
    m.put(3607, "factors");
    m.put(3608, "meanSquaredErrorVector");
    m.put(3609, "means");
    m.put(3610, "pValueVector");
    m.put(3611, "percentages");
    m.put(3612, "percentiles");
    m.put(3613, "sumSquaredErrorVector");
    m.put(3614, "stdev");
    m.put(3615, "unscaledMeans");
    // Id 3616 is skipped just before this entry.
    m.put(3617, "deltaTimeMs");
    m.put(3618, "extractRowCount");
    m.put(3619, "extractRowsRemoved");
    m.put(3620, "metricLongValue");
    m.put(3621, "nlpDateMetadataEndTime");
    m.put(3622, "nlpDateMetadataStartTime");
    m.put(3623, "nlpDatavalueDate");
    m.put(3624, "nlpDatavalueDatetime");
    m.put(3625, "nlpDatavalueTime");
    m.put(3626, "rowsInserted");
    m.put(3627, "sampleSize");
    m.put(3628, "sampleSpace");
    m.put(3629, "sortRangeValueEnd");
    m.put(3630, "sortRangeValueStart");
    m.put(3631, "threadPoolUseCount");
    // Ids 3632 and 3633 are both skipped just before this entry.
    m.put(3634, "globalFieldName");
    m.put(3635, "actionId");
    m.put(3636, "axisColumn");
    m.put(3637, "baseColumnName");
    m.put(3638, "dimensionToSort");
    m.put(3639, "pairedFn");
    m.put(3640, "fieldNameAllowEmpty");
    m.put(3641, "fnDimension");
    m.put(3642, "fnDisagg");
    m.put(3643, "fieldNameLocal");
    m.put(3644, "fnMeasure");
    m.put(3645, "fnPrev");
    m.put(3646, "fnSource");
    m.put(3647, "fnTarget");
    m.put(3648, "fnX");
    m.put(3649, "fnY");
    m.put(3650, "fieldToSort");
    m.put(3651, "filterFieldName");
    m.put(3652, "hierarchyName");
    m.put(3653, "invalidAggFieldName");
    m.put(3654, "invalidFieldName");
    m.put(3655, "limitParameterName");
    m.put(3656, "localBaseColumnName");
    m.put(3657, "measureName");
    m.put(3658, "metricsFieldName");
    m.put(3659, "nestedCalcFn");
    m.put(3660, "newSelectedSourceFieldName");
    m.put(3661, "parameterName");
    m.put(3662, "referenceParam");
    m.put(3663, "refreshableDomainFieldName");
    m.put(3664, "replacementFieldName");
    m.put(3665, "rhsTableAlias");
    m.put(3666, "sortMeasureName");
    m.put(3667, "sortColumnName");
    m.put(3668, "textDropdownMinMaxCurrentField");
    m.put(3669, "uniqueName");
    m.put(3670, "valueColumn");
    m.put(3671, "pairedValueColumn");
    m.put(3672, "sourceField");
    m.put(3673, "refreshableParameterFieldName");
    m.put(3674, "targetSet");
    m.put(3675, "targetGroup");
    m.put(3676, "targetParameter");
    m.put(3677, "timestampName");
    m.put(3678, "uncheckedFieldName");
    // Id 3679 is skipped just before this entry.
    m.put(3680, "actionIds");
    m.put(3681, "addressingValues");
    m.put(3682, "allColumns");
    m.put(3683, "atTheLevelValues");
    m.put(3684, "blendingFieldCandidates");
    m.put(3685, "colShelfFieldNames");
    m.put(3686, "columns");
    m.put(3687, "currentBlendingFields");
    m.put(3688, "dimensionFieldNames");
    m.put(3689, "drillFieldVector");
    m.put(3690, "encodingFieldVector");
    m.put(3691, "fieldVector");
    m.put(3692, "filterFields");
    m.put(3693, "lodFieldVector");
    m.put(3694, "legendColumns");
    m.put(3695, "legendNames");
    m.put(3696, "levelNames");
    m.put(3697, "measureFieldNames");
    m.put(3698, "nodeColumns");
    m.put(3699, "pageFields");
    m.put(3700, "paramValues");
    m.put(3701, "reflineFields");
    m.put(3702, "referencedColumns");
    m.put(3703, "relatedFieldNames");
    m.put(3704, "removeActionResults");
    m.put(3705, "responseVector");
    m.put(3706, "restartEveryValues");
    m.put(3707, "resultFields");
    m.put(3708, "rowShelfFieldNames");
    m.put(3709, "sortFieldValues");
    m.put(3710, "textDropdownMinMaxFields");
    m.put(3711, "timestampSourceFieldNames");
    m.put(3712, "uniqueFieldVector");
    m.put(3713, "xFields");
    m.put(3714, "yFields");
    // Id 3715 is skipped just before this entry; 3717 and 3719 are skipped the same way after it.
    m.put(3716, "connectionFullName");
    m.put(3718, "connectionFullNames");
    m.put(3720, "anchorValue");
    m.put(3721, "boundDataValue");
    m.put(3722, "dataValue");
    m.put(3723, "dataValueIncrement");
    m.put(3724, "dataValueLowerX");
    m.put(3725, "dataValueLowerY");
    m.put(3726, "dataValueUpperX");
    m.put(3727, "dataValueUpperY");
    m.put(3728, "defaultDataValue");
    m.put(3729, "effectiveStartDate");
    m.put(3730, "effectiveEndDate");
    m.put(3731, "maxDataValue");
    m.put(3732, "minDataValue");
    m.put(3733, "sumDataValue");
    m.put(3734, "validatedDataValue");
    m.put(3735, "binSize");
    m.put(3736, "limitCount");
    // From here to 3799 most ids step by two, so the odd id in each pair returns null; 3737 is
    // skipped here.
    m.put(3738, "dataValueList");
    m.put(3740, "animationDurationOption");
    m.put(3742, "animationDurationOptions");
    m.put(3744, "animationStyleSettings");
    m.put(3745, "animationWorkbookStyleSettings");
    m.put(3746, "animationThemeStyleSettings");
    m.put(3747, "animationSheetStyleSettings");
    m.put(3749, "animationSidePane");
    m.put(3751, "dataOrientationLink");
    m.put(3753, "dataOrientationAdditionalResources");
    m.put(3755, "dataOrientationDashboardPane");
    m.put(3757, "dataOrientationVizPane");
    m.put(3759, "dataOrientationDetails");
    m.put(3761, "dataOrientationMarksPane");
    m.put(3763, "dataOrientationSidePane");
    m.put(3765, "dataOrientationSummaryPane");
    m.put(3767, "fieldDisplayItem");
    m.put(3769, "fieldDisplayList");
    m.put(3771, "fieldCaptionPair");
    m.put(3773, "fieldCaptionPairs");
    m.put(3774, "parameterCaptionPairs");
    m.put(3775, "varyingAttributeDimensions");
    m.put(3777, "fieldCaptionPairState");
    m.put(3779, "fieldCaptionPairStates");
    m.put(3781, "datasourceCaptionPair");
    m.put(3783, "datasourceCaptionPairs");
    m.put(3785, "connectionFileInfo");
    m.put(3787, "connectionFileInfos");
    m.put(3789, "sheetNameInfoPair");
    m.put(3791, "sheetNameInfoPairs");
    m.put(3793, "thumbnailPickerItem");
    m.put(3795, "thumbnailPickerItems");
    m.put(3797, "thumbnailSheetPickerItem");
    m.put(3799, "thumbnailSheetPickerItems");
    // Ids 3800 and 3801 are both skipped just before this entry.
    m.put(3802, "bgActiveColor");
    m.put(3803, "bgColor");
    m.put(3804, "bgRestColor");
    m.put(3805, "blendedZoneContentColor");
    m.put(3806, "borderColor");
    m.put(3807, "borderColorBottom");
    m.put(3808, "borderColorLeft");
    m.put(3809, "borderColorRight");
    m.put(3810, "borderColorTop");
    m.put(3811, "buttonObjectBackgroundColor");
    m.put(3812, "buttonObjectBorderColor");
    m.put(3813, "color");
    m.put(3814, "color1");
    m.put(3815, "color2");
    m.put(3816, "contrastingTextColor");
    m.put(3817, "defaultColor");
    m.put(3818, "distanceFontColor");
    m.put(3819, "fillColor");
    m.put(3820, "fogColor");
    m.put(3821, "headerColor");
    m.put(3822, "highlightBgColor");
    m.put(3823, "highlightTextColor");
    m.put(3824, "hoverColor");
    m.put(3825, "hyperlinkColor");
    m.put(3826, "mapAttributionFill");
    m.put(3827, "mapAttributionTextColor");
    m.put(3828, "mapHolderBackgroundColor");
    m.put(3829, "mapPaneBackgroundFill");
    m.put(3830, "mapScaleBorderColor");
    m.put(3831, "mapScaleColor");
    m.put(3832, "mapWaitTileFill");
    m.put(3833, "markColor");
    m.put(3834, "navArrowDisabledColor");
    m.put(3835, "navArrowHoverColor");
    m.put(3836, "navArrowIdleColor");
    m.put(3837, "navArrowPressedColor");
    m.put(3838, "paneColor");
    m.put(3839, "pressColor");
    m.put(3840, "resizeBorderColor");
    m.put(3841, "selectBgColor");
    m.put(3842, "selectionTextColor");
    m.put(3843, "swatchBgColor");
    m.put(3844, "swatchBorderColor");
    m.put(3845, "tabColor");
    m.put(3846, "fontColor");
    // Ids 3847 and 3848 are skipped just before this entry.
    m.put(3849, "colors");
    m.put(3851, "colorMap");
    m.put(3853, "pixmap");
    m.put(3855, "image");
    m.put(3856, "overlayImage");
    m.put(3857, "iconImage");
    m.put(3859, "imageList");
    m.put(3861, "imageMap");
    m.put(3863, "uuid");
    m.put(3864, "dashboardObjectBatchId");
    m.put(3866, "sheetdocId");
    m.put(3867, "worksheetdocId");
    m.put(3868, "dashboarddocId");
    m.put(3869, "storyboarddocId");
    m.put(3870, "targetsheetId");
    m.put(3871, "windowId");
    m.put(3872, "visualdocId");
    m.put(3874, "sheetIdsList");
    m.put(3876, "sheetIdMap");
    m.put(3878, "dashboardObjectHandle");
    m.put(3879, "dashboardObjectNewObjectHandle");
    m.put(3880, "objectIdentifier");
    m.put(3882, "dashboardObjectStateHandle");
    m.put(3883, "dashboardObjectNewStateHandle");
    m.put(3884, "dashboardObjectCurrentStateHandle");
    m.put(3885, "stateIdentifier");
    m.put(3887, "dashboardObjectSlideId");
    // From 3889 to 3899 only odd ids are present, so 3890, 3892 and the others in between return
    // null.
    m.put(3889, "nanoseconds");
    m.put(3891, "microseconds");
    m.put(3893, "milliseconds");
    m.put(3895, "timeoutS");
    m.put(3897, "minutes");
    m.put(3899, "hours");
    m.put(3901, "cardType");
    m.put(3903, "type");
    // Follows 3903 with no gap, one of the few adjacent pairs in this stretch.
    m.put(3904, "argumentParam");
    m.put(3906, "argumentParams");
    m.put(3908, "actionType");
    m.put(3910, "urlActionTargetType");
    m.put(3912, "annotateEnum");
    m.put(3914, "joinType");
    m.put(3916, "supportedJoinTypes");
    m.put(3918, "legendLayoutDirection");
    m.put(3920, "legendLayoutLocation");
    m.put(3922, "queryDatasourceType");
    // Last id in this part; id 3925 is skipped, and AddParams6 starts at 3926.
    m.put(3924, "materializedViewsDest");
  }

  /**
   * Puts 500 ids from 3926 to 4824 across a range of 899, so 399 ids are missing. Most steps are
   * by two, broken up by adjacent runs such as 4494 to 4506 and 4785 to 4798.
   */
  private static void AddParams6(Map<Integer, String> docParams)
  {
      // Id 3925 is skipped, so paramNames.get(3925) is null.
      docParams.put(3926, "sidePaneExpansionState");
      docParams.put(3928, "menuImageType");
      docParams.put(3930, "menuAnnotationType");
      docParams.put(3932, "projectsContentType");
      docParams.put(3934, "status");
      docParams.put(3936, "formatContext");
      docParams.put(3938, "roundingEnum");
      docParams.put(3940, "bodyType");
      docParams.put(3942, "lineEndEnum");
      docParams.put(3944, "lineEndSizeEnum");
      docParams.put(3946, "specialFields");
      docParams.put(3948, "cellSizeChange");
      docParams.put(3950, "cellType");
      docParams.put(3952, "connectionAttemptResult");
      docParams.put(3954, "connectionErrorStage");
      docParams.put(3956, "connectionErrorType");
      docParams.put(3958, "dsConnectionResult");
      docParams.put(3960, "dropWhen");
      docParams.put(3962, "dropType");
      docParams.put(3964, "encodingType");
      // Follows 3964 with no gap, unlike most steps in this part.
      docParams.put(3965, "dropdownEncodingType");
      docParams.put(3967, "encodingTypes");
      docParams.put(3969, "fieldOrderType");
      docParams.put(3971, "filterIconType");
      docParams.put(3973, "filterIconTypes");
      docParams.put(3975, "toolbarVisibility");
      docParams.put(3976, "floatingToolbarVisibility");
      docParams.put(3978, "folderRole");
      docParams.put(3980, "legendType");
      docParams.put(3982, "forecastModelType");
      docParams.put(3984, "forecastTrendType");
      docParams.put(3985, "forecastSeasonType");
      docParams.put(3987, "forecastRangeType");
      docParams.put(3989, "forecastStatus");
      docParams.put(3990, "sheetForecastStatus");
      docParams.put(3992, "paneDescriptorForecastStatusList");
      docParams.put(3994, "forecastColumnType");
      docParams.put(3996, "dataScaling");
      // Ids 3998 to 4001 are adjacent, so each of them finds a name.
      docParams.put(3998, "getFilterItemsJsonResponse");
      docParams.put(3999, "filterSearchJsonResponse");
      docParams.put(4000, "filterSearchWithIndexJsonResponse");
      docParams.put(4001, "filterShowChildrenJsonResponse");
      docParams.put(4003, "horizontalLabelAlignment");
      docParams.put(4005, "joinValidationError");
      docParams.put(4007, "relationshipValidationError");
      docParams.put(4009, "relationshipCardinality");
      docParams.put(4011, "labelDirection");
      docParams.put(4013, "labelAlignment");
      docParams.put(4015, "labelWrap");
      docParams.put(4016, "wrapMode");
      docParams.put(4018, "markEnum");
      docParams.put(4020, "percentageMode");
      docParams.put(4022, "referenceOptionsSet");
      docParams.put(4024, "referenceOptionsSets");
      docParams.put(4026, "rankType");
      docParams.put(4028, "rankTypeValues");
      docParams.put(4030, "specialValuesMode");
      docParams.put(4032, "verticalLabelAlignment");
      docParams.put(4034, "colorMode");
      docParams.put(4036, "markLabelsMode");
      docParams.put(4038, "marksToLabelEnabledModes");
      docParams.put(4040, "markLabelsScope");
      docParams.put(4042, "marksToLabelEnabledScopes");
      docParams.put(4044, "markLabelsVisibility");
      docParams.put(4046, "primitiveType");
      docParams.put(4047, "actualPrimitiveType");
      docParams.put(4049, "primitiveTypes");
      docParams.put(4051, "shapeType");
      docParams.put(4053, "sortIndicatorType");
      docParams.put(4055, "sortBy");
      docParams.put(4057, "sortPartitioning");
      docParams.put(4058, "sortFilterType");
      docParams.put(4060, "sortEnd");
      docParams.put(4062, "stackingMode");
      docParams.put(4064, "styleTheme");
      docParams.put(4066, "fitType");
      docParams.put(4068, "updateScope");
      docParams.put(4070, "paramDisplayMode");
      docParams.put(4072, "paramDisplayFlag");
      docParams.put(4074, "included");
      docParams.put(4076, "commandsType");
      docParams.put(4078, "modalDialogResult");
      docParams.put(4080, "parameterDomainType");
      docParams.put(4082, "filterDomainType");
      docParams.put(4084, "filterDomains");
      docParams.put(4086, "filterDomainTypeCaption");
      docParams.put(4088, "filterDomainTypeCaptions");
      docParams.put(4090, "categoricalFilterKind");
      docParams.put(4092, "quantitativeFilterKind");
      docParams.put(4094, "filterPatternType");
      docParams.put(4096, "filterConditionType");
      docParams.put(4098, "filtersPresetType");
      docParams.put(4100, "filtersRangeType");
      docParams.put(4102, "dateRangeType");
      docParams.put(4104, "pageFlag");
      docParams.put(4106, "marksToTrail");
      docParams.put(4108, "trailType");
      docParams.put(4110, "changeTo");
      docParams.put(4112, "animationControl");
      docParams.put(4114, "linePattern");
      docParams.put(4116, "lineCap");
      docParams.put(4118, "lineJoin");
      docParams.put(4120, "lineAlignment");
      docParams.put(4122, "fillMode");
      docParams.put(4124, "cursorShape");
      docParams.put(4126, "enhancedShowMeCommandType");
      docParams.put(4128, "showMeCommandType");
      docParams.put(4130, "availableVizTypes");
      docParams.put(4132, "shelfIconType");
      docParams.put(4134, "shelfIconTypes");
      docParams.put(4136, "itemDrawStyle");
      docParams.put(4138, "pageScaleMode");
      docParams.put(4140, "pageOrientationOption");
      docParams.put(4142, "pageSizeOption");
      docParams.put(4144, "sortRegion");
      docParams.put(4146, "legendLayout");
      docParams.put(4148, "legendOrder");
      // One-letter name stored at id 4150; the map returns it as given.
      docParams.put(4150, "r");
      docParams.put(4152, "dimensionType");
      docParams.put(4154, "layoutType");
      docParams.put(4156, "shelfType");
      docParams.put(4157, "lastShelf");
      docParams.put(4159, "schemaDatasourceType");
      docParams.put(4161, "schemaItemType");
      docParams.put(4163, "hsmSelectionMode");
      docParams.put(4165, "hsmDefaultMemberType");
      docParams.put(4167, "hsmNotificationType");
      docParams.put(4169, "hsmSelectionRequestType");
      docParams.put(4171, "hsmMemberSelectRequestType");
      docParams.put(4173, "pivotStrategy");
      docParams.put(4175, "aliasType");
      docParams.put(4177, "dsoDimensionSortOrder");
      docParams.put(4178, "dsoMeasureSortOrder");
      docParams.put(4179, "dsoSortOrder");
      docParams.put(4181, "vtAggregation");
      docParams.put(4183, "fieldIconSet");
      docParams.put(4185, "visualPart");
      docParams.put(4187, "defaultMapToolEnum");
      docParams.put(4189, "defaultMapUnitEnum");
      docParams.put(4191, "sceneModelDetailEnum");
      docParams.put(4193, "sceneModelHitType");
      docParams.put(4195, "hitTestStyle");
      docParams.put(4197, "markState");
      docParams.put(4199, "sheetType");
      docParams.put(4201, "dragSource");
      docParams.put(4202, "dropTarget");
      docParams.put(4204, "shelfDropAction");
      docParams.put(4206, "shelfDropContext");
      docParams.put(4208, "filterSelectionTracking");
      docParams.put(4210, "filterUpdateType");
      docParams.put(4212, "filterUpdateQualifierType");
      docParams.put(4214, "filterDomainInclusions");
      docParams.put(4216, "parameterError");
      docParams.put(4218, "selectionType");
      docParams.put(4220, "selectionUpdateType");
      docParams.put(4222, "selectOptions");
      docParams.put(4224, "axisOrientation");
      docParams.put(4226, "decimalMode");
      docParams.put(4228, "activation");
      docParams.put(4230, "sourceType");
      docParams.put(4232, "onClear");
      docParams.put(4234, "parameterActionClearBehavior");
      docParams.put(4236, "mergeOrSplit");
      docParams.put(4238, "filterMode");
      docParams.put(4240, "filterType");
      docParams.put(4242, "dashboardObjectType");
      docParams.put(4244, "dashboardActionDialogType");
      docParams.put(4246, "dashboardObjectLibraryTypes");
      docParams.put(4248, "dashboardObjectLibraryTypesToAdd");
      docParams.put(4250, "actionDialogMode");
      docParams.put(4252, "dashboardButtonExportType");
      docParams.put(4254, "zoneType");
      docParams.put(4256, "classNameKey");
      docParams.put(4258, "dashboardButtonEnabledState");
      docParams.put(4260, "dashboardTargetType");
      docParams.put(4262, "zoneLayoutType");
      docParams.put(4264, "stackChildResizingType");
      docParams.put(4266, "quickTableCalcType");
      docParams.put(4268, "tableCalcCommandType");
      docParams.put(4270, "tableCalcAddressType");
      docParams.put(4272, "markLayoutPrimitive");
      docParams.put(4274, "markLayoutVizType");
      docParams.put(4276, "markAlignment");
      docParams.put(4278, "modifyZoneZOrderType");
      docParams.put(4280, "halign");
      docParams.put(4282, "valign");
      docParams.put(4284, "pathElement");
      docParams.put(4286, "pathElements");
      docParams.put(4288, "renderMode");
      docParams.put(4290, "fontStyle");
      docParams.put(4292, "fontWeight");
      docParams.put(4294, "textDecoration");
      docParams.put(4296, "borderStyle");
      docParams.put(4297, "borderStyleTop");
      docParams.put(4298, "borderStyleRight");
      docParams.put(4299, "borderStyleBottom");
      docParams.put(4300, "borderStyleLeft");
      docParams.put(4301, "buttonObjectBorderStyle");
      docParams.put(4303, "geographicSearchVisibility");
      docParams.put(4305, "mapScaleVisibility");
      docParams.put(4307, "vizNavigationSetting");
      docParams.put(4309, "importMapServiceResult");
      docParams.put(4311, "mapServiceDialogType");
      docParams.put(4313, "clientUiMetricType");
      docParams.put(4315, "sheetScrollDirection");
      docParams.put(4317, "zoneDirection");
      docParams.put(4319, "zoneSelectionType");
      docParams.put(4321, "sizeMode");
      docParams.put(4323, "perspectiveAggregation");
      docParams.put(4325, "styleAttribute");
      docParams.put(4327, "styleAttributes");
      docParams.put(4329, "styleElement");
      docParams.put(4331, "styleClass");
      docParams.put(4333, "styleScope");
      docParams.put(4335, "formatType");
      docParams.put(4337, "lineInterpolationMode");
      docParams.put(4339, "markersMode");
      docParams.put(4341, "appConfigEnum");
      docParams.put(4343, "colorPaletteType");
      docParams.put(4345, "extractType");
      docParams.put(4347, "activityDisposition");
      docParams.put(4349, "activityResult");
      docParams.put(4351, "runtimeOutput");
      docParams.put(4353, "analyticsObjectType");
      docParams.put(4355, "uiAutomationStatus");
      docParams.put(4357, "tableViewerDataType");
      docParams.put(4359, "unitsFormat");
      docParams.put(4361, "negativeFormat");
      docParams.put(4363, "filterLimitType");
      docParams.put(4365, "animationScenarioType");
      docParams.put(4367, "anchoringRuleDimension");
      docParams.put(4369, "anchoringRuleNumber");
      docParams.put(4371, "anchorSelection");
      docParams.put(4373, "rectangleSide");
      docParams.put(4375, "columnExplainability");
      docParams.put(4377, "markExplanationType");
      docParams.put(4379, "markExplanationTypeList");
      docParams.put(4381, "outlierType");
      docParams.put(4383, "markExplanationMulitpleOutlierSearchStatus");
      docParams.put(4385, "markExplanationVizType");
      docParams.put(4387, "unvisDimExplanationType");
      docParams.put(4389, "markExplanationCommandEntryPoint");
      docParams.put(4391, "explainDataAuthorControlEntryPoint");
      docParams.put(4393, "markExplanationCommandStatus");
      docParams.put(4395, "explainDataFieldUsabilityDetail");
      docParams.put(4397, "explainDataValidationResultType");
      docParams.put(4399, "markExplanationVizDataType");
      docParams.put(4401, "markExplanationVizDataValueType");
      docParams.put(4403, "explainDataLearnMoreUrlToken");
      docParams.put(4405, "animationStyle");
      docParams.put(4407, "animationOn");
      docParams.put(4409, "animationDisabledReason");
      docParams.put(4411, "distributionSelectedType");
      docParams.put(4412, "distributionType");
      docParams.put(4414, "translatedDistributionType");
      docParams.put(4416, "translatedDistributionTypes");
      docParams.put(4418, "reflineFormulaGroup");
      docParams.put(4420, "referenceLineScopeType");
      docParams.put(4422, "stdevType");
      docParams.put(4424, "showBounds");
      docParams.put(4426, "boxplotWhiskerType");
      docParams.put(4428, "referenceLineLabelType");
      docParams.put(4429, "pairedReferenceLineLabelType");
      docParams.put(4431, "referenceLineTooltipType");
      docParams.put(4432, "pairedReferenceLineTooltipType");
      docParams.put(4434, "confidenceIntervalSelectedState");
      docParams.put(4435, "confidenceIntervalState");
      docParams.put(4437, "translatedLabelType");
      docParams.put(4439, "validReferenceLineLabelTypes");
      docParams.put(4441, "translatedTooltipType");
      docParams.put(4443, "validReferenceLineTooltipTypes");
      docParams.put(4445, "referenceLineFormulaType");
      docParams.put(4446, "pairedReferenceLineFormulaType");
      docParams.put(4448, "translatedFormulaType");
      docParams.put(4450, "validReferenceLineFormulaTypes");
      docParams.put(4451, "validReferenceLinePairedFormulaTypes");
      docParams.put(4453, "translatedConfidenceIntervalState");
      docParams.put(4455, "translatedConfidenceIntervalStates");
      docParams.put(4457, "translatedStdevType");
      docParams.put(4459, "translatedStdevTypes");
      docParams.put(4461, "referenceLineLodCalcType");
      docParams.put(4463, "commandRedirectType");
      docParams.put(4465, "customSplitMode");
      docParams.put(4467, "customSplitSeparatorType");
      docParams.put(4469, "levelSelectionState");
      docParams.put(4471, "levelSelectionStates");
      docParams.put(4473, "sourceDestIcon");
      docParams.put(4475, "actionWarningId");
      docParams.put(4477, "urlValidationResult");
      docParams.put(4479, "fieldIcon");
      docParams.put(4480, "newSourceFieldIcon");
      docParams.put(4481, "sourceFieldIcon");
      docParams.put(4482, "targetFieldIcon");
      docParams.put(4484, "pageLegendLayout");
      docParams.put(4486, "imagesEditResultCode");
      docParams.put(4488, "calculationContext");
      docParams.put(4490, "workgroupPublishErrorType");
      docParams.put(4492, "isParameter");
      // Start of an adjacent run from 4494 to 4506 in which every id has an entry.
      docParams.put(4494, "addressingState");
      docParams.put(4495, "allPagesState");
      docParams.put(4496, "atTheLevelState");
      docParams.put(4497, "computeCompoundedRateState");
      docParams.put(4498, "customNullIfIncompleteState");
      docParams.put(4499, "nestedCalcsState");
      docParams.put(4500, "rankTypeState");
      docParams.put(4501, "referenceOptionsState");
      docParams.put(4502, "restartEveryState");
      docParams.put(4503, "sortAggState");
      docParams.put(4504, "sortState");
      docParams.put(4505, "tableCalcTypeState");
      docParams.put(4506, "tableCalcAssistanceWidgetState");
      docParams.put(4508, "calcNestingLevel");
      docParams.put(4510, "dataProviderType");
      docParams.put(4512, "showDataTableFormat");
      docParams.put(4514, "showDataTables");
      docParams.put(4516, "viewDataTableIconType");
      docParams.put(4518, "heuristicCommandReinterpretation");
      docParams.put(4520, "richTextEditorWidgetKey");
      docParams.put(4522, "richTextWidgetKeys");
      docParams.put(4524, "formattingCtx");
      docParams.put(4526, "typeOfFormatItem");
      docParams.put(4528, "typeOfFormatContainer");
      docParams.put(4530, "typeOfFormatControl");
      docParams.put(4532, "formatWidgetKey");
      docParams.put(4534, "formatColorSwatchType");
      docParams.put(4536, "pickerType");
      docParams.put(4538, "autosaveFeature");
      docParams.put(4540, "workbookDraftError");
      docParams.put(4542, "extractHistoryRefreshTypeEnum");
      docParams.put(4544, "axisFoldState");
      docParams.put(4546, "tickSpacingUnits");
      docParams.put(4548, "tickMarkState");
      docParams.put(4550, "axisRangeType");
      docParams.put(4552, "scaleType");
      docParams.put(4554, "stackContainerOrientation");
      docParams.put(4556, "dashboardDeviceLayout");
      docParams.put(4557, "activateDeviceLayout");
      docParams.put(4559, "autogeneratedDeviceLayouts");
      docParams.put(4561, "dashboardDeviceLayouts");
      docParams.put(4563, "deviceSource");
      docParams.put(4565, "dashboardSizingDimension");
      docParams.put(4567, "gridOverlayMode");
      docParams.put(4569, "dashboardSizingMode");
      docParams.put(4571, "flipboardNavType");
      docParams.put(4573, "startOfWeekEnum");
      docParams.put(4575, "startOfFiscalYear");
      docParams.put(4577, "calendarType");
      docParams.put(4579, "totalsInclusionValue");
      docParams.put(4581, "formatCode");
      docParams.put(4583, "findType");
      docParams.put(4585, "perspectiveType");
      docParams.put(4587, "geometryType");
      docParams.put(4589, "paneLabelComposition");
      docParams.put(4591, "warningType");
      docParams.put(4593, "uiMode");
      docParams.put(4595, "menuItemId");
      docParams.put(4597, "nlpCategorizedSuggestionType");
      docParams.put(4599, "nlpWidgetSortType");
      docParams.put(4601, "nlpPhraseShelfType");
      docParams.put(4603, "nlpPhraseStateMode");
      docParams.put(4605, "nlpDiscourseType");
      docParams.put(4607, "nlpInfoMessageType");
      docParams.put(4609, "nlpWidgetType");
      docParams.put(4611, "nlpWidgetCategoricalFilterWildcardType");
      docParams.put(4613, "nlpWidgetQuantitativeFilterType");
      docParams.put(4615, "nlpFieldInitStatus");
      docParams.put(4617, "nlpFieldUnsupportedCode");
      docParams.put(4619, "nlpDatasourceInitStatus");
      docParams.put(4621, "nlpDatasourceError");
      docParams.put(4623, "nlpSynonymErrorType");
      docParams.put(4625, "fieldClass");
      docParams.put(4627, "abstractValuesConcept");
      docParams.put(4629, "nlpDateFilterType");
      docParams.put(4631, "nlpFieldFilterType");
      docParams.put(4633, "fieldFilterValues");
      docParams.put(4635, "nlpAdvancedLimitConcept");
      docParams.put(4637, "nlpAdvancedValueConcept");
      docParams.put(4639, "nlpRelativeDateFilterType");
      docParams.put(4641, "ncvc");
      docParams.put(4643, "ncvt");
      docParams.put(4645, "nlpIndividualDateAggregationType");
      docParams.put(4647, "nlpRangeDateAggregationType");
      docParams.put(4649, "nlpRangeDateFilterType");
      docParams.put(4651, "nlpErrorSource");
      docParams.put(4653, "nlpErrorStatusCode");
      docParams.put(4655, "nlpErrorCode");
      docParams.put(4657, "metricSpecialValue");
      docParams.put(4659, "leftJoinExpressionType");
      docParams.put(4660, "rightJoinExpressionType");
      docParams.put(4662, "geocodingResultType");
      docParams.put(4664, "politicalView");
      docParams.put(4666, "publishActionId");
      docParams.put(4668, "commandReturn");
      docParams.put(4669, "legacyPresModel");
      docParams.put(4670, "presModelHolder");
      docParams.put(4671, "commandToRunParams");
      docParams.put(4673, "eventContainer");
      docParams.put(4674, "commandOutputs");
      docParams.put(4676, "lineStyle");
      docParams.put(4677, "strokeStyle");
      docParams.put(4679, "schema");
      docParams.put(4681, "startTuple");
      docParams.put(4682, "endTuple");
      docParams.put(4683, "tuple");
      docParams.put(4685, "tuples");
      docParams.put(4686, "customDomainTuples");
      docParams.put(4687, "updatedTuples");
      docParams.put(4689, "table");
      docParams.put(4691, "verboseAliasedRangeMax");
      docParams.put(4692, "verboseAliasedValue");
      docParams.put(4694, "xValues");
      docParams.put(4695, "legendItem");
      docParams.put(4697, "pageName");
      docParams.put(4699, "selector");
      docParams.put(4701, "paneId");
      docParams.put(4703, "paneIds");
      docParams.put(4705, "rowAndColumnAndLayer");
      docParams.put(4707, "vizRegionRect");
      docParams.put(4709, "vizRegionRectList");
      docParams.put(4711, "visualId");
      docParams.put(4713, "visualIdPresModel");
      docParams.put(4715, "invalidSheets");
      docParams.put(4716, "visualIds");
      docParams.put(4718, "sheetPresModel");
      docParams.put(4720, "sheetPath");
      docParams.put(4722, "capturedSheetPm");
      docParams.put(4723, "currentSheetPm");
      docParams.put(4724, "dashboardPm");
      docParams.put(4725, "newSheetPm");
      docParams.put(4726, "sheetNamePm");
      docParams.put(4727, "sheetPm");
      docParams.put(4728, "sourceDashboardPm");
      docParams.put(4729, "sourceSheetPm");
      docParams.put(4730, "targetSheetPm");
      docParams.put(4731, "worksheetPm");
      docParams.put(4733, "modifiedSheets");
      docParams.put(4736, "dataColumns");
      docParams.put(4737, "addresses");
      docParams.put(4739, "encodingColumns");
      docParams.put(4740, "textRunColumns");
      docParams.put(4741, "textStyleColumns");
      docParams.put(4743, "actionSpec");
      docParams.put(4745, "setFunction");
      docParams.put(4747, "setFunctions");
      docParams.put(4749, "vpsm");
      docParams.put(4751, "datasourcePtr");
      docParams.put(4753, "workgroupConnection");
      docParams.put(4755, "constZonePtr");
      docParams.put(4757, "authenticator");
      docParams.put(4759, "upgradeAttr");
      docParams.put(4761, "extractAttr");
      docParams.put(4763, "refreshAttr");
      docParams.put(4765, "contextSpecificationData");
      docParams.put(4767, "schemaViewerSelector");
      docParams.put(4769, "legendItems");
      docParams.put(4771, "sourceItem");
      docParams.put(4772, "destItem");
      docParams.put(4774, "itemsToReorder");
      docParams.put(4776, "appBuildDate");
      docParams.put(4777, "forecastDateRangeEnd");
      docParams.put(4778, "forecastDateRangeStart");
      docParams.put(4779, "lastModified");
      docParams.put(4781, "searchDomainPtr") ;
      docParams.put(4783, "resultsDomainPtr") ;
      // Start of an adjacent run from 4785 to 4798.
      docParams.put(4785, "actions");
      docParams.put(4786, "selectionRelaxationCommands");
      docParams.put(4787, "commands");
      docParams.put(4788, "datatypeCommands");
      docParams.put(4789, "multiselectCommands");
      docParams.put(4790, "nonVizCommands");
      docParams.put(4791, "quickFilterCommands");
      docParams.put(4792, "quickFilterDomainCommands");
      docParams.put(4793, "showMeCommands");
      docParams.put(4794, "sortIndicatorMenu");
      docParams.put(4795, "standardCommands");
      docParams.put(4796, "vizCommands");
      docParams.put(4797, "zoneChromeCommands");
      docParams.put(4798, "zoneContextMenu");
      docParams.put(4800, "commandItem");
      docParams.put(4802, "commandItems");
      docParams.put(4804, "simpleCommandModel");
      docParams.put(4805, "addSimpleCommandModel");
      docParams.put(4806, "removeSimpleCommandModel");
      docParams.put(4807, "acceptSimpleCommandModel");
      docParams.put(4808, "declineSimpleCommandModel");
      docParams.put(4809, "dropCommandModel");
      docParams.put(4810, "editCaptionCommandModel");
      docParams.put(4811, "fontCommandModel");
      docParams.put(4812, "lineStyleCommandModel");
      docParams.put(4813, "formatCommandModel");
      docParams.put(4814, "destructorCommand");
      docParams.put(4815, "clearFormatCommandModel");
      docParams.put(4816, "richTextCommandModel");
      docParams.put(4817, "sortIndicatorCommand");
      docParams.put(4818, "releaseStoreCommand");
      docParams.put(4819, "callbackCommand");
      docParams.put(4820, "failCommand");
      docParams.put(4822, "commandList");
      docParams.put(4823, "preCommandBatch");
      // Last id in this part; AddParams7 goes on at 4825 with no gap.
      docParams.put(4824, "vizCommandBatch");
  }


  /**
   * Puts 500 ids from 4825 to 5716 across a range of 892, so 392 ids are missing. It holds the
   * largest id in the map, 5716, so any larger id returns null.
   */
  private static void AddParams7(Map<Integer, String> params) {
    // Follows 4824 directly, joining the last two parts with no hole.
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
    // Start of an adjacent run from 5140 to 5167 in which every id has an entry.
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
    // Start of an adjacent run from 5180 to 5208.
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
    params.put(5222, "clientAvailableSpace");
    params.put(5223, "dashboardPort");
    params.put(5224, "legendSize");
    params.put(5225, "storyPort");
    params.put(5226, "areaSize");
    params.put(5227, "imageSize");
    params.put(5228, "viewportSize");
    params.put(5229, "worksheetPort");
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
    // The largest id in the whole map; paramNames.get(5717) and anything above it return null.
    params.put(5716, "drawAntialias");
  }

    /**
     * Builds the id-to-name map from the AddParams parts this class holds, once, during class
     * initialization.
     */
    private static Map<Integer, String> CreateParamsNameMap() {
        // A HashMap with default capacity, which grows as the 4000 puts go in. Once the build is
        // done, no step here adds or removes entries.
        final HashMap<Integer, String> map = new HashMap<Integer, String>();
        // The eight id ranges do not overlap, so the order of these calls does not change the
        // result. If two parts ever put the same id, HashMap.put would keep the later name and
        // drop the earlier one.
        AddParams0(map);
        AddParams1(map);
        AddParams2(map);
        AddParams3(map);
        AddParams4(map);
        AddParams5(map);
        AddParams6(map);
        AddParams7(map);
        // Returns the filled map, which becomes the value of paramNames; eight parts of 500 puts
        // each with distinct ids give 4000 entries.
        return map;
    }

    /**
     * Looks up a name by id; an id no part puts returns null.
     */
    public static final Map<Integer, String> paramNames = CreateParamsNameMap();
}
