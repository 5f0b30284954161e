/*
 * Enumerates the commands that can be sent to the native back end, each constant carrying the
 * hyphenated wire name that toString returns. CommandHandler.executeForSession sends
 * cmd.toString(), so on that path the Java constant name never reaches the back end. Renaming a
 * constant leaves the wire text alone, while editing its string changes what is sent.
 */
package com.elverel.nativeapi.commands;

/**
 * Declaration order is not alphabetical (RemoveExtracts sits after DeepRekeyExtracts, RefreshData
 * after SetSessionExtracts), so values() and ordinal() follow this listed order rather than
 * sorting by name.
 */
public enum CommandName {
    /**
     * Follows the full syntax for tabdoc commands. Generally
     * uppercase///underscore in java or upper-case-hyphen
     */
    AppendExtract("append-extract"),

    ApplyCustomizedView("apply-customized-view"),

    AssembleDatasource("assemble-datasource"),

    AssembleWorkbook("assemble-workbook"),

    BeginDisassembleDatasource("begin-disassemble-datasource"),

    BeginDisassembleWorkbook("begin-disassemble-workbook"),

    CalculateMetric("calculate-metric"),

    CheckDataSourceByProjectAndName("check-data-source-by-project-and-name"),

    ClearHistory("clear-history"),

    ClearHistoryButOverrideWorkbookModified("clear-history-but-override-workbook-modified"),

    CreateDataSourceXmlFromExtractFile("create-data-source-xml-from-extract-file"),

    CreateExtracts("create-extracts"),

    DecryptExtracts("decrypt-extracts"),

    DecryptFlows("decrypt-flows"),

    DeepRekeyExtracts("deep-rekey-extracts"),
    
    RemoveExtracts("remove-extracts"),

    /**
     * DisplayDataAlert, EvaluateDataAlert, GetDataAlertInfo, HasData, HasDataIsSupported and
     * SerializeDataAlert are the constants that DataAlertCommands sends, all in the TabDoc
     * namespace.
     */
    DisplayDataAlert("display-data-alert"),

    DownloadDatasourceConnectedExtracts("download-datasource-connected-extracts"),

    DownloadDatasourceTdeExtracts("download-datasource-tde-extracts"),

    DownloadWorkbookConnectedExtracts("download-workbook-connected-extracts"),

    DownloadWorkbookTdeExtracts("download-workbook-tde-extracts"),

    DropStatsFromRedis("drop-stats-from-redis"),

    EncryptExtracts("encrypt-extracts"),

    EncryptFlows("encrypt-flows"),

    ExportImageServer("export-image-server"),

    ExportPdfServer("export-pdf-server"),

    EvaluateDataAlert("evaluate-data-alert"),

    ExportAsVersionDetailsRestApi("export-as-version-details-rest-api"),

    /**
     * Wire names are stored verbatim, not derived from the constant name: this one ends in
     * csvserver with no hyphen, unlike the excel-server entry below.
     */
    ExportCrosstabToCsvServer("export-crosstab-to-csvserver"),

    ExportCrosstabToExcelServer("export-crosstab-to-excel-server"),

    ExportViewDataSummaryToCsvServer("export-view-data-summary-to-csv-server"),

    ExportViewDataUnderlyingToCsvServer("export-view-data-underlying-to-csv-server"),

    FilterShowChildren("filter-show-children"),

    FinishDisassembleDatasource("finish-disassemble-datasource"),

    FinishDisassembleWorkbook("finish-disassemble-workbook"),

    GetDataAlertInfo("get-data-alert-info"),

    GetDataSourceEditingPermissions("get-data-source-editing-permissions"),

    GetDocumentVersionUpgradeFlag("get-document-version-upgrade-flag"),

    GetExportPdfOptions("get-export-pdf-options"),

    GetExtractSettings("get-extract-settings"),

    GetExtractName("get-extract-name"),

    /**
     * GetIsUserSpecific, GetViewMarksData, GetViewShelves and GetViewWorksheetIds are the
     * constants DataCommands sends; it hands back each reply as raw text.
     */
    GetIsUserSpecific("get-is-user-specific"),

    GetJoinDescriptionPresModel("get-join-description-pres-model"),

    GetLastPublishedDateForDataSource("get-last-published-date-for-data-source"),

    GetInfoForPublishedDatasource("get-info-for-published-datasource"),

    GetOAuthSettingsPresModel("get-oauth-settings-pres-model"),

    GetSheetIdentifierForSheetName("get-sheet-identifier-for-sheet-name"),

    GetSummaryData("get-summary-data"),

    GetViewDataDialogTabPresModel("get-view-data-dialog-tab-pres-model"),

    GetViewMarksData("get-view-marks-data"),

    GetViewShelves("get-view-shelves"),

    GetViewWorksheetIds("get-view-worksheet-ids"),

    HasData("has-data"),

    HasDataIsSupported("has-data-is-supported"),

    IncrementExtracts("increment-extracts"),

    InjectExtract("inject-extract"),

    LoadStatsFromRedis("load-stats-from-redis"),

    MapExtractPaths("map-extract-paths"),

    MaterializeWorkbookViews("materialize-workbook-views"),
    
    MaterializeWorkbookViewsGivenQueries("materialize-workbook-views-given-queries"),

    NonBlockingCheckpointWorkbookXML("non-blocking-checkpoint-workbook-xml"),

    PdfExportOptions("pdf-export-options"),

    PdfExportServer("pdf-export-server"),

    PowerPointExportServer("power-point-export-server"),

    PrepareAndWriteDomFromTds("prepare-and-write-dom-from-tds"),

    PrepareAndWriteDomFromTwb("prepare-and-write-dom-from-twb"),

    PrepareAppendExtract("prepare-append-extract"),

    PrepareIncrementExtracts("prepare-increment-extracts"),

    RefreshExtracts("refresh-extracts"),

    RekeyExtracts("rekey-extracts"),

    RekeyFlows("rekey-flows"),

    ReplaceExtract("replace-extract"),

    SerializeDataAlert("serialize-data-alert"),

    SerializeExtractDataSource("serialize-extract-data-source"),

    ServerPublishDataSource("server-publish-data-source"),

    SetAccelerationStates("set-acceleration-states"),

    SetSessionExtracts("set-session-extracts"),

    RefreshData("refresh-data"),

    RevertWorkbook("revert-workbook"),

    UpdateExtractLocationsInSession("update-extract-locations-in-session"),

    UpdateExtractPaths("update-extract-paths"),

    UpgradeExtracts("upgrade-extracts"),

    UpdateGeocodingPaths("update-geocoding-paths");

    /**
     * Wire name used in place of name(). It is set once in the constructor and cannot change,
     * since each constant is a single shared instance.
     */
    private final String m_name;

    /**
     * Enum constructors are private anyway, so the explicit modifier changes nothing; the string
     * is stored as given, without any check.
     */
    private CommandName(String name) {
        m_name = name;
    }

    /**
     * Replaces the default, which would return the constant name such as GetSummaryData, with the
     * wire text get-summary-data. Code that needs the Java name must call name() instead.
     */
    @Override
    public String toString() {
        return m_name;
    }
}
