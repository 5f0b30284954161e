/*
 * Builds a fixed table that turns integer parameter ids into camel-case parameter names, and also
 * publishes many of the same names as string constants. During class initialization
 * CreateParamsNameMap creates one HashMap, fills it through AddParams0 and then AddParams1, and
 * stores the result in paramNames; no code in this class writes to it again. An id is translated
 * with paramNames.get, which yields null for any id not listed, such as 0 to 13, 131 or anything
 * above 813. The s_ constants are separate literals that repeat the map's values, so each pair
 * must be kept equal by hand.
 */
package com.elverel.nativeapi.commands;

import java.util.HashMap;
import java.util.Map;

/**
 * All members are static and the map is built once, during class initialization, so nothing here
 * needs an instance, and final prevents subclasses. Nothing links a constant to its map entry
 * except that the two texts are equal, so editing a name on one side alone leaves the constant and
 * the map disagreeing.
 */
public final class DataParamsCamelCase {

  // @formatter:off
  private static void AddParams0(final Map<Integer,String> map) {
    // AddParams0 writes the lower block of ids, 14 through 573, into the map it is given,
    // allocating nothing and returning nothing, so the caller owns the map and must pass a
    // non-null one. Keys rise strictly from one put to the next, so none repeats inside this
    // block; if one did, HashMap.put would replace the earlier value and the later name would win.
    // Ids 0 to 13 are never added, so paramNames.get(13) returns null.
    map.put( 14, "allowCustomDatabase");
    map.put( 15, "allowCustomSchema");
    map.put( 16, "allowCustomSql");
    map.put( 17, "allowCustomSqlWithoutSchema");
    map.put( 18, "allowPreviewData");
    map.put( 19, "allowStoredProcedure");
    map.put( 20, "allowUnion");
    // Key 21's text is what s_animationShowWarning holds; the constant's name has a prefix the
    // text lacks, so matching must use the text itself.
    map.put( 21, "showWarning");
    map.put( 22, "areVariablesVisible");
    // The text under key 23 is the value of s_attrLegacyConnection, whose name ends differently
    // from the stored text.
    map.put( 23, "widgetAttrLegacy");
    map.put( 24, "widgetAttrReadUncommittedData");
    map.put( 25, "widgetAttrRequireSsl");
    map.put( 26, "widgetAttrRequireEncryption");
    map.put( 27, "bool");
    map.put( 28, "canPartition");
    map.put( 29, "canRecommendDatasources");
    map.put( 30, "canRecommendTables");
    map.put( 31, "checkPermissions");
    map.put( 32, "databaseNameOptional");
    // Key 33 pairs with s_databaseWHOptional; the constant abbreviates a word that the stored text
    // spells out in full.
    map.put( 33, "databaseWarehouseOptional");
    map.put( 34, "doValidation");
    // Key 35's text is the value of s_doneLoadingAllSheets; the two share no common wording, so
    // the pairing can only be found by comparing texts.
    map.put( 35, "googleSheetDoneLoading");
    map.put( 36, "gaBasicItemsEnabled");
    map.put( 37, "gaDimensionsMeasuresEnabled");
    map.put( 38, "gaFiltersEnabled");
    map.put( 39, "hasDatabase");
    map.put( 40, "hasDataLoss");
    map.put( 41, "hasFastMetadata");
    map.put( 42, "hasNewlyDiscoveredSchema");
    map.put( 43, "hasPermissions");
    map.put( 44, "hasSchema");
    map.put( 45, "hasSchemaCount");
    map.put( 46, "hasTables");
    map.put( 47, "hasUncommittedChanges");
    map.put( 48, "hasWarehouse");
    map.put( 49, "hasWarning");
    map.put( 50, "isCalculated");
    map.put( 51, "isImageCentered");
    // Key 52 pairs with s_isConnectedToDataSource, whose name has an extra word and different
    // capitals from the stored text.
    map.put( 52, "isConnectedDatasource");
    map.put( 53, "isConvertedSql");
    map.put( 54, "isDisabledDataConnection");
    map.put( 55, "isDriverInstalled");
    map.put( 56, "isEditable");
    map.put( 57, "isEditing");
    map.put( 58, "isEnabled");
    map.put( 59, "isFinishedConnecting");
    map.put( 60, "isHidden");
    map.put( 61, "isInitialSqlSupported");
    map.put( 62, "isInitialSqlVisible");
    map.put( 63, "isMultiTable");
    map.put( 64, "isNewCustomSql");
    // Key 65 pairs with s_isNewDataSource even though the stored text shortens the last word, so
    // searching the map for the constant's name would find nothing.
    map.put( 65, "isNewDataSrc");
    map.put( 66, "isPublishedFederated");
    map.put( 67, "isReplacingObject");
    map.put( 68, "isReplacingTable");
    map.put( 69, "isRequired");
    map.put( 70, "isSampled");
    map.put( 71, "isSchemaMemberNewlyDiscovered");
    map.put( 72, "isImageScaled");
    // Key 73's text has a lower-case f, while the constant s_isSlowFast capitalizes it;
    // String.equals is case-sensitive, so the text with a capital F would not match this entry.
    map.put( 73, "isSlowfast");
    map.put( 74, "isSupported");
    map.put( 75, "isQueryBandingSupported");
    map.put( 76, "isTableSelectionVisible");
    map.put( 77, "isTableauServerDatasource");
    map.put( 78, "isTableauServerDatasourceConnectable");
    // Key 79 ends the run of three entries 77 to 79 whose constants share a common prefix; the
    // last of them is declared across two lines among the constants.
    map.put( 79, "isTableauServerDatasourceDownloadable");
    map.put( 80, "isTwoValued");
    map.put( 81, "isUserEditable");
    map.put( 82, "isUserPrompted");
    map.put( 83, "isValidArklang");
    map.put( 84, "isVisible");
    map.put( 85, "needFlatten");
    // Key 86 pairs with s_sSLRequiresCertificate; the constant capitalizes the abbreviation, the
    // stored text does not.
    map.put( 86, "sslRequiresCertificate");
    map.put( 87, "schemaOptional");
    map.put( 88, "serviceNameOptional");
    map.put( 89, "shouldClearSheetStyle");
    // Key 90 pairs with s_shouldWarnForCrossSchemaJoins, whose name has one more word than the
    // stored text.
    map.put( 90, "shouldWarnCrossSchemaJoins");
    map.put( 91, "showAddParameter");
    map.put( 92, "showBrowseButton");
    map.put( 93, "showConnectionPrompt");
    map.put( 94, "showDbBrowseButton");
    // Keys 95 and 96 pair with s_showDBNamePrompt and s_showDBWHNamePrompt; both constant names
    // carry a word the stored texts omit.
    map.put( 95, "showDbPrompt");
    map.put( 96, "showDbwhPrompt");
    map.put( 97, "showGalleryConnectors");
    map.put( 98, "showHighlighter");
    map.put( 99, "showImportSslcertLabel");
    map.put(100, "showPortPrompt");
    map.put(101, "showSslCheckbox");
    map.put(102, "showDriverConfig");
    map.put(103, "showClientSslBox");
    map.put(104, "showEncryptionCheckbox");
    map.put(105, "showHttpPath");
    // Keys 106 and 107 pair with s_showServerNamePrompt and s_showServiceNamePrompt, again with a
    // word in the name that the text leaves out.
    map.put(106, "showServerPrompt");
    map.put(107, "showServicePrompt");
    map.put(108, "showUncommittedDataCheckbox");
    map.put(109, "showVendor1Prompt");
    map.put(110, "showVendor2Prompt");
    map.put(111, "showVendor3Prompt");
    map.put(112, "showVendorSupportInfo");
    map.put(113, "showInstanceUrlPrompt");
    map.put(114, "singleTableMode");
    map.put(115, "supportsCustomDomain");
    map.put(116, "supportsGenericAuth");
    map.put(117, "supportsMultipleValues");
    map.put(118, "tableauServerFetchAscending");
    map.put(119, "usesRadioButton");
    map.put(120, "valid");
    map.put(121, "vendor1NameOptional");
    map.put(122, "vendor2NameOptional");
    map.put(123, "vendor3NameOptional");
    map.put(124, "datasourceBigqueryLegacySqlCheckStatus");
    map.put(125, "datasourceBigqueryLegacySqlCheck");
    map.put(126, "isColumn");
    map.put(127, "isLicensed");
    map.put(128, "hasDriver");
    // Keys 129 and 130 pair with s_pointerEventsShouldBeSetToAuto and
    // s_isTransparentForMouseEvents, whose names reorder and extend the stored words.
    map.put(129, "pointerEventsAuto");
    // Key 130 closes the first unbroken run, which began at 14 and so holds 117 consecutive ids;
    // 131 is absent, so paramNames.get(131) returns null.
    map.put(130, "mouseEventsTransparent");
    // Key 132 sits between the gaps at 131 and 133; a gap is simply a missing key, so lookups
    // there return null rather than any placeholder name.
    map.put(132, "zoneIdsVisibilityMap");
    // From 134 through 149 the keys are consecutive again, sixteen ids in all, before the next gap
    // at 150.
    map.put(134, "autoFetchLimit");
    map.put(135, "connectionType");
    map.put(136, "firstValueIndex");
    map.put(137, "secondValueIndex");
    map.put(138, "iconId");
    map.put(139, "selectedCatalogIndex");
    map.put(140, "selectedCubeIndex");
    map.put(141, "selectedGaAccountIndex");
    map.put(142, "selectedGaMeasureSetIndex");
    map.put(143, "selectedGaPropertyIndex");
    map.put(144, "selectedGaSegmentIndex");
    map.put(145, "selectedGaViewIndex");
    map.put(146, "selectedGoogleSheetIndex");
    map.put(147, "selectedOptionIndex");
    map.put(148, "slowMetadataCount");
    map.put(149, "tableauServerFetchSort");
    // Key 151 starts a run after the gap at 150 that ends at 160, followed by another gap at 161.
    map.put(151, "actualParameterOrdinal");
    map.put(152, "actualParameterType");
    // Key 153 pairs with s_charSetID, whose capitals differ from the stored text at two places.
    map.put(153, "charsetId");
    map.put(154, "connectorGalleryId");
    map.put(155, "count");
    map.put(156, "datasourceOrdinal");
    map.put(157, "filterCount");
    map.put(158, "variablesCount");
    // Key 159's text is the value of s_buttonActiveVisualStateIndex, whose name adds a leading
    // word the text lacks.
    map.put(159, "activeVisualStateIndex");
    map.put(160, "valueIndex");
    // Key 162 opens the longest unbroken run in the table, which continues to 391; that is 391 -
    // 162 + 1 = 230 consecutive ids with no gap.
    map.put(162, "actualParameterDisplayName");
    map.put(163, "actualParameterName");
    map.put(164, "actualParameterValue");
    map.put(165, "actualParameterTypeValue");
    map.put(166, "actualParameterTypeName");
    map.put(167, "addOrRemoveCalculations");
    map.put(168, "addVariableLabel");
    map.put(169, "addVariableTooltip");
    map.put(170, "alias");
    map.put(171, "animationHelpUri");
    map.put(172, "athenaUrl");
    map.put(173, "attrApiVersion");
    // Key 174 ends in a lower-case t, while the constant s_attrAuthType capitalizes that letter;
    // only the exact text matches.
    map.put(174, "widgetAttrAuthtype");
    map.put(175, "attrConnectionData");
    map.put(176, "attrConnectionName");
    map.put(177, "widgetAttrConnectiontype");
    map.put(178, "attrConnectionUrl");
    map.put(179, "widgetAttrCubeSpecificationId");
    map.put(180, "widgetAttrCubeSpecificationValue");
    map.put(181, "widgetAttrDsn");
    map.put(182, "widgetAttrDb");
    map.put(183, "widgetAttrDbwh");
    map.put(184, "widgetAttrDriver");
    map.put(185, "widgetAttrFilename");
    map.put(186, "widgetAttrHttpPath");
    map.put(187, "attrIncrementalRefreshKey");
    map.put(188, "widgetAttrKerberosHost");
    map.put(189, "widgetAttrKerberosRealm");
    map.put(190, "widgetAttrKerberosService");
    map.put(191, "attrLastRecordToken");
    map.put(192, "widgetAttrMdwPath");
    map.put(193, "widgetAttrMdwUsername");
    map.put(194, "widgetAttrOdbcPrompt");
    map.put(195, "widgetAttrOdbcStringExtras");
    map.put(196, "widgetAttrPort");
    map.put(197, "widgetAttrSapClient");
    map.put(198, "widgetAttrSapLanguage");
    // Key 199 pairs with s_attrEdition, whose name drops a word that the stored text contains.
    map.put(199, "widgetAttrSslEdition");
    map.put(200, "widgetAttrSamlIdp");
    map.put(201, "widgetAttrInstanceUrl");
    map.put(202, "widgetAttrSsoDomain");
    map.put(203, "widgetAttrSslCert");
    map.put(204, "widgetAttrSslClientCert");
    map.put(205, "widgetAttrSslClientKey");
    map.put(206, "widgetAttrSslClientCertFile");
    map.put(207, "widgetAttrSslClientKeyFile");
    map.put(208, "attrScriptVersion");
    map.put(209, "widgetAttrServer");
    map.put(210, "widgetAttrService");
    map.put(211, "widgetAttrVendor1");
    map.put(212, "widgetAttrVendor2");
    map.put(213, "widgetAttrVendor3");
    // Key 214's text keeps the last word in lower case, while s_attrJDBCUrl capitalizes it.
    map.put(214, "widgetAttrJdbcurl");
    map.put(215, "widgetAttrJdbcproperties");
    map.put(216, "widgetAttrDialect");
    // Key 217 pairs with s_attrUsername, whose name is longer than the stored text.
    map.put(217, "widgetAttrUser");
    map.put(218, "authenticationPrompt");
    map.put(219, "buttonClickAction");
    map.put(220, "buttonClickActionMetadata");
    map.put(221, "buttonCaption");
    map.put(222, "buttonEffectiveCaption");
    map.put(223, "buttonConfigCallback");
    map.put(224, "buttonConfigDialogActionHeaderText");
    map.put(225, "buttonImageFile");
    map.put(226, "buttonImagePath");
    map.put(227, "buttonImagePathKey");
    // Key 228 pairs with s_buttonTooltip; the stored text has an extra final word.
    map.put(228, "buttonTooltipText");
    map.put(229, "caption");
    map.put(230, "catalogListPrompt");
    map.put(231, "catalogName");
    map.put(232, "catalogSearchTerm");
    // Keys 233 and 234 pair with s_category and s_className, whose names are shorter than the
    // stored texts.
    map.put(233, "itemCategory");
    map.put(234, "classNameForCleaning");
    map.put(235, "cloudFileClassName");
    map.put(236, "cloudFileExtension");
    map.put(237, "cloudFileId");
    map.put(238, "cloudFileRequestUrl");
    map.put(239, "cloudFileStorageProvider");
    // Key 240 pairs with s_configName, which lacks the stored text's first word.
    map.put(240, "connectionConfigName");
    map.put(241, "connectionCaption");
    map.put(242, "connectionDescriptionLabel");
    map.put(243, "connectionDialogJson");
    // Key 244 pairs with s_connectionClass, which lacks the stored text's last word.
    map.put(244, "connectionClassName");
    map.put(245, "connectionName");
    map.put(246, "connectionOptionName");
    map.put(247, "connectionSpecificationTitle");
    map.put(248, "connectionTypeLabel");
    map.put(249, "connectionUri");
    map.put(250, "connectorTacoFileName");
    map.put(251, "cubeDescription");
    map.put(252, "cubeLastUpdated");
    map.put(253, "cubeListPrompt");
    map.put(254, "cubeName");
    map.put(255, "cubeSearchTerm");
    map.put(256, "currentText");
    map.put(257, "customSplitStringSeparator");
    map.put(258, "datasourceId");
    map.put(259, "dbNamePrompt");
    map.put(260, "dbWarehouseNamePrompt");
    map.put(261, "displayValue");
    // Key 262 pairs with s_databaseName; the stored text adds a leading word that the constant
    // leaves out, as do several later keys such as 294, 328 and 332.
    map.put(262, "datasourceDatabaseName");
    map.put(263, "databaseNote");
    map.put(264, "deleteVariableTooltip");
    map.put(265, "dialogTitle");
    map.put(266, "dragLabel");
    map.put(267, "driverMissingInfo");
    map.put(268, "editWidgetHeader");
    map.put(269, "editWidgetInstruction");
    map.put(270, "effectiveDateRange");
    map.put(271, "firstValue");
    map.put(272, "fromLabel");
    map.put(273, "galleryUrl");
    map.put(274, "googleSheetCreatedTime");
    map.put(275, "googleSheetId");
    map.put(276, "googleSheetLastModifiedTime");
    map.put(277, "googleSheetLastModifyingUser");
    map.put(278, "googleSheetLastViewedByUserTime");
    map.put(279, "googleSheetMimeType");
    map.put(280, "googleSheetName");
    map.put(281, "googleSheetOwner");
    map.put(282, "googleSheetThumbnailLink");
    map.put(283, "googleSheetThumbnailId");
    map.put(284, "googleSheetThumbnailLocalPath");
    map.put(285, "googleSheetWebViewLink");
    map.put(286, "googleSheetsListErrorMessage");
    map.put(287, "iconIdentifier");
    map.put(288, "imageFileDisplayName");
    map.put(289, "initialSql");
    map.put(290, "instructions");
    // Keys 291 to 293 pair with s_iSODate, s_iSOEndDate and s_iSOStartDate, whose odd capitals
    // differ from the stored texts.
    map.put(291, "isoDate");
    map.put(292, "isoEndDate");
    map.put(293, "isoStartDate");
    // Key 294 pairs with s_isolationLevel.
    map.put(294, "datasourceIsolationLevel");
    map.put(295, "itemDescription");
    map.put(296, "itemId");
    map.put(297, "datasourceKerberosHost");
    map.put(298, "datasourceKerberosRealm");
    map.put(299, "datasourceKerberosService");
    map.put(300, "learnMoreUri");
    map.put(301, "listViewNameLabel");
    map.put(302, "listViewValueLabel");
    map.put(303, "name");
    map.put(304, "oauthConfigId");
    map.put(305, "operationName");
    map.put(306, "optionId");
    map.put(307, "partitioningButtonLabel");
    map.put(308, "partitioningButtonTooltip");
    // Key 309 pairs with s_partitioningText, which drops the stored text's first word.
    map.put(309, "queryPartitioningText");
    map.put(310, "pdfStartPage");
    map.put(311, "pdfEndPage");
    map.put(312, "productEdition");
    map.put(313, "productVersion");
    map.put(314, "productLanguageCode");
    map.put(315, "portPrompt");
    map.put(316, "promptText");
    map.put(317, "queryBanding");
    map.put(318, "queryText");
    map.put(319, "recommendationUuid");
    map.put(320, "requiredVariableMessage");
    // Keys 321 to 323 pair with s_sQLQuery and its two neighbours, whose capitals differ from the
    // stored texts.
    map.put(321, "sqlQuery");
    map.put(322, "sqlQueryForWebDisplay");
    map.put(323, "sqlQueryTokenized");
    map.put(324, "schemaComboFallbackText");
    map.put(325, "schemaLabel");
    map.put(326, "schemaMemberGlobalName");
    map.put(327, "parentSchemaGlobalName");
    map.put(328, "datasourceSchemaName");
    map.put(329, "scriptText");
    map.put(330, "secondaryWhiteList");
    map.put(331, "secondValue");
    // Key 332 pairs with s_server and key 334 with s_service; both constants omit the stored
    // prefix.
    map.put(332, "datasourceServer");
    map.put(333, "serverNamePrompt");
    map.put(334, "datasourceService");
    // Key 335 pairs with s_serviceNamePrompt, which has a word the stored text omits.
    map.put(335, "servicePrompt");
    map.put(336, "sheetFormatting");
    map.put(337, "siteId");
    map.put(338, "slowMetadataSearchTerm");
    map.put(339, "datasourceStandardConnectionName");
    map.put(340, "standardConnectionPlaceholderText");
    map.put(341, "storedProcedureParameterTitle");
    map.put(342, "tableAlias");
    map.put(343, "rightTableAlias");
    map.put(344, "tableCaption");
    map.put(345, "tableCollectionName");
    map.put(346, "tablePlaceholderText");
    map.put(347, "tableRanking");
    // Key 348 keeps a lower-case k, while s_tableSortKey capitalizes it.
    map.put(348, "tableSortkey");
    map.put(349, "tableTooltip");
    map.put(350, "tableToReplace");
    map.put(351, "tableWarningMessage");
    map.put(352, "tableauServerDatasourceDescription");
    map.put(353, "tableauServerDatasourceLastExtract");
    map.put(354, "tableauServerDatasourceModified");
    map.put(355, "tableauServerDatasourceOwner");
    map.put(356, "tableauServerDatasourcePath");
    map.put(357, "tableauServerFetchSearchQuery");
    map.put(358, "tableauServerName");
    map.put(359, "tableauServerProjectName");
    map.put(360, "tableauServerUsername");
    map.put(361, "telemetryId");
    map.put(362, "toLabel");
    map.put(363, "tooltipValue");
    // Key 364 pairs with s_dSClass, whose capitals differ from the stored text.
    map.put(364, "dsClass");
    map.put(365, "transportType");
    map.put(366, "transportTypeName");
    map.put(367, "valuesTableHeader");
    map.put(368, "valuesTableHeader2");
    // Key 369 pairs with s_valueStr, which shortens the stored text's last word.
    map.put(369, "valueString");
    map.put(370, "variableDescription");
    map.put(371, "variableDisplayName");
    map.put(372, "variableGuid");
    map.put(373, "datasourceVendor1");
    map.put(374, "datasourceVendor2");
    map.put(375, "datasourceVendor3");
    map.put(376, "vendor1NamePrompt");
    map.put(377, "vendor2NamePrompt");
    map.put(378, "vendor3NamePrompt");
    map.put(379, "vendorSupportInfo");
    map.put(380, "datasourceWarehouseName");
    map.put(381, "workgroupWorkbookName");
    map.put(382, "analyticsItemTooltip");
    map.put(383, "dsnName");
    map.put(384, "dsnDriver");
    map.put(385, "dsnServer");
    map.put(386, "dsnPort");
    map.put(387, "dsnDatabase");
    map.put(388, "dsnUsername");
    map.put(389, "valueClassAttr");
    map.put(390, "label");
    // Key 391 ends the 230-id run and pairs with s_corsProxyUrlPrefix, whose name has a leading
    // word absent from the stored text.
    map.put(391, "proxyUrlPrefix");
    // Key 393 follows the gap at 392, and 395 is the next gap, so only 393 and 394 sit between
    // them.
    map.put(393, "dsnPassword");
    map.put(394, "processToken");
    // Keys 396 through 399 are consecutive and are followed by a gap at 400.
    map.put(396, "description");
    map.put(397, "dsClassCaption");
    map.put(398, "formula");
    map.put(399, "messageText");
    // Keys 401 through 407 are consecutive; 408 is absent.
    map.put(401, "datasource");
    map.put(402, "datasourceSource");
    map.put(403, "datasourceTarget");
    map.put(404, "firstDatasource");
    map.put(405, "newDatasource");
    map.put(406, "parametersDatasource");
    map.put(407, "primaryDatasource");
    // Keys 409 through 419 run unbroken; 420 is absent.
    map.put(409, "connectionDatabases");
    map.put(410, "connectionSchemas");
    map.put(411, "connectionWarehouses");
    map.put(412, "dsClasses");
    map.put(413, "possibleChoices");
    map.put(414, "selectionValueList");
    map.put(415, "standardConnections");
    map.put(416, "strings");
    map.put(417, "tableauServerProjectNames");
    map.put(418, "tableCaptions");
    map.put(419, "fileExtensions");
    // Keys 421 through 424 run unbroken; 425 is absent.
    map.put(421, "dataValues");
    map.put(422, "queryBandErrors");
    map.put(423, "queryBandParameters");
    map.put(424, "initialSqlParameters");
    // Key 426 opens the run to 434 and pairs with s_connectionAttributes, whose name spells out
    // the word the stored text shortens.
    map.put(426, "connectionAttrs");
    map.put(427, "connectionProps");
    map.put(428, "dropdownMenuOptions");
    map.put(429, "displayNameMap");
    map.put(430, "lookupTable");
    map.put(431, "stringMap");
    map.put(432, "tableRankingMap");
    // Key 433 pairs with s_wDCAttributes, which likewise spells out the shortened word.
    map.put(433, "wdcAttrs");
    map.put(434, "tableRelevanceParams");
    // Keys 436 and 437 sit between gaps at 435 and 438.
    map.put(436, "connectorAttrs");
    map.put(437, "oauthAttrs");
    // Keys 439 through 448 run unbroken; 449 is absent.
    map.put(439, "actualParameterParameter");
    map.put(440, "dataColumnName");
    map.put(441, "lhsDataColumnName");
    map.put(442, "rhsDataColumnName");
    map.put(443, "fullCubeName");
    map.put(444, "fullVariableName");
    map.put(445, "semanticRole");
    // Key 446 pairs with s_storedProcedureName, which spells out the word the stored text
    // shortens.
    map.put(446, "storedProcName");
    map.put(447, "tableName");
    map.put(448, "sqlObjectTableName");
    // Keys 450 through 458 run unbroken; 459 and 460 are both absent.
    map.put(450, "addedTableNames");
    map.put(451, "coalesceGroupFields");
    map.put(452, "qualifiedNames");
    // Key 453's text contains an underscore, while its constant s_joinFieldAliases does not;
    // lookups by text must keep the underscore.
    map.put(453, "joinField_aliases");
    map.put(454, "joinInfoFields");
    map.put(455, "pivotGroupFields");
    map.put(456, "removedTableNames");
    map.put(457, "storedProcedures");
    map.put(458, "tableNames");
    // Key 461 follows a two-id gap, and from here on the table mostly skips ids, so neighbouring
    // ids often return null.
    map.put(461, "columnName");
    // Key 462 has a two-letter text; its constant is s_fieldName.
    map.put(462, "fn");
    // Keys 464 and 466 each follow a single skipped id.
    map.put(464, "fieldNames");
    map.put(466, "googleSheetThumbnailImage");
    // Key 469 follows a two-id gap at 467 and 468, and keys 469 through 472 are then consecutive.
    map.put(469, "widgetAttrMdwPassword");
    map.put(470, "widgetAttrPassword");
    map.put(471, "datasourcePassword");
    map.put(472, "federatedKeychain");
    // Key 474 pairs with s_dataParameterID, whose name ends with a different word than the stored
    // text.
    map.put(474, "dataParamType");
    // From 474 to 498 the keys step by two, so every odd id in that range returns null.
    map.put(476, "imageIdentifier");
    map.put(478, "dataColumn");
    map.put(480, "namedDataColumn");
    map.put(482, "namedDataColumns");
    map.put(484, "dataTable");
    // Key 486 pairs with s_column, which lacks the stored text's second word.
    map.put(486, "columnContext");
    map.put(488, "connectServerWidgetType");
    // Keys 490, 494 and 496 pair with s_authenticationMode, s_currentAuthOption and
    // s_authOptionList, each spelled more fully than its stored text.
    map.put(490, "authMode");
    map.put(492, "reconnectAuthMode");
    map.put(494, "currAuthOption");
    map.put(496, "authOptions");
    map.put(498, "connectionSpecificationType");
    // Keys 500 to 502 are consecutive after the gap at 499, and 503 is absent.
    map.put(500, "dataType");
    map.put(501, "lhsDataType");
    map.put(502, "rhsDataType");
    map.put(504, "defaultFieldRole");
    map.put(505, "fieldRole");
    map.put(507, "defaultFieldType");
    map.put(508, "fieldType");
    map.put(510, "fieldTypeList");
    map.put(511, "fieldTypeListDetail");
    // Keys 513 through 524 run unbroken; several pair with constants whose names shorten a word,
    // such as s_aggType for key 513.
    map.put(513, "aggregation");
    map.put(514, "defaultAggregation");
    map.put(515, "selectedAggregation");
    // Key 516 pairs with s_forecastAgg and key 517 with s_forecastAutoAgg, whose names share no
    // final word with the stored texts.
    map.put(516, "forecastSummarizeTo");
    map.put(517, "forecastAutoSummarizeTo");
    map.put(518, "forecastAutoRangeUnits");
    map.put(519, "forecastEndOfRangeUnits");
    map.put(520, "forecastNextRangeUnits");
    map.put(521, "sourceAggregation");
    map.put(522, "targetAggregation");
    map.put(523, "derivation");
    map.put(524, "defaultDerivation");
    map.put(526, "aggregateByAggTypes");
    map.put(527, "aggregationValues");
    map.put(528, "sortAggValues");
    map.put(530, "columnClass");
    map.put(532, "datePeriodType");
    map.put(534, "markType");
    map.put(536, "connectionWidgetType");
    // Key 538 pairs with s_tablePillIcon, which drops the stored text's last word.
    map.put(538, "tablePillIconType");
    map.put(540, "enumeratedEntityType");
    // Key 542 pairs with s_pickEntitySearchType, which adds a leading word.
    map.put(542, "entitySearchType");
    map.put(544, "expressionOp");
    map.put(546, "expressionOperatorCaption");
    // Key 548 pairs with s_relationalExperessionOps; the constant's spelling differs from the
    // stored text, which is what matching compares.
    map.put(548, "relationalExpressionOps");
    map.put(549, "hierarchyExpressionOps");
    // Key 551 pairs with s_sortDirection, whose wording differs entirely from the stored text.
    map.put(551, "sortOrder");
    map.put(553, "sortDirectionValues");
    map.put(555, "cubeMetadataCategory");
    map.put(557, "cubeMetadataCategories");
    map.put(559, "googleBasicInfoType");
    map.put(561, "googleAnalyticsDateRangeOptionType");
    map.put(563, "tableCalcType");
    map.put(565, "tableCalcTypeValues");
    map.put(567, "relativeAddress");
    map.put(569, "relativeValues");
    map.put(571, "orderingType");
    // Key 573 is the last id in this block; 574 is not written by either method, so
    // paramNames.get(574) returns null.
    map.put(573, "orderingTypeValues");
  }

