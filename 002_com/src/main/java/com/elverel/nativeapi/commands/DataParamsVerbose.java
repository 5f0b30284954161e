/*
 * Keeps two registries of parameter name strings side by side: a lookup from integer id to name,
 * filled once while the class is initialized, and a long run of public String constants that hold
 * the same names for use in code by identifier. The map comes from CreateParamsNameMap, which
 * creates one HashMap, lets AddParams0 put ids 14 to 573 and then AddParams1 put ids 575 to 813,
 * and returns it for storage in paramNames. The constants take no part in that chain; they are
 * separate literals, so a name kept in both places stays consistent only if both copies are edited
 * together.
 */
package com.elverel.nativeapi.commands;

import java.util.HashMap;
import java.util.Map;

// Class containing unique data parameter names and a map
// from the parameter id to its name.
public final class DataParamsVerbose
{
  /**
   * Puts ids 14 to 573 with their names into the map it is handed and returns nothing, so the
   * caller owns the map. Ids ascend through the method, but not every number is used: 131, 133,
   * 150 and others are skipped, so a lookup of a skipped id yields null rather than a nearby name.
   * No key repeats inside the method; if one did, Map.put would keep only the later name and the
   * earlier one would be lost with no error. A null map argument fails with NullPointerException
   * at the first put.
   */
  private static void AddParams0( Map<Integer,String> aMap )
  {
    // Nothing is put for ids below 14, so paramNames.get(0) up to get(13) return null; from here
    // to id 130 the ids run without a hole, one id per line.
    aMap.put( 14,  "allowCustomDatabase" );
    aMap.put( 15,  "allowCustomSchema" );
    aMap.put( 16,  "allowCustomSql" );
    aMap.put( 17,  "allowCustomSqlWithoutSchema" );
    aMap.put( 18,  "allowPreviewData" );
    aMap.put( 19,  "allowStoredProcedure" );
    aMap.put( 20,  "allowUnion" );
    aMap.put( 21,  "showWarning" );
    aMap.put( 22,  "areVariablesVisible" );
    aMap.put( 23,  "widgetAttrLegacy" );
    aMap.put( 24,  "widgetAttrReadUncommittedData" );
    aMap.put( 25,  "widgetAttrRequireSsl" );
    aMap.put( 26,  "widgetAttrRequireEncryption" );
    // Id 27 holds the bare word "bool"; several stored names are short common words, such as
    // "count" at 155, "alias" at 170 and "name" at 303, and matching one by value needs the exact
    // full text, since a substring search would also hit longer names such as "connectionName" at
    // 245.
    aMap.put( 27,  "bool" );
    aMap.put( 28,  "canPartition" );
    aMap.put( 29,  "canRecommendDatasources" );
    aMap.put( 30,  "canRecommendTables" );
    aMap.put( 31,  "checkPermissions" );
    aMap.put( 32,  "databaseNameOptional" );
    aMap.put( 33,  "databaseWarehouseOptional" );
    aMap.put( 34,  "doValidation" );
    aMap.put( 35,  "googleSheetDoneLoading" );
    aMap.put( 36,  "gaBasicItemsEnabled" );
    aMap.put( 37,  "gaDimensionsMeasuresEnabled" );
    aMap.put( 38,  "gaFiltersEnabled" );
    aMap.put( 39,  "hasDatabase" );
    aMap.put( 40,  "hasDataLoss" );
    aMap.put( 41,  "hasFastMetadata" );
    aMap.put( 42,  "hasNewlyDiscoveredSchema" );
    aMap.put( 43,  "hasPermissions" );
    aMap.put( 44,  "hasSchema" );
    aMap.put( 45,  "hasSchemaCount" );
    aMap.put( 46,  "hasTables" );
    aMap.put( 47,  "hasUncommittedChanges" );
    aMap.put( 48,  "hasWarehouse" );
    aMap.put( 49,  "hasWarning" );
    // Ids 50 to 84 all hold names that begin with "is", but they are not in alphabetical order:
    // "isImageCentered" at 51 sits between "isCalculated" and "isConnectedDatasource", and
    // "isImageScaled" at 72 sits after "isSchemaMemberNewlyDiscovered", so the id order cannot be
    // used to search the names.
    aMap.put( 50,  "isCalculated" );
    aMap.put( 51,  "isImageCentered" );
    aMap.put( 52,  "isConnectedDatasource" );
    aMap.put( 53,  "isConvertedSql" );
    aMap.put( 54,  "isDisabledDataConnection" );
    aMap.put( 55,  "isDriverInstalled" );
    aMap.put( 56,  "isEditable" );
    aMap.put( 57,  "isEditing" );
    aMap.put( 58,  "isEnabled" );
    aMap.put( 59,  "isFinishedConnecting" );
    aMap.put( 60,  "isHidden" );
    aMap.put( 61,  "isInitialSqlSupported" );
    aMap.put( 62,  "isInitialSqlVisible" );
    aMap.put( 63,  "isMultiTable" );
    aMap.put( 64,  "isNewCustomSql" );
    aMap.put( 65,  "isNewDataSrc" );
    aMap.put( 66,  "isPublishedFederated" );
    aMap.put( 67,  "isReplacingObject" );
    aMap.put( 68,  "isReplacingTable" );
    aMap.put( 69,  "isRequired" );
    aMap.put( 70,  "isSampled" );
    aMap.put( 71,  "isSchemaMemberNewlyDiscovered" );
    aMap.put( 72,  "isImageScaled" );
    aMap.put( 73,  "isSlowfast" );
    aMap.put( 74,  "isSupported" );
    aMap.put( 75,  "isQueryBandingSupported" );
    aMap.put( 76,  "isTableSelectionVisible" );
    aMap.put( 77,  "isTableauServerDatasource" );
    aMap.put( 78,  "isTableauServerDatasourceConnectable" );
    aMap.put( 79,  "isTableauServerDatasourceDownloadable" );
    aMap.put( 80,  "isTwoValued" );
    aMap.put( 81,  "isUserEditable" );
    aMap.put( 82,  "isUserPrompted" );
    aMap.put( 83,  "isValidArklang" );
    aMap.put( 84,  "isVisible" );
    aMap.put( 85,  "needFlatten" );
    aMap.put( 86,  "sslRequiresCertificate" );
    aMap.put( 87,  "schemaOptional" );
    aMap.put( 88,  "serviceNameOptional" );
    aMap.put( 89,  "shouldClearSheetStyle" );
    aMap.put( 90,  "shouldWarnCrossSchemaJoins" );
    // Ids 91 to 113 all hold names that begin with "show", again without a strict alphabetical
    // order, for example "showDriverConfig" at 102 follows "showSslCheckbox" at 101.
    aMap.put( 91,  "showAddParameter" );
    aMap.put( 92,  "showBrowseButton" );
    aMap.put( 93,  "showConnectionPrompt" );
    aMap.put( 94,  "showDbBrowseButton" );
    aMap.put( 95,  "showDbPrompt" );
    aMap.put( 96,  "showDbwhPrompt" );
    aMap.put( 97,  "showGalleryConnectors" );
    aMap.put( 98,  "showHighlighter" );
    aMap.put( 99,  "showImportSslcertLabel" );
    aMap.put( 100, "showPortPrompt" );
    aMap.put( 101, "showSslCheckbox" );
    aMap.put( 102, "showDriverConfig" );
    aMap.put( 103, "showClientSslBox" );
    aMap.put( 104, "showEncryptionCheckbox" );
    aMap.put( 105, "showHttpPath" );
    aMap.put( 106, "showServerPrompt" );
    aMap.put( 107, "showServicePrompt" );
    aMap.put( 108, "showUncommittedDataCheckbox" );
    // Ids 109 to 111 hold three names that differ only in their digit; a slip in that digit would
    // give an id its neighbour's name without any error, since every such string is a valid map
    // value.
    aMap.put( 109, "showVendor1Prompt" );
    aMap.put( 110, "showVendor2Prompt" );
    aMap.put( 111, "showVendor3Prompt" );
    aMap.put( 112, "showVendorSupportInfo" );
    aMap.put( 113, "showInstanceUrlPrompt" );
    aMap.put( 114, "singleTableMode" );
    aMap.put( 115, "supportsCustomDomain" );
    aMap.put( 116, "supportsGenericAuth" );
    aMap.put( 117, "supportsMultipleValues" );
    aMap.put( 118, "tableauServerFetchAscending" );
    aMap.put( 119, "usesRadioButton" );
    aMap.put( 120, "valid" );
    aMap.put( 121, "vendor1NameOptional" );
    aMap.put( 122, "vendor2NameOptional" );
    aMap.put( 123, "vendor3NameOptional" );
    aMap.put( 124, "datasourceBigqueryLegacySqlCheckStatus" );
    aMap.put( 125, "datasourceBigqueryLegacySqlCheck" );
    aMap.put( 126, "isColumn" );
    aMap.put( 127, "isLicensed" );
    aMap.put( 128, "hasDriver" );
    aMap.put( 129, "pointerEventsAuto" );
    aMap.put( 130, "mouseEventsTransparent" );
    // Id 131 is never put, so this entry, 132, is the only one between 130 and 134;
    // paramNames.get(131) returns null.
    aMap.put( 132, "zoneIdsVisibilityMap" );
    // Id 133 is skipped as well; the run that starts here has no hole up to 149.
    aMap.put( 134, "autoFetchLimit" );
    aMap.put( 135, "connectionType" );
    aMap.put( 136, "firstValueIndex" );
    aMap.put( 137, "secondValueIndex" );
    aMap.put( 138, "iconId" );
    aMap.put( 139, "selectedCatalogIndex" );
    aMap.put( 140, "selectedCubeIndex" );
    aMap.put( 141, "selectedGaAccountIndex" );
    aMap.put( 142, "selectedGaMeasureSetIndex" );
    aMap.put( 143, "selectedGaPropertyIndex" );
    aMap.put( 144, "selectedGaSegmentIndex" );
    aMap.put( 145, "selectedGaViewIndex" );
    aMap.put( 146, "selectedGoogleSheetIndex" );
    aMap.put( 147, "selectedOptionIndex" );
    aMap.put( 148, "slowMetadataCount" );
    aMap.put( 149, "tableauServerFetchSort" );
    // Id 150 is skipped; this run covers 151 to 160 without a hole.
    aMap.put( 151, "actualParameterOrdinal" );
    aMap.put( 152, "actualParameterType" );
    aMap.put( 153, "charsetId" );
    aMap.put( 154, "connectorGalleryId" );
    aMap.put( 155, "count" );
    aMap.put( 156, "datasourceOrdinal" );
    aMap.put( 157, "filterCount" );
    aMap.put( 158, "variablesCount" );
    aMap.put( 159, "activeVisualStateIndex" );
    aMap.put( 160, "valueIndex" );
    // Id 161 is skipped; from here the ids continue without a hole up to 391, one id per line.
    aMap.put( 162, "actualParameterDisplayName" );
    aMap.put( 163, "actualParameterName" );
    aMap.put( 164, "actualParameterValue" );
    aMap.put( 165, "actualParameterTypeValue" );
    aMap.put( 166, "actualParameterTypeName" );
    aMap.put( 167, "addOrRemoveCalculations" );
    aMap.put( 168, "addVariableLabel" );
    aMap.put( 169, "addVariableTooltip" );
    aMap.put( 170, "alias" );
    aMap.put( 171, "animationHelpUri" );
    aMap.put( 172, "athenaUrl" );
    aMap.put( 173, "attrApiVersion" );
    // In this stretch some names carry the prefix "widgetAttr" and some only "attr": ids 173, 175,
    // 176, 178, 187, 191 and 208 use the shorter prefix, while 174 and the rest up to 217 use the
    // longer one, so a search by prefix must try both forms.
    aMap.put( 174, "widgetAttrAuthtype" );
    aMap.put( 175, "attrConnectionData" );
    aMap.put( 176, "attrConnectionName" );
    aMap.put( 177, "widgetAttrConnectiontype" );
    aMap.put( 178, "attrConnectionUrl" );
    aMap.put( 179, "widgetAttrCubeSpecificationId" );
    aMap.put( 180, "widgetAttrCubeSpecificationValue" );
    aMap.put( 181, "widgetAttrDsn" );
    aMap.put( 182, "widgetAttrDb" );
    aMap.put( 183, "widgetAttrDbwh" );
    aMap.put( 184, "widgetAttrDriver" );
    aMap.put( 185, "widgetAttrFilename" );
    aMap.put( 186, "widgetAttrHttpPath" );
    aMap.put( 187, "attrIncrementalRefreshKey" );
    // Ids 188 to 190 hold one triple of kerberos names with the widgetAttr prefix; a second,
    // distinct triple with a datasource prefix sits at 297 to 299, so the two never collide as
    // keys or as values.
    aMap.put( 188, "widgetAttrKerberosHost" );
    aMap.put( 189, "widgetAttrKerberosRealm" );
    aMap.put( 190, "widgetAttrKerberosService" );
    aMap.put( 191, "attrLastRecordToken" );
    aMap.put( 192, "widgetAttrMdwPath" );
    aMap.put( 193, "widgetAttrMdwUsername" );
    aMap.put( 194, "widgetAttrOdbcPrompt" );
    aMap.put( 195, "widgetAttrOdbcStringExtras" );
    aMap.put( 196, "widgetAttrPort" );
    aMap.put( 197, "widgetAttrSapClient" );
    aMap.put( 198, "widgetAttrSapLanguage" );
    aMap.put( 199, "widgetAttrSslEdition" );
    aMap.put( 200, "widgetAttrSamlIdp" );
    aMap.put( 201, "widgetAttrInstanceUrl" );
    aMap.put( 202, "widgetAttrSsoDomain" );
    aMap.put( 203, "widgetAttrSslCert" );
    aMap.put( 204, "widgetAttrSslClientCert" );
    aMap.put( 205, "widgetAttrSslClientKey" );
    aMap.put( 206, "widgetAttrSslClientCertFile" );
    aMap.put( 207, "widgetAttrSslClientKeyFile" );
    aMap.put( 208, "attrScriptVersion" );
    aMap.put( 209, "widgetAttrServer" );
    aMap.put( 210, "widgetAttrService" );
    aMap.put( 211, "widgetAttrVendor1" );
    aMap.put( 212, "widgetAttrVendor2" );
    aMap.put( 213, "widgetAttrVendor3" );
    aMap.put( 214, "widgetAttrJdbcurl" );
    aMap.put( 215, "widgetAttrJdbcproperties" );
    aMap.put( 216, "widgetAttrDialect" );
    aMap.put( 217, "widgetAttrUser" );
    aMap.put( 218, "authenticationPrompt" );
    aMap.put( 219, "buttonClickAction" );
    aMap.put( 220, "buttonClickActionMetadata" );
    aMap.put( 221, "buttonCaption" );
    aMap.put( 222, "buttonEffectiveCaption" );
    aMap.put( 223, "buttonConfigCallback" );
    aMap.put( 224, "buttonConfigDialogActionHeaderText" );
    aMap.put( 225, "buttonImageFile" );
    aMap.put( 226, "buttonImagePath" );
    aMap.put( 227, "buttonImagePathKey" );
    aMap.put( 228, "buttonTooltipText" );
    aMap.put( 229, "caption" );
    aMap.put( 230, "catalogListPrompt" );
    aMap.put( 231, "catalogName" );
    aMap.put( 232, "catalogSearchTerm" );
    aMap.put( 233, "itemCategory" );
    aMap.put( 234, "classNameForCleaning" );
    aMap.put( 235, "cloudFileClassName" );
    aMap.put( 236, "cloudFileExtension" );
    aMap.put( 237, "cloudFileId" );
    aMap.put( 238, "cloudFileRequestUrl" );
    aMap.put( 239, "cloudFileStorageProvider" );
    aMap.put( 240, "connectionConfigName" );
    aMap.put( 241, "connectionCaption" );
    aMap.put( 242, "connectionDescriptionLabel" );
    aMap.put( 243, "connectionDialogJson" );
    aMap.put( 244, "connectionClassName" );
    aMap.put( 245, "connectionName" );
    aMap.put( 246, "connectionOptionName" );
    aMap.put( 247, "connectionSpecificationTitle" );
    aMap.put( 248, "connectionTypeLabel" );
    aMap.put( 249, "connectionUri" );
    aMap.put( 250, "connectorTacoFileName" );
    aMap.put( 251, "cubeDescription" );
    aMap.put( 252, "cubeLastUpdated" );
    aMap.put( 253, "cubeListPrompt" );
    aMap.put( 254, "cubeName" );
    aMap.put( 255, "cubeSearchTerm" );
    aMap.put( 256, "currentText" );
    aMap.put( 257, "customSplitStringSeparator" );
    aMap.put( 258, "datasourceId" );
    aMap.put( 259, "dbNamePrompt" );
    aMap.put( 260, "dbWarehouseNamePrompt" );
    aMap.put( 261, "displayValue" );
    aMap.put( 262, "datasourceDatabaseName" );
    aMap.put( 263, "databaseNote" );
    aMap.put( 264, "deleteVariableTooltip" );
    aMap.put( 265, "dialogTitle" );
    aMap.put( 266, "dragLabel" );
    aMap.put( 267, "driverMissingInfo" );
    aMap.put( 268, "editWidgetHeader" );
    aMap.put( 269, "editWidgetInstruction" );
    aMap.put( 270, "effectiveDateRange" );
    aMap.put( 271, "firstValue" );
    aMap.put( 272, "fromLabel" );
    aMap.put( 273, "galleryUrl" );
    aMap.put( 274, "googleSheetCreatedTime" );
    aMap.put( 275, "googleSheetId" );
    aMap.put( 276, "googleSheetLastModifiedTime" );
    aMap.put( 277, "googleSheetLastModifyingUser" );
    aMap.put( 278, "googleSheetLastViewedByUserTime" );
    aMap.put( 279, "googleSheetMimeType" );
    aMap.put( 280, "googleSheetName" );
    aMap.put( 281, "googleSheetOwner" );
    aMap.put( 282, "googleSheetThumbnailLink" );
    aMap.put( 283, "googleSheetThumbnailId" );
    aMap.put( 284, "googleSheetThumbnailLocalPath" );
    aMap.put( 285, "googleSheetWebViewLink" );
    aMap.put( 286, "googleSheetsListErrorMessage" );
    aMap.put( 287, "iconIdentifier" );
    aMap.put( 288, "imageFileDisplayName" );
    aMap.put( 289, "initialSql" );
    aMap.put( 290, "instructions" );
    // Ids 291 to 293 put the end date (292) before the start date (293), while the page pair at
    // 310 and 311 puts start first, so the numeric order does not tell which bound a name holds.
    aMap.put( 291, "isoDate" );
    aMap.put( 292, "isoEndDate" );
    aMap.put( 293, "isoStartDate" );
    aMap.put( 294, "datasourceIsolationLevel" );
    aMap.put( 295, "itemDescription" );
    aMap.put( 296, "itemId" );
    // This second kerberos triple, 297 to 299, is separate from the widgetAttr triple at 188 to
    // 190; its constants are s_kerberosHost, s_kerberosRealm and s_kerberosService, without any
    // attr in their names.
    aMap.put( 297, "datasourceKerberosHost" );
    aMap.put( 298, "datasourceKerberosRealm" );
    aMap.put( 299, "datasourceKerberosService" );
    aMap.put( 300, "learnMoreUri" );
    aMap.put( 301, "listViewNameLabel" );
    aMap.put( 302, "listViewValueLabel" );
    aMap.put( 303, "name" );
    aMap.put( 304, "oauthConfigId" );
    aMap.put( 305, "operationName" );
    aMap.put( 306, "optionId" );
    aMap.put( 307, "partitioningButtonLabel" );
    aMap.put( 308, "partitioningButtonTooltip" );
    aMap.put( 309, "queryPartitioningText" );
    aMap.put( 310, "pdfStartPage" );
    aMap.put( 311, "pdfEndPage" );
    aMap.put( 312, "productEdition" );
    aMap.put( 313, "productVersion" );
    aMap.put( 314, "productLanguageCode" );
    aMap.put( 315, "portPrompt" );
    aMap.put( 316, "promptText" );
    aMap.put( 317, "queryBanding" );
    aMap.put( 318, "queryText" );
    aMap.put( 319, "recommendationUuid" );
    aMap.put( 320, "requiredVariableMessage" );
    // Three names at 321 to 323 share the stem "sqlQuery"; a prefix match on that stem returns all
    // three, so picking one needs the whole string.
    aMap.put( 321, "sqlQuery" );
    aMap.put( 322, "sqlQueryForWebDisplay" );
    aMap.put( 323, "sqlQueryTokenized" );
    aMap.put( 324, "schemaComboFallbackText" );
    aMap.put( 325, "schemaLabel" );
    aMap.put( 326, "schemaMemberGlobalName" );
    aMap.put( 327, "parentSchemaGlobalName" );
    aMap.put( 328, "datasourceSchemaName" );
    aMap.put( 329, "scriptText" );
    aMap.put( 330, "secondaryWhiteList" );
    aMap.put( 331, "secondValue" );
    aMap.put( 332, "datasourceServer" );
    aMap.put( 333, "serverNamePrompt" );
    aMap.put( 334, "datasourceService" );
    aMap.put( 335, "servicePrompt" );
    aMap.put( 336, "sheetFormatting" );
    aMap.put( 337, "siteId" );
    aMap.put( 338, "slowMetadataSearchTerm" );
    aMap.put( 339, "datasourceStandardConnectionName" );
    aMap.put( 340, "standardConnectionPlaceholderText" );
    aMap.put( 341, "storedProcedureParameterTitle" );
    aMap.put( 342, "tableAlias" );
    aMap.put( 343, "rightTableAlias" );
    aMap.put( 344, "tableCaption" );
    aMap.put( 345, "tableCollectionName" );
    aMap.put( 346, "tablePlaceholderText" );
    aMap.put( 347, "tableRanking" );
    aMap.put( 348, "tableSortkey" );
    aMap.put( 349, "tableTooltip" );
    aMap.put( 350, "tableToReplace" );
    aMap.put( 351, "tableWarningMessage" );
    aMap.put( 352, "tableauServerDatasourceDescription" );
    aMap.put( 353, "tableauServerDatasourceLastExtract" );
    aMap.put( 354, "tableauServerDatasourceModified" );
    aMap.put( 355, "tableauServerDatasourceOwner" );
    aMap.put( 356, "tableauServerDatasourcePath" );
    aMap.put( 357, "tableauServerFetchSearchQuery" );
    aMap.put( 358, "tableauServerName" );
    aMap.put( 359, "tableauServerProjectName" );
    aMap.put( 360, "tableauServerUsername" );
    aMap.put( 361, "telemetryId" );
    aMap.put( 362, "toLabel" );
    aMap.put( 363, "tooltipValue" );
    aMap.put( 364, "dsClass" );
    aMap.put( 365, "transportType" );
    aMap.put( 366, "transportTypeName" );
    aMap.put( 367, "valuesTableHeader" );
    aMap.put( 368, "valuesTableHeader2" );
    aMap.put( 369, "valueString" );
    aMap.put( 370, "variableDescription" );
    aMap.put( 371, "variableDisplayName" );
    aMap.put( 372, "variableGuid" );
    // The vendor triple pattern appears five times in the map, at 109 to 111, 121 to 123, 211 to
    // 213, 373 to 375 and 376 to 378, with each triple differing only in its digit.
    aMap.put( 373, "datasourceVendor1" );
    aMap.put( 374, "datasourceVendor2" );
    aMap.put( 375, "datasourceVendor3" );
    aMap.put( 376, "vendor1NamePrompt" );
    aMap.put( 377, "vendor2NamePrompt" );
    aMap.put( 378, "vendor3NamePrompt" );
    aMap.put( 379, "vendorSupportInfo" );
    aMap.put( 380, "datasourceWarehouseName" );
    aMap.put( 381, "workgroupWorkbookName" );
    aMap.put( 382, "analyticsItemTooltip" );
    // The dsn names here run from 383 to 388, but "dsnPassword" is put apart at 393, after the
    // skipped id 392.
    aMap.put( 383, "dsnName" );
    aMap.put( 384, "dsnDriver" );
    aMap.put( 385, "dsnServer" );
    aMap.put( 386, "dsnPort" );
    aMap.put( 387, "dsnDatabase" );
    aMap.put( 388, "dsnUsername" );
    aMap.put( 389, "valueClassAttr" );
    aMap.put( 390, "label" );
    aMap.put( 391, "proxyUrlPrefix" );
    // Id 392 is never put; 393 and 394 stand alone before the next hole at 395.
    aMap.put( 393, "dsnPassword" );
    aMap.put( 394, "processToken" );
    // Id 395 is skipped; 396 to 399 follow without a gap.
    aMap.put( 396, "description" );
    aMap.put( 397, "dsClassCaption" );
    aMap.put( 398, "formula" );
    aMap.put( 399, "messageText" );
    // Id 400 is skipped; the seven names from 401 to 407 all contain the text datasource in some
    // letter case and form a group with no hole.
    aMap.put( 401, "datasource" );
    aMap.put( 402, "datasourceSource" );
    aMap.put( 403, "datasourceTarget" );
    aMap.put( 404, "firstDatasource" );
    aMap.put( 405, "newDatasource" );
    aMap.put( 406, "parametersDatasource" );
    aMap.put( 407, "primaryDatasource" );
    // Id 408 is skipped; the eleven ids 409 to 419 follow without a gap.
    aMap.put( 409, "connectionDatabases" );
    aMap.put( 410, "connectionSchemas" );
    aMap.put( 411, "connectionWarehouses" );
    aMap.put( 412, "dsClasses" );
    aMap.put( 413, "possibleChoices" );
    aMap.put( 414, "selectionValueList" );
    aMap.put( 415, "standardConnections" );
    aMap.put( 416, "strings" );
    aMap.put( 417, "tableauServerProjectNames" );
    aMap.put( 418, "tableCaptions" );
    aMap.put( 419, "fileExtensions" );
    // Id 420 is skipped; 421 to 424 follow without a gap.
    aMap.put( 421, "dataValues" );
    aMap.put( 422, "queryBandErrors" );
    aMap.put( 423, "queryBandParameters" );
    aMap.put( 424, "initialSqlParameters" );
    // Id 425 is skipped; the nine ids 426 to 434 follow without a gap.
    aMap.put( 426, "connectionAttrs" );
    aMap.put( 427, "connectionProps" );
    aMap.put( 428, "dropdownMenuOptions" );
    aMap.put( 429, "displayNameMap" );
    aMap.put( 430, "lookupTable" );
    aMap.put( 431, "stringMap" );
    aMap.put( 432, "tableRankingMap" );
    aMap.put( 433, "wdcAttrs" );
    aMap.put( 434, "tableRelevanceParams" );
    // Id 435 is skipped; 436 and 437 form a pair.
    aMap.put( 436, "connectorAttrs" );
    aMap.put( 437, "oauthAttrs" );
    // Id 438 is skipped; 439 to 448 follow without a gap, including the lhs and rhs column names
    // at 441 and 442.
    aMap.put( 439, "actualParameterParameter" );
    aMap.put( 440, "dataColumnName" );
    aMap.put( 441, "lhsDataColumnName" );
    aMap.put( 442, "rhsDataColumnName" );
    aMap.put( 443, "fullCubeName" );
    aMap.put( 444, "fullVariableName" );
    aMap.put( 445, "semanticRole" );
    aMap.put( 446, "storedProcName" );
    aMap.put( 447, "tableName" );
    aMap.put( 448, "sqlObjectTableName" );
    // Id 449 is skipped; 450 to 458 follow without a gap.
    aMap.put( 450, "addedTableNames" );
    aMap.put( 451, "coalesceGroupFields" );
    aMap.put( 452, "qualifiedNames" );
    aMap.put( 453, "joinField_aliases" );
    aMap.put( 454, "joinInfoFields" );
    aMap.put( 455, "pivotGroupFields" );
    aMap.put( 456, "removedTableNames" );
    aMap.put( 457, "storedProcedures" );
    aMap.put( 458, "tableNames" );
    // Ids 459 and 460 are both skipped; from here the holes come closer together, with 463 and 465
    // skipped next and 467 and 468 after that.
    aMap.put( 461, "columnName" );
    aMap.put( 462, "fn" );
    aMap.put( 464, "fieldNames" );
    aMap.put( 466, "googleSheetThumbnailImage" );
    // The four ids 469 to 472 are consecutive; after 472 the ids advance by two for a long
    // stretch, broken only by short runs such as 500 to 502 and 513 to 524.
    aMap.put( 469, "widgetAttrMdwPassword" );
    aMap.put( 470, "widgetAttrPassword" );
    aMap.put( 471, "datasourcePassword" );
    aMap.put( 472, "federatedKeychain" );
    aMap.put( 474, "dataParamType" );
    aMap.put( 476, "imageIdentifier" );
    aMap.put( 478, "dataColumn" );
    aMap.put( 480, "namedDataColumn" );
    aMap.put( 482, "namedDataColumns" );
    aMap.put( 484, "dataTable" );
    aMap.put( 486, "columnContext" );
    aMap.put( 488, "connectServerWidgetType" );
    aMap.put( 490, "authMode" );
    aMap.put( 492, "reconnectAuthMode" );
    aMap.put( 494, "currAuthOption" );
    aMap.put( 496, "authOptions" );
    aMap.put( 498, "connectionSpecificationType" );
    // Ids 500 to 502 form a triple sharing the stem dataType with lhs and rhs prefixes, the same
    // pairing used for column names at 441 and 442; 503 is then skipped.
    aMap.put( 500, "dataType" );
    aMap.put( 501, "lhsDataType" );
    aMap.put( 502, "rhsDataType" );
    aMap.put( 504, "defaultFieldRole" );
    aMap.put( 505, "fieldRole" );
    aMap.put( 507, "defaultFieldType" );
    aMap.put( 508, "fieldType" );
    aMap.put( 510, "fieldTypeList" );
    aMap.put( 511, "fieldTypeListDetail" );
    // The twelve ids 513 to 524 are consecutive, all aggregation, forecast or derivation names,
    // before the step of two resumes at 526.
    aMap.put( 513, "aggregation" );
    aMap.put( 514, "defaultAggregation" );
    aMap.put( 515, "selectedAggregation" );
    aMap.put( 516, "forecastSummarizeTo" );
    aMap.put( 517, "forecastAutoSummarizeTo" );
    aMap.put( 518, "forecastAutoRangeUnits" );
    aMap.put( 519, "forecastEndOfRangeUnits" );
    aMap.put( 520, "forecastNextRangeUnits" );
    aMap.put( 521, "sourceAggregation" );
    aMap.put( 522, "targetAggregation" );
    aMap.put( 523, "derivation" );
    aMap.put( 524, "defaultDerivation" );
    aMap.put( 526, "aggregateByAggTypes" );
    aMap.put( 527, "aggregationValues" );
    aMap.put( 528, "sortAggValues" );
    aMap.put( 530, "columnClass" );
    aMap.put( 532, "datePeriodType" );
    aMap.put( 534, "markType" );
    aMap.put( 536, "connectionWidgetType" );
    aMap.put( 538, "tablePillIconType" );
    aMap.put( 540, "enumeratedEntityType" );
    aMap.put( 542, "entitySearchType" );
    aMap.put( 544, "expressionOp" );
    aMap.put( 546, "expressionOperatorCaption" );
    // Ids 548 and 549 are the two names ending in ExpressionOps side by side; 550 is skipped after
    // them.
    aMap.put( 548, "relationalExpressionOps" );
    aMap.put( 549, "hierarchyExpressionOps" );
    aMap.put( 551, "sortOrder" );
    aMap.put( 553, "sortDirectionValues" );
    aMap.put( 555, "cubeMetadataCategory" );
    aMap.put( 557, "cubeMetadataCategories" );
    aMap.put( 559, "googleBasicInfoType" );
    aMap.put( 561, "googleAnalyticsDateRangeOptionType" );
    aMap.put( 563, "tableCalcType" );
    aMap.put( 565, "tableCalcTypeValues" );
    aMap.put( 567, "relativeAddress" );
    aMap.put( 569, "relativeValues" );
    aMap.put( 571, "orderingType" );
    // Id 573 is the highest one put here; 574 is put by neither method, and AddParams1 starts at
    // 575, so the two key ranges cannot overlap.
    aMap.put( 573, "orderingTypeValues" );
  }

