/*
 * Holds a long list of string constants and one lookup table, paramNames, that turns integer
 * parameter ids into name texts of the same kind. The table is built once, while the class
 * initializes. The paramNames initializer calls CreateParamsNameMap, which makes one HashMap and
 * passes it through AddParams0, AddParams1, AddParams2, AddParams7 and AddParams8 in that order,
 * each putting 500 id-text pairs over its own range of ids. The put calls spell out their own
 * literals and never read the constants, so a constant and an id agree only where the two literals
 * match, as s_appIs64Bit and id 862 do.
 */
package com.elverel.nativeapi.commands;

import java.util.HashMap;
import java.util.Map;

// Maps integer parameter ids to parameter name strings.
public final class DocParams {
    /**
     * Declared before every other constant, yet its text is the entry for id 862 in AddParams0,
     * one past s_appIs32Bit at 861. The order of the fields here does not follow id order, so to
     * find an id you scan paramNames rather than count fields.
     */
    public static final String s_appIs64Bit = "appIs64Bit";

    /**
     * Its text is the entry for id 854, the lowest id that any constant here repeats. The field
     * name stops short of the full text, and comparisons against paramNames results match on the
     * text, so compare with this constant's value, never with a name built from the field.
     */
    public static final String s_allowPatternBased = "allowPatternBasedUnion";

    /**
     * Id 855. AddParams0 writes the same literal again instead of reading this field, so editing
     * the text here leaves paramNames.get(855) returning the old text until the put is changed
     * too.
     */
    public static final String s_allowPromptText = "allowPromptText";

    /**
     * Id 856. A static final String set from a literal is a compile-time constant, so Java copies
     * the text into each class that reads it; after a change, those classes must be recompiled to
     * see the new text.
     */
    public static final String s_allowSaveDataSource = "allowSaveDataSource";

    /**
     * Id 857. The fields from s_allowPatternBased to s_allowWrap take ids 854 through 860, one
     * after another.
     */
    public static final String s_allowTooltipModeChange = "allowTooltipModeChange";

    /**
     * Id 858. Its neighbour by name, s_forceWholeDate, is 1109, so no single lookup returns both
     * texts.
     */
    public static final String s_allowWholeDate = "allowWholeDate";

    /**
     * Id 859. paramNames keys are Integer objects, and a call such as paramNames.get(859L) boxes a
     * Long, which never equals an Integer, so it yields null even though 859 is present.
     */
    public static final String s_allowWork = "allowWork";

    /**
     * Id 860, the end of the run that began at 854. The next field takes 861 and the one after it
     * jumps to 863, because 862 belongs to s_appIs64Bit at the top.
     */
    public static final String s_allowWrap = "allowWrap";

    /**
     * Id 861, the map neighbour of s_appIs64Bit even though the two fields sit far apart in this
     * class.
     */
    public static final String s_appIs32Bit = "appIs32Bit";

    /**
     * Id 863. From here to s_includeSelections each field takes the next id in turn, so a field's
     * id is 863 plus its number of places after this one; s_askDataAd, thirteen places on, is 876.
     */
    public static final String s_appIsBeta = "appIsBeta";

    /**
     * Id 864. The field name writes its suffix in capitals but the text capitalises only its first
     * letter, and map lookups compare text case-sensitively, so build comparisons from this value.
     */
    public static final String s_appIsOEM = "appIsOem";

    /**
     * Id 865; s_replaceTde carries a different text under 1574.
     */
    public static final String s_appendTde = "appendTde";

    /**
     * Id 866.
     */
    public static final String s_applyColors = "applyColors";

    /**
     * Id 867.
     */
    public static final String s_applyNewSelection = "applyNewSelection";

    /**
     * Id 868.
     */
    public static final String s_areAllInPlayMeasureValuesSpecial = "areAllInPlayMeasureValuesSpecial";

    /**
     * Id 869; s_enableConfidenceBands sits at 1043 with a separate text.
     */
    public static final String s_areConfidenceBandsValid = "areConfidenceBandsValid";

    /**
     * Id 870.
     */
    public static final String s_areDataSourceFiltersVisible = "areDataSourceFiltersVisible";

    /**
     * Id 871.
     */
    public static final String s_areExtractFiltersEnabled = "areExtractFiltersEnabled";

    /**
     * Id 872. s_includeNulls is a different text under 1173, so code that checks one of these
     * names gets nothing from the other's id.
     */
    public static final String s_areNullsIncluded = "areNullsIncluded";

    /**
     * Id 873.
     */
    public static final String s_areSidesLockedToBeEqual = "areSidesLockedToBeEqual";

    /**
     * Id 874.
     */
    public static final String s_areTotalsUsed = "areTotalsUsed";

    /**
     * Id 875.
     */
    public static final String s_areUserPreferencesSupported = "areUserPreferencesSupported";

    /**
     * Id 876, the first of a block of ask-prefixed texts that runs through 902, one id each.
     */
    public static final String s_askDataAd = "askDataAd";

    /**
     * Id 877. The field name ends in capitals where the text capitalises only the first letter,
     * and lookups go by the text.
     */
    public static final String s_askDataChatAPI = "askDataChatApi";

    /**
     * Id 878.
     */
    public static final String s_askDataContentTypesWithCrass = "askDataContentTypesWithCrass";

    /**
     * Id 879.
     */
    public static final String s_askDataContentTypesDeprecateProjectId = "askDataContentTypesDeprecateProjectId";

    /**
     * Id 880.
     */
    public static final String s_askDataDashboardNewLens = "askDataDashboardNewLens";

    /**
     * Id 881.
     */
    public static final String s_askDataDashboardObjectPermissionEmbedding = "askDataDashboardObjectPermissionEmbedding";

    /**
     * Id 882. As with other fields here, the capitals in the field name are not carried into the
     * text.
     */
    public static final String s_askDataDashboardObjectSP2 = "askDataDashboardObjectSp2";

    /**
     * Id 883.
     */
    public static final String s_askDataDashboardObjectToolbarConfig = "askDataDashboardObjectToolbarConfig";

    /**
     * Id 884.
     */
    public static final String s_askDataDataServerQueryWithUserContext = "askDataDataServerQueryWithUserContext";

    /**
     * Id 885.
     */
    public static final String s_askDataEnhancedFieldsPanel = "askDataEnhancedFieldsPanel";

    /**
     * Id 886.
     */
    public static final String s_askDataExpandIndexing = "askDataExpandIndexing";

    /**
     * Id 887.
     */
    public static final String s_askDataLensCurationImprovements = "askDataLensCurationImprovements";

    /**
     * Id 888.
     */
    public static final String s_askDataLensFavoriting = "askDataLensFavoriting";

    /**
     * Id 889. The text has lower-case letters where the field name has capitals.
     */
    public static final String s_askDataLensesPublicAPISupport = "askDataLensesPublicApiSupport";

    /**
     * Id 890; the two fields after it take 891 and 892.
     */
    public static final String s_askDataLensesEditFieldDescription = "askDataLensesEditFieldDescription";

    /**
     * Id 891.
     */
    public static final String s_askDataLensesEditFieldName = "askDataLensesEditFieldName";

    /**
     * Id 892.
     */
    public static final String s_askDataLensesEditObjectName = "askDataLensesEditObjectName";

    /**
     * Id 893.
     */
    public static final String s_askDataLensesInCatalog = "askDataLensesInCatalog";

    /**
     * Id 894.
     */
    public static final String s_askDataPersonalPinning = "askDatePersonalPinning";

    /**
     * Id 895.
     */
    public static final String s_askDataPhraseBuilder = "askDataPhraseBuilder";

    /**
     * Id 896.
     */
    public static final String s_askDataPhraseRecommendation = "askDataPhraseRecommendation";

    /**
     * Id 897.
     */
    public static final String s_askDataPhraseSimplification = "askDataPhraseSimplification";

    /**
     * Id 898.
     */
    public static final String s_askDataPRLSSupportV1 = "askDataPrlsSupportV1";

    /**
     * Id 899.
     */
    public static final String s_askDataSiteSettingRefactor = "askDataSiteSettingRefactor";

    /**
     * Id 900.
     */
    public static final String s_askDataSlackSharing = "askDataSlackSharing";

    /**
     * Id 901.
     */
    public static final String s_askDataSupportRLS = "askDataSupportRls";

    /**
     * Id 902, the end of the ask-prefixed block.
     */
    public static final String s_askEmbeddingCredential = "askEmbeddingCredential";

    /**
     * Id 903. s_restartEveryFieldIsInvalid and s_sortFieldIsInvalid end with the same words under
     * 1579 and 1715.
     */
    public static final String s_atTheLevelFieldIsInvalid = "atTheLevelFieldIsInvalid";

    /**
     * Id 904. The text lower-cases letters the field name capitalises.
     */
    public static final String s_autoURL = "autoUrl";

    /**
     * Id 905. AddParams0 also puts isAutoUpdate under 1204, a separate text with no constant of
     * its own.
     */
    public static final String s_autoUpdate = "autoUpdate";

    /**
     * Id 906. The text starts with is and then gives the field name's words in another order, so a
     * search of the constants by text finds this field, not one named after the text.
     */
    public static final String s_backingSheetIsDashboard = "isBackingSheetDashboard";

    /**
     * Id 907; the matching end text, s_endDataSourcePresModelUpdate, is 1059.
     */
    public static final String s_beginDataSourcePresModelUpdate = "beginDataSourcePresModelUpdate";

    /**
     * Id 908. The text has a prefix that the field name leaves out.
     */
    public static final String s_aggregateDrillUp = "boolAggregateDrillUp";

    /**
     * Id 909; s_hasUserSpecificContent is 1154.
     */
    public static final String s_isSheetUserSpecific = "isSheetUserSpecific";

    /**
     * Id 910.
     */
    public static final String s_blockMarkAnimationForNextCommand = "blockMarkAnimationForNextCommand";

    /**
     * Id 911.
     */
    public static final String s_boxplotMarkExclusion = "boxplotMarkExclusion";

    /**
     * Id 912.
     */
    public static final String s_breakPageOnPane = "breakPageOnPane";

    /**
     * Id 913; s_clearBrushing is 972 and s_oneWayBrushing 1536.
     */
    public static final String s_brushLegends = "brushLegends";

    /**
     * Id 914.
     */
    public static final String s_cachePresModels = "cachePresModels";

    /**
     * Id 915, the first of a can-prefixed block that runs to 960, one id per field.
     */
    public static final String s_canAddConnections = "canAddConnections";

    /**
     * Id 916.
     */
    public static final String s_canAddObject = "canAddObject";

    /**
     * Id 917.
     */
    public static final String s_canAddTable = "canAddTable";

    /**
     * Id 918.
     */
    public static final String s_canAddToDrillPath = "canAddToDrillPath";

    /**
     * Id 919.
     */
    public static final String s_canAddToNewLayer = "canAddToNewLayer";

    /**
     * Id 920.
     */
    public static final String s_canAnalyzeData = "canAnalyzeData";

    /**
     * Id 921; s_enableAnchor is 1042 and does not share this text.
     */
    public static final String s_canAnchor = "canAnchor";

    /**
     * Id 922; s_shouldShowInSchemaViewer is 1623.
     */
    public static final String s_canBeAddedToSchemaViewer = "canBeAddedToSchemaViewer";

    /**
     * Id 923. The text lower-cases letters the field name capitalises.
     */
    public static final String s_canBeInEasyLODCalc = "canBeInEasyLodCalc";

    /**
     * Id 924.
     */
    public static final String s_canBeRenamed = "canBeRenamed";

    /**
     * Id 925.
     */
    public static final String s_canChangeDataType = "canChangeDataType";

    /**
     * Id 926.
     */
    public static final String s_canChangeSemanticRole = "canChangeSemanticRole";

    /**
     * Id 927.
     */
    public static final String s_canDerive = "canDerive";

    /**
     * Id 928.
     */
    public static final String s_canDrop = "canDrop";

    /**
     * Id 929. The text ends in lower case where the field name capitalises the last word.
     */
    public static final String s_canDropOnShowMe = "canDropOnShowme";

    /**
     * Id 930.
     */
    public static final String s_canDropToConvert = "canDropToConvert";

    /**
     * Id 931.
     */
    public static final String s_canEdit = "canEdit";

    /**
     * Id 932.
     */
    public static final String s_canEditLegendColor = "canEditLegendColor";

    /**
     * Id 933.
     */
    public static final String s_canEnableCenter = "canEnableCenter";

    /**
     * Id 934. The text holds an extra word that the field name leaves out, so lookups must use the
     * value.
     */
    public static final String s_canFetchByTable = "canFetchShowDataByTable";

    /**
     * Id 935.
     */
    public static final String s_canShowAdvancedSettings = "canShowAdvancedSettings";

    /**
     * Id 936; s_canShowFilterStateButton, with a different text, is 952.
     */
    public static final String s_canEnableFilterStateButton = "canEnableFilterStateButton";

    /**
     * Id 937.
     */
    public static final String s_canFloat = "canFloat";

    /**
     * Id 938; s_hasTitle and s_showTitle have separate ids, 1152 and 1698.
     */
    public static final String s_canHaveTitle = "canHaveTitle";

    /**
     * Id 939.
     */
    public static final String s_canIgnoreUpdate = "canIgnoreUpdate";

    /**
     * Id 940; s_forJoin is 1112.
     */
    public static final String s_canJoin = "canJoin";

    /**
     * Id 941.
     */
    public static final String s_canLogTransformExplanatoryAxis = "canLogTransformExplanatoryAxis";

    /**
     * Id 942; its forward counterpart takes the next id, 943.
     */
    public static final String s_canNavigateBack = "canNavigateBack";

    /**
     * Id 943.
     */
    public static final String s_canNavigateForward = "canNavigateForward";

    /**
     * Id 944.
     */
    public static final String s_canOverwritePublishedDataSource = "canOverwritePublishedDataSource";

    /**
     * Id 945. The text does not capitalise the second word the way the field name does, and
     * matching is case-sensitive, so only the value here finds this entry.
     */
    public static final String s_canSaveAsPublishedDataSource = "canSaveasPublishedDataSource";

    /**
     * Id 946; the Y counterpart follows at 947.
     */
    public static final String s_canScrollX = "canScrollX";

    /**
     * Id 947.
     */
    public static final String s_canScrollY = "canScrollY";

    /**
     * Id 948.
     */
    public static final String s_canSetDomain = "canSetDomain";

    /**
     * Id 949.
     */
    public static final String s_canSetMapUnit = "canSetMapUnit";

    /**
     * Id 950. Texts with similar words sit far away: isZoneVisibilityFromValueChecked at 1472 and
     * s_zoneVisibilityFromValue at 5102.
     */
    public static final String s_canSetZoneVisibilityFromValue = "canSetZoneVisibilityFromValue";

    /**
     * Id 951. Three other texts share words with it under separate ids: s_hasApply 1122,
     * s_showApply 1635 and s_showApplyAndCancelButtons 1636.
     */
    public static final String s_canShowApplyButton = "canShowApplyButton";

    /**
     * Id 952.
     */
    public static final String s_canShowFilterStateButton = "canShowFilterStateButton";

    /**
     * Id 953.
     */
    public static final String s_canShowMoreFewerButton = "canShowMoreFewerButton";

    /**
     * Id 954. s_showSyncClientOptions carries the text without the can prefix under 1695.
     */
    public static final String s_canShowSyncClientOptions = "canShowSyncClientOptions";

    /**
     * Id 955. The field name ends in ly but the text does not, so use the value.
     */
    public static final String s_canSortOrdinally = "canSortOrdinal";

    /**
     * Id 956.
     */
    public static final String s_canSwapRowsAndColumns = "canSwapRowsAndColumns";

    /**
     * Id 957; s_showGeographicSearch is 1658.
     */
    public static final String s_canToggleGeographicSearch = "canToggleGeographicSearch";

    /**
     * Id 958. Two more map-scale texts have their own ids, s_shouldShowMapScale 1624 and
     * s_showMapScale 1674.
     */
    public static final String s_canToggleMapScale = "canToggleMapScale";

    /**
     * Id 959. s_useFullColorRange drops the can prefix and sits at 1785.
     */
    public static final String s_canUseFullColorRange = "canUseFullColorRange";

    /**
     * Id 960, the last of the can-prefixed block.
     */
    public static final String s_canUseMultipleHierarchies = "canUseMultipleHierarchies";

    /**
     * Id 961, the first of five catFilter texts from 961 to 965. Their field names capitalise
     * letters that the texts keep in lower case.
     */
    public static final String s_catFilterSP2FeatureFlagIsEnabled = "catFilterSp2FeatureFlagIsEnabled";

    /**
     * Id 962.
     */
    public static final String s_catFilterSP3FeatureFlagIsEnabled = "catFilterSp3FeatureFlagIsEnabled";

    /**
     * Id 963.
     */
    public static final String s_catFilterSP4FeatureFlagIsEnabled = "catFilterSp4FeatureFlagIsEnabled";

    /**
     * Id 964.
     */
    public static final String s_catFilterWildcardFeatureFlagIsEnabled = "catFilterWildcardFeatureFlagIsEnabled";

    /**
     * Id 965.
     */
    public static final String s_catFilterFormulaEditorFeatureFlagIsEnabled = "catFilterFormulaEditorFeatureFlagIsEnabled";

    /**
     * Id 966; the height counterpart takes the next id, 967.
     */
    public static final String s_cellWidthResizerEnabled = "cellWidthResizerEnabled";

    /**
     * Id 967.
     */
    public static final String s_cellHeightResizerEnabled = "cellHeightResizerEnabled";

    /**
     * Id 968.
     */
    public static final String s_centerHorizontally = "centerHorizontally";

    /**
     * Id 969.
     */
    public static final String s_centerVertically = "centerVertically";

    /**
     * Id 970.
     */
    public static final String s_changeAllFields = "changeAllFields";

    /**
     * Id 971. Other ids carry texts that end in the same word: selectionChanged 1589, sheetChanged
     * 1597 and isChanged 1868. Each lookup returns only its own text.
     */
    public static final String s_changed = "changed";

    /**
     * Id 972.
     */
    public static final String s_clearBrushing = "clearBrushing";

    /**
     * Id 973.
     */
    public static final String s_clearSort = "clearSort";

    /**
     * Id 974.
     */
    public static final String s_clearView = "clearView";

    /**
     * Id 975.
     */
    public static final String s_collapsed = "collapsed";

    /**
     * Id 976. s_forceConsolidateInCommit puts a prefix before the same words under 1102.
     */
    public static final String s_consolidateInCommit = "consolidateInCommit";

    /**
     * Id 977.
     */
    public static final String s_containsDateFields = "containsDateFields";

    /**
     * Id 978.
     */
    public static final String s_containsDatetimeFields = "containsDatetimeFields";

    /**
     * Id 979. The fields here mostly run alphabetically, but this one and the four after it break
     * that order; their ids still follow field order, one step each.
     */
    public static final String s_clusterEnableScaledCheckbox = "clusterEnableScaledCheckbox";

    /**
     * Id 980.
     */
    public static final String s_endSessionAfterPublish = "endSessionAfterPublish";

    /**
     * Id 981. AddParams8 has carouselZone at 5993 and AddParams2 has carouselXml at 2018.
     */
    public static final String s_carouselObject = "carouselObject";

    /**
     * Id 982.
     */
    public static final String s_externalImageContentForZones = "externalImageContentForZones";

    /**
     * Id 983.
     */
    public static final String s_forceDataGridAutoUpdate = "forceDataGridAutoUpdate";

    /**
     * Id 984.
     */
    public static final String s_commitEdits = "commitEdits";

    /**
     * Id 985.
     */
    public static final String s_commitPillFinished = "commitPillFinished";

    /**
     * Id 986.
     */
    public static final String s_computeCompoundedRate = "computeCompoundedRate";

    /**
     * Id 987. Texts with the same ending are s_percentilesAllowed 1548, s_quantilesAllowed 1556
     * and s_standardDeviationAllowed 1720.
     */
    public static final String s_confidenceIntervalAllowed = "confidenceIntervalAllowed";

    /**
     * Id 988, the first of five config texts that end at 992.
     */
    public static final String s_configIsDesktopStandard = "configIsDesktopStandard";

    /**
     * Id 989.
     */
    public static final String s_configIsInteractor = "configIsInteractor";

    /**
     * Id 990.
     */
    public static final String s_configIsPublic = "configIsPublic";

    /**
     * Id 991.
     */
    public static final String s_configIsReader = "configIsReader";

    /**
     * Id 992.
     */
    public static final String s_configIsBridgeClient = "configIsBridgeClient";

    /**
     * Id 993.
     */
    public static final String s_connectToPublishedConnectionsEnabled = "connectToPublishedConnectionsEnabled";

    /**
     * Id 994.
     */
    public static final String s_containsQuant = "containsQuant";

    /**
     * Id 995.
     */
    public static final String s_containsValidDatasources = "containsValidDatasources";

    /**
     * Id 996.
     */
    public static final String s_controlledPermissionsEnabled = "controlledPermissionsEnabled";

    /**
     * Id 997.
     */
    public static final String s_controllerMissing = "controllerMissing";

    /**
     * Id 998.
     */
    public static final String s_createExtractForPublish = "createExtractForPublish";

    /**
     * Id 999.
     */
    public static final String s_createGroupFromFilter = "createGroupFromFilter";

    /**
     * Id 1000; s_crossTabFilepath is a separate text at 2030.
     */
    public static final String s_crossTab = "crossTab";

    /**
     * Id 1001.
     */
    public static final String s_cullLabels = "cullLabels";

    /**
     * Id 1002. The text starts with is and ends with a word the field name replaces, so search the
     * constants by value to find this field.
     */
    public static final String s_currentCustViewIdFlag = "isCurrentCustViewIdValid";

    /**
     * Id 1003.
     */
    public static final String s_dataObjectModelShowJoinArea = "dataObjectModelShowJoinArea";

    /**
     * Id 1004.
     */
    public static final String s_dashboardEnableSnap = "dashboardEnableSnap";

    /**
     * Id 1005.
     */
    public static final String s_dashboardObjectDontNotify = "dashboardObjectDontNotify";

    /**
     * Id 1006.
     */
    public static final String s_dashboardShowGrid = "dashboardShowGrid";

    /**
     * Id 1007. The text keeps datagrid as one lower-case word where the field name capitalises it;
     * s_dataGridSortColumnName does the same at 2045.
     */
    public static final String s_dataGridSortOrder = "datagridSortOrder";

    /**
     * Id 1008.
     */
    public static final String s_dataRolesEditValueSynonyms = "dataRolesEditValueSynonyms";

    /**
     * Id 1009.
     */
    public static final String s_dataSourceNameExists = "dataSourceNameExists";

    /**
     * Id 1010. Its telemetry companion is 1011, and the number-formatting counterparts run from
     * 1528 to 1531.
     */
    public static final String s_dateFormattingHybridParameterDialogFeatureFlagIsEnabled = "dateFormattingHybridParameterDialogFeatureFlagIsEnabled";

    /**
     * Id 1011.
     */
    public static final String s_dateFormattingHybridParameterDialogTelemetryFeatureFlagIsEnabled = "dateFormattingHybridParameterDialogTelemetryFeatureFlagIsEnabled";

    /**
     * Id 1012.
     */
    public static final String s_deferDomain = "deferDomain";

    /**
     * Id 1013.
     */
    public static final String s_deleteExtract = "deleteExtract";

    /**
     * Id 1014.
     */
    public static final String s_deleteOnlySpecifiedSelection = "deleteOnlySpecifiedSelection";

    /**
     * Id 1015.
     */
    public static final String s_deleteOrphans = "deleteOrphans";

    /**
     * Id 1016.
     */
    public static final String s_describeSheet = "describeSheet";

    /**
     * Id 1017.
     */
    public static final String s_hybridDialogUserResizable = "hybridDialogUserResizable";

    /**
     * Id 1018.
     */
    public static final String s_dimensionIsEffectivelyEmpty = "dimensionIsEffectivelyEmpty";

    /**
     * Id 1019.
     */
    public static final String s_disabledDataConnectionClassNames = "disabledDataConnectionClassNames";

    /**
     * Id 1020.
     */
    public static final String s_disablePresModelHandler = "disablePresModelHandler";

    /**
     * Id 1021; s_showDate carries a different text at 1647.
     */
    public static final String s_displayDate = "displayDate";

    /**
     * Id 1022; s_showTime is 1697.
     */
    public static final String s_displayTime = "displayTime";

    /**
     * Id 1023. The pre-drop text follows at 1026, three ids on; the text lower-cases letters the
     * field name capitalises.
     */
    public static final String s_doDropUIAction = "doDropUiAction";

    /**
     * Id 1024.
     */
    public static final String s_domainHasNull = "domainHasNull";

    /**
     * Id 1025. AddParams1 also holds isMerge at 1358, with no constant.
     */
    public static final String s_doMerge = "doMerge";

    /**
     * Id 1026.
     */
    public static final String s_doPreDropUIAction = "doPreDropUiAction";

    /**
     * Id 1027.
     */
    public static final String s_doQuery = "doQuery";

    /**
     * Id 1028.
     */
    public static final String s_dragHorz = "dragHorz";

    /**
     * Id 1029; s_shouldDrill is 1609 and s_hasDrill 1131.
     */
    public static final String s_drillDown = "drillDown";

    /**
     * Id 1030; s_supportXAxis is 1729.
     */
    public static final String s_dropToXAxis = "dropToXAxis";

    /**
     * Id 1031.
     */
    public static final String s_dropToYAxis = "dropToYAxis";

    /**
     * Id 1032.
     */
    public static final String s_dropUnnamedFields = "dropUnnamedFields";

    /**
     * Id 1033.
     */
    public static final String s_dynamicAxisTitlesFeatureFlagIsEnabled = "dynamicAxisTitlesFeatureFlagIsEnabled";

    /**
     * Id 1034.
     */
    public static final String s_editExisting = "editExisting";

    /**
     * Id 1035.
     */
    public static final String s_editingConnection = "editingConnection";

    /**
     * Id 1036.
     */
    public static final String s_editingPublishedDatasource = "editingPublishedDatasource";

    /**
     * Id 1037.
     */
    public static final String s_elasticSearchSSL = "elasticSearchSsl";

    /**
     * Id 1038.
     */
    public static final String s_embedCredentials = "embedCredentials";

    /**
     * Id 1039. The text ends in a plural the field name does not have and lower-cases letters the
     * field name capitalises, so use the value.
     */
    public static final String s_embedOAuthCredential = "embedOauthCredentials";

    /**
     * Id 1040.
     */
    public static final String s_emptyHighlightFogAll = "emptyHighlightFogAll";

    /**
     * Id 1041, the first of an enable-prefixed block that runs to 1058.
     */
    public static final String s_enableAlphabeticSort = "enableAlphabeticSort";

    /**
     * Id 1042.
     */
    public static final String s_enableAnchor = "enableAnchor";

    /**
     * Id 1043.
     */
    public static final String s_enableConfidenceBands = "enableConfidenceBands";

    /**
     * Id 1044.
     */
    public static final String s_enableDataOrderSort = "enableDataOrderSort";

    /**
     * Id 1045.
     */
    public static final String s_enableExplainTheMark = "enableExplainTheMark";

    /**
     * Id 1046.
     */
    public static final String s_enableFieldSort = "enableFieldSort";

    /**
     * Id 1047.
     */
    public static final String s_enableSortDialogResize = "enableSortDialogResize";

    /**
     * Id 1048; s_hasSortFilters is 1147 and s_sortFiltersApplied 1717.
     */
    public static final String s_enableSortFilters = "enableSortFilters";

    /**
     * Id 1049.
     */
    public static final String s_enableInstantAnalytics = "enableInstantAnalytics";

    /**
     * Id 1050.
     */
    public static final String s_enableLines = "enableLines";

    /**
     * Id 1051.
     */
    public static final String s_enableManualSort = "enableManualSort";

    /**
     * Id 1052.
     */
    public static final String s_enableMarks = "enableMarks";

    /**
     * Id 1053.
     */
    public static final String s_enableMultipleSelection = "enableMultipleSelection";

    /**
     * Id 1054; s_useNestedSort sits at 1790.
     */
    public static final String s_enableNestedSortEdit = "enableNestedSortEdit";

    /**
     * Id 1055.
     */
    public static final String s_enableNestedSortSelection = "enableNestedSortSelection";

    /**
     * Id 1056.
     */
    public static final String s_enablePaletteSelection = "enablePaletteSelection";

    /**
     * Id 1057.
     */
    public static final String s_enablePrefetching = "enablePrefetching";

    /**
     * Id 1058, the end of the enable-prefixed block.
     */
    public static final String s_enableTooltips = "enableTooltips";

    /**
     * Id 1059, the end counterpart of s_beginDataSourcePresModelUpdate at 907.
     */
    public static final String s_endDataSourcePresModelUpdate = "endDataSourcePresModelUpdate";

    /**
     * Id 1060. The text is mostly lower case and its words differ from the field name's, so match
     * on the value.
     */
    public static final String s_publishDsDialogProjectsSortAscendingOrder = "publishdsdialogProjectSortAscendingOrder";

    /**
     * Id 1061.
     */
    public static final String s_estimateNulls = "estimateNulls";

    /**
     * Id 1062; s_hasExclude is 1132 and s_showExclude 1653.
     */
    public static final String s_exclude = "exclude";

    /**
     * Id 1063.
     */
    public static final String s_excludeColor = "excludeColor";

    /**
     * Id 1064.
     */
    public static final String s_excludeCubeDenorm = "excludeCubeDenorm";

    /**
     * Id 1065.
     */
    public static final String s_excludeLocalFunctions = "excludeLocalFunctions";

    /**
     * Id 1066.
     */
    public static final String s_exDFieldSelectionChanged = "exdFieldSelectionChanged";

    /**
     * Id 1067. The text orders its words differently from the field name, so a search by text
     * reaches this field only through its value.
     */
    public static final String s_exportDashboardImageFromSheet = "exportImageSheetAsDashboard";

    /**
     * Id 1068, the first of an extension-prefixed block that ends at 1074.
     */
    public static final String s_extensionGalleryEnabled = "extensionGalleryEnabled";

    /**
     * Id 1069.
     */
    public static final String s_extensionIsFirstClass = "extensionIsFirstclass";

    /**
     * Id 1070.
     */
    public static final String s_extensionRequiresAuth = "extensionRequiresAuth";

    /**
     * Id 1071.
     */
    public static final String s_extensionNeedsToken = "extensionNeedsToken";

    /**
     * Id 1072.
     */
    public static final String s_extensionRequiresConnectedServer = "extensionRequiresConnectedServer";

    /**
     * Id 1073.
     */
    public static final String s_extensionIsSandboxed = "extensionIsSandboxed";

    /**
     * Id 1074. The last word of the text differs from the last word of the field name, and lookups
     * use the text.
     */
    public static final String s_extensionPermissionsAllowed = "extensionPermissionsGranted";

    /**
     * Id 1075.
     */
    public static final String s_extSvcConfigIsAuthEnabled = "extSvcConfigIsAuthEnabled";

    /**
     * Id 1076.
     */
    public static final String s_extSvcIsSecureConnection = "extSvcIsSecureConnection";

    /**
     * Id 1077, the first of the extract-prefixed texts that run to 1084. s_forceExtractRefresh,
     * whose text also starts with extract, is 1103.
     */
    public static final String s_extractFullRefresh = "extractFullRefresh";

    /**
     * Id 1078.
     */
    public static final String s_extractNeedsRefresh = "extractNeedsRefresh";

    /**
     * Id 1079.
     */
    public static final String s_extractPending = "extractPending";

