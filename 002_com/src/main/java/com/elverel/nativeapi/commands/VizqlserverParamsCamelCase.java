/*
 * Turns integer parameter codes into camelCase parameter name strings, and also offers the same
 * strings as named constants. When the class initializes, paramNames is filled by
 * CreateParamsNameMap, which creates a HashMap and passes it to AddParams0, where each
 * code-to-name pair is written out as a literal. The map values and the s_ constants hold the same
 * strings in the same order, but they are written separately: the map never reads the constants,
 * so editing one side leaves the other unchanged. The single map instance in paramNames is the
 * only state the class holds.
 */
package com.elverel.nativeapi.commands;

import java.util.HashMap;
import java.util.Map;

/**
 * Every member is static, so nothing here needs an instance, and final stops a subclass from being
 * declared.
 */
final public class VizqlserverParamsCamelCase
{
    /**
     * Writes each code-to-name pair into the given map with put, so a pair already in that map
     * with the same code is replaced. Within this method the keys rise strictly from 7466 to 7678,
     * so no line overwrites an earlier one. A new line that reuses an existing code would silently
     * replace that name. A null map throws NullPointerException at the first put.
     */
    private static void AddParams0(Map<Integer, String> map)
    {
        // Codes are not contiguous. From 7466 to 7476 they step by two, so 7467 has no entry and
        // paramNames.get(7467) returns null rather than a name.
        map.put(7466, "mouseAction");
        map.put(7468, "extractFileType");
        map.put(7470, "sessionExtractType");
        map.put(7472, "extractAction");
        map.put(7474, "publishedResourceType");
        map.put(7476, "extractNumberOfRowsType");
        map.put(7478, "menuItemDescription");
        // From 7478 the codes run one by one up to 7517.
        map.put(7479, "xmlString");
        map.put(7480, "sessionStateUid");
        map.put(7481, "queryDirectoryPath");
        map.put(7482, "viewDirectoryPath");
        map.put(7483, "cacheRelationXml");
        map.put(7484, "compositeClassName");
        map.put(7485, "fileExtension");
        map.put(7486, "documentName");
        map.put(7487, "documentPath");
        map.put(7488, "destinationDocumentPath");
        map.put(7489, "logicalQueryHash");
        map.put(7490, "extractDestinationFolder");
        map.put(7491, "geocodingDestinationFolder");
        map.put(7492, "extractFileStorePath");
        map.put(7493, "geocodingFileStorePath");
        map.put(7494, "geocodingTempDirectory");
        map.put(7495, "geocodingName");
        map.put(7496, "materializedViewSheetStats");
        map.put(7497, "dataSourceName");
        map.put(7498, "dataSourceXml");
        map.put(7499, "extractUpgradeDest");
        // The value here is "extractUpgradeDest", while the matching constant is named
        // s_extractUpgradeDst. Search by the string, not by the constant's name.
        map.put(7500, "extractTempDir");
        map.put(7501, "extractDeltaPath");
        map.put(7502, "extractName");
        map.put(7503, "extractPath");
        map.put(7504, "suggestedExtractPath");
        map.put(7505, "extractTaskSummary");
        map.put(7506, "extractEncDstPath");
        map.put(7507, "extractEncKek");
        map.put(7508, "extractEncNewKek");
        map.put(7509, "extractEncSrcPath");
        map.put(7510, "extractFiltersXml");
        map.put(7511, "extractAggRollUpDatesTo");
        map.put(7512, "extractSettingsString");
        map.put(7513, "workbookLuid");
        map.put(7514, "materializedViewIndexingKey");
        map.put(7515, "queryExecutionTimestamp");
        map.put(7516, "vizLoadKey");
        map.put(7517, "sessionExtractName");
        // 7518 is skipped, so paramNames.get(7518) returns null; the run resumes at 7519.
        map.put(7519, "sourceConnectionAttrs");
        map.put(7520, "materializedConnectionAttrs");
        map.put(7521, "extractPathMap");
        map.put(7522, "accelerationStateMap");
        // 7523 is skipped between 7522 and 7524.
        map.put(7524, "dataSourceNameList");
        map.put(7525, "missingExtractList");
        map.put(7526, "refreshedExtractList");
        map.put(7527, "removedExtractList");
        map.put(7528, "skippedExtractList");
        map.put(7529, "customizedViewXmlList");
        map.put(7530, "vizLoadDataList");
        map.put(7532, "materializedViewsEncKek");
        map.put(7534, "customViewErrorState");
        map.put(7535, "materializedViewsEncType");
        map.put(7536, "numCancelChecks");
        map.put(7537, "cancelCheckIndex");
        map.put(7538, "sessionExtractId");
        // 7539 is absent, and so are 7542 and 7544 further down.
        map.put(7540, "queryResultSizeLowerboundBytes");
        map.put(7541, "queryResultSizeUpperboundBytes");
        map.put(7543, "queryTimeSeconds");
        map.put(7545, "shouldShowAlertButton");
        map.put(7546, "isMaterialized");
        map.put(7547, "hasHyperGeocoding");
        map.put(7548, "useExtract");
        map.put(7549, "individualExtractStorage");
        map.put(7550, "hasCustomExtractOptions");
        // From 7552 the codes step by two again, with one exception: 7600 to 7606 run
        // consecutively.
        map.put(7552, "dashboardDirtyRegions");
        map.put(7554, "drillInfo");
        map.put(7556, "materializationResult");
        map.put(7558, "materializedViewDatasourceItem");
        map.put(7560, "materializedViewDatasources");
        map.put(7562, "materializedViewTableItem");
        map.put(7564, "materializedViewTables");
        map.put(7566, "materializedViewQueryForDatasource");
        map.put(7568, "materializedQueriesForDatasourceArray");
        map.put(7570, "materializedQueriesForDatasources");
        map.put(7572, "materializedSheetNames");
        map.put(7574, "setAccelerationStatesParam");
        map.put(7576, "sheetCustomizedViewXmls");
        map.put(7578, "sheetCustomizedViewXmlsArray");
        map.put(7580, "sheetCustomizedViewXmlsList");
        map.put(7582, "updateExtractPathsParam");
        map.put(7584, "updateExtractPathsResult");
        map.put(7586, "updateGeocodingPathsParam");
        map.put(7588, "updateGeocodingPathsResult");
        map.put(7590, "injectExtractParam");
        map.put(7592, "injectExtractResult");
        map.put(7594, "mapExtractPathsParam");
        map.put(7596, "setSessionExtractsParam");
        map.put(7598, "typedExtractPath");
        // 7600 through 7606 form a consecutive run, and the step of two resumes at 7608.
        map.put(7600, "incrementableExtractList");
        map.put(7601, "newExtractList");
        map.put(7602, "nonAppendableExtractList");
        map.put(7603, "nonIncrementableExtractList");
        map.put(7604, "nonRefreshableExtractList");
        map.put(7605, "oldExtractList");
        map.put(7606, "remainingExtractList");
        map.put(7608, "typedExtractPathMap");
        map.put(7610, "sessionExtract");
        map.put(7612, "sessionExtractList");
        map.put(7614, "refreshExtractsParam");
        map.put(7616, "refreshExtractsResult");
        map.put(7618, "upgradeExtractsParam");
        map.put(7620, "upgradeExtractsResult");
        map.put(7622, "incrementExtractsParam");
        map.put(7624, "incrementExtractsResult");
        map.put(7626, "prepareIncrementExtractsParam");
        map.put(7628, "prepareIncrementExtractsResult");
        map.put(7630, "createExtractsParam");
        map.put(7632, "createExtractsResult");
        map.put(7634, "removeExtractsParam");
        map.put(7636, "removeExtractsResult");
        map.put(7638, "appendExtractParam");
        map.put(7640, "appendExtractResult");
        map.put(7642, "prepareAppendExtractParam");
        map.put(7644, "prepareAppendExtractResult");
        map.put(7646, "replaceExtractParam");
        map.put(7648, "replaceExtractResult");
        map.put(7650, "updateExtractLocationsInSessionParam");
        map.put(7652, "beginDisassembleWorkbookParam");
        map.put(7654, "beginDisassembleWorkbookResult");
        map.put(7656, "finishDisassembleWorkbookParam");
        map.put(7658, "finishDisassembleWorkbookResult");
        map.put(7660, "beginDisassembleDatasourceParam");
        map.put(7662, "beginDisassembleDatasourceResult");
        map.put(7664, "finishDisassembleDatasourceParam");
        map.put(7666, "finishDisassembleDatasourceResult");
        map.put(7668, "assembleWorkbookParam");
        map.put(7670, "assembleWorkbookResult");
        map.put(7672, "assembleDatasourceParam");
        map.put(7674, "assembleDatasourceResult");
        map.put(7676, "customViewError");
        // The highest code. Any code above 7678, or below 7466, finds nothing in paramNames.
        map.put(7678, "extractSettingsInfo");

    }