  /**
   * Puts ids 575 to 813 with their names into the same map. Because every key here is above
   * AddParams0's highest key, 573, no put in this method replaces an earlier name, and swapping
   * the two calls in CreateParamsNameMap would give an equal map. Ids ascend, usually in steps of
   * two, so an id between two entries, such as 576 or 578, looks up to null. As in AddParams0, a
   * null map argument fails at the first put.
   */
  private static void AddParams1( Map<Integer,String> aMap )
  {
    aMap.put( 575, "operationType" );
    aMap.put( 577, "operationTypes" );
    aMap.put( 579, "dashboardButtonType" );
    // Ids 581 and 582 are consecutive and 583 is skipped. The name at 581 is spelled with
    // "Behaviour"; a string spelled "dashboardButtonBehavior" is not equal to it under
    // String.equals and would find no id.
    aMap.put( 581, "dashboardButtonBehaviour" );
    aMap.put( 582, "dashboardObjectIconData" );
    aMap.put( 584, "zoneFriendlyNameEditSource" );
    aMap.put( 586, "anchorType" );
    aMap.put( 588, "anchorPoint" );
    aMap.put( 590, "categoricalBinItemType" );
    aMap.put( 592, "valueDomainType" );
    aMap.put( 594, "valueDomainTypes" );
    aMap.put( 596, "tooltipMode" );
    aMap.put( 598, "selectionRelaxation" );
    // Ids 600 to 604 run without a gap. The names at 601 and 604 are stored as "firstAlisedValue"
    // and "secondAlisedValue", spelled exactly so, and any code comparing against them must use
    // that spelling.
    aMap.put( 600, "valueAlias" );
    aMap.put( 601, "firstAlisedValue" );
    // Id 602 holds the maximum name and 603 the minimum, so the id order here runs from maximum to
    // minimum, not low to high.
    aMap.put( 602, "maximumRangeValue" );
    aMap.put( 603, "minimumRangeValue" );
    aMap.put( 604, "secondAlisedValue" );
    // Ids 606 and 607 are adjacent; the name at 607 is "valuesAliases", with the plural on the
    // first word, while 606 is "aliasedSelectionList".
    aMap.put( 606, "aliasedSelectionList" );
    aMap.put( 607, "valuesAliases" );
    aMap.put( 609, "authInfo" );
    aMap.put( 611, "widgetConnectionParams" );
    aMap.put( 613, "connectionSettings" );
    aMap.put( 615, "modularConnectionSettings" );
    aMap.put( 617, "reconnectAuthSettings" );
    aMap.put( 619, "cubeConnectionSpecificationOption" );
    aMap.put( 621, "cubeConnectionSpecificationOptions" );
    aMap.put( 623, "cubeConnectionSpecification" );
    aMap.put( 625, "connectionSettingsOption" );
    aMap.put( 627, "connectionSettingsOptions" );
    aMap.put( 629, "connTypeToDriverInfoMapping" );
    aMap.put( 631, "connTypeToDriverInfoMappings" );
    aMap.put( 633, "transportTypeConfig" );
    aMap.put( 635, "transportTypeConfigs" );
    aMap.put( 637, "connTypeToAuthOptionMapping" );
    aMap.put( 639, "connTypeToAuthOptionMappings" );
    aMap.put( 641, "dsnSettingsOption" );
    // Id 643 is followed by 646, so 644 and 645 are both skipped; this is the only step of three
    // among the ids this method puts.
    aMap.put( 643, "dsnSettingsOptions" );
    aMap.put( 646, "variableAttributes" );
    aMap.put( 648, "stringCollation" );
    aMap.put( 650, "databaseEnumeration" );
    aMap.put( 652, "schemaEnumeration" );
    aMap.put( 654, "calendarTypeEnum" );
    aMap.put( 656, "standardConnectionEnumeration" );
    aMap.put( 658, "storedProcedureEnumeration" );
    aMap.put( 660, "tableEnumeration" );
    aMap.put( 662, "warehouseEnumeration" );
    aMap.put( 664, "slowMetadataSchemaList" );
    aMap.put( 666, "slowMetadataTableList" );
    aMap.put( 668, "cubeCatalog" );
    aMap.put( 670, "cubeCatalogs" );
    aMap.put( 672, "cubeCatalogEnumeration" );
    aMap.put( 674, "cube" );
    aMap.put( 676, "cubes" );
    aMap.put( 678, "cubeEnumeration" );
    // Ids 682 to 685 are four consecutive ids, one of the few runs without a hole in this method.
    aMap.put( 680, "googleAnalyticsBasicItem" );
    aMap.put( 682, "gaMeasureSets" );
    aMap.put( 683, "googleAnalyticsViews" );
    aMap.put( 684, "googleAnalyticsProperties" );
    aMap.put( 685, "googleAnalyticsAccounts" );
    aMap.put( 687, "googleAnalyticsComplexItem" );
    // Ids 689 to 693 are consecutive: three names of possible values followed by two names of
    // selected values.
    aMap.put( 689, "googleAnalyticsPossibleDimensions" );
    aMap.put( 690, "googleAnalyticsPossibleMeasures" );
    aMap.put( 691, "googleAnalyticsPossibleSegments" );
    aMap.put( 692, "googleAnalyticsSelectedDimensions" );
    aMap.put( 693, "googleAnalyticsSelectedMeasures" );
    aMap.put( 695, "googleAnalyticsDateRangeOption" );
    aMap.put( 697, "googleAnalyticsDateRangeOptions" );
    // Id 699 holds the end date and 700 the start date, the same end-before-start order as ids 292
    // and 293.
    aMap.put( 699, "googleAnalyticsEndDate" );
    aMap.put( 700, "googleAnalyticsStartDate" );
    aMap.put( 702, "googleAnalyticsDateRange" );
    aMap.put( 704, "googleAnalyticsQueryPartitioning" );
    aMap.put( 706, "gaConnectionDescription" );
    aMap.put( 708, "googleSheetItem" );
    aMap.put( 710, "googleSheetItems" );
    aMap.put( 712, "googleSheetsList" );
    aMap.put( 714, "googleSheetPane" );
    aMap.put( 716, "tableauServerConnectionDescription" );
    aMap.put( 718, "initialSqlPresModel" );
    aMap.put( 720, "queryBandingPresModel" );
    // Ids 724 and 725 are a consecutive pair holding the two slowMetadata search names.
    aMap.put( 722, "slowMetadata" );
    aMap.put( 724, "slowMetadataSchemaSearch" );
    aMap.put( 725, "slowMetadataTableSearch" );
    // Names at 727 to 735 spell the suffix "Presmodel" with a lower-case m, while 718, 720, 807,
    // 809 and 813 use "PresModel"; String.equals is case sensitive, so code matching these names
    // must use the casing each one is stored with.
    aMap.put( 727, "tableauServerProjectsPresmodel" );
    aMap.put( 729, "tableauServerDataSourcePresmodel" );
    // The names at 731 and 733 use the same letters except for where one extra s sits, so a
    // single-letter slip in either string would match the other id.
    aMap.put( 731, "tableauServerDataSourcePresmodels" );
    aMap.put( 733, "tableauServerDataSourcesPresmodel" );
    aMap.put( 735, "tableauServerDataPresmodel" );
    aMap.put( 737, "storedProcedureParameter" );
    aMap.put( 739, "storedProcedureParameters" );
    aMap.put( 741, "storedProcedureParametersStruct" );
    aMap.put( 743, "storedProcedureParameterDataType" );
    aMap.put( 745, "storedProcedureParameterDataTypes" );
    aMap.put( 747, "customSqlInfo" );
    aMap.put( 749, "connectionTableInfo" );
    aMap.put( 751, "tableInfos" );
    aMap.put( 753, "connectionDescription" );
    aMap.put( 755, "connectionDescriptionSummary" );
    aMap.put( 757, "connectionDescriptionSummaries" );
    aMap.put( 759, "dataSourceParserValidationMode" );
    aMap.put( 761, "oauthConfigInfo" );
    aMap.put( 763, "oauthConfigInfos" );
    aMap.put( 765, "oauthCredentialTypeInfo" );
    aMap.put( 767, "oauthCredentialTypeInfos" );
    aMap.put( 769, "oauthSettings" );
    aMap.put( 771, "credentialTypePropertiesFlag" );
    aMap.put( 773, "credentialTypePropertiesFlags" );
    aMap.put( 775, "connectionTypeEnum" );
    aMap.put( 777, "connectorType" );
    aMap.put( 779, "connectionTypeCategory" );
    aMap.put( 781, "connectionTypeGroup" );
    aMap.put( 783, "pdfPagePicker" );
    aMap.put( 785, "simpleConnectionDescription" );
    aMap.put( 787, "promptVariable" );
    aMap.put( 789, "promptVariables" );
    aMap.put( 791, "variablePromptDialog" );
    aMap.put( 793, "variableValueOperation" );
    aMap.put( 795, "variableValueOperations" );
    aMap.put( 797, "variableValue" );
    aMap.put( 799, "variableValues" );
    aMap.put( 801, "serverVariableValue" );
    aMap.put( 803, "editableVariableValue" );
    aMap.put( 805, "serverVariableMetadata" );
    aMap.put( 807, "tableCleaningPresModel" );
    aMap.put( 809, "connectionTypePresModel" );
    aMap.put( 811, "connectionTypes" );
    // Id 813 is the last and highest one put; any larger id, and any id from 0 to 13, looks up to
    // null.
    aMap.put( 813, "connectionTypeGroupPresModel" );
  }

