/*
 * Keeps a table that turns integer parameter ids into their string names, plus the same names as
 * public string constants for code that refers to a parameter by name. The table is filled once,
 * during class initialization. The paramNames field initializer calls CreateParamsNameMap, which
 * allocates a HashMap and passes it to AddParams0 to be filled before returning it. Nothing else
 * in the class writes to the map, so after loading, paramNames.get(7486) yields "documentName",
 * and an id with no entry yields null.
 */
package com.elverel.nativeapi.commands;

import java.util.HashMap;
import java.util.Map;

/**
 * Has only static members and declares no constructor, so the compiler supplies a public
 * no-argument one; callers reach everything through the class itself.
 */
public final class VizqlserverParamsVerbose {
  /**
   * Puts every known id and its name into the caller's map. Each put replaces any earlier value
   * for the same key, so a repeated id here would keep only the later name without any error. The
   * ids below are all distinct and rise steadily, which keeps a gap or duplicate easy to see when
   * entries are added.
   */
  private static void AddParams0(Map<Integer, String> paramNames) {
    // The ids are not contiguous. Here 7467 is skipped between this entry and the next, and a
    // lookup of a skipped id returns null rather than a neighbouring name.
    paramNames.put(7466, "mouseAction");
    paramNames.put(7468, "extractFileType");
    paramNames.put(7470, "sessionExtractType");
    paramNames.put(7472, "extractAction");
    paramNames.put(7474, "publishedResourceType");
    paramNames.put(7476, "extractNumberOfRowsType");
    paramNames.put(7478, "menuItemDescription");
    paramNames.put(7479, "xmlString");
    // From the previous entry, 7478, through 7517 the ids advance by one with no gaps, unlike the
    // first entries, which step by two.
    paramNames.put(7480, "sessionStateUid");
    paramNames.put(7481, "queryDirectoryPath");
    paramNames.put(7482, "viewDirectoryPath");
    paramNames.put(7483, "cacheRelationXml");
    paramNames.put(7484, "compositeClassName");
    paramNames.put(7485, "fileExtension");
    paramNames.put(7486, "documentName");
    paramNames.put(7487, "documentPath");
    paramNames.put(7488, "destinationDocumentPath");
    paramNames.put(7489, "logicalQueryHash");
    paramNames.put(7490, "extractDestinationFolder");
    paramNames.put(7491, "geocodingDestinationFolder");
    paramNames.put(7492, "extractFileStorePath");
    paramNames.put(7493, "geocodingFileStorePath");
    paramNames.put(7494, "geocodingTempDirectory");
    paramNames.put(7495, "geocodingName");
    paramNames.put(7496, "materializedViewSheetStats");
    paramNames.put(7497, "dataSourceName");
    paramNames.put(7498, "dataSourceXml");
    paramNames.put(7499, "extractUpgradeDest");
    paramNames.put(7500, "extractTempDir");
    paramNames.put(7501, "extractDeltaPath");
    paramNames.put(7502, "extractName");
    paramNames.put(7503, "extractPath");
    paramNames.put(7504, "suggestedExtractPath");
    paramNames.put(7505, "extractTaskSummary");
    paramNames.put(7506, "extractEncDstPath");
    paramNames.put(7507, "extractEncKek");
    paramNames.put(7508, "extractEncNewKek");
    paramNames.put(7509, "extractEncSrcPath");
    paramNames.put(7510, "extractFiltersXml");
    paramNames.put(7511, "extractAggRollUpDatesTo");
    paramNames.put(7512, "extractSettingsString");
    paramNames.put(7513, "workbookLuid");
    paramNames.put(7514, "materializedViewIndexingKey");
    paramNames.put(7515, "queryExecutionTimestamp");
    paramNames.put(7516, "vizLoadKey");
    paramNames.put(7517, "sessionExtractName");
    // The table has no entry for 7518, so sessionExtractName at 7517 and this entry are separated
    // by an unmapped id that looks up as null.
    paramNames.put(7519, "sourceConnectionAttrs");
    paramNames.put(7520, "materializedConnectionAttrs");
    paramNames.put(7521, "extractPathMap");
    paramNames.put(7522, "accelerationStateMap");
    // The table skips 7523, the id between accelerationStateMap and this entry.
    paramNames.put(7524, "dataSourceNameList");
    paramNames.put(7525, "missingExtractList");
    paramNames.put(7526, "refreshedExtractList");
    paramNames.put(7527, "removedExtractList");
    paramNames.put(7528, "skippedExtractList");
    paramNames.put(7529, "customizedViewXmlList");
    paramNames.put(7530, "vizLoadDataList");
    // The table skips 7531 and 7533 around this entry, so only the even ids in this stretch have
    // names.
    paramNames.put(7532, "materializedViewsEncKek");
    paramNames.put(7534, "customViewErrorState");
    paramNames.put(7535, "materializedViewsEncType");
    paramNames.put(7536, "numCancelChecks");
    paramNames.put(7537, "cancelCheckIndex");
    paramNames.put(7538, "sessionExtractId");
    // The table skips 7539 and 7542, so each query-size bound and the query time have no unmapped
    // neighbour below them.
    paramNames.put(7540, "queryResultSizeLowerboundBytes");
    paramNames.put(7541, "queryResultSizeUpperboundBytes");
    paramNames.put(7543, "queryTimeSeconds");
    paramNames.put(7545, "shouldShowAlertButton");
    paramNames.put(7546, "isMaterialized");
    paramNames.put(7547, "hasHyperGeocoding");
    paramNames.put(7548, "useExtract");
    paramNames.put(7549, "individualExtractStorage");
    paramNames.put(7550, "hasCustomExtractOptions");
    // From 7550 to the end the ids step by two, apart from the run 7600 to 7606, which steps by
    // one. Outside that run an odd id in this range, such as 7553, maps to nothing.
    paramNames.put(7552, "dashboardDirtyRegions");
    paramNames.put(7554, "drillInfo");
    paramNames.put(7556, "materializationResult");
    paramNames.put(7558, "materializedViewDatasourceItem");
    paramNames.put(7560, "materializedViewDatasources");
    paramNames.put(7562, "materializedViewTableItem");
    paramNames.put(7564, "materializedViewTables");
    paramNames.put(7566, "materializedViewQueryForDatasource");
    paramNames.put(7568, "materializedQueriesForDatasourceArray");
    paramNames.put(7570, "materializedQueriesForDatasources");
    paramNames.put(7572, "materializedSheetNames");
    paramNames.put(7574, "setAccelerationStatesParam");
    paramNames.put(7576, "sheetCustomizedViewXmls");
    paramNames.put(7578, "sheetCustomizedViewXmlsArray");
    paramNames.put(7580, "sheetCustomizedViewXmlsList");
    paramNames.put(7582, "updateExtractPathsParam");
    paramNames.put(7584, "updateExtractPathsResult");
    paramNames.put(7586, "updateGeocodingPathsParam");
    paramNames.put(7588, "updateGeocodingPathsResult");
    paramNames.put(7590, "injectExtractParam");
    paramNames.put(7592, "injectExtractResult");
    paramNames.put(7594, "mapExtractPathsParam");
    paramNames.put(7596, "setSessionExtractsParam");
    // The table skips 7599, so the run 7600 to 7606 that follows is the only stretch after 7550
    // where the ids advance by one.
    paramNames.put(7598, "typedExtractPath");
    paramNames.put(7600, "incrementableExtractList");
    paramNames.put(7601, "newExtractList");
    paramNames.put(7602, "nonAppendableExtractList");
    paramNames.put(7603, "nonIncrementableExtractList");
    paramNames.put(7604, "nonRefreshableExtractList");
    paramNames.put(7605, "oldExtractList");
    paramNames.put(7606, "remainingExtractList");
    // From this entry the ids go back to stepping by two, skipping 7607 and every later odd id.
    paramNames.put(7608, "typedExtractPathMap");
    paramNames.put(7610, "sessionExtract");
    paramNames.put(7612, "sessionExtractList");
    paramNames.put(7614, "refreshExtractsParam");
    paramNames.put(7616, "refreshExtractsResult");
    paramNames.put(7618, "upgradeExtractsParam");
    paramNames.put(7620, "upgradeExtractsResult");
    paramNames.put(7622, "incrementExtractsParam");
    paramNames.put(7624, "incrementExtractsResult");
    paramNames.put(7626, "prepareIncrementExtractsParam");
    paramNames.put(7628, "prepareIncrementExtractsResult");
    paramNames.put(7630, "createExtractsParam");
    paramNames.put(7632, "createExtractsResult");
    paramNames.put(7634, "removeExtractsParam");
    paramNames.put(7636, "removeExtractsResult");
    paramNames.put(7638, "appendExtractParam");
    paramNames.put(7640, "appendExtractResult");
    paramNames.put(7642, "prepareAppendExtractParam");
    paramNames.put(7644, "prepareAppendExtractResult");
    paramNames.put(7646, "replaceExtractParam");
    paramNames.put(7648, "replaceExtractResult");
    paramNames.put(7650, "updateExtractLocationsInSessionParam");
    paramNames.put(7652, "beginDisassembleWorkbookParam");
    paramNames.put(7654, "beginDisassembleWorkbookResult");
    paramNames.put(7656, "finishDisassembleWorkbookParam");
    paramNames.put(7658, "finishDisassembleWorkbookResult");
    paramNames.put(7660, "beginDisassembleDatasourceParam");
    paramNames.put(7662, "beginDisassembleDatasourceResult");
    paramNames.put(7664, "finishDisassembleDatasourceParam");
    paramNames.put(7666, "finishDisassembleDatasourceResult");
    paramNames.put(7668, "assembleWorkbookParam");
    paramNames.put(7670, "assembleWorkbookResult");
    paramNames.put(7672, "assembleDatasourceParam");
    paramNames.put(7674, "assembleDatasourceResult");
    paramNames.put(7676, "customViewError");
    // Highest id in the table. The map and the string constants below are kept by hand and nothing
    // ties them together, so an entry added here gets no named constant unless one is also written
    // below.
    paramNames.put(7678, "extractSettingsInfo");
  }
  
