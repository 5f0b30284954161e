/*
 * Holds a flat table of int identifiers, one public static final constant per name, with no
 * methods or state of its own, and the class is final so it cannot be extended. Every value is a
 * hexadecimal literal. Read top to bottom, the values rise strictly from 0x12c4 to 0x1625, so no
 * two names share a value. Related names sit in contiguous runs, often a single name followed by
 * its plural or list name two values higher. Because the fields are compile-time constants, Java
 * copies each value into every class that reads it, so a changed value only reaches callers that
 * are recompiled.
 */
package com.elverel.nativeapi.commands;

/**
 * Integer parameter identifiers, each a named constant for a document parameter.
 */
public final class DocParamId {
  /**
   * Read as an int, 0x12c4 is 4804 in decimal. From here through failCommand at 0x12d4, each name
   * is exactly one above the one before it, so there is no free value inside this run. A name
   * slipped between two of them would need every later value shifted, and every reading class
   * rebuilt.
   */
  public static final int command             = 0x12c4;
  public static final int addCommand          = 0x12c5;
  public static final int removeCommand       = 0x12c6;
  public static final int acceptCommand       = 0x12c7;
  public static final int declineCommand      = 0x12c8;
  public static final int dropCommand         = 0x12c9;
  public static final int editCaptionCommand               = 0x12ca;
  public static final int fontCommand                      = 0x12cb;
  public static final int lineStyleCommand                 = 0x12cc;
  public static final int formatCommand                    = 0x12cd;
  public static final int destructorCommand                = 0x12ce;
  public static final int clearFormatCommand               = 0x12cf;
  public static final int richTextCommand                  = 0x12d0;
  public static final int sortIndicatorCommand             = 0x12d1;
  public static final int releaseStoreCommand              = 0x12d2;
  public static final int callbackCommand                  = 0x12d3;
  public static final int failCommand                      = 0x12d4;
  /**
   * No name in this class has 0x12d5, the value between failCommand at 0x12d4 and this one at
   * 0x12d6. From commandList onward, neighbours are more often two apart than one, which leaves a
   * single value free between such pairs.
   */
  public static final int commandList                      = 0x12d6;
  /**
   * preCommandBatch, vizCommandBatch and postCommandBatch take the consecutive values 0x12d7,
   * 0x12d8 and 0x12d9, directly after commandList at 0x12d6.
   */
  public static final int preCommandBatch                  = 0x12d7;
  public static final int vizCommandBatch                  = 0x12d8;
  public static final int postCommandBatch                 = 0x12d9;
  public static final int exportCrosstabTypeToCommandMap   = 0x12db;
  /**
   * The underscore is part of the Java identifier and is used as written. The value 0x12dd lies
   * two above exportCrosstabTypeToCommandMap at 0x12db.
   */
  public static final int commandsController_CommandLoggingParams = 0x12dd;
  public static final int commandReturnHandlerLegacyInterop       = 0x12df;
  /**
   * parameterCtrl at 0x12e1 and parameterCtrls at 0x12e3 show the common shape of this table: a
   * single name, then its plural two values higher, with the value between them taken by no name
   * here.
   */
  public static final int parameterCtrl                = 0x12e1;
  public static final int parameterCtrls               = 0x12e3;
  public static final int pageModel                    = 0x12e5;
  public static final int pageTrailOptions             = 0x12e7;
  /**
   * field at 0x12e9 and fieldList at 0x12eb follow the same single-then-list step of two.
   */
  public static final int field                        = 0x12e9;
  public static final int fieldList                    = 0x12eb;
  /**
   * The four names from 0x12ec to 0x12ef each sit one above the previous, directly after fieldList
   * at 0x12eb, so the list and its four variants fill five consecutive values with no gap.
   */
  public static final int dimensionsFieldList          = 0x12ec;
  public static final int measuresFieldList            = 0x12ed;
  public static final int setsFieldList                = 0x12ee;
  public static final int parametersFieldList          = 0x12ef;
  public static final int fieldColumn                  = 0x12f1;
  public static final int fieldColumnList              = 0x12f3;
  /**
   * dimensionFieldColumnList and measureFieldColumnList at 0x12f4 and 0x12f5 follow
   * fieldColumnList at 0x12f3 by one and two, the same layout as the field lists above.
   */
  public static final int dimensionFieldColumnList     = 0x12f4;
  public static final int measureFieldColumnList       = 0x12f5;
  public static final int structuredMeasure            = 0x12f7;
  public static final int structuredMeasureList        = 0x12f9;
  public static final int topLevelFields               = 0x12fb;
  public static final int fieldContainer               = 0x12fd;
  public static final int fieldContainerList           = 0x12ff;
  public static final int level                        = 0x1301;
  /**
   * parameter at 0x1303 is distinct from parameterCtrl at 0x12e1 and parametersFieldList at 0x12ef
   * even though the names are close, so callers must pick the exact constant they mean. All values
   * here differ, which matters for a Java switch: two case labels with the same constant value
   * would not compile.
   */
  public static final int parameter                    = 0x1303;
  public static final int baseDimension                = 0x1305;
  public static final int dimension                    = 0x1307;
  public static final int attributeDimensionList       = 0x1309;
  public static final int attributeDimension           = 0x130b;
  public static final int attributeAttributeDimensionList = 0x130d;
  public static final int standardDimension            = 0x130f;
  public static final int relationalTable              = 0x1311;
  public static final int drillPath                    = 0x1313;
  public static final int fieldFolder                  = 0x1315;
  public static final int activeTableInfo              = 0x1317;
  public static final int activeTableInfos             = 0x1319;
  /**
   * fieldFolderNew at 0x131b has its own value, six above fieldFolder at 0x1315. The two are
   * separate identifiers and are not interchangeable.
   */
  public static final int fieldFolderNew               = 0x131b;
  public static final int group                        = 0x131d;
  public static final int groups                       = 0x131f;
  /**
   * userDefinedAttributeList at 0x1320 is one above groups at 0x131f, and hierarchy resumes the
   * step of two at 0x1322.
   */
  public static final int userDefinedAttributeList     = 0x1320;
  public static final int hierarchy                    = 0x1322;
  public static final int hierarchyList                = 0x1324;
  public static final int hierarchyMemberSelectedState = 0x1326;
  public static final int hierarchySelectionChanges    = 0x1328;
  public static final int displayFolder                = 0x132a;
  public static final int displayFolderList            = 0x132c;
  public static final int dataSourceLayout             = 0x132e;
  public static final int baseDataSource               = 0x1330;
  public static final int baseDataSources              = 0x1332;
  public static final int dataSource                   = 0x1334;
  public static final int dataSources                  = 0x1336;
  public static final int schemaViewerDataSource       = 0x1338;
  /**
   * schemaViewerParameterDataSource at 0x1339 is one above schemaViewerDataSource at 0x1338, and
   * the plural schemaViewerDataSources at 0x133b is two above that.
   */
  public static final int schemaViewerParameterDataSource = 0x1339;
  public static final int schemaViewerDataSources      = 0x133b;
  public static final int baseDataSchema               = 0x133d;
  public static final int dataSchema                   = 0x133f;
  public static final int schemaViewer                 = 0x1341;
  /**
   * The three names in this group keep the item, items, list pattern with a step of two: 0x1343,
   * 0x1345 and 0x1347. The dQWToDQWListPair and dI groups below repeat it, and
   * dSToDQWToDQWsPairListMap at 0x134f sits two above the pair list it follows.
   */
  public static final int dQWListItem                  = 0x1343;
  public static final int dQWListItems                 = 0x1345;
  public static final int dQWList                      = 0x1347;
  public static final int dQWToDQWListPairListItem     = 0x1349;
  public static final int dQWToDQWListPairListItems    = 0x134b;
  public static final int dQWToDQWListPairList         = 0x134d;
  public static final int dSToDQWToDQWsPairListMap     = 0x134f;
  public static final int dIListItem                   = 0x1351;
  public static final int dIListItems                  = 0x1353;
  public static final int dIList                       = 0x1355;
  public static final int schemaViewerMenuType         = 0x1357;
  /**
   * sheetListItem, sheetListItems and sheetList take 0x1359, 0x135b and 0x135d, the same
   * three-step pattern.
   */
  public static final int sheetListItem                = 0x1359;
  public static final int sheetListItems               = 0x135b;
  public static final int sheetList                    = 0x135d;
  public static final int sizeModeOption               = 0x135f;
  public static final int sizeModeOptions              = 0x1361;
  public static final int dashboardSizeControl         = 0x1363;
  public static final int deviceLayoutInfoItem         = 0x1365;
  public static final int deviceLayoutInfoItems        = 0x1367;
  public static final int deviceLayoutInfoList         = 0x1369;
  public static final int specializedDeviceLayoutItem  = 0x136b;
  public static final int specializedDeviceLayoutItems = 0x136d;
  public static final int specializedDeviceLayoutList  = 0x136f;
  public static final int sizeItem                     = 0x1371;
  public static final int sizeItems                    = 0x1373;
  /**
   * After sizeItems at 0x1373, deviceSizesList, presetSizesList and sizeItemList take 0x1375,
   * 0x1376 and 0x1377, so three list names sit in consecutive values.
   */
  public static final int deviceSizesList              = 0x1375;
  public static final int presetSizesList              = 0x1376;
  public static final int sizeItemList                 = 0x1377;
  /**
   * The substitution keyword names climb by two from 0x1379 to 0x1381, ending with the outer list
   * name substitutionKeywordList.
   */
  public static final int substitutionKeyword          = 0x1379;
  public static final int substitutionKeywords         = 0x137b;
  public static final int substitutionKeywordSubList   = 0x137d;
  public static final int substitutionKeywordSubLists  = 0x137f;
  public static final int substitutionKeywordList      = 0x1381;
  public static final int textFilePropertiesDialogPresModel = 0x1383;
  public static final int deviceZoneListItem                 = 0x1385;
  public static final int deviceZoneListItems                = 0x1387;
  public static final int deviceZoneList                     = 0x1389;
  public static final int deviceLayoutMetadata               = 0x138b;
  public static final int anchoredToListItem                 = 0x138d;
  public static final int anchoredToListItems                = 0x138f;
  public static final int anchoredToList                     = 0x1391;
  /**
   * zoneSnapLineListItem at 0x1393 is followed by four snap line names at 0x1395, 0x1397, 0x1399
   * and 0x139b. zoneSnapLineList closes the run at 0x139d, with every step two.
   */
  public static final int zoneSnapLineListItem               = 0x1393;
  public static final int outerHorizontalSnapLines           = 0x1395;
  public static final int outerVerticalSnapLines             = 0x1397;
  public static final int innerHorizontalSnapLines           = 0x1399;
  public static final int innerVerticalSnapLines             = 0x139b;
  public static final int zoneSnapLineList                   = 0x139d;
  public static final int dashboardZoneHierarchy             = 0x139f;
  public static final int deviceZoneVisibilityListItem       = 0x13a1;
  public static final int deviceZoneVisibilityListItems      = 0x13a3;
  public static final int deviceZoneVisibilityList           = 0x13a5;
  public static final int worksheetDataSchema          = 0x13a7;
  /**
   * worksheetDataSchemaMap at 0x13aa is three above worksheetDataSchema at 0x13a7, a wider step
   * than the two used nearby.
   */
  public static final int worksheetDataSchemaMap       = 0x13aa;
  public static final int shelf                        = 0x13ac;
  /**
   * shelfDetail at 0x13ad is one above shelf at 0x13ac. shelfList then resumes the step of two at
   * 0x13af.
   */
  public static final int shelfDetail                  = 0x13ad;
  public static final int shelfList                    = 0x13af;
  public static final int shelfItem                    = 0x13b1;
  public static final int shelfItems                   = 0x13b3;
  public static final int shelves                      = 0x13b5;
  public static final int fieldEncoding                = 0x13b7;
  public static final int fieldEncodings               = 0x13b9;
  public static final int uberTip                      = 0x13bb;
  public static final int analyticsObjectDragInfo      = 0x13bd;
  /**
   * The trend line names climb by two from 0x13bf to 0x13cf without interruption.
   */
  public static final int trendLine                    = 0x13bf;
  public static final int trendLineDialog              = 0x13c1;
  public static final int trendLineDescribePresModel   = 0x13c3;
  public static final int trendLineAOVModelPresModel   = 0x13c5;
  public static final int trendLineAOVModelsPresModel  = 0x13c7;
  public static final int trendLineLineCoefficientPresModel = 0x13c9;
  public static final int trendLineLineCoefficientsPresModel = 0x13cb;
  public static final int trendLineLinesPresModel      = 0x13cd;
  public static final int trendLineAOVPresModel        = 0x13cf;
  public static final int referenceLine                = 0x13d1;
  public static final int referenceLines               = 0x13d3;
  public static final int percentileEditDataValue      = 0x13d5;
  /**
   * limitEditDataValue at 0x13d6 is one above percentileEditDataValue at 0x13d5.
   */
  public static final int limitEditDataValue           = 0x13d6;
  public static final int editFoundTableDialogPresModel  = 0x13d8;
  /**
   * The four combo names from 0x13da to 0x13dd are consecutive, each one above the previous.
   */
  public static final int confidenceLevelCombo           = 0x13da;
  public static final int distributionQuantilesCombo     = 0x13db;
  public static final int percentilesCombo               = 0x13dc;
  public static final int numericBinSizeCombo            = 0x13dd;
  public static final int fieldPickerField               = 0x13df;
  public static final int fieldPickerFields              = 0x13e1;
  public static final int fieldPickerCombo               = 0x13e3;
  /**
   * pairedFieldPickerCombo at 0x13e4 is one above fieldPickerCombo at 0x13e3.
   */
  public static final int pairedFieldPickerCombo         = 0x13e4;
  public static final int numberFormattingOptions        = 0x13e6;
  public static final int numberFormattingLocale         = 0x13e8;
  public static final int numberFormattingLocales        = 0x13ea;
  public static final int displayFormat                  = 0x13ec;
  public static final int zoneVisibilityFromValue        = 0x13ee;
  public static final int referenceLineEditorPresModel   = 0x13f0;
  public static final int closeDataSourceErrorDialogPresModel = 0x13f2;
  public static final int editReferenceLine              = 0x13f4;
  public static final int editReferenceBand              = 0x13f6;
  public static final int editDistribution               = 0x13f8;
  /**
   * The distribution names climb by two from 0x13fa to 0x1400. The hexadecimal rollover from
   * 0x13fe to 0x1400 is still a step of two, 5118 to 5120 in decimal.
   */
  public static final int distributionPercentages        = 0x13fa;
  public static final int distributionPercentiles        = 0x13fc;
  public static final int distributionQuantiles          = 0x13fe;
  public static final int distributionStandardDeviation  = 0x1400;
  public static final int sortIndicators                 = 0x1402;
  public static final int sortIndicatorRegion            = 0x1404;
  public static final int sortIndicatorRegions           = 0x1406;
  public static final int sortIndicatorItem              = 0x1408;
  public static final int sortIndicatorItems             = 0x140a;
  public static final int axisRegion                     = 0x140c;
  public static final int axisRegions                    = 0x140e;
  public static final int builderConfig                  = 0x1410;
  public static final int sheetLayoutInfo                = 0x1412;
  /**
   * From areaRect at 0x1414 to markBounds at 0x142f, every name is exactly one above the previous.
   * 0x142f minus 0x1414 is 0x1b, which is 27, so the run holds 28 names in 28 consecutive values
   * with no free slot inside it.
   */
  public static final int areaRect                  = 0x1414;
  public static final int border                    = 0x1415;
  public static final int boundsRect                = 0x1416;
  public static final int buttonRect                = 0x1417;
  public static final int dragRect                  = 0x1418;
  public static final int focusRect                 = 0x1419;
  public static final int imageTileRect             = 0x141a;
  public static final int itemRect                  = 0x141b;
  public static final int labelRect                 = 0x141c;
  public static final int markRect                  = 0x141d;
  public static final int markTooltipRect           = 0x141e;
  public static final int menuButtonRect            = 0x141f;
  public static final int outRegionRect             = 0x1420;
  public static final int paneRect                  = 0x1421;
  public static final int pixelExtents              = 0x1422;
  public static final int rectMaxLabel              = 0x1423;
  public static final int rectMinLabel              = 0x1424;
  public static final int rectRamp                  = 0x1425;
  public static final int rectTitle                 = 0x1426;
  public static final int regionRect                = 0x1427;
  public static final int selectionRect             = 0x1428;
  public static final int textRect                  = 0x1429;
  public static final int unusedRect                = 0x142a;
  public static final int zoneEdgeRect              = 0x142b;
  public static final int zoneEdgeRectPix           = 0x142c;
  public static final int zoneEdgeRectPp            = 0x142d;
  public static final int uIAutomationLinkRect      = 0x142e;
  public static final int markBounds                = 0x142f;
  /**
   * borders, uIAutomationLinkRects and markBoundsArray return to the step of two at 0x1431, 0x1433
   * and 0x1435.
   */
  public static final int borders                   = 0x1431;
  public static final int uIAutomationLinkRects     = 0x1433;
  public static final int markBoundsArray           = 0x1435;
  public static final int domainExtents             = 0x1437;
  /**
   * mapDomainExtents at 0x1438 is one above domainExtents at 0x1437. mapLatLongRect then steps two
   * to 0x143a.
   */
  public static final int mapDomainExtents          = 0x1438;
  public static final int mapLatLongRect            = 0x143a;
  /**
   * From center at 0x143c to menuAnchorPoint at 0x1458, each name is one above the last. 0x1458
   * minus 0x143c is 0x1c, which is 28, so 29 names fill 29 consecutive values.
   */
  public static final int center                    = 0x143c;
  public static final int centerMarkLineBegin       = 0x143d;
  public static final int centerMarkLineEnd         = 0x143e;
  public static final int dropLocation              = 0x143f;
  public static final int endPt                     = 0x1440;
  public static final int grabLocation              = 0x1441;
  public static final int gridOrigin                = 0x1442;
  public static final int lassoSelectionPoint       = 0x1443;
  public static final int menuLocation              = 0x1444;
  public static final int moveOffset                = 0x1445;
  public static final int overlayAnchor             = 0x1446;
  public static final int panAmount                 = 0x1447;
  public static final int panLocation               = 0x1448;
  public static final int paneResolverLocation      = 0x1449;
  public static final int pixelExtentsOffset        = 0x144a;
  public static final int point1                    = 0x144b;
  public static final int point2                    = 0x144c;
  public static final int point3                    = 0x144d;
  public static final int regionPoint               = 0x144e;
  public static final int scrollOffset              = 0x144f;
  public static final int selectAtPoint             = 0x1450;
  public static final int selectOffset              = 0x1451;
  public static final int targetPt                  = 0x1452;
  public static final int textOrigin                = 0x1453;
  public static final int tooltipAnchorPoint        = 0x1454;
  public static final int tooltipOffset             = 0x1455;
  public static final int vizLocation               = 0x1456;
  public static final int zoomAnchorPoint           = 0x1457;
  public static final int menuAnchorPoint           = 0x1458;
  /**
   * overlayAnchors, lassoSelection, scrollOffsetPoints and radialSelection step by two from 0x145a
   * to 0x1460.
   */
  public static final int overlayAnchors            = 0x145a;
  public static final int lassoSelection            = 0x145c;
  public static final int scrollOffsetPoints        = 0x145e;
  public static final int radialSelection           = 0x1460;
  /**
   * domainOrigin, floatCenter and floatPoint take the consecutive values 0x1462, 0x1463 and
   * 0x1464.
   */
  public static final int domainOrigin              = 0x1462;
  public static final int floatCenter               = 0x1463;
  public static final int floatPoint                = 0x1464;
  /**
   * The eight size names from clientAvailableSpace at 0x1466 to worksheetPortSize at 0x146d sit in
   * consecutive values, since 0x146d minus 0x1466 is 7.
   */
  public static final int clientAvailableSpace      = 0x1466;
  public static final int dashboardPortSize         = 0x1467;
  public static final int legendSize                = 0x1468;
  public static final int storyPortSize             = 0x1469;
  public static final int swatchAreaSize            = 0x146a;
  public static final int swatchImageSize           = 0x146b;
  public static final int viewportSize              = 0x146c;
  public static final int worksheetPortSize         = 0x146d;
  public static final int resizeEntity           = 0x146f;
  /**
   * rowResizers at 0x1471 and colResizers at 0x1472 are consecutive. resizeInfoPresModel then
   * steps two to 0x1474.
   */
  public static final int rowResizers            = 0x1471;
  public static final int colResizers            = 0x1472;
  public static final int resizeInfoPresModel    = 0x1474;
  public static final int serverSheet            = 0x1476;
  public static final int serverSheets           = 0x1478;
  public static final int sheetInfo              = 0x147a;
  public static final int sheetsInfo             = 0x147c;
  public static final int serverWorkbook         = 0x147e;
  /**
   * pDFExportOptionsPresModel at 0x1480, exportPdfOptionsPresModel at 0x1482 and
   * exportPdfOptionsDialogPresModel at 0x148c have close names but three distinct values, so each
   * must be referenced by its exact name.
   */
  public static final int pDFExportOptionsPresModel = 0x1480;
  public static final int exportPdfOptionsPresModel = 0x1482;
  public static final int exportFileResultPresModel = 0x1484;
  public static final int pDFSheet                  = 0x1486;
  public static final int sheetOptions              = 0x1488;
  public static final int exportLayoutOptions       = 0x148a;
  public static final int exportPdfOptionsDialogPresModel = 0x148c;
  public static final int exportImageLayoutOptions        = 0x148e;
  public static final int exportPowerPointOptionsDialogPresModel = 0x1490;
  public static final int exportCrosstabOptionsDialogPresModel   = 0x1492;
  public static final int exportFilePresModel       = 0x1494;
  public static final int fileDownloadPresModel     = 0x1496;
  /**
   * The data alert names climb by two from 0x1498 to 0x14a6, with no consecutive pair among them.
   */
  public static final int dataAlertConditionOperationType = 0x1498;
  public static final int dataAlertDialogPresModel        = 0x149a;
  public static final int dataAlertMeasure                = 0x149c;
  public static final int dataAlertMeasures               = 0x149e;
  public static final int dataAlertConstantCondition      = 0x14a0;
  public static final int dataAlertDialogMode             = 0x14a2;
  public static final int dataAlertConditionInfo          = 0x14a4;
  public static final int dataAlertConditionInfoMap       = 0x14a6;
  public static final int lightweightMapOptions           = 0x14a8;
  public static final int dataHighlighter                 = 0x14aa;
  public static final int dataHighlighterItemSet          = 0x14ac;
  public static final int dataHighlighterItem             = 0x14ae;
  public static final int dataHighlighterItems            = 0x14b0;
  /**
   * The legend names from 0x14b2 to 0x14d8 climb by two throughout, with each item name followed
   * two higher by its items name, for example colorLegendItem at 0x14ba and colorLegendItems at
   * 0x14bc.
   */
  public static final int categoricalLegendLayout         = 0x14b2;
  public static final int categoricalLegend               = 0x14b4;
  public static final int categoricalLegends              = 0x14b6;
  public static final int categoricalColorLegend          = 0x14b8;
  public static final int colorLegendItem                 = 0x14ba;
  public static final int colorLegendItems                = 0x14bc;
  public static final int categoricalShapeLegend          = 0x14be;
  public static final int shapeLegendItem                 = 0x14c0;
  public static final int shapeLegendItems                = 0x14c2;
  public static final int categoricalHighlightLegend      = 0x14c4;
  public static final int highlightLegendItem             = 0x14c6;
  public static final int highlightLegendItems            = 0x14c8;
  public static final int categoricalSizeLegend           = 0x14ca;
  public static final int sizeLegendItem                  = 0x14cc;
  public static final int sizeLegendItems                 = 0x14ce;
  public static final int categoricalMapLegend            = 0x14d0;
  public static final int quantitativeColorLegend         = 0x14d2;
  public static final int quantitativeColorLegends        = 0x14d4;
  public static final int quantitativeLegendLayout        = 0x14d6;
  public static final int serverRenderedLegend            = 0x14d8;
  /**
   * The categorical filter names climb by two from 0x14da, except that
   * categoricalFilterRelationalUpdatedState at 0x14f5 is one above
   * categoricalFilterRelationalState at 0x14f4.
   */
  public static final int categoricalFilter                      = 0x14da;
  public static final int categoricalFilterRelational             = 0x14dc;
  public static final int categoricalFilterMemberDomainPage      = 0x14de;
  public static final int categoricalFilterCacheInfo             = 0x14e0;
  public static final int categoricalFilterPatternDisplay        = 0x14e2;
  public static final int categoricalFilterPatternUpdate         = 0x14e4;
  public static final int categoricalFilterConditionDisplay      = 0x14e6;
  public static final int categoricalFilterConditionUpdate       = 0x14e8;
  public static final int categoricalFilterLimitDisplay          = 0x14ea;
  public static final int categoricalFilterLimitUpdate           = 0x14ec;
  public static final int categoricalFilterNew                   = 0x14ee;
  public static final int categoricalFilterHierarchy             = 0x14f0;
  public static final int categoricalFilterUpdate                = 0x14f2;
  public static final int categoricalFilterRelationalState       = 0x14f4;
  public static final int categoricalFilterRelationalUpdatedState = 0x14f5;
  public static final int categoricalFilterRelationalDomainInfo   = 0x14f7;
  public static final int categoricalFilterRelationalDisplay      = 0x14f9;
  public static final int expressionToken         = 0x14fb;
  public static final int expressionTokens        = 0x14fd;
  public static final int formulaValidation       = 0x14ff;
  /**
   * captionedFilterValue at 0x1501 is followed by three consecutive names at 0x1502, 0x1503 and
   * 0x1504. captionedFilterValueList then steps two to 0x1506.
   */
  public static final int captionedFilterValue    = 0x1501;
  public static final int captionedRangeMin        = 0x1502;
  public static final int captionedRangeMax        = 0x1503;
  public static final int captionedAnchorDate      = 0x1504;
  public static final int captionedFilterValueList = 0x1506;
  public static final int categoricalFilterInfo            = 0x1508;
  public static final int quantitativeFilterInfo           = 0x150a;
  public static final int relativeDateFilterInfo           = 0x150c;
  public static final int relativeDateFilterLabels         = 0x150e;
  public static final int filterSelectMeasure              = 0x1510;
  public static final int filterListItem                   = 0x1512;
  public static final int filterListItems                  = 0x1514;
  public static final int filterStoreFilters               = 0x1516;
  public static final int filterFieldInfo                  = 0x1518;
  public static final int filterInfo                       = 0x151a;
  public static final int filtersInfo                      = 0x151c;
  public static final int filterStore                      = 0x151e;
  public static final int categoricalDomain                = 0x1520;
  public static final int quantitativeDomain               = 0x1522;
  public static final int quantitativeFilter               = 0x1524;
  /**
   * The range and domain names here climb by two from 0x1526 to 0x152c.
   */
  public static final int quantitativeFilterRange           = 0x1526;
  public static final int quantitativeFilterDialogRange     = 0x1528;
  public static final int quantitativeFilterDomain          = 0x152a;
  public static final int quantitativeFilterDialogDomain    = 0x152c;
  public static final int dateTimePeriod                    = 0x152e;
  public static final int dateTimePeriods                   = 0x1530;
  public static final int relativeDateFilter                = 0x1532;
  public static final int validationResults                 = 0x1534;
  public static final int domainMember                      = 0x1536;
  public static final int domainMembers                     = 0x1538;
  public static final int categoricalFilterDialogPresModel  = 0x153a;
  public static final int quantitativeFilterDialogPresModel = 0x153c;
  public static final int dataSourceFilterDialogPresModel   = 0x153e;
  public static final int quickFilterDisplay                = 0x1540;
  public static final int quickFilter                       = 0x1542;
  public static final int quantitativeQuickFilter           = 0x1544;
  public static final int relativeDateQuickFilter           = 0x1546;
  public static final int categoricalQuickFilter            = 0x1548;
  public static final int hierarchicalQuickFilter           = 0x154a;
  public static final int domainTable                    = 0x154c;
  public static final int domainTables                   = 0x154e;
  /**
   * searchTuples at 0x1551 is one above domainTuples at 0x1550, and pendingTuples at 0x1554 is one
   * above selectedTuples at 0x1553.
   */
  public static final int domainTuples                   = 0x1550;
  public static final int searchTuples                   = 0x1551;
  public static final int selectedTuples                 = 0x1553;
  public static final int pendingTuples                  = 0x1554;
  public static final int domain                         = 0x1556;
  public static final int dateOption                     = 0x1558;
  public static final int dateOptions                    = 0x155a;
  /**
   * filterRangeAdd at 0x155c and filterRangeRemove at 0x155d are consecutive.
   */
  public static final int filterRangeAdd                 = 0x155c;
  public static final int filterRangeRemove              = 0x155d;
  public static final int filterOptions                  = 0x155f;
  public static final int columnObject                   = 0x1561;
  public static final int columnObjects                  = 0x1563;
  public static final int collation                      = 0x1565;
  public static final int marksCardTab                   = 0x1567;
  public static final int marksCardTabs                  = 0x1569;
  public static final int marksCardPresModel             = 0x156b;
  public static final int uIItem                         = 0x156d;
  public static final int encodingUIItem                 = 0x156f;
  public static final int encodingUIItems                = 0x1571;
  public static final int primTypeUIItem                 = 0x1573;
  public static final int primTypeUIItems                = 0x1575;
  public static final int lineInterpolationModeUIItem    = 0x1577;
  public static final int lineInterpolationModeUIItemSet = 0x1579;
  public static final int marksCardDropdownItem          = 0x157b;
  public static final int tooltipDropdownItem            = 0x157d;
  public static final int textDropdownItem               = 0x157f;
  public static final int colorDropdownItem              = 0x1581;
  /**
   * The slider names climb by two from 0x1583 to 0x158b, each single name followed by its plural:
   * inflectionPoint and inflectionPoints, notch and notches.
   */
  public static final int sizeSliderPresModel = 0x1583;
  public static final int inflectionPoint     = 0x1585;
  public static final int inflectionPoints    = 0x1587;
  public static final int notch               = 0x1589;
  public static final int notches             = 0x158b;
  public static final int markSizeOptionsPresModel    = 0x158d;
  public static final int modifyMarksInSet            = 0x158f;
  public static final int groupEditBehavior           = 0x1591;
  public static final int markLabelsSpecification     = 0x1593;
  public static final int colorPalette                = 0x1595;
  public static final int selectedColorPalette        = 0x1597;
  public static final int colorPalettes               = 0x1599;
  public static final int colorPaletteGroup           = 0x159b;
  /**
   * catColorPaletteGroups at 0x159d and qColorPaletteGroups at 0x159e are consecutive.
   * colorPaletteCollection then steps two to 0x15a0.
   */
  public static final int catColorPaletteGroups       = 0x159d;
  public static final int qColorPaletteGroups         = 0x159e;
  public static final int colorPaletteCollection      = 0x15a0;
  public static final int quantitativeColor           = 0x15a2;
  public static final int categoricalColor            = 0x15a4;
  public static final int itemColorPair               = 0x15a6;
  public static final int itemColorPairs              = 0x15a8;
  public static final int vQLCommandResponse          = 0x15aa;
  public static final int layoutStatus                = 0x15ac;
  public static final int vizState                    = 0x15ae;
  public static final int vizStateList                = 0x15b0;
  /**
   * commandResult at 0x15b2 and commandResultList at 0x15b4 have values far from the command names
   * at the top of the class, which start at 0x12c4, so the value gives no grouping by name prefix.
   */
  public static final int commandResult               = 0x15b2;
  public static final int commandResultList           = 0x15b4;
  public static final int uRLAction                   = 0x15b6;
  public static final int uRLActionList               = 0x15b8;
  public static final int connectionAttemptInfo               = 0x15ba;
  public static final int dataSourceConnectionAttemptInfo     = 0x15bc;
  public static final int dataSourceConnectionAttemptInfos    = 0x15be;
  public static final int draftStatus                         = 0x15c0;
  public static final int commandValidationPresModel          = 0x15c2;
  public static final int warningMessage                      = 0x15c4;
  public static final int applicationPresModel                = 0x15c6;
  public static final int worldUpdate                         = 0x15c8;
  public static final int toolbarPresModel                    = 0x15ca;
  public static final int vizViewerToolbarPresModel           = 0x15cc;
  public static final int workbookPresModel                   = 0x15ce;
  public static final int serverFonts                         = 0x15d0;
  public static final int dashboardObjectPane                 = 0x15d2;
  public static final int publishDataSourceMetadataPresModel  = 0x15d4;
  public static final int dashboardPresModel                  = 0x15d6;
  public static final int dashboardGridDialogPresModel        = 0x15d8;
  public static final int dashboardSizePresModel              = 0x15da;
  public static final int dashboardSizeWithValidationPresModel = 0x15dc;
  public static final int dashboardInfoPresModel              = 0x15de;
  public static final int devicePreviewPortSizePresModel      = 0x15e0;
  public static final int devicePreviewPortSizeItemPresModel  = 0x15e2;
  public static final int devicePreviewPortSizeList           = 0x15e4;
  /**
   * visualPresModel and visualPresModels at 0x15e6 and 0x15e8 keep the single-then-plural step of
   * two.
   */
  public static final int visualPresModel = 0x15e6;
  public static final int visualPresModels = 0x15e8;
  public static final int dropLinesPresModel = 0x15ea;
  public static final int dropFieldPresModel = 0x15ec;
  public static final int dropFieldResultPresModel = 0x15ee;
  /**
   * The four axis range names take 0x15f0 to 0x15f3 in a row, and axisOptions then steps two to
   * 0x15f5.
   */
  public static final int currentAxisRange = 0x15f0;
  public static final int currentAxisRangeNoTime = 0x15f1;
  public static final int defaultAxisRange = 0x15f2;
  public static final int newAxisRange = 0x15f3;
  public static final int axisOptions = 0x15f5;
  /**
   * axisMajorTicks at 0x15f7 and axisMinorTicks at 0x15f8 are consecutive.
   */
  public static final int axisMajorTicks = 0x15f7;
  public static final int axisMinorTicks = 0x15f8;
  public static final int editAxisDialog = 0x15fa;
  /**
   * markLabels at 0x15fc and scene at 0x15fd are consecutive.
   */
  public static final int markLabels = 0x15fc;
  public static final int scene = 0x15fd;
  public static final int mapServer = 0x15ff;
  public static final int visualList = 0x1601;
  /**
   * drawFirst, drawLast and drawPane take the consecutive values 0x1603, 0x1604 and 0x1605.
   */
  public static final int drawFirst = 0x1603;
  public static final int drawLast = 0x1604;
  public static final int drawPane = 0x1605;
  public static final int runtimeData = 0x1607;
  public static final int userPaneInfo = 0x1609;
  public static final int analyticsPane = 0x160b;
  public static final int analyticsObjectItem = 0x160d;
  public static final int analyticsObjectItems = 0x160f;
  public static final int analyticsObjectGroup = 0x1611;
  public static final int analyticsObjectGroups = 0x1613;
  public static final int dropZoneItem = 0x1615;
  public static final int dropZoneItems = 0x1617;
  public static final int dropTargetInfo = 0x1619;
  public static final int pane = 0x161b;
  public static final int panes = 0x161d;
  public static final int radialSelectionDistanceInfo = 0x161f;
  public static final int mapScaleInfo = 0x1621;
  /**
   * renderNode and renderNodes close the table at 0x1623 and 0x1625. 0x1625 is 5669 in decimal and
   * the highest value here, so keeping the rising order means any name added after it needs a
   * larger value.
   */
  public static final int renderNode = 0x1623;
  public static final int renderNodes = 0x1625;

}