  /**
   * Builds the map once: a fresh HashMap is filled by AddParams0 and then AddParams1 and returned
   * as is. It is private and its only call is the paramNames initializer, so the filling runs
   * during class initialization, before any caller can read paramNames. HashMap keeps no insertion
   * order, so iterating paramNames does not walk the ids in ascending order even though both
   * fillers put them that way.
   */
  private static Map<Integer,String> CreateParamsNameMap()
    {
        // Starts at HashMap's default capacity and resizes as the puts add entries; the final
        // contents do not depend on the starting size.
        HashMap<Integer,String> aMap = new HashMap<Integer,String>();
        AddParams0(aMap);
        // Runs after AddParams0; because the two key ranges, 14 to 573 and 575 to 813, do not
        // meet, neither call overwrites the other's entries.
        AddParams1(aMap);
        return aMap;
    }

  /**
   * Id-to-name lookup. get with an id that was put returns its name, for example get(303) returns
   * "name" and get(16) returns "allowCustomSql"; get with an id that was never put, such as 131 or
   * 574, returns null. Keys are Integer, so get(303L) boxes to a Long, which never equals an
   * Integer, and also returns null. There is no reverse lookup here: finding the id for a name
   * means scanning the entries.
   */
  public static final Map<Integer,String> paramNames = CreateParamsNameMap();

