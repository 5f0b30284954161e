/*
 * Builds a lookup from the integer parameter ids of VizqlserverParamId to string names, and
 * exposes both the names and the finished lookup as public static fields. Class initialization
 * runs the initializer of paramNames, which calls CreateParamsNameMap. That method creates an
 * empty HashMap and hands it to AddParams0, which makes one put per id and pairs it with the
 * matching s_ name constant. Callers then read paramNames to turn an id into its name, or use an
 * s_ constant directly. The strings do not always spell out the field name, so the literal, not
 * the identifier, is the name the map returns.
 */
package com.elverel.nativeapi.commands;

import java.util.HashMap;
import java.util.Map;

/**
 * Carries no instance state. Everything is static and fixed once class initialization has run, and
 * the shown code never changes the contents of paramNames after building it.
 */
public final class VizqlserverParams
{
    /**
     * Called once, from the initializer of paramNames, so the map is built a single time when the
     * class is initialized. It fills a newly created map completely before returning it, so the
     * assignment to paramNames only ever sees the finished map.
     */
    private static Map<Integer,String> CreateParamsNameMap()
    {
        // A plain HashMap keeps no order. Iterating paramNames therefore does not visit ids in
        // numeric or declaration order. The map grows past its default capacity by itself as the
        // 139 entries are added.
        Map<Integer, String> paramMap = new HashMap<Integer, String>();

        // Every entry comes from this one call. An id with no put in AddParams0 is simply absent,
        // and paramNames.get for it returns null rather than throwing.
        AddParams0 (paramMap);
        return paramMap;
    }