    private static Map<Integer, String> CreateParamsNameMap()
    {
        // A plain HashMap, so once it is published through paramNames, a put or remove from any
        // caller changes what every other caller sees. Its keys are Integer, so a lookup with a
        // Long such as 7497L finds nothing even though 7497 is present.
        Map<Integer, String> map = new HashMap<Integer, String>();
        // The map is fully filled before it is returned and stored, so class initialization
        // finishes with paramNames complete.
        AddParams0(map);
        return map;
    }

    /**
     * Built once at class initialization; final fixes only the reference, not the contents.
     * Example: paramNames.get(7497) autoboxes 7497 to Integer and yields "dataSourceName", the
     * same text as s_dataSourceName. paramNames.get(7518) yields null.
     */
    public static final Map<Integer, String> paramNames = CreateParamsNameMap();

    /**
     * Each s_ field is a compile-time constant, so code compiled against it copies the literal. A
     * changed value reaches other classes only after they are recompiled. This text equals the map
     * entry for 7466.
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
     * The name says XML, but the value is "dataSourceXml", matching map code 7498. Compare strings
     * by value, not by the casing in the field name.
     */
    public static final String s_dataSourceXML = "dataSourceXml";

    /**
     * The name ends in Dst, but the value ends in "Dest" (code 7499).
     */
    public static final String s_extractUpgradeDst = "extractUpgradeDest";