  /**
   * The constants from here on hold the same strings that the map stores; this one equals
   * paramNames.get(14). Both are string literals with equal text, so the JVM interns them and they
   * are the same String object. Being compile-time constants, they are also copied into any class
   * that uses them when that class is compiled, so changing a value here needs those classes to be
   * recompiled too.
   */
  public static final String  s_allowCustomDatabase         = "allowCustomDatabase";
  public static final String  s_allowCustomSchema           = "allowCustomSchema";
  /**
   * Java names and values can differ in letter case: s_allowCustomSQL holds "allowCustomSql" (id
   * 16), so a value built from the Java name would not match.
   */
  public static final String  s_allowCustomSQL              = "allowCustomSql";
  public static final String  s_allowCustomSQLWithoutSchema = "allowCustomSqlWithoutSchema";
  public static final String  s_allowPreviewData            = "allowPreviewData";
  public static final String  s_allowStoredProc             = "allowStoredProcedure";
  public static final String  s_allowUnion                  = "allowUnion";
  /**
   * The Java name adds a prefix the value lacks: s_animationShowWarning holds just "showWarning",
   * the name at id 21.
   */
  public static final String  s_animationShowWarning        = "showWarning";
  public static final String  s_areVariablesVisible         = "areVariablesVisible";
  /**
   * These four constants start with s_attr, but their values, ids 23 to 26, start with
   * "widgetAttr"; this one holds "widgetAttrLegacy" rather than a string derived from its own
   * name.
   */
  public static final String  s_attrLegacyConnection        = "widgetAttrLegacy";
  public static final String  s_attrReadUncommitted         = "widgetAttrReadUncommittedData";
  public static final String  s_attrRequireSSL              = "widgetAttrRequireSsl";
  public static final String  s_attrRequireEncryption       = "widgetAttrRequireEncryption";
  /**
   * Holds "bool", the name at id 27.
   */
  public static final String  s_bool                        = "bool";
  public static final String  s_canPartition                = "canPartition";
  public static final String  s_canRecommendDataSources     = "canRecommendDatasources";
  public static final String  s_canRecommendTables          = "canRecommendTables";
  public static final String  s_checkPermissions            = "checkPermissions";
  public static final String  s_databaseNameOptional        = "databaseNameOptional";
  /**
   * The value spells out the word that the Java name shortens: s_databaseWHOptional holds
   * "databaseWarehouseOptional" (id 33).
   */
  public static final String  s_databaseWHOptional          = "databaseWarehouseOptional";
  public static final String  s_doValidation                = "doValidation";
  /**
   * The value's words differ from the Java name's: this constant holds the name at id 35, which
   * ends in "DoneLoading".
   */
  public static final String  s_doneLoadingAllSheets        = "googleSheetDoneLoading";
  /**
   * These three constants start with s_gA while their values, ids 36 to 38, start with lower-case
   * "ga".
   */
  public static final String  s_gABasicItemsEnabled         = "gaBasicItemsEnabled";
  public static final String  s_gADimensionMeasuresEnabled  = "gaDimensionsMeasuresEnabled";
  public static final String  s_gAFiltersEnabled            = "gaFiltersEnabled";
  public static final String  s_hasDatabase                 = "hasDatabase";
  public static final String  s_hasDataLoss                 = "hasDataLoss";
  public static final String  s_hasFastMetadata             = "hasFastMetadata";
  public static final String  s_hasNewlyDiscoveredSchema    = "hasNewlyDiscoveredSchema";
  public static final String  s_hasPermissions              = "hasPermissions";
  public static final String  s_hasSchema                   = "hasSchema";
  public static final String  s_hasSchemaCount              = "hasSchemaCount";
  public static final String  s_hasTables                   = "hasTables";
  public static final String  s_hasUncommittedChanges       = "hasUncommittedChanges";
  public static final String  s_hasWarehouse                = "hasWarehouse";
  public static final String  s_hasWarning                  = "hasWarning";
  public static final String  s_isCalculated                = "isCalculated";
  public static final String  s_isImageCentered             = "isImageCentered";
  /**
   * Holds "isConnectedDatasource" (id 52); the Java name has an extra "To" and a capital S that
   * the value lacks.
   */
  public static final String  s_isConnectedToDataSource     = "isConnectedDatasource";
  public static final String  s_isConvertedSQL              = "isConvertedSql";
  public static final String  s_isDisabledDataConnection    = "isDisabledDataConnection";
  public static final String  s_isDriverInstalled           = "isDriverInstalled";
  public static final String  s_isEditable                  = "isEditable";
  public static final String  s_isEditing                   = "isEditing";
  public static final String  s_isEnabled                   = "isEnabled";
  public static final String  s_isFinishedConnecting        = "isFinishedConnecting";
  public static final String  s_isHidden                    = "isHidden";
  public static final String  s_isInitialSqlSupported       = "isInitialSqlSupported";
  public static final String  s_isInitialSqlVisible         = "isInitialSqlVisible";
  public static final String  s_isMultiTable                = "isMultiTable";
  public static final String  s_isNewCustomSQL              = "isNewCustomSql";
  /**
   * Holds the shortened "isNewDataSrc" (id 65), not the longer form in the Java name.
   */
  public static final String  s_isNewDataSource             = "isNewDataSrc";
  public static final String  s_isPublishedFederated        = "isPublishedFederated";
  public static final String  s_isReplacingObject           = "isReplacingObject";
  public static final String  s_isReplacingTable            = "isReplacingTable";
  public static final String  s_isRequired                  = "isRequired";
  public static final String  s_isSampled                   = "isSampled";
  public static final String  s_isSchemaMemberNewlyDiscovered = "isSchemaMemberNewlyDiscovered";
  public static final String  s_isImageScaled               = "isImageScaled";
  /**
   * Holds "isSlowfast" (id 73) with a lower-case f, while the Java name capitalises Fast;
   * comparison with "isSlowFast" would fail.
   */
  public static final String  s_isSlowFast                  = "isSlowfast";
  public static final String  s_isSupported                 = "isSupported";
  public static final String  s_isQueryBandingSupported     = "isQueryBandingSupported";
  public static final String  s_isTableSelectionVisible     = "isTableSelectionVisible";
  public static final String  s_isTableauServerDatasource   = "isTableauServerDatasource";
  public static final String  s_isTableauServerDatasourceConnectable
    = "isTableauServerDatasourceConnectable";
  public static final String  s_isTableauServerDatasourceDownloadable
    = "isTableauServerDatasourceDownloadable";
  public static final String  s_isTwoValued                 = "isTwoValued";
  public static final String  s_isUserEditable              = "isUserEditable";
  public static final String  s_isUserPrompted              = "isUserPrompted";
  public static final String  s_isValidArklang              = "isValidArklang";
  public static final String  s_isVisible                   = "isVisible";
  public static final String  s_needFlatten                 = "needFlatten";
  /**
   * Holds "sslRequiresCertificate" (id 86); the Java name begins with s_sSL only because of how
   * the prefix joins the word.
   */
  public static final String  s_sSLRequiresCertificate      = "sslRequiresCertificate";
  public static final String  s_schemaOptional              = "schemaOptional";
  public static final String  s_serviceNameOptional         = "serviceNameOptional";
  public static final String  s_shouldClearSheetStyle       = "shouldClearSheetStyle";
  /**
   * Holds "shouldWarnCrossSchemaJoins" (id 90), without the "For" that the Java name carries.
   */
  public static final String  s_shouldWarnForCrossSchemaJoins
    = "shouldWarnCrossSchemaJoins";
  public static final String  s_showAddParameter            = "showAddParameter";
  public static final String  s_showBrowseButton            = "showBrowseButton";
  public static final String  s_showConnectionPrompt        = "showConnectionPrompt";
  public static final String  s_showDBBrowseButton          = "showDbBrowseButton";
  /**
   * s_showDBNamePrompt holds "showDbPrompt" (id 95) and the next constant holds "showDbwhPrompt"
   * (id 96); neither value contains "Name".
   */
  public static final String  s_showDBNamePrompt            = "showDbPrompt";
  public static final String  s_showDBWHNamePrompt          = "showDbwhPrompt";
  public static final String  s_showGalleryConnectors       = "showGalleryConnectors";
  public static final String  s_showHighlighter             = "showHighlighter";
  public static final String  s_showImportSSLCertLabel      = "showImportSslcertLabel";
  public static final String  s_showPortPrompt              = "showPortPrompt";
  public static final String  s_showSSLCheckbox             = "showSslCheckbox";
  public static final String  s_showDriverConfig            = "showDriverConfig";
  public static final String  s_showClientSSLBox            = "showClientSslBox";
  public static final String  s_showEncryptionCheckbox      = "showEncryptionCheckbox";
  public static final String  s_showHTTPPath                = "showHttpPath";
  /**
   * The Java names of this constant and the next and the three vendor ones below contain
   * "NamePrompt", but their values, ids 106, 107 and 109 to 111, end in just "Prompt".
   */
  public static final String  s_showServerNamePrompt        = "showServerPrompt";
  public static final String  s_showServiceNamePrompt       = "showServicePrompt";
  public static final String  s_showUncommittedDataCheckbox = "showUncommittedDataCheckbox";
  public static final String  s_showVendor1NamePrompt       = "showVendor1Prompt";
  public static final String  s_showVendor2NamePrompt       = "showVendor2Prompt";
  public static final String  s_showVendor3NamePrompt       = "showVendor3Prompt";
  public static final String  s_showVendorSupportInfo       = "showVendorSupportInfo";
  public static final String  s_showInstanceUrlPrompt       = "showInstanceUrlPrompt";
  public static final String  s_singleTableMode             = "singleTableMode";
  public static final String  s_supportsCustomDomain        = "supportsCustomDomain";
  public static final String  s_supportsGenericAuth         = "supportsGenericAuth";
  public static final String  s_supportsMultipleValues      = "supportsMultipleValues";
  public static final String  s_tableauServerFetchAscending = "tableauServerFetchAscending";
  public static final String  s_usesRadioButton             = "usesRadioButton";
  public static final String  s_valid                       = "valid";
  public static final String  s_vendor1NameOptional         = "vendor1NameOptional";
  public static final String  s_vendor2NameOptional         = "vendor2NameOptional";
  public static final String  s_vendor3NameOptional         = "vendor3NameOptional";
  public static final String  s_bigQueryLegacySQLCheckStatus
    = "datasourceBigqueryLegacySqlCheckStatus";
  public static final String  s_hasBigQueryLegacySQLCheck
    = "datasourceBigqueryLegacySqlCheck";
  public static final String  s_isColumn                    = "isColumn";
  public static final String  s_isLicensed                  = "isLicensed";
  public static final String  s_hasDriver                   = "hasDriver";
  /**
   * Holds "pointerEventsAuto" (id 129); the next constant holds "mouseEventsTransparent" (id 130),
   * again with words in a different order from its Java name.
   */
  public static final String  s_pointerEventsShouldBeSetToAuto
    = "pointerEventsAuto";
  public static final String  s_isTransparentForMouseEvents = "mouseEventsTransparent";

