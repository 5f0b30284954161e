package com.elverel.nativeapi.commands;

/**
 * String keys used for parameter names.
 */
public final class DocParams
{
  /**
   * Each value is the exact text used as a parameter name, so it must stay as written, letter case
   * included. Only the Java name is free to change. These are compile-time constants, so javac
   * copies the literal into every class that reads them. A class compiled against an older value
   * keeps that old text until it is rebuilt.
   */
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
  /**
   * The value says "dashboardPreviewSize" while the name says "devicePreviewPortSize". Lookups go
   * by the value, so renaming the constant to match it changes nothing on the wire.
   */
  public static final String s_devicePreviewPortSizePresModel = "dashboardPreviewSizePresModel";
  /**
   * This value has no "PresModel" suffix, unlike the one above, even though the names run in
   * parallel.
   */
  public static final String s_devicePreviewPortSizeItemPresModel = "devicePreviewPortSizeItem";
  public static final String s_devicePreviewPortSizeList = "devicePreviewPortSizeList";
  /**
   * The value drops the "PresModel" suffix and is just "visual". The plural below follows the same
   * pattern.
   */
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
  /**
   * The constant says "axisOptions" but the key is only "axis".
   */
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
  /**
   * The key is "tileInfo", without the "image" prefix the constant carries. The plural below is
   * the same.
   */
  public static final String s_imageTileInfo = "tileInfo";
  public static final String s_imageTileInfos = "tileInfos";
  public static final String s_drawImageTiles = "drawImageTiles";
  public static final String s_drawPen = "drawPen";
  public static final String s_drawSolidBrush = "drawSolidBrush";
  /**
   * The key shortens "Properties" to "Props".
   */
  public static final String s_drawTextProperties = "drawTextProps";
  public static final String s_drawGradientBrush = "drawGradientBrush";
  /**
   * The key is bare "transform", without "draw". It differs from "transformPush" and
   * "transformPop" above only by those suffixes.
   */
  public static final String s_drawTransform = "transform";
  public static final String s_drawAntialias = "drawAntialias";
  public static final String s_imageDictionary = "imageDictionary";
  public static final String s_colorDictionary = "colorDictionary";
  public static final String s_markShape = "markShape";
  public static final String s_markShapeList = "markShapeList";
  public static final String s_paneDescriptor = "paneDescriptor";
  /**
   * The key starts with a lower-case "pd", unlike the "pD" in the constant name. Case matters in a
   * parameter name.
   */
  public static final String s_pDMarks = "pdMarks";
  public static final String s_pDMarksMap = "pdMarksMap";
  public static final String s_labelTextTable = "labelTextTable";
  public static final String s_textTableHelper = "textTableHelper";
  public static final String s_geometryTable = "geometryTable";
  public static final String s_paneMarks = "paneMarks";
  public static final String s_paneMarksList = "paneMarksList";
  /**
   * The key is "brushing", not "brushingSelection". The list key below does keep "Selection".
   */
  public static final String s_brushingSelection = "brushing";
  public static final String s_selection = "selection";
  public static final String s_brushingSelectionList = "brushingSelectionList";
  public static final String s_selectionList = "selectionList";
  public static final String s_shelfSelectionModel = "shelfSelectionModel";
  public static final String s_shelfSelectionModels = "shelfSelectionModels";
  public static final String s_shelfSelectionsModel = "shelfSelectionsModel";
  /**
   * From here to the quantitative pairs, the keys spell words out in full where the constant names
   * abbreviate them. Each key's spelling, including "quantative", is the text to match.
   */
  public static final String s_dimValSelectionModel =
    "dimensionValueSelectionModel";
  public static final String s_dimValSelectionModels =
    "dimensionValueSelectionModels";
  public static final String s_hierValSelectionModel =
    "hierarchicalValueSelectionModel";
  public static final String s_hierValSelectionModels =
    "hierarchicalValueSelectionModels";
  /**
   * The key spelling "quantative" is the value in use. Correcting it here alone would change the
   * parameter name.
   */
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
  /**
   * The key omits "Model", and it differs from "linkSpecification" below only in the first word.
   */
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
  /**
   * The key writes "Sheetlink" with a lower-case "l", while the constant uses "SheetLink". The
   * update key below does the same.
   */
  public static final String s_editSheetLinkAction = "editSheetlinkAction";
  public static final String s_updateSheetLinkAction =
    "updateSheetlinkAction";
  public static final String s_editNavigationAction = "editNavigationAction";
  public static final String s_editParameterAction = "editParameterAction";
  /**
   * The constant says "Group" but the key says "Set". Lookups go by "editSetAction".
   */
  public static final String s_editGroupAction = "editSetAction";
  /**
   * The key reverses the constant's order, reading "groupForDataSources". The list key below reads
   * "groupListForDataSources".
   */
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
  /**
   * The keys write "ubertip" in lower case, while the constants use "uberTip". This holds for all
   * three entries.
   */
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
  /**
   * These two keys carry a "shelf" prefix that the constant names lack.
   */
  public static final String s_dragSourcePosition = "shelfDragSourcePosition";
  public static final String s_dropTargetPosition = "shelfDropTargetPosition";
  /**
   * Keep the "shelfDrop" keys apart from "shelfDropTargetPosition" above, which shares the prefix
   * but is a separate key.
   */
  public static final String s_shelfDropPosition           = "shelfDropPosition";
  public static final String s_shelfDropPositions           = "shelfDropPositions";
  public static final String s_shelfDropModel            = "shelfDropModel";
  public static final String s_shelfDropModels            = "shelfDropModels";