    /**
     * Id 1080.
     */
    public static final String s_extractSelected = "extractSelected";

    /**
     * Id 1081.
     */
    public static final String s_extractShouldAggregate = "extractShouldAggregate";

    /**
     * Id 1082.
     */
    public static final String s_extractShouldExecuteOnClose = "extractShouldExecuteOnClose";

    /**
     * Id 1083.
     */
    public static final String s_extractShouldIncrementalRefresh = "extractShouldIncrementalRefresh";

    /**
     * Id 1084.
     */
    public static final String s_extractShouldRollUpDates = "extractShouldRollUpDates";

    /**
     * Id 1085.
     */
    public static final String s_federatableOnly = "federatableOnly";

    /**
     * Id 1086.
     */
    public static final String s_fileBaseDatasource = "fileBaseDatasoruce";

    /**
     * Id 1087.
     */
    public static final String s_fieldSortOrder = "fieldSortOrder";

    /**
     * Id 1088; s_hasContains is 1921.
     */
    public static final String s_fieldSupportsContains = "fieldSupportsContains";

    /**
     * Id 1089.
     */
    public static final String s_fieldSupportsEndsWith = "fieldSupportsEndsWith";

    /**
     * Id 1090.
     */
    public static final String s_fieldSupportsStartsWith = "fieldSupportsStartsWith";

    /**
     * Id 1091.
     */
    public static final String s_fillAbove = "fillAbove";

    /**
     * Id 1092.
     */
    public static final String s_fillBelow = "fillBelow";

    /**
     * Id 1093. The text is shorter than the field name, and lookups use the text.
     */
    public static final String s_fillWithZeroes = "fillZeroes";

    /**
     * Id 1094.
     */
    public static final String s_filterIsNamed = "filterIsNamed";

    /**
     * Id 1095.
     */
    public static final String s_filterRelevantValuesOnly = "filterRelevantValuesOnly";

    /**
     * Id 1096.
     */
    public static final String s_focus = "focus";

    /**
     * Id 1097. The text has no prefix, so a search of the constants for a field named after the
     * text finds nothing; this field holds that value.
     */
    public static final String s_forInternalUse = "internalUse";

    /**
     * Id 1098.
     */
    public static final String s_forceBrowserRendering = "forceBrowserRendering";

    /**
     * Id 1099; s_cacheOnly is 1847.
     */
    public static final String s_forceCache = "forceCache";

    /**
     * Id 1100.
     */
    public static final String s_forceColorFromApp = "forceColorFromApp";

    /**
     * Id 1101. s_shouldForceConnectionAttempt puts a prefix before the same words under 1611.
     */
    public static final String s_forceConnectionAttempt = "forceConnectionAttempt";

    /**
     * Id 1102.
     */
    public static final String s_forceConsolidateInCommit = "forceConsolidateInCommit";

    /**
     * Id 1103. The text puts extract first, unlike the field name, so it sorts with the extract
     * texts but takes its id among the force fields.
     */
    public static final String s_forceExtractRefresh = "extractForceRefresh";

    /**
     * Id 1104.
     */
    public static final String s_forceInterceptZero = "forceInterceptZero";

    /**
     * Id 1105.
     */
    public static final String s_forceRelativeDate = "forceRelativeDate";

    /**
     * Id 1106.
     */
    public static final String s_forceReset = "forceReset";

    /**
     * Id 1107. The text is shorter than the field name, so match on the value.
     */
    public static final String s_forceToggleHighlightStateOn = "forceHighlightOn";

    /**
     * Id 1108.
     */
    public static final String s_forceUserToChoose = "forceUserToChoose";

    /**
     * Id 1109; s_allowWholeDate is 858.
     */
    public static final String s_forceWholeDate = "forceWholeDate";

    /**
     * Id 1110.
     */
    public static final String s_forecastSelected = "forecastSelected";

    /**
     * Id 1111. The text ends in a word that the field name shortens, so use the value.
     */
    public static final String s_forecastUseAutoAgg = "forecastUseAutoSummarize";

    /**
     * Id 1112.
     */
    public static final String s_forJoin = "forJoin";

    /**
     * Id 1113. The text lower-cases letters the field name capitalises.
     */
    public static final String s_forOMRelationshipCalc = "forOmRelationshipCalc";

    /**
     * Id 1114.
     */
    public static final String s_formatDataValueLocally = "formatDataValueLocally";

    /**
     * Id 1115.
     */
    public static final String s_formatIfColumn = "formatIfColumn";

    /**
     * Id 1116.
     */
    public static final String s_formatIfParameter = "formatIfParameter";

    /**
     * Id 1117. The text drops the Is that the field name carries.
     */
    public static final String s_geographicSearchIsDataLoaded = "geographicSearchDataLoaded";

    /**
     * Id 1118.
     */
    public static final String s_geographicSearchLoadDataAsync = "geographicSearchLoadDataAsync";

    /**
     * Id 1119; two more group-by texts sit at 1855 and 1856.
     */
    public static final String s_groupByAll = "groupByAll";

    /**
     * Id 1120, the first of a has-prefixed block that runs to 1158.
     */
    public static final String s_hasAlias = "hasAlias";

    /**
     * Id 1121.
     */
    public static final String s_hasAllMember = "hasAllMember";

    /**
     * Id 1122.
     */
    public static final String s_hasApply = "hasApply";

    /**
     * Id 1123.
     */
    public static final String s_hasBackgroundImage = "hasBackgroundImage";

    /**
     * Id 1124.
     */
    public static final String s_hasBeenDismissed = "hasBeenDismissed";

    /**
     * Id 1125; s_showCaption is 1642.
     */
    public static final String s_hasCaption = "hasCaption";

    /**
     * Id 1126.
     */
    public static final String s_hasCondition = "hasCondition";

    /**
     * Id 1127.
     */
    public static final String s_hasConnectPermissions = "hasConnectPermissions";

    /**
     * Id 1128. s_sheetIsDashboard's text is isDashboard, at 1598.
     */
    public static final String s_hasDashboard = "hasDashboard";

    /**
     * Id 1129.
     */
    public static final String s_hasDependentDataSources = "hasDependentDataSources";

    /**
     * Id 1130.
     */
    public static final String s_hasDownloadPermissions = "hasDownloadPermissions";

    /**
     * Id 1131.
     */
    public static final String s_hasDrill = "hasDrill";

    /**
     * Id 1132.
     */
    public static final String s_hasExclude = "hasExclude";

    /**
     * Id 1133.
     */
    public static final String s_hasFill = "hasFill";

    /**
     * Id 1134. AddParams1 puts isLabels under 1344, with no constant.
     */
    public static final String s_hasLabels = "hasLabels";

    /**
     * Id 1135.
     */
    public static final String s_hasLimit = "hasLimit";

    /**
     * Id 1136.
     */
    public static final String s_hasLine = "hasLine";

    /**
     * Id 1137.
     */
    public static final String s_hasModifiedAxes = "hasModifiedAxes";

    /**
     * Id 1138.
     */
    public static final String s_hasNonRootCalculations = "hasNonRootCalculations";

    /**
     * Id 1139.
     */
    public static final String s_hasNoRowsAndNoColumns = "hasNoRowsAndNoColumns";

    /**
     * Id 1140.
     */
    public static final String s_hasObjectIdentifier = "hasObjectIdentifier";

    /**
     * Id 1141.
     */
    public static final String s_hasOnlyOneHierarchy = "hasOnlyOneHierarchy";

    /**
     * Id 1142. AddParams1 puts isPatternBased under 1385.
     */
    public static final String s_hasPattern = "hasPattern";

    /**
     * Id 1143.
     */
    public static final String s_hasPublishGuidanceResults = "hasPublishGuidanceResults";

    /**
     * Id 1144.
     */
    public static final String s_hasDefaultContent = "hasDefaultContent";

    /**
     * Id 1145.
     */
    public static final String s_hasSelection = "hasSelection";

    /**
     * Id 1146.
     */
    public static final String s_hasServerCredentials = "hasServerCredentials";

    /**
     * Id 1147.
     */
    public static final String s_hasSortFilters = "hasSortFilters";

    /**
     * Id 1148.
     */
    public static final String s_hasSpace = "hasSpace";

    /**
     * Id 1149.
     */
    public static final String s_hasStoredProcedure = "hasStoredProcedure";

    /**
     * Id 1150.
     */
    public static final String s_hasStringCalculatedMeasures = "hasStringCalculatedMeasures";

    /**
     * Id 1151.
     */
    public static final String s_hasTableCalcData = "hasTableCalcData";

    /**
     * Id 1152.
     */
    public static final String s_hasTitle = "hasTitle";

    /**
     * Id 1153.
     */
    public static final String s_hasUsableSchema = "hasUsableSchema";

    /**
     * Id 1154; s_isSheetUserSpecific is 909.
     */
    public static final String s_hasUserSpecificContent = "hasUserSpecificContent";

    /**
     * Id 1155.
     */
    public static final String s_hasUnjoinedTable = "hasUnjoinedTable";

    /**
     * Id 1156.
     */
    public static final String s_hasVarArgs = "hasVarArgs";

    /**
     * Id 1157. AddParams1 puts isValidWdcPage under 1457.
     */
    public static final String s_hasVisitedWDCPage = "hasVisitedWdcPage";

    /**
     * Id 1158, the end of the has-prefixed block.
     */
    public static final String s_hasVisual = "hasVisual";

    /**
     * Id 1159.
     */
    public static final String s_hideNegativeValues = "hideNegativeValues";

    /**
     * Id 1160. This is-prefixed text takes its id among the h and i fields, before the is-block
     * that starts at 1187.
     */
    public static final String s_isIdentityFilter = "isIdentityFilter";

    /**
     * Id 1161. The other alias texts are s_includeAliases 1165, s_showAliases 1633 and
     * s_useAliases 1772.
     */
    public static final String s_ignoreAliases = "ignoreAliases";

    /**
     * Id 1162; s_useFullDomain is 1786 and s_wantDomain 1817.
     */
    public static final String s_ignoreDomain = "ignoreDomain";

    /**
     * Id 1163.
     */
    public static final String s_ignoreSelection = "ignoreSelection";

    /**
     * Id 1164.
     */
    public static final String s_includeAliasedExps = "includeAliasedExps";

    /**
     * Id 1165.
     */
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


	// ------------------ String params ------------------

	public final static String s_nLPTagifySemanticsEndpoints = "nlpTagifySemanticsEndpoints";

	public final static String s_nLPViewerEnablement = "nlpViewerEnablement";

	public final static String s_numberFormattingHybridParameterDialogFeatureFlagIsEnabled = "numberFormattingHybridParameterDialogFeatureFlagIsEnabled";

	public final static String s_numberFormattingHybridParameterDialogNegativeValuesFeatureFlagIsEnabled = "numberFormattingHybridParameterDialogNegativeValuesFeatureFlagIsEnabled";

	public final static String s_numberFormattingHybridParameterDialogTelemetryFeatureFlagIsEnabled = "numberFormattingHybridParameterDialogTelemetryFeatureFlagIsEnabled";

	public final static String s_numberFormattingHybridParameterDialogLocaleFeatureFlagIsEnabled = "numberFormattingHybridParameterDialogLocaleFeatureFlagIsEnabled";

	
	public final static String s_objectModelAskData = "nlObjectModelAskData";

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

	public final static String s_requiresDBVariables = "requiresDbVariables";

	public final static String s_requiresFieldList = "requiresFieldList";

	public final static String s_rerunExplanations = "rerunExplanations";

	
	public final static String s_restartEveryFieldIsInvalid = "restartEveryFieldIsInvalid";

	public final static String s_rightJustify = "rightJustify";

	public final static String s_rollbackOnError = "rollbackOnError";

	public final static String s_runOnSingleSelectIsVisible = "runOnSingleSelectIsVisible";	

	public final static String s_runOnSingleSelectIsChecked = "runOnSingleSelectIsChecked";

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

	public final static String s_setDefaultSort = "setDefault";

	public final static String s_sheetChanged = "sheetChanged";

	public final static String s_sheetIsDashboard = "isDashboard";

	public final static String s_sheetIsStoryboard = "isStory";

	public final static String s_shouldAllowDeletionOfAllVisibleSheets = "shouldAllowDeletionOfAllVisibleSheets";

	public final static String s_shouldAlwaysDisplayAlias = "shouldAlwaysDisplayAlias";

	public final static String s_shouldAutoCapture = "shouldAutoCapture";

	public final static String s_shouldAutoRevert = "shouldAutoRevert";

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

	public final static String s_shouldRefreshDS = "shouldRefreshDs";

	public final static String s_shouldScaleMarksInAxisUnits = "shouldScaleMarksInAxisUnits";

	public final static String s_shouldSeedCredentials = "shouldSeedCredentials";

	public final static String s_shouldShowDataSourceConnectionError = "shouldShowDataSourceConnectionError";

	public final static String s_shouldShowDistance = "shouldShowDistance";

	public final static String s_shouldShowFeedbackDialog = "shouldShowFeedbackDialog";

	public final static String s_shouldShowHiddenField = "shouldShowHiddenField";

	public final static String s_shouldShowInSchemaViewer = "shouldShowInSchemaViewer";

	public final static String s_shouldShowMapScale = "shouldShowMapScale";

	public final static String s_shouldShowPercentage = "shouldShowPercentage";

	public final static String s_shouldShowSortControls = "shouldShowSortControls";

	public final static String s_shouldShowStats = "shouldShowStats";

	public final static String s_shouldShowWildcard = "shouldShowWildcard";

	public final static String s_shouldSkipUnchangedDataSources = "shouldSkipUnchangedDataSources";

	public final static String s_shouldURLEscape = "shouldUrlEscape";

	public final static String s_shouldUpdateDomainInfo = "shouldUpdateDomInfo";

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

	public final static String s_showWBOptimizer = "showWorkbookOptimizer";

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

	public final static String s_textDropdownAllowLabelsToOverlap = "allowMarksLabelsIsEnabled";

	public final static String s_textDropdownAllowOverlapIsVisible = "allowMarksLabelsOverlapIsVisible";

	public final static String s_textDropdownShowMarkLabelsIsEnabled = "showMarkLabelsIsEnabled";

	public final static String s_textDropdownShowMarkLabelsIsChecked = "showMarkLabelsIsChecked";

	public final static String s_textDropdownLabelMinimumValueIsChecked = "labelMinimumValueIsChecked";

	public final static String s_textDropdownLabelMaximumValueIsChecked = "labelMaximumValueIsChecked";

	public final static String s_textDropdownLabelStartOfLineIsChecked = "labelStartOfLineIsChecked";

	public final static String s_textDropdownLabelEndOfLineIsChecked = "labelEndOfLineIsChecked";

	
	public final static String s_titleInline = "titleInline";

	public final static String s_toggleHighlightStateChanged = "toggleHighlight";

	public final static String s_topLevelProject = "topLevelProject";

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

	public final static String s_useTargetPt = "useTargetPoint";

	public final static String s_useUSLocale = "useUsLocale";

	public final static String s_useYAxis = "useYAxis";

	public final static String s_vizDataV82 = "vizData82";

	public final static String s_wasAuthorizationDenied = "wasAuthorizationDenied";

	public final static String s_wasCanceled = "wasCanceled";

	public final static String s_webClientShouldUpdateLabelInfo = "webClientShouldUpdateLabelInfo";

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

  public final static String s_shouldRestrictDataType = "restrictDataType";

  public final static String s_enableIncludeZero = "enableIncludeZero";

  public final static String s_enableSymLog = "enableSymLog";

  public final static String s_enableSyncDualAxes = "enableSynchronizeDualAxes";

  public final static String s_enableShowTimes = "enableShowTimes";

  public final static String s_enableTickMarksTab = "enableTickMarksTab";

  public final static String s_isTemporal = "isTemporal";

  public final static String s_shouldIncludeZero = "shouldIncludeZero";

  public final static String s_shouldReverseAxis = "shouldReverseAxis";

  public final static String s_shouldShowTimes = "shouldShowTimes";

  public final static String s_useAutomaticAxisSubtitle = "useAutomaticSubtitle";

  public final static String s_useAutomaticAxisTitle = "useAutomaticTitle";

  
  public final static String s_allSelected = "allSelected";

  public final static String s_autoCommit = "autoCommit";

  public final static String s_cacheOnly = "cacheOnly";

  public final static String s_includeData = "includeData";

  public final static String s_isPatternExclusive = "isPatternExclusive";

  public final static String s_isSearchable = "isSearchable";

  public final static String s_isSelectionExclusive = "isSelectionExclusive";

    public static final String s_accessToken = "accessToken";

    public static final String s_actionName = "actionName";

    public static final String s_actionSourceText = "actionSourceText";

    public static final String s_actionTypeAsString = "actionTypeAsString";

    public static final String s_activeTab = "active_tab";

    public static final String s_addInFeatureName = "addInFeatureName";

    public static final String s_addInId = "addInId";

    public static final String s_addInstanceId = "addInInstanceId";

    public static final String s_addInName = "addInName";

    public static final String s_addInLocale = "addInLocale";

    public static final String s_addInLanguage = "addInLanguage";

    public static final String s_aggregationDisplayName = "aggregationDisplayName";

    public static final String s_analyticsExtensionTableScriptText = "analyticsExtensionTableScriptText";

    public static final String s_animationDurationDescription = "animationDurationDescription";

    public static final String s_cloudProvider = "cloudProvider";

    public static final String s_extensionAuthorName = "extensionAuthorName";

    public static final String s_extensionAuthorWebsite = "extensionAuthorWebsite";

    public static final String s_extensionVersion = "extensionVersion";

    public static final String s_extensionManifestPath = "extensionManifestPath";

    public static final String s_extensionManifestContents = "extensionManifestContents";

    public static final String s_extensionUrl = "extensionUrl";

    public static final String s_aPIVersion = "apiVersion";

    public static final String s_altText = "altText";

    public static final String s_anchorDate = "anchorDate";

    public static final String s_annotationRes = "annotationRes";

    public static final String s_readId = "readId";

    public static final String s_annotationText = "annotationText";

    public static final String s_archiveDirectory = "archiveDirectory";

    public static final String s_archiveFullPath = "archiveFullPath";

    public static final String s_atTheLevelInvalidFieldCaption = "atTheLevelInvalidFieldCaption";

    public static final String s_attribute = "attribute";

    public static final String s_autoCompleteSubstring = "acSubstring";

    public static final String s_autosaveFileId = "autosaveFileId";

    public static final String s_autosaveTimerInterval = "autosaveTimerInterval";

    public static final String s_baseColumnCaption = "baseColumnCaption";

    public static final String s_buttonCommandContent = "buttonCommandContent";

    public static final String s_buttonObjectClickAction = "buttonObjectClickAction";

    public static final String s_buttonObjectClickActionMetadata = "buttonObjectClickActionMetadata";

    public static final String s_buttonObjectImagePath = "buttonObjectImagePath";

    public static final String s_buttonTooltipText = "buttonObjectTooltipText";

    public static final String s_calcEditorCaption = "calcEditorCaption";

    public static final String s_cardParameter = "cardParameter";

    public static final String s_cardTypeString = "cardTypeString";

    public static final String s_carouselXML = "carouselXml";

    public static final String s_contentSecurityPolicy = "contentSecurityPolicy";

    public static final String s_colorPaletteId = "colorPaletteId";

    public static final String s_colorPaletteName = "colorPaletteName";

    public static final String s_colorSwatch = "colorSwatch";

    public static final String s_commandName = "commandName";

    public static final String s_commandsLogKey = "commandsLogKey";

    public static final String s_compactDataValue = "dataValueCompact";

    public static final String s_confidenceLevelValue = "confidenceLevelValue";

    public static final String s_contents = "contents";

    public static final String s_countDistinctStr = "countDistinctStr";

    public static final String s_createdAt = "createdAt";

    public static final String s_crossTabFilepath = "crossTabFilepath";

    public static final String s_cSSMargin = "cssMargin";

    public static final String s_cSSWhitespace = "cssWhitespace";

    public static final String s_cSSFontRules = "cssFontRules";

    public static final String s_customFieldName = "customFieldName";

    public static final String s_customMenuItemId = "customMenuItemId";

    public static final String s_customSourceFieldName = "customSourceFieldName";

    public static final String s_dBPassword = "dbPassword";

    public static final String s_dBUsername = "dbUsername";

    public static final String s_dashboardObjectLibraryTypeLocalizedName = "dashboardObjectLibraryTypeLocalizedName";

    public static final String s_dataAlertConditionText = "dataAlertConditionText";

    public static final String s_dataAlertMeasureText = "dataAlertMeasureText";

    public static final String s_dataAlertSpecSerializedText = "dataAlertSpecSerializedText";

    public static final String s_dataAlertDefaultSubject = "dataAlertDefaultSubject";

    public static final String s_dataAlertThresholdText = "dataAlertThresholdText";

    public static final String s_dataGridSortColumnName = "datagridSortColumnName";

    public static final String s_dataOrientationDescription = "dataOrientationDescription";

    public static final String s_dataOrientationLinkText = "dataOrientationLinkText";

    public static final String s_dataOrientationLinkURL = "dataOrientationLinkUrl";

    public static final String s_dataServerConnectionError = "dataServerConnectionError";

    public static final String s_databaseFilter = "databaseFilter";

    public static final String s_databaseFilterPrompt = "databaseFilterPrompt";

    public static final String s_datasourceConnectionXML = "datasourceConnectionXml";

    public static final String s_datasourceDisplayText = "datasourceDisplayText";

    public static final String s_datasourceLuid = "datasourceLuid";

    public static final String s_datasourceName = "datasourceName";

    public static final String s_datasourceRanking = "datasourceRanking";

    public static final String s_datasourceRPCMsg = "datasourceRpcMsg";

    public static final String s_datasourceUrl = "datasourceUrl";

    public static final String s_datasourceUsername = "datasourceUsername";

    public static final String s_dataSourceCreationError = "dataSourceCreationError";

    public static final String s_dateFormat = "dateFormat";

    public static final String s_datePart = "datePart";

    public static final String s_dateTimeServerFormat = "dateTimeServerFormat";

    public static final String s_datePartAbbrev = "datePartAbbrev";

    public static final String s_defaultHierarchyName = "defaultHierarchyName";

    public static final String s_defaultMenuItemKey = "defaultMenuItemKey";

    public static final String s_defaultValueFieldError = "defaultValueFieldError";

    public static final String s_delimiter = "delimiter";

    public static final String s_descriptiveText = "descriptiveText";

    public static final String s_desktopAnalyticsExtensionsUrl = "desktopAnalyticsExtensionsUrl";

    public static final String s_deviceName = "deviceName";

    public static final String s_deviceType = "deviceType";

    public static final String s_dIAssetName = "diAssetName";

    public static final String s_dIAssetParentName = "diAssetParentName";

    public static final String s_dIAssetParentType = "diAssetParentType";

    public static final String s_dIDescription = "diDescription";

    public static final String s_displayName = "displayName";

    public static final String s_displayPath = "displayPath";

    public static final String s_displayedContentType = "displayedContentType";

    public static final String s_distributionValueString = "distributionValueString";

    public static final String s_docDashboardObjectTypeString = "docDashboardObjectTypeString";

    public static final String s_dQWAssetDisplayName = "dqwAssetDisplayName";

    public static final String s_dQWAssetId = "dqwAssetId";

    public static final String s_dQWAssetType = "dqwAssetType";

    public static final String s_dQWAuthorDisplayName = "dqwAuthorDisplayName";

    public static final String s_dQWAuthorDomain = "dqwAuthorDomain";

    public static final String s_dQWAuthorEmail = "dqwAuthorEmail";

    public static final String s_dQWLuid = "dqwLuid";

    public static final String s_dQWMessage = "dataQualityWarningMessage";

    public static final String s_dQWType = "dataQualityWarningType";

    public static final String s_drillPathName = "drillPathName";

    public static final String s_draftProducerToken = "draftProducerToken";

    public static final String s_elementInstanceId = "elementInstanceId";

    public static final String s_embeddedTitle = "embeddedTitle";

    public static final String s_enterValueText = "enterValueText";

    public static final String s_escapeString = "escapeString";

    public static final String s_exDPaneGuid = "exdPaneGuid";

    public static final String s_exDMeasureGuid = "exdMeasureGuid";

    public static final String s_exDExplanationGuid = "exdExplanationGuid";

    public static final String s_exDVizGuid = "exdVizGuid";

    public static final String s_exDAuthorControlDialogGuid = "exdAcdGuid";

    public static final String s_extensionContextMenuId = "extensionContextMenuId";

    public static final String s_extensionContextMenuText = "extensionContextMenuText";

    public static final String s_extensionDialogPayload = "extensionDialogPayload";

    public static final String s_extensionDialogUrl = "extensionDialogUrl";

    public static final String s_extSvcConfigHost = "extSvcConfigHost";

    public static final String s_extSvcConfigPassword = "extSvcConfigPassword";

    public static final String s_extSvcConfigPort = "extSvcConfigPort";

    public static final String s_extSvcConfigConnectTimeout = "extSvcConnectTimeout";

    public static final String s_extSvcConfigPrevHost = "extSvcConfigPrevHost";

    public static final String s_extSvcConfigUsername = "extSvcConfigUsername";

    public static final String s_extSvcConfigType = "extSvcConfigType";

    public static final String s_extSvcConnectionId = "extSvcConnectionId";

    public static final String s_extractCurrentIncrementalRefreshColumn = "extractCurrentIncrementalRefreshColumn";

    public static final String s_extractCurrentSelectedTable = "extractCurrentSelectedTable";

    public static final String s_extractLearnMoreURLMultiTable = "extractLearnMoreUrlMultiTable";

    public static final String s_extractLearnMoreURLSingleTable = "extractLearnMoreUrlSingleTable";

    public static final String s_extractSelectedAggregateDate = "extractSelectedAggregateDate";

    public static final String s_extractSamplingDropdownSelection = "extractSamplingDropdownSelection";

    public static final String s_extractUpdateTime = "extractUpdateTime";

    public static final String s_extractUpdateTimestamp = "extractUpdateTimestamp";

    public static final String s_externalMenuItemId = "externalMenuItemId";

    public static final String s_featureFlag = "featureFlag";

    public static final String s_fieldCaptionForReset = "fieldCaptionForReset";

    public static final String s_fieldDisplayText = "fieldDisplayText";

    public static final String s_fieldFolderName = "fieldFolderName";

    public static final String s_fieldLabel = "fieldLabel";

    public static final String s_fieldNameString = "fieldName";

    public static final String s_fileUTFEncoding = "fileUtfEncoding";

    public static final String s_fileId = "fileId";

    public static final String s_fileName = "fileName";

    public static final String s_filePath = "filePath";

    public static final String s_fileProviderSupportedExtensions = "providerExtensions";

    public static final String s_fileRejectionReason = "fileRejectionReason";

    public static final String s_fileCSVSeparator = "fileSeparator";

    public static final String s_filterSearchDomain = "filterSearchDomain";

    public static final String s_filterSpec = "filterSpec";

    public static final String s_fixedValueFormatted = "fixedValueFormatted";

    public static final String s_folderName = "folderName";

    public static final String s_fontName = "fontName";

    public static final String s_formatString = "formatString";

    public static final String s_formattedDisplayString = "formattedDisplayString";

    public static final String s_formattedIncrementValue = "formattedIncrement";

    public static final String s_formattedMaxValue = "formattedMax";

    public static final String s_formattedMinValue = "formattedMin";

    public static final String s_formattedValue = "formattedValue";

    public static final String s_formattedCenterValue = "formattedCenter";

    public static final String s_formattedEndValue = "formattedEnd";

    public static final String s_formattedStartValue = "formattedStart";

    public static final String s_pairedFormattedValue = "pairedFormattedValue";

    public static final String s_frameAttributes = "frameAttr";

    public static final String s_gUID = "guid";

    public static final String s_galleryExtensionID = "galleryExtensionId";

    public static final String s_geographicSearchCandidateDisplayName = "geographicSearchCandidateDisplayName";

    public static final String s_geographicSearchCandidateParentName = "geographicSearchCandidateParentName";

    public static final String s_geographicSearchCandidateType = "geographicSearchCandidateType";

    public static final String s_geographicSearchLocale = "geographicSearchLocale";

    public static final String s_geographicSearchQueryString = "geographicSearchSearchString";

    public static final String s_geographicSearchUILocale = "geographicSearchUilocale";

    public static final String s_graphId = "graphId";

    public static final String s_iconRes = "iconRes";

    public static final String s_imageDialogId = "imageDialogId";

    public static final String s_imageHash = "imageHash";

    public static final String s_imageName = "imageName";

    public static final String s_imageRes = "imageRes";

    public static final String s_includesSiblingsPrompt = "includesSiblingsPrompt";

    public static final String s_includesSubfoldersPrompt = "includesSubfoldersPrompt";

    public static final String s_incrementalScheduleIDs = "incrementalScheduleIds";

    public static final String s_invalidObjectTooltip = "invalidObjectTooltip";

    public static final String s_invariantKeyword = "invariantKeyword";

    public static final String s_joinOperator = "joinOperator";

    public static final String s_joinExpression = "joinExpression";

    public static final String s_key = "keyId";

    public static final String s_pairedLabel = "pairedLabel";

    public static final String s_lastComputedCalculation = "lastComputedCalculation";

    public static final String s_lastPublishedAt = "lastPublishedAt";

    public static final String s_layerTitle = "layerTitle";

    public static final String s_layerTitleDefault = "layerTitleDefault";

    public static final String s_layoutID = "layoutId";

    public static final String s_leftJoinExpressionFormula = "leftJoinExpressionFormula";

    public static final String s_leftJoinExpression = "leftJoinExpression";

    public static final String s_limitCountExpression = "limitCountExpression";

    public static final String s_linkTarget = "linkTarget";

    public static final String s_locale = "locale";

    public static final String s_localeLanguageISOCode = "localeLanguageIsoCode";

    public static final String s_localeFalseValue = "localeFalseValue";

    public static final String s_localeTrueValue = "localeTrueValue";

    public static final String s_localizedKeyword = "localizedKeyword";

    public static final String s_mapDataLayerId = "mapDataLayerId";

    public static final String s_mapDataLayerAreaTypeId = "mapDataLayerAreaTypeId";

    public static final String s_mapDataLayerPaletteId = "mapDataLayerPaletteId";

    public static final String s_mapDataLayerCategory = "mapDataLayerCategory";

    public static final String s_mapFeatureLayerGroupId = "mapFeatureLayerGroupId";

    public static final String s_mapStyleId = "mapStyleId";

    public static final String s_mapScaleReadoutString = "mapScaleReadoutString";

    public static final String s_mapScaleTooltipString = "mapScaleTooltipString";

    public static final String s_mapSourceName = "mapSourceName";

    public static final String s_mapServiceDetails = "mapServiceDetails";

    public static final String s_resetNewFilter = "resetNewFilter";

    public static final String s_useAllWhenManualEmpty = "useAllWhenManualEmpty";

    public static final String s_useAllWhenPatternEmpty = "useAllWhenPatternEmpty";

    public static final String s_groupByDrillDown = "groupByDrillDown";

    public static final String s_groupByTable = "groupByTable";

    public static final String s_includeGroups = "includeGroups";

    public static final String s_includePendingState = "includePendingState";

    public static final String s_includeFieldMenus = "includeFieldMenus";

    public static final String s_includeFormattedValues = "includeFormattedValues";

    public static final String s_includeColumnInstances = "includeColumnInstances";

    public static final String s_includeAdHocCalcs = "includeAdhocCalcs";

