package com.elverel.nativeapi.commands;

// Public string constants that hold the parameter and field names used when exchanging document data.
public final class DocParams {
    /**
     * All names below share one declaration, so each entry ends with a comma and only the last
     * one, s_worldUpdate, ends with the semicolon; a new entry added at the end must take over
     * that semicolon. Each field is a static final String set from a literal, which makes it a
     * compile-time constant that the Java compiler copies into every class that reads it, so a
     * changed value reaches those classes only after they are recompiled too. The string, not the
     * field name, is the key used when document data is exchanged, and many pairs differ
     * (s_deviceLayoutMetadata is "deviceLayoutInfo", s_border is "borderRect",
     * s_categoricalColorLegend is "colorLegend"), so a field can be renamed freely but a value
     * must stay exactly as spelled, including its letter case.
     */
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
}