    /**
     * Mirrors VizqlserverParamId in declaration order, with one put per id constant. Each int key
     * is autoboxed to an Integer, and because every id is distinct, no put replaces another and
     * the map ends with one entry per line. Adding a parameter takes an id in VizqlserverParamId,
     * an s_ string below and a put here. A value that repeats an existing id would silently
     * overwrite the earlier name.
     */
    private static void AddParams0(Map<Integer, String> paramMap)
    {
        // Worked example: key 7466 is stored with the value "mouseAction", so
        // paramNames.get(VizqlserverParamId.mouseAction) yields that string.
        paramMap.put(VizqlserverParamId.mouseAction, VizqlserverParams.s_mouseAction);
        paramMap.put(VizqlserverParamId.extractFileType, VizqlserverParams.s_extractFileType);
        paramMap.put(VizqlserverParamId.sessionExtractType, VizqlserverParams.s_sessionExtractType);
        paramMap.put(VizqlserverParamId.extractAction, VizqlserverParams.s_extractAction);
        paramMap.put(VizqlserverParamId.publishedResourceType, VizqlserverParams.s_publishedResourceType);
        // The first six keys are even values from 7466 to 7476, so a lookup of an odd value in
        // that span, such as 7467, returns null.
        paramMap.put(VizqlserverParamId.extractNumberOfRowsType, VizqlserverParams.s_extractNumberOfRowsType);
        paramMap.put(VizqlserverParamId.menuItemDescription, VizqlserverParams.s_menuItemDescription);
        paramMap.put(VizqlserverParamId.xmlString, VizqlserverParams.s_xmlString);
        paramMap.put(VizqlserverParamId.sessionStateUid, VizqlserverParams.s_sessionStateUid);
        paramMap.put(VizqlserverParamId.queryDirectoryPath, VizqlserverParams.s_queryDirectoryPath);
        paramMap.put(VizqlserverParamId.viewDirectoryPath, VizqlserverParams.s_viewDirectoryPath);
        paramMap.put(VizqlserverParamId.cacheRelationXml, VizqlserverParams.s_cacheRelationXml);
        paramMap.put(VizqlserverParamId.compositeClassName, VizqlserverParams.s_compositeClassName);
        paramMap.put(VizqlserverParamId.fileExtension, VizqlserverParams.s_fileExtension);
        paramMap.put(VizqlserverParamId.documentName, VizqlserverParams.s_documentName);
        paramMap.put(VizqlserverParamId.documentPath, VizqlserverParams.s_documentPath);
        paramMap.put(VizqlserverParamId.destinationDocumentPath, VizqlserverParams.s_destinationDocumentPath);
        paramMap.put(VizqlserverParamId.logicalQueryHash, VizqlserverParams.s_logicalQueryHash);
        paramMap.put(VizqlserverParamId.extractDestinationFolder, VizqlserverParams.s_extractDestinationFolder);
        paramMap.put(VizqlserverParamId.geocodingDestinationFolder, VizqlserverParams.s_geocodingDestinationFolder);
        paramMap.put(VizqlserverParamId.extractFileStorePath, VizqlserverParams.s_extractFileStorePath);
        paramMap.put(VizqlserverParamId.geocodingFileStorePath, VizqlserverParams.s_geocodingFileStorePath);
        paramMap.put(VizqlserverParamId.geocodingTempDirectory, VizqlserverParams.s_geocodingTempDirectory);
        paramMap.put(VizqlserverParamId.geocodingName, VizqlserverParams.s_geocodingName);
        paramMap.put(VizqlserverParamId.materializedViewSheetStats, VizqlserverParams.s_materializedViewSheetStats);
        paramMap.put(VizqlserverParamId.dataSourceName, VizqlserverParams.s_dataSourceName);
        // Key 7498 gets "dataSourceXml", whose case differs from the field name dataSourceXML.
        paramMap.put(VizqlserverParamId.dataSourceXML, VizqlserverParams.s_dataSourceXML);
        paramMap.put(VizqlserverParamId.extractUpgradeDst, VizqlserverParams.s_extractUpgradeDst);
        // paramNames.get(7500) returns "extractTempDir", the shortened spelling held in
        // s_extractTempDirectory. Code that compares names must therefore use the constant rather
        // than a string built from the field name.
        paramMap.put(VizqlserverParamId.extractTempDirectory, VizqlserverParams.s_extractTempDirectory);
        paramMap.put(VizqlserverParamId.extractDeltaPath, VizqlserverParams.s_extractDeltaPath);
        paramMap.put(VizqlserverParamId.extractName, VizqlserverParams.s_extractName);
        paramMap.put(VizqlserverParamId.extractPath, VizqlserverParams.s_extractPath);
        // Key 7504 gets "suggestedExtractPath", with the words in a different order from the id's
        // name.
        paramMap.put(VizqlserverParamId.extractSuggestedPath, VizqlserverParams.s_extractSuggestedPath);
        paramMap.put(VizqlserverParamId.extractTaskSummary, VizqlserverParams.s_extractTaskSummary);
        paramMap.put(VizqlserverParamId.extractEncDstPath, VizqlserverParams.s_extractEncDstPath);
        paramMap.put(VizqlserverParamId.extractEncKek, VizqlserverParams.s_extractEncKek);
        paramMap.put(VizqlserverParamId.extractEncNewKek, VizqlserverParams.s_extractEncNewKek);
        paramMap.put(VizqlserverParamId.extractEncSrcPath, VizqlserverParams.s_extractEncSrcPath);
        paramMap.put(VizqlserverParamId.extractFiltersXML, VizqlserverParams.s_extractFiltersXML);
        paramMap.put(VizqlserverParamId.extractAggRollUpDatesTo, VizqlserverParams.s_extractAggRollUpDatesTo);
        paramMap.put(VizqlserverParamId.extractSettingsString, VizqlserverParams.s_extractSettingsString);
        paramMap.put(VizqlserverParamId.workbookLuid, VizqlserverParams.s_workbookLuid);
        paramMap.put(VizqlserverParamId.materializedViewIndexingKey, VizqlserverParams.s_materializedViewIndexingKey);
        paramMap.put(VizqlserverParamId.queryExecutionTimestamp, VizqlserverParams.s_queryExecutionTimestamp);
        paramMap.put(VizqlserverParamId.vizLoadKey, VizqlserverParams.s_vizLoadKey);
        paramMap.put(VizqlserverParamId.sessionExtractName, VizqlserverParams.s_sessionExtractName);
        // Both connection-attribute keys, 7519 and 7520, get abbreviated names ending in "Attrs".
        paramMap.put(VizqlserverParamId.sourceConnectionAttributes, VizqlserverParams.s_sourceConnectionAttributes);
        paramMap.put(VizqlserverParamId.materializedConnectionAttributes, VizqlserverParams.s_materializedConnectionAttributes);
        paramMap.put(VizqlserverParamId.extractPathMap, VizqlserverParams.s_extractPathMap);
        paramMap.put(VizqlserverParamId.accelerationStateMap, VizqlserverParams.s_accelerationStateMap);
        paramMap.put(VizqlserverParamId.dataSourceNameList, VizqlserverParams.s_dataSourceNameList);
        paramMap.put(VizqlserverParamId.missingExtractList, VizqlserverParams.s_missingExtractList);
        paramMap.put(VizqlserverParamId.refreshedExtractList, VizqlserverParams.s_refreshedExtractList);
        paramMap.put(VizqlserverParamId.removedExtractList, VizqlserverParams.s_removedExtractList);
        paramMap.put(VizqlserverParamId.skippedExtractList, VizqlserverParams.s_skippedExtractList);
        paramMap.put(VizqlserverParamId.customizedViewXMLList, VizqlserverParams.s_customizedViewXMLList);
        paramMap.put(VizqlserverParamId.vizLoadDataList, VizqlserverParams.s_vizLoadDataList);
        paramMap.put(VizqlserverParamId.materializedViewsEncKek, VizqlserverParams.s_materializedViewsEncKek);
        paramMap.put(VizqlserverParamId.customViewErrorState, VizqlserverParams.s_customViewErrorState);
        paramMap.put(VizqlserverParamId.materializedViewsEncType, VizqlserverParams.s_materializedViewsEncType);
        paramMap.put(VizqlserverParamId.numCancelChecks, VizqlserverParams.s_numCancelChecks);
        paramMap.put(VizqlserverParamId.cancelCheckIndex, VizqlserverParams.s_cancelCheckIndex);
        paramMap.put(VizqlserverParamId.sessionExtractId, VizqlserverParams.s_sessionExtractId);
        // Keys 7540 and 7541 get names ending in "boundBytes", not "BoundInBytes", so a lookup of
        // 7540 returns "queryResultSizeLowerboundBytes".
        paramMap.put(VizqlserverParamId.queryResultSizeLowerBoundInBytes, VizqlserverParams.s_queryResultSizeLowerBoundInBytes);
        paramMap.put(VizqlserverParamId.queryResultSizeUpperBoundInBytes, VizqlserverParams.s_queryResultSizeUpperBoundInBytes);
        paramMap.put(VizqlserverParamId.queryTimeSeconds, VizqlserverParams.s_queryTimeSeconds);
        paramMap.put(VizqlserverParamId.shouldShowAlertButton, VizqlserverParams.s_shouldShowAlertButton);
        paramMap.put(VizqlserverParamId.isMaterialized, VizqlserverParams.s_isMaterialized);
        paramMap.put(VizqlserverParamId.hasHyperGeocoding, VizqlserverParams.s_hasHyperGeocoding);
        paramMap.put(VizqlserverParamId.useExtract, VizqlserverParams.s_useExtract);
        paramMap.put(VizqlserverParamId.individualExtractStorage, VizqlserverParams.s_individualExtractStorage);
        paramMap.put(VizqlserverParamId.hasCustomExtractOptions, VizqlserverParams.s_hasCustomExtractOptions);
        // Key 7552 returns "dashboardDirtyRegions", without the Rects ending of the id's name.
        paramMap.put(VizqlserverParamId.dashboardDirtyRegionRects, VizqlserverParams.s_dashboardDirtyRegionRects);
        paramMap.put(VizqlserverParamId.drillInfo, VizqlserverParams.s_drillInfo);
        paramMap.put(VizqlserverParamId.materializationResult, VizqlserverParams.s_materializationResult);
        paramMap.put(VizqlserverParamId.materializedViewDatasourceItem, VizqlserverParams.s_materializedViewDatasourceItem);
        paramMap.put(VizqlserverParamId.materializedViewDatasources, VizqlserverParams.s_materializedViewDatasources);
        paramMap.put(VizqlserverParamId.materializedViewTableItem, VizqlserverParams.s_materializedViewTableItem);
        paramMap.put(VizqlserverParamId.materializedViewTables, VizqlserverParams.s_materializedViewTables);
        // Key 7566 returns "materializedViewQueryForDatasource". Its spelling follows a different
        // pattern from its Array and plural neighbours at 7568 and 7570, which begin
        // "materializedQueriesFor".
        paramMap.put(VizqlserverParamId.materializedQueriesForDataSource, VizqlserverParams.s_materializedQueriesForDataSource);
        paramMap.put(VizqlserverParamId.materializedQueriesForDataSourceArray, VizqlserverParams.s_materializedQueriesForDataSourceArray);
        paramMap.put(VizqlserverParamId.materializedQueriesForDataSources, VizqlserverParams.s_materializedQueriesForDataSources);
        paramMap.put(VizqlserverParamId.materializedSheetNames, VizqlserverParams.s_materializedSheetNames);
        paramMap.put(VizqlserverParamId.setAccelerationStatesParam, VizqlserverParams.s_setAccelerationStatesParam);
        // The three customized-view keys, 7576, 7578 and 7580, return names spelled with "Xmls".
        // The same lowercase form is used for customizedViewXMLList at 7529.
        paramMap.put(VizqlserverParamId.sheetCustomizedViewXMLs, VizqlserverParams.s_sheetCustomizedViewXMLs);
        paramMap.put(VizqlserverParamId.sheetCustomizedViewXMLsArray, VizqlserverParams.s_sheetCustomizedViewXMLsArray);
        paramMap.put(VizqlserverParamId.sheetCustomizedViewXMLsList, VizqlserverParams.s_sheetCustomizedViewXMLsList);
        // Param and Result entries pair up with ids two apart, for example updateExtractPathsParam
        // at 7582 and updateExtractPathsResult at 7584. The geocoding and inject pairs that follow
        // use the same pattern.
        paramMap.put(VizqlserverParamId.updateExtractPathsParam, VizqlserverParams.s_updateExtractPathsParam);
        paramMap.put(VizqlserverParamId.updateExtractPathsResult, VizqlserverParams.s_updateExtractPathsResult);
        paramMap.put(VizqlserverParamId.updateGeocodingPathsParam, VizqlserverParams.s_updateGeocodingPathsParam);
        paramMap.put(VizqlserverParamId.updateGeocodingPathsResult, VizqlserverParams.s_updateGeocodingPathsResult);
        paramMap.put(VizqlserverParamId.injectExtractParam, VizqlserverParams.s_injectExtractParam);
        paramMap.put(VizqlserverParamId.injectExtractResult, VizqlserverParams.s_injectExtractResult);
        paramMap.put(VizqlserverParamId.mapExtractPathsParam, VizqlserverParams.s_mapExtractPathsParam);
        paramMap.put(VizqlserverParamId.setSessionExtractsParam, VizqlserverParams.s_setSessionExtractsParam);
        paramMap.put(VizqlserverParamId.typedExtractPath, VizqlserverParams.s_typedExtractPath);
        paramMap.put(VizqlserverParamId.incrementableExtractList, VizqlserverParams.s_incrementableExtractList);
        paramMap.put(VizqlserverParamId.newExtractList, VizqlserverParams.s_newExtractList);
        paramMap.put(VizqlserverParamId.nonAppendableExtractList, VizqlserverParams.s_nonAppendableExtractList);
        paramMap.put(VizqlserverParamId.nonIncrementableExtractList, VizqlserverParams.s_nonIncrementableExtractList);
        paramMap.put(VizqlserverParamId.nonRefreshableExtractList, VizqlserverParams.s_nonRefreshableExtractList);
        paramMap.put(VizqlserverParamId.oldExtractList, VizqlserverParams.s_oldExtractList);
        paramMap.put(VizqlserverParamId.remainingExtractList, VizqlserverParams.s_remainingExtractList);
        paramMap.put(VizqlserverParamId.typedExtractPathMap, VizqlserverParams.s_typedExtractPathMap);
        paramMap.put(VizqlserverParamId.sessionExtract, VizqlserverParams.s_sessionExtract);
        paramMap.put(VizqlserverParamId.sessionExtractList, VizqlserverParams.s_sessionExtractList);
        // The prepare steps for increment and append have their own Param and Result ids, separate
        // from the increment and append entries themselves: 7626 and 7628 for increment, and 7642
        // and 7644 for append.
        paramMap.put(VizqlserverParamId.refreshExtractsParam, VizqlserverParams.s_refreshExtractsParam);
        paramMap.put(VizqlserverParamId.refreshExtractsResult, VizqlserverParams.s_refreshExtractsResult);
        paramMap.put(VizqlserverParamId.upgradeExtractsParam, VizqlserverParams.s_upgradeExtractsParam);
        paramMap.put(VizqlserverParamId.upgradeExtractsResult, VizqlserverParams.s_upgradeExtractsResult);
        paramMap.put(VizqlserverParamId.incrementExtractsParam, VizqlserverParams.s_incrementExtractsParam);
        paramMap.put(VizqlserverParamId.incrementExtractsResult, VizqlserverParams.s_incrementExtractsResult);
        paramMap.put(VizqlserverParamId.prepareIncrementExtractsParam, VizqlserverParams.s_prepareIncrementExtractsParam);
        paramMap.put(VizqlserverParamId.prepareIncrementExtractsResult, VizqlserverParams.s_prepareIncrementExtractsResult);
        paramMap.put(VizqlserverParamId.createExtractsParam, VizqlserverParams.s_createExtractsParam);
        paramMap.put(VizqlserverParamId.createExtractsResult, VizqlserverParams.s_createExtractsResult);
        paramMap.put(VizqlserverParamId.removeExtractsParam, VizqlserverParams.s_removeExtractsParam);
        paramMap.put(VizqlserverParamId.removeExtractsResult, VizqlserverParams.s_removeExtractsResult);
        paramMap.put(VizqlserverParamId.appendExtractParam, VizqlserverParams.s_appendExtractParam);
        paramMap.put(VizqlserverParamId.appendExtractResult, VizqlserverParams.s_appendExtractResult);
        paramMap.put(VizqlserverParamId.prepareAppendExtractParam, VizqlserverParams.s_prepareAppendExtractParam);
        paramMap.put(VizqlserverParamId.prepareAppendExtractResult, VizqlserverParams.s_prepareAppendExtractResult);
        paramMap.put(VizqlserverParamId.replaceExtractParam, VizqlserverParams.s_replaceExtractParam);
        paramMap.put(VizqlserverParamId.replaceExtractResult, VizqlserverParams.s_replaceExtractResult);
        paramMap.put(VizqlserverParamId.updateExtractLocationsInSessionParam, VizqlserverParams.s_updateExtractLocationsInSessionParam);
        // Disassembly has a begin step and a finish step for workbooks and for datasources, each
        // with a Param and a Result entry. That gives eight entries in all, from 7652 to 7666.
        paramMap.put(VizqlserverParamId.beginDisassembleWorkbookParam, VizqlserverParams.s_beginDisassembleWorkbookParam);
        paramMap.put(VizqlserverParamId.beginDisassembleWorkbookResult, VizqlserverParams.s_beginDisassembleWorkbookResult);
        paramMap.put(VizqlserverParamId.finishDisassembleWorkbookParam, VizqlserverParams.s_finishDisassembleWorkbookParam);
        paramMap.put(VizqlserverParamId.finishDisassembleWorkbookResult, VizqlserverParams.s_finishDisassembleWorkbookResult);
        paramMap.put(VizqlserverParamId.beginDisassembleDatasourceParam, VizqlserverParams.s_beginDisassembleDatasourceParam);
        paramMap.put(VizqlserverParamId.beginDisassembleDatasourceResult, VizqlserverParams.s_beginDisassembleDatasourceResult);
        paramMap.put(VizqlserverParamId.finishDisassembleDatasourceParam, VizqlserverParams.s_finishDisassembleDatasourceParam);
        paramMap.put(VizqlserverParamId.finishDisassembleDatasourceResult, VizqlserverParams.s_finishDisassembleDatasourceResult);
        paramMap.put(VizqlserverParamId.assembleWorkbookParam, VizqlserverParams.s_assembleWorkbookParam);
        paramMap.put(VizqlserverParamId.assembleWorkbookResult, VizqlserverParams.s_assembleWorkbookResult);
        paramMap.put(VizqlserverParamId.assembleDatasourceParam, VizqlserverParams.s_assembleDatasourceParam);
        paramMap.put(VizqlserverParamId.assembleDatasourceResult, VizqlserverParams.s_assembleDatasourceResult);
        paramMap.put(VizqlserverParamId.customViewError, VizqlserverParams.s_customViewError);
        // Last put: 7678, the highest id, maps to "extractSettingsInfo".
        paramMap.put(VizqlserverParamId.extractSettingsInfo, VizqlserverParams.s_extractSettingsInfo);
    }

