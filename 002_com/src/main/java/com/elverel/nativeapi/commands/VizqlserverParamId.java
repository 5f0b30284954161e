/*
 * Assigns a fixed integer identifier to each named parameter, as compile-time int constants that
 * VizqlserverParams uses as the keys of its paramNames map, where each is paired with a string
 * name. The values rise strictly from the first constant to the last, so no two are equal. They
 * advance by two in some runs and by one in others, and some values inside the range have no
 * constant at all.
 */
package com.elverel.nativeapi.commands;

/**
 * Only static constants live here. Each field is a static final int with a literal initializer, so
 * Java treats it as a constant variable and copies its value into every class that reads it at
 * compile time. After changing a value, every such class, VizqlserverParams included, must be
 * recompiled or it keeps the old number.
 */
public final class VizqlserverParamId
{
    /**
     * The first run steps by two, 7466, 7468 and so on to 7476, and the odd values between are
     * unassigned here. Any new id must differ from all existing ones. VizqlserverParams puts these
     * into a HashMap, and a repeated key would make the later put replace the earlier name without
     * any error.
     */
    public static final int mouseAction           = 7466;
    public static final int extractFileType       = 7468;
    public static final int sessionExtractType    = 7470;
    public static final int extractAction         = 7472;
    public static final int publishedResourceType = 7474;
    public static final int extractNumberOfRowsType = 7476;

    /**
     * From 7478 the run steps by one, so menuItemDescription is 7478 and xmlString is 7479,
     * continuing without a break until sessionExtractName at 7517.
     */
    public static final int menuItemDescription  = 7478;
    public static final int xmlString = 7479;
    public static final int sessionStateUid = 7480;
    public static final int queryDirectoryPath = 7481;
    public static final int viewDirectoryPath = 7482;
    public static final int cacheRelationXml = 7483;
    public static final int compositeClassName = 7484;
    public static final int fileExtension = 7485;
    public static final int documentName = 7486;
    public static final int documentPath = 7487;
    public static final int destinationDocumentPath = 7488;
    public static final int logicalQueryHash = 7489;
    public static final int extractDestinationFolder = 7490;
    public static final int geocodingDestinationFolder = 7491;
    public static final int extractFileStorePath = 7492;
    public static final int geocodingFileStorePath = 7493;
    public static final int geocodingTempDirectory = 7494;
    public static final int geocodingName = 7495;
    public static final int materializedViewSheetStats = 7496;
    public static final int dataSourceName = 7497;
    public static final int dataSourceXML = 7498;
    public static final int extractUpgradeDst = 7499;
    public static final int extractTempDirectory = 7500;
    public static final int extractDeltaPath = 7501;
    public static final int extractName = 7502;
    public static final int extractPath = 7503;
    public static final int extractSuggestedPath = 7504;
    public static final int extractTaskSummary = 7505;
    public static final int extractEncDstPath  = 7506;
    public static final int extractEncKek = 7507;
    public static final int extractEncNewKek = 7508;
    public static final int extractEncSrcPath = 7509;
    public static final int extractFiltersXML = 7510;
    public static final int extractAggRollUpDatesTo = 7511;
    public static final int extractSettingsString = 7512;
    public static final int workbookLuid = 7513;
    public static final int materializedViewIndexingKey = 7514;
    public static final int queryExecutionTimestamp = 7515;
    public static final int vizLoadKey = 7516;
    public static final int sessionExtractName = 7517;
    /**
     * 7518 has no constant; the count resumes here at 7519 and runs to 7522.
     */
    public static final int sourceConnectionAttributes = 7519;
    public static final int materializedConnectionAttributes = 7520;
    public static final int extractPathMap = 7521;
    public static final int accelerationStateMap = 7522;

    /**
     * 7523 is skipped, and the list-named ids then take 7524 through 7530 in one unbroken run.
     */
    public static final int dataSourceNameList  = 7524;
    public static final int missingExtractList  = 7525;
    public static final int refreshedExtractList  = 7526;
    public static final int removedExtractList  = 7527;
    public static final int skippedExtractList  = 7528;
    public static final int customizedViewXMLList = 7529;
    public static final int vizLoadDataList     = 7530;

    /**
     * 7531 and 7533 are not assigned, so materializedViewsEncKek is 7532 and customViewErrorState
     * is 7534.
     */
    public static final int materializedViewsEncKek = 7532;
    public static final int customViewErrorState    = 7534;
    public static final int materializedViewsEncType = 7535;
    public static final int numCancelChecks = 7536;
    public static final int cancelCheckIndex = 7537;
    public static final int sessionExtractId = 7538;

    /**
     * 7539 and 7542 are left out, which is why queryTimeSeconds is 7543 rather than the value
     * right after 7541.
     */
    public static final int queryResultSizeLowerBoundInBytes = 7540;
    public static final int queryResultSizeUpperBoundInBytes = 7541;
    public static final int queryTimeSeconds = 7543;