  /**
   * Returns a freshly allocated map only after AddParams0 has filled it, so the public field never
   * refers to a partly filled table once class initialization has finished.
   */
  private static Map<Integer, String> CreateParamsNameMap() {
    // A HashMap keeps no key order, so iterating over the table does not give the ids in ascending
    // order; code that needs them sorted has to sort the keys itself.
    Map<Integer, String> paramNames = new HashMap();
    AddParams0(paramNames);
    return paramNames;
  }
  
  /**
   * Java class-initialization rules run this initializer when the class is first initialized,
   * before any thread can see the class as initialized. The final modifier fixes only the
   * reference; every reader shares this one HashMap instance built above.
   */
  public static final Map<Integer, String> paramNames = CreateParamsNameMap();
  /**
   * The string constants below repeat the names stored in the map, so code can use a name without
   * knowing its id. As compile-time constant strings they are inlined into the classes that use
   * them, so a changed value takes effect there only after those classes are recompiled.
   */
  public static final String s_mouseAction = "mouseAction";
  public static final String s_extractFileType = "extractFileType";
  public static final String s_sessionExtractType = "sessionExtractType";
  public static final String s_extractAction = "extractAction";
  public static final String s_publishedResourceType = "publishedResourceType";
  public static final String s_extractNumberOfRowsType = "extractNumberOfRowsType";
  public static final String s_menuItemDescription = "menuItemDescription";
  public static final String s_xmlString = "xmlString";
  public static final String s_sessionStateUid = "sessionStateUid";
  public static final String s_queryDirectoryPath = "queryDirectoryPath";
  public static final String s_viewDirectoryPath = "viewDirectoryPath";
  public static final String s_cacheRelationXml = "cacheRelationXml";
  public static final String s_compositeClassName = "compositeClassName";
  public static final String s_fileExtension = "fileExtension";
  public static final String s_documentName = "documentName";
  public static final String s_documentPath = "documentPath";
  public static final String s_destinationDocumentPath = "destinationDocumentPath";
  public static final String s_logicalQueryHash = "logicalQueryHash";
  public static final String s_extractDestinationFolder = "extractDestinationFolder";
  public static final String s_geocodingDestinationFolder = "geocodingDestinationFolder";
  public static final String s_extractFileStorePath = "extractFileStorePath";
  public static final String s_geocodingFileStorePath = "geocodingFileStorePath";
  public static final String s_geocodingTempDirectory = "geocodingTempDirectory";
  public static final String s_geocodingName = "geocodingName";
  public static final String s_materializedViewSheetStats = "materializedViewSheetStats";
  public static final String s_dataSourceName = "dataSourceName";
  /**
   * The constant's name and its value differ in case. The value is "dataSourceXml", the string
   * stored under 7498, so comparisons must use the value and not a string built from the
   * constant's name.
   */
  public static final String s_dataSourceXML = "dataSourceXml";
  /**
   * The value is "extractUpgradeDest", the string stored under 7499, even though the constant name
   * ends in Dst.
   */
  public static final String s_extractUpgradeDst = "extractUpgradeDest";
  /**
   * The value is the shortened "extractTempDir", the string stored under 7500, not the longer word
   * in the constant's name.
   */
  public static final String s_extractTempDirectory = "extractTempDir";
  public static final String s_extractDeltaPath = "extractDeltaPath";
  public static final String s_extractName = "extractName";
  public static final String s_extractPath = "extractPath";
  /**
   * The words are in a different order here. The value is "suggestedExtractPath", the string
   * stored under 7504, while the constant name starts with extract.
   */
  public static final String s_extractSuggestedPath = "suggestedExtractPath";
  public static final String s_extractTaskSummary = "extractTaskSummary";
  public static final String s_extractEncDstPath = "extractEncDstPath";
  public static final String s_extractEncKek = "extractEncKek";
  public static final String s_extractEncNewKek = "extractEncNewKek";
  public static final String s_extractEncSrcPath = "extractEncSrcPath";
  /**
   * As with the data source constant, the name ends in XML but the value, stored under 7510, ends
   * in "Xml".
   */
  public static final String s_extractFiltersXML = "extractFiltersXml";
  public static final String s_extractAggRollUpDatesTo = "extractAggRollUpDatesTo";
  public static final String s_extractSettingsString = "extractSettingsString";
  public static final String s_workbookLuid = "workbookLuid";
  public static final String s_materializedViewIndexingKey = "materializedViewIndexingKey";
  public static final String s_queryExecutionTimestamp = "queryExecutionTimestamp";
  public static final String s_vizLoadKey = "vizLoadKey";
  public static final String s_sessionExtractName = "sessionExtractName";
  /**
   * The value uses the short form "sourceConnectionAttrs", stored under 7519; the next constant
   * likewise maps to "materializedConnectionAttrs" under 7520.
   */
  public static final String s_sourceConnectionAttributes = "sourceConnectionAttrs";
  public static final String s_materializedConnectionAttributes = "materializedConnectionAttrs";
  public static final String s_extractPathMap = "extractPathMap";
  public static final String s_accelerationStateMap = "accelerationStateMap";
  public static final String s_dataSourceNameList = "dataSourceNameList";
  public static final String s_missingExtractList = "missingExtractList";
  public static final String s_refreshedExtractList = "refreshedExtractList";
  public static final String s_removedExtractList = "removedExtractList";
  public static final String s_skippedExtractList = "skippedExtractList";
  /**
   * The value is "customizedViewXmlList", stored under 7529, with lower-case "ml" despite the XML
   * in the constant's name.
   */
  public static final String s_customizedViewXMLList = "customizedViewXmlList";
  public static final String s_vizLoadDataList = "vizLoadDataList";
  public static final String s_materializedViewsEncKek = "materializedViewsEncKek";
  public static final String s_customViewErrorState = "customViewErrorState";
  public static final String s_materializedViewsEncType = "materializedViewsEncType";
  public static final String s_numCancelChecks = "numCancelChecks";
  public static final String s_cancelCheckIndex = "cancelCheckIndex";
  public static final String s_sessionExtractId = "sessionExtractId";
  /**
   * The value spells the bound as one lower-case word and drops "In":
   * "queryResultSizeLowerboundBytes" under 7540. The upper-bound constant on the next line follows
   * the same pattern under 7541.
   */
  public static final String s_queryResultSizeLowerBoundInBytes = "queryResultSizeLowerboundBytes";
  public static final String s_queryResultSizeUpperBoundInBytes = "queryResultSizeUpperboundBytes";
  public static final String s_queryTimeSeconds = "queryTimeSeconds";
  public static final String s_shouldShowAlertButton = "shouldShowAlertButton";
  public static final String s_isMaterialized = "isMaterialized";
  public static final String s_hasHyperGeocoding = "hasHyperGeocoding";
  public static final String s_useExtract = "useExtract";
  public static final String s_individualExtractStorage = "individualExtractStorage";
  public static final String s_hasCustomExtractOptions = "hasCustomExtractOptions";
  /**
   * The value is "dashboardDirtyRegions", stored under 7552; the Rects suffix appears only in the
   * constant's name.
   */
  public static final String s_dashboardDirtyRegionRects = "dashboardDirtyRegions";
  public static final String s_drillInfo = "drillInfo";
  public static final String s_materializationResult = "materializationResult";
  public static final String s_materializedViewDatasourceItem = "materializedViewDatasourceItem";
  public static final String s_materializedViewDatasources = "materializedViewDatasources";
  public static final String s_materializedViewTableItem = "materializedViewTableItem";
  public static final String s_materializedViewTables = "materializedViewTables";
  /**
   * The value is the singular "materializedViewQueryForDatasource", stored under 7566, while the
   * next two constants hold names beginning "materializedQueries" and spell Datasource with a
   * lower-case s.
   */
  public static final String s_materializedQueriesForDataSource = "materializedViewQueryForDatasource";
  public static final String s_materializedQueriesForDataSourceArray = "materializedQueriesForDatasourceArray";
  public static final String s_materializedQueriesForDataSources = "materializedQueriesForDatasources";
  public static final String s_materializedSheetNames = "materializedSheetNames";
  public static final String s_setAccelerationStatesParam = "setAccelerationStatesParam";
  /**
   * The three constants from here hold names ending in "Xmls", "XmlsArray" and "XmlsList", stored
   * under 7576, 7578 and 7580, not the upper-case XML of their constant names.
   */
  public static final String s_sheetCustomizedViewXMLs = "sheetCustomizedViewXmls";
  public static final String s_sheetCustomizedViewXMLsArray = "sheetCustomizedViewXmlsArray";
  public static final String s_sheetCustomizedViewXMLsList = "sheetCustomizedViewXmlsList";
  public static final String s_updateExtractPathsParam = "updateExtractPathsParam";
  public static final String s_updateExtractPathsResult = "updateExtractPathsResult";
  public static final String s_updateGeocodingPathsParam = "updateGeocodingPathsParam";
  public static final String s_updateGeocodingPathsResult = "updateGeocodingPathsResult";
  public static final String s_injectExtractParam = "injectExtractParam";
  public static final String s_injectExtractResult = "injectExtractResult";
  public static final String s_mapExtractPathsParam = "mapExtractPathsParam";
  public static final String s_setSessionExtractsParam = "setSessionExtractsParam";
  public static final String s_typedExtractPath = "typedExtractPath";
  public static final String s_incrementableExtractList = "incrementableExtractList";
  public static final String s_newExtractList = "newExtractList";
  public static final String s_nonAppendableExtractList = "nonAppendableExtractList";
  public static final String s_nonIncrementableExtractList = "nonIncrementableExtractList";
  public static final String s_nonRefreshableExtractList = "nonRefreshableExtractList";
  public static final String s_oldExtractList = "oldExtractList";
  public static final String s_remainingExtractList = "remainingExtractList";
  /**
   * The value matches the entry stored under 7608, the first id after the run of single steps that
   * ends at 7606.
   */
  public static final String s_typedExtractPathMap = "typedExtractPathMap";
  public static final String s_sessionExtract = "sessionExtract";
  public static final String s_sessionExtractList = "sessionExtractList";
  public static final String s_refreshExtractsParam = "refreshExtractsParam";
  public static final String s_refreshExtractsResult = "refreshExtractsResult";
  public static final String s_upgradeExtractsParam = "upgradeExtractsParam";
  public static final String s_upgradeExtractsResult = "upgradeExtractsResult";
  public static final String s_incrementExtractsParam = "incrementExtractsParam";
  public static final String s_incrementExtractsResult = "incrementExtractsResult";
  public static final String s_prepareIncrementExtractsParam = "prepareIncrementExtractsParam";
  public static final String s_prepareIncrementExtractsResult = "prepareIncrementExtractsResult";
  public static final String s_createExtractsParam = "createExtractsParam";
  public static final String s_createExtractsResult = "createExtractsResult";
  public static final String s_removeExtractsParam = "removeExtractsParam";
  public static final String s_removeExtractsResult = "removeExtractsResult";
  public static final String s_appendExtractParam = "appendExtractParam";
  public static final String s_appendExtractResult = "appendExtractResult";
  public static final String s_prepareAppendExtractParam = "prepareAppendExtractParam";
  public static final String s_prepareAppendExtractResult = "prepareAppendExtractResult";
  public static final String s_replaceExtractParam = "replaceExtractParam";
  public static final String s_replaceExtractResult = "replaceExtractResult";
  /**
   * The value is stored under 7650; no matching result name follows in the table, unlike the param
   * and result pairs around it.
   */
  public static final String s_updateExtractLocationsInSessionParam = "updateExtractLocationsInSessionParam";
  public static final String s_beginDisassembleWorkbookParam = "beginDisassembleWorkbookParam";
  public static final String s_beginDisassembleWorkbookResult = "beginDisassembleWorkbookResult";
  public static final String s_finishDisassembleWorkbookParam = "finishDisassembleWorkbookParam";
  public static final String s_finishDisassembleWorkbookResult = "finishDisassembleWorkbookResult";
  public static final String s_beginDisassembleDatasourceParam = "beginDisassembleDatasourceParam";
  public static final String s_beginDisassembleDatasourceResult = "beginDisassembleDatasourceResult";
  public static final String s_finishDisassembleDatasourceParam = "finishDisassembleDatasourceParam";
  public static final String s_finishDisassembleDatasourceResult = "finishDisassembleDatasourceResult";
  public static final String s_assembleWorkbookParam = "assembleWorkbookParam";
  public static final String s_assembleWorkbookResult = "assembleWorkbookResult";
  public static final String s_assembleDatasourceParam = "assembleDatasourceParam";
  public static final String s_assembleDatasourceResult = "assembleDatasourceResult";
  public static final String s_customViewError = "customViewError";
  /**
   * Matches the last map entry, 7678. As with every constant here, its value is the exact string
   * the map returns for that id.
   */
  public static final String s_extractSettingsInfo = "extractSettingsInfo";
}