    /**
     * Initialized during class initialization in textual order, before the s_ fields below are
     * reached. The map still receives the right names because every s_ field is a static final
     * String with a literal initializer. Such a constant variable is set before ordinary static
     * initializers, and its value is folded into the put calls. If one of them were made
     * non-constant, for example computed by a method call, it would still be null when this line
     * runs, and the map would store null for its id.
     */
    public static final Map<Integer,String> paramNames = CreateParamsNameMap();

    /**
     * These literals are the values paramNames returns. The compiler copies them into any class
     * that reads them, so a changed spelling reaches other classes only after those classes are
     * recompiled.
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
     * The stored name is written "dataSourceXml", with ml in lowercase. The same lowercase form
     * appears in s_extractFiltersXML below.
     */
    public static final String s_dataSourceXML = "dataSourceXml";
    /**
     * The abbreviations here run in opposite directions. The field says Dst but the string says
     * "extractUpgradeDest", while the next field says Directory but its string says
     * "extractTempDir".
     */
    public static final String s_extractUpgradeDst = "extractUpgradeDest";
    public static final String s_extractTempDirectory = "extractTempDir";
    public static final String s_extractDeltaPath = "extractDeltaPath";
    public static final String s_extractName = "extractName";
    public static final String s_extractPath = "extractPath";
    /**
     * Word order is swapped: the string begins with "suggested".
     */
    public static final String s_extractSuggestedPath = "suggestedExtractPath";
    public static final String s_extractTaskSummary = "extractTaskSummary";
    public static final String s_extractEncDstPath = "extractEncDstPath";
    public static final String s_extractEncKek = "extractEncKek";
    public static final String s_extractEncNewKek = "extractEncNewKek";
    public static final String s_extractEncSrcPath = "extractEncSrcPath";
    public static final String s_extractFiltersXML = "extractFiltersXml";
    /**
     * From s_extractAggRollUpDatesTo through s_sessionExtractName, each string matches its field
     * name exactly.
     */
    public static final String s_extractAggRollUpDatesTo= "extractAggRollUpDatesTo";
    public static final String s_extractSettingsString= "extractSettingsString";
    public static final String s_workbookLuid= "workbookLuid";
    public static final String s_materializedViewIndexingKey= "materializedViewIndexingKey";
    public static final String s_queryExecutionTimestamp= "queryExecutionTimestamp";
    public static final String s_vizLoadKey= "vizLoadKey";
    public static final String s_sessionExtractName = "sessionExtractName";
    /**
     * Attributes is abbreviated to "Attrs" in both this name and the next.
     */
    public static final String s_sourceConnectionAttributes = "sourceConnectionAttrs";
    public static final String s_materializedConnectionAttributes = "materializedConnectionAttrs";
    public static final String s_extractPathMap = "extractPathMap";
    public static final String s_accelerationStateMap = "accelerationStateMap";

