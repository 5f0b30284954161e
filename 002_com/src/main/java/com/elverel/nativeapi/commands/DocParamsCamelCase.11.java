package com.elverel.nativeapi.commands;

/**
 * Public constant strings that name the camel-case document parameter keys.
 */
public final class DocParamsCamelCase
{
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
