package com.elverel.nativeapi.commands;

import java.util.Map;

/**
 * Holds the table that maps numeric document parameter ids to their camel-case names. The class is
 * final and AddParams1 is private and static, so the table is filled only from inside this class
 * and needs no instance.
 */
public final class DocParamsCamelCase {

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
}
