package com.elverel.nativeapi.commands;

import java.util.Map;

// Maps numeric parameter ids to parameter names.
public final class DocParams
{
    /**
     * Puts one fixed block of id-to-name pairs into the map the caller passes in and returns
     * nothing, so the caller's map is changed in place. A null map throws NullPointerException at
     * the first put, before any entry is added. A map that refuses put, such as an unmodifiable
     * one, throws UnsupportedOperationException the same way, and none of these entries are added.
     */
    private static void AddParams7(Map<Integer, String> idToStringMap)
    {
        // Every id in this block lies between 4825 and 5716 and appears exactly once, in strictly
        // ascending order, so no put here overwrites another put here. If the caller's map already
        // holds one of these ids, put replaces the earlier name with the one given here and
        // reports no error.
        idToStringMap.put(4825, "postCommandBatch");
        // Ids are not contiguous: most steps are two, so an id such as 4826 or 4828 gets no name
        // from this block. None of the names put here is null. A null from get therefore means the
        // id was never put, unless the map was given a null value some other way.
        idToStringMap.put(4827, "exportTypeToCommandMap");
        // Keys are int literals autoboxed to Integer, so lookups must also use an int or an
        // Integer. A Long with the same numeric value is not equal to an Integer, so get(4829L)
        // finds nothing even after this block has run.
        idToStringMap.put(4829, "commandLoggingParamsPresModel");
        idToStringMap.put(4831, "commandReturnHandlerLegacyInterop");
        idToStringMap.put(4833, "parameterControl");
        idToStringMap.put(4835, "parameterControls");
        idToStringMap.put(4837, "pageModel");
        idToStringMap.put(4839, "pageTrailOptions");
        idToStringMap.put(4841, "field");
        idToStringMap.put(4843, "fieldList");
        // Here the step drops to one for 4843 to 4847, putting the plain list name and its four
        // variants on adjacent ids. A new variant cannot be slotted in between without reusing an
        // id, and put would silently replace that id's existing name.
        idToStringMap.put(4844, "dimensionsFieldList");
        idToStringMap.put(4845, "measuresFieldList");
        idToStringMap.put(4846, "setsFieldList");
        idToStringMap.put(4847, "parametersFieldList");
        idToStringMap.put(4849, "column");
        idToStringMap.put(4851, "columnList");
        // Same adjacent-id pattern as above: 4851 to 4853 leave no free id inside the run.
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
        // 4920 and 4921 are adjacent, and the next id is 4923, so 4922 is the only unassigned id
        // near this pair.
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
        // 4981 to 4983 form a gapless run of three. 4984 stays unassigned before the next entry at
        // 4985.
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
        // The jump from 5031 to 5034 is three instead of the usual two, so both 5032 and 5033 get
        // no name from this block.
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
        // 5077 and 5078 are adjacent, then the step of two resumes at 5080.
        idToStringMap.put(5078, "limitEditDataValue");
        idToStringMap.put(5080, "editFoundTableDialogPresModel");
        idToStringMap.put(5082, "confidenceLevelCombo");
        // 5082 to 5085 run without gaps. An id added among them would replace an existing name
        // rather than add one.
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
        // The block's longest gapless run starts here and covers 5140 through 5167, one name per
        // id, all 28 of them. Any new entry must take an id outside this span or one that is still
        // unused elsewhere, for example 5168.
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
        // After the run ends at 5167 the step of two resumes: 5169, 5171, 5173. 5168, 5170 and
        // 5172 remain free.
        idToStringMap.put(5169, "borderRects");
        idToStringMap.put(5171, "linkRects");
        idToStringMap.put(5173, "markBoundsArray");
        idToStringMap.put(5175, "domainExtents");
        idToStringMap.put(5176, "mapDomainExtents");
        idToStringMap.put(5178, "mapLatLongRect");
        // A second long gapless run covers 5180 through 5208, 29 ids. The rule about reused ids
        // applies here too: putting a new name on any of these replaces the name already there.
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
        // 5209 is skipped, and the step of two resumes at 5210.
        idToStringMap.put(5210, "overlayAnchors");
        idToStringMap.put(5212, "lassoSelection");
        idToStringMap.put(5214, "scrollOffsetPoints");
        idToStringMap.put(5216, "radialSelection");
        idToStringMap.put(5218, "domainOrigin");
        idToStringMap.put(5219, "floatCenter");
        idToStringMap.put(5220, "floatPoint");
        // 5222 through 5229 form another gapless run of eight ids. 5221 and 5230 are the nearest
        // unassigned ids.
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
        // Each name is stored exactly as written, character for character. Editing a string
        // changes what a lookup of that id returns, even though the id itself stays the same.
        idToStringMap.put(5360, "categoricalFilterHirerarchy");
        idToStringMap.put(5362, "categoricalFilterUpdate");
        idToStringMap.put(5364, "categoricalRelationalState");
        // 5364 and 5365 are adjacent, so a related name added next to them would need 5366, which
        // is currently unassigned.
        idToStringMap.put(5365, "categoricalRelationalUpdatedState");
        idToStringMap.put(5367, "categoricalFilterRelationalDomainInfo");
        idToStringMap.put(5369, "categoricalFilterRelationalDisplay");
        idToStringMap.put(5371, "expressionToken");
        idToStringMap.put(5373, "expressionTokens");
        idToStringMap.put(5375, "formulaValidation");
        idToStringMap.put(5377, "captionedFilterValue");
        // 5377 to 5380 run without gaps, and 5381 is skipped before 5382.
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
        // 5616 to 5619 run without gaps, then 5620 is skipped before 5621.
        idToStringMap.put(5617, "currentAxisRangeNoTime");
        idToStringMap.put(5618, "defaultAxisRange");
        idToStringMap.put(5619, "newAxisRange");
        idToStringMap.put(5621, "axis");
        idToStringMap.put(5623, "axisMajorTicks");
        idToStringMap.put(5624, "axisMinorTicks");
        idToStringMap.put(5626, "editAxisDialog");
        idToStringMap.put(5628, "markLabels");
        // 5628 and 5629 are adjacent, and the step of two resumes at 5631.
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
        // 5677 to 5680 form a short gapless run. 5681 is skipped before 5682.
        idToStringMap.put(5678, "drawItem");
        idToStringMap.put(5679, "transformPop");
        idToStringMap.put(5680, "transformPush");
        idToStringMap.put(5682, "drawItems");
        idToStringMap.put(5684, "clipRect");
        // 5684 through 5691 are consecutive, and 5692 is skipped before 5693 and 5694. This is the
        // last gapless run before the block ends at 5716.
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
        // The order of these calls matters only for an insertion-ordered map such as
        // LinkedHashMap, where iteration follows the order of the puts. For a HashMap or TreeMap,
        // reordering the calls gives the same contents because no key repeats in this block.
        idToStringMap.put(5716, "drawAntialias");
    }

}