  /**
   * AddParams1 writes the upper block, 575 through 813, into the same map after AddParams0 has
   * run. Its keys rise strictly and start above AddParams0's highest key, so the two blocks share
   * no id and neither overwrites the other; a key placed in both would keep this method's value,
   * because it runs second. Splitting the puts across two methods keeps each body smaller, and the
   * JVM limits a single method's bytecode to 64 KB.
   */
  private static void AddParams1(final Map<Integer,String> map) {
    // Keys 575 through 581 step by two, so 576, 578 and 580 return null.
    map.put(575, "operationType");
    map.put(577, "operationTypes");
    map.put(579, "dashboardButtonType");
    map.put(581, "dashboardButtonBehaviour");
    map.put(582, "dashboardObjectIconData");
    map.put(584, "zoneFriendlyNameEditSource");
    map.put(586, "anchorType");
    map.put(588, "anchorPoint");
    map.put(590, "categoricalBinItemType");
    map.put(592, "valueDomainType");
    map.put(594, "valueDomainTypes");
    map.put(596, "tooltipMode");
    // Key 598 pairs with s_selectionRelaxationOption, which adds a final word to the stored text.
    map.put(598, "selectionRelaxation");
    // Keys 600 to 604 are consecutive and pair with s_aliasedValue, s_firstAliasedValue,
    // s_maximumRange, s_minimumRange and s_secondAliasedValue, whose names differ from the texts
    // in word order or spelling.
    map.put(600, "valueAlias");
    // Keys 601 and 604 are spelled differently from their constants' names; the exact stored text
    // is what equality checks compare.
    map.put(601, "firstAlisedValue");
    map.put(602, "maximumRangeValue");
    map.put(603, "minimumRangeValue");
    map.put(604, "secondAlisedValue");
    map.put(606, "aliasedSelectionList");
    // Key 607 pairs with s_aliasedValues, whose words run in the opposite order to the stored
    // text.
    map.put(607, "valuesAliases");
    // Keys 609 and 611 pair with s_authenticationInfos and s_connectionWidgetParams, both worded
    // differently from the stored texts.
    map.put(609, "authInfo");
    map.put(611, "widgetConnectionParams");
    map.put(613, "connectionSettings");
    map.put(615, "modularConnectionSettings");
    // Key 617 pairs with s_reconnectAuthenticationSettings, which spells out a word the stored
    // text shortens.
    map.put(617, "reconnectAuthSettings");
    map.put(619, "cubeConnectionSpecificationOption");
    map.put(621, "cubeConnectionSpecificationOptions");
    map.put(623, "cubeConnectionSpecification");
    map.put(625, "connectionSettingsOption");
    map.put(627, "connectionSettingsOptions");
    map.put(629, "connTypeToDriverInfoMapping");
    map.put(631, "connTypeToDriverInfoMappings");
    map.put(633, "transportTypeConfig");
    map.put(635, "transportTypeConfigs");
    map.put(637, "connTypeToAuthOptionMapping");
    map.put(639, "connTypeToAuthOptionMappings");
    map.put(641, "dsnSettingsOption");
    map.put(643, "dsnSettingsOptions");
    // Key 646 follows a two-id gap at 644 and 645 and pairs with s_databaseVariableAttributes,
    // which adds a leading word.
    map.put(646, "variableAttributes");
    map.put(648, "stringCollation");
    map.put(650, "databaseEnumeration");
    map.put(652, "schemaEnumeration");
    map.put(654, "calendarTypeEnum");
    map.put(656, "standardConnectionEnumeration");
    map.put(658, "storedProcedureEnumeration");
    map.put(660, "tableEnumeration");
    map.put(662, "warehouseEnumeration");
    map.put(664, "slowMetadataSchemaList");
    map.put(666, "slowMetadataTableList");
    map.put(668, "cubeCatalog");
    map.put(670, "cubeCatalogs");
    map.put(672, "cubeCatalogEnumeration");
    map.put(674, "cube");
    map.put(676, "cubes");
    map.put(678, "cubeEnumeration");
    map.put(680, "googleAnalyticsBasicItem");
    // Keys 682 to 685 are consecutive, an exception to the step of two that most of this block
    // keeps.
    map.put(682, "gaMeasureSets");
    map.put(683, "googleAnalyticsViews");
    map.put(684, "googleAnalyticsProperties");
    map.put(685, "googleAnalyticsAccounts");
    map.put(687, "googleAnalyticsComplexItem");
    map.put(689, "googleAnalyticsPossibleDimensions");
    map.put(690, "googleAnalyticsPossibleMeasures");
    map.put(691, "googleAnalyticsPossibleSegments");
    map.put(692, "googleAnalyticsSelectedDimensions");
    map.put(693, "googleAnalyticsSelectedMeasures");
    map.put(695, "googleAnalyticsDateRangeOption");
    map.put(697, "googleAnalyticsDateRangeOptions");
    map.put(699, "googleAnalyticsEndDate");
    map.put(700, "googleAnalyticsStartDate");
    map.put(702, "googleAnalyticsDateRange");
    map.put(704, "googleAnalyticsQueryPartitioning");
    map.put(706, "gaConnectionDescription");
    map.put(708, "googleSheetItem");
    map.put(710, "googleSheetItems");
    map.put(712, "googleSheetsList");
    map.put(714, "googleSheetPane");
    map.put(716, "tableauServerConnectionDescription");
    map.put(718, "initialSqlPresModel");
    map.put(720, "queryBandingPresModel");
    map.put(722, "slowMetadata");
    // Keys 724 and 725 pair with constants whose names add a final word that the stored texts
    // lack.
    map.put(724, "slowMetadataSchemaSearch");
    map.put(725, "slowMetadataTableSearch");
    map.put(727, "tableauServerProjectsPresmodel");
    map.put(729, "tableauServerDataSourcePresmodel");
    map.put(731, "tableauServerDataSourcePresmodels");
    map.put(733, "tableauServerDataSourcesPresmodel");
    map.put(735, "tableauServerDataPresmodel");
    // Keys 737 to 745 step by two and pair with constants that add a final word the stored texts
    // lack.
    map.put(737, "storedProcedureParameter");
    map.put(739, "storedProcedureParameters");
    map.put(741, "storedProcedureParametersStruct");
    map.put(743, "storedProcedureParameterDataType");
    map.put(745, "storedProcedureParameterDataTypes");
    map.put(747, "customSqlInfo");
    map.put(749, "connectionTableInfo");
    map.put(751, "tableInfos");
    map.put(753, "connectionDescription");
    map.put(755, "connectionDescriptionSummary");
    map.put(757, "connectionDescriptionSummaries");
    map.put(759, "dataSourceParserValidationMode");
    map.put(761, "oauthConfigInfo");
    map.put(763, "oauthConfigInfos");
    map.put(765, "oauthCredentialTypeInfo");
    map.put(767, "oauthCredentialTypeInfos");
    map.put(769, "oauthSettings");
    map.put(771, "credentialTypePropertiesFlag");
    map.put(773, "credentialTypePropertiesFlags");
    map.put(775, "connectionTypeEnum");
    map.put(777, "connectorType");
    map.put(779, "connectionTypeCategory");
    map.put(781, "connectionTypeGroup");
    map.put(783, "pdfPagePicker");
    // Key 785 pairs with s_simpleConnectionDescriptionPresModel, which adds a final word.
    map.put(785, "simpleConnectionDescription");
    map.put(787, "promptVariable");
    map.put(789, "promptVariables");
    map.put(791, "variablePromptDialog");
    map.put(793, "variableValueOperation");
    map.put(795, "variableValueOperations");
    map.put(797, "variableValue");
    map.put(799, "variableValues");
    map.put(801, "serverVariableValue");
    map.put(803, "editableVariableValue");
    map.put(805, "serverVariableMetadata");
    map.put(807, "tableCleaningPresModel");
    map.put(809, "connectionTypePresModel");
    map.put(811, "connectionTypes");
    // Key 813 is the highest id in the table, so paramNames.get(814) and anything above return
    // null.
    map.put(813, "connectionTypeGroupPresModel");
  }