    /**
     * 7544 is skipped; the six flag-like ids that follow are consecutive, 7545 to 7550.
     */
    public static final int shouldShowAlertButton = 7545;
    public static final int isMaterialized = 7546;
    public static final int hasHyperGeocoding = 7547;
    public static final int useExtract = 7548;
    public static final int individualExtractStorage = 7549;
    public static final int hasCustomExtractOptions = 7550;

    /**
     * 7551 and 7553 are not used, which leaves dashboardDirtyRegionRects at 7552 and drillInfo at
     * 7554 on their own.
     */
    public static final int dashboardDirtyRegionRects = 7552;

    public static final int drillInfo = 7554;

    /**
     * From 7556 the ids step by two again, through setAccelerationStatesParam at 7574 and on to
     * typedExtractPath at 7598.
     */
    public static final int materializationResult = 7556;
    public static final int materializedViewDatasourceItem = 7558;
    public static final int materializedViewDatasources = 7560;
    public static final int materializedViewTableItem     = 7562;
    public static final int materializedViewTables        = 7564;
    public static final int materializedQueriesForDataSource = 7566;
    public static final int materializedQueriesForDataSourceArray = 7568;
    public static final int materializedQueriesForDataSources = 7570;
    public static final int materializedSheetNames = 7572;
    public static final int setAccelerationStatesParam = 7574;

    public static final int sheetCustomizedViewXMLs = 7576;
    public static final int sheetCustomizedViewXMLsArray = 7578;
    public static final int sheetCustomizedViewXMLsList = 7580;

    public static final int updateExtractPathsParam = 7582;
    public static final int updateExtractPathsResult = 7584;
    public static final int updateGeocodingPathsParam = 7586;
    public static final int updateGeocodingPathsResult = 7588;
    public static final int injectExtractParam = 7590;
    public static final int injectExtractResult = 7592;
    public static final int mapExtractPathsParam = 7594;
    public static final int setSessionExtractsParam = 7596;

    public static final int typedExtractPath = 7598;
    /**
     * 7599 is not assigned. Seven ids then run consecutively from 7600 to 7606, and 7607 is
     * skipped before typedExtractPathMap at 7608.
     */
    public static final int incrementableExtractList  = 7600;
    public static final int newExtractList  = 7601;
    public static final int nonAppendableExtractList = 7602;
    public static final int nonIncrementableExtractList  = 7603;
    public static final int nonRefreshableExtractList  = 7604;
    public static final int oldExtractList  = 7605;
    public static final int remainingExtractList  = 7606;
    public static final int typedExtractPathMap  = 7608;

    /**
     * From 7610 the step is two all the way to the end of the class.
     */
    public static final int sessionExtract  = 7610;
    public static final int sessionExtractList  = 7612;

    public static final int refreshExtractsParam = 7614;
    public static final int refreshExtractsResult = 7616;
    public static final int upgradeExtractsParam = 7618;
    public static final int upgradeExtractsResult = 7620;
    public static final int incrementExtractsParam = 7622;
    public static final int incrementExtractsResult = 7624;
    public static final int prepareIncrementExtractsParam = 7626;
    public static final int prepareIncrementExtractsResult = 7628;
    public static final int createExtractsParam = 7630;
    public static final int createExtractsResult = 7632;
    public static final int removeExtractsParam = 7634;
    public static final int removeExtractsResult = 7636;
    public static final int appendExtractParam = 7638;
    public static final int appendExtractResult = 7640;
    public static final int prepareAppendExtractParam = 7642;
    public static final int prepareAppendExtractResult = 7644;
    public static final int replaceExtractParam = 7646;
    public static final int replaceExtractResult = 7648;
    public static final int updateExtractLocationsInSessionParam = 7650;

    public static final int beginDisassembleWorkbookParam = 7652;
    public static final int beginDisassembleWorkbookResult = 7654;
    public static final int finishDisassembleWorkbookParam = 7656;
    public static final int finishDisassembleWorkbookResult = 7658;

    public static final int beginDisassembleDatasourceParam = 7660;
    public static final int beginDisassembleDatasourceResult = 7662;
    public static final int finishDisassembleDatasourceParam = 7664;
    public static final int finishDisassembleDatasourceResult = 7666;

    public static final int assembleWorkbookParam = 7668;
    public static final int assembleWorkbookResult = 7670;
    public static final int assembleDatasourceParam = 7672;
    public static final int assembleDatasourceResult = 7674;

    public static final int customViewError = 7676;
    /**
     * 7678 is the highest id in the class, so a new id placed above it cannot collide with any
     * existing one.
     */
    public static final int extractSettingsInfo = 7678;
}