  public static final String s_drag                     = "drag";
  public static final String s_sceneElement             = "sceneElement";
  public static final String s_sceneElements            = "sceneElements";
  public static final String s_quickFilterType            = "quickFilterType";
  /**
   * The keys spell out "categorical" and "quantitative" where the constants abbreviate them.
   */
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
  /**
   * The key drops the "PresModel" suffix the constant carries. The plural below is the same.
   */
  public static final String s_gotoSheetInfoPresModel = "gotoSheetInfo";
  public static final String s_gotoSheetInfoPresModels = "gotoSheetInfos";

  public static final String s_imageZone                  = "imageZone";
  public static final String s_webZone                    = "webZone";
  public static final String s_addInZone                  = "addInZone";
  public static final String s_workbookFormatting         = "workbookFormatting";
  public static final String s_formattingSheet            = "formattingSheet";
  public static final String s_formattingSheets           = "formattingSheets";

  /**
   * Keys in this group drop the "PresModel" suffix. Some also differ in word order, such as
   * "dashboardButtonSharedInfo" and "svgImageInZone".
   */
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

  /**
   * The keys write "Id" where the constants write "ID".
   */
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

  /**
   * The key says "anchor", not "anchoring".
   */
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
  /**
   * The constant says "dashboard" but the key is "zoneDragDrop". The next key is "zoneResize",
   * without "drag".
   */
  public static final String s_dashboardDragDrop          = "zoneDragDrop";
  public static final String s_dragZoneResize             = "zoneResize";

  public static final String s_dashboardText              = "dashboardText";
  public static final String s_dashboardTitle             = "dashboardTitle";
  public static final String s_quickFilterTitle           = "quickFilterTitle";
  public static final String s_visualCaption              = "visualCaption";
  public static final String s_visualTitle                = "visualTitle";
  /**
   * The key is "zoneTitle", without "Region".
   */
  public static final String s_zoneTitleRegion            = "zoneTitle";
  public static final String s_forecastOptions            = "forecastOptions";
  public static final String s_forecastDescription        = "forecastDescription";
  /**
   * The constant name is unrelated to its key, "publishDataSource". This key is distinct from the
   * "publishDataSourceMetadataPresModel" and "publishDataSourceResult" keys.
   */
  public static final String s_workgroupPublishObject = "publishDataSource";

  public static final String s_publishPermissionsSummary = "publishPermissionsSummary";
  public static final String s_checkNameResults = "checkNameResults";
  public static final String s_validatePublishViewsResult = "validatePublishViewsResult";

  public static final String s_publishAuthenticationSettings = "publishAuthenticationSettings";

  public static final String s_manageDatasources = "manageDatasources";
  public static final String s_credentialsAuthSettings = "credentialsAuthSettings";
  public static final String s_connectionCredentialsAuthSettings = "connectionCredentialsAuthSettings";
  public static final String s_connectionCredentialsAuthSettingsList = "connectionCredentialsAuthSettingsList";
  /**
   * These keys write "Datasource" with a lower-case "s", while other keys in the file use
   * "DataSource". The exact case must be kept.
   */
  public static final String s_publishDatasourceFromWorkbookInfo  = "publishDatasourceFromWorkbookInfo";
  public static final String s_publishDatasourcesFromWorkbookInfo  = "publishDatasourcesFromWorkbookInfo";
  public static final String s_publishSheet = "publishSheet";
  public static final String s_publishSheets = "publishSheets";

  public static final String s_publishObjectViews = "publishObjectViews";
  public static final String s_publishObjectPublishSheetResults = "publishObjectPublishSheetResults";
  public static final String s_refreshExtractSchedulingSettings = "refreshExtractSchedulingSettings";
  public static final String s_setRefreshExtractScheduleResult = "setRefreshExtractScheduleResult";
  public static final String s_checkPublishObjectNameWarningsResults = "checkPublishObjectNameWarningsResults";
  /**
   * The constant name is plural, but the key ends in the singular "Result".
   */
  public static final String s_publishDatasourceOnWorkbookPublishResults = "publishDatasourceOnWorkbookPublishResult";
  public static final String s_publishDataSourceResult = "publishDataSourceResult";
  public static final String s_publishWarningMessage = "publishWarningMessage";
  public static final String s_mustDowngradeToPublishWarningMessagePresModel = "mustDowngradeToPublishWarningMessagePresModel";
  public static final String s_publishSelectedAttributes = "publishSelectedAttributes";
  public static final String s_autosaveFile = "autosaveFile";
  public static final String s_autosaveFiles = "autosaveFiles";