  /**
   * Holds the name at id 132, the lone entry between the skipped ids 131 and 133.
   */
  public static final String  s_zoneIdsVisibilityMap        = "zoneIdsVisibilityMap";

  /**
   * This group holds the names at ids 134 to 149, the run that follows the skipped id 133.
   */
  public static final String  s_autoFetchLimit              = "autoFetchLimit";
  public static final String  s_connectionType              = "connectionType";
  public static final String  s_firstValueIndex             = "firstValueIndex";
  public static final String  s_secondValueIndex            = "secondValueIndex";
  public static final String  s_iconId                      = "iconId";
  public static final String  s_selectedCatalogIndex        = "selectedCatalogIndex";
  public static final String  s_selectedCubeIndex           = "selectedCubeIndex";
  public static final String  s_selectedGAAccountIndex      = "selectedGaAccountIndex";
  public static final String  s_selectedGAMeasureSetIndex   = "selectedGaMeasureSetIndex";
  public static final String  s_selectedGAPropertyIndex     = "selectedGaPropertyIndex";
  public static final String  s_selectedGASegmentIndex      = "selectedGaSegmentIndex";
  public static final String  s_selectedGAViewIndex         = "selectedGaViewIndex";
  public static final String  s_selectedGoogleSheetIndex    = "selectedGoogleSheetIndex";
  public static final String  s_selectedOptionIndex         = "selectedOptionIndex";
  public static final String  s_slowMetadataCount           = "slowMetadataCount";
  /**
   * Holds "tableauServerFetchSort" (id 149), without the "By" in the Java name.
   */
  public static final String  s_tableauServerFetchSortBy    = "tableauServerFetchSort";

  /**
   * This group holds the names at ids 151 to 160, the run after the skipped id 150.
   */
  public static final String  s_actualParameterOrdinal      = "actualParameterOrdinal";
  public static final String  s_actualParameterType         = "actualParameterType";
  /**
   * Holds "charsetId" (id 153) with a lower-case s and d, unlike the Java name.
   */
  public static final String  s_charSetID                   = "charsetId";
  public static final String  s_connectorGalleryId          = "connectorGalleryId";
  public static final String  s_count                       = "count";
  public static final String  s_dataSourceOrdinal           = "datasourceOrdinal";
  public static final String  s_filterCount                 = "filterCount";
  public static final String  s_variablesCount              = "variablesCount";
  /**
   * Holds "activeVisualStateIndex" (id 159); the "button" in the Java name is not part of the
   * value.
   */
  public static final String  s_buttonActiveVisualStateIndex
    = "activeVisualStateIndex";
  public static final String  s_valueIndex                  = "valueIndex";