    /**
     * The list names match their field names, except customizedViewXMLList, whose string uses
     * "Xml".
     */
    public static final String s_dataSourceNameList = "dataSourceNameList";
    public static final String s_missingExtractList = "missingExtractList";
    public static final String s_refreshedExtractList = "refreshedExtractList";
    public static final String s_removedExtractList = "removedExtractList";
    public static final String s_skippedExtractList = "skippedExtractList";
    public static final String s_customizedViewXMLList = "customizedViewXmlList";
    public static final String s_vizLoadDataList = "vizLoadDataList";

    public static final String s_materializedViewsEncKek = "materializedViewsEncKek";
    public static final String s_customViewErrorState = "customViewErrorState";
    public static final String s_materializedViewsEncType = "materializedViewsEncType";
    public static final String s_numCancelChecks = "numCancelChecks";
    public static final String s_cancelCheckIndex = "cancelCheckIndex";
    public static final String s_sessionExtractId = "sessionExtractId";

    /**
     * Lowerbound and Upperbound are written as single words with a lowercase b, and "InBytes" is
     * shortened to "Bytes".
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
     * The stored name is "dashboardDirtyRegions", leaving out Rects.
     */
    public static final String s_dashboardDirtyRegionRects = "dashboardDirtyRegions";

    public static final String s_drillInfo = "drillInfo";