  /**
   * These keys shorten "function" to "func" and "Group" to "Grp".
   */
  public static final String s_functionGroup        = "funcGrp";
  public static final String s_functionGroups       = "funcGrps";
  public static final String s_functionArgType      = "funcArgType";
  public static final String s_functionArgTypes     = "funcArgTypes";
  public static final String s_calculationStyle   = "calculationStyle";

  public static final String s_calculation             = "calculation";
  public static final String s_typeInPill               = "typeInPill";
  /**
   * The keys drop the "calc" prefix. The plural form is "errorInfoList" rather than a trailing
   * "s".
   */
  public static final String s_calcErrorInfo            = "errorInfo";
  public static final String s_calcErrorInfos           = "errorInfoList";
  /**
   * The constant's spelling is its Java name only. The key is "calculationValidation".
   */
  public static final String s_calcualtionValidation      = "calculationValidation";
  /**
   * The plurals in this block add "List" to the key, not "s". The "PM" constant maps to
   * "expressionFuncPm".
   */
  public static final String s_expressionFunction       = "expressionFunc";
  public static final String s_expressionFunctions      = "expressionFuncList";
  public static final String s_expressionFunctionsPM    = "expressionFuncPm";
  public static final String s_styleToken               = "styleToken";
  public static final String s_styleTokens              = "styleTokenList";
  public static final String s_calcEditorTextSelection  = "calcEditorTextSelection";
  /**
   * The keys write "autocomplete" in lower case, while the constants use "AutoComplete".
   */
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
  /**
   * The key is "propBagWrapper", not "propertyBag".
   */
  public static final String s_propertyBag                  = "propBagWrapper";

  public static final String s_presModelMap                = "presModelMap";
  public static final String s_secondaryInfo               = "secondaryInfo";
  /**
   * The key writes "vizclient" in lower case.
   */
  public static final String s_vizClientBootstrapSecondaryData = "vizclientBootstrapSecondaryData";
  public static final String s_notificationEvent = "notificationEvent";
  /**
   * The constant name is plural, but the key is the singular "presentationLayerNotification". It
   * shares no word with "notificationEvent" above.
   */
  public static final String s_notificationEvents = "presentationLayerNotification";
  /**
   * These keys write "Ui" where the constants write "UI".
   */
  public static final String s_clientDashboardUIMetric = "clientDashboardUiMetric";
  public static final String s_clientDashboardUIMetrics = "clientDashboardUiMetrics";
  public static final String s_clientDashboardUIMetricContainer = "clientDashboardUiMetricContainer";

  public static final String s_extSvcConfigDialog = "extSvcConfigDialog";
  public static final String s_extSvcConfig = "extSvcConfig";
  public static final String s_extSvcManageAnalyticsExtensionsDialog = "extSvcManageAnalyticsExtensionsDialog";
  public static final String s_extSvcSaveWorkbookDialog = "extSvcSaveWorkbookDialog";

  /**
   * The keys write "Storyboard" with a lower-case "b", while the constants use "StoryBoard".
   */
  public static final String s_fitToStoryBoardOptionItem = "fitToStoryboardOptionItem";
  public static final String s_fitToStoryBoardOptionItems = "fitToStoryboardOptionItems";
  public static final String s_fitToStoryBoardOptionList = "fitToStoryboardOptionList";

  /**
   * The keys write "storypoint" in lower case, unlike "storyPoint" further down. The two spellings
   * are separate keys.
   */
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
  /**
   * The key writes "Pm" where the constant writes "PM".
   */
  public static final String s_storyboardPM                = "storyboardPm";
  public static final String s_hiDpiIconDictionary = "hiDpiIconDictionary";
  public static final String s_iconDictionary = "iconDictionary";
  /**
   * The key shortens "Resource" to "Res".
   */
  public static final String s_iconResourceDictionary = "iconResDictionary";

  public static final String s_dataPreviewWindowMessage = "dataPreviewWindowMessage";
  /**
   * These keys shorten "Source" to "Src".
   */
  public static final String s_dataSourceData = "dataSrcData";
  public static final String s_dataSourceSort = "dataSrcSort";
  public static final String s_columnInfo = "columnInfo";
  public static final String s_columnInfos = "columnInfos";
  public static final String s_dataFormatter = "dataFormatter";
  public static final String s_joinDescription = "joinDescription";

};