  /**
   * From here the constants hold the names from id 162 onward, the long run without a hole up to
   * 391.
   */
  public static final String  s_actualParameterDisplayName
    = "actualParameterDisplayName";
  public static final String  s_actualParameterName         = "actualParameterName";
  public static final String  s_actualParameterValue        = "actualParameterValue";
  public static final String  s_actualParameterTypeValue    = "actualParameterTypeValue";
  public static final String  s_actualParameterTypeName     = "actualParameterTypeName";
  public static final String  s_addOrRemoveCalculations     = "addOrRemoveCalculations";
  public static final String  s_addVariableLabel            = "addVariableLabel";
  public static final String  s_addVariableTooltip          = "addVariableTooltip";
  public static final String  s_alias                       = "alias";
  public static final String  s_animationHelpUri            = "animationHelpUri";
  public static final String  s_athenaUrl                   = "athenaUrl";
  public static final String  s_attrAPIVersion              = "attrApiVersion";
  /**
   * Holds "widgetAttrAuthtype" (id 174) with a lower-case t, and with the longer prefix, while its
   * neighbour s_attrAPIVersion holds "attrApiVersion" (id 173) with the short one.
   */
  public static final String  s_attrAuthType                = "widgetAttrAuthtype";
  public static final String  s_attrConnectionData          = "attrConnectionData";
  public static final String  s_attrConnectionName          = "attrConnectionName";
  public static final String  s_attrConnectionType          = "widgetAttrConnectiontype";
  public static final String  s_attrConnectionURL           = "attrConnectionUrl";
  public static final String  s_attrCubeSpecificationId     = "widgetAttrCubeSpecificationId";
  public static final String  s_attrCubeSpecificationValue
    = "widgetAttrCubeSpecificationValue";
  public static final String  s_attrDSN                     = "widgetAttrDsn";
  public static final String  s_attrDatabase                = "widgetAttrDb";
  public static final String  s_attrDatabaseWarehouse       = "widgetAttrDbwh";
  public static final String  s_attrDriver                  = "widgetAttrDriver";
  public static final String  s_attrFilename                = "widgetAttrFilename";
  public static final String  s_attrHTTPPath                = "widgetAttrHttpPath";
  public static final String  s_attrIncrementalRefreshKey = "attrIncrementalRefreshKey";
  public static final String  s_attrKerberosHost            = "widgetAttrKerberosHost";
  public static final String  s_attrKerberosRealm           = "widgetAttrKerberosRealm";
  public static final String  s_attrKerberosService         = "widgetAttrKerberosService";
  public static final String  s_attrLastRecordToken         = "attrLastRecordToken";
  public static final String  s_attrMDWPath                 = "widgetAttrMdwPath";
  public static final String  s_attrMDWUsername             = "widgetAttrMdwUsername";
  public static final String  s_attrODBCPrompt              = "widgetAttrOdbcPrompt";
  public static final String  s_attrODBCStringExtras        = "widgetAttrOdbcStringExtras";
  public static final String  s_attrPort                    = "widgetAttrPort";
  public static final String  s_attrSAPClient               = "widgetAttrSapClient";
  public static final String  s_attrSAPLanguage             = "widgetAttrSapLanguage";
  /**
   * Holds "widgetAttrSslEdition" (id 199); the Java name s_attrEdition leaves out the Ssl part.
   */
  public static final String  s_attrEdition                 = "widgetAttrSslEdition";
  public static final String  s_attrSAMLIdP                 = "widgetAttrSamlIdp";
  public static final String  s_attrInstanceUrl             = "widgetAttrInstanceUrl";
  public static final String  s_attrSSODomain               = "widgetAttrSsoDomain";
  public static final String  s_attrSSLCert                 = "widgetAttrSslCert";
  public static final String  s_attrSSLClientCert           = "widgetAttrSslClientCert";
  public static final String  s_attrSSLClientKey            = "widgetAttrSslClientKey";
  public static final String  s_attrSSLClientCertFile
    = "widgetAttrSslClientCertFile";
  public static final String  s_attrSSLClientKeyFile
    = "widgetAttrSslClientKeyFile";
  public static final String  s_attrScriptVersion           = "attrScriptVersion";
  public static final String  s_attrServer                  = "widgetAttrServer";
  public static final String  s_attrService                 = "widgetAttrService";
  public static final String  s_attrVendor1                 = "widgetAttrVendor1";
  public static final String  s_attrVendor2                 = "widgetAttrVendor2";
  public static final String  s_attrVendor3                 = "widgetAttrVendor3";
  public static final String  s_attrJDBCUrl                 = "widgetAttrJdbcurl";
  public static final String  s_attrJDBCProperties          = "widgetAttrJdbcproperties";
  public static final String  s_attrDialect                 = "widgetAttrDialect";
  /**
   * Holds "widgetAttrUser" (id 217), shorter than the Java name's "Username".
   */
  public static final String  s_attrUsername                = "widgetAttrUser";
  public static final String  s_authenticationPrompt        = "authenticationPrompt";
  public static final String  s_buttonClickAction           = "buttonClickAction";
  public static final String  s_buttonClickActionMetadata
    = "buttonClickActionMetadata";
  public static final String  s_buttonCaption               = "buttonCaption";
  public static final String  s_buttonEffectiveCaption      = "buttonEffectiveCaption";
  public static final String  s_buttonConfigCallback        = "buttonConfigCallback";
  public static final String  s_buttonConfigDialogActionHeaderText
    = "buttonConfigDialogActionHeaderText";
  public static final String  s_buttonImageFile             = "buttonImageFile";
  public static final String  s_buttonImagePath             = "buttonImagePath";
  public static final String  s_buttonImagePathKey          = "buttonImagePathKey";
  /**
   * Holds "buttonTooltipText" (id 228), longer than the Java name.
   */
  public static final String  s_buttonTooltip               = "buttonTooltipText";
  public static final String  s_caption                     = "caption";
  public static final String  s_catalogListPrompt           = "catalogListPrompt";
  public static final String  s_catalogName                 = "catalogName";
  public static final String  s_catalogSearchTerm           = "catalogSearchTerm";
  /**
   * s_category holds "itemCategory" (id 233) and s_className holds "classNameForCleaning" (id
   * 234); both values add words the Java names lack.
   */
  public static final String  s_category                    = "itemCategory";
  public static final String  s_className                   = "classNameForCleaning";
  public static final String  s_cloudFileClassName          = "cloudFileClassName";
  public static final String  s_cloudFileExtension          = "cloudFileExtension";
  public static final String  s_cloudFileId                 = "cloudFileId";
  public static final String  s_cloudFileRequestURL         = "cloudFileRequestUrl";
  public static final String  s_cloudFileStorageProvider    = "cloudFileStorageProvider";
  /**
   * Holds "connectionConfigName" (id 240); the value begins with "connection" though the Java name
   * does not.
   */
  public static final String  s_configName                  = "connectionConfigName";
  public static final String  s_connectionCaption           = "connectionCaption";
  public static final String  s_connectionDescriptionLabel
    = "connectionDescriptionLabel";
  public static final String  s_connectionDialogJson        = "connectionDialogJson";
  /**
   * Holds "connectionClassName" (id 244), with "Name" added to the Java name's words.
   */
  public static final String  s_connectionClass             = "connectionClassName";
  public static final String  s_connectionName              = "connectionName";
  public static final String  s_connectionOptionName        = "connectionOptionName";
  public static final String  s_connectionSpecificationTitle
    = "connectionSpecificationTitle";
  public static final String  s_connectionTypeLabel         = "connectionTypeLabel";
  public static final String  s_connectionURI               = "connectionUri";
  public static final String  s_connectorTacoFileName       = "connectorTacoFileName";
  public static final String  s_cubeDescription             = "cubeDescription";
  public static final String  s_cubeLastUpdated             = "cubeLastUpdated";
  public static final String  s_cubeListPrompt              = "cubeListPrompt";
  public static final String  s_cubeName                    = "cubeName";
  public static final String  s_cubeSearchTerm              = "cubeSearchTerm";
  public static final String  s_currentText                 = "currentText";
  public static final String  s_customSplitStringSeparator
    = "customSplitStringSeparator";
  public static final String  s_datasourceId                = "datasourceId";
  /**
   * These two hold "dbNamePrompt" (id 259) and "dbWarehouseNamePrompt" (id 260), not the
   * show-prefixed names at ids 95 and 96.
   */
  public static final String  s_dBNamePrompt                = "dbNamePrompt";
  public static final String  s_dBWHNamePrompt              = "dbWarehouseNamePrompt";
  public static final String  s_displayValue                = "displayValue";
  /**
   * Holds "datasourceDatabaseName" (id 262); the datasource prefix is only in the value.
   */
  public static final String  s_databaseName                = "datasourceDatabaseName";
  public static final String  s_databaseNote                = "databaseNote";
  public static final String  s_deleteVariableTooltip       = "deleteVariableTooltip";
  public static final String  s_dialogTitle                 = "dialogTitle";
  public static final String  s_dragLabel                   = "dragLabel";
  public static final String  s_driverMissingInfo           = "driverMissingInfo";
  public static final String  s_editWidgetHeader            = "editWidgetHeader";
  public static final String  s_editWidgetInstruction       = "editWidgetInstruction";
  public static final String  s_effectiveDateRange          = "effectiveDateRange";
  public static final String  s_firstValue                  = "firstValue";
  public static final String  s_fromLabel                   = "fromLabel";
  public static final String  s_galleryURL                  = "galleryUrl";
  public static final String  s_googleSheetCreatedTime      = "googleSheetCreatedTime";
  public static final String  s_googleSheetId               = "googleSheetId";
  public static final String  s_googleSheetLastModifiedTime
    = "googleSheetLastModifiedTime";
  public static final String  s_googleSheetLastModifyingUser
    = "googleSheetLastModifyingUser";
  public static final String  s_googleSheetLastViewedByUserTime
    = "googleSheetLastViewedByUserTime";
  public static final String  s_googleSheetMimeType         = "googleSheetMimeType";
  public static final String  s_googleSheetName             = "googleSheetName";
  public static final String  s_googleSheetOwner            = "googleSheetOwner";
  public static final String  s_googleSheetThumbnailLink    = "googleSheetThumbnailLink";
  public static final String  s_googleSheetThumbnailId      = "googleSheetThumbnailId";
  public static final String  s_googleSheetThumbnailLocalPath
    = "googleSheetThumbnailLocalPath";
  public static final String  s_googleSheetWebViewLink      = "googleSheetWebViewLink";
  public static final String  s_googleSheetsListErrorMessage
    = "googleSheetsListErrorMessage";
  public static final String  s_iconIdentifier              = "iconIdentifier";
  public static final String  s_imageFileDisplayName        = "imageFileDisplayName";
  public static final String  s_initialSQL                  = "initialSql";
  public static final String  s_instructions                = "instructions";
  public static final String  s_iSODate                     = "isoDate";
  public static final String  s_iSOEndDate                  = "isoEndDate";
  public static final String  s_iSOStartDate                = "isoStartDate";
  /**
   * Holds "datasourceIsolationLevel" (id 294), with the datasource prefix only in the value.
   */
  public static final String  s_isolationLevel              = "datasourceIsolationLevel";
  public static final String  s_itemDescription             = "itemDescription";
  public static final String  s_itemId                      = "itemId";
  /**
   * These three hold the datasource kerberos names at ids 297 to 299, distinct from
   * s_attrKerberosHost and its two siblings, which hold the widgetAttr names at 188 to 190.
   */
  public static final String  s_kerberosHost                = "datasourceKerberosHost";
  public static final String  s_kerberosRealm               = "datasourceKerberosRealm";
  public static final String  s_kerberosService             = "datasourceKerberosService";
  public static final String  s_learnMoreUri                = "learnMoreUri";
  public static final String  s_listViewNameLabel           = "listViewNameLabel";
  public static final String  s_listViewValueLabel          = "listViewValueLabel";
  public static final String  s_name                        = "name";
  public static final String  s_oAuthConfigId               = "oauthConfigId";
  public static final String  s_operationName               = "operationName";
  public static final String  s_optionId                    = "optionId";
  public static final String  s_partitioningButtonLabel
    = "partitioningButtonLabel";
  public static final String  s_partitioningButtonTooltip
    = "partitioningButtonTooltip";
  /**
   * Holds "queryPartitioningText" (id 309); the "query" prefix is only in the value.
   */
  public static final String  s_partitioningText
    = "queryPartitioningText";
  public static final String  s_pdfStartPage = "pdfStartPage";
  public static final String  s_pdfEndPage = "pdfEndPage";
  public static final String  s_productEdition              = "productEdition";
  public static final String  s_productVersion              = "productVersion";
  public static final String s_productLanguageCode          = "productLanguageCode";