    public static final String s_includeHiddenInvalidFields = "includeHiddenInvalidFields";

    public static final String s_includeNonExtractedColumns = "includeNonExtractedColumns";

    public static final String s_includeCalculatedFieldFormulas = "includeCalculatedFieldFormulas";

    public static final String s_setDataPreviewCustomFieldOrder = "setDataPreviewCustomFieldOrder";

    public static final String s_customSplitAllowSplitFromRight = "customSplitAllowSplitFromRight";

    public static final String s_isChanged = "isChanged";

    public static final String s_showFontColorPicker = "showFontColorPicker";

    public static final String s_showFontFamilyPicker = "showFontFamilyPicker";

    public static final String s_showFontSizePicker = "showFontSizePicker";

    public static final String s_showFontStyleButtons = "showFontStyleButtons";

    public static final String s_showLineForAll = "showLineForAll";

    public static final String s_showLineForColumn = "showLineForColumn";

    public static final String s_showLineForRow = "showLineForRow";

    public static final String s_showLinePatternPicker = "showLinePatternPicker";

    public static final String s_showLineTransparency = "showLineTransparency";

    public static final String s_showLineWidthPicker = "showLineWidthPicker";

    public static final String s_canBeAuto = "canBeAuto";

    public static final String s_canBeNone = "canBeNone";

    public static final String s_canMatchMarkColor = "canMatchMarkColor";

    public static final String s_hasOpacity = "hasOpacity";

    public static final String s_includeAllHidden = "includeAllHidden";

    public static final String s_includeCurrent = "includeCurrent";

    public static final String s_isIncluded = "isIncluded";

    public static final String s_isRelative = "isRelative";

    public static final String s_isSecondaryAllowed = "isSecondaryAllowed";

    public static final String s_nullIfIncomplete = "nullIfIncomplete";

    public static final String s_isCalcAssistanceEnabled = "isCalcAssistanceEnabled";

    public static final String s_useSecondaryCalc = "useSecondaryCalc";

    public static final String s_canLoad = "canLoad";

    public static final String s_descriptionOnly = "descriptionOnly";

    public static final String s_areAliasesSupported = "areAliasesSupported";

    public static final String s_areRefColumnsSupported = "areRefColumnsSupported";

    public static final String s_isAggregated = "isAggregated";

    public static final String s_isExportSupported = "isExportSupported";

    public static final String s_isMeasureNames = "isMeasureNames";

    public static final String s_isSummarySupported = "isSummarySupported";

    public static final String s_isTopNSupported = "isTopNSupported";

    public static final String s_isFetchByObjectSupported = "isFetchByObjectSupported";

    public static final String s_isUnderlyingSupported = "isUnderlyingSupported";

    public static final String s_onlyExportSummary = "onlyExportSummary";

    public static final String s_showAllFields = "showAllFields";

    public static final String s_useTablePtrs = "useTablePtrs";

    public static final String s_onlyFetchSummary = "onlyFetchSummary";

    public static final String s_isShowFieldsSupported = "isShowFieldsSupported";

    public static final String s_isDeviceLayoutCustomized = "isDeviceLayoutCustomized";

    public static final String s_isDeviceSizeCustomized = "isDeviceSizeCustomized";

    public static final String s_isDeviceLayoutAutoGenerated = "isDeviceLayoutAutogenerated";

    public static final String s_isDeviceSupportedByMobileApp = "isDeviceSupportedByMobileApp";

    public static final String s_isPortrait = "isPortrait";

    public static final String s_isPortraitByDefault = "isPortraitByDefault";

    public static final String s_isUserCustomFormat = "isUserCustomFormat";

    public static final String s_shouldDisplayRebuildExtractMessage = "shouldDisplayRebuildExtractMessage";

    public static final String s_enableCustomStartOfWeek = "enableCustomStartOfWeek";

    public static final String s_enableCustomFiscalYearStart = "enableCustomFiscalYearStart";

    public static final String s_enableCustomDateFormat = "enableCustomDateFormat";

    public static final String s_needsConnectPrompt = "needsConnectPrompt";

    public static final String s_needsCloseDataSourceErrorPrompt = "needsCloseDsErrorPrompt";

    public static final String s_clearCurrentSelection = "clearCurrentSelection";

    public static final String s_hasContains = "hasContains";

    public static final String s_hasEndsWith = "hasEndsWith";

    public static final String s_hasReplaceSelection = "hasReplaceSelection";

    public static final String s_hasStartsWith = "hasStartsWith";

    public static final String s_isLeafSelectionOnly = "isLeafSelectionOnly";

    public static final String s_replaceSelection = "replaceSelection";

    public static final String s_isColorPaletteCustomized = "isColorPaletteCustomized";

    public static final String s_reversePaletteOrder = "reversePaletteOrder";

    public static final String s_triedToConnect = "triedToConnect";

    public static final String s_scaleMarksInAxisUnits = "scaleMarksInAxisUnits";

    public static final String s_showMarkSizingOptions = "showMarkSizingOptions";

    public static final String s_useSizeFieldCaption = "useSizeFieldCaption";

    public static final String s_isLicensedAndRegistered = "isLicensedAndRegistered";

    public static final String s_isTableauRunning = "isTableauRunning";

    public static final String s_setNewDatasourceActive = "setNewDatasourceActive";

    public static final String s_allowCustomLabel = "allowCustomLabel";

    public static final String s_isMostRecentModeValid = "isMostRecentModeValid";

    public static final String s_mustShowLabels = "mustShowLabels";

    public static final String s_showRunningOrderLabels = "showRunningOrderLabels";

    public static final String s_isDroppedFile = "isDroppedFile";

    public static final String s_isInitialized = "isInitialized";

    public static final String s_includeDashboard = "includeDashboard";

    public static final String s_childrenCanResize = "childrenCanResize";

    public static final String s_displayExportAsDetail = "displayExportAsDetail";

    public static final String s_isSuppressed = "isSuppressed";

    public static final String s_isCoordinator = "isCoordinator";

    public static final String s_resultsAreRelevant = "resultsAreRelevant";

    public static final String s_shouldForceRefresh = "shouldRefreshSemanticModel";

    public static final String s_shouldSwapAxes = "shouldSwapAxes";

    public static final String s_nLPDataValueBool = "nlpDatavalueBool";

    public static final String s_nLPFieldHidden = "nlpFieldIsHidden";

    public static final String s_nLPFieldInvalid = "nlpFieldIsInvalid";

    public static final String s_nLPFieldAutogen = "nlpFieldIsAutogenerated";

    public static final String s_nLPFieldValueIsNull = "nlpFieldValueIsNull";

    public static final String s_nLPIndexingDisabled = "nlpIndexingDisabled";

    public static final String s_nLPLinkDeleted = "nlpLinkDeleted";

    public static final String s_nLPConceptValueBoolean = "ncvBoolean";

    public static final String s_successfulSlackPost = "successfulSlackPost";

    public static final String s_densityRecompute = "densityRecompute";

    public static final String s_skippedUD = "skippedUd";

    public static final String s_skippedUM = "skippedUm";

    public static final String s_explainAllFields = "explainAllFields";

    public static final String s_explainData_UatuIntegrationFeatureFlag = "explainDataUatuIntegrationFeatureFlag";

    public static final String s_enableExplainDataForViewers = "enableExplainDataForViewers";

    public static final String s_viewDataButtonEnabled = "viewDataButtonEnabled";

    public static final String s_viewDataPermissionEnabled = "viewDataPermissionEnabled";

    public static final String s_boolMap = "boolMap";

    public static final String s_canFastFilterMap = "canFastFilterMap";

    public static final String s_checkedMenuItems = "checkedMenuItems";

    public static final String s_includedSheetValues = "includedSheetValues";

    public static final String s_sortOrderVector = "sortOrderVector";

    public static final String
    // Device layout info list.
    s_deviceLayoutInfoList        = "deviceLayoutInfoList",

    // Specialized device layouts.
    s_specializedDeviceLayoutItem  = "specializedDeviceLayoutItem",
    s_specializedDeviceLayoutItems = "specializedDeviceLayoutItems",
    s_specializedDeviceLayoutList = "specializedDeviceLayoutList",

    // Size items.
    s_sizeItem  = "sizeItem",
    s_sizeItems = "sizeItems",

    // Size choices for a device.
    s_deviceSizesList = "deviceSizesList",

    // The available preset size configurations.
    s_presetSizesList = "presetSizesList",
    s_sizeItemList = "sizeItemList",

    // Text file properties dialog strings.
    s_substitutionKeyword        = "substitutionKeyword",
    s_substitutionKeywords       = "substitutionKeywords",
    s_substitutionKeywordSubList = "substitutionKeywordsSublist",
    s_substitutionKeywordSubLists = "substitutionKeywordSublists",
    s_substitutionKeywordList    = "substitutionKeywordsList",
    s_textFilePropertiesDialogPresModel = "textFilePropertiesDialogPresModel",

    // Dashboard layout: Device layout.
    s_deviceZoneListItem  = "deviceZoneListItem",
    s_deviceZoneListItems = "deviceZoneListItems",
    s_deviceZoneList      = "deviceZoneList",
    s_deviceLayoutMetadata = "deviceLayoutInfo",

    // Dashboard layout: Device Snap lines metadata.
    s_anchoredToListItem = "anchoredToListItem",
    s_anchoredToListItems = "anchoredToListItems",
    s_anchoredToList = "anchoredToList",
    s_zoneSnapLineListItem = "snapLineListItem",
    s_outerHorizontalSnapLines = "outerHorizontalSnapLines",
    s_outerVerticalSnapLines = "outerVerticalSnapLines",
    s_innerHorizontalSnapLines = "innerHorizontalSnapLines",
    s_innerVerticalSnapLines = "innerVerticalSnapLines",
    s_zoneSnapLineList = "snapLineList",
    s_dashboardZoneHierarchy = "dashboardZoneHierarchy",

    s_deviceZoneVisibilityListItem  = "deviceZoneVisibilityListItem",
    s_deviceZoneVisibilityListItems = "deviceZoneVisibilityListItems",
    s_deviceZoneVisibilityList      = "deviceZoneVisibilityList",

    // ModelData
    s_worksheetDataSchema = "worksheetDataSchema",
    s_worksheetDataSchemaMap = "worksheetDataSchemaMap",

    // Shelves
    s_shelf        = "shelf",
    s_shelfDetail  = "shelfDetail",
    s_shelfList    = "shelfList",
    s_shelfItem    = "shelfItem",
    s_shelfItems   = "shelfItems",
    s_shelves      = "shelves",
    s_fieldEncoding = "fieldEncoding",
    s_fieldEncodings = "fieldEncodings",

    // Tooltip
    s_uberTip = "uberTip",

    // Drag state object.
    s_analyticsObjectDragInfo = "analyticsObjectDragInfo",

    // Trend Line Description
    s_trendLine                        = "trendLine",
    s_trendLineDialog                  = "trendLineDialog",
    s_trendLineDescribePresModel       = "trendLineDescribePresModel",
    s_trendLineAOVModelPresModel       = "trendLineAovModelPresModel",
    s_trendLineAOVModelsPresModel      = "trendModelDescriptionVector",
    s_trendLineLineCoefficientPresModel  = "trendLineLineCoefficient",
    s_trendLineLineCoefficientsPresModel = "trendLineLineCoefficientsPresModel",
    s_trendLineLinesPresModel = "trendLineLinesPresModel",
    s_trendLineAOVPresModel   = "trendLineAnovaPresModel",

    // Reference Lines.
    s_referenceLine  = "referenceLine",
    s_referenceLines = "referenceLines",

    // Reference Lines Editor Strings.
    s_percentileEditDataValue = "percentileEditDataValue",
    s_limitEditDataValue      = "limitEditDataValue",
    s_editFoundTableDialogPresModel = "editFoundTableDialogPresModel",
    s_confidenceLevelCombo    = "confidenceLevelCombo",
    s_distributionQuantilesCombo =
      "distributionQuantilesLevelCombo",
    s_percentilesCombo = "distributionPercentilesLevelCombo",
    s_numericBinSizeCombo = "numericBinSizeCombo",
    s_fieldPickerField = "fieldPickerField",
    s_fieldPickerFields = "fieldPickerFields",
    s_fieldPickerCombo = "fieldPickerCombo",
    s_pairedFieldPickerCombo = "pairedFieldPickerCombo",
    s_numberFormattingOptions = "numberFormattingOptions",
    s_numberFormattingLocale = "numberFormattingLocale",
    s_numberFormattingLocales = "numberFormattingLocales",
    s_displayFormat = "displayFormat",
    s_zoneVisibilityFromValue = "zoneVisibilityFromValue",

    // Reference line editor pres model.
    s_referenceLineEditorPresModel = "referenceLineEditor",

    // Close data source error dialog pres model.
    s_closeDataSourceErrorDialogPresModel = "closeDsErrorDialog",

    // Type of accessors expecting ReferenceLine values.
    s_editReferenceLine    = "editReferenceLine",

    // Type of accessors expecting ReferenceBand values.
    s_editReferenceBand    = "editReferenceBand",

    // Type of accessors expecting Distribution values.
    s_editDistribution     = "editDistribution",
    s_distributionPercentages  = "distributionPercentages",
    s_distributionPercentiles  = "distributionPercentiles",
    s_distributionQuantiles    = "distributionQuantiles",
    // Reference Lines: the stddev value of distribution.
    s_distributionStandardDeviation = "distributionStddev",
    
    // Sort Indicators
    s_sortIndicators       = "sortIndicators",
    s_sortIndicatorRegion  = "sortIndicatorRegion",
    s_sortIndicatorRegions = "sortIndicatorRegions",
    s_sortIndicatorItem    = "sortIndicatorItem",
    s_sortIndicatorItems   = "sortIndicatorItems",
    s_axisRegion           = "axisRegion",
    s_axisRegions          = "axisRegions",

    // Server builder config.
    s_builderConfig = "builderConfig",

    // Layout metrics.
    s_sheetLayoutInfo = "sheetLayoutInfo",
    s_areaRect        = "areaRect",
    s_border          = "borderRect",
    s_boundsRect      = "boundsRect",
    s_buttonRect      = "buttonRect",
    s_dragRect        = "dragRect",
    s_focusRect       = "focusRect",
    s_imageTileRect   = "tileRect",
    s_itemRect        = "itemRect",
    s_labelRect       = "labelRect",
    s_markRect        = "markRect",
    s_markTooltipRect = "markTooltipRect",
    s_menuButtonRect  = "menuButtonRect",
    s_outRegionRect   = "outRegionRect",
    s_paneRect        = "paneRect",
    s_pixelExtents    = "pixelExtents",
    s_rectMaxLabel    = "rectMaxLabel",
    s_rectMinLabel    = "rectMinLabel",
    s_rectRamp        = "rectRamp",
    s_rectTitle       = "rectTitle",
    s_regionRect      = "regionRect",
    s_selectionRect   = "selectionRect",
    s_textRect        = "textRect",
    s_unusedRect      = "unusedRect",
    s_zoneEdgeRect    = "zoneEdge",
    s_zoneEdgeRectPix = "zoneEdgePix",
    s_zoneEdgeRectPp  = "zoneEdgePp",
    s_uIAutomationLinkRect    = "linkRect",

    // Layout metrics: arrays.
    s_markBounds       = "markBounds",
    s_borders          = "borderRects",
    s_uIAutomationLinkRects    = "linkRects",
    s_markBoundsArray  = "markBoundsArray",

    // Range extents
    s_domainExtents         = "domainExtents",
    s_mapDomainExtents      = "mapDomainExtents",
    s_mapLatLongRect        = "mapLatLongRect",

    // Point locations
    s_center                = "center",
    s_centerMarkLineBegin   = "centerMarkLineBegin",
    s_centerMarkLineEnd     = "centerMarkLineEnd",
    s_dropLocation          = "dropLocation",
    s_endPt                 = "endPoint",
    s_grabLocation          = "grabLocation",
    s_gridOrigin            = "gridOrigin",
    s_lassoSelectionPoint   = "lassoSelectionPoint",
    s_menuLocation          = "menuLocation",
    s_moveOffset            = "moveOffset",
    s_overlayAnchor         = "overlayAnchor",
    s_panAmount             = "panAmount",
    s_panLocation           = "panLocation",
    s_paneResolverLocation  = "paneResolverLocation",
    s_pixelExtentsOffset    = "extentsOffset",
    s_point1                = "pt1",
    s_point2                = "pt2",
    s_point3                = "pt3",
    s_regionPoint           = "regionPoint",
    s_scrollOffset          = "scrollOffset",
    s_selectAtPoint         = "selectAtPoint",
    s_selectOffset          = "selectOffset",
    s_targetPt              = "targetPoint",
    s_textOrigin            = "textOrigin",
    s_tooltipAnchorPoint    = "tooltipAnchorPoint",
    s_tooltipOffset         = "tooltipOffset",
    s_vizLocation           = "vizLocation",
    s_zoomAnchorPoint       = "zoomAnchorPoint",

    // Anchor points.
    s_menuAnchorPoint       = "menuAnchorPoint",
    s_overlayAnchors        = "overlayAnchors",

    // Point lists.
    s_lassoSelection        = "lassoSelection",
    s_scrollOffsetPoints = "scrollOffsetPoints",
    s_radialSelection       = "radialSelection",

    // DomainOrigin.
    s_domainOrigin          = "domainOrigin",

    // Floating data
    s_floatCenter           = "floatCenter",
    s_floatPoint            = "floatPoint",

    // Size sources.
    s_clientAvailableSpace = "clientAvailableSpace",
    s_dashboardPortSize    = "dashboardPort",
    s_legendSize           = "legendSize",
    s_storyPortSize        = "storyPort",
    s_swatchAreaSize       = "areaSize",
    s_swatchImageSize      = "imageSize",
    s_viewportSize         = "viewportSize",
    s_worksheetPortSize    = "worksheetPort",

    // Resize metrics.
    s_resizeEntity         = "resizeEntity",
    s_rowResizers          = "rowResizers",
    s_colResizers          = "colResizers",
    s_resizeInfoPresModel  = "resizeInfo",

    // Server workbook.
    s_serverSheet              = "serverSheet",
    s_serverSheets             = "serverSheets",
    s_sheetInfo                = "sheetInfo",
    s_sheetsInfo               = "sheetsInfo",
    s_serverWorkbook           = "serverWorkbook",

    // Pdf Export.
    s_pDFExportOptionsPresModel      = "pdfExport",
    s_exportPdfOptionsPresModel      = "pdfOptions",
    s_exportFileResultPresModel      = "pdfResult",
    s_pDFSheet                 = "pdfSheet",
    s_sheetOptions             = "sheetOptions",
    s_exportLayoutOptions            = "exportLayoutOptions",
    s_exportPdfOptionsDialogPresModel = "exportPdfOptionsDialogPresModel",
    s_exportImageLayoutOptions = "exportImageLayoutOptions",
     s_exportPowerPointOptionsDialogPresModel = "exportPowerpointOptionsDialogPresModel",
    s_exportCrosstabOptionsDialogPresModel = "exportCrosstabOptionsDialogPresModel",

    // Pres models.
    s_exportFilePresModel      = "exportResult",
    s_fileDownloadPresModel = "fileDownloadPresModel",

    // Data Alert DataModel
    s_dataAlertConditionOperationType = "dataAlertConditionOp",
    s_dataAlertDialogPresModel = "dataAlertDialogPresModel",
    s_dataAlertMeasure = "dataAlertMeasure",
    s_dataAlertMeasures = "dataAlertMeasures",
    s_dataAlertConstantCondition = "dataAlertConstantCondition",
    s_dataAlertDialogMode = "dataAlertDialogMode",
    s_dataAlertConditionInfo = "dataAlertConditionInfo",
    s_dataAlertConditionInfoMap = "dataAlertConditionInfoMap",

    // Lightweight Map
    s_lightweightMapOptions = "lightweightMapOptions",

    // Data Highlighter
    s_dataHighlighter = "dataHighlighter",
    s_dataHighlighterItemSet = "dataHighlighterItemSet",
    s_dataHighlighterItem = "dataHighlighterItem",
    s_dataHighlighterItems = "dataHighlighterItems",

    // Categorical Legend Data.
    s_categoricalLegendLayout = "catLegendLayout",
    s_categoricalLegend = "categoricalLegend",
    s_categoricalLegends = "categoricalLegends",

    s_categoricalColorLegend = "colorLegend",
    s_colorLegendItem  = "colorLegendItem",
    s_colorLegendItems = "colorLegendItems",

    s_categoricalShapeLegend = "categoricalShapeLegend",
    s_shapeLegendItem  = "shapeLegendItem",
    s_shapeLegendItems = "shapeLegendItems",

    s_categoricalHighlightLegend = "categoricalHighlightLegend",
    s_highlightLegendItem  = "highlightLegendItem",
    s_highlightLegendItems = "highlightLegendItems",

    s_categoricalSizeLegend = "categoricalSizeLegend",
    s_sizeLegendItem  = "sizeLegendItem",
    s_sizeLegendItems = "sizeLegendItems",

    s_categoricalMapLegend = "categoricalMapLegend",

    // Quantitative Legend Data.
    s_quantitativeColorLegend = "quantitativeColorLegend",
    s_quantitativeColorLegends = "quantitativeColorLegends",
    s_quantitativeLegendLayout = "quantitativeLegendLayout",

    // ServerRenderedLegend DataModel
    s_serverRenderedLegend = "serverRenderedLegend",

    // Categorical quick filter / filter pres model and related objects.
    s_categoricalFilter = "categoricalFilter",
    s_categoricalFilterRelational = "categoricalFilterRelational",
    s_categoricalFilterMemberDomainPage = "categoricalFilterMemberDomainPage",
    s_categoricalFilterCacheInfo        = "categoricalFilterCacheInfo",
    s_categoricalFilterPatternDisplay   = "categoricalFilterPatternDisplay",
    s_categoricalFilterPatternUpdate    = "categoricalFilterPatternUpdate",
    s_categoricalFilterConditionDisplay = "categoricalFilterConditionDisplay",
    s_categoricalFilterConditionUpdate  = "categoricalFilterConditionUpdate",
    s_categoricalFilterLimitDisplay     = "categoricalFilterLimitDisplay",
    s_categoricalFilterLimitUpdate      = "categoricalFilterLimitUpdate",
    s_categoricalFilterNew              = "categoricalFilterNew",
    s_categoricalFilterHierarchy        = "categoricalFilterHirerarchy",
    s_categoricalFilterUpdate           = "categoricalFilterUpdate",
    s_categoricalFilterRelationalState  = "categoricalRelationalState",
    s_categoricalFilterRelationalUpdatedState = "categoricalRelationalUpdatedState",
    s_categoricalFilterRelationalDomainInfo = "categoricalFilterRelationalDomainInfo",
    s_categoricalFilterRelationalDisplay = "categoricalFilterRelationalDisplay",
    s_expressionToken = "expressionToken",
    s_expressionTokens = "expressionTokens",
    s_formulaValidation = "formulaValidation",
    // Captioned filter values.
    s_captionedFilterValue = "captionedFilterValue",
    s_captionedRangeMin    = "captionedRangeMin",
    s_captionedRangeMax    = "captionedRangeMax",
    s_captionedAnchorDate  = "captionedAnchorDate",
    s_captionedFilterValueList = "captionedFilterValueList",
    // Categorical filter info.
    s_categoricalFilterInfo = "categoricalFilterInfo",
    // Quantitative filter info.
    s_quantitativeFilterInfo = "quantitativeFilterInfo",
    // Relative date filter info.
    s_relativeDateFilterInfo = "relativeDateFilterInfo",
    s_relativeDateFilterLabels  = "relativeDateFilterLabels",

    // CreateFilterDialog.
    s_filterSelectMeasure = "filterSelectMeasure",
    // List of filters
    s_filterListItem  = "filterListItem",
    s_filterListItems = "filterItems",
    s_filterStoreFilters = "filterStoreFilters",
    // FilterFieldInfo.
    s_filterFieldInfo = "filterFieldInfo",

    // Filters dialog.
    s_filterInfo  = "filterInfo",
    s_filtersInfo = "filtersInfo",
    s_filterStore = "filterStore",

    // Domain data.
    s_categoricalDomain = "categoricalDomain",
    s_quantitativeDomain = "quantitativeDomain",
    s_quantitativeFilter = "quantitativeFilter",

    // Quantitative quick filter data.
    s_quantitativeFilterRange = "quantitativeFilterRange",

    // Quantitative filter dialog data.
    s_quantitativeFilterDialogRange = "quantitativeFilterDialogRange",

    // Quantitative quick filter domain data.
    s_quantitativeFilterDomain = "quantitativeFilterDomain",

    // Quantitative filter dialog domain data.
    s_quantitativeFilterDialogDomain = "quantitativeFilterDialogDomain",

    // Date time period object data.
    s_dateTimePeriod  = "dateTimePeriod",
    s_dateTimePeriods = "dateTimePeriods",
    s_relativeDateFilter = "relativeDateFilter",

    // Validation results.
    s_validationResults = "validationResults",

    // Categorical quick filter member data.
    s_domainMember  = "domainMember",
    s_domainMembers = "domainMembers",

    // Categorical filter dialog presentation model.
    s_categoricalFilterDialogPresModel = "categoricalFilterDialogPresModel",

    // Quantitative filter dialog presentation model.
    s_quantitativeFilterDialogPresModel = "quantitativeFilterDialogPresModel",

    // Datasource filter dialog presentation model.
    s_dataSourceFilterDialogPresModel = "datasourceFilterDialogPresModel",

    // Quick filter Pres model and related objects.
    s_quickFilterDisplay = "quickFilterDisplay",
    s_quickFilter  = "quickFilter",
    s_quantitativeQuickFilter  = "quantitativeQuickFilter",
    s_relativeDateQuickFilter  = "relativeDateQuickFilter",
    s_categoricalQuickFilter   = "categoricalQuickFilter",
    s_hierarchicalQuickFilter  = "hierarchicalQuickFilter",

    // Category Data Domain Table data items.
    s_domainTable  = "domainTable",
    s_domainTables = "domainTables",
    s_domainTuples = "domainTuples",
    s_searchTuples = "searchTuples",
    s_selectedTuples = "selectedTuples",
    s_pendingTuples = "pendingTuples",
    s_domain = "domain",

    // Date option data.
    s_dateOption  = "dateOption",
    s_dateOptions = "dateOptions",

    // Filter domain range data.
    s_filterRangeAdd    = "filterRangeAdd",
    s_filterRangeRemove = "filterRangeRemove",

    // Filter and quick filter options.
    s_filterOptions = "filterOptions",

    // ColumnObject data
    s_columnObject = "columnObject",
    s_columnObjects = "columnObjects",

    // Collation data.
    s_collation = "collation",

    // Marks card identifiers.
    s_marksCardTab  = "marksCardTab",
    s_marksCardTabs = "marksCardTabs",

    // Marks card pres model.
    s_marksCardPresModel = "marksCardPresModel",

    // Marks card, mark UI item.
    s_uIItem = "uiItem",

    // Marks card, encoding UI items.
    s_encodingUIItem  = "encodingUiItem",
    s_encodingUIItems = "encodingUiItems",

    // Marks card, primitive type UI items.
    s_primTypeUIItem  = "primitiveTypeUiItem",
    s_primTypeUIItems = "primitiveTypeUiItems",

    // Marks Card, line interpolation mode UI items.
    s_lineInterpolationModeUIItem  = "lineInterpolationModeUiItem",
    s_lineInterpolationModeUIItemSet = "lineInterpolationModeUiItemSet",

    // Marks card
    s_marksCardDropdownItem = "marksCardDropdownItem",
    s_tooltipDropdownItem = "tooltipDropdownItem",
    s_textDropdownItem = "textDropdownItem",

    // Marks card, color dropdown item and mark size slider pres model.
    s_colorDropdownItem = "colorDropdownItem",
    s_sizeSliderPresModel = "sizeSliderPresModel",

    // Marks card, mark size options pres model and its objects.
    s_inflectionPoint       = "inflectionPoint",
    s_inflectionPoints       = "inflectionPoints",
    s_notch = "notch",
    s_notches               = "notches",
    s_markSizeOptionsPresModel = "markSizeOptionsPresModel",

    // Set editing.
    s_modifyMarksInSet = "addOrRemoveMarks",
    s_groupEditBehavior = "setEditBehavior",

    // Marks Card encodings data.
    s_markLabelsSpecification = "markLabelsSpecification",

    // Shared parameters.
    s_colorPalette           = "colorPalette",
    s_selectedColorPalette = "selectedColorPalette",
    s_colorPalettes          = "colorPalettes",

    // Color palette group data.
    s_colorPaletteGroup       = "colorPaletteGroup",
    s_catColorPaletteGroups = "catColorPaletteGroups",
    s_qColorPaletteGroups   = "qColorPaletteGroups",

    // Color palette collection.
    s_colorPaletteCollection = "colorPaletteCollection",

    // Color items.
    s_quantitativeColor = "quantitativeColor",
    s_categoricalColor = "categoricalColor",
    s_itemColorPair  = "itemColorPair",
    s_itemColorPairs = "itemColorPairs",

    // VqlServer response types.
    s_vQLCommandResponse = "vqlCmdResponse",
    s_layoutStatus = "layoutStatus",

    // CommandResultProto data.
    s_vizState       = "vizState",
    s_vizStateList   = "vizStateList",
    s_commandResult  = "cmdResult",
    s_commandResultList = "cmdResultList",
    s_uRLAction = "urlAction",
    s_uRLActionList = "urlActionList",

    // Server connection attempt info pres model.
    s_connectionAttemptInfo = "connectionAttemptInfo",
    s_dataSourceConnectionAttemptInfo = "dataSourceConnectionAttemptInfo",
    s_dataSourceConnectionAttemptInfos = "dataSourceConnectionAttemptInfos",

    // Draft status.
    s_draftStatus = "draftStatusPresModel",


    // CommandValidation.
    s_commandValidationPresModel = "commandValidationPresModel",
    s_warningMessage = "warningMessagePresModel",

    // Application pres model.
    s_applicationPresModel = "applicationPresModel",

    // World update.
    s_worldUpdate = "worldUpdate";

  public static final String s_toolbarPresModel = "toolbarPresModel";

  public static final String s_vizViewerToolbarPresModel =
    "vizViewerToolbarPresModel";

  public static final String s_workbookPresModel = "workbookPresModel";

  public static final String s_serverFonts = "serverFonts";

  public static final String s_dashboardObjectPane = "dashboardObjectPane";

  public static final String s_publishDataSourceMetadataPresModel =
    "publishDataSourceMetadataPresModel";

  public static final String s_dashboardPresModel = "dashboardPresModel";

  public static final String s_dashboardGridDialogPresModel =
      "dashboardGridDialogPresModel";

  public static final String s_dashboardSizePresModel = "dashboardSizePresModel";

  public static final String s_dashboardSizeWithValidationPresModel =
    "dashboardSizeWithValidationPresModel";

  public static final String s_dashboardInfoPresModel = "dashboardInfoPresModel";

  public static final String s_devicePreviewPortSizePresModel = "dashboardPreviewSizePresModel";

  public static final String s_devicePreviewPortSizeItemPresModel = "devicePreviewPortSizeItem";

  public static final String s_devicePreviewPortSizeList = "devicePreviewPortSizeList";

  public static final String s_visualPresModel = "visual";

  public static final String s_visualPresModels = "visuals";

  public static final String s_dropLinesPresModel = "dropLinesPresModel";

  public static final String s_dropFieldPresModel = "dropFieldPresModel";

