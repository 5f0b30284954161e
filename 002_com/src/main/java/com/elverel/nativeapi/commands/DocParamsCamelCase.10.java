package com.elverel.nativeapi.commands;

// String constants holding the camel-case names of document command parameters.
public final class DocParamsCamelCase
{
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
}