  public static final String  s_portPrompt                  = "portPrompt";
  public static final String  s_promptText                  = "promptText";
  public static final String  s_queryBanding                = "queryBanding";
  public static final String  s_queryText                   = "queryText";
  public static final String  s_recommendationUUID = "recommendationUuid";
  public static final String  s_requiredVariableMessage
    = "requiredVariableMessage";
  public static final String  s_sQLQuery                    = "sqlQuery";
  public static final String  s_sQLQueryForWebDisplay = "sqlQueryForWebDisplay";
  public static final String  s_sQLQueryTokenized   = "sqlQueryTokenized";
  public static final String  s_schemaComboFallbackText
    = "schemaComboFallbackText";
  public static final String  s_schemaLabel                 = "schemaLabel";
  public static final String  s_schemaMemberGlobalName
    = "schemaMemberGlobalName";
  public static final String  s_parentSchemaGlobalName      = "parentSchemaGlobalName";
  /**
   * s_schemaName, s_server and s_service below all hold names with a datasource prefix (ids 328,
   * 332 and 334) that their Java names lack.
   */
  public static final String  s_schemaName                  = "datasourceSchemaName";
  public static final String  s_scriptText                  = "scriptText";
  public static final String  s_secondaryWhiteList          = "secondaryWhiteList";
  public static final String  s_secondValue                 = "secondValue";
  public static final String  s_server                      = "datasourceServer";
  public static final String  s_serverNamePrompt            = "serverNamePrompt";
  public static final String  s_service                     = "datasourceService";
  /**
   * Holds "servicePrompt" (id 335), without the "Name" in the Java name.
   */
  public static final String  s_serviceNamePrompt           = "servicePrompt";
  public static final String  s_sheetFormatting             = "sheetFormatting";
  public static final String  s_siteId                      = "siteId";
  public static final String  s_slowMetadataSearchTerm      = "slowMetadataSearchTerm";
  /**
   * Holds "datasourceStandardConnectionName" (id 339), with the datasource prefix only in the
   * value.
   */
  public static final String  s_standardConnectionName
    = "datasourceStandardConnectionName";
  public static final String  s_standardConnectionPlaceholderText
    = "standardConnectionPlaceholderText";
  public static final String  s_storedProcedureParameterTitle
    = "storedProcedureParameterTitle";
  public static final String  s_tableAlias                  = "tableAlias";
  public static final String  s_rightTableAlias             = "rightTableAlias";
  public static final String  s_tableCaption                = "tableCaption";
  public static final String  s_tableCollectionName         = "tableCollectionName";
  public static final String  s_tablePlaceholderText        = "tablePlaceholderText";
  public static final String  s_tableRanking                = "tableRanking";
  /**
   * Holds "tableSortkey" (id 348) with a lower-case k, while the Java name capitalises Key.
   */
  public static final String  s_tableSortKey                = "tableSortkey";
  public static final String  s_tableTooltip                = "tableTooltip";
  public static final String  s_tableToReplace              = "tableToReplace";
  public static final String  s_tableWarningMessage         = "tableWarningMessage";
  public static final String  s_tableauServerDatasourceDescription
    = "tableauServerDatasourceDescription";
  public static final String  s_tableauServerDatasourceLastExtract
    = "tableauServerDatasourceLastExtract";
  public static final String  s_tableauServerDatasourceModified
    = "tableauServerDatasourceModified";
  public static final String  s_tableauServerDatasourceOwner
    = "tableauServerDatasourceOwner";
  public static final String  s_tableauServerDatasourcePath
    = "tableauServerDatasourcePath";
  public static final String  s_tableauServerFetchSearchQuery
    = "tableauServerFetchSearchQuery";
  public static final String  s_tableauServerName           = "tableauServerName";
  public static final String  s_tableauServerProjectName
    = "tableauServerProjectName";
  public static final String  s_tableauServerUsername      = "tableauServerUsername";
  public static final String  s_telemetryID                = "telemetryId";
  public static final String  s_toLabel                    = "toLabel";
  public static final String  s_tooltipValue               = "tooltipValue";
  /**
   * Holds "dsClass" (id 364); the Java name's capital S after the prefix is not in the value.
   */
  public static final String  s_dSClass                    = "dsClass";
  public static final String  s_transportType              = "transportType";
  public static final String  s_transportTypeName          = "transportTypeName";
  public static final String  s_valuesTableHeader          = "valuesTableHeader";
  public static final String  s_valuesTableHeader2         = "valuesTableHeader2";
  /**
   * Holds "valueString" (id 369), the full word that the Java name shortens.
   */
  public static final String  s_valueStr                   = "valueString";
  public static final String  s_variableDescription        = "variableDescription";
  public static final String  s_variableDisplayName        = "variableDisplayName";
  public static final String  s_variableGUID               = "variableGuid";
  /**
   * These three hold the datasource vendor names at ids 373 to 375, distinct from s_attrVendor1
   * and its siblings at ids 211 to 213.
   */
  public static final String  s_vendor1                    = "datasourceVendor1";
  public static final String  s_vendor2                    = "datasourceVendor2";
  public static final String  s_vendor3                    = "datasourceVendor3";
  public static final String  s_vendor1NamePrompt          = "vendor1NamePrompt";
  public static final String  s_vendor2NamePrompt          = "vendor2NamePrompt";
  public static final String  s_vendor3NamePrompt          = "vendor3NamePrompt";
  public static final String  s_vendorSupportInfo          = "vendorSupportInfo";
  /**
   * Holds "datasourceWarehouseName" (id 380), with the datasource prefix only in the value.
   */
  public static final String  s_warehouseName              = "datasourceWarehouseName";
  public static final String  s_workgroupWorkbookName      = "workgroupWorkbookName";
  public static final String  s_analyticsItemTooltip       = "analyticsItemTooltip";
  public static final String  s_dsnName                    = "dsnName";
  public static final String  s_dsnDriver                  = "dsnDriver";
  public static final String  s_dsnServer                  = "dsnServer";
  public static final String  s_dsnPort                    = "dsnPort";
  public static final String  s_dsnDatabase                = "dsnDatabase";
  public static final String  s_dsnUsername                = "dsnUsername";
  public static final String  s_valueClassAttr             = "valueClassAttr";
  public static final String  s_label                      = "label";
  /**
   * Holds "proxyUrlPrefix" (id 391); the extra word in the Java name is not part of the value.
   */
  public static final String  s_corsProxyUrlPrefix         = "proxyUrlPrefix";
  /**
   * Holds "dsnPassword" at id 393, apart from the other dsn names at 383 to 388 because id 392 is
   * skipped.
   */
  public static final String  s_dsnPassword                = "dsnPassword";
  public static final String  s_processToken               = "processToken";
  public static final String  s_description                = "description";
  public static final String  s_dSClassCaption             = "dsClassCaption";
  public static final String  s_formula                    = "formula";
  public static final String  s_messageText                = "messageText";
  /**
   * This group holds the seven names at ids 401 to 407, the run after the skipped id 400.
   */
  public static final String  s_datasource                 = "datasource";
  public static final String  s_datasourceSource           = "datasourceSource";
  public static final String  s_datasourceTarget           = "datasourceTarget";
  public static final String  s_firstDatasource            = "firstDatasource";
  public static final String  s_newDatasource              = "newDatasource";
  public static final String  s_parametersDatasource       = "parametersDatasource";
  public static final String  s_primaryDatasource          = "primaryDatasource";
  /**
   * This group holds the names at ids 409 to 419, the run after the skipped id 408.
   */
  public static final String  s_connectionDatabases        = "connectionDatabases";
  public static final String  s_connectionSchemas          = "connectionSchemas";
  public static final String  s_connectionWarehouses       = "connectionWarehouses";
  public static final String  s_dSClasses                  = "dsClasses";
  public static final String  s_possibleChoices            = "possibleChoices";
  public static final String  s_selectionValueList         = "selectionValueList";
  public static final String  s_standardConnections        = "standardConnections";
  public static final String  s_strings                    = "strings";
  public static final String  s_tableauServerProjectNames
    = "tableauServerProjectNames";
  public static final String  s_tableCaptions              = "tableCaptions";
  public static final String  s_fileExtensions             = "fileExtensions";
  public static final String  s_dataValues                 = "dataValues";
  public static final String  s_queryBandErrors             = "queryBandErrors";
  public static final String  s_queryBandParameters         = "queryBandParameters";
  public static final String  s_initialSQLParameters        = "initialSqlParameters";
  /**
   * Holds "connectionAttrs" (id 426); the value uses the short form "Attrs", as do s_wDCAttributes
   * and s_connectorAttributes below.
   */
  public static final String  s_connectionAttributes        = "connectionAttrs";
  public static final String  s_connectionProps             = "connectionProps";
  public static final String  s_dropdownMenuOptions         = "dropdownMenuOptions";
  public static final String  s_displayNameMap              = "displayNameMap";
  public static final String  s_lookupTable                 = "lookupTable";
  public static final String  s_stringMap                   = "stringMap";
  public static final String  s_tableRankingMap             = "tableRankingMap";
  public static final String  s_wDCAttributes               = "wdcAttrs";
  public static final String s_tableRelevanceParams         = "tableRelevanceParams";
  public static final String  s_connectorAttributes         = "connectorAttrs";
  public static final String  s_oAuthAttrs                  = "oauthAttrs";

  /**
   * Holds the name at id 439, the first after the skipped id 438.
   */
  public static final String  s_actualParameterParameter    = "actualParameterParameter";
  public static final String  s_dataColumnName              = "dataColumnName";
  public static final String  s_lHSDataColumnName           = "lhsDataColumnName";
  public static final String  s_rHSDataColumnName           = "rhsDataColumnName";
  public static final String  s_fullCubeName                = "fullCubeName";
  public static final String  s_fullVariableName            = "fullVariableName";
  public static final String  s_semanticRole                = "semanticRole";
  /**
   * Holds "storedProcName" (id 446), shorter than its Java name.
   */
  public static final String  s_storedProcedureName          = "storedProcName";
  public static final String  s_tableName                   = "tableName";
  public static final String  s_sQLObjectTableName          = "sqlObjectTableName";

  public static final String  s_addedTableNames = "addedTableNames";
  public static final String  s_coalesceGroupFields = "coalesceGroupFields";
  public static final String  s_qualifiedNames              = "qualifiedNames";
  /**
   * Holds "joinField_aliases" (id 453), with an underscore and a lower-case a that the Java name
   * does not show.
   */
  public static final String  s_joinFieldAliases            = "joinField_aliases";
  public static final String  s_joinInfoFields              = "joinInfoFields";
  public static final String  s_pivotGroupFields            = "pivotGroupFields";
  public static final String  s_removedTableNames           = "removedTableNames";
  public static final String  s_storedProcedures            = "storedProcedures";
  public static final String  s_tableNames = "tableNames";

  public static final String  s_columnName                  = "columnName";
  /**
   * Holds "fn" (id 462); this is one of the few cases where the Java name is longer than its
   * value, while s_fieldNames below holds the full "fieldNames" (id 464).
   */
  public static final String  s_fieldName                   = "fn";
  public static final String  s_fieldNames                  = "fieldNames";
  public static final String  s_googleSheetThumbnailImage   = "googleSheetThumbnailImage";

  /**
   * These three hold the password names at ids 469 to 471; the next constant holds the name at
   * 472.
   */
  public static final String  s_attrMDWPassword             = "widgetAttrMdwPassword";
  public static final String  s_attrPassword                = "widgetAttrPassword";
  public static final String  s_datasourcePassword          = "datasourcePassword";
  public static final String  s_federatedKeychain           = "federatedKeychain";
  /**
   * Holds "dataParamType" (id 474); neither "Parameter" nor "ID" from the Java name appear in the
   * value.
   */
  public static final String  s_dataParameterID             = "dataParamType";
  public static final String  s_imageIdentifier             = "imageIdentifier";
  public static final String  s_dataColumn                  = "dataColumn";
  public static final String  s_namedDataColumn             = "namedDataColumn";
  public static final String  s_namedDataColumns            = "namedDataColumns";
  public static final String  s_dataTable                   = "dataTable";
  /**
   * Holds "columnContext" (id 486), longer than the Java name s_column.
   */
  public static final String  s_column                      = "columnContext";
  public static final String  s_connectServerWidgetType     = "connectServerWidgetType";
  /**
   * s_authenticationMode holds "authMode" (id 490) and s_currentAuthOption below holds
   * "currAuthOption" (id 494); the values use the shortened words.
   */
  public static final String  s_authenticationMode          = "authMode";
	public static final String  s_reconnectAuthMode           = "reconnectAuthMode";
  public static final String  s_currentAuthOption           = "currAuthOption";
  /**
   * Holds "authOptions" (id 496), the plural that s_authOptionList refers to by a different word.
   */
  public static final String  s_authOptionList              = "authOptions";
  /**
   * Holds the name at id 498, the last entry before the dataType triple at 500 to 502.
   */
  public static final String  s_connectionSpecificationType
    = "connectionSpecificationType";
  /**
   * These three hold the dataType triple at ids 500 to 502.
   */
  public static final String  s_dataType                    = "dataType";
  public static final String  s_lHSDataType                 = "lhsDataType";
  public static final String  s_rHSDataType                 = "rhsDataType";
  public static final String  s_defaultFieldRole            = "defaultFieldRole";
  public static final String  s_fieldRole                   = "fieldRole";
  public static final String  s_defaultFieldType            = "defaultFieldType";
  public static final String  s_fieldType                   = "fieldType";
  public static final String  s_fieldTypeList               = "fieldTypeList";
  public static final String  s_fieldTypeListDetail         = "fieldTypeListDetail";
  /**
   * s_aggType holds "aggregation" (id 513) and s_defaultAggType holds "defaultAggregation" (id
   * 514); the values spell the word out.
   */
  public static final String  s_aggType                     = "aggregation";
  public static final String  s_defaultAggType              = "defaultAggregation";
  public static final String  s_selectedAggregation         = "selectedAggregation";
  /**
   * s_forecastAgg holds "forecastSummarizeTo" (id 516) and the next one holds
   * "forecastAutoSummarizeTo" (id 517); their values share no word with "Agg".
   */
  public static final String  s_forecastAgg                 = "forecastSummarizeTo";
  public static final String  s_forecastAutoAgg             = "forecastAutoSummarizeTo";
  public static final String  s_forecastAutoRangeUnits      = "forecastAutoRangeUnits";
  public static final String  s_forecastEndOfRangeUnits     = "forecastEndOfRangeUnits";
  public static final String  s_forecastNextRangeUnits      = "forecastNextRangeUnits";
  public static final String	s_sourceAgg                   = "sourceAggregation";
  public static final String  s_targetAgg                   = "targetAggregation";
  public static final String  s_derivation                  = "derivation";
  public static final String  s_defaultDerivation           = "defaultDerivation";
  public static final String  s_aggregateByAggTypes         = "aggregateByAggTypes";
  public static final String  s_aggregationValues           = "aggregationValues";
  public static final String  s_sortAggValues               = "sortAggValues";
  public static final String  s_columnClass                 = "columnClass";
  public static final String  s_datePeriodType              = "datePeriodType";
  public static final String  s_markType                    = "markType";
  public static final String  s_connectionWidgetType
    = "connectionWidgetType";
  /**
   * Holds "tablePillIconType" (id 538), with "Type" added to the Java name's words.
   */
  public static final String  s_tablePillIcon               = "tablePillIconType";
  public static final String  s_enumeratedEntityType        = "enumeratedEntityType";
  /**
   * Holds "entitySearchType" (id 542); the "pick" in the Java name is not in the value.
   */
  public static final String  s_pickEntitySearchType        = "entitySearchType";
  public static final String  s_expressionOp                = "expressionOp";
  public static final String  s_expressionOperatorCaption
    = "expressionOperatorCaption";
  /**
   * Referenced in code as s_relationalExperessionOps, spelled exactly so, while its value is
   * "relationalExpressionOps" (id 548).
   */
  public static final String  s_relationalExperessionOps
    = "relationalExpressionOps";
  public static final String  s_hierarchyExpressionOps = "hierarchyExpressionOps";
  /**
   * Holds "sortOrder" (id 551), while the next constant, s_sortDirectionValues, holds
   * "sortDirectionValues" (id 553).
   */
  public static final String  s_sortDirection         = "sortOrder";
  public static final String s_sortDirectionValues = "sortDirectionValues";
  public static final String s_cubeMetadataCategory = "cubeMetadataCategory";
  public static final String s_cubeMetadataCategories = "cubeMetadataCategories";
  public static final String s_googleBasicInfoType = "googleBasicInfoType";
  public static final String s_googleAnalyticsDateRangeOptionType = "googleAnalyticsDateRangeOptionType";
  public static final String s_tableCalcType = "tableCalcType";
  public static final String s_tableCalcTypeValues = "tableCalcTypeValues";
  public static final String s_relativeAddress = "relativeAddress";
  public static final String s_relativeValues = "relativeValues";
  public static final String s_orderingType = "orderingType";
  public static final String s_orderingTypeValues = "orderingTypeValues";