    public static final String s_materializationResult = "materializationResult";
    public static final String s_materializedViewDatasourceItem = "materializedViewDatasourceItem";
    public static final String s_materializedViewDatasources = "materializedViewDatasources";
    public static final String s_materializedViewTableItem = "materializedViewTableItem";
    public static final String s_materializedViewTables = "materializedViewTables";
    /**
     * The string reads "materializedViewQueryForDatasource": View is added, Queries becomes the
     * singular Query, and DataSource is written Datasource.
     */
    public static final String s_materializedQueriesForDataSource = "materializedViewQueryForDatasource";
    /**
     * In these two names DataSource is written "Datasource", but unlike the entry above they keep
     * "materializedQueries".
     */
    public static final String s_materializedQueriesForDataSourceArray = "materializedQueriesForDatasourceArray";
    public static final String s_materializedQueriesForDataSources = "materializedQueriesForDatasources";
    public static final String s_materializedSheetNames = "materializedSheetNames";
    public static final String s_setAccelerationStatesParam = "setAccelerationStatesParam";
    /**
     * XMLs is written "Xmls" in all three of these names.
     */
    public static final String s_sheetCustomizedViewXMLs = "sheetCustomizedViewXmls";
    public static final String s_sheetCustomizedViewXMLsArray = "sheetCustomizedViewXmlsArray";
    public static final String s_sheetCustomizedViewXMLsList = "sheetCustomizedViewXmlsList";