  // @formatter:on

  private static Map<Integer, String> CreateParamsNameMap() {
    // A HashMap with default capacity grows several times while over six hundred entries are
    // added; the cost is paid once, during class initialization.
    final Map<Integer, String> ret = new HashMap<>();
    // The lower block goes in first; since the blocks share no key, swapping these two calls would
    // give the same map.
    AddParams0(ret);
    // Runs after AddParams0, so for any key placed in both methods this block's value would
    // remain.
    AddParams1(ret);

    // The filled map is handed back for storing in paramNames; no other reference to it is kept
    // here.
    return ret;
  }

  /**
   * Set once while the class initializes, after which class-initialization rules make the full map
   * visible to every thread that uses the class. Lookups take an Integer key, so
   * paramNames.get(601) returns the stored text and paramNames.get(599) returns null; a Long key,
   * such as 601L, never equals an Integer key and always returns null.
   */
  public static final Map<Integer, String> paramNames = CreateParamsNameMap();

  /**
   * The s_ constants are compile-time constants, so javac copies their texts into the classes that
   * use them; a changed text here reaches those classes only when they are recompiled. None of
   * them is read by the map code above, which uses its own literals; this one equals the text
   * stored under key 14.
   */
  public final static String s_allowCustomDatabase = "allowCustomDatabase";
  public final static String s_allowCustomSchema = "allowCustomSchema";
  /**
   * Equals the text under key 16; the constant's name capitalizes the abbreviation, but the value
   * does not, and only the value is compared.
   */
  public final static String s_allowCustomSQL = "allowCustomSql";
  public final static String s_allowCustomSQLWithoutSchema = "allowCustomSqlWithoutSchema";
  public final static String s_allowPreviewData = "allowPreviewData";
  /**
   * Equals the text under key 19, though the name shortens the last word.
   */
  public final static String s_allowStoredProc = "allowStoredProcedure";
  public final static String s_allowUnion = "allowUnion";
  /**
   * Equals key 21's text; the name's leading word has no counterpart in the value.
   */
  public final static String s_animationShowWarning = "showWarning";
  public final static String s_areVariablesVisible = "areVariablesVisible";
  /**
   * Equal to the texts under keys 23 and 24, whose wording differs from these two names.
   */
  public final static String s_attrLegacyConnection = "widgetAttrLegacy";
  public final static String s_attrReadUncommitted = "widgetAttrReadUncommittedData";
  public final static String s_attrRequireSSL = "widgetAttrRequireSsl";
  public final static String s_attrRequireEncryption = "widgetAttrRequireEncryption";
  public final static String s_bool = "bool";
  public final static String s_canPartition = "canPartition";
  public final static String s_canRecommendDataSources = "canRecommendDatasources";
  public final static String s_canRecommendTables = "canRecommendTables";
  public final static String s_checkPermissions = "checkPermissions";
  public final static String s_databaseNameOptional = "databaseNameOptional";
  /**
   * Equals key 33's text.
   */
  public final static String s_databaseWHOptional = "databaseWarehouseOptional";
  public final static String s_doValidation = "doValidation";
  /**
   * Equals key 35's text, which shares no words with this name.
   */
  public final static String s_doneLoadingAllSheets = "googleSheetDoneLoading";
  public final static String s_gABasicItemsEnabled = "gaBasicItemsEnabled";
  public final static String s_gADimensionMeasuresEnabled = "gaDimensionsMeasuresEnabled";
  public final static String s_gAFiltersEnabled = "gaFiltersEnabled";
  public final static String s_hasDatabase = "hasDatabase";
  public final static String s_hasDataLoss = "hasDataLoss";
  public final static String s_hasFastMetadata = "hasFastMetadata";
  public final static String s_hasNewlyDiscoveredSchema = "hasNewlyDiscoveredSchema";
  public final static String s_hasPermissions = "hasPermissions";
  public final static String s_hasSchema = "hasSchema";
  public final static String s_hasSchemaCount = "hasSchemaCount";
  public final static String s_hasTables = "hasTables";
  public final static String s_hasUncommittedChanges = "hasUncommittedChanges";
  public final static String s_hasWarehouse = "hasWarehouse";
  public final static String s_hasWarning = "hasWarning";
  public final static String s_isCalculated = "isCalculated";
  public final static String s_isImageCentered = "isImageCentered";
  /**
   * Equals key 52's text.
   */
  public final static String s_isConnectedToDataSource = "isConnectedDatasource";
  public final static String s_isConvertedSQL = "isConvertedSql";
  public final static String s_isDisabledDataConnection = "isDisabledDataConnection";
  public final static String s_isDriverInstalled = "isDriverInstalled";
  public final static String s_isEditable = "isEditable";
  public final static String s_isEditing = "isEditing";
  public final static String s_isEnabled = "isEnabled";
  public final static String s_isFinishedConnecting = "isFinishedConnecting";
  public final static String s_isHidden = "isHidden";
  public final static String s_isInitialSqlSupported = "isInitialSqlSupported";
  public final static String s_isInitialSqlVisible = "isInitialSqlVisible";
  public final static String s_isMultiTable = "isMultiTable";
  public final static String s_isNewCustomSQL = "isNewCustomSql";
  /**
   * Equals key 65's text, which shortens the name's last word.
   */
  public final static String s_isNewDataSource = "isNewDataSrc";
  public final static String s_isPublishedFederated = "isPublishedFederated";
  public final static String s_isReplacingObject = "isReplacingObject";
  public final static String s_isReplacingTable = "isReplacingTable";
  public final static String s_isRequired = "isRequired";
  public final static String s_isSampled = "isSampled";
  public final static String s_isSchemaMemberNewlyDiscovered = "isSchemaMemberNewlyDiscovered";
  public final static String s_isImageScaled = "isImageScaled";
  /**
   * Equals key 73's text, which keeps the f in lower case despite the name's capital F.
   */
  public final static String s_isSlowFast = "isSlowfast";
  public final static String s_isSupported = "isSupported";
  public final static String s_isQueryBandingSupported = "isQueryBandingSupported";
  public final static String s_isTableSelectionVisible = "isTableSelectionVisible";
  public final static String s_isTableauServerDatasource = "isTableauServerDatasource";
  public final static String s_isTableauServerDatasourceConnectable = "isTableauServerDatasourceConnectable";
  /**
   * Declared across two lines; equals the text under key 79.
   */
  public final static String s_isTableauServerDatasourceDownloadable =
      "isTableauServerDatasourceDownloadable";
  public final static String s_isTwoValued = "isTwoValued";
  public final static String s_isUserEditable = "isUserEditable";
  public final static String s_isUserPrompted = "isUserPrompted";
  public final static String s_isValidArklang = "isValidArklang";
  public final static String s_isVisible = "isVisible";
  public final static String s_needFlatten = "needFlatten";
  /**
   * Equals key 86's text.
   */
  public final static String s_sSLRequiresCertificate = "sslRequiresCertificate";
  public final static String s_schemaOptional = "schemaOptional";
  public final static String s_serviceNameOptional = "serviceNameOptional";
  public final static String s_shouldClearSheetStyle = "shouldClearSheetStyle";
  /**
   * Equals key 90's text.
   */
  public final static String s_shouldWarnForCrossSchemaJoins = "shouldWarnCrossSchemaJoins";
  public final static String s_showAddParameter = "showAddParameter";
  public final static String s_showBrowseButton = "showBrowseButton";
  public final static String s_showConnectionPrompt = "showConnectionPrompt";
  public final static String s_showDBBrowseButton = "showDbBrowseButton";
  /**
   * Equal to the texts under keys 95 and 96, each shorter than the constant's name suggests.
   */
  public final static String s_showDBNamePrompt = "showDbPrompt";
  public final static String s_showDBWHNamePrompt = "showDbwhPrompt";
  public final static String s_showGalleryConnectors = "showGalleryConnectors";
  public final static String s_showHighlighter = "showHighlighter";
  public final static String s_showImportSSLCertLabel = "showImportSslcertLabel";
  public final static String s_showPortPrompt = "showPortPrompt";
  public final static String s_showSSLCheckbox = "showSslCheckbox";
  public final static String s_showDriverConfig = "showDriverConfig";
  public final static String s_showClientSSLBox = "showClientSslBox";
  public final static String s_showEncryptionCheckbox = "showEncryptionCheckbox";
  public final static String s_showHTTPPath = "showHttpPath";
  /**
   * Equal to the texts under keys 106 and 107.
   */
  public final static String s_showServerNamePrompt = "showServerPrompt";
  public final static String s_showServiceNamePrompt = "showServicePrompt";
  public final static String s_showUncommittedDataCheckbox = "showUncommittedDataCheckbox";
  public final static String s_showVendor1NamePrompt = "showVendor1Prompt";
  public final static String s_showVendor2NamePrompt = "showVendor2Prompt";
  public final static String s_showVendor3NamePrompt = "showVendor3Prompt";
  public final static String s_showVendorSupportInfo = "showVendorSupportInfo";
  public final static String s_showInstanceUrlPrompt = "showInstanceUrlPrompt";
  public final static String s_singleTableMode = "singleTableMode";
  public final static String s_supportsCustomDomain = "supportsCustomDomain";
  public final static String s_supportsGenericAuth = "supportsGenericAuth";
  public final static String s_supportsMultipleValues = "supportsMultipleValues";
  public final static String s_tableauServerFetchAscending = "tableauServerFetchAscending";
  public final static String s_usesRadioButton = "usesRadioButton";
  public final static String s_valid = "valid";
  public final static String s_vendor1NameOptional = "vendor1NameOptional";
  public final static String s_vendor2NameOptional = "vendor2NameOptional";
  public final static String s_vendor3NameOptional = "vendor3NameOptional";
  public final static String s_bigQueryLegacySQLCheckStatus =
      "datasourceBigqueryLegacySqlCheckStatus";
  public final static String s_hasBigQueryLegacySQLCheck = "datasourceBigqueryLegacySqlCheck";
  public final static String s_isColumn = "isColumn";
  public final static String s_isLicensed = "isLicensed";
  public final static String s_hasDriver = "hasDriver";
  /**
   * Equal to the texts under keys 129 and 130, reworded in the names.
   */
  public final static String s_pointerEventsShouldBeSetToAuto = "pointerEventsAuto";
  public final static String s_isTransparentForMouseEvents = "mouseEventsTransparent";
  public final static String s_zoneIdsVisibilityMap = "zoneIdsVisibilityMap";
  public final static String s_autoFetchLimit = "autoFetchLimit";
  public final static String s_connectionType = "connectionType";
  public final static String s_firstValueIndex = "firstValueIndex";
  public final static String s_secondValueIndex = "secondValueIndex";
  public final static String s_iconId = "iconId";
  public final static String s_selectedCatalogIndex = "selectedCatalogIndex";
  public final static String s_selectedCubeIndex = "selectedCubeIndex";
  public final static String s_selectedGAAccountIndex = "selectedGaAccountIndex";
  public final static String s_selectedGAMeasureSetIndex = "selectedGaMeasureSetIndex";
  public final static String s_selectedGAPropertyIndex = "selectedGaPropertyIndex";
  public final static String s_selectedGASegmentIndex = "selectedGaSegmentIndex";
  public final static String s_selectedGAViewIndex = "selectedGaViewIndex";
  public final static String s_selectedGoogleSheetIndex = "selectedGoogleSheetIndex";
  public final static String s_selectedOptionIndex = "selectedOptionIndex";
  public final static String s_slowMetadataCount = "slowMetadataCount";
  public final static String s_tableauServerFetchSortBy = "tableauServerFetchSort";
  public final static String s_actualParameterOrdinal = "actualParameterOrdinal";
  public final static String s_actualParameterType = "actualParameterType";
  /**
   * Equals key 153's text.
   */
  public final static String s_charSetID = "charsetId";
  public final static String s_connectorGalleryId = "connectorGalleryId";
  public final static String s_count = "count";
  public final static String s_dataSourceOrdinal = "datasourceOrdinal";
  public final static String s_filterCount = "filterCount";
  public final static String s_variablesCount = "variablesCount";
  /**
   * Equals key 159's text.
   */
  public final static String s_buttonActiveVisualStateIndex = "activeVisualStateIndex";
  public final static String s_valueIndex = "valueIndex";
  public final static String s_actualParameterDisplayName = "actualParameterDisplayName";
  public final static String s_actualParameterName = "actualParameterName";
  public final static String s_actualParameterValue = "actualParameterValue";
  public final static String s_actualParameterTypeValue = "actualParameterTypeValue";
  public final static String s_actualParameterTypeName = "actualParameterTypeName";
  public final static String s_addOrRemoveCalculations = "addOrRemoveCalculations";
  public final static String s_addVariableLabel = "addVariableLabel";
  public final static String s_addVariableTooltip = "addVariableTooltip";
  public final static String s_alias = "alias";
  public final static String s_animationHelpUri = "animationHelpUri";
  public final static String s_athenaUrl = "athenaUrl";
  public final static String s_attrAPIVersion = "attrApiVersion";
  /**
   * Equals key 174's text, ending in a lower-case t unlike the name.
   */
  public final static String s_attrAuthType = "widgetAttrAuthtype";
  public final static String s_attrConnectionData = "attrConnectionData";
  public final static String s_attrConnectionName = "attrConnectionName";
  public final static String s_attrConnectionType = "widgetAttrConnectiontype";
  public final static String s_attrConnectionURL = "attrConnectionUrl";
  public final static String s_attrCubeSpecificationId = "widgetAttrCubeSpecificationId";
  public final static String s_attrCubeSpecificationValue = "widgetAttrCubeSpecificationValue";
  public final static String s_attrDSN = "widgetAttrDsn";
  public final static String s_attrDatabase = "widgetAttrDb";
  public final static String s_attrDatabaseWarehouse = "widgetAttrDbwh";
  public final static String s_attrDriver = "widgetAttrDriver";
  public final static String s_attrFilename = "widgetAttrFilename";
  public final static String s_attrHTTPPath = "widgetAttrHttpPath";
  public final static String s_attrIncrementalRefreshKey = "attrIncrementalRefreshKey";
  public final static String s_attrKerberosHost = "widgetAttrKerberosHost";
  public final static String s_attrKerberosRealm = "widgetAttrKerberosRealm";
  public final static String s_attrKerberosService = "widgetAttrKerberosService";
  public final static String s_attrLastRecordToken = "attrLastRecordToken";
  public final static String s_attrMDWPath = "widgetAttrMdwPath";
  public final static String s_attrMDWUsername = "widgetAttrMdwUsername";
  public final static String s_attrODBCPrompt = "widgetAttrOdbcPrompt";
  public final static String s_attrODBCStringExtras = "widgetAttrOdbcStringExtras";
  public final static String s_attrPort = "widgetAttrPort";
  public final static String s_attrSAPClient = "widgetAttrSapClient";
  public final static String s_attrSAPLanguage = "widgetAttrSapLanguage";
  /**
   * Equals key 199's text.
   */
  public final static String s_attrEdition = "widgetAttrSslEdition";
  public final static String s_attrSAMLIdP = "widgetAttrSamlIdp";
  public final static String s_attrInstanceUrl = "widgetAttrInstanceUrl";
  public final static String s_attrSSODomain = "widgetAttrSsoDomain";
  public final static String s_attrSSLCert = "widgetAttrSslCert";
  public final static String s_attrSSLClientCert = "widgetAttrSslClientCert";
  public final static String s_attrSSLClientKey = "widgetAttrSslClientKey";
  public final static String s_attrSSLClientCertFile = "widgetAttrSslClientCertFile";
  public final static String s_attrSSLClientKeyFile = "widgetAttrSslClientKeyFile";
  public final static String s_attrScriptVersion = "attrScriptVersion";
  public final static String s_attrServer = "widgetAttrServer";
  public final static String s_attrService = "widgetAttrService";
  public final static String s_attrVendor1 = "widgetAttrVendor1";
  public final static String s_attrVendor2 = "widgetAttrVendor2";
  public final static String s_attrVendor3 = "widgetAttrVendor3";
  /**
   * Equals key 214's text.
   */
  public final static String s_attrJDBCUrl = "widgetAttrJdbcurl";
  public final static String s_attrJDBCProperties = "widgetAttrJdbcproperties";
  public final static String s_attrDialect = "widgetAttrDialect";
  /**
   * Equals key 217's text, shorter than the name's last word.
   */
  public final static String s_attrUsername = "widgetAttrUser";
  public final static String s_authenticationPrompt = "authenticationPrompt";
  public final static String s_buttonClickAction = "buttonClickAction";
  public final static String s_buttonClickActionMetadata = "buttonClickActionMetadata";
  public final static String s_buttonCaption = "buttonCaption";
  public final static String s_buttonEffectiveCaption = "buttonEffectiveCaption";
  public final static String s_buttonConfigCallback = "buttonConfigCallback";
  public final static String s_buttonConfigDialogActionHeaderText = "buttonConfigDialogActionHeaderText";
  public final static String s_buttonImageFile = "buttonImageFile";
  public final static String s_buttonImagePath = "buttonImagePath";
  public final static String s_buttonImagePathKey = "buttonImagePathKey";
  /**
   * Equals key 228's text, which adds a word.
   */
  public final static String s_buttonTooltip = "buttonTooltipText";
  public final static String s_caption = "caption";
  public final static String s_catalogListPrompt = "catalogListPrompt";
  public final static String s_catalogName = "catalogName";
  public final static String s_catalogSearchTerm = "catalogSearchTerm";
  /**
   * Equal to the texts under keys 233 and 234, both longer than these names.
   */
  public final static String s_category = "itemCategory";
  public final static String s_className = "classNameForCleaning";
  public final static String s_cloudFileClassName = "cloudFileClassName";
  public final static String s_cloudFileExtension = "cloudFileExtension";
  public final static String s_cloudFileId = "cloudFileId";
  public final static String s_cloudFileRequestURL = "cloudFileRequestUrl";
  public final static String s_cloudFileStorageProvider = "cloudFileStorageProvider";
  /**
   * Equals key 240's text.
   */
  public final static String s_configName = "connectionConfigName";
  public final static String s_connectionCaption = "connectionCaption";
  public final static String s_connectionDescriptionLabel = "connectionDescriptionLabel";
  public final static String s_connectionDialogJson = "connectionDialogJson";
  /**
   * Equals key 244's text.
   */
  public final static String s_connectionClass = "connectionClassName";
  public final static String s_connectionName = "connectionName";
  public final static String s_connectionOptionName = "connectionOptionName";
  public final static String s_connectionSpecificationTitle = "connectionSpecificationTitle";
  public final static String s_connectionTypeLabel = "connectionTypeLabel";
  public final static String s_connectionURI = "connectionUri";
  public final static String s_connectorTacoFileName = "connectorTacoFileName";
  public final static String s_cubeDescription = "cubeDescription";
  public final static String s_cubeLastUpdated = "cubeLastUpdated";
  public final static String s_cubeListPrompt = "cubeListPrompt";
  public final static String s_cubeName = "cubeName";
  public final static String s_cubeSearchTerm = "cubeSearchTerm";
  public final static String s_currentText = "currentText";
  public final static String s_customSplitStringSeparator = "customSplitStringSeparator";
  public final static String s_datasourceId = "datasourceId";
  public final static String s_dBNamePrompt = "dbNamePrompt";
  public final static String s_dBWHNamePrompt = "dbWarehouseNamePrompt";
  public final static String s_displayValue = "displayValue";
  /**
   * Equals key 262's text, which adds a leading word absent from this name.
   */
  public final static String s_databaseName = "datasourceDatabaseName";
  public final static String s_databaseNote = "databaseNote";
  public final static String s_deleteVariableTooltip = "deleteVariableTooltip";
  public final static String s_dialogTitle = "dialogTitle";
  public final static String s_dragLabel = "dragLabel";
  public final static String s_driverMissingInfo = "driverMissingInfo";
  public final static String s_editWidgetHeader = "editWidgetHeader";
  public final static String s_editWidgetInstruction = "editWidgetInstruction";
  public final static String s_effectiveDateRange = "effectiveDateRange";
  public final static String s_firstValue = "firstValue";
  public final static String s_fromLabel = "fromLabel";
  public final static String s_galleryURL = "galleryUrl";
  public final static String s_googleSheetCreatedTime = "googleSheetCreatedTime";
  public final static String s_googleSheetId = "googleSheetId";
  public final static String s_googleSheetLastModifiedTime = "googleSheetLastModifiedTime";
  public final static String s_googleSheetLastModifyingUser = "googleSheetLastModifyingUser";
  public final static String s_googleSheetLastViewedByUserTime =
      "googleSheetLastViewedByUserTime";
  public final static String s_googleSheetMimeType = "googleSheetMimeType";
  public final static String s_googleSheetName = "googleSheetName";
  public final static String s_googleSheetOwner = "googleSheetOwner";
  public final static String s_googleSheetThumbnailLink = "googleSheetThumbnailLink";
  public final static String s_googleSheetThumbnailId = "googleSheetThumbnailId";
  public final static String s_googleSheetThumbnailLocalPath = "googleSheetThumbnailLocalPath";
  public final static String s_googleSheetWebViewLink = "googleSheetWebViewLink";
  public final static String s_googleSheetsListErrorMessage =
      "googleSheetsListErrorMessage";
  public final static String s_iconIdentifier = "iconIdentifier";
  public final static String s_imageFileDisplayName = "imageFileDisplayName";
  public final static String s_initialSQL = "initialSql";
  public final static String s_instructions = "instructions";
  /**
   * Equal to the texts under keys 291 to 293.
   */
  public final static String s_iSODate = "isoDate";
  public final static String s_iSOEndDate = "isoEndDate";
  public final static String s_iSOStartDate = "isoStartDate";
  /**
   * Equals key 294's text.
   */
  public final static String s_isolationLevel = "datasourceIsolationLevel";
  public final static String s_itemDescription = "itemDescription";
  public final static String s_itemId = "itemId";
  public final static String s_kerberosHost = "datasourceKerberosHost";
  public final static String s_kerberosRealm = "datasourceKerberosRealm";
  public final static String s_kerberosService = "datasourceKerberosService";
  public final static String s_learnMoreUri = "learnMoreUri";
  public final static String s_listViewNameLabel = "listViewNameLabel";
  public final static String s_listViewValueLabel = "listViewValueLabel";
  public final static String s_name = "name";
  public final static String s_oAuthConfigId = "oauthConfigId";
  public final static String s_operationName = "operationName";
  public final static String s_optionId = "optionId";
  public final static String s_partitioningButtonLabel = "partitioningButtonLabel";
  public final static String s_partitioningButtonTooltip = "partitioningButtonTooltip";
  /**
   * Equals key 309's text.
   */
  public final static String s_partitioningText = "queryPartitioningText";
  public final static String s_pdfStartPage = "pdfStartPage";
  public final static String s_pdfEndPage = "pdfEndPage";
  public final static String s_productEdition = "productEdition";
  public final static String s_productVersion = "productVersion";
  public final static String s_productLanguageCode = "productLanguageCode";
  public final static String s_portPrompt = "portPrompt";
  public final static String s_promptText = "promptText";
  public final static String s_queryBanding = "queryBanding";
  public final static String s_queryText = "queryText";
  public final static String s_recommendationUUID = "recommendationUuid";
  public final static String s_requiredVariableMessage = "requiredVariableMessage";
  /**
   * Equal to the texts under keys 321 to 323.
   */
  public final static String s_sQLQuery = "sqlQuery";
  public final static String s_sQLQueryForWebDisplay = "sqlQueryForWebDisplay";
  public final static String s_sQLQueryTokenized = "sqlQueryTokenized";
  public final static String s_schemaComboFallbackText = "schemaComboFallbackText";
  public final static String s_schemaLabel = "schemaLabel";
  public final static String s_schemaMemberGlobalName = "schemaMemberGlobalName";
  public final static String s_parentSchemaGlobalName = "parentSchemaGlobalName";
  /**
   * Equals key 328's text; s_server and s_service below likewise equal keys 332 and 334.
   */
  public final static String s_schemaName = "datasourceSchemaName";
  public final static String s_scriptText = "scriptText";
  public final static String s_secondaryWhiteList = "secondaryWhiteList";
  public final static String s_secondValue = "secondValue";
  public final static String s_server = "datasourceServer";
  public final static String s_serverNamePrompt = "serverNamePrompt";
  public final static String s_service = "datasourceService";
  /**
   * Equals key 335's text.
   */
  public final static String s_serviceNamePrompt = "servicePrompt";
  public final static String s_sheetFormatting = "sheetFormatting";
  public final static String s_siteId = "siteId";
  public final static String s_slowMetadataSearchTerm = "slowMetadataSearchTerm";
  public final static String s_standardConnectionName = "datasourceStandardConnectionName";
  public final static String s_standardConnectionPlaceholderText =
      "standardConnectionPlaceholderText";
  public final static String s_storedProcedureParameterTitle = "storedProcedureParameterTitle";
  public final static String s_tableAlias = "tableAlias";
  public final static String s_rightTableAlias = "rightTableAlias";
  public final static String s_tableCaption = "tableCaption";
  public final static String s_tableCollectionName = "tableCollectionName";
  public final static String s_tablePlaceholderText = "tablePlaceholderText";
  public final static String s_tableRanking = "tableRanking";
  /**
   * Equals key 348's text, with a lower-case k.
   */
  public final static String s_tableSortKey = "tableSortkey";
  public final static String s_tableTooltip = "tableTooltip";
  public final static String s_tableToReplace = "tableToReplace";
  public final static String s_tableWarningMessage = "tableWarningMessage";
  public final static String s_tableauServerDatasourceDescription =
      "tableauServerDatasourceDescription";
  public final static String s_tableauServerDatasourceLastExtract =
      "tableauServerDatasourceLastExtract";
  public final static String s_tableauServerDatasourceModified =
      "tableauServerDatasourceModified";
  public final static String s_tableauServerDatasourceOwner = "tableauServerDatasourceOwner";
  public final static String s_tableauServerDatasourcePath = "tableauServerDatasourcePath";
  public final static String s_tableauServerFetchSearchQuery =
      "tableauServerFetchSearchQuery";
  public final static String s_tableauServerName = "tableauServerName";
  public final static String s_tableauServerProjectName = "tableauServerProjectName";
  public final static String s_tableauServerUsername = "tableauServerUsername";
  public final static String s_telemetryID = "telemetryId";
  public final static String s_toLabel = "toLabel";
  public final static String s_tooltipValue = "tooltipValue";
  /**
   * Equals key 364's text.
   */
  public final static String s_dSClass = "dsClass";
  public final static String s_transportType = "transportType";
  public final static String s_transportTypeName = "transportTypeName";
  public final static String s_valuesTableHeader = "valuesTableHeader";
  public final static String s_valuesTableHeader2 = "valuesTableHeader2";
  /**
   * Equals key 369's text.
   */
  public final static String s_valueStr = "valueString";
  public final static String s_variableDescription = "variableDescription";
  public final static String s_variableDisplayName = "variableDisplayName";
  public final static String s_variableGUID = "variableGuid";
  public final static String s_vendor1 = "datasourceVendor1";
  public final static String s_vendor2 = "datasourceVendor2";
  public final static String s_vendor3 = "datasourceVendor3";
  public final static String s_vendor1NamePrompt = "vendor1NamePrompt";
  public final static String s_vendor2NamePrompt = "vendor2NamePrompt";
  public final static String s_vendor3NamePrompt = "vendor3NamePrompt";
  public final static String s_vendorSupportInfo = "vendorSupportInfo";
  public final static String s_warehouseName = "datasourceWarehouseName";
  public final static String s_workgroupWorkbookName = "workgroupWorkbookName";
  public final static String s_analyticsItemTooltip = "analyticsItemTooltip";
  public final static String s_dsnName = "dsnName";
  public final static String s_dsnDriver = "dsnDriver";
  public final static String s_dsnServer = "dsnServer";
  public final static String s_dsnPort = "dsnPort";
  public final static String s_dsnDatabase = "dsnDatabase";
  public final static String s_dsnUsername = "dsnUsername";
  public final static String s_valueClassAttr = "valueClassAttr";
  public final static String s_label = "label";
  /**
   * Equals key 391's text, the last id of the 230-id run.
   */
  public final static String s_corsProxyUrlPrefix = "proxyUrlPrefix";
  /**
   * Equals key 393's text; the id just below it is unmapped.
   */
  public final static String s_dsnPassword = "dsnPassword";
  public final static String s_processToken = "processToken";
  public final static String s_description = "description";
  public final static String s_dSClassCaption = "dsClassCaption";
  public final static String s_formula = "formula";
  public final static String s_messageText = "messageText";
  public final static String s_datasource = "datasource";
  public final static String s_datasourceSource = "datasourceSource";
  public final static String s_datasourceTarget = "datasourceTarget";
  public final static String s_firstDatasource = "firstDatasource";
  public final static String s_newDatasource = "newDatasource";
  public final static String s_parametersDatasource = "parametersDatasource";
  public final static String s_primaryDatasource = "primaryDatasource";
  public final static String s_connectionDatabases = "connectionDatabases";
  public final static String s_connectionSchemas = "connectionSchemas";
  public final static String s_connectionWarehouses = "connectionWarehouses";
  public final static String s_dSClasses = "dsClasses";
  public final static String s_possibleChoices = "possibleChoices";
  public final static String s_selectionValueList = "selectionValueList";
  public final static String s_standardConnections = "standardConnections";
  public final static String s_strings = "strings";
  public final static String s_tableauServerProjectNames = "tableauServerProjectNames";
  public final static String s_tableCaptions = "tableCaptions";
  public final static String s_fileExtensions = "fileExtensions";
  public final static String s_dataValues = "dataValues";
  public final static String s_queryBandErrors = "queryBandErrors";
  public final static String s_queryBandParameters = "queryBandParameters";
  public final static String s_initialSQLParameters = "initialSqlParameters";
  /**
   * Equals key 426's text, which shortens the name's last word.
   */
  public final static String s_connectionAttributes = "connectionAttrs";
  public final static String s_connectionProps = "connectionProps";
  public final static String s_dropdownMenuOptions = "dropdownMenuOptions";
  public final static String s_displayNameMap = "displayNameMap";
  public final static String s_lookupTable = "lookupTable";
  public final static String s_stringMap = "stringMap";
  public final static String s_tableRankingMap = "tableRankingMap";
  /**
   * Equals key 433's text.
   */
  public final static String s_wDCAttributes = "wdcAttrs";
  public final static String s_tableRelevanceParams = "tableRelevanceParams";
  public final static String s_connectorAttributes = "connectorAttrs";
  public final static String s_oAuthAttrs = "oauthAttrs";
  public final static String s_actualParameterParameter = "actualParameterParameter";
  public final static String s_dataColumnName = "dataColumnName";
  public final static String s_lHSDataColumnName = "lhsDataColumnName";
  public final static String s_rHSDataColumnName = "rhsDataColumnName";
  public final static String s_fullCubeName = "fullCubeName";
  public final static String s_fullVariableName = "fullVariableName";
  public final static String s_semanticRole = "semanticRole";
  /**
   * Equals key 446's text.
   */
  public final static String s_storedProcedureName = "storedProcName";
  public final static String s_tableName = "tableName";
  public final static String s_sQLObjectTableName = "sqlObjectTableName";
  public final static String s_addedTableNames = "addedTableNames";
  public final static String s_coalesceGroupFields = "coalesceGroupFields";
  public final static String s_qualifiedNames = "qualifiedNames";
  /**
   * Equals key 453's text, which contains an underscore this name lacks.
   */
  public final static String s_joinFieldAliases = "joinField_aliases";
  public final static String s_joinInfoFields = "joinInfoFields";
  public final static String s_pivotGroupFields = "pivotGroupFields";
  public final static String s_removedTableNames = "removedTableNames";
  public final static String s_storedProcedures = "storedProcedures";
  public final static String s_tableNames = "tableNames";
  public final static String s_columnName = "columnName";
  /**
   * Equals key 462's two-letter text.
   */
  public final static String s_fieldName = "fn";
  public final static String s_fieldNames = "fieldNames";
  public final static String s_googleSheetThumbnailImage = "googleSheetThumbnailImage";
  public final static String s_attrMDWPassword = "widgetAttrMdwPassword";
  public final static String s_attrPassword = "widgetAttrPassword";
  public final static String s_datasourcePassword = "datasourcePassword";
  public final static String s_federatedKeychain = "federatedKeychain";
  /**
   * Equals key 474's text.
   */
  public final static String s_dataParameterID = "dataParamType";
  public final static String s_imageIdentifier = "imageIdentifier";
  public final static String s_dataColumn = "dataColumn";
  public final static String s_namedDataColumn = "namedDataColumn";
  public final static String s_namedDataColumns = "namedDataColumns";
  public final static String s_dataTable = "dataTable";
  /**
   * Equals key 486's text.
   */
  public final static String s_column = "columnContext";
  public final static String s_connectServerWidgetType = "connectServerWidgetType";
  /**
   * Equal to the texts under keys 490, 492, 494 and 496, several of them shortened.
   */
  public final static String s_authenticationMode = "authMode";
  public final static String s_reconnectAuthMode = "reconnectAuthMode";
  public final static String s_currentAuthOption = "currAuthOption";
  public final static String s_authOptionList = "authOptions";
  public final static String s_connectionSpecificationType = "connectionSpecificationType";
  public final static String s_dataType = "dataType";
  public final static String s_lHSDataType = "lhsDataType";
  public final static String s_rHSDataType = "rhsDataType";
  public final static String s_defaultFieldRole = "defaultFieldRole";
  public final static String s_fieldRole = "fieldRole";
  public final static String s_defaultFieldType = "defaultFieldType";
  public final static String s_fieldType = "fieldType";
  public final static String s_fieldTypeList = "fieldTypeList";
  public final static String s_fieldTypeListDetail = "fieldTypeListDetail";
  /**
   * Equals key 513's text.
   */
  public final static String s_aggType = "aggregation";
  public final static String s_defaultAggType = "defaultAggregation";
  public final static String s_selectedAggregation = "selectedAggregation";
  /**
   * Equal to the texts under keys 516 and 517.
   */
  public final static String s_forecastAgg = "forecastSummarizeTo";
  public final static String s_forecastAutoAgg = "forecastAutoSummarizeTo";
  public final static String s_forecastAutoRangeUnits = "forecastAutoRangeUnits";
  public final static String s_forecastEndOfRangeUnits = "forecastEndOfRangeUnits";
  public final static String s_forecastNextRangeUnits = "forecastNextRangeUnits";
  public final static String s_sourceAgg = "sourceAggregation";
  public final static String s_targetAgg = "targetAggregation";
  public final static String s_derivation = "derivation";
  public final static String s_defaultDerivation = "defaultDerivation";
  public final static String s_aggregateByAggTypes = "aggregateByAggTypes";
  public final static String s_aggregationValues = "aggregationValues";
  public final static String s_sortAggValues = "sortAggValues";
  public final static String s_columnClass = "columnClass";
  public final static String s_datePeriodType = "datePeriodType";
  public final static String s_markType = "markType";
  public final static String s_connectionWidgetType = "connectionWidgetType";
  /**
   * Equals key 538's text.
   */
  public final static String s_tablePillIcon = "tablePillIconType";
  public final static String s_enumeratedEntityType = "enumeratedEntityType";
  /**
   * Equals key 542's text.
   */
  public final static String s_pickEntitySearchType = "entitySearchType";
  public final static String s_expressionOp = "expressionOp";
  public final static String s_expressionOperatorCaption = "expressionOperatorCaption";
  /**
   * Equals key 548's text; the name is spelled differently from the value.
   */
  public final static String s_relationalExperessionOps = "relationalExpressionOps";
  public final static String s_hierarchyExpressionOps = "hierarchyExpressionOps";
  /**
   * Equals key 551's text.
   */
  public final static String s_sortDirection = "sortOrder";
  public final static String s_sortDirectionValues = "sortDirectionValues";
  public final static String s_cubeMetadataCategory = "cubeMetadataCategory";
  public final static String s_cubeMetadataCategories = "cubeMetadataCategories";
  public final static String s_googleBasicInfoType = "googleBasicInfoType";
  public final static String s_googleAnalyticsDateRangeOptionType =
      "googleAnalyticsDateRangeOptionType";
  public final static String s_tableCalcType = "tableCalcType";
  public final static String s_tableCalcTypeValues = "tableCalcTypeValues";
  public final static String s_relativeAddress = "relativeAddress";
  public final static String s_relativeValues = "relativeValues";
  public final static String s_orderingType = "orderingType";
  /**
   * Equals key 573's text, the last written by AddParams0; the next constant pairs with key 575,
   * the first written by AddParams1.
   */
  public final static String s_orderingTypeValues = "orderingTypeValues";
  public final static String s_operationType = "operationType";
  public final static String s_operationTypes = "operationTypes";
  public final static String s_dashboardButtonType = "dashboardButtonType";
  public final static String s_dashboardButtonBehaviour = "dashboardButtonBehaviour";
  public final static String s_dashboardObjectIconData = "dashboardObjectIconData";
  public final static String s_zoneFriendlyNameEditSource = "zoneFriendlyNameEditSource";
  public final static String s_anchorType = "anchorType";
  public final static String s_anchorPoint = "anchorPoint";
  public final static String s_categoricalBinItemType = "categoricalBinItemType";
  public final static String s_valueDomainType = "valueDomainType";
  public final static String s_valueDomainTypes = "valueDomainTypes";
  public final static String s_tooltipMode = "tooltipMode";
  /**
   * Equals key 598's text.
   */
  public final static String s_selectionRelaxationOption = "selectionRelaxation";
  /**
   * Equal to the texts under keys 600 to 604; two of those values are spelled differently from
   * these names.
   */
  public final static String s_aliasedValue = "valueAlias";
  public final static String s_firstAliasedValue = "firstAlisedValue";
  public final static String s_maximumRange = "maximumRangeValue";
  public final static String s_minimumRange = "minimumRangeValue";
  public final static String s_secondAliasedValue = "secondAlisedValue";
  public final static String s_aliasedSelectionList = "aliasedSelectionList";
  /**
   * Equals key 607's text.
   */
  public final static String s_aliasedValues = "valuesAliases";
  /**
   * Equal to the texts under keys 609 and 611.
   */
  public final static String s_authenticationInfos = "authInfo";
  public final static String s_connectionWidgetParams = "widgetConnectionParams";
  public final static String s_connectionSettings = "connectionSettings";
  public final static String s_modularConnectionSettings = "modularConnectionSettings";
  /**
   * Equals key 617's text.
   */
  public final static String s_reconnectAuthenticationSettings = "reconnectAuthSettings";
  public final static String s_cubeConnectionSpecificationOption =
      "cubeConnectionSpecificationOption";
  public final static String s_cubeConnectionSpecificationOptions =
      "cubeConnectionSpecificationOptions";
  public final static String s_cubeConnectionSpecification = "cubeConnectionSpecification";
  public final static String s_connectionSettingsOption = "connectionSettingsOption";
  public final static String s_connectionSettingsOptions = "connectionSettingsOptions";
  public final static String s_connTypeToDriverInfoMapping = "connTypeToDriverInfoMapping";
  public final static String s_connTypeToDriverInfoMappings = "connTypeToDriverInfoMappings";
  public final static String s_transportTypeConfig = "transportTypeConfig";
  public final static String s_transportTypeConfigs = "transportTypeConfigs";
  public final static String s_connTypeToAuthOptionMapping = "connTypeToAuthOptionMapping";
  public final static String s_connTypeToAuthOptionMappings = "connTypeToAuthOptionMappings";
  public final static String s_dsnSettingsOption = "dsnSettingsOption";
  public final static String s_dsnSettingsOptions = "dsnSettingsOptions";
  /**
   * Equals key 646's text.
   */
  public final static String s_databaseVariableAttributes = "variableAttributes";
  public final static String s_stringCollation = "stringCollation";
  public final static String s_databaseEnumeration = "databaseEnumeration";
  public final static String s_schemaEnumeration = "schemaEnumeration";
  public final static String s_calendarTypeEnum = "calendarTypeEnum";
  public final static String s_standardConnectionEnumeration = "standardConnectionEnumeration";
  public final static String s_storedProcedureEnumeration = "storedProcedureEnumeration";
  public final static String s_tableEnumeration = "tableEnumeration";
  public final static String s_warehouseEnumeration = "warehouseEnumeration";
  public final static String s_slowMetadataSchemaList = "slowMetadataSchemaList";
  public final static String s_slowMetadataTableList = "slowMetadataTableList";
  public final static String s_cubeCatalog = "cubeCatalog";
  public final static String s_cubeCatalogs = "cubeCatalogs";
  public final static String s_cubeCatalogEnumeration = "cubeCatalogEnumeration";
  public final static String s_cube = "cube";
  public final static String s_cubes = "cubes";
  public final static String s_cubeEnumeration = "cubeEnumeration";
  public final static String s_googleAnalyticsBasicItem = "googleAnalyticsBasicItem";
  public final static String s_gAMeasureSets = "gaMeasureSets";
  public final static String s_googleAnalyticsViews = "googleAnalyticsViews";
  public final static String s_googleAnalyticsProperties = "googleAnalyticsProperties";
  public final static String s_googleBasicInfoItems = "googleAnalyticsAccounts";
  public final static String s_googleAnalyticsComplexItem = "googleAnalyticsComplexItem";
  public final static String s_googleAnalyticsPossibleDimensions = "googleAnalyticsPossibleDimensions";
  public final static String s_googleAnalyticsPossibleMeasures = "googleAnalyticsPossibleMeasures";
  public final static String s_googleAnalyticsPossibleSegments = "googleAnalyticsPossibleSegments";
  public final static String s_googleAnalyticsSelectedDimensions = "googleAnalyticsSelectedDimensions";
  public final static String s_googleAnalyticsSelectedMeasures = "googleAnalyticsSelectedMeasures";
  public final static String s_googleAnalyticsDateRangeOption = "googleAnalyticsDateRangeOption";
  public final static String s_googleAnalyticsDateRangeOptions = "googleAnalyticsDateRangeOptions";
  public final static String s_googleAnalyticsEndDate = "googleAnalyticsEndDate";
  public final static String s_googleAnalyticsStartDate = "googleAnalyticsStartDate";
  public final static String s_googleAnalyticsDateRange = "googleAnalyticsDateRange";
  public final static String s_googleAnalyticsQueryPartitioning = "googleAnalyticsQueryPartitioning";
  public final static String s_gAConnectionDescription = "gaConnectionDescription";
  public final static String s_googleSheetItem = "googleSheetItem";
  public final static String s_googleSheetItems = "googleSheetItems";
  public final static String s_googleSheetsListPresModel = "googleSheetsList";
  public final static String s_googleSheetPanePresModel = "googleSheetPane";
  public final static String s_tableauServerConnectionDescription = "tableauServerConnectionDescription";
  public final static String s_initialSQLPresModel = "initialSqlPresModel";
  public final static String s_queryBandingPresModel = "queryBandingPresModel";
  public final static String s_slowMetadata = "slowMetadata";
  /**
   * Equal to the texts under keys 724 and 725.
   */
  public final static String s_slowMetadataSchemaSearchPresModel = "slowMetadataSchemaSearch";
  public final static String s_slowMetadataTableSearchPresModel = "slowMetadataTableSearch";
  public final static String s_tableauServerProjectsPresModel = "tableauServerProjectsPresmodel";
  public final static String s_tableauServerDataSourcePresModel = "tableauServerDataSourcePresmodel";
  public final static String s_tableauServerDataSourcePresModels =
      "tableauServerDataSourcePresmodels";
  public final static String s_tableauServerDataSourcesPresModel =
      "tableauServerDataSourcesPresmodel";
  public final static String s_tableauServerDataPresModel = "tableauServerDataPresmodel";
  /**
   * Equals key 737's text; the constants down to the one for key 745 also add a final word.
   */
  public final static String s_storedProcedureParameterPresModel =
      "storedProcedureParameter";
  public final static String s_storedProcedureParametersPresModel =
      "storedProcedureParameters";
  public final static String s_storedProcedureParametersStructPresModel =
      "storedProcedureParametersStruct";
  public final static String s_storedProcedureParameterDataTypePresModel =
      "storedProcedureParameterDataType";
  public final static String s_storedProcedureParameterDataTypesPresModel =
      "storedProcedureParameterDataTypes";
  public final static String s_customSQLInfo = "customSqlInfo";
  public final static String s_connectionTableInfo = "connectionTableInfo";
  public final static String s_tableInfos = "tableInfos";
  public final static String s_connectionDescription = "connectionDescription";
  public final static String s_connectionDescriptionSummary =
      "connectionDescriptionSummary";
  public final static String s_connectionDescriptionSummaries =
      "connectionDescriptionSummaries";
  public final static String s_dataSourceParserValidationMode = "dataSourceParserValidationMode";
  public final static String s_oAuthConfigInfo = "oauthConfigInfo";
  public final static String s_oAuthConfigInfos = "oauthConfigInfos";
  public final static String s_oAuthCredentialTypeInfo = "oauthCredentialTypeInfo";
  public final static String s_oAuthCredentialTypeInfos = "oauthCredentialTypeInfos";
  public final static String s_oAuthSettings = "oauthSettings";
  public final static String s_credentialTypePropertiesFlag = "credentialTypePropertiesFlag";
  public final static String s_credentialTypePropertiesFlags = "credentialTypePropertiesFlags";
  public final static String s_connectionTypeEnum = "connectionTypeEnum";
  public final static String s_connectorType = "connectorType";
  public final static String s_connectionTypeCategory = "connectionTypeCategory";
  public final static String s_connectionTypeGroup = "connectionTypeGroup";
  public final static String s_pdfPagePicker = "pdfPagePicker";
  /**
   * Equals key 785's text.
   */
  public final static String s_simpleConnectionDescriptionPresModel = "simpleConnectionDescription";
  public final static String s_promptVariable = "promptVariable";
  public final static String s_promptVariables = "promptVariables";
  public final static String s_variablePromptDialog = "variablePromptDialog";
  public final static String s_variableValueOperation = "variableValueOperation";
  public final static String s_variableValueOperations = "variableValueOperations";
  public final static String s_variableValue = "variableValue";
  public final static String s_variableValues = "variableValues";
  public final static String s_serverVariableValue = "serverVariableValue";
  public final static String s_editableVariableValue = "editableVariableValue";
  public final static String s_serverVariableMetadata = "serverVariableMetadata";
  public final static String s_tableCleaningPresModel = "tableCleaningPresModel";
  public final static String s_connectionTypePresModel = "connectionTypePresModel";
  public final static String s_connectionTypes = "connectionTypes";
  /**
   * Equals key 813's text, the highest id in paramNames.
   */
  public final static String s_connectionTypeGroupPresModel = "connectionTypeGroupPresModel";

}