  public static final String s_dropFieldResultPresModel =
    "dropFieldResultPresModel";

  public static final String s_currentAxisRange = "currentAxisRange";

  public static final String s_currentAxisRangeNoTime =
    "currentAxisRangeNoTime";

  public static final String s_defaultAxisRange = "defaultAxisRange";

  public static final String s_newAxisRange = "newAxisRange";

  public static final String s_axisOptions = "axis";

  public static final String s_axisMajorTicks = "axisMajorTicks";

  public static final String s_axisMinorTicks = "axisMinorTicks";

  public static final String s_editAxisDialog = "editAxisDialog";

  public static final String s_markLabels = "markLabels";

  public static final String s_scene = "scene";

  public static final String s_mapServer = "mapServer";

  public static final String s_visualList = "visualList";

  public static final String s_drawFirst = "drawFirst";

  public static final String s_drawLast = "drawLast";

  public static final String s_drawPane = "drawPane";

  public static final String s_runtimeData = "runtimeData";

  public static final String s_userPaneInfo = "userPaneInfo";

  public static final String s_analyticsPane = "analyticsPane";

  public static final String s_analyticsObjectItem = "analyticsObjectItem";

  public static final String s_analyticsObjectItems = "analyticsObjectItems";

  public static final String s_analyticsObjectGroup = "analyticsObjectGroup";

  public static final String s_analyticsObjectGroups = "analyticsObjectGroups";

  public static final String s_dropZoneItem = "dropZoneItem";

  public static final String s_dropZoneItems = "dropZoneItems";

  public static final String s_dropTargetInfo = "dropTargetInfo";

  public static final String s_pane = "pane";

  public static final String s_panes = "panes";

  public static final String s_radialSelectionDistanceInfo =
    "radialSelectionDistanceInfo";

  public static final String s_mapScaleInfo = "mapScaleInfo";

  public static final String s_renderNode = "renderNode";

  public static final String s_renderNodes = "renderNodes";

  public static final String s_predictionBand = "predictionBand";

  public static final String s_predictionWhisker = "predictionWhisker";

  public static final String s_drawGroup = "drawGroup";

  public static final String s_clipReset = "clipReset";

  public static final String s_drawItem = "drawItem";

  public static final String s_transformPop = "transformPop";

  public static final String s_transformPush = "transformPush";

  public static final String s_drawItems = "drawItems";

  public static final String s_clipRect = "clipRect";

  public static final String s_drawEllipse = "drawEllipse";

  public static final String s_drawFillEllipse = "drawFillEllipse";

  public static final String s_drawFillPolygon = "drawFillPolygon";

  public static final String s_drawFillRect = "drawFillRect";

  public static final String s_drawPolygon = "drawPolygon";

  public static final String s_drawPolyline = "drawPolyline";

  public static final String s_drawRect = "drawRect";

  public static final String s_drawFillPath = "drawFillPath";

  public static final String s_drawPath = "drawPath";

  public static final String s_drawText = "drawText";

  public static final String s_drawImage = "drawImage";

  public static final String s_imageTileInfo = "tileInfo";

  public static final String s_imageTileInfos = "tileInfos";

  public static final String s_drawImageTiles = "drawImageTiles";

  public static final String s_drawPen = "drawPen";

  public static final String s_drawSolidBrush = "drawSolidBrush";

  public static final String s_drawTextProperties = "drawTextProps";

  public static final String s_drawGradientBrush = "drawGradientBrush";

  public static final String s_drawTransform = "transform";

  public static final String s_drawAntialias = "drawAntialias";

  public static final String s_imageDictionary = "imageDictionary";

  public static final String s_colorDictionary = "colorDictionary";

  public static final String s_markShape = "markShape";

  public static final String s_markShapeList = "markShapeList";

  public static final String s_paneDescriptor = "paneDescriptor";

  public static final String s_pDMarks = "pdMarks";

  public static final String s_pDMarksMap = "pdMarksMap";

  public static final String s_labelTextTable = "labelTextTable";

  public static final String s_textTableHelper = "textTableHelper";

  public static final String s_geometryTable = "geometryTable";

  public static final String s_paneMarks = "paneMarks";

  public static final String s_paneMarksList = "paneMarksList";

  public static final String s_brushingSelection = "brushing";

  public static final String s_selection = "selection";

  public static final String s_brushingSelectionList = "brushingSelectionList";

  public static final String s_selectionList = "selectionList";

  public static final String s_shelfSelectionModel = "shelfSelectionModel";

  public static final String s_shelfSelectionModels = "shelfSelectionModels";

  public static final String s_shelfSelectionsModel = "shelfSelectionsModel";

  public static final String s_dimValSelectionModel =
    "dimensionValueSelectionModel";

  public static final String s_dimValSelectionModels =
    "dimensionValueSelectionModels";

  public static final String s_hierValSelectionModel =
    "hierarchicalValueSelectionModel";

  public static final String s_hierValSelectionModels =
    "hierarchicalValueSelectionModels";

  public static final String s_quantRangeSelectionModel =
    "quantativeRangeSelectionModel";

  public static final String s_quantRangeSelectionModels =
    "quantativeRangeSelectionModels";

  public static final String s_quantValueSelectionModel =
    "quantativeValueSelectionModel";

  public static final String s_quantValueSelectionModels =
    "quantativeValueSelectionModels";

  public static final String s_legendSelectionInfo = "legendSelectionInfo";

  public static final String s_nodeReference = "nodeReference";

  public static final String s_pageReference = "pageReference";

  public static final String s_orientedNodeReference = "orientedNodeReference";

  public static final String s_orientedNodeReferences =
    "orientedNodeReferences";

  public static final String s_selectionData = "selectionData";

  public static final String s_highlightedData = "highlightedData";

  public static final String s_node = "node";

  public static final String s_nodes = "nodes";

  public static final String s_selectedNodes = "selectedNodes";

  public static final String s_userAction = "userAction";

  public static final String s_userActions = "userActions";

  public static final String s_linkSpec = "linkSpec";

  public static final String s_actionSpecificationModel = "actionSpecification";

  public static final String s_linkSpecification = "linkSpecification";

  public static final String s_scriptDescription = "scriptDescription";

  public static final String s_actionSource = "actionSource";

  public static final String s_fieldExprItem = "fieldExpressionItem";

  public static final String s_fieldExprVector = "fieldExpressionVector";

  public static final String s_actionComboItem = "actionComboItem";

  public static final String s_actionComboVector = "actionComboVector";

  public static final String s_actionField = "actionField";

  public static final String s_actionSourceFields = "actionSourceFields";

  public static final String s_actionParameter = "actionParameter";

  public static final String s_actionTargetParameters =
      "actionTargetParameters";

  public static final String s_actionFieldAggregation =
      "actionFieldAggregation";

  public static final String s_actionFieldAggregations =
      "actionFieldAggregations";

  public static final String s_actionSourceCombo = "actionSourceCombo";

  public static final String s_actionDestCombo = "actionDestCombo";

  public static final String s_actionComboItemForZone =
      "actionComboItemForZone";

  public static final String s_actionComboItemForZoneVector =
      "actionComboItemForZoneVector";

  public static final String s_actionZoneDestCombo = "actionZoneDestCombo";

  public static final String s_actionFieldList = "actionFieldList";

  public static final String s_editBrushAction = "editBrushAction";

  public static final String s_updateActionSource = "updateActionSource";

  public static final String s_updateBrushAction = "updateBrushAction";

  public static final String s_actionWarnings = "actionWarnings";

  public static final String s_editHyperlinkAction = "editHyperlinkAction";

  public static final String s_updateHyperlinkAction = "updateHyperlinkAction";

  public static final String s_editSheetLinkAction = "editSheetlinkAction";

  public static final String s_updateSheetLinkAction =
    "updateSheetlinkAction";

  public static final String s_editNavigationAction = "editNavigationAction";

  public static final String s_editParameterAction = "editParameterAction";

  public static final String s_editGroupAction = "editSetAction";

  public static final String s_dSAndGroups = "groupForDataSources";

  public static final String s_dSAndGroupsList = "groupListForDataSources";

  public static final String s_groupItem = "groupItem";

  public static final String s_groupItemList = "groupItemList";

  public static final String s_actionItem = "actionItem";

  public static final String s_actionItemList = "actionItemList";

  public static final String s_dataSegment = "dataSegment";

  public static final String s_dataSegments = "dataSegments";

  public static final String s_dataDictionary = "dataDictionary";

  public static final String s_vizData = "vizData";

  public static final String s_vizColumn = "vizColumn";

  public static final String s_vizColumns = "vizColumns";

  public static final String s_vizDataColumn = "vizDataColumn";

  public static final String s_vizDataColumns = "vizDataColumns";

  public static final String s_vizPaneColumn = "vizPaneColumn";

  public static final String s_vizPaneColumns = "vizPaneColumns";

  public static final String s_paneColumns = "paneColumns";

  public static final String s_paneColumnsList = "paneColumnsList";

  public static final String s_paneColumnsData = "paneColumnsData";

  public static final String s_filterContext = "filterContext";

  public static final String s_uberTipPaneData = "ubertipPaneData";

  public static final String s_uberTipPaneDatas = "ubertipPaneDatas";

  public static final String s_uberTipData = "ubertipData";

  public static final String s_refLineTip = "refLineTip";

  public static final String s_refLineTips = "refLineTips";

  public static final String s_numericBin = "numericBin";

  public static final String s_numericBinDialog = "numericBinDialog";

  public static final String s_domainRange = "domainRange";

  public static final String s_binSizeInfo = "binSizeInfo";

  public static final String s_detailedErrorDialog = "detailedErrorDialog";

  public static final String s_dragSourcePosition = "shelfDragSourcePosition";

  public static final String s_dropTargetPosition = "shelfDropTargetPosition";

  public static final String s_shelfDropPosition           = "shelfDropPosition";

  public static final String s_shelfDropPositions           = "shelfDropPositions";

  public static final String s_shelfDropModel            = "shelfDropModel";

  public static final String s_shelfDropModels            = "shelfDropModels";

  public static final String s_drag                     = "drag";

  public static final String s_sceneElement             = "sceneElement";

  public static final String s_sceneElements            = "sceneElements";

  public static final String s_quickFilterType            = "quickFilterType";

  public static final String s_catMode                    = "categoricalMode";

  public static final String s_catCtrl              = "categoricalControl";

  public static final String s_quantMode                  = "quantitativeMode";

  public static final String s_quantCtrl            = "quantitativeControl";

  public static final String s_membershipTarget           = "membershipTarget";

  public static final String s_zoneCommon                 = "zoneCommon";

  public static final String s_zoneCommonListItems        = "zoneCommonListItems";

  public static final String s_zonePositionAndSizeUpdate  = "zonePositionAndSizeUpdate";

  public static final String s_zonePositionAndSizeUpdateList = "zonePositionAndSizeUpdateList";

  public static final String s_zone                       = "zone";

  public static final String s_zones                      = "zones";

  public static final String s_zoneFriendlyNameConfigDialog = "zoneFriendlyNameConfigDialog";

  public static final String s_gotoSheetDialog = "gotoSheetDialog";

  public static final String s_gotoSheetInfoPresModel = "gotoSheetInfo";

  public static final String s_gotoSheetInfoPresModels = "gotoSheetInfos";

  public static final String s_imageZone                  = "imageZone";

  public static final String s_webZone                    = "webZone";

  public static final String s_addInZone                  = "addInZone";

  public static final String s_workbookFormatting         = "workbookFormatting";

  public static final String s_formattingSheet            = "formattingSheet";

  public static final String s_formattingSheets           = "formattingSheets";

  public static final String s_buttonBorderFormatPresModel = "buttonBorderFormat";

  public static final String s_buttonCaptionFontFormatPresModel = "buttonCaptionFontFormat";

  public static final String s_buttonVisualStatePresModel = "buttonVisualState";

  public static final String s_buttonVisualStatePresModels = "buttonVisualStates";

  public static final String s_dashboardSharedButtonInfoPresModel = "dashboardButtonSharedInfo";

  public static final String s_dashboardImageObjectPresModel = "dashboardImageObject";

  public static final String s_sVGImageInZonePresModel = "svgImageInZone";

  public static final String s_serverButtonZonePresModel  = "serverButtonZone";

  public static final String s_carouselZonePresModel      = "carouselZone";

  public static final String s_carouselSlidePresModel     = "carouselSlide";

  public static final String s_carouselSlides             = "carouselSlides";

  public static final String s_zoneIDAndZoneStylePresModel = "zoneIdAndZoneStyle";

  public static final String s_zoneIDsAndZoneStyles = "zoneIdsAndZoneStyles";

  public static final String s_buttonConfigDialog = "buttonConfigDialog";

  public static final String s_dashboardObjectStateInfo = "dashboardObjectStateInfo";

  public static final String s_dashboardObjectLibraryEntry = "dashboardObjectLibraryEntry";

  public static final String s_dashboardObjectsLibrary = "dashboardObjectsLibrary";

  public static final String s_anchoringRulePresModel     = "anchoringRule";

  public static final String s_firstAnchoringRulePresModel = "firstAnchoringRule";

  public static final String s_secondAnchoringRulePresModel = "secondAnchoringRule";

  public static final String s_dimensionAnchoringRulesPresModel = "dimensionAnchoringRules";

  public static final String s_horizontalAnchoringRulesPresModel = "horizontalAnchoringRules";

  public static final String s_verticalAnchoringRulesPresModel = "verticalAnchoringRules";

  public static final String s_anchoringPropertiesPresModel = "anchoringProperties";

  public static final String s_groupChildPropertiesPresModel = "groupChildProperties";

  public static final String s_stackChildPropertiesPresModel = "stackChildProperties";

  public static final String s_anchoringZoneState         = "anchorZoneState";

  public static final String s_zoneEdgeMoveType           = "zoneEdgeMoveType";

  public static final String s_zoneSide                   = "zoneSide";

  public static final String s_snapPoint                  = "snapPoint";

  public static final String s_snapPoints                 = "snapPoints";

  public static final String s_targetPreviewPair          = "targetPreviewPair";

  public static final String s_targetPreviewPairs         = "targetPreviewPairs";

  public static final String s_containerGuide             = "containerGuide";

  public static final String s_containerGuides            = "containerGuides";

  public static final String s_zoneBorder                 = "zoneBorder";

  public static final String s_zoneBorders                = "zoneBorders";

  public static final String s_dashboardDragDrop          = "zoneDragDrop";

  public static final String s_dragZoneResize             = "zoneResize";

  public static final String s_dashboardText              = "dashboardText";

  public static final String s_dashboardTitle             = "dashboardTitle";

  public static final String s_quickFilterTitle           = "quickFilterTitle";

  public static final String s_visualCaption              = "visualCaption";

  public static final String s_visualTitle                = "visualTitle";

  public static final String s_zoneTitleRegion            = "zoneTitle";

  public static final String s_forecastOptions            = "forecastOptions";

  public static final String s_forecastDescription        = "forecastDescription";

  public static final String s_workgroupPublishObject = "publishDataSource";

  public static final String s_publishPermissionsSummary = "publishPermissionsSummary";

  public static final String s_checkNameResults = "checkNameResults";

  public static final String s_validatePublishViewsResult = "validatePublishViewsResult";

  public static final String s_publishAuthenticationSettings = "publishAuthenticationSettings";

  public static final String s_manageDatasources = "manageDatasources";

  public static final String s_credentialsAuthSettings = "credentialsAuthSettings";

  public static final String s_connectionCredentialsAuthSettings = "connectionCredentialsAuthSettings";

  public static final String s_connectionCredentialsAuthSettingsList = "connectionCredentialsAuthSettingsList";

  public static final String s_publishDatasourceFromWorkbookInfo  = "publishDatasourceFromWorkbookInfo";

  public static final String s_publishDatasourcesFromWorkbookInfo  = "publishDatasourcesFromWorkbookInfo";

  public static final String s_publishSheet = "publishSheet";

  public static final String s_publishSheets = "publishSheets";

  public static final String s_publishObjectViews = "publishObjectViews";

  public static final String s_publishObjectPublishSheetResults = "publishObjectPublishSheetResults";

  public static final String s_refreshExtractSchedulingSettings = "refreshExtractSchedulingSettings";

  public static final String s_setRefreshExtractScheduleResult = "setRefreshExtractScheduleResult";

  public static final String s_checkPublishObjectNameWarningsResults = "checkPublishObjectNameWarningsResults";

  public static final String s_publishDatasourceOnWorkbookPublishResults = "publishDatasourceOnWorkbookPublishResult";

  public static final String s_publishDataSourceResult = "publishDataSourceResult";

  public static final String s_publishWarningMessage = "publishWarningMessage";

  public static final String s_mustDowngradeToPublishWarningMessagePresModel = "mustDowngradeToPublishWarningMessagePresModel";

  public static final String s_publishSelectedAttributes = "publishSelectedAttributes";

  public static final String s_autosaveFile = "autosaveFile";

  public static final String s_autosaveFiles = "autosaveFiles";

  public static final String s_functionGroup        = "funcGrp";

  public static final String s_functionGroups       = "funcGrps";

  public static final String s_functionArgType      = "funcArgType";

  public static final String s_functionArgTypes     = "funcArgTypes";

  public static final String s_calculationStyle   = "calculationStyle";

  public static final String s_calculation             = "calculation";

  public static final String s_typeInPill               = "typeInPill";

  public static final String s_calcErrorInfo            = "errorInfo";

  public static final String s_calcErrorInfos           = "errorInfoList";

  public static final String s_calcualtionValidation      = "calculationValidation";

  public static final String s_expressionFunction       = "expressionFunc";

  public static final String s_expressionFunctions      = "expressionFuncList";

  public static final String s_expressionFunctionsPM    = "expressionFuncPm";

  public static final String s_styleToken               = "styleToken";

  public static final String s_styleTokens              = "styleTokenList";

  public static final String s_calcEditorTextSelection  = "calcEditorTextSelection";

  public static final String s_autoCompleteItemType     = "autocompleteType";

  public static final String s_autoCompleteItem         = "autocompleteItem";

  public static final String s_autoCompleteItems        = "autocompleteItemList";

  public static final String s_calculationAutoCompleteContextMenu    = "calculationAutocompleteContextMenu";

  public static final String s_calcApplyResult                 = "calculationApplyResult";

  public static final String s_rampBorderStyledBox          = "rampBorderStyledBox";

  public static final String s_styledBox                    = "styledBox";

  public static final String s_globalStyledBox              = "globalStyledBox";

  public static final String s_styleContext                 = "styleContext";

  public static final String s_styleContexts                    = "styleContexts";

  public static final String s_currentTextStyle             = "currentTextStyle";

  public static final String s_labelTextStyle               = "labelTextStyle";

  public static final String s_originalTextStyle            = "originalTextStyle";

  public static final String s_selectedTextStyleModel       = "selectedTextStyleModel";

  public static final String s_swatchTextStyleModel         = "swatchTextStyle";

  public static final String s_textStyleModel               = "textStyle";

  public static final String s_titleStyleModel               = "titleStyleModel";

  public static final String s_propertyBag                  = "propBagWrapper";

  public static final String s_presModelMap                = "presModelMap";

  public static final String s_secondaryInfo               = "secondaryInfo";

  public static final String s_vizClientBootstrapSecondaryData = "vizclientBootstrapSecondaryData";

  public static final String s_notificationEvent = "notificationEvent";

  public static final String s_notificationEvents = "presentationLayerNotification";

  public static final String s_clientDashboardUIMetric = "clientDashboardUiMetric";

  public static final String s_clientDashboardUIMetrics = "clientDashboardUiMetrics";

  public static final String s_clientDashboardUIMetricContainer = "clientDashboardUiMetricContainer";

  public static final String s_extSvcConfigDialog = "extSvcConfigDialog";

  public static final String s_extSvcConfig = "extSvcConfig";

  public static final String s_extSvcManageAnalyticsExtensionsDialog = "extSvcManageAnalyticsExtensionsDialog";

  public static final String s_extSvcSaveWorkbookDialog = "extSvcSaveWorkbookDialog";

  public static final String s_fitToStoryBoardOptionItem = "fitToStoryboardOptionItem";

  public static final String s_fitToStoryBoardOptionItems = "fitToStoryboardOptionItems";

  public static final String s_fitToStoryBoardOptionList = "fitToStoryboardOptionList";

  public static final String s_storyPointNavItem = "storypointNavItem";

  public static final String s_storyPointNavItems = "storypointNavItems";

  public static final String s_flipboardNav = "flipboardNav";

  public static final String s_scrollBarStyle = "scrollBarStyle";

  public static final String s_dashboardZoneLayoutPane = "dashboardZoneLayoutPane";

  public static final String s_selectedStoryPointStyle = "selectedStoryPointStyle";

  public static final String s_unselectedStoryPointStyle = "unselectedStoryPointStyle";

  public static final String s_flipboardNavStyle = "flipboardNavStyle";

  public static final String s_storyPoint = "storyPoint";

  public static final String s_storyPoints = "storyPoints";

  public static final String s_flipboard = "flipboard";

  public static final String s_storyPair = "storyPair";

  public static final String s_storyPairs = "storyPairs";

  public static final String s_storyboardPM                = "storyboardPm";

  public static final String s_hiDpiIconDictionary = "hiDpiIconDictionary";

  public static final String s_iconDictionary = "iconDictionary";

  public static final String s_iconResourceDictionary = "iconResDictionary";

  public static final String s_dataPreviewWindowMessage = "dataPreviewWindowMessage";

  public static final String s_dataSourceData = "dataSrcData";

  public static final String s_dataSourceSort = "dataSrcSort";

  public static final String s_columnInfo = "columnInfo";

  public static final String s_columnInfos = "columnInfos";

  public static final String s_dataFormatter = "dataFormatter";

  public static final String s_joinDescription = "joinDescription";