    /**
     * From here to the end of the class, every string equals its field name with the s_ prefix
     * removed. For example, s_injectExtractParam holds "injectExtractParam".
     */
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
    public static final String s_typedExtractPathMap  = "typedExtractPathMap";
    public static final String s_sessionExtract  = "sessionExtract";
    public static final String s_sessionExtractList  = "sessionExtractList";
    public static final String s_refreshExtractsParam  = "refreshExtractsParam";
    public static final String s_refreshExtractsResult  = "refreshExtractsResult";
    public static final String s_upgradeExtractsParam  = "upgradeExtractsParam";
    public static final String s_upgradeExtractsResult  = "upgradeExtractsResult";
    public static final String s_incrementExtractsParam  = "incrementExtractsParam";
    public static final String s_incrementExtractsResult  = "incrementExtractsResult";
    public static final String s_prepareIncrementExtractsParam  = "prepareIncrementExtractsParam";
    public static final String s_prepareIncrementExtractsResult  = "prepareIncrementExtractsResult";
    public static final String s_createExtractsParam  = "createExtractsParam";
    public static final String s_createExtractsResult  = "createExtractsResult";
    public static final String s_removeExtractsParam  = "removeExtractsParam";
    public static final String s_removeExtractsResult  = "removeExtractsResult";
    public static final String s_appendExtractParam  = "appendExtractParam";
    public static final String s_appendExtractResult  = "appendExtractResult";
    public static final String s_prepareAppendExtractParam  = "prepareAppendExtractParam";
    public static final String s_prepareAppendExtractResult  = "prepareAppendExtractResult";
    public static final String s_replaceExtractParam  = "replaceExtractParam";
    public static final String s_replaceExtractResult  = "replaceExtractResult";
    public static final String s_updateExtractLocationsInSessionParam  = "updateExtractLocationsInSessionParam";
    public static final String s_beginDisassembleWorkbookParam  = "beginDisassembleWorkbookParam";
    public static final String s_beginDisassembleWorkbookResult  = "beginDisassembleWorkbookResult";
    public static final String s_finishDisassembleWorkbookParam  = "finishDisassembleWorkbookParam";
    public static final String s_finishDisassembleWorkbookResult  = "finishDisassembleWorkbookResult";
    public static final String s_beginDisassembleDatasourceParam  = "beginDisassembleDatasourceParam";
    public static final String s_beginDisassembleDatasourceResult  = "beginDisassembleDatasourceResult";
    public static final String s_finishDisassembleDatasourceParam  = "finishDisassembleDatasourceParam";
    public static final String s_finishDisassembleDatasourceResult  = "finishDisassembleDatasourceResult";
    public static final String s_assembleWorkbookParam  = "assembleWorkbookParam";
    public static final String s_assembleWorkbookResult  = "assembleWorkbookResult";
    public static final String s_assembleDatasourceParam  = "assembleDatasourceParam";
    public static final String s_assembleDatasourceResult  = "assembleDatasourceResult";
    public static final String s_customViewError = "customViewError";
    /**
     * Name for the highest id, 7678, which is also the last value put in AddParams0.
     */
    public static final String s_extractSettingsInfo   = "extractSettingsInfo";
}