  /**
   * Holds "operationType", id 575, the first name put by AddParams1.
   */
  public static final String s_operationType = "operationType";
  public static final String s_operationTypes = "operationTypes";

  public static final String s_dashboardButtonType = "dashboardButtonType";
  /**
   * Holds the "Behaviour" spelling stored at id 581; code comparing against it must use that
   * spelling.
   */
  public static final String s_dashboardButtonBehaviour = "dashboardButtonBehaviour";
  public static final String s_dashboardObjectIconData = "dashboardObjectIconData";

  public static final String s_zoneFriendlyNameEditSource = "zoneFriendlyNameEditSource";
  public static final String s_anchorType = "anchorType";
  public static final String s_anchorPoint = "anchorPoint";
  public static final String s_categoricalBinItemType = "categoricalBinItemType";
  public static final String s_valueDomainType = "valueDomainType";
  public static final String s_valueDomainTypes = "valueDomainTypes";
  public static final String s_tooltipMode = "tooltipMode";
  /**
   * Holds "selectionRelaxation" (id 598), without the "Option" in the Java name.
   */
  public static final String s_selectionRelaxationOption = "selectionRelaxation";
  /**
   * s_aliasedValue holds "valueAlias" (id 600), with the words in the other order.
   */
  public static final String s_aliasedValue = "valueAlias";
  /**
   * The Java name is spelled "Aliased" but the value is "firstAlisedValue" (id 601); the same
   * holds for s_secondAliasedValue and id 604.
   */
  public static final String s_firstAliasedValue = "firstAlisedValue";
  /**
   * s_maximumRange holds "maximumRangeValue" (id 602) and s_minimumRange holds "minimumRangeValue"
   * (id 603); the values add "Value".
   */
  public static final String s_maximumRange = "maximumRangeValue";
  public static final String s_minimumRange = "minimumRangeValue";
  public static final String s_secondAliasedValue = "secondAlisedValue";
  public static final String s_aliasedSelectionList = "aliasedSelectionList";
  /**
   * Holds "valuesAliases" (id 607), with the words in the other order from the Java name.
   */
  public static final String s_aliasedValues = "valuesAliases";
  /**
   * The plural Java name s_authenticationInfos holds the singular, shortened "authInfo" (id 609).
   */
  public static final String s_authenticationInfos = "authInfo";
  /**
   * Holds "widgetConnectionParams" (id 611), with the first two words swapped from the Java name.
   */
  public static final String s_connectionWidgetParams = "widgetConnectionParams";
  public static final String s_connectionSettings = "connectionSettings";
  public static final String s_modularConnectionSettings = "modularConnectionSettings";
  public static final String s_reconnectAuthenticationSettings = "reconnectAuthSettings";
  public static final String s_cubeConnectionSpecificationOption = "cubeConnectionSpecificationOption";
  public static final String s_cubeConnectionSpecificationOptions = "cubeConnectionSpecificationOptions";
  public static final String s_cubeConnectionSpecification = "cubeConnectionSpecification";
  public static final String s_connectionSettingsOption = "connectionSettingsOption";
  public static final String s_connectionSettingsOptions = "connectionSettingsOptions";
  public static final String s_connTypeToDriverInfoMapping = "connTypeToDriverInfoMapping";
  public static final String s_connTypeToDriverInfoMappings = "connTypeToDriverInfoMappings";
  public static final String s_transportTypeConfig = "transportTypeConfig";
  public static final String s_transportTypeConfigs = "transportTypeConfigs";
  public static final String s_connTypeToAuthOptionMapping = "connTypeToAuthOptionMapping";
  public static final String s_connTypeToAuthOptionMappings = "connTypeToAuthOptionMappings";
  public static final String s_dsnSettingsOption = "dsnSettingsOption";
  public static final String s_dsnSettingsOptions = "dsnSettingsOptions";
  /**
   * Holds "variableAttributes" (id 646), without the "database" in the Java name.
   */
  public static final String s_databaseVariableAttributes = "variableAttributes";
  public static final String s_stringCollation = "stringCollation";
  public static final String s_databaseEnumeration = "databaseEnumeration";
  public static final String s_schemaEnumeration = "schemaEnumeration";
  public static final String s_calendarTypeEnum = "calendarTypeEnum";
  public static final String s_standardConnectionEnumeration = "standardConnectionEnumeration";
  public static final String s_storedProcedureEnumeration = "storedProcedureEnumeration";
  public static final String s_tableEnumeration = "tableEnumeration";
  public static final String s_warehouseEnumeration = "warehouseEnumeration";
  public static final String s_slowMetadataSchemaList = "slowMetadataSchemaList";
  public static final String s_slowMetadataTableList = "slowMetadataTableList";
  public static final String s_cubeCatalog = "cubeCatalog";
  public static final String s_cubeCatalogs = "cubeCatalogs";
  public static final String s_cubeCatalogEnumeration = "cubeCatalogEnumeration";
  public static final String s_cube = "cube";
  public static final String s_cubes = "cubes";
  public static final String s_cubeEnumeration = "cubeEnumeration";
  public static final String s_googleAnalyticsBasicItem = "googleAnalyticsBasicItem";
  public static final String s_gAMeasureSets = "gaMeasureSets";
  public static final String s_googleAnalyticsViews = "googleAnalyticsViews";
  public static final String s_googleAnalyticsProperties = "googleAnalyticsProperties";
  public static final String s_googleBasicInfoItems = "googleAnalyticsAccounts";
  public static final String s_googleAnalyticsComplexItem = "googleAnalyticsComplexItem";
  public static final String s_googleAnalyticsPossibleDimensions = "googleAnalyticsPossibleDimensions";
  public static final String s_googleAnalyticsPossibleMeasures = "googleAnalyticsPossibleMeasures";
  public static final String s_googleAnalyticsPossibleSegments = "googleAnalyticsPossibleSegments";
  public static final String s_googleAnalyticsSelectedDimensions = "googleAnalyticsSelectedDimensions";
  public static final String s_googleAnalyticsSelectedMeasures = "googleAnalyticsSelectedMeasures";
  public static final String s_googleAnalyticsDateRangeOption = "googleAnalyticsDateRangeOption";
  public static final String s_googleAnalyticsDateRangeOptions = "googleAnalyticsDateRangeOptions";
  public static final String s_googleAnalyticsEndDate = "googleAnalyticsEndDate";
  public static final String s_googleAnalyticsStartDate = "googleAnalyticsStartDate";
  public static final String s_googleAnalyticsDateRange = "googleAnalyticsDateRange";
  public static final String s_googleAnalyticsQueryPartitioning = "googleAnalyticsQueryPartitioning";
  public static final String s_gAConnectionDescription = "gaConnectionDescription";
  public static final String s_googleSheetItem = "googleSheetItem";
  public static final String s_googleSheetItems = "googleSheetItems";
  /**
   * This constant and the next hold the names at ids 712 and 714, which do not carry the
   * "PresModel" suffix of their Java names.
   */
  public static final String s_googleSheetsListPresModel = "googleSheetsList";
  public static final String s_googleSheetPanePresModel = "googleSheetPane";
  public static final String s_tableauServerConnectionDescription = "tableauServerConnectionDescription";
  public static final String s_initialSQLPresModel = "initialSqlPresModel";
  public static final String s_queryBandingPresModel = "queryBandingPresModel";
  public static final String s_slowMetadata = "slowMetadata";
  /**
   * These two hold "slowMetadataSchemaSearch" and "slowMetadataTableSearch" (ids 724 and 725),
   * again without the Java names' "PresModel".
   */
  public static final String s_slowMetadataSchemaSearchPresModel = "slowMetadataSchemaSearch";
  public static final String s_slowMetadataTableSearchPresModel = "slowMetadataTableSearch";
  /**
   * From here to s_tableauServerDataPresModel the values, ids 727 to 735, spell the suffix with a
   * lower-case m, unlike the Java names.
   */
  public static final String s_tableauServerProjectsPresModel = "tableauServerProjectsPresmodel";
  public static final String s_tableauServerDataSourcePresModel = "tableauServerDataSourcePresmodel";
  /**
   * This constant and the next hold the names at 731 and 733, which differ only in where one s
   * sits; choosing the wrong constant would silently give the other name.
   */
  public static final String s_tableauServerDataSourcePresModels = "tableauServerDataSourcePresmodels";
  public static final String s_tableauServerDataSourcesPresModel = "tableauServerDataSourcesPresmodel";
  public static final String s_tableauServerDataPresModel = "tableauServerDataPresmodel";
  /**
   * These five hold the storedProcedure names at ids 737 to 745; none of their values carry the
   * "PresModel" in the Java names.
   */
  public static final String s_storedProcedureParameterPresModel = "storedProcedureParameter";
  public static final String s_storedProcedureParametersPresModel = "storedProcedureParameters";
  public static final String s_storedProcedureParametersStructPresModel = "storedProcedureParametersStruct";
  public static final String s_storedProcedureParameterDataTypePresModel = "storedProcedureParameterDataType";
  public static final String s_storedProcedureParameterDataTypesPresModel = "storedProcedureParameterDataTypes";
  public static final String s_customSQLInfo = "customSqlInfo";
  public static final String s_connectionTableInfo = "connectionTableInfo";
  public static final String s_tableInfos = "tableInfos";
  public static final String s_connectionDescription = "connectionDescription";
  public static final String s_connectionDescriptionSummary = "connectionDescriptionSummary";
  public static final String s_connectionDescriptionSummaries = "connectionDescriptionSummaries";
  /**
   * Two constants are declared here: s_dataSourceParserValidationMode holds the name at id 759,
   * and s_oAuthConfigInfo holds "oauthConfigInfo" (id 761), where the value writes oauth in lower
   * case.
   */
  public static final String s_dataSourceParserValidationMode = "dataSourceParserValidationMode";  public static final String s_oAuthConfigInfo = "oauthConfigInfo";
  public static final String s_oAuthConfigInfos = "oauthConfigInfos";
  public static final String s_oAuthCredentialTypeInfo = "oauthCredentialTypeInfo";
  public static final String s_oAuthCredentialTypeInfos = "oauthCredentialTypeInfos";
  public static final String s_oAuthSettings = "oauthSettings";
  public static final String s_credentialTypePropertiesFlag = "credentialTypePropertiesFlag";
  public static final String s_credentialTypePropertiesFlags = "credentialTypePropertiesFlags";
  public static final String s_connectionTypeEnum = "connectionTypeEnum";
  public static final String s_connectorType = "connectorType";
  public static final String s_connectionTypeCategory = "connectionTypeCategory";
  public static final String s_connectionTypeGroup = "connectionTypeGroup";
  public static final String s_pdfPagePicker = "pdfPagePicker";
  /**
   * Holds "simpleConnectionDescription" (id 785), without the Java name's "PresModel".
   */
  public static final String s_simpleConnectionDescriptionPresModel = "simpleConnectionDescription";
  public static final String s_promptVariable = "promptVariable";
  public static final String s_promptVariables = "promptVariables";
  public static final String s_variablePromptDialog = "variablePromptDialog";
  public static final String s_variableValueOperation = "variableValueOperation";
  public static final String s_variableValueOperations = "variableValueOperations";
  public static final String s_variableValue = "variableValue";
  public static final String s_variableValues = "variableValues";
  public static final String s_serverVariableValue = "serverVariableValue";
  public static final String s_editableVariableValue = "editableVariableValue";
  public static final String s_serverVariableMetadata = "serverVariableMetadata";
  /**
   * These three hold names at ids 807, 809 and 811, where the values of the first two keep
   * "PresModel" with a capital M.
   */
  public static final String s_tableCleaningPresModel = "tableCleaningPresModel";
  public static final String s_connectionTypePresModel = "connectionTypePresModel";
  public static final String s_connectionTypes = "connectionTypes";
  /**
   * Holds "connectionTypeGroupPresModel", id 813, the highest id in paramNames.
   */
  public static final String s_connectionTypeGroupPresModel = "connectionTypeGroupPresModel";
}