	private static void AddParams0( Map<Integer, String> aParamMap ) {
		aParamMap.put( 816, "activateNew" );
		aParamMap.put( 817, "actionListChangeDefaultFilter" );
		aParamMap.put( 818, "addActions" );
		aParamMap.put( 819, "addAsFloating" );
		aParamMap.put( 820, "addColorDictionary" );
		aParamMap.put( 821, "addDroplines" );
		aParamMap.put( 822, "addHeaders" );
		aParamMap.put( 823, "addHighlighting" );
		aParamMap.put( 824, "addImageDictionary" );
		aParamMap.put( 825, "addMarkLabels" );
		aParamMap.put( 826, "addPages" );
		aParamMap.put( 827, "addSelection" );
		aParamMap.put( 828, "addToFolder" );
		aParamMap.put( 829, "addVizData" );
		aParamMap.put( 830, "alertConditionMet" );
		aParamMap.put( 831, "all" );
		aParamMap.put( 832, "allChecked" );
		aParamMap.put( 833, "allFields" );
		aParamMap.put( 834, "allFilterOptionSelected" );
		aParamMap.put( 835, "allNotChecked" );
		aParamMap.put( 836, "allOnEmpty" );
		aParamMap.put( 837, "includeAllPages" );
		aParamMap.put( 838, "allowPreviewSizeChange" );
		aParamMap.put( 839, "allSelectedIsEffectivelyRangeTypeAll" );
		aParamMap.put( 840, "allStorypoints" );
		aParamMap.put( 841, "allowAllRange" );
		aParamMap.put( 842, "allowCreatingNewParameters" );
		aParamMap.put( 843, "allowContinuousDate" );
		aParamMap.put( 844, "allowDuplicateFieldDropOnFilterShelf" );
		aParamMap.put( 845, "allowFilterPreset" );
		aParamMap.put( 846, "allowHoverActions" );
		aParamMap.put( 847, "allowHyphenation" );
		aParamMap.put( 848, "allowJoinOnCalc" );
		aParamMap.put( 849, "allowManualRange" );
		aParamMap.put( 850, "allowMapping" );
		aParamMap.put( 851, "allowMultiSelect" );
		aParamMap.put( 852, "allowNull" );
		aParamMap.put( 853, "allowPanZoom" );
		aParamMap.put( 854, "allowPatternBasedUnion" );
		aParamMap.put( 855, "allowPromptText" );
		aParamMap.put( 856, "allowSaveDataSource" );
		aParamMap.put( 857, "allowTooltipModeChange" );
		aParamMap.put( 858, "allowWholeDate" );
		aParamMap.put( 859, "allowWork" );
		aParamMap.put( 860, "allowWrap" );
		aParamMap.put( 861, "appIs32Bit" );
		aParamMap.put( 862, "appIs64Bit" );
		aParamMap.put( 863, "appIsBeta" );
		aParamMap.put( 864, "appIsOem" );
		aParamMap.put( 865, "appendTde" );
		aParamMap.put( 866, "applyColors" );
		aParamMap.put( 867, "applyNewSelection" );
		aParamMap.put( 868, "areAllInPlayMeasureValuesSpecial" );
		aParamMap.put( 869, "areConfidenceBandsValid" );
		aParamMap.put( 870, "areDataSourceFiltersVisible" );
		aParamMap.put( 871, "areExtractFiltersEnabled" );
		aParamMap.put( 872, "areNullsIncluded" );
		aParamMap.put( 873, "areSidesLockedToBeEqual" );
		aParamMap.put( 874, "areTotalsUsed" );
		aParamMap.put( 875, "areUserPreferencesSupported" );
		aParamMap.put( 876, "askDataAd" );
		aParamMap.put( 877, "askDataChatApi" );
		aParamMap.put( 878, "askDataContentTypesWithCrass" );
		aParamMap.put( 879, "askDataContentTypesDeprecateProjectId" );
		aParamMap.put( 880, "askDataDashboardNewLens" );
		aParamMap.put( 881, "askDataDashboardObjectPermissionEmbedding" );
		aParamMap.put( 882, "askDataDashboardObjectSp2" );
		aParamMap.put( 883, "askDataDashboardObjectToolbarConfig" );
		aParamMap.put( 884, "askDataDataServerQueryWithUserContext" );
		aParamMap.put( 885, "askDataEnhancedFieldsPanel" );
		aParamMap.put( 886, "askDataExpandIndexing" );
		aParamMap.put( 887, "askDataLensCurationImprovements" );
		aParamMap.put( 888, "askDataLensFavoriting" );
		aParamMap.put( 889, "askDataLensesPublicApiSupport" );
		aParamMap.put( 890, "askDataLensesEditFieldDescription" );
		aParamMap.put( 891, "askDataLensesEditFieldName" );
		aParamMap.put( 892, "askDataLensesEditObjectName" );
		aParamMap.put( 893, "askDataLensesInCatalog" );
		aParamMap.put( 894, "askDatePersonalPinning" );
		aParamMap.put( 895, "askDataPhraseBuilder" );
		aParamMap.put( 896, "askDataPhraseRecommendation" );
		aParamMap.put( 897, "askDataPhraseSimplification" );
		aParamMap.put( 898, "askDataPrlsSupportV1" );
		aParamMap.put( 899, "askDataSiteSettingRefactor" );
		aParamMap.put( 900, "askDataSlackSharing" );
		aParamMap.put( 901, "askDataSupportRls" );
		aParamMap.put( 902, "askEmbeddingCredential" );
		aParamMap.put( 903, "atTheLevelFieldIsInvalid" );
		aParamMap.put( 904, "autoUrl" );
		aParamMap.put( 905, "autoUpdate" );
		aParamMap.put( 906, "isBackingSheetDashboard" );
		aParamMap.put( 907, "beginDataSourcePresModelUpdate" );
		aParamMap.put( 908, "boolAggregateDrillUp" );
		aParamMap.put( 909, "isSheetUserSpecific" );
		aParamMap.put( 910, "blockMarkAnimationForNextCommand" );
		aParamMap.put( 911, "boxplotMarkExclusion" );
		aParamMap.put( 912, "breakPageOnPane" );
		aParamMap.put( 913, "brushLegends" );
		aParamMap.put( 914, "cachePresModels" );
		aParamMap.put( 915, "canAddConnections" );
		aParamMap.put( 916, "canAddObject" );
		aParamMap.put( 917, "canAddTable" );
		aParamMap.put( 918, "canAddToDrillPath" );
		aParamMap.put( 919, "canAddToNewLayer" );
		aParamMap.put( 920, "canAnalyzeData" );
		aParamMap.put( 921, "canAnchor" );
		aParamMap.put( 922, "canBeAddedToSchemaViewer" );
		aParamMap.put( 923, "canBeInEasyLodCalc" );
		aParamMap.put( 924, "canBeRenamed" );
		aParamMap.put( 925, "canChangeDataType" );
		aParamMap.put( 926, "canChangeSemanticRole" );
		aParamMap.put( 927, "canDerive" );
		aParamMap.put( 928, "canDrop" );
		aParamMap.put( 929, "canDropOnShowme" );
		aParamMap.put( 930, "canDropToConvert" );
		aParamMap.put( 931, "canEdit" );
		aParamMap.put( 932, "canEditLegendColor" );
		aParamMap.put( 933, "canEnableCenter" );
		aParamMap.put( 934, "canFetchShowDataByTable" );
		aParamMap.put( 935, "canShowAdvancedSettings" );
		aParamMap.put( 936, "canEnableFilterStateButton" );
		aParamMap.put( 937, "canFloat" );
		aParamMap.put( 938, "canHaveTitle" );
		aParamMap.put( 939, "canIgnoreUpdate" );
		aParamMap.put( 940, "canJoin" );
		aParamMap.put( 941, "canLogTransformExplanatoryAxis" );
		aParamMap.put( 942, "canNavigateBack" );
		aParamMap.put( 943, "canNavigateForward" );
		aParamMap.put( 944, "canOverwritePublishedDataSource" );
		aParamMap.put( 945, "canSaveasPublishedDataSource" );
		aParamMap.put( 946, "canScrollX" );
		aParamMap.put( 947, "canScrollY" );
		aParamMap.put( 948, "canSetDomain" );
		aParamMap.put( 949, "canSetMapUnit" );
		aParamMap.put( 950, "canSetZoneVisibilityFromValue" );
		aParamMap.put( 951, "canShowApplyButton" );
		aParamMap.put( 952, "canShowFilterStateButton" );
		aParamMap.put( 953, "canShowMoreFewerButton" );
		aParamMap.put( 954, "canShowSyncClientOptions" );
		aParamMap.put( 955, "canSortOrdinal" );
		aParamMap.put( 956, "canSwapRowsAndColumns" );
		aParamMap.put( 957, "canToggleGeographicSearch" );
		aParamMap.put( 958, "canToggleMapScale" );
		aParamMap.put( 959, "canUseFullColorRange" );
		aParamMap.put( 960, "canUseMultipleHierarchies" );
		aParamMap.put( 961, "catFilterSp2FeatureFlagIsEnabled" );
		aParamMap.put( 962, "catFilterSp3FeatureFlagIsEnabled" );
		aParamMap.put( 963, "catFilterSp4FeatureFlagIsEnabled" );
		aParamMap.put( 964, "catFilterWildcardFeatureFlagIsEnabled" );
		aParamMap.put( 965, "catFilterFormulaEditorFeatureFlagIsEnabled" );
		aParamMap.put( 966, "cellWidthResizerEnabled" );
		aParamMap.put( 967, "cellHeightResizerEnabled" );
		aParamMap.put( 968, "centerHorizontally" );
		aParamMap.put( 969, "centerVertically" );
		aParamMap.put( 970, "changeAllFields" );
		aParamMap.put( 971, "changed" );
		aParamMap.put( 972, "clearBrushing" );
		aParamMap.put( 973, "clearSort" );
		aParamMap.put( 974, "clearView" );
		aParamMap.put( 975, "collapsed" );
		aParamMap.put( 976, "consolidateInCommit" );
		aParamMap.put( 977, "containsDateFields" );
		aParamMap.put( 978, "containsDatetimeFields" );
		aParamMap.put( 979, "clusterEnableScaledCheckbox" );
		aParamMap.put( 980, "endSessionAfterPublish" );
		aParamMap.put( 981, "carouselObject" );
		aParamMap.put( 982, "externalImageContentForZones" );
		aParamMap.put( 983, "forceDataGridAutoUpdate" );
		aParamMap.put( 984, "commitEdits" );
		aParamMap.put( 985, "commitPillFinished" );
		aParamMap.put( 986, "computeCompoundedRate" );
		aParamMap.put( 987, "confidenceIntervalAllowed" );
		aParamMap.put( 988, "configIsDesktopStandard" );
		aParamMap.put( 989, "configIsInteractor" );
		aParamMap.put( 990, "configIsPublic" );
		aParamMap.put( 991, "configIsReader" );
		aParamMap.put( 992, "configIsBridgeClient" );
		aParamMap.put( 993, "connectToPublishedConnectionsEnabled" );
		aParamMap.put( 994, "containsQuant" );
		aParamMap.put( 995, "containsValidDatasources" );
		aParamMap.put( 996, "controlledPermissionsEnabled" );
		aParamMap.put( 997, "controllerMissing" );
		aParamMap.put( 998, "createExtractForPublish" );
		aParamMap.put( 999, "createGroupFromFilter" );
		aParamMap.put( 1000, "crossTab" );
		aParamMap.put( 1001, "cullLabels" );
		aParamMap.put( 1002, "isCurrentCustViewIdValid" );
		aParamMap.put( 1003, "dataObjectModelShowJoinArea" );
		aParamMap.put( 1004, "dashboardEnableSnap" );
		aParamMap.put( 1005, "dashboardObjectDontNotify" );
		aParamMap.put( 1006, "dashboardShowGrid" );
		aParamMap.put( 1007, "datagridSortOrder" );
		aParamMap.put( 1008, "dataRolesEditValueSynonyms" );
		aParamMap.put( 1009, "dataSourceNameExists" );
		aParamMap.put( 1010, "dateFormattingHybridParameterDialogFeatureFlagIsEnabled" );
		aParamMap.put( 1011, "dateFormattingHybridParameterDialogTelemetryFeatureFlagIsEnabled" );
		aParamMap.put( 1012, "deferDomain" );
		aParamMap.put( 1013, "deleteExtract" );
		aParamMap.put( 1014, "deleteOnlySpecifiedSelection" );
		aParamMap.put( 1015, "deleteOrphans" );
		aParamMap.put( 1016, "describeSheet" );
		aParamMap.put( 1017, "hybridDialogUserResizable" );
		aParamMap.put( 1018, "dimensionIsEffectivelyEmpty" );
		aParamMap.put( 1019, "disabledDataConnectionClassNames" );
		aParamMap.put( 1020, "disablePresModelHandler" );
		aParamMap.put( 1021, "displayDate" );
		aParamMap.put( 1022, "displayTime" );
		aParamMap.put( 1023, "doDropUiAction" );
		aParamMap.put( 1024, "domainHasNull" );
		aParamMap.put( 1025, "doMerge" );
		aParamMap.put( 1026, "doPreDropUiAction" );
		aParamMap.put( 1027, "doQuery" );
		aParamMap.put( 1028, "dragHorz" );
		aParamMap.put( 1029, "drillDown" );
		aParamMap.put( 1030, "dropToXAxis" );
		aParamMap.put( 1031, "dropToYAxis" );
		aParamMap.put( 1032, "dropUnnamedFields" );
		aParamMap.put( 1033, "dynamicAxisTitlesFeatureFlagIsEnabled" );
		aParamMap.put( 1034, "editExisting" );
		aParamMap.put( 1035, "editingConnection" );
		aParamMap.put( 1036, "editingPublishedDatasource" );
		aParamMap.put( 1037, "elasticSearchSsl" );
		aParamMap.put( 1038, "embedCredentials" );
		aParamMap.put( 1039, "embedOauthCredentials" );
		aParamMap.put( 1040, "emptyHighlightFogAll" );
		aParamMap.put( 1041, "enableAlphabeticSort" );
		aParamMap.put( 1042, "enableAnchor" );
		aParamMap.put( 1043, "enableConfidenceBands" );
		aParamMap.put( 1044, "enableDataOrderSort" );
		aParamMap.put( 1045, "enableExplainTheMark" );
		aParamMap.put( 1046, "enableFieldSort" );
		aParamMap.put( 1047, "enableSortDialogResize" );
		aParamMap.put( 1048, "enableSortFilters" );
		aParamMap.put( 1049, "enableInstantAnalytics" );
		aParamMap.put( 1050, "enableLines" );
		aParamMap.put( 1051, "enableManualSort" );
		aParamMap.put( 1052, "enableMarks" );
		aParamMap.put( 1053, "enableMultipleSelection" );
		aParamMap.put( 1054, "enableNestedSortEdit" );
		aParamMap.put( 1055, "enableNestedSortSelection" );
		aParamMap.put( 1056, "enablePaletteSelection" );
		aParamMap.put( 1057, "enablePrefetching" );
		aParamMap.put( 1058, "enableTooltips" );
		aParamMap.put( 1059, "endDataSourcePresModelUpdate" );
		aParamMap.put( 1060, "publishdsdialogProjectSortAscendingOrder" );
		aParamMap.put( 1061, "estimateNulls" );
		aParamMap.put( 1062, "exclude" );
		aParamMap.put( 1063, "excludeColor" );
		aParamMap.put( 1064, "excludeCubeDenorm" );
		aParamMap.put( 1065, "excludeLocalFunctions" );
		aParamMap.put( 1066, "exdFieldSelectionChanged" );
		aParamMap.put( 1067, "exportImageSheetAsDashboard" );
		aParamMap.put( 1068, "extensionGalleryEnabled" );
		aParamMap.put( 1069, "extensionIsFirstclass" );
		aParamMap.put( 1070, "extensionRequiresAuth" );
		aParamMap.put( 1071, "extensionNeedsToken" );
		aParamMap.put( 1072, "extensionRequiresConnectedServer" );
		aParamMap.put( 1073, "extensionIsSandboxed" );
		aParamMap.put( 1074, "extensionPermissionsGranted" );
		aParamMap.put( 1075, "extSvcConfigIsAuthEnabled" );
		aParamMap.put( 1076, "extSvcIsSecureConnection" );
		aParamMap.put( 1077, "extractFullRefresh" );
		aParamMap.put( 1078, "extractNeedsRefresh" );
		aParamMap.put( 1079, "extractPending" );
		aParamMap.put( 1080, "extractSelected" );
		aParamMap.put( 1081, "extractShouldAggregate" );
		aParamMap.put( 1082, "extractShouldExecuteOnClose" );
		aParamMap.put( 1083, "extractShouldIncrementalRefresh" );
		aParamMap.put( 1084, "extractShouldRollUpDates" );
		aParamMap.put( 1085, "federatableOnly" );
		aParamMap.put( 1086, "fileBaseDatasoruce" );
		aParamMap.put( 1087, "fieldSortOrder" );
		aParamMap.put( 1088, "fieldSupportsContains" );
		aParamMap.put( 1089, "fieldSupportsEndsWith" );
		aParamMap.put( 1090, "fieldSupportsStartsWith" );
		aParamMap.put( 1091, "fillAbove" );
		aParamMap.put( 1092, "fillBelow" );
		aParamMap.put( 1093, "fillZeroes" );
		aParamMap.put( 1094, "filterIsNamed" );
		aParamMap.put( 1095, "filterRelevantValuesOnly" );
		aParamMap.put( 1096, "focus" );
		aParamMap.put( 1097, "internalUse" );
		aParamMap.put( 1098, "forceBrowserRendering" );
		aParamMap.put( 1099, "forceCache" );
		aParamMap.put( 1100, "forceColorFromApp" );
		aParamMap.put( 1101, "forceConnectionAttempt" );
		aParamMap.put( 1102, "forceConsolidateInCommit" );
		aParamMap.put( 1103, "extractForceRefresh" );
		aParamMap.put( 1104, "forceInterceptZero" );
		aParamMap.put( 1105, "forceRelativeDate" );
		aParamMap.put( 1106, "forceReset" );
		aParamMap.put( 1107, "forceHighlightOn" );
		aParamMap.put( 1108, "forceUserToChoose" );
		aParamMap.put( 1109, "forceWholeDate" );
		aParamMap.put( 1110, "forecastSelected" );
		aParamMap.put( 1111, "forecastUseAutoSummarize" );
		aParamMap.put( 1112, "forJoin" );
		aParamMap.put( 1113, "forOmRelationshipCalc" );
		aParamMap.put( 1114, "formatDataValueLocally" );
		aParamMap.put( 1115, "formatIfColumn" );
		aParamMap.put( 1116, "formatIfParameter" );
		aParamMap.put( 1117, "geographicSearchDataLoaded" );
		aParamMap.put( 1118, "geographicSearchLoadDataAsync" );
		aParamMap.put( 1119, "groupByAll" );
		aParamMap.put( 1120, "hasAlias" );
		aParamMap.put( 1121, "hasAllMember" );
		aParamMap.put( 1122, "hasApply" );
		aParamMap.put( 1123, "hasBackgroundImage" );
		aParamMap.put( 1124, "hasBeenDismissed" );
		aParamMap.put( 1125, "hasCaption" );
		aParamMap.put( 1126, "hasCondition" );
		aParamMap.put( 1127, "hasConnectPermissions" );
		aParamMap.put( 1128, "hasDashboard" );
		aParamMap.put( 1129, "hasDependentDataSources" );
		aParamMap.put( 1130, "hasDownloadPermissions" );
		aParamMap.put( 1131, "hasDrill" );
		aParamMap.put( 1132, "hasExclude" );
		aParamMap.put( 1133, "hasFill" );
		aParamMap.put( 1134, "hasLabels" );
		aParamMap.put( 1135, "hasLimit" );
		aParamMap.put( 1136, "hasLine" );
		aParamMap.put( 1137, "hasModifiedAxes" );
		aParamMap.put( 1138, "hasNonRootCalculations" );
		aParamMap.put( 1139, "hasNoRowsAndNoColumns" );
		aParamMap.put( 1140, "hasObjectIdentifier" );
		aParamMap.put( 1141, "hasOnlyOneHierarchy" );
		aParamMap.put( 1142, "hasPattern" );
		aParamMap.put( 1143, "hasPublishGuidanceResults" );
		aParamMap.put( 1144, "hasDefaultContent" );
		aParamMap.put( 1145, "hasSelection" );
		aParamMap.put( 1146, "hasServerCredentials" );
		aParamMap.put( 1147, "hasSortFilters" );
		aParamMap.put( 1148, "hasSpace" );
		aParamMap.put( 1149, "hasStoredProcedure" );
		aParamMap.put( 1150, "hasStringCalculatedMeasures" );
		aParamMap.put( 1151, "hasTableCalcData" );
		aParamMap.put( 1152, "hasTitle" );
		aParamMap.put( 1153, "hasUsableSchema" );
		aParamMap.put( 1154, "hasUserSpecificContent" );
		aParamMap.put( 1155, "hasUnjoinedTable" );
		aParamMap.put( 1156, "hasVarArgs" );
		aParamMap.put( 1157, "hasVisitedWdcPage" );
		aParamMap.put( 1158, "hasVisual" );
		aParamMap.put( 1159, "hideNegativeValues" );
		aParamMap.put( 1160, "isIdentityFilter" );
		aParamMap.put( 1161, "ignoreAliases" );
		aParamMap.put( 1162, "ignoreDomain" );
		aParamMap.put( 1163, "ignoreSelection" );
		aParamMap.put( 1164, "includeAliasedExps" );
		aParamMap.put( 1165, "includeAliases" );
		aParamMap.put( 1166, "includeAllColumns" );
		aParamMap.put( 1167, "includeContext" );
		aParamMap.put( 1168, "includeDashboardPresModels" );
		aParamMap.put( 1169, "includeGeographicRoleSubmenu" );
		aParamMap.put( 1170, "includeItemSet" );
		aParamMap.put( 1171, "includeLocalFiles" );
		aParamMap.put( 1172, "includeOtherSelected" );
		aParamMap.put( 1173, "includeNulls" );
		aParamMap.put( 1174, "includeParent" );
		aParamMap.put( 1175, "includeSelections" );
		aParamMap.put( 1176, "includeSiblings" );
		aParamMap.put( 1177, "includeStories" );
		aParamMap.put( 1178, "includeSubfolders" );
		aParamMap.put( 1179, "includeVolatileProps" );
		aParamMap.put( 1180, "includesTag" );
		aParamMap.put( 1181, "infoLevelRepro" );
		aParamMap.put( 1182, "insertAfter" );
		aParamMap.put( 1183, "insertAtEnd" );
		aParamMap.put( 1184, "instantAnalyticsAllowed" );
		aParamMap.put( 1185, "intCoords" );
		aParamMap.put( 1186, "invalidatedLayout" );
		aParamMap.put( 1187, "isActive" );
		aParamMap.put( 1188, "isAddToFilterButtonChecked" );
		aParamMap.put( 1189, "isAllButtonVisible" );
		aParamMap.put( 1190, "isAllowedInCalcs" );
		aParamMap.put( 1191, "isAlternativeFederationEngine" );
		aParamMap.put( 1192, "isAnchored" );
		aParamMap.put( 1193, "isAppMapSource" );
		aParamMap.put( 1194, "isArchive" );
		aParamMap.put( 1195, "isAtEnd" );
		aParamMap.put( 1196, "isAttributeHierarchy" );
		aParamMap.put( 1197, "isAuthoringMode" );
		aParamMap.put( 1198, "isAuto" );
		aParamMap.put( 1199, "isAutoClear" );
		aParamMap.put( 1200, "isAutoColumn" );
		aParamMap.put( 1201, "isAutoGenerated" );
		aParamMap.put( 1202, "isAutoHidden" );
		aParamMap.put( 1203, "isAutoSelect" );
		aParamMap.put( 1204, "isAutoUpdate" );
		aParamMap.put( 1205, "isBold" );
		aParamMap.put( 1206, "isBorderVisible" );
		aParamMap.put( 1207, "isBoxplot" );
		aParamMap.put( 1208, "isCalledFromLayerControl" );
		aParamMap.put( 1209, "isCardinalityDetected" );
		aParamMap.put( 1210, "isCardinalityUnique" );
		aParamMap.put( 1211, "isCardinalityUniqueDisabled" );
		aParamMap.put( 1212, "isCardinalityMatch" );
		aParamMap.put( 1213, "isCardinalityMatchDisabled" );
		aParamMap.put( 1214, "isSecondCardinalityUnique" );
		aParamMap.put( 1215, "isSecondCardinalityMatch" );
		aParamMap.put( 1216, "isCapable" );
		aParamMap.put( 1217, "isCaseSensitive" );
		aParamMap.put( 1218, "isCaptured" );
		aParamMap.put( 1219, "isCentered" );
		aParamMap.put( 1220, "isChecked" );
		aParamMap.put( 1221, "isCloudFile" );
		aParamMap.put( 1222, "isColorDiverging" );
		aParamMap.put( 1223, "isColorStepped" );
		aParamMap.put( 1224, "isCombinedField" );
		aParamMap.put( 1225, "isConnected" );
		aParamMap.put( 1226, "isColumnConstant" );
		aParamMap.put( 1227, "isContextFilter" );
		aParamMap.put( 1228, "isContextMenuAllowed" );
		aParamMap.put( 1229, "isContinuous" );
		aParamMap.put( 1230, "isCopiableZoneSelected" );
		aParamMap.put( 1231, "isCopy" );
		aParamMap.put( 1232, "hasAllowAddNewDatasourceCapability" );
		aParamMap.put( 1233, "isCustomCalculation" );
		aParamMap.put( 1234, "isCustomPalette" );
		aParamMap.put( 1235, "isCustomSql" );
		aParamMap.put( 1236, "isCustomValueEnabled" );
		aParamMap.put( 1237, "isCustomZoneFriendlyName" );
		aParamMap.put( 1238, "isDataAlertConditionMet" );
		aParamMap.put( 1239, "isDataAlertDialogVisible" );
		aParamMap.put( 1240, "isDataBin" );
		aParamMap.put( 1241, "isDataGridVisible" );
		aParamMap.put( 1242, "isDatabase" );
		aParamMap.put( 1243, "isDbFilterInclusive" );
		aParamMap.put( 1244, "isDatasourceFilter" );
		aParamMap.put( 1245, "isDateTimeAnchor" );
		aParamMap.put( 1246, "isDateTimeField" );
		aParamMap.put( 1247, "isDefaultProject" );
		aParamMap.put( 1248, "isDesktop" );
		aParamMap.put( 1249, "isDragDrop" );
		aParamMap.put( 1250, "isDraggable" );
		aParamMap.put( 1251, "isEdDisabled" );
		aParamMap.put( 1252, "isExplainDataAvailable" );
		aParamMap.put( 1253, "isExternalUrl" );
		aParamMap.put( 1254, "isFirstClientRender" );
		aParamMap.put( 1255, "isFlexibleLayout" );
		aParamMap.put( 1256, "isHybridDataGridEnabled" );
		aParamMap.put( 1257, "isMarkAnimationEnabled" );
		aParamMap.put( 1258, "isMdxCalculation" );
		aParamMap.put( 1259, "isMetadata" );
		aParamMap.put( 1260, "isMetricsAuthoringPanelVisible" );
		aParamMap.put( 1261, "isWebDataTabViewSupported" );
		aParamMap.put( 1262, "isPublishedDatasourceReplacement" );
		aParamMap.put( 1263, "isDeadDrop" );
		aParamMap.put( 1264, "isDefault" );
		aParamMap.put( 1265, "isDeleteCalcConfirmed" );
		aParamMap.put( 1266, "isDeleteDrillpathConfirmed" );
		aParamMap.put( 1267, "isDimension" );
		aParamMap.put( 1268, "isDisabled" );
		aParamMap.put( 1269, "isDivider" );
		aParamMap.put( 1270, "isDropdownEnabled" );
		aParamMap.put( 1271, "isEmbedded" );
		aParamMap.put( 1272, "isEmpty" );
		aParamMap.put( 1273, "isExtensionCloseEvent" );
		aParamMap.put( 1274, "isExtensionDialog" );
		aParamMap.put( 1275, "isAddInEnabled" );
		aParamMap.put( 1276, "isInDrillPath" );
		aParamMap.put( 1277, "addInJsDebugginEnabled" );
		aParamMap.put( 1278, "addInPauseBeforeLoading" );
		aParamMap.put( 1279, "isAfeVisible" );
		aParamMap.put( 1280, "isAfeSelected" );
		aParamMap.put( 1281, "isDatetime" );
		aParamMap.put( 1282, "isDsHierarchical" );
		aParamMap.put( 1283, "isEditorOpen" );
		aParamMap.put( 1284, "isEditorResizable" );
		aParamMap.put( 1285, "isEndpointMovable" );
		aParamMap.put( 1286, "isExcludeButtonChecked" );
		aParamMap.put( 1287, "isExistingConnection" );
		aParamMap.put( 1288, "isExistingObject" );
		aParamMap.put( 1289, "isExtract" );
		aParamMap.put( 1290, "loadGlobal" );
		aParamMap.put( 1291, "isExtractFullRefreshDisabled" );
		aParamMap.put( 1292, "isExtractIncrementalRefreshDisabled" );
		aParamMap.put( 1293, "isExtractIncrementalRefreshEnable" );
		aParamMap.put( 1294, "isExtractMultipleTableDisabled" );
		aParamMap.put( 1295, "isExtractOnlyConnection" );
		aParamMap.put( 1296, "isExtractSelectionVisible" );
		aParamMap.put( 1297, "isExtractSingleTableSelected" );
		aParamMap.put( 1298, "isFederatable" );
		aParamMap.put( 1299, "isField" );
		aParamMap.put( 1300, "isFieldParameter" );
		aParamMap.put( 1301, "isFileTypeConnection" );
		aParamMap.put( 1302, "isFilterActionField" );
		aParamMap.put( 1303, "isFilterPresent" );
		aParamMap.put( 1304, "isFirstClassConnector" );
		aParamMap.put( 1305, "isFixedSize" );
		aParamMap.put( 1306, "isFirstLoad" );
		aParamMap.put( 1307, "isFloating" );
		aParamMap.put( 1308, "isFolded" );
		aParamMap.put( 1309, "isForceDirty" );
		aParamMap.put( 1310, "isForceManual" );
		aParamMap.put( 1311, "isForeignKey" );
		aParamMap.put( 1312, "isForInput" );
		aParamMap.put( 1313, "isForecastEnabled" );
		aParamMap.put( 1314, "isFullScan" );
		aParamMap.put( 1315, "isFullStyling" );
	}