    /**
     * The name says TempDirectory, but the value is "extractTempDir" (code 7500).
     */
    public static final String s_extractTempDirectory = "extractTempDir";

    public static final String s_extractDeltaPath = "extractDeltaPath";

    public static final String s_extractName = "extractName";

    public static final String s_extractPath = "extractPath";

    /**
     * The name reads extractSuggestedPath, but the value puts the words as "suggestedExtractPath"
     * (code 7504).
     */
    public static final String s_extractSuggestedPath = "suggestedExtractPath";

    public static final String s_extractTaskSummary = "extractTaskSummary";

    public static final String s_extractEncDstPath = "extractEncDstPath";

    public static final String s_extractEncKek = "extractEncKek";

    public static final String s_extractEncNewKek = "extractEncNewKek";

    public static final String s_extractEncSrcPath = "extractEncSrcPath";

    /**
     * The name says XML, but the value is "extractFiltersXml" (code 7510).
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
     * The name says Attributes, but the value uses "Attrs" (code 7519). The next constant follows
     * the same pattern with code 7520.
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
     * The name says XML, but the value is "customizedViewXmlList" (code 7529).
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
     * The name reads LowerBoundInBytes, but the value is "queryResultSizeLowerboundBytes", with a
     * lowercase b and no "In" (code 7540). The upper-bound constant below differs the same way
     * (code 7541).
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
     * The name ends in RegionRects, but the value is "dashboardDirtyRegions" (code 7552).
     */
    public static final String s_dashboardDirtyRegionRects = "dashboardDirtyRegions";

    public static final String s_drillInfo = "drillInfo";

    public static final String s_materializationResult = "materializationResult";

    public static final String s_materializedViewDatasourceItem = "materializedViewDatasourceItem";

    public static final String s_materializedViewDatasources = "materializedViewDatasources";

    public static final String s_materializedViewTableItem = "materializedViewTableItem";

    public static final String s_materializedViewTables = "materializedViewTables";

    /**
     * The name says materializedQueriesForDataSource, but the value is
     * "materializedViewQueryForDatasource" (code 7566). The next two values keep
     * "materializedQueries" (codes 7568 and 7570), so the three do not share a prefix in the
     * strings.
     */
    public static final String s_materializedQueriesForDataSource = "materializedViewQueryForDatasource";

    /**
     * Here and in the next constant, DataSource in the name becomes "Datasource" in the value.
     */
    public static final String s_materializedQueriesForDataSourceArray = "materializedQueriesForDatasourceArray";

    public static final String s_materializedQueriesForDataSources = "materializedQueriesForDatasources";

    public static final String s_materializedSheetNames = "materializedSheetNames";

    public static final String s_setAccelerationStatesParam = "setAccelerationStatesParam";