   	// Adds the names of parameter codes 1316 to 1815 to the map.
   	private static void AddParams1(Map<Integer,String> map) {
   		map.put(1316, "isGenerated");
   		map.put(1317, "isGeospatial");
   		map.put(1318, "isGlobal");
   		map.put(1319, "isGlobalNames");
   		map.put(1320, "isGrayed");
   		map.put(1321, "isGrayscale");
   		map.put(1322, "isGroup");
   		map.put(1323, "isHeaderMenu");
   		map.put(1324, "isHideableField");
   		map.put(1325, "isHiddenNlg");
   		map.put(1326, "isHierarchicalDatasource");
   		map.put(1327, "isHierarchy");
   		map.put(1328, "isHierarchySingleSelect");
   		map.put(1329, "isHighlightAllowed");
   		map.put(1330, "isHighlightEnabled");
   		map.put(1331, "isHighlightField");
   		map.put(1332, "isHorizontal");
   		map.put(1333, "isImageEnabled");
   		map.put(1334, "isInDefault");
   		map.put(1335, "isJson");
   		map.put(1336, "isLayerSelectionDisabled");
   		map.put(1337, "isInPrimaryDataSource");
   		map.put(1338, "isInner");
   		map.put(1339, "isInstance");
   		map.put(1340, "isInvalid");
   		map.put(1341, "isInvalidCalcOnDg");
   		map.put(1342, "isItalics");
   		map.put(1343, "isJoinAreaVisible");
   		map.put(1344, "isLabels");
   		map.put(1345, "isLayerControlButtonAllowed");
   		map.put(1346, "isLayerControlButtonEnabled");
   		map.put(1347, "isLayered");
   		map.put(1348, "isLeft");
   		map.put(1349, "isLegacy");
   		map.put(1350, "isLevel");
   		map.put(1351, "isLevelOrLevelIdentity");
   		map.put(1352, "isLimited");
   		map.put(1353, "isLink");
   		map.put(1354, "isLinked");
   		map.put(1355, "isLiveConnectionAllowed");
   		map.put(1356, "isMap");
   		map.put(1357, "isMeasure");
   		map.put(1358, "isMerge");
   		map.put(1359, "isMessageSourceRemote");
   		map.put(1360, "isMetricsAuthoringMode");
   		map.put(1361, "isMetricsEnabled");
   		map.put(1362, "isMaxOpen");
   		map.put(1363, "isMinOpen");
   		map.put(1364, "isMissingFromExtract");
   		map.put(1365, "isMobile");
   		map.put(1366, "isMobileEnabledInPreview");
   		map.put(1367, "isModified");
   		map.put(1368, "isNew");
   		map.put(1369, "isNewCloudFileDataSource");
   		map.put(1370, "isNewZone");
   		map.put(1371, "isNone");
   		map.put(1372, "isNullSelected");
   		map.put(1373, "isOfflineMode");
   		map.put(1374, "isPreAqlBin");
   		map.put(1375, "isOnWorkbookOpen");
   		map.put(1376, "isOpaque");
   		map.put(1377, "isOrphaned");
   		map.put(1378, "isOverlay");
   		map.put(1379, "isOverride");
   		map.put(1380, "isPageLoading");
   		map.put(1381, "isParameterDataSource");
   		map.put(1382, "isParameterSelected");
   		map.put(1383, "isParameterSelectedOnFrom");
   		map.put(1384, "isParameterSelectedOnTo");
   		map.put(1385, "isPatternBased");
   		map.put(1386, "isPinned");
   		map.put(1387, "isPresentationModeDoc");
   		map.put(1388, "isPublishAllowed");
   		map.put(1389, "isPublishAs");
   		map.put(1390, "isRuntimeInitialDatastoreRequired");
   		map.put(1391, "isDowngradeToPublishRequired"); 
   		map.put(1392, "isPrimary");
   		map.put(1393, "isPrimaryKey");
   		map.put(1394, "isPublished");
   		map.put(1395, "isPunctuation");
   		map.put(1396, "isQuantitative");
   		map.put(1397, "isQuickTableCalc");
   		map.put(1398, "isRadioOn");
   		map.put(1399, "isReconnect");
   		map.put(1400, "isRecursive");
   		map.put(1401, "isReferenced");
   		map.put(1402, "isRowRemovalAllowed");
   		map.put(1403, "isRenderCapable");
   		map.put(1404, "isReversed");
   		map.put(1405, "isReverseOrder");
   		map.put(1406, "isRightDrag");
   		map.put(1407, "isRowLabels");
   		map.put(1408, "isPercentage");
   		map.put(1409, "isSalesforceInConnection");
   		map.put(1410, "isScaled");
   		map.put(1411, "isSecondaryField");
   		map.put(1412, "isSelected");
   		map.put(1413, "isSelectedItem");
   		map.put(1414, "isSelectionDisabled");
   		map.put(1415, "isSevere");
   		map.put(1416, "isShiftDrag");
   		map.put(1417, "isSingleLabel");
   		map.put(1418, "isSingleSelect");
   		map.put(1419, "isSingleSelectMode");
   		map.put(1420, "isSingleSelection");
   		map.put(1421, "isSorted");
   		map.put(1422, "isSortZoneTabOrderEnabled");
   		map.put(1423, "isSpecial");
   		map.put(1424, "isSplashScreen");
   		map.put(1425, "isStoryEmpty");
   		map.put(1426, "isStrikeThrough");
   		map.put(1427, "isSuccessful");
   		map.put(1428, "isSvgImage");
   		map.put(1429, "isSummaryTable");
   		map.put(1430, "isTableauMapSource");
   		map.put(1431, "isTableCalc");
   		map.put(1432, "isTableCleaningSubtable");
   		map.put(1433, "isTableFilterInclusive");
   		map.put(1434, "isTableRanked");
   		map.put(1435, "isTemporary");
   		map.put(1436, "isTimeIntelligence");
   		map.put(1437, "isTitleVisible");
   		map.put(1438, "isTiled");
   		map.put(1439, "isTopLevel");
   		map.put(1440, "isTopToggled");
   		map.put(1441, "isTrimmed");
   		map.put(1442, "isTypeinFinished");
   		map.put(1443, "isTypeInPill");
   		map.put(1444, "isUrlActionField");
   		map.put(1445, "isUnderlined");
   		map.put(1446, "isUnion");
   		map.put(1447, "isUnionAllowed");
   		map.put(1448, "isUnionReplacement");
   		map.put(1449, "isUnnamed");
   		map.put(1450, "isUsed");
   		map.put(1451, "isUserDefinedAttribute");
   		map.put(1452, "isUserResponded");
   		map.put(1453, "isValid");
   		map.put(1454, "isValidArkLang");
   		map.put(1455, "isValidDateRange");
   		map.put(1456, "isValidObject");
   		map.put(1457, "isValidWdcPage");
   		map.put(1458, "usesDeprecatedWdclib");
   		map.put(1459, "isValidSql");
   		map.put(1460, "isVaryingAttributeDimension");
   		map.put(1461, "isVertical");
   		map.put(1462, "isViewModified");
   		map.put(1463, "isVisuallyCat");
   		map.put(1464, "isVizInTooltip");
   		map.put(1465, "isWeb");
   		map.put(1466, "isWhite");
   		map.put(1467, "isWorldNew");
   		map.put(1468, "isXAxis");
   		map.put(1469, "isViewSaveNeeded");
   		map.put(1470, "isInExtent");
   		map.put(1471, "isZoneInGroup");
   		map.put(1472, "isZoneVisibilityFromValueChecked");
   		map.put(1473, "keepAspectRatio");
   		map.put(1474, "keepFieldFilters");
   		map.put(1475, "labelLineEndFirst");
   		map.put(1476, "labelLineEndLast");
   		map.put(1477, "labelMarkMax");
   		map.put(1478, "labelMarkMin");
   		map.put(1479, "layerControlResetButtonIsVisible");
   		map.put(1480, "lockAspectRatio");
   		map.put(1481, "loopPlayback");
   		map.put(1482, "lossyImages");
   		map.put(1483, "isMakeGlobal");
   		map.put(1484, "manualAdd");
   		map.put(1485, "manualSortOnly");
   		map.put(1486, "mapDataLayerIsEnabled" );
   		map.put(1487, "mapLayerGroupIsEnabled" );
   		map.put(1488, "mapLayerGroupIsVisible"  );
   		map.put(1489, "mapForceMapsToOffline" );
   		map.put(1490, "mapboxDefaultStyleSelected"  );
   		map.put(1491, "mapboxUrlParseSuccessful");
   		map.put(1492, "clientRequestsMapTiles");
   		map.put(1493, "mapHasValidLayer");
   		map.put(1494, "mapLayerResetButtonIsVisible");
   		map.put(1495, "mapWrap"  );
   		map.put(1496, "showAttribution");
   		map.put(1497, "mapSourceNameIsAvailable");
   		map.put(1498, "markLabelsVisibilityChanged");
   		map.put(1499, "marksLayerIsSelectable" );
   		map.put(1500, "marksLayerIsVisible"  ); 
   		map.put(1501, "markMissing"  ); 
   		map.put(1502, "membersLoaded"  ); 
   		map.put(1503, "metricDataValueIsSpecial" );
   		map.put(1504, "useMinNames"  );
   		map.put(1505, "modelsTime"  ); 
   		map.put(1506, "moveReferenceLineUp"  ); 
   		map.put(1507, "multiDataSources"  );
   		map.put(1508, "navArrowsVisible" );
   		map.put(1509, "nestedProjectsPermissionsIncluded"); 		
   		map.put(1510, "networkEnabledExtensionsAllowed" );	
   		map.put(1511, "nlAskDataUsageDashboard");
   		map.put(1512, "nlAskDataPerformanceDashboard"); 
   		map.put(1513, "nlCreateDataRole");
   		map.put(1514, "nlEditFieldDescription");
   		map.put(1515, "nlFeedbackToCurator");
   		map.put(1516, "nlFieldIndexingSettings");
   		map.put(1517, "nlKeyPhrases");
   		map.put(1518, "nlMetaDataInheritance"); 
   		map.put(1519, "nlRandomDataserver"); 
   		map.put(1520, "nlSemanticsServiceCustomDataRole");
   		map.put(1521, "nlSemanticsServiceRestApi");
   		map.put(1522, "nlpDashboardObject");
		map.put(1523, "nlpLensesSp0");
		map.put(1524, "nlpLensesSp2");
		map.put(1525, "nlpLensContentType");
		map.put(1526, "nlpTagifySemanticsEndpoints");
		map.put(1527, "nlpViewerEnablement");
		map.put(1528, "numberFormattingHybridParameterDialogFeatureFlagIsEnabled");
		map.put(1529, "numberFormattingHybridParameterDialogNegativeValuesFeatureFlagIsEnabled");
		map.put(1530, "numberFormattingHybridParameterDialogTelemetryFeatureFlagIsEnabled");
		map.put(1531, "numberFormattingHybridParameterDialogLocaleFeatureFlagIsEnabled");
		map.put(1532, "nlObjectModelAskData");
		map.put(1533, "oemHasSplashScreen");
		map.put(1534, "okToCloseUnion" );
		map.put(1535, "onClearSpecified" );
		map.put(1536, "oneWayBrushing" ); 
		map.put(1537, "onlyAggregations" );
		map.put(1538, "onlyShowDateBins"); 
		map.put(1539, "openSearchEnabled" );
		map.put(1540, "overrideAllowed" );
		map.put(1541, "overrideStackDumper" );
		map.put(1542, "overwriteDatasource" );
		map.put(1543, "overwriteMapService"  );
		map.put(1544, "autoColorLines"  ); 
		map.put(1545, "autoColorMarks"  );
		map.put(1546, "historyFade" );
		map.put(1547, "percentageBands"  ); 
		map.put(1548, "percentilesAllowed"  );
		map.put(1549, "preventCloseRelationshipEditor");
		map.put(1550, "previewBarIsVisible"  );
		map.put(1551, "publishFailed" );
		map.put(1552, "publishWithRemoteQueryAgent" );
		map.put(1553, "previousSheet" );
		map.put(1554, "promptDeleteSheetsWithVizInTooltip" );
		map.put(1555, "promptNeeded" );
		map.put(1556, "quantilesAllowed" );
		map.put(1557, "quantitativeFieldInCols" );
		map.put(1558, "quantitativeFieldInRows" );
		map.put(1559, "quickFilterIsModified" );
		map.put(1560, "radialDistanceHitTest" );
		map.put(1561, "refLineSelected" ); 
		map.put(1562, "refreshableDomainOptionSelected" );
		map.put(1563, "refreshableParameterRangesFeatureFlagIsEnabled"); 
		map.put(1564, "relativeDateFilterDoesNotUseTime"); 
		map.put(1565, "removedSheets" ); 
		map.put(1566, "imagesAsUrls"  ); 
		map.put(1567, "renderOnTop"  );
		map.put(1568, "renderMapsClientSide"  ); 
		map.put(1569, "repeatHeadersLegends"  );
		map.put(1570, "replaceActiveConfig"  );
		map.put(1571, "replaceActiveZone" );
		map.put(1572, "replaceDatasourceAfterPublish" );
		map.put(1573, "replaceDatasourceFailed"  );
		map.put(1574, "replaceTde"  );
		map.put(1575, "requireSelection");
		map.put(1576, "requiresDbVariables" );
		map.put(1577, "requiresFieldList"  );
		map.put(1578, "rerunExplanations"  );
		map.put(1579, "restartEveryFieldIsInvalid" );
		map.put(1580, "rightJustify"  );
		map.put(1581, "rollbackOnError"  );
		map.put(1582, "runOnSingleSelectIsVisible" );	
		map.put(1583, "runOnSingleSelectIsChecked" );
		map.put(1584, "runtimeDatastoreAborted"  );
		map.put(1585, "saveEnabled" );
		map.put(1586, "savePasswordAllowed" );
		map.put(1587, "scopeIsolation" );
		map.put(1588, "selectionRequired");
		map.put(1589, "selectionChanged");
		map.put(1590, "selectSchemna"  ); 
		map.put(1591, "semanticsServiceDataRoleConnections"); 
		map.put(1592, "sendDatesAsIntegers" );
		map.put(1593, "semanticsServiceEditableDataRole");
		map.put(1594, "sendNotifications" );
		map.put(1595, "setActive" );
		map.put(1596, "setDefault" ); 
		map.put(1597, "sheetChanged" );
		map.put(1598, "isDashboard" );
		map.put(1599, "isStory" );
		map.put(1600, "shouldAllowDeletionOfAllVisibleSheets" );
		map.put(1601, "shouldAlwaysDisplayAlias" );
		map.put(1602, "shouldAutoCapture" );
		map.put(1603, "shouldAutoRevert" );
		map.put(1604, "shouldChangeUiMode" );
		map.put(1605, "shouldConvertSpecialValues" );  
		map.put(1606, "shouldDeaggregateMeasures"  );
		map.put(1607, "shouldDisplay" );
		map.put(1608, "shouldDisplaySaveDatasourceDialog"  );
		map.put(1609, "shouldDrill"  );
		map.put(1610, "shouldEnableLastUpdated"  );
		map.put(1611, "shouldForceConnectionAttempt" );
		map.put(1612, "shouldIncludeAllDataSources" );
		map.put(1613, "shouldIncludeHiddenFields");
		map.put(1614, "shouldIncludeUnnamedCalcs"  );
		map.put(1615, "shouldLocalize" );
		map.put(1616, "shouldRefreshDs" );
		map.put(1617, "shouldScaleMarksInAxisUnits" );
		map.put(1618, "shouldSeedCredentials" );
		map.put(1619, "shouldShowDataSourceConnectionError" );
		map.put(1620, "shouldShowDistance" );
		map.put(1621, "shouldShowFeedbackDialog" );
		map.put(1622, "shouldShowHiddenField");
		map.put(1623, "shouldShowInSchemaViewer"); 
		map.put(1624, "shouldShowMapScale" );
		map.put(1625, "shouldShowPercentage" );
		map.put(1626, "shouldShowSortControls"  );
		map.put(1627, "shouldShowStats"  ); 
		map.put(1628, "shouldShowWildcard" );
		map.put(1629, "shouldSkipUnchangedDataSources" );
		map.put(1630, "shouldUrlEscape" );
		map.put(1631, "shouldUpdateDomInfo" );
		map.put(1632, "showAddToFilterButton" );
		map.put(1633, "showAliases"  );
		map.put(1634, "showAllPages" );
		map.put(1635, "showApplyButton" );
		map.put(1636, "showApplyAndCancelButtons" );
		map.put(1637, "showAuthenticationOptions" );
		map.put(1638, "showAuthenticationSetting" );
		map.put(1639, "showAuto" );
		map.put(1640, "showBoldOption"  );
		map.put(1641, "showButtons" );
		map.put(1642, "showCaption" );
		map.put(1643, "showColorLegend" );
		map.put(1644, "showDataGridInlineRename" );
		map.put(1645, "showDetailMessages" );
		map.put(1646, "showDevelopmentDiagnostics" );
		map.put(1647, "showDate" );
		map.put(1648, "showDownloadInsteadOfExportIcon" ); 
		map.put(1649, "showDragLabel" );
		map.put(1650, "showDropMeasures" );
		map.put(1651, "showEmbedAll" );
		map.put(1652, "showEntireImage" );
		map.put(1653, "showExcludeButton" );
		map.put(1654, "showFloatingZoomToolbar" );
		map.put(1655, "showFilter" );
		map.put(1656, "showFormatter" );
		map.put(1657, "showFullSchedules" );
		map.put(1658, "showGeographicSearch" );
		map.put(1659, "showGoToSheetAction" );
		map.put(1660, "showUrlAction" );
		map.put(1661, "showHiddenFields" );
		map.put(1662, "showHistoryControls" );
		map.put(1663, "showIncludeLocalFiles" );
		map.put(1664, "showIncludeOtherOption" ); 
		map.put(1665, "showIncludeSelections" ); 
		map.put(1666, "showIncrSchedules" ); 
		map.put(1667, "showInnermostLevel" );
		map.put(1668, "showItalicsOption" );	
		map.put(1669, "showLegend" );
		map.put(1670, "showLockedPermissionsIcon" );
		map.put(1671, "showManageDatasources" );
		map.put(1672, "showLayerControl" );
		map.put(1673, "showMapLegend" ); 
		map.put(1674, "showMapScale" );
		map.put(1675, "showMappedFilterColumns" );
		map.put(1676, "showName" );
		map.put(1677, "showNone" );
		map.put(1678, "showPagePlayback" );
		map.put(1679, "showPageReadout" );
		map.put(1680, "showPageSlider" );
		map.put(1681, "showParent" );
		map.put(1682, "showPercentages" );
		map.put(1683, "showPredictionIntervals" );
		map.put(1684, "showPublishedDatasources" );
		map.put(1685, "showWorkbookOptimizer" );
		map.put(1686, "showRelativeDatePicker" );
		map.put(1687, "showRelDatePicker" );
		map.put(1688, "showReplaceDatasource" );
		map.put(1689, "showSeparator" );
		map.put(1690, "showShapeLegend" );
		map.put(1691, "showSizeLegend" );
		map.put(1692, "showShelf" );
		map.put(1693, "showStructure" );
		map.put(1694, "showSyncClientAdvisory" );
		map.put(1695, "showSyncClientOptions" );
		map.put(1696, "showTabsAllowed" );
		map.put(1697, "showTime" );
		map.put(1698, "showTitle" );
		map.put(1699, "showTransparencySlider" );
		map.put(1700, "showUnderlineOption" ); 
		map.put(1701, "showUserThumbnailOptions" ); 
		map.put(1702, "sidePaneVisible" ); 
		map.put(1703, "showView" );
		map.put(1704, "showViews" );
		map.put(1705, "showingPageLoadError" ); 
		map.put(1706, "suspressAliases" );
		map.put(1707, "supressThousandsSeparator" );
		map.put(1708, "singleSelectOnly" );
		map.put(1709, "skipConnectAction" );
		map.put(1710, "skipIfActive" );
		map.put(1711, "skipRefresh" );
		map.put(1712, "skipValidation" );
		map.put(1713, "skipped" );
		map.put(1714, "sortAscending" );
		map.put(1715, "sortFieldIsInvalid" );
		map.put(1716, "sortModeIsAuto" );
		map.put(1717, "sortFiltersApplied" );
		map.put(1718, "splitOnEdgeSnap" ); 
		map.put(1719, "standardConnectionDisabled" ); 
		map.put(1720, "standardDeviationAllowed" );	
		map.put(1721, "state" );
		map.put(1722, "supportTrailOptions" );
		map.put(1723, "storedProcDisabled" );
		map.put(1724, "storedProcsDropable" );
		map.put(1725, "storyIsEmpty" );
		map.put(1726, "storyPointIsEmpty" ); 
		map.put(1727, "successfulSave" ); 
		map.put(1728, "successfulOpen" ); 
		map.put(1729, "supportXAxis" );
		map.put(1730, "supportYAxis" );
		map.put(1731, "supportsCenterAlignment" ); 
		map.put(1732, "supportsDatabaseFilters" ); 
		map.put(1733, "supportsRightAlignment" ); 
		map.put(1734, "supportsTableFilters" ); 
		map.put(1735, "supportsWebZones" ); 
		map.put(1736, "suppressSwitchTab" ); 
		map.put(1737, "symmetric" ); 
		map.put(1738, "synonymIsValid" ); 							
		map.put(1739, "tabsAllowed" ); 
		map.put(1740, "allowMarksLabelsIsEnabled" );
		map.put(1741, "allowMarksLabelsOverlapIsVisible" );
		map.put(1742, "showMarkLabelsIsEnabled" );
		map.put(1743, "showMarkLabelsIsChecked" );
		map.put(1744, "labelMinimumValueIsChecked" );
		map.put(1745, "labelMaximumValueIsChecked" );
		map.put(1746, "labelStartOfLineIsChecked" );
		map.put(1747, "labelEndOfLineIsChecked" ); 
		map.put(1748, "titleInline" ); 
		map.put(1749, "toggleHighlight" );
		map.put(1750, "topLevelProject" ); 
		map.put(1751, "oldFormat" );
		map.put(1752, "trendLineSelected" );
		map.put(1753, "truncDate" );
		map.put(1754, "tupleSelected" ); 
		map.put(1755, "uiAutomationDidPageLoad" ); 
		map.put(1756, "uiAutomationIsChecked" ); 
		map.put(1757, "uiAutomationIsEnabled" ); 
		map.put(1758, "uiAutomationIsItemExpanded" ); 
		map.put(1759, "uiAutomationIsEventProcessed" ); 		
		map.put(1760, "uiAutomationIsFocused" ); 
		map.put(1761, "uiAutomationIsFound" ); 
		map.put(1762, "uiAutomationIsReadonly" ); 		
		map.put(1763, "uiAutomationIsSelected" ); 
		map.put(1764, "updateAllPanes" ); 
		map.put(1765, "updateDsCaptionOnly" ); 
		map.put(1766, "updateDataQualityWarnings");
		map.put(1767, "updateModelFromParams" );
		map.put(1768, "updateShelves" );
		map.put(1769, "updatesUseContext" );
		map.put(1770, "upgradeDocumentVersion" );
		map.put(1771, "upsertSynonymsDidSucceed" ); 
		map.put(1772, "useAliases" );	
		map.put(1773, "useAltTextAsToolTip" ); 
		map.put(1774, "useBlankForNull" ); 
		map.put(1775, "useCalculationEditor" ); 
		map.put(1776, "useCenterValue" ); 
		map.put(1777, "useCopyCommand" ); 
		map.put(1778, "useColor" ); 
		map.put(1779, "useCustomMarkSize" );
		map.put(1780, "useDarkIcons" );
		map.put(1781, "useDatastoreMinNames" );
		map.put(1782, "useInitialDomainType" ); 
		map.put(1783, "useEndValue" );
		map.put(1784, "useForOverlayHitTest" ); 
		map.put(1785, "useFullColorRange" );
		map.put(1786, "useFullDomain" );  
		map.put(1787, "useInlineImages"  );
		map.put(1788, "useLegacyExperience"  ); 
		map.put(1789, "useMeasures" );
		map.put(1790, "useNestedSort" ); 
		map.put(1791, "useNewQuickFilters" );  
		map.put(1792, "useNotificationReturn" ); 
		map.put(1793, "useParameters" ); 
		map.put(1794, "usePublishedDataSourceInWorkbook" ); 
		map.put(1795, "useQuickSortStateCache" );
		map.put(1796, "userContentWebViewWebZonesEnabled"); 
		map.put(1797, "userProvidedAnchoringRule" );
		map.put(1798, "userSetLayout" );
		map.put(1799, "useSelector" );
		map.put(1800, "useSignificantDigits" );
		map.put(1801, "useSpecialStrings" );
		map.put(1802, "useStartValue" );
		map.put(1803, "useStylingComponentsContract" );
		map.put(1804, "useSubCommandDispatcher" );
		map.put(1805, "useTabs" );
		map.put(1806, "useTabletAsDefaultPreview" );
		map.put(1807, "useTargetPoint" );
		map.put(1808, "useUsLocale");
		map.put(1809, "useYAxis");
		map.put(1810, "vizData82");
		map.put(1811, "wasAuthorizationDenied");
		map.put(1812, "wasCanceled");
		map.put(1813, "webClientShouldUpdateLabelInfo");
		map.put(1814, "wmsConnectionSuccessful");
		map.put(1815, "wmsShouldUseTiles");		
   	}   

	


	private static void AddParams2(Map<Integer, String> m)
	{
		
		m.put(1816, "waitForImages");
		m.put(1817, "wantDomain");
		m.put(1818, "workbookIsDraft");
		m.put(1819, "workbookModified");
		m.put(1820, "workbookDraftSwitchToDataTabFailed");
		m.put(1821, "wrapLegends");
		m.put(1822, "zoomIn");
		m.put(1823, "showMarkLabels");
		m.put(1824, "isFontBold");
		m.put(1825, "isFontItalic");
		m.put(1826, "isFontUnderlined");
		m.put(1827, "hasDuplicates");
		m.put(1828, "incrementCheckboxIsChecked");
		m.put(1829, "maxCheckboxIsChecked");
		m.put(1830, "minCheckboxIsChecked");
		m.put(1831, "isDuplicate");
		m.put(1832, "isEditingValue");
		m.put(1833, "restrictDataType");
		m.put(1834, "enableIncludeZero");
		m.put(1835, "enableSymLog");
		m.put(1836, "enableSynchronizeDualAxes");
		m.put(1837, "enableShowTimes");
		m.put(1838, "enableTickMarksTab");
		m.put(1839, "isTemporal");
		m.put(1840, "shouldIncludeZero");
		m.put(1841, "shouldReverseAxis");
		m.put(1842, "shouldShowTimes");
		m.put(1843, "useAutomaticSubtitle");
		m.put(1844, "useAutomaticTitle");
		m.put(1845, "allSelected");
		m.put(1846, "autoCommit");
		m.put(1847, "cacheOnly");
		m.put(1848, "includeData");
		m.put(1849, "isPatternExclusive");
		m.put(1850, "isSearchable");
		m.put(1851, "isSelectionExclusive");
		m.put(1852, "resetNewFilter");
		m.put(1853, "useAllWhenManualEmpty");
		m.put(1854, "useAllWhenPatternEmpty");
		m.put(1855, "groupByDrillDown");
		m.put(1856, "groupByTable");
		m.put(1857, "includeGroups");
		m.put(1858, "includePendingState");
		m.put(1859, "includeFieldMenus");
		m.put(1860, "includeFormattedValues");
		m.put(1861, "includeColumnInstances");
		m.put(1862, "includeAdhocCalcs");
		m.put(1863, "includeHiddenInvalidFields");
		m.put(1864, "includeNonExtractedColumns");
		m.put(1865, "includeCalculatedFieldFormulas");
		m.put(1866, "setDataPreviewCustomFieldOrder");
		m.put(1867, "customSplitAllowSplitFromRight");
		m.put(1868, "isChanged");
		m.put(1869, "showFontColorPicker");
		m.put(1870, "showFontFamilyPicker");
		m.put(1871, "showFontSizePicker");
		m.put(1872, "showFontStyleButtons");
		m.put(1873, "showLineForAll");
		m.put(1874, "showLineForColumn");
		m.put(1875, "showLineForRow");
		m.put(1876, "showLinePatternPicker");
		m.put(1877, "showLineTransparency");
		m.put(1878, "showLineWidthPicker");
		m.put(1879, "canBeAuto");
		m.put(1880, "canBeNone");
		m.put(1881, "canMatchMarkColor");
		m.put(1882, "hasOpacity");
		m.put(1883, "includeAllHidden");
		m.put(1884, "includeCurrent");
		m.put(1885, "isIncluded");
		m.put(1886, "isRelative");
		m.put(1887, "isSecondaryAllowed");
		m.put(1888, "nullIfIncomplete");
		m.put(1889, "isCalcAssistanceEnabled");
		m.put(1890, "useSecondaryCalc");
		m.put(1891, "canLoad");
		m.put(1892, "descriptionOnly");
		m.put(1893, "areAliasesSupported");
		m.put(1894, "areRefColumnsSupported");
		m.put(1895, "isAggregated");
		m.put(1896, "isExportSupported");
		m.put(1897, "isMeasureNames");
		m.put(1898, "isSummarySupported");
		m.put(1899, "isTopNSupported");
		m.put(1900, "isFetchByObjectSupported");
		m.put(1901, "isUnderlyingSupported");
		m.put(1902, "onlyExportSummary");
		m.put(1903, "showAllFields");
		m.put(1904, "useTablePtrs");
		m.put(1905, "onlyFetchSummary");
		m.put(1906, "isShowFieldsSupported");
		m.put(1907, "isDeviceLayoutCustomized");
		m.put(1908, "isDeviceSizeCustomized");
		m.put(1909, "isDeviceLayoutAutogenerated");
		m.put(1910, "isDeviceSupportedByMobileApp");
		m.put(1911, "isPortrait");
		m.put(1912, "isPortraitByDefault");
		m.put(1913, "isUserCustomFormat");
		m.put(1914, "shouldDisplayRebuildExtractMessage");
		m.put(1915, "enableCustomStartOfWeek");
		m.put(1916, "enableCustomFiscalYearStart");
		m.put(1917, "enableCustomDateFormat");
		m.put(1918, "needsConnectPrompt");
		m.put(1919, "needsCloseDsErrorPrompt");
		m.put(1920, "clearCurrentSelection");
		m.put(1921, "hasContains");
		m.put(1922, "hasEndsWith");
		m.put(1923, "hasReplaceSelection");
		m.put(1924, "hasStartsWith");
		m.put(1925, "isLeafSelectionOnly");
		m.put(1926, "replaceSelection");
		m.put(1927, "isColorPaletteCustomized");
		m.put(1928, "reversePaletteOrder");
		m.put(1929, "triedToConnect");
		m.put(1930, "scaleMarksInAxisUnits");
		m.put(1931, "showMarkSizingOptions");
		m.put(1932, "useSizeFieldCaption");
		m.put(1933, "isLicensedAndRegistered");
		m.put(1934, "isTableauRunning");
		m.put(1935, "setNewDatasourceActive");
		m.put(1936, "allowCustomLabel");
		m.put(1937, "isMostRecentModeValid");
		m.put(1938, "mustShowLabels");
		m.put(1939, "showRunningOrderLabels");
		m.put(1940, "isDroppedFile");
		m.put(1941, "isInitialized");
		m.put(1942, "includeDashboard");
		m.put(1943, "childrenCanResize");
		m.put(1944, "displayExportAsDetail");
		m.put(1945, "isSuppressed");
		m.put(1946, "isCoordinator");
		m.put(1947, "resultsAreRelevant");
		m.put(1948, "shouldRefreshSemanticModel");
		m.put(1949, "shouldSwapAxes");
		
		m.put(1950, "nlpDatavalueBool");
		m.put(1951, "nlpFieldIsHidden");
		m.put(1952, "nlpFieldIsInvalid");
		m.put(1953, "nlpFieldIsAutogenerated");
		m.put(1954, "nlpFieldValueIsNull");
		m.put(1955, "nlpIndexingDisabled");
		m.put(1956, "nlpLinkDeleted");
		m.put(1957, "ncvBoolean");
		m.put(1958, "successfulSlackPost");
		m.put(1959, "densityRecompute");
		m.put(1960, "skippedUd");
		m.put(1961, "skippedUm");
		m.put(1962, "explainAllFields");
		m.put(1963, "explainDataUatuIntegrationFeatureFlag");
		m.put(1964, "enableExplainDataForViewers");
		m.put(1965, "viewDataButtonEnabled");
		m.put(1966, "viewDataPermissionEnabled");
		
		m.put(1968, "boolMap");
		m.put(1969, "canFastFilterMap");
		
		m.put(1971, "checkedMenuItems");
		m.put(1972, "includedSheetValues");
		m.put(1973, "sortOrderVector");
		
		
		m.put(1975, "accessToken");
		m.put(1976, "actionName");
		m.put(1977, "actionSourceText");
		m.put(1978, "actionTypeAsString");
		m.put(1979, "active_tab");
		m.put(1980, "addInFeatureName");
		m.put(1981, "addInId");
		m.put(1982, "addInInstanceId");
		m.put(1983, "addInName");
		m.put(1984, "addInLocale");
		m.put(1985, "addInLanguage");
		m.put(1986, "aggregationDisplayName");
		m.put(1987, "analyticsExtensionTableScriptText");
		m.put(1988, "animationDurationDescription");
		m.put(1989, "cloudProvider");
		m.put(1990, "extensionAuthorName");
		m.put(1991, "extensionAuthorWebsite");
		m.put(1992, "extensionVersion");
		m.put(1993, "extensionManifestPath");
		m.put(1994, "extensionManifestContents");
		m.put(1995, "extensionUrl");
		m.put(1996, "apiVersion");
		m.put(1997, "altText");
		m.put(1998, "anchorDate");
		m.put(1999, "annotationRes");
		m.put(2000, "readId");
		m.put(2001, "annotationText");
		m.put(2002, "archiveDirectory");
		m.put(2003, "archiveFullPath");
		m.put(2004, "atTheLevelInvalidFieldCaption");
		m.put(2005, "attribute");
		m.put(2006, "acSubstring");
		m.put(2007, "autosaveFileId");
		m.put(2008, "autosaveTimerInterval");
		m.put(2009, "baseColumnCaption");
		m.put(2010, "buttonCommandContent");
		m.put(2011, "buttonObjectClickAction");
		m.put(2012, "buttonObjectClickActionMetadata");
		m.put(2013, "buttonObjectImagePath");
		m.put(2014, "buttonObjectTooltipText");
		m.put(2015, "calcEditorCaption");
		m.put(2016, "cardParameter");
		m.put(2017, "cardTypeString");
		m.put(2018, "carouselXml");
		m.put(2019, "contentSecurityPolicy");
		m.put(2020, "colorPaletteId");
		m.put(2021, "colorPaletteName");
		m.put(2022, "colorSwatch");
		m.put(2023, "commandName");
		m.put(2024, "commandsLogKey");
		m.put(2025, "dataValueCompact");
		m.put(2026, "confidenceLevelValue");
		m.put(2027, "contents");
		m.put(2028, "countDistinctStr");
		m.put(2029, "createdAt");
		m.put(2030, "crossTabFilepath");
		m.put(2031, "cssMargin");
		m.put(2032, "cssWhitespace");
		m.put(2033, "cssFontRules");
		m.put(2034, "customFieldName");
		m.put(2035, "customMenuItemId");
		m.put(2036, "customSourceFieldName");
		m.put(2037, "dbPassword");
		m.put(2038, "dbUsername");
		m.put(2039, "dashboardObjectLibraryTypeLocalizedName");
		m.put(2040, "dataAlertConditionText");
		m.put(2041, "dataAlertMeasureText");
		m.put(2042, "dataAlertSpecSerializedText");
		m.put(2043, "dataAlertDefaultSubject");
		m.put(2044, "dataAlertThresholdText");
		m.put(2045, "datagridSortColumnName");
		m.put(2046, "dataOrientationDescription");
		m.put(2047, "dataOrientationLinkText");
		m.put(2048, "dataOrientationLinkUrl");
		m.put(2049, "dataServerConnectionError");
		m.put(2050, "databaseFilter");
		m.put(2051, "databaseFilterPrompt");
		m.put(2052, "datasourceConnectionXml");
		m.put(2053, "datasourceDisplayText");
		m.put(2054, "datasourceLuid");
		m.put(2055, "datasourceName");
		m.put(2056, "datasourceRanking");
		m.put(2057, "datasourceRpcMsg");
		m.put(2058, "datasourceUrl");
		m.put(2059, "datasourceUsername");
		m.put(2060, "dataSourceCreationError");
		m.put(2061, "dateFormat");
		m.put(2062, "datePart");
		m.put(2063, "dateTimeServerFormat");
		m.put(2064, "datePartAbbrev");
		m.put(2065, "defaultHierarchyName");
		m.put(2066, "defaultMenuItemKey");
		m.put(2067, "defaultValueFieldError");
		m.put(2068, "delimiter");
		m.put(2069, "descriptiveText");
		m.put(2070, "desktopAnalyticsExtensionsUrl");
		m.put(2071, "deviceName");
		m.put(2072, "deviceType");
		m.put(2073, "diAssetName");
		m.put(2074, "diAssetParentName");
		m.put(2075, "diAssetParentType");
		m.put(2076, "diDescription");
		m.put(2077, "displayName");
		m.put(2078, "displayPath");
		m.put(2079, "displayedContentType");
		m.put(2080, "distributionValueString");
		m.put(2081, "docDashboardObjectTypeString");
		m.put(2082, "dqwAssetDisplayName");
		m.put(2083, "dqwAssetId");
		m.put(2084, "dqwAssetType");
		m.put(2085, "dqwAuthorDisplayName");
		m.put(2086, "dqwAuthorDomain");
		m.put(2087, "dqwAuthorEmail");
		m.put(2088, "dqwLuid");
		m.put(2089, "dataQualityWarningMessage");
		m.put(2090, "dataQualityWarningType");
		m.put(2091, "drillPathName");
		m.put(2092, "draftProducerToken");
		m.put(2093, "elementInstanceId");
		m.put(2094, "embeddedTitle");
		m.put(2095, "enterValueText");
		m.put(2096, "escapeString");
		m.put(2097, "exdPaneGuid");
		m.put(2098, "exdMeasureGuid");
		m.put(2099, "exdExplanationGuid");
		m.put(2100, "exdVizGuid");
		m.put(2101, "exdAcdGuid");
		m.put(2102, "extensionContextMenuId");
		m.put(2103, "extensionContextMenuText");
		m.put(2104, "extensionDialogPayload");
		m.put(2105, "extensionDialogUrl");
		m.put(2106, "extSvcConfigHost");
		m.put(2107, "extSvcConfigPassword");
		m.put(2108, "extSvcConfigPort");
		m.put(2109, "extSvcConnectTimeout");
		m.put(2110, "extSvcConfigPrevHost");
		m.put(2111, "extSvcConfigUsername");
		m.put(2112, "extSvcConfigType");
		m.put(2113, "extSvcConnectionId");
		m.put(2114, "extractCurrentIncrementalRefreshColumn");
		m.put(2115, "extractCurrentSelectedTable");
		m.put(2116, "extractLearnMoreUrlMultiTable");
		m.put(2117, "extractLearnMoreUrlSingleTable");
		m.put(2118, "extractSelectedAggregateDate");
		m.put(2119, "extractSamplingDropdownSelection");
		m.put(2120, "extractUpdateTime");
		m.put(2121, "extractUpdateTimestamp");
		m.put(2122, "externalMenuItemId");
		m.put(2123, "featureFlag");
		m.put(2124, "fieldCaptionForReset");
		m.put(2125, "fieldDisplayText");
		m.put(2126, "fieldFolderName");
		m.put(2127, "fieldLabel");
		m.put(2128, "fieldName");
		m.put(2129, "fileUtfEncoding");
		m.put(2130, "fileId");
		m.put(2131, "fileName");
		m.put(2132, "filePath");
		m.put(2133, "providerExtensions");
		m.put(2134, "fileRejectionReason");
		m.put(2135, "fileSeparator");
		m.put(2136, "filterSearchDomain");
		m.put(2137, "filterSpec");
		m.put(2138, "fixedValueFormatted");
		m.put(2139, "folderName");
		m.put(2140, "fontName");
		m.put(2141, "formatString");
		m.put(2142, "formattedDisplayString");
		m.put(2143, "formattedIncrement");
		m.put(2144, "formattedMax");
		m.put(2145, "formattedMin");
		m.put(2146, "formattedValue");
		m.put(2147, "formattedCenter");
		m.put(2148, "formattedEnd");
		m.put(2149, "formattedStart");
		m.put(2150, "pairedFormattedValue");
		m.put(2151, "frameAttr");
		m.put(2152, "guid");
		m.put(2153, "galleryExtensionId");
		m.put(2154, "geographicSearchCandidateDisplayName");
		m.put(2155, "geographicSearchCandidateParentName");
		m.put(2156, "geographicSearchCandidateType");
		m.put(2157, "geographicSearchLocale");
		m.put(2158, "geographicSearchSearchString");
		m.put(2159, "geographicSearchUilocale");
		m.put(2160, "graphId");
		m.put(2161, "iconRes");
		m.put(2162, "imageDialogId");
		m.put(2163, "imageHash");
		m.put(2164, "imageName");
		m.put(2165, "imageRes");
		m.put(2166, "includesSiblingsPrompt");
		m.put(2167, "includesSubfoldersPrompt");
		m.put(2168, "incrementalScheduleIds");
		m.put(2169, "invalidObjectTooltip");
		m.put(2170, "invariantKeyword");
		m.put(2171, "joinOperator");
		m.put(2172, "joinExpression");
		m.put(2173, "keyId");
		m.put(2174, "pairedLabel");
		m.put(2175, "lastComputedCalculation");
		m.put(2176, "lastPublishedAt");
		m.put(2177, "layerTitle");
		m.put(2178, "layerTitleDefault");
		m.put(2179, "layoutId");
		m.put(2180, "leftJoinExpressionFormula");
		m.put(2181, "leftJoinExpression");
		m.put(2182, "limitCountExpression");
		m.put(2183, "linkTarget");
		m.put(2184, "locale");
		m.put(2185, "localeLanguageIsoCode");
		m.put(2186, "localeFalseValue");
		m.put(2187, "localeTrueValue");
		m.put(2188, "localizedKeyword");
		m.put(2189, "mapDataLayerId");
		m.put(2190, "mapDataLayerAreaTypeId");
		m.put(2191, "mapDataLayerPaletteId");
		m.put(2192, "mapDataLayerCategory");
		m.put(2193, "mapFeatureLayerGroupId");
		m.put(2194, "mapStyleId");
		m.put(2195, "mapScaleReadoutString");
		m.put(2196, "mapScaleTooltipString");
		m.put(2197, "mapSourceName");
		m.put(2198, "mapServiceDetails");
		m.put(2199, "mapServiceDisplayName");
		m.put(2200, "mapServiceId");
		m.put(2201, "mapServicePath");
		m.put(2202, "mapServiceType");
		m.put(2203, "maxLabel");
		m.put(2204, "measureDisplayName");
		m.put(2205, "measureFormatString");
		m.put(2206, "measureTableCalcTooltip");
		m.put(2207, "measuresHeaderName");
		m.put(2208, "metricDateValue");
		m.put(2209, "notificationId");
		m.put(2210, "metricDataValueSerialized");
		m.put(2211, "sessionToken");
		m.put(2212, "metricDatetimeValue");
		m.put(2213, "message");
		m.put(2214, "minLabel");
		m.put(2215, "modelDescriptionParagraph");
		m.put(2216, "modConnDialogSigninMode");
		m.put(2217, "modConnDialogExceptionMode");
		m.put(2218, "nameTemplate");
		m.put(2219, "negativeValuesSampleString");
		m.put(2220, "nestedSortDescription");
		m.put(2221, "nestedSortDescriptionTooltip");
		m.put(2222, "newDrillPath");
		m.put(2223, "newFieldFolderName");
		m.put(2224, "newSelectedSourceFieldDisplayText");
		m.put(2225, "newSelectedSourceDataSourceName");
		m.put(2226, "newSelectedSourceDataSourceDisplayText");
		m.put(2227, "newSelectedTargetDataSourceName");
		m.put(2228, "newSelectedTargetDataSourceDisplayText");
		m.put(2229, "newTableAlias");
		m.put(2230, "nlpCurrentSynonym");
		m.put(2231, "nlpPreviousSynonym");
		m.put(2232, "unformattedValue");
		m.put(2233, "oauthUsername");
		m.put(2234, "objectGraphHelpUrl");
		m.put(2235, "objectName");
		m.put(2236, "objectOverrideMessage");
		m.put(2237, "oldTableAlias");
		m.put(2238, "operatingSystem");
		m.put(2239, "originalFilePath");
		m.put(2240, "originalFileVersion");
		m.put(2241, "overrideSchema");
		m.put(2242, "paneDescrKey");
		m.put(2243, "parentName");
		m.put(2244, "parentTable");
		m.put(2245, "parentFilePath");
		m.put(2246, "patternFilterString");
		m.put(2247, "pendingCalcName");
		m.put(2248, "percentilesString");
		m.put(2249, "platform");
		m.put(2250, "projectDescription");
		m.put(2251, "projectId");
		m.put(2252, "projectName");
		m.put(2253, "propertyName");
		m.put(2254, "proposedName");
		m.put(2255, "publishedName");
		m.put(2256, "publishedUrl");
		m.put(2257, "quickFilterTitleCaption");
		m.put(2258, "diffValue");
		m.put(2259, "maxValue");
		m.put(2260, "minValue");
		m.put(2261, "stepValue");
		m.put(2262, "recoveredFilePath");
		m.put(2263, "referenceLineId");
		m.put(2264, "cardinalityUrl");
		m.put(2265, "editRelationshipUrl");
		m.put(2266, "relativeDateFilterText");
		m.put(2267, "refreshableParameterDomainFieldError");
		m.put(2268, "replaceFieldPrompt");
		m.put(2269, "repositoryRevision");
		m.put(2270, "rightJoinExpressionFormula");
		m.put(2271, "rightJoinExpression");
		m.put(2272, "rootPath");
		m.put(2273, "runtimeAnimationDatastore");
		m.put(2274, "runtimeRenderInputDatastore");
		m.put(2275, "runtimeLayoutInputDatastore");
		m.put(2276, "runtimeVtl");
		m.put(2277, "runtimeDatastoreUpdater");
		m.put(2278, "sampleData");
		m.put(2279, "selectedMapServiceId");
		m.put(2280, "selectedMapServiceName");
		m.put(2281, "selectedMapServiceUrl");
		m.put(2282, "sessionStorageId");
		m.put(2283, "semanticModelRpcMsg");
		m.put(2284, "scheduleIds");
		m.put(2285, "fieldIconRes");
		m.put(2286, "screenName");
		m.put(2287, "command");
		m.put(2288, "selectedValue");
		m.put(2289, "shapeName");
		m.put(2290, "sheetId");
		m.put(2291, "showDataFormattedTable");
		m.put(2292, "showDataTable");
		m.put(2293, "showDataTableId");
		m.put(2294, "showDataTableCaption");
		m.put(2295, "simpleCommand");
		m.put(2296, "siteLuid");
		m.put(2297, "sortModeCaption");
		m.put(2298, "sourceDatasourceName");
		m.put(2299, "sourceName");
		m.put(2300, "sourceText");
		m.put(2301, "specialValueText");
		m.put(2302, "staticImage");
		m.put(2303, "staticAssetsPath");
		m.put(2304, "storyPointBase");
		m.put(2305, "storyPointCaption");
		m.put(2306, "storyboard");
		m.put(2307, "styledLabel");
		m.put(2308, "summaryCaption");
		m.put(2309, "summaryField");
		m.put(2310, "svgImage");
		m.put(2311, "synonym");
		m.put(2312, "tableRange");
		m.put(2313, "tableAliasForUnion");
		m.put(2314, "tableauServer");
		m.put(2315, "tableauServerPort");
		m.put(2316, "tableauVersion");
		m.put(2317, "tableFilter");
		m.put(2318, "tableFilterPrompt");
		
	}

    private static void AddParams7(Map<Integer, String> idToStringMap)
    {
        idToStringMap.put(4825, "postCommandBatch");
        idToStringMap.put(4827, "exportTypeToCommandMap");
        idToStringMap.put(4829, "commandLoggingParamsPresModel");
        idToStringMap.put(4831, "commandReturnHandlerLegacyInterop");
        idToStringMap.put(4833, "parameterControl");
        idToStringMap.put(4835, "parameterControls");
        idToStringMap.put(4837, "pageModel");
        idToStringMap.put(4839, "pageTrailOptions");
        idToStringMap.put(4841, "field");
        idToStringMap.put(4843, "fieldList");
        idToStringMap.put(4844, "dimensionsFieldList");
        idToStringMap.put(4845, "measuresFieldList");
        idToStringMap.put(4846, "setsFieldList");
        idToStringMap.put(4847, "parametersFieldList");
        idToStringMap.put(4849, "column");
        idToStringMap.put(4851, "columnList");
        idToStringMap.put(4852, "dimensionColumnList");
        idToStringMap.put(4853, "measureColumnList");
        idToStringMap.put(4855, "structuredMeasure");
        idToStringMap.put(4857, "structuredMeasureList");
        idToStringMap.put(4859, "topLevelFields");
        idToStringMap.put(4861, "fieldContainer");
        idToStringMap.put(4863, "fieldContainerList");
        idToStringMap.put(4865, "level");
        idToStringMap.put(4867, "parameter");
        idToStringMap.put(4869, "baseDimension");
        idToStringMap.put(4871, "dimension");
        idToStringMap.put(4873, "attributeDimensionList");
        idToStringMap.put(4875, "attributeDimension");
        idToStringMap.put(4877, "attributeAttributeDimensionList");
        idToStringMap.put(4879, "standardDimension");
        idToStringMap.put(4881, "relationalTable");
        idToStringMap.put(4883, "drillPath");
        idToStringMap.put(4885, "fieldFolder");
        idToStringMap.put(4887, "activeTableInfo");
        idToStringMap.put(4889, "activeTableInfos");
        idToStringMap.put(4891, "fieldFolderNew");
        idToStringMap.put(4893, "group");
        idToStringMap.put(4895, "groupList");
        idToStringMap.put(4896, "userDefinedAttributeList");
        idToStringMap.put(4898, "hierarchy");
        idToStringMap.put(4900, "hierarchyList");
        idToStringMap.put(4902, "hierarchyMemberSelectedState");
        idToStringMap.put(4904, "hierarchySelectionChanges");
        idToStringMap.put(4906, "displayFolder");
        idToStringMap.put(4908, "displayFolderList");
        idToStringMap.put(4910, "dataSourceLayout");
        idToStringMap.put(4912, "baseDataSource");
        idToStringMap.put(4914, "baseDataSources");
        idToStringMap.put(4916, "dataSource");
        idToStringMap.put(4918, "dataSources");
        idToStringMap.put(4920, "schemaViewerDataSource");
        idToStringMap.put(4921, "schemaViewerParameterDataSource");
        idToStringMap.put(4923, "schemaViewerDataSources");
        idToStringMap.put(4925, "baseDataSchema");
        idToStringMap.put(4927, "dataSchema");
        idToStringMap.put(4929, "schemaViewer");
        idToStringMap.put(4931, "dqwListItem");
        idToStringMap.put(4933, "dqwListItems");
        idToStringMap.put(4935, "dqwList");
        idToStringMap.put(4937, "dqwToDqwListPairListItem");
        idToStringMap.put(4939, "dqwToDqwListPairListItems");
        idToStringMap.put(4941, "dqwToDqwListPairList");
        idToStringMap.put(4943, "dsToDqwDqwListMap");
        idToStringMap.put(4945, "diListItem");
        idToStringMap.put(4947, "diListItems");
        idToStringMap.put(4949, "diList");
        idToStringMap.put(4951, "schemaViewerMenuType");
        idToStringMap.put(4953, "sheetListItem");
        idToStringMap.put(4955, "sheetListItems");
        idToStringMap.put(4957, "sheetList");
        idToStringMap.put(4959, "sizeModeOption");
        idToStringMap.put(4961, "sizeModeOptions");
        idToStringMap.put(4963, "dashboardSizeControl");
        idToStringMap.put(4965, "deviceLayoutInfoItem");
        idToStringMap.put(4967, "deviceLayoutInfoItems");
        idToStringMap.put(4969, "deviceLayoutInfoList");
        idToStringMap.put(4971, "specializedDeviceLayoutItem");
        idToStringMap.put(4973, "specializedDeviceLayoutItems");
        idToStringMap.put(4975, "specializedDeviceLayoutList");
        idToStringMap.put(4977, "sizeItem");
        idToStringMap.put(4979, "sizeItems");
        idToStringMap.put(4981, "deviceSizesList");
        idToStringMap.put(4982, "presetSizesList");
        idToStringMap.put(4983, "sizeItemList");
        idToStringMap.put(4985, "substitutionKeyword");
        idToStringMap.put(4987, "substitutionKeywords");
        idToStringMap.put(4989, "substitutionKeywordsSublist");
        idToStringMap.put(4991, "substitutionKeywordSublists");
        idToStringMap.put(4993, "substitutionKeywordsList");
        idToStringMap.put(4995, "textFilePropertiesDialogPresModel");
        idToStringMap.put(4997, "deviceZoneListItem");
        idToStringMap.put(4999, "deviceZoneListItems");
        idToStringMap.put(5001, "deviceZoneList");
        idToStringMap.put(5003, "deviceLayoutInfo");
        idToStringMap.put(5005, "anchoredToListItem");
        idToStringMap.put(5007, "anchoredToListItems");
        idToStringMap.put(5009, "anchoredToList");
        idToStringMap.put(5011, "snapLineListItem");
        idToStringMap.put(5013, "outerHorizontalSnapLines");
        idToStringMap.put(5015, "outerVerticalSnapLines");
        idToStringMap.put(5017, "innerHorizontalSnapLines");
        idToStringMap.put(5019, "innerVerticalSnapLines");
        idToStringMap.put(5021, "snapLineList");
        idToStringMap.put(5023, "dashboardZoneHierarchy");
        idToStringMap.put(5025, "deviceZoneVisibilityListItem");
        idToStringMap.put(5027, "deviceZoneVisibilityListItems");
        idToStringMap.put(5029, "deviceZoneVisibilityList");
        idToStringMap.put(5031, "worksheetDataSchema");
        idToStringMap.put(5034, "worksheetDataSchemaMap");
        idToStringMap.put(5036, "shelf");
        idToStringMap.put(5037, "shelfDetail");
        idToStringMap.put(5039, "shelfList");
        idToStringMap.put(5041, "shelfItem");
        idToStringMap.put(5043, "shelfItems");
        idToStringMap.put(5045, "shelves");
        idToStringMap.put(5047, "fieldEncoding");
        idToStringMap.put(5049, "fieldEncodings");
        idToStringMap.put(5051, "uberTip");
        idToStringMap.put(5053, "analyticsObjectDragInfo");
        idToStringMap.put(5055, "trendLine");
        idToStringMap.put(5057, "trendLineDialog");
        idToStringMap.put(5059, "trendLineDescribePresModel");
        idToStringMap.put(5061, "trendLineAovModelPresModel");
        idToStringMap.put(5063, "trendModelDescriptionVector");
        idToStringMap.put(5065, "trendLineLineCoefficient");
        idToStringMap.put(5067, "trendLineLineCoefficientsPresModel");
        idToStringMap.put(5069, "trendLineLinesPresModel");
        idToStringMap.put(5071, "trendLineAnovaPresModel");
        idToStringMap.put(5073, "referenceLine");
        idToStringMap.put(5075, "referenceLines");
        idToStringMap.put(5077, "percentileEditDataValue");
        idToStringMap.put(5078, "limitEditDataValue");
        idToStringMap.put(5080, "editFoundTableDialogPresModel");
        idToStringMap.put(5082, "confidenceLevelCombo");
        idToStringMap.put(5083, "distributionQuantilesLevelCombo");
        idToStringMap.put(5084, "distributionPercentilesLevelCombo");
        idToStringMap.put(5085, "numericBinSizeCombo");
        idToStringMap.put(5087, "fieldPickerField");
        idToStringMap.put(5089, "fieldPickerFields");
        idToStringMap.put(5091, "fieldPickerCombo");
        idToStringMap.put(5092, "pairedFieldPickerCombo");
        idToStringMap.put(5094, "numberFormattingOptions");
        idToStringMap.put(5096, "numberFormattingLocale");
        idToStringMap.put(5098, "numberFormattingLocales");
        idToStringMap.put(5100, "displayFormat");
        idToStringMap.put(5102, "zoneVisibilityFromValue");
        idToStringMap.put(5104, "referenceLineEditor");
        idToStringMap.put(5106, "closeDsErrorDialog");
        idToStringMap.put(5108, "editReferenceLine");
        idToStringMap.put(5110, "editReferenceBand");
        idToStringMap.put(5112, "editDistribution");
        idToStringMap.put(5114, "distributionPercentages");
        idToStringMap.put(5116, "distributionPercentiles");
        idToStringMap.put(5118, "distributionQuantiles");
        idToStringMap.put(5120, "distributionStddev");
        idToStringMap.put(5122, "sortIndicators");
        idToStringMap.put(5124, "sortIndicatorRegion");
        idToStringMap.put(5126, "sortIndicatorRegions");
        idToStringMap.put(5128, "sortIndicatorItem");
        idToStringMap.put(5130, "sortIndicatorItems");
        idToStringMap.put(5132, "axisRegion");
        idToStringMap.put(5134, "axisRegions");
        idToStringMap.put(5136, "builderConfig");
        idToStringMap.put(5138, "sheetLayoutInfo");
        idToStringMap.put(5140, "areaRect");
        idToStringMap.put(5141, "borderRect");
        idToStringMap.put(5142, "boundsRect");
        idToStringMap.put(5143, "buttonRect");
        idToStringMap.put(5144, "dragRect");
        idToStringMap.put(5145, "focusRect");
        idToStringMap.put(5146, "tileRect");
        idToStringMap.put(5147, "itemRect");
        idToStringMap.put(5148, "labelRect");
        idToStringMap.put(5149, "markRect");
        idToStringMap.put(5150, "markTooltipRect");
        idToStringMap.put(5151, "menuButtonRect");
        idToStringMap.put(5152, "outRegionRect");
        idToStringMap.put(5153, "paneRect");
        idToStringMap.put(5154, "pixelExtents");
        idToStringMap.put(5155, "rectMaxLabel");
        idToStringMap.put(5156, "rectMinLabel");
        idToStringMap.put(5157, "rectRamp");
        idToStringMap.put(5158, "rectTitle");
        idToStringMap.put(5159, "regionRect");
        idToStringMap.put(5160, "selectionRect");
        idToStringMap.put(5161, "textRect");
        idToStringMap.put(5162, "unusedRect");
        idToStringMap.put(5163, "zoneEdge");
        idToStringMap.put(5164, "zoneEdgePix");
        idToStringMap.put(5165, "zoneEdgePp");
        idToStringMap.put(5166, "linkRect");
        idToStringMap.put(5167, "markBounds");
        idToStringMap.put(5169, "borderRects");
        idToStringMap.put(5171, "linkRects");
        idToStringMap.put(5173, "markBoundsArray");
        idToStringMap.put(5175, "domainExtents");
        idToStringMap.put(5176, "mapDomainExtents");
        idToStringMap.put(5178, "mapLatLongRect");
        idToStringMap.put(5180, "center");
        idToStringMap.put(5181, "centerMarkLineBegin");
        idToStringMap.put(5182, "centerMarkLineEnd");
        idToStringMap.put(5183, "dropLocation");
        idToStringMap.put(5184, "endPoint");
        idToStringMap.put(5185, "grabLocation");
        idToStringMap.put(5186, "gridOrigin");
        idToStringMap.put(5187, "lassoSelectionPoint");
        idToStringMap.put(5188, "menuLocation");
        idToStringMap.put(5189, "moveOffset");
        idToStringMap.put(5190, "overlayAnchor");
        idToStringMap.put(5191, "panAmount");
        idToStringMap.put(5192, "panLocation");
        idToStringMap.put(5193, "paneResolverLocation");
        idToStringMap.put(5194, "extentsOffset");
        idToStringMap.put(5195, "pt1");
        idToStringMap.put(5196, "pt2");
        idToStringMap.put(5197, "pt3");
        idToStringMap.put(5198, "regionPoint");
        idToStringMap.put(5199, "scrollOffset");
        idToStringMap.put(5200, "selectAtPoint");
        idToStringMap.put(5201, "selectOffset");
        idToStringMap.put(5202, "targetPoint");
        idToStringMap.put(5203, "textOrigin");
        idToStringMap.put(5204, "tooltipAnchorPoint");
        idToStringMap.put(5205, "tooltipOffset");
        idToStringMap.put(5206, "vizLocation");
        idToStringMap.put(5207, "zoomAnchorPoint");
        idToStringMap.put(5208, "menuAnchorPoint");
        idToStringMap.put(5210, "overlayAnchors");
        idToStringMap.put(5212, "lassoSelection");
        idToStringMap.put(5214, "scrollOffsetPoints");
        idToStringMap.put(5216, "radialSelection");
        idToStringMap.put(5218, "domainOrigin");
        idToStringMap.put(5219, "floatCenter");
        idToStringMap.put(5220, "floatPoint");
        idToStringMap.put(5222, "clientAvailableSpace");
        idToStringMap.put(5223, "dashboardPort");
        idToStringMap.put(5224, "legendSize");
        idToStringMap.put(5225, "storyPort");
        idToStringMap.put(5226, "areaSize");
        idToStringMap.put(5227, "imageSize");
        idToStringMap.put(5228, "viewportSize");
        idToStringMap.put(5229, "worksheetPort");
        idToStringMap.put(5231, "resizeEntity");
        idToStringMap.put(5233, "rowResizers");
        idToStringMap.put(5234, "colResizers");
        idToStringMap.put(5236, "resizeInfo");
        idToStringMap.put(5238, "serverSheet");
        idToStringMap.put(5240, "serverSheets");
        idToStringMap.put(5242, "sheetInfo");
        idToStringMap.put(5244, "sheetsInfo");
        idToStringMap.put(5246, "serverWorkbook");
        idToStringMap.put(5248, "pdfExport");
        idToStringMap.put(5250, "pdfOptions");
        idToStringMap.put(5252, "pdfResult");
        idToStringMap.put(5254, "pdfSheet");
        idToStringMap.put(5256, "sheetOptions");
        idToStringMap.put(5258, "exportLayoutOptions");
        idToStringMap.put(5260, "exportPdfOptionsDialogPresModel");
        idToStringMap.put(5262, "exportImageLayoutOptions");
        idToStringMap.put(5264, "exportPowerpointOptionsDialogPresModel");
        idToStringMap.put(5266, "exportCrosstabOptionsDialogPresModel");
        idToStringMap.put(5268, "exportResult");
        idToStringMap.put(5270, "fileDownloadPresModel");
        idToStringMap.put(5272, "dataAlertConditionOp");
        idToStringMap.put(5274, "dataAlertDialogPresModel");
        idToStringMap.put(5276, "dataAlertMeasure");
        idToStringMap.put(5278, "dataAlertMeasures");
        idToStringMap.put(5280, "dataAlertConstantCondition");
        idToStringMap.put(5282, "dataAlertDialogMode");
        idToStringMap.put(5284, "dataAlertConditionInfo");
        idToStringMap.put(5286, "dataAlertConditionInfoMap");
        idToStringMap.put(5288, "lightweightMapOptions");
        idToStringMap.put(5290, "dataHighlighter");
        idToStringMap.put(5292, "dataHighlighterItemSet");
        idToStringMap.put(5294, "dataHighlighterItem");
        idToStringMap.put(5296, "dataHighlighterItems");
        idToStringMap.put(5298, "catLegendLayout");
        idToStringMap.put(5300, "categoricalLegend");
        idToStringMap.put(5302, "categoricalLegends");
        idToStringMap.put(5304, "colorLegend");
        idToStringMap.put(5306, "colorLegendItem");
        idToStringMap.put(5308, "colorLegendItems");
        idToStringMap.put(5310, "categoricalShapeLegend");
        idToStringMap.put(5312, "shapeLegendItem");
        idToStringMap.put(5314, "shapeLegendItems");
        idToStringMap.put(5316, "categoricalHighlightLegend");
        idToStringMap.put(5318, "highlightLegendItem");
        idToStringMap.put(5320, "highlightLegendItems");
        idToStringMap.put(5322, "categoricalSizeLegend");
        idToStringMap.put(5324, "sizeLegendItem");
        idToStringMap.put(5326, "sizeLegendItems");
        idToStringMap.put(5328, "categoricalMapLegend");
        idToStringMap.put(5330, "quantitativeColorLegend");
        idToStringMap.put(5332, "quantitativeColorLegends");
        idToStringMap.put(5334, "quantitativeLegendLayout");
        idToStringMap.put(5336, "serverRenderedLegend");
        idToStringMap.put(5338, "categoricalFilter");
        idToStringMap.put(5340, "categoricalFilterRelational");
        idToStringMap.put(5342, "categoricalFilterMemberDomainPage");
        idToStringMap.put(5344, "categoricalFilterCacheInfo");
        idToStringMap.put(5346, "categoricalFilterPatternDisplay");
        idToStringMap.put(5348, "categoricalFilterPatternUpdate");
        idToStringMap.put(5350, "categoricalFilterConditionDisplay");
        idToStringMap.put(5352, "categoricalFilterConditionUpdate");
        idToStringMap.put(5354, "categoricalFilterLimitDisplay");
        idToStringMap.put(5356, "categoricalFilterLimitUpdate");
        idToStringMap.put(5358, "categoricalFilterNew");
        idToStringMap.put(5360, "categoricalFilterHirerarchy");
        idToStringMap.put(5362, "categoricalFilterUpdate");
        idToStringMap.put(5364, "categoricalRelationalState");
        idToStringMap.put(5365, "categoricalRelationalUpdatedState");
        idToStringMap.put(5367, "categoricalFilterRelationalDomainInfo");
        idToStringMap.put(5369, "categoricalFilterRelationalDisplay");
        idToStringMap.put(5371, "expressionToken");
        idToStringMap.put(5373, "expressionTokens");
        idToStringMap.put(5375, "formulaValidation");
        idToStringMap.put(5377, "captionedFilterValue");
        idToStringMap.put(5378, "captionedRangeMin");
        idToStringMap.put(5379, "captionedRangeMax");
        idToStringMap.put(5380, "captionedAnchorDate");
        idToStringMap.put(5382, "captionedFilterValueList");
        idToStringMap.put(5384, "categoricalFilterInfo");
        idToStringMap.put(5386, "quantitativeFilterInfo");
        idToStringMap.put(5388, "relativeDateFilterInfo");
        idToStringMap.put(5390, "relativeDateFilterLabels");
        idToStringMap.put(5392, "filterSelectMeasure");
        idToStringMap.put(5394, "filterListItem");
        idToStringMap.put(5396, "filterItems");
        idToStringMap.put(5398, "filterStoreFilters");
        idToStringMap.put(5400, "filterFieldInfo");
        idToStringMap.put(5402, "filterInfo");
        idToStringMap.put(5404, "filtersInfo");
        idToStringMap.put(5406, "filterStore");
        idToStringMap.put(5408, "categoricalDomain");
        idToStringMap.put(5410, "quantitativeDomain");
        idToStringMap.put(5412, "quantitativeFilter");
        idToStringMap.put(5414, "quantitativeFilterRange");
        idToStringMap.put(5416, "quantitativeFilterDialogRange");
        idToStringMap.put(5418, "quantitativeFilterDomain");
        idToStringMap.put(5420, "quantitativeFilterDialogDomain");
        idToStringMap.put(5422, "dateTimePeriod");
        idToStringMap.put(5424, "dateTimePeriods");
        idToStringMap.put(5426, "relativeDateFilter");
        idToStringMap.put(5428, "validationResults");
        idToStringMap.put(5430, "domainMember");
        idToStringMap.put(5432, "domainMembers");
        idToStringMap.put(5434, "categoricalFilterDialogPresModel");
        idToStringMap.put(5436, "quantitativeFilterDialogPresModel");
        idToStringMap.put(5438, "datasourceFilterDialogPresModel");
        idToStringMap.put(5440, "quickFilterDisplay");
        idToStringMap.put(5442, "quickFilter");
        idToStringMap.put(5444, "quantitativeQuickFilter");
        idToStringMap.put(5446, "relativeDateQuickFilter");
        idToStringMap.put(5448, "categoricalQuickFilter");
        idToStringMap.put(5450, "hierarchicalQuickFilter");
        idToStringMap.put(5452, "domainTable");
        idToStringMap.put(5454, "domainTables");
        idToStringMap.put(5456, "domainTuples");
        idToStringMap.put(5457, "searchTuples");
        idToStringMap.put(5459, "selectedTuples");
        idToStringMap.put(5460, "pendingTuples");
        idToStringMap.put(5462, "domain");
        idToStringMap.put(5464, "dateOption");
        idToStringMap.put(5466, "dateOptions");
        idToStringMap.put(5468, "filterRangeAdd");
        idToStringMap.put(5469, "filterRangeRemove");
        idToStringMap.put(5471, "filterOptions");
        idToStringMap.put(5473, "columnObject");
        idToStringMap.put(5475, "columnObjects");
        idToStringMap.put(5477, "collation");
        idToStringMap.put(5479, "marksCardTab");
        idToStringMap.put(5481, "marksCardTabs");
        idToStringMap.put(5483, "marksCardPresModel");
        idToStringMap.put(5485, "uiItem");
        idToStringMap.put(5487, "encodingUiItem");
        idToStringMap.put(5489, "encodingUiItems");
        idToStringMap.put(5491, "primitiveTypeUiItem");
        idToStringMap.put(5493, "primitiveTypeUiItems");
        idToStringMap.put(5495, "lineInterpolationModeUiItem");
        idToStringMap.put(5497, "lineInterpolationModeUiItemSet");
        idToStringMap.put(5499, "marksCardDropdownItem");
        idToStringMap.put(5501, "tooltipDropdownItem");
        idToStringMap.put(5503, "textDropdownItem");
        idToStringMap.put(5505, "colorDropdownItem");
        idToStringMap.put(5507, "sizeSliderPresModel");
        idToStringMap.put(5509, "inflectionPoint");
        idToStringMap.put(5511, "inflectionPoints");
        idToStringMap.put(5513, "notch");
        idToStringMap.put(5515, "notches");
        idToStringMap.put(5517, "markSizeOptionsPresModel");
        idToStringMap.put(5519, "addOrRemoveMarks");
        idToStringMap.put(5521, "setEditBehavior");
        idToStringMap.put(5523, "markLabelsSpecification");
        idToStringMap.put(5525, "colorPalette");
        idToStringMap.put(5527, "selectedColorPalette");
        idToStringMap.put(5529, "colorPalettes");
        idToStringMap.put(5531, "colorPaletteGroup");
        idToStringMap.put(5533, "catColorPaletteGroups");
        idToStringMap.put(5534, "qColorPaletteGroups");
        idToStringMap.put(5536, "colorPaletteCollection");
        idToStringMap.put(5538, "quantitativeColor");
        idToStringMap.put(5540, "categoricalColor");
        idToStringMap.put(5542, "itemColorPair");
        idToStringMap.put(5544, "itemColorPairs");
        idToStringMap.put(5546, "vqlCmdResponse");
        idToStringMap.put(5548, "layoutStatus");
        idToStringMap.put(5550, "vizState");
        idToStringMap.put(5552, "vizStateList");
        idToStringMap.put(5554, "cmdResult");
        idToStringMap.put(5556, "cmdResultList");
        idToStringMap.put(5558, "urlAction");
        idToStringMap.put(5560, "urlActionList");
        idToStringMap.put(5562, "connectionAttemptInfo");
        idToStringMap.put(5564, "dataSourceConnectionAttemptInfo");
        idToStringMap.put(5566, "dataSourceConnectionAttemptInfos");
        idToStringMap.put(5568, "draftStatusPresModel");
        idToStringMap.put(5570, "commandValidationPresModel");
        idToStringMap.put(5572, "warningMessagePresModel");
        idToStringMap.put(5574, "applicationPresModel");
        idToStringMap.put(5576, "worldUpdate");
        idToStringMap.put(5578, "toolbarPresModel");
        idToStringMap.put(5580, "vizViewerToolbarPresModel");
        idToStringMap.put(5582, "workbookPresModel");
        idToStringMap.put(5584, "serverFonts");
        idToStringMap.put(5586, "dashboardObjectPane");
        idToStringMap.put(5588, "publishDataSourceMetadataPresModel");
        idToStringMap.put(5590, "dashboardPresModel");
        idToStringMap.put(5592, "dashboardGridDialogPresModel");
        idToStringMap.put(5594, "dashboardSizePresModel");
        idToStringMap.put(5596, "dashboardSizeWithValidationPresModel");
        idToStringMap.put(5598, "dashboardInfoPresModel");
        idToStringMap.put(5600, "dashboardPreviewSizePresModel");
        idToStringMap.put(5602, "devicePreviewPortSizeItem");
        idToStringMap.put(5604, "devicePreviewPortSizeList");
        idToStringMap.put(5606, "visual");
        idToStringMap.put(5608, "visuals");
        idToStringMap.put(5610, "dropLinesPresModel");
        idToStringMap.put(5612, "dropFieldPresModel");
        idToStringMap.put(5614, "dropFieldResultPresModel");
        idToStringMap.put(5616, "currentAxisRange");
        idToStringMap.put(5617, "currentAxisRangeNoTime");
        idToStringMap.put(5618, "defaultAxisRange");
        idToStringMap.put(5619, "newAxisRange");
        idToStringMap.put(5621, "axis");
        idToStringMap.put(5623, "axisMajorTicks");
        idToStringMap.put(5624, "axisMinorTicks");
        idToStringMap.put(5626, "editAxisDialog");
        idToStringMap.put(5628, "markLabels");
        idToStringMap.put(5629, "scene");
        idToStringMap.put(5631, "mapServer");
        idToStringMap.put(5633, "visualList");
        idToStringMap.put(5635, "drawFirst");
        idToStringMap.put(5636, "drawLast");
        idToStringMap.put(5637, "drawPane");
        idToStringMap.put(5639, "runtimeData");
        idToStringMap.put(5641, "userPaneInfo");
        idToStringMap.put(5643, "analyticsPane");
        idToStringMap.put(5645, "analyticsObjectItem");
        idToStringMap.put(5647, "analyticsObjectItems");
        idToStringMap.put(5649, "analyticsObjectGroup");
        idToStringMap.put(5651, "analyticsObjectGroups");
        idToStringMap.put(5653, "dropZoneItem");
        idToStringMap.put(5655, "dropZoneItems");
        idToStringMap.put(5657, "dropTargetInfo");
        idToStringMap.put(5659, "pane");
        idToStringMap.put(5661, "panes");
        idToStringMap.put(5663, "radialSelectionDistanceInfo");
        idToStringMap.put(5665, "mapScaleInfo");
        idToStringMap.put(5667, "renderNode");
        idToStringMap.put(5669, "renderNodes");
        idToStringMap.put(5671, "predictionBand");
        idToStringMap.put(5673, "predictionWhisker");
        idToStringMap.put(5675, "drawGroup");
        idToStringMap.put(5677, "clipReset");
        idToStringMap.put(5678, "drawItem");
        idToStringMap.put(5679, "transformPop");
        idToStringMap.put(5680, "transformPush");
        idToStringMap.put(5682, "drawItems");
        idToStringMap.put(5684, "clipRect");
        idToStringMap.put(5685, "drawEllipse");
        idToStringMap.put(5686, "drawFillEllipse");
        idToStringMap.put(5687, "drawFillPolygon");
        idToStringMap.put(5688, "drawFillRect");
        idToStringMap.put(5689, "drawPolygon");
        idToStringMap.put(5690, "drawPolyline");
        idToStringMap.put(5691, "drawRect");
        idToStringMap.put(5693, "drawFillPath");
        idToStringMap.put(5694, "drawPath");
        idToStringMap.put(5696, "drawText");
        idToStringMap.put(5698, "drawImage");
        idToStringMap.put(5700, "tileInfo");
        idToStringMap.put(5702, "tileInfos");
        idToStringMap.put(5704, "drawImageTiles");
        idToStringMap.put(5706, "drawPen");
        idToStringMap.put(5708, "drawSolidBrush");
        idToStringMap.put(5710, "drawTextProps");
        idToStringMap.put(5712, "drawGradientBrush");
        idToStringMap.put(5714, "transform");
        idToStringMap.put(5716, "drawAntialias");
    }