    /**
     * The name says XMLs, but the value uses "Xmls". The Array and List variants below follow the
     * same pattern (codes 7576, 7578 and 7580).
     */
    public static final String s_sheetCustomizedViewXMLs = "sheetCustomizedViewXmls";

    public static final String s_sheetCustomizedViewXMLsArray = "sheetCustomizedViewXmlsArray";

    public static final String s_sheetCustomizedViewXMLsList = "sheetCustomizedViewXmlsList";

    /**
     * From here many constants come in Param and Result pairs whose map codes differ by two, such
     * as 7582 and 7584. Not every Param has a partner: s_setAccelerationStatesParam (7574),
     * s_mapExtractPathsParam (7594) and s_setSessionExtractsParam (7596) stand alone.
     */
    public static final String s_updateExtractPathsParam = "updateExtractPathsParam";

    public static final String s_updateExtractPathsResult = "updateExtractPathsResult";

    public static final String s_updateGeocodingPathsParam = "updateGeocodingPathsParam";

    public static final String s_updateGeocodingPathsResult = "updateGeocodingPathsResult";

    public static final String s_injectExtractParam = "injectExtractParam";

    public static final String s_injectExtractResult = "injectExtractResult";

    /**
     * Code 7594. No Result constant follows it, unlike the update and inject pairs above.
     */
    public static final String s_mapExtractPathsParam = "mapExtractPathsParam";

    public static final String s_setSessionExtractsParam = "setSessionExtractsParam";

    public static final String s_typedExtractPath = "typedExtractPath";

    /**
     * This constant and the six after it use the consecutive codes 7600 to 7606.
     */
    public static final String s_incrementableExtractList = "incrementableExtractList";

    public static final String s_newExtractList = "newExtractList";

    public static final String s_nonAppendableExtractList = "nonAppendableExtractList";

    public static final String s_nonIncrementableExtractList = "nonIncrementableExtractList";

    public static final String s_nonRefreshableExtractList = "nonRefreshableExtractList";

    public static final String s_oldExtractList = "oldExtractList";

    public static final String s_remainingExtractList = "remainingExtractList";

    /**
     * Code 7608, where the step of two resumes after the consecutive run.
     */
    public static final String s_typedExtractPathMap = "typedExtractPathMap";

    public static final String s_sessionExtract = "sessionExtract";

    public static final String s_sessionExtractList = "sessionExtractList";

    /**
     * The refresh, upgrade, increment, prepare-increment, create, remove, append, prepare-append
     * and replace pairs follow in order. Their codes run from 7614 to 7648 in steps of two.
     */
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
     * Code 7650. It has no Result partner, so the next pair starts directly at 7652.
     */
    public static final String s_updateExtractLocationsInSessionParam = "updateExtractLocationsInSessionParam";

    /**
     * The begin and finish disassemble pairs for workbook and then datasource take codes 7652
     * through 7666.
     */
    public static final String s_beginDisassembleWorkbookParam = "beginDisassembleWorkbookParam";

    public static final String s_beginDisassembleWorkbookResult = "beginDisassembleWorkbookResult";

    public static final String s_finishDisassembleWorkbookParam = "finishDisassembleWorkbookParam";

    public static final String s_finishDisassembleWorkbookResult = "finishDisassembleWorkbookResult";

    public static final String s_beginDisassembleDatasourceParam = "beginDisassembleDatasourceParam";

    public static final String s_beginDisassembleDatasourceResult = "beginDisassembleDatasourceResult";

    public static final String s_finishDisassembleDatasourceParam = "finishDisassembleDatasourceParam";

    public static final String s_finishDisassembleDatasourceResult = "finishDisassembleDatasourceResult";

    /**
     * The assemble pairs take codes 7668 to 7674.
     */
    public static final String s_assembleWorkbookParam = "assembleWorkbookParam";

    public static final String s_assembleWorkbookResult = "assembleWorkbookResult";

    public static final String s_assembleDatasourceParam = "assembleDatasourceParam";

    public static final String s_assembleDatasourceResult = "assembleDatasourceResult";

    /**
     * Code 7676. Its value is a prefix of s_customViewErrorState's value, so prefix matching on
     * these names would confuse the two.
     */
    public static final String s_customViewError = "customViewError";

    /**
     * The last constant matches the highest map code, 7678. A new parameter name needs both a map
     * line in AddParams0 and a constant here, because neither is derived from the other.
     */
    public static final String s_extractSettingsInfo = "extractSettingsInfo";
}