    private static void AddParams8(Map<Integer, String> paramMap) {
        paramMap.put(5718, "imageDictionary");
        paramMap.put(5720, "colorDictionary");
        paramMap.put(5722, "markShape");
        paramMap.put(5724, "markShapeList");
        paramMap.put(5726, "paneDescriptor");
        paramMap.put(5728, "pdMarks");
        paramMap.put(5730, "pdMarksMap");
        paramMap.put(5732, "labelTextTable");
        paramMap.put(5734, "textTableHelper");
        paramMap.put(5736, "geometryTable");
        paramMap.put(5738, "paneMarks");
        paramMap.put(5740, "paneMarksList");
        paramMap.put(5742, "brushing");
        paramMap.put(5743, "selection");
        paramMap.put(5745, "brushingSelectionList");
        paramMap.put(5746, "selectionList");
        paramMap.put(5748, "shelfSelectionModel");
        paramMap.put(5750, "shelfSelectionModels");
        paramMap.put(5752, "shelfSelectionsModel");
        paramMap.put(5754, "dimensionValueSelectionModel");
        paramMap.put(5756, "dimensionValueSelectionModels");
        paramMap.put(5758, "hierarchicalValueSelectionModel");
        paramMap.put(5760, "hierarchicalValueSelectionModels");
        paramMap.put(5762, "quantativeRangeSelectionModel");
        paramMap.put(5764, "quantativeRangeSelectionModels");
        paramMap.put(5766, "quantativeValueSelectionModel");
        paramMap.put(5768, "quantativeValueSelectionModels");
        paramMap.put(5770, "legendSelectionInfo");
        paramMap.put(5772, "nodeReference");
        paramMap.put(5774, "pageReference");
        paramMap.put(5776, "orientedNodeReference");
        paramMap.put(5778, "orientedNodeReferences");
        paramMap.put(5780, "selectionData");
        paramMap.put(5782, "highlightedData");
        paramMap.put(5784, "node");
        paramMap.put(5786, "nodes");
        paramMap.put(5787, "selectedNodes");
        paramMap.put(5789, "userAction");
        paramMap.put(5791, "userActions");
        paramMap.put(5793, "linkSpec");
        paramMap.put(5795, "actionSpecification");
        paramMap.put(5797, "linkSpecification");
        paramMap.put(5799, "scriptDescription");
        paramMap.put(5801, "actionSource");
        paramMap.put(5803, "fieldExpressionItem");
        paramMap.put(5805, "fieldExpressionVector");
        paramMap.put(5807, "actionComboItem");
        paramMap.put(5809, "actionComboVector");
        paramMap.put(5811, "actionField");
        paramMap.put(5813, "actionSourceFields");
        paramMap.put(5815, "actionParameter");
        paramMap.put(5817, "actionTargetParameters");
        paramMap.put(5819, "actionFieldAggregation");
        paramMap.put(5821, "actionFieldAggregations");
        paramMap.put(5823, "actionSourceCombo");
        paramMap.put(5825, "actionDestCombo");
        paramMap.put(5827, "actionComboItemForZone");
        paramMap.put(5829, "actionComboItemForZoneVector");
        paramMap.put(5831, "actionZoneDestCombo");
        paramMap.put(5833, "actionFieldList");
        paramMap.put(5835, "editBrushAction");
        paramMap.put(5837, "updateActionSource");
        paramMap.put(5839, "updateBrushAction");
        paramMap.put(5841, "actionWarnings");
        paramMap.put(5843, "editHyperlinkAction");
        paramMap.put(5845, "updateHyperlinkAction");
        paramMap.put(5847, "editSheetlinkAction");
        paramMap.put(5849, "updateSheetlinkAction");
        paramMap.put(5851, "editNavigationAction");
        paramMap.put(5853, "editParameterAction");
        paramMap.put(5855, "editSetAction");
        paramMap.put(5857, "groupForDataSources");
        paramMap.put(5859, "groupListForDataSources");
        paramMap.put(5861, "groupItem");
        paramMap.put(5863, "groupItemList");
        paramMap.put(5865, "actionItem");
        paramMap.put(5867, "actionItemList");
        paramMap.put(5869, "dataSegment");
        paramMap.put(5871, "dataSegments");
        paramMap.put(5873, "dataDictionary");
        paramMap.put(5875, "vizData");
        paramMap.put(5877, "vizColumn");
        paramMap.put(5879, "vizColumns");
        paramMap.put(5881, "vizDataColumn");
        paramMap.put(5883, "vizDataColumns");
        paramMap.put(5885, "vizPaneColumn");
        paramMap.put(5887, "vizPaneColumns");
        paramMap.put(5889, "paneColumns");
        paramMap.put(5891, "paneColumnsList");
        paramMap.put(5893, "paneColumnsData");
        paramMap.put(5895, "filterContext");
        paramMap.put(5897, "ubertipPaneData");
        paramMap.put(5899, "ubertipPaneDatas");
        paramMap.put(5901, "ubertipData");
        paramMap.put(5903, "refLineTip");
        paramMap.put(5905, "refLineTips");
        paramMap.put(5907, "numericBin");
        paramMap.put(5909, "numericBinDialog");
        paramMap.put(5911, "domainRange");
        paramMap.put(5913, "binSizeInfo");
        paramMap.put(5915, "detailedErrorDialog");
        paramMap.put(5917, "shelfDragSourcePosition");
        paramMap.put(5918, "shelfDropTargetPosition");
        paramMap.put(5919, "shelfDropPosition");
        paramMap.put(5921, "shelfDropPositions");
        paramMap.put(5923, "shelfDropModel");
        paramMap.put(5925, "shelfDropModels");
        paramMap.put(5927, "drag");
        paramMap.put(5929, "sceneElement");
        paramMap.put(5931, "sceneElements");
        paramMap.put(5933, "quickFilterType");
        paramMap.put(5935, "categoricalMode");
        paramMap.put(5937, "categoricalControl");
        paramMap.put(5939, "quantitativeMode");
        paramMap.put(5941, "quantitativeControl");
        paramMap.put(5943, "membershipTarget");
        paramMap.put(5945, "zoneCommon");
        paramMap.put(5947, "zoneCommonListItems");
        paramMap.put(5949, "zonePositionAndSizeUpdate");
        paramMap.put(5951, "zonePositionAndSizeUpdateList");
        paramMap.put(5953, "zone");
        paramMap.put(5955, "zones");
        paramMap.put(5957, "zoneFriendlyNameConfigDialog");
        paramMap.put(5959, "gotoSheetDialog");
        paramMap.put(5961, "gotoSheetInfo");
        paramMap.put(5963, "gotoSheetInfos");
        paramMap.put(5965, "imageZone");
        paramMap.put(5967, "webZone");
        paramMap.put(5969, "addInZone");
        paramMap.put(5971, "workbookFormatting");
        paramMap.put(5973, "formattingSheet");
        paramMap.put(5975, "formattingSheets");
        paramMap.put(5977, "buttonBorderFormat");
        paramMap.put(5979, "buttonCaptionFontFormat");
        paramMap.put(5981, "buttonVisualState");
        paramMap.put(5983, "buttonVisualStates");
        paramMap.put(5985, "dashboardButtonSharedInfo");
        paramMap.put(5987, "dashboardImageObject");
        paramMap.put(5989, "svgImageInZone");
        paramMap.put(5991, "serverButtonZone");
        paramMap.put(5993, "carouselZone");
        paramMap.put(5995, "carouselSlide");
        paramMap.put(5997, "carouselSlides");
        paramMap.put(5999, "zoneIdAndZoneStyle");
        paramMap.put(6001, "zoneIdsAndZoneStyles");
        paramMap.put(6003, "buttonConfigDialog");
        paramMap.put(6005, "dashboardObjectStateInfo");
        paramMap.put(6007, "dashboardObjectLibraryEntry");
        paramMap.put(6009, "dashboardObjectsLibrary");
        paramMap.put(6011, "anchoringRule");
        paramMap.put(6012, "firstAnchoringRule");
        paramMap.put(6013, "secondAnchoringRule");
        paramMap.put(6015, "dimensionAnchoringRules");
        paramMap.put(6016, "horizontalAnchoringRules");
        paramMap.put(6017, "verticalAnchoringRules");
        paramMap.put(6019, "anchoringProperties");
        paramMap.put(6021, "groupChildProperties");
        paramMap.put(6023, "stackChildProperties");
        paramMap.put(6025, "anchorZoneState");
        paramMap.put(6027, "zoneEdgeMoveType");
        paramMap.put(6029, "zoneSide");
        paramMap.put(6031, "snapPoint");
        paramMap.put(6033, "snapPoints");
        paramMap.put(6035, "targetPreviewPair");
        paramMap.put(6037, "targetPreviewPairs");
        paramMap.put(6039, "containerGuide");
        paramMap.put(6041, "containerGuides");
        paramMap.put(6043, "zoneBorder");
        paramMap.put(6045, "zoneBorders");
        paramMap.put(6047, "zoneDragDrop");
        paramMap.put(6049, "zoneResize");
        paramMap.put(6051, "dashboardText");
        paramMap.put(6052, "dashboardTitle");
        paramMap.put(6053, "quickFilterTitle");
        paramMap.put(6054, "visualCaption");
        paramMap.put(6055, "visualTitle");
        paramMap.put(6056, "zoneTitle");
        paramMap.put(6058, "forecastOptions");
        paramMap.put(6060, "forecastDescription");
        paramMap.put(6062, "publishDataSource");
        paramMap.put(6064, "publishPermissionsSummary");
        paramMap.put(6066, "checkNameResults");
        paramMap.put(6068, "validatePublishViewsResult");
        paramMap.put(6070, "publishAuthenticationSettings");
        paramMap.put(6072, "manageDatasources");
        paramMap.put(6074, "credentialsAuthSettings");
        paramMap.put(6076, "connectionCredentialsAuthSettings");
        paramMap.put(6078, "connectionCredentialsAuthSettingsList");
        paramMap.put(6080, "publishDatasourceFromWorkbookInfo");
        paramMap.put(6082, "publishDatasourcesFromWorkbookInfo");
        paramMap.put(6084, "publishSheet");
        paramMap.put(6086, "publishSheets");
        paramMap.put(6088, "publishObjectViews");
        paramMap.put(6090, "publishObjectPublishSheetResults");
        paramMap.put(6092, "refreshExtractSchedulingSettings");
        paramMap.put(6094, "setRefreshExtractScheduleResult");
        paramMap.put(6096, "checkPublishObjectNameWarningsResults");
        paramMap.put(6098, "publishDatasourceOnWorkbookPublishResult");
        paramMap.put(6100, "publishDataSourceResult");
        paramMap.put(6102, "publishWarningMessage");
        paramMap.put(6103, "mustDowngradeToPublishWarningMessagePresModel");
        paramMap.put(6105, "publishSelectedAttributes");
        paramMap.put(6107, "autosaveFile");
        paramMap.put(6109, "autosaveFiles");
        paramMap.put(6111, "funcGrp");
        paramMap.put(6113, "funcGrps");
        paramMap.put(6115, "funcArgType");
        paramMap.put(6117, "funcArgTypes");
        paramMap.put(6119, "calculationStyle");
        paramMap.put(6121, "calculation");
        paramMap.put(6122, "typeInPill");
        paramMap.put(6124, "errorInfo");
        paramMap.put(6126, "errorInfoList");
        paramMap.put(6128, "calculationValidation");
        paramMap.put(6130, "expressionFunc");
        paramMap.put(6132, "expressionFuncList");
        paramMap.put(6134, "expressionFuncPm");
        paramMap.put(6136, "styleToken");
        paramMap.put(6138, "styleTokenList");
        paramMap.put(6140, "calcEditorTextSelection");
        paramMap.put(6142, "autocompleteType");
        paramMap.put(6144, "autocompleteItem");
        paramMap.put(6146, "autocompleteItemList");
        paramMap.put(6148, "calculationAutocompleteContextMenu");
        paramMap.put(6150, "calculationApplyResult");
        paramMap.put(6152, "rampBorderStyledBox");
        paramMap.put(6153, "styledBox");
        paramMap.put(6154, "globalStyledBox");
        paramMap.put(6156, "styleContext");
        paramMap.put(6158, "styleContexts");
        paramMap.put(6160, "currentTextStyle");
        paramMap.put(6161, "labelTextStyle");
        paramMap.put(6162, "originalTextStyle");
        paramMap.put(6163, "selectedTextStyleModel");
        paramMap.put(6164, "swatchTextStyle");
        paramMap.put(6165, "textStyle");
        paramMap.put(6166, "titleStyleModel");
        paramMap.put(6168, "propBagWrapper");
        paramMap.put(6170, "presModelMap");
        paramMap.put(6172, "secondaryInfo");
        paramMap.put(6174, "vizclientBootstrapSecondaryData");
        paramMap.put(6176, "notificationEvent");
        paramMap.put(6178, "presentationLayerNotification");
        paramMap.put(6180, "clientDashboardUiMetric");
        paramMap.put(6182, "clientDashboardUiMetrics");
        paramMap.put(6184, "clientDashboardUiMetricContainer");
        paramMap.put(6186, "extSvcConfigDialog");
        paramMap.put(6188, "extSvcConfig");
        paramMap.put(6190, "extSvcManageAnalyticsExtensionsDialog");
        paramMap.put(6192, "extSvcSaveWorkbookDialog");
        paramMap.put(6194, "fitToStoryboardOptionItem");
        paramMap.put(6196, "fitToStoryboardOptionItems");
        paramMap.put(6198, "fitToStoryboardOptionList");
        paramMap.put(6200, "storypointNavItem");
        paramMap.put(6202, "storypointNavItems");
        paramMap.put(6204, "flipboardNav");
        paramMap.put(6206, "scrollBarStyle");
        paramMap.put(6208, "dashboardZoneLayoutPane");
        paramMap.put(6210, "selectedStoryPointStyle");
        paramMap.put(6211, "unselectedStoryPointStyle");
        paramMap.put(6213, "flipboardNavStyle");
        paramMap.put(6215, "storyPoint");
        paramMap.put(6217, "storyPoints");
        paramMap.put(6219, "flipboard");
        paramMap.put(6221, "storyPair");
        paramMap.put(6223, "storyPairs");
        paramMap.put(6225, "storyboardPm");
        paramMap.put(6227, "hiDpiIconDictionary");
        paramMap.put(6228, "iconDictionary");
        paramMap.put(6230, "iconResDictionary");
        paramMap.put(6232, "dataPreviewWindowMessage");
        paramMap.put(6234, "dataSrcData");
        paramMap.put(6236, "dataSrcSort");
        paramMap.put(6238, "columnInfo");
        paramMap.put(6240, "columnInfos");
        paramMap.put(6242, "dataFormatter");
        paramMap.put(6244, "joinDescription");
        paramMap.put(6246, "joinDescriptions");
        paramMap.put(6248, "fileTableInfo");
        paramMap.put(6250, "joinEdit");
        paramMap.put(6252, "fieldMapping");
        paramMap.put(6254, "fieldMappingData");
        paramMap.put(6256, "fieldMappingDataVector");
        paramMap.put(6258, "frameFinder");
        paramMap.put(6260, "sheetLinkFieldMapping");
        paramMap.put(6262, "unionInfo");
        paramMap.put(6264, "unionTableInfo");
        paramMap.put(6266, "unionTableInfos");
        paramMap.put(6268, "connectionPbunionInfo");
        paramMap.put(6270, "connectionPbunionInfos");
        paramMap.put(6272, "joinClause");
        paramMap.put(6274, "joinClauses");
        paramMap.put(6275, "objectModelRelationshipClauses");
        paramMap.put(6277, "joinValidationResult");
        paramMap.put(6279, "joinTableInfo");
        paramMap.put(6280, "parameterInfo");
        paramMap.put(6282, "joinTableInfos");
        paramMap.put(6284, "joinOnCalcInfo");
        paramMap.put(6286, "relateOnCalcs");
        paramMap.put(6288, "connectionSummary");
        paramMap.put(6290, "connectionSummaries");
        paramMap.put(6292, "topLevelConnectionDescription");
        paramMap.put(6294, "connectionSchemaVisibility");
        paramMap.put(6296, "dataConnectionTableViewMessages");
        paramMap.put(6298, "textTransformScript");
        paramMap.put(6300, "calendarDateOptions");
        paramMap.put(6302, "goToWorksheetTooltipPresModel");
        paramMap.put(6304, "dataSourceDropdown");
        paramMap.put(6306, "datatabDataSourceHeaderItem");
        paramMap.put(6308, "datatabDataSourceHeaderItems");
        paramMap.put(6310, "datatabDataSourceHeader");
        paramMap.put(6312, "connectionDropdown");
        paramMap.put(6314, "activityEvent");
        paramMap.put(6316, "uiAutomation");
        paramMap.put(6318, "uiAutomationIndex");
        paramMap.put(6320, "uiAutomationIndexList");
        paramMap.put(6322, "uiAutomationComponentInfo");
        paramMap.put(6324, "uiAutomationComponentInfoList");
        paramMap.put(6326, "geometry");
        paramMap.put(6328, "multiPoint");
        paramMap.put(6330, "multiLine");
        paramMap.put(6332, "multiPolygon");
        paramMap.put(6334, "polygon");
        paramMap.put(6336, "polygonList");
        paramMap.put(6338, "line");
        paramMap.put(6340, "lineList");
        paramMap.put(6342, "tabbedAuthentication");
        paramMap.put(6344, "tabbedAuthenticationTabInfo");
        paramMap.put(6346, "tabbedAuthenticationTabInfos");
        paramMap.put(6348, "geographicSearchCandidate");
        paramMap.put(6350, "geographicSearchCandidateList");
        paramMap.put(6352, "geographicSearchResults");
        paramMap.put(6354, "paramInfo");
        paramMap.put(6356, "paramInfos");
        paramMap.put(6358, "paramNamespaceInfo");
        paramMap.put(6360, "paramNamespaceInfos");
        paramMap.put(6362, "paramRegistryInfo");
        paramMap.put(6364, "connectionProperties");
        paramMap.put(6366, "savedDatasourcePresModel");
        paramMap.put(6368, "savedDatasources");
        paramMap.put(6370, "savedDatasourcesPresModel");
        paramMap.put(6372, "openPaneItemPresModel");
        paramMap.put(6374, "openPaneItems");
        paramMap.put(6376, "openPaneItemsPresModel");
        paramMap.put(6378, "tableOptionsPresModel");
        paramMap.put(6380, "clientInfoPresModel");
        paramMap.put(6382, "tableauFileInfoPresModel");
        paramMap.put(6384, "debuggingInfoPresModel");
        paramMap.put(6386, "runningThreadInfoPresModel");
        paramMap.put(6388, "aboutDialogInfoPresModel");
        paramMap.put(6390, "connecttoDialogPresModel");
        paramMap.put(6392, "dataCatSharedPanelData");
        paramMap.put(6394, "dqwPanelPresModel");
        paramMap.put(6396, "workbookAnalyzerDialogPresModel");
        paramMap.put(6398, "hybridUiShowcasePresModel");
        paramMap.put(6400, "infoDialogPresModel");
        paramMap.put(6402, "storedProcedureBooleanValuesLocaleData");
        paramMap.put(6404, "storedProcedureParamsDialogPresModel");
        paramMap.put(6406, "alternativeFederationEngineDialogPresModel");
        paramMap.put(6408, "customSqlDialogPresModel");
        paramMap.put(6410, "imageObjectConfigDialogPresModel");
        paramMap.put(6412, "actionListDialogPresModel");
        paramMap.put(6414, "filterActionDialogPresModel");
        paramMap.put(6416, "insertFieldItemPresModel");
        paramMap.put(6418, "insertFieldItems");
        paramMap.put(6420, "filterSectionPresModel");
        paramMap.put(6422, "filterSectionDropdownFieldItemPresModel");
        paramMap.put(6424, "filterSectionDropdownFieldItemsForSource");
        paramMap.put(6425, "filterSectionDropdownFieldItemsForTarget");
        paramMap.put(6427, "targetFieldsMappingDataPresModel");
        paramMap.put(6429, "targetFieldsMappingDatas");
        paramMap.put(6431, "filterSectionExistingFieldTargetMappingPresModel");
        paramMap.put(6433, "filterSectionExistingFieldTargetMappings");
        paramMap.put(6435, "filterSectionExistingFieldSourceMappingPresModel");
        paramMap.put(6437, "filterSectionExistingFieldSourceMappings");
        paramMap.put(6439, "filterSectionDatasourcePresModel");
        paramMap.put(6441, "filterSectionDatasources");
        paramMap.put(6442, "filterSectionSourceDatasources");
        paramMap.put(6444, "addOrUpdateFieldParamsPresModel");
        paramMap.put(6446, "actionNamePresModel");
        paramMap.put(6448, "runActionOnPresModel");
        paramMap.put(6450, "targetSheetsSection");
        paramMap.put(6452, "sourceSheetsSection");
        paramMap.put(6454, "actionsDialogWrapperPresModel");
        paramMap.put(6456, "actionSheetListItem");
        paramMap.put(6458, "actionSheetListItems");
        paramMap.put(6460, "actionSheetList");
        paramMap.put(6462, "goToSheetActionDialogPresModel");
        paramMap.put(6464, "highlightActionDialogPresModel");
        paramMap.put(6466, "urlActionDialogPresModel");
        paramMap.put(6468, "urlValidationInfoPresModel");
        paramMap.put(6470, "updateActionCommonParamsPresModel");
        paramMap.put(6472, "updateNavActionParamsPresModel");
        paramMap.put(6474, "updateFilterActionParamsPresModel");
        paramMap.put(6476, "updateHighlightActionParamsPresModel");
        paramMap.put(6478, "updateUrlActionParamsPresModel");
        paramMap.put(6480, "updateSourceParamsPresModel");
        paramMap.put(6482, "updateTargetParamsPresModel");
        paramMap.put(6484, "initialSqlDialogPresModel");
        paramMap.put(6486, "useCustomLayoutDialogPresModel");
        paramMap.put(6488, "menuConfiguration");
        paramMap.put(6490, "menuIcon");
        paramMap.put(6492, "menuAnnotation");
        paramMap.put(6494, "menuItem");
        paramMap.put(6496, "menuItemModels");
        paramMap.put(6498, "defaultTextFormat");
        paramMap.put(6500, "mapboxServerInfoPresModel");
        paramMap.put(6502, "mapboxMapSource");
        paramMap.put(6504, "rasterMapSource");
        paramMap.put(6506, "wmsServerInfoPresModel");
        paramMap.put(6508, "mapServiceItem");
        paramMap.put(6510, "mapServicesList");
        paramMap.put(6512, "mapServiceEditDialogPresModel");
        paramMap.put(6514, "mapServicesDialogPresModel");
        paramMap.put(6516, "mapLayersPane");
        paramMap.put(6518, "mapLayerSettings");
        paramMap.put(6520, "mapStyle");
        paramMap.put(6522, "mapStyles");
        paramMap.put(6524, "mapFeatureLayerGroup");
        paramMap.put(6526, "mapFeatureLayerGroups");
        paramMap.put(6528, "mapDataLayer");
        paramMap.put(6530, "mapDataLayers");
        paramMap.put(6532, "mapDataLayerAreaType");
        paramMap.put(6534, "mapDataLayerAreaTypes");
        paramMap.put(6536, "mapDataLayerPalette");
        paramMap.put(6538, "mapDataLayerPalettes");
        paramMap.put(6540, "modularConnectionDialogPresModel");
        paramMap.put(6542, "enumeratedSetDialogPresModel");
        paramMap.put(6544, "editAliasesDialogPresModel");
        paramMap.put(6546, "aliasesPresModel");
        paramMap.put(6547, "clearAliasesPresModel");
        paramMap.put(6549, "newAliasesPresModel");
        paramMap.put(6551, "aliasPresModel");
        paramMap.put(6553, "aliasItem");
        paramMap.put(6554, "duplicateAliasItem");
        paramMap.put(6556, "aliasList");
        paramMap.put(6558, "aliasResultItem");
        paramMap.put(6560, "aliasResultList");
        paramMap.put(6562, "aliasResults");
        paramMap.put(6564, "editSetDialogPresModel");
        paramMap.put(6566, "confirmationPresModel");
        paramMap.put(6568, "notificationPresModel");
        paramMap.put(6570, "retargetDatasourceDialogPresModel");
        paramMap.put(6572, "sharedFilterPresModel");
        paramMap.put(6574, "sharedFilterWorksheetInfo");
        paramMap.put(6576, "sharedFilterWorksheetInfoList");
        paramMap.put(6578, "fieldPickerTreePresModel");
        paramMap.put(6579, "fieldPickerTreePresModelSource");
        paramMap.put(6580, "fieldPickerTreePresModelTarget");
        paramMap.put(6582, "errorInfoPresModel");
        paramMap.put(6584, "customSplitPresModel");
        paramMap.put(6586, "pageSetup");
        paramMap.put(6588, "serverConnectionStatus");
        paramMap.put(6590, "getFilterItemsResponse");
        paramMap.put(6592, "filterSearchResponse");
        paramMap.put(6594, "filterSearchWithIndexResponse");
        paramMap.put(6596, "filterShowChildrenResponse");
        paramMap.put(6598, "editDataServerConnection");
        paramMap.put(6600, "imagesEdit");
        paramMap.put(6602, "backgroundImage");
        paramMap.put(6604, "backgroundImages");
        paramMap.put(6606, "predicate");
        paramMap.put(6608, "predicates");
        paramMap.put(6610, "imagesEditResult");
        paramMap.put(6612, "sortDialogPresModel");
        paramMap.put(6614, "compoundTableCalculationPresModel");
        paramMap.put(6616, "tableCalculationPresModel");
        paramMap.put(6618, "tableCalculationPresModels");
        paramMap.put(6620, "tableCalcIdentifier");
        paramMap.put(6622, "nestedTableCalcInfo");
        paramMap.put(6624, "nestedTableCalcInfos");
        paramMap.put(6626, "tableCalcOrderingPresModel");
        paramMap.put(6628, "cumulativeTableCalcPresModel");
        paramMap.put(6630, "tableCalcReferenceOptionsPresModel");
        paramMap.put(6632, "differenceTableCalcPresModel");
        paramMap.put(6634, "windowTableCalcPresModel");
        paramMap.put(6636, "percentTotalTableCalcPresModel");
        paramMap.put(6638, "rankTableCalcPresModel");
        paramMap.put(6640, "customTableCalcPresModel");
        paramMap.put(6642, "webDataUrl");
        paramMap.put(6644, "visitedWebDataConnectors");
        paramMap.put(6645, "webDataSessionUrls");
        paramMap.put(6646, "webDataUrls");
        paramMap.put(6648, "fieldPicker");
        paramMap.put(6650, "describeField");
        paramMap.put(6652, "showDataPresModel");
        paramMap.put(6654, "showDataTableIdWithCaption");
        paramMap.put(6656, "showDataTableIdWithCaptionList");
        paramMap.put(6658, "viewDataDialogTableIdWithCaption");
        paramMap.put(6660, "viewDataDialogTableIdWithCaptionList");
        paramMap.put(6662, "dataTablePresModel");
        paramMap.put(6664, "dataTablePresModels");
        paramMap.put(6665, "summaryTablePresModels");
        paramMap.put(6667, "showDataTableColumnPresModel");
        paramMap.put(6669, "showDataTableColumnPresModels");
        paramMap.put(6671, "viewDataDialogPresModel");
        paramMap.put(6673, "viewDataDialogTabPresModel");
        paramMap.put(6675, "viewDataColumnValuesPresModel");
        paramMap.put(6677, "viewDataColumnValuesPresModels");
        paramMap.put(6679, "viewDataTablePagePresModel");
    }

    /**
     * Builds the id-to-name map from the AddParams parts this class holds, once, during class
     * initialization.
     */
    private static Map<Integer, String> CreateParamsNameMap() {
        final HashMap<Integer, String> map = new HashMap<Integer, String>();
        AddParams0(map);
        AddParams1(map);
        AddParams2(map);
        AddParams7(map);
        AddParams8(map);
        return map;
    }

    /**
     * Looks up a name by id; an id no part puts returns null.
     */
    public static final Map<Integer, String> paramNames = CreateParamsNameMap();
}
