/*
 * Maps each presentation model type between three spellings: the Java constant name, the
 * hyphenated key that Jackson writes and reads through the @JsonProperty annotation on the
 * constant, and a CamelCase class name string stored in the constant and returned by getClassName.
 * When Jackson serializes a constant it writes the key, so cubeCatalog becomes "cube-catalog", and
 * deserializing that key gives back the same constant. Enum.valueOf, name() and toString() use the
 * Java name instead. The private constructor sets the class name once per constant while the enum
 * class initializes, and that string is the only state a constant holds. Declaration order fixes
 * ordinal() and the order of values().
 */
package com.elverel.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * List of presentation model type names.
 */

public enum PresentationModelTypeName {
  
  @JsonProperty("data-column") dataColumn("DataColumn"),
  /**
   * Singular and plural members such as namedDataColumn and namedDataColumns are separate
   * constants with separate keys. A payload that names one never resolves to the other, and
   * Jackson compares the whole key string. "named-data-column" therefore yields namedDataColumn
   * and "named-data-columns" yields namedDataColumns, with no stemming or prefix matching between
   * them.
   */
  @JsonProperty("named-data-column") namedDataColumn("NamedDataColumn"),
  @JsonProperty("named-data-columns") namedDataColumns("NamedDataColumns"),
  @JsonProperty("data-table") dataTable("DataTable"),
  @JsonProperty("expression-operator-caption") expressionOperatorCaption("ExpressionOperatorCaption"),
  @JsonProperty("relational-expression-ops") relationalExpressionOps("RelationalExperessionOps"),
  @JsonProperty("hierarchy-expression-ops") hierarchyExpressionOps("HierarchyExpressionOps"),
  /**
   * The three spellings drift apart here. The key is the abbreviated singular "auth-info", the
   * Java name is authInfo, and the class name is the unabbreviated plural "AuthenticationInfos".
   * Code that builds a class name by capitalizing the key's words would produce "AuthInfo" and
   * miss, so the class name has to be read through getClassName() rather than computed from the
   * key.
   */
  @JsonProperty("auth-info") authInfo("AuthenticationInfos"),
  /**
   * Word order in the class name is independent of the key: "widget-connection-params" pairs with
   * "ConnectionWidgetParams". Sorting constants by key and sorting them by class name therefore
   * give different orders, and neither order is the declaration order that ordinal() reflects.
   */
  @JsonProperty("widget-connection-params") widgetConnectionParams("ConnectionWidgetParams"),
  @JsonProperty("connection-settings") connectionSettings("ConnectionSettings"),
  @JsonProperty("modular-connection-settings") modularConnectionSettings("ModularConnectionSettings"),
  @JsonProperty("reconnect-auth-settings") reconnectAuthSettings("ReconnectAuthenticationSettings"),
  @JsonProperty("cube-connection-specification-option") cubeConnectionSpecificationOption("CubeConnectionSpecificationOption"),
  @JsonProperty("cube-connection-specification-options") cubeConnectionSpecificationOptions("CubeConnectionSpecificationOptions"),
  @JsonProperty("cube-connection-specification") cubeConnectionSpecification("CubeConnectionSpecification"),
  @JsonProperty("connection-settings-option") connectionSettingsOption("ConnectionSettingsOption"),
  @JsonProperty("connection-settings-options") connectionSettingsOptions("ConnectionSettingsOptions"),
  /**
   * Abbreviations are kept the same way in both strings: "conn-type-to-driver-info-mapping" pairs
   * with "ConnTypeToDriverInfoMapping". Nothing in this enum expands or normalizes either string,
   * so comparisons must use the exact abbreviated form on each side.
   */
  @JsonProperty("conn-type-to-driver-info-mapping") connTypeToDriverInfoMapping("ConnTypeToDriverInfoMapping"),
  @JsonProperty("conn-type-to-driver-info-mappings") connTypeToDriverInfoMappings("ConnTypeToDriverInfoMappings"),
  @JsonProperty("transport-type-config") transportTypeConfig("TransportTypeConfig"),
  @JsonProperty("transport-type-configs") transportTypeConfigs("TransportTypeConfigs"),
  @JsonProperty("conn-type-to-auth-option-mapping") connTypeToAuthOptionMapping("ConnTypeToAuthOptionMapping"),
  @JsonProperty("conn-type-to-auth-option-mappings") connTypeToAuthOptionMappings("ConnTypeToAuthOptionMappings"),
  @JsonProperty("dsn-settings-option") dsnSettingsOption("DsnSettingsOption"),
  @JsonProperty("dsn-settings-options") dsnSettingsOptions("DsnSettingsOptions"),
  @JsonProperty("string-collation") stringCollation("StringCollation"),
  @JsonProperty("database-enumeration") databaseEnumeration("DatabaseEnumeration"),
  @JsonProperty("schema-enumeration") schemaEnumeration("SchemaEnumeration"),
  @JsonProperty("standard-connection-enumeration") standardConnectionEnumeration("StandardConnectionEnumeration"),
  @JsonProperty("stored-procedure-enumeration") storedProcedureEnumeration("StoredProcedureEnumeration"),
  @JsonProperty("table-enumeration") tableEnumeration("TableEnumeration"),
  @JsonProperty("warehouse-enumeration") warehouseEnumeration("WarehouseEnumeration"),
  @JsonProperty("slow-metadata-schema-list") slowMetadataSchemaList("SlowMetadataSchemaList"),
  @JsonProperty("slow-metadata-table-list") slowMetadataTableList("SlowMetadataTableList"),
  /**
   * Item, collection and enumeration types for one concept sit next to each other, as with
   * cubeCatalog, cubeCatalogs and cubeCatalogEnumeration, so they get consecutive ordinals.
   * dataColumn is ordinal 0 and cubeCatalog is ordinal 34. By default Jackson also accepts a JSON
   * integer for an enum and treats it as an ordinal index, so inserting a constant anywhere above
   * this point changes the constant that a numeric 34 resolves to. New constants keep existing
   * numeric payloads stable only when they are appended at the end.
   */
  @JsonProperty("cube-catalog") cubeCatalog("CubeCatalog"),
  @JsonProperty("cube-catalogs") cubeCatalogs("CubeCatalogs"),
  @JsonProperty("cube-catalog-enumeration") cubeCatalogEnumeration("CubeCatalogEnumeration"),
  @JsonProperty("cube") cube("Cube"),
  @JsonProperty("cubes") cubes("Cubes"),
  @JsonProperty("cube-enumeration") cubeEnumeration("CubeEnumeration"),
  @JsonProperty("google-analytics-basic-item") googleAnalyticsBasicItem("GoogleAnalyticsBasicItem"),
  @JsonProperty("ga-measure-sets") gaMeasureSets("GAMeasureSets"),
  @JsonProperty("google-analytics-views") googleAnalyticsViews("GoogleAnalyticsViews"),
  @JsonProperty("google-analytics-properties") googleAnalyticsProperties("GoogleAnalyticsProperties"),
  @JsonProperty("google-analytics-accounts") googleAnalyticsAccounts("GoogleBasicInfoItems"),
  @JsonProperty("google-analytics-complex-item") googleAnalyticsComplexItem("GoogleAnalyticsComplexItem"),
  @JsonProperty("google-analytics-possible-dimensions") googleAnalyticsPossibleDimensions("GoogleAnalyticsPossibleDimensions"),
  @JsonProperty("google-analytics-possible-measures") googleAnalyticsPossibleMeasures("GoogleAnalyticsPossibleMeasures"),
  @JsonProperty("google-analytics-possible-segments") googleAnalyticsPossibleSegments("GoogleAnalyticsPossibleSegments"),
  @JsonProperty("google-analytics-selected-dimensions") googleAnalyticsSelectedDimensions("GoogleAnalyticsSelectedDimensions"),
  @JsonProperty("google-analytics-selected-measures") googleAnalyticsSelectedMeasures("GoogleAnalyticsSelectedMeasures"),
  @JsonProperty("google-analytics-date-range-option") googleAnalyticsDateRangeOption("GoogleAnalyticsDateRangeOption"),
  @JsonProperty("google-analytics-date-range-options") googleAnalyticsDateRangeOptions("GoogleAnalyticsDateRangeOptions"),
  @JsonProperty("google-analytics-end-date") googleAnalyticsEndDate("GoogleAnalyticsEndDate"),
  @JsonProperty("google-analytics-start-date") googleAnalyticsStartDate("GoogleAnalyticsStartDate"),
  @JsonProperty("google-analytics-date-range") googleAnalyticsDateRange("GoogleAnalyticsDateRange"),
  @JsonProperty("google-analytics-query-partitioning") googleAnalyticsQueryPartitioning("GoogleAnalyticsQueryPartitioning"),
  @JsonProperty("ga-connection-description") gaConnectionDescription("GAConnectionDescription"),
  @JsonProperty("google-sheet-item") googleSheetItem("GoogleSheetItem"),
  @JsonProperty("google-sheet-items") googleSheetItems("GoogleSheetItems"),
  @JsonProperty("google-sheets-list") googleSheetsList("GoogleSheetsListPresModel"),
  @JsonProperty("google-sheet-pane") googleSheetPane("GoogleSheetPanePresModel"),
  @JsonProperty("tableau-server-connection-description") tableauServerConnectionDescription("TableauServerConnectionDescription"),
  /**
   * The key adds "-pres-model" and the class name adds "PresModel" here: "initial-sql-pres-model"
   * pairs with "InitialSQLPresModel". The acronym is lower case in the key and upper case in the
   * class name. Neither side is derived from the other, so a change to the casing of one leaves
   * the other untouched.
   */
  @JsonProperty("initial-sql-pres-model") initialSqlPresModel("InitialSQLPresModel"),
  @JsonProperty("query-banding-pres-model") queryBandingPresModel("QueryBandingPresModel"),
  @JsonProperty("slow-metadata") slowMetadata("SlowMetadata"),
  @JsonProperty("slow-metadata-schema-search") slowMetadataSchemaSearch("SlowMetadataSchemaSearchPresModel"),
  @JsonProperty("slow-metadata-table-search") slowMetadataTableSearch("SlowMetadataTableSearchPresModel"),
  @JsonProperty("tableau-server-projects-presmodel") tableauServerProjectsPresmodel("TableauServerProjectsPresModel"),
  @JsonProperty("tableau-server-data-source-presmodel") tableauServerDataSourcePresmodel("TableauServerDataSourcePresModel"),
  @JsonProperty("tableau-server-data-source-presmodels") tableauServerDataSourcePresmodels("TableauServerDataSourcePresModels"),
  @JsonProperty("tableau-server-data-sources-presmodel") tableauServerDataSourcesPresmodel("TableauServerDataSourcesPresModel"),
  @JsonProperty("tableau-server-data-presmodel") tableauServerDataPresmodel("TableauServerDataPresModel"),
  /**
   * The "PresModel" suffix can appear only in the class name: "stored-procedure-parameter" pairs
   * with "StoredProcedureParameterPresModel". Code that strips or appends that suffix to move
   * between keys and class names would be wrong for this family. getClassName() is the only source
   * of the class string.
   */
  @JsonProperty("stored-procedure-parameter") storedProcedureParameter("StoredProcedureParameterPresModel"),
  @JsonProperty("stored-procedure-parameters") storedProcedureParameters("StoredProcedureParametersPresModel"),
  @JsonProperty("stored-procedure-parameters-struct") storedProcedureParametersStruct("StoredProcedureParametersStructPresModel"),
  @JsonProperty("stored-procedure-parameter-data-type") storedProcedureParameterDataType("StoredProcedureParameterDataTypePresModel"),
  @JsonProperty("stored-procedure-parameter-data-types") storedProcedureParameterDataTypes("StoredProcedureParameterDataTypesPresModel"),
  @JsonProperty("custom-sql-info") customSqlInfo("CustomSQLInfo"),
  @JsonProperty("connection-table-info") connectionTableInfo("ConnectionTableInfo"),
  @JsonProperty("table-infos") tableInfos("TableInfos"),
  @JsonProperty("connection-description") connectionDescription("ConnectionDescription"),
  @JsonProperty("connection-description-summary") connectionDescriptionSummary("ConnectionDescriptionSummary"),
  @JsonProperty("connection-description-summaries") connectionDescriptionSummaries("ConnectionDescriptionSummaries"),
  @JsonProperty("oauth-config-info") oauthConfigInfo("OAuthConfigInfo"),
  @JsonProperty("oauth-config-infos") oauthConfigInfos("OAuthConfigInfos"),
  @JsonProperty("oauth-credential-type-info") oauthCredentialTypeInfo("OAuthCredentialTypeInfo"),
  @JsonProperty("oauth-credential-type-infos") oauthCredentialTypeInfos("OAuthCredentialTypeInfos"),
  @JsonProperty("oauth-settings") oauthSettings("OAuthSettings"),
  @JsonProperty("pdf-page-picker") pdfPagePicker("PdfPagePicker"),
  /**
   * The same one-sided suffix appears in the connection group: "simple-connection-description"
   * pairs with "SimpleConnectionDescriptionPresModel". The neighbouring "connection-description"
   * pairs with the plain "ConnectionDescription". Two keys that differ by one leading word can
   * therefore have class names that differ by more than that word.
   */
  @JsonProperty("simple-connection-description") simpleConnectionDescription("SimpleConnectionDescriptionPresModel"),
  @JsonProperty("prompt-variable") promptVariable("PromptVariable"),
  @JsonProperty("prompt-variables") promptVariables("PromptVariables"),
  @JsonProperty("variable-prompt-dialog") variablePromptDialog("VariablePromptDialog"),
  @JsonProperty("variable-value-operation") variableValueOperation("VariableValueOperation"),
  @JsonProperty("variable-value-operations") variableValueOperations("VariableValueOperations"),
  @JsonProperty("variable-value") variableValue("VariableValue"),
  @JsonProperty("variable-values") variableValues("VariableValues"),
  @JsonProperty("server-variable-value") serverVariableValue("ServerVariableValue"),
  @JsonProperty("editable-variable-value") editableVariableValue("EditableVariableValue"),
  @JsonProperty("server-variable-metadata") serverVariableMetadata("ServerVariableMetadata"),
  @JsonProperty("table-cleaning-pres-model") tableCleaningPresModel("TableCleaningPresModel"),
  @JsonProperty("connection-type-pres-model") connectionTypePresModel("ConnectionTypePresModel"),
  @JsonProperty("connection-types") connectionTypes("ConnectionTypes"),
  @JsonProperty("connection-type-group-pres-model") connectionTypeGroupPresModel("ConnectionTypeGroupPresModel"),
  @JsonProperty("animation-duration-option") animationDurationOption("AnimationDurationOption"),
  @JsonProperty("animation-duration-options") animationDurationOptions("AnimationDurationOptions"),
  @JsonProperty("animation-style-settings") animationStyleSettings("AnimationStyleSettings"),
  @JsonProperty("animation-workbook-style-settings") animationWorkbookStyleSettings("AnimationWorkbookStyleSettings"),
  @JsonProperty("animation-theme-style-settings") animationThemeStyleSettings("AnimationThemeStyleSettings"),
  @JsonProperty("animation-sheet-style-settings") animationSheetStyleSettings("AnimationSheetStyleSettings"),
  @JsonProperty("animation-side-pane") animationSidePane("AnimationSidePane"),
  @JsonProperty("data-orientation-link") dataOrientationLink("DataOrientationLink"),
  @JsonProperty("data-orientation-additional-resources") dataOrientationAdditionalResources("DataOrientationAdditionalResources"),
  @JsonProperty("data-orientation-dashboard-pane") dataOrientationDashboardPane("DataOrientationDashboardPane"),
  @JsonProperty("data-orientation-viz-pane") dataOrientationVizPane("DataOrientationVizPane"),
  @JsonProperty("data-orientation-details") dataOrientationDetails("DataOrientationDetails"),
  @JsonProperty("data-orientation-marks-pane") dataOrientationMarksPane("DataOrientationMarksPane"),
  @JsonProperty("data-orientation-side-pane") dataOrientationSidePane("DataOrientationSidePane"),
  /**
   * The key can carry a word that the class name drops: "data-orientation-summary-pane" pairs with
   * "DataOrientationSummary", although the sibling keys ending in "-pane" keep "Pane" in their
   * class names. A search over class names for the word "Pane" would miss this constant even
   * though its key contains it.
   */
  @JsonProperty("data-orientation-summary-pane") dataOrientationSummaryPane("DataOrientationSummary"),
  @JsonProperty("field-display-item") fieldDisplayItem("FieldDisplayItem"),
  @JsonProperty("field-display-list") fieldDisplayList("FieldDisplayList"),
  @JsonProperty("field-caption-pair") fieldCaptionPair("FieldCaptionPair"),
  @JsonProperty("field-caption-pairs") fieldCaptionPairs("FieldCaptionPairs"),
  @JsonProperty("parameter-caption-pairs") parameterCaptionPairs("ParameterCaptionPairs"),
  @JsonProperty("varying-attribute-dimensions") varyingAttributeDimensions("VaryingAttributeDimensions"),
  @JsonProperty("field-caption-pair-state") fieldCaptionPairState("FieldCaptionPairState"),
  @JsonProperty("field-caption-pair-states") fieldCaptionPairStates("FieldCaptionPairStates"),
  @JsonProperty("datasource-caption-pair") datasourceCaptionPair("DatasourceCaptionPair"),
  @JsonProperty("datasource-caption-pairs") datasourceCaptionPairs("DatasourceCaptionPairs"),
  /**
   * The class name can also hold a word that the key lacks: "connection-file-info" pairs with
   * "ConnectionConstituentFileInfo", and the plural key pairs with
   * "ConnectionConstituentFileInfos". Renaming the key changes only the JSON text that Jackson
   * reads and writes. getClassName() keeps returning the longer string until the constructor
   * argument is edited too.
   */
  @JsonProperty("connection-file-info") connectionFileInfo("ConnectionConstituentFileInfo"),
  @JsonProperty("connection-file-infos") connectionFileInfos("ConnectionConstituentFileInfos"),
  @JsonProperty("sheet-name-info-pair") sheetNameInfoPair("SheetNameInfoPair"),
  @JsonProperty("sheet-name-info-pairs") sheetNameInfoPairs("SheetNameInfoPairs"),
  @JsonProperty("thumbnail-picker-item") thumbnailPickerItem("ThumbnailPickerItem"),
  @JsonProperty("thumbnail-picker-items") thumbnailPickerItems("ThumbnailPickerItems"),
  @JsonProperty("thumbnail-sheet-picker-item") thumbnailSheetPickerItem("ThumbnailSheetPickerItem"),
  @JsonProperty("thumbnail-sheet-picker-items") thumbnailSheetPickerItems("ThumbnailSheetPickerItems"),
  @JsonProperty("filter-domain-type-caption") filterDomainTypeCaption("FilterDomainTypeCaption"),
  @JsonProperty("filter-domain-type-captions") filterDomainTypeCaptions("FilterDomainTypeCaptions"),
  @JsonProperty("translated-distribution-type") translatedDistributionType("TranslatedDistributionType"),
  @JsonProperty("translated-distribution-types") translatedDistributionTypes("TranslatedDistributionTypes"),
  @JsonProperty("translated-label-type") translatedLabelType("TranslatedLabelType"),
  /**
   * The qualifier moves between the two strings: "valid-reference-line-label-types" pairs with
   * "ReferenceLineValidLabelTypes", so "Valid" sits after "ReferenceLine" in the class name but
   * first in the key. The tooltip, formula and paired-formula constants that follow use the same
   * reordering.
   */
  @JsonProperty("valid-reference-line-label-types") validReferenceLineLabelTypes("ReferenceLineValidLabelTypes"),
  @JsonProperty("translated-tooltip-type") translatedTooltipType("TranslatedTooltipType"),
  @JsonProperty("valid-reference-line-tooltip-types") validReferenceLineTooltipTypes("ReferenceLineValidTooltipTypes"),
  @JsonProperty("translated-formula-type") translatedFormulaType("TranslatedFormulaType"),
  @JsonProperty("valid-reference-line-formula-types") validReferenceLineFormulaTypes("ReferenceLineValidFormulaTypes"),
  @JsonProperty("valid-reference-line-paired-formula-types") validReferenceLinePairedFormulaTypes("ReferenceLineValidPairedFormulaTypes"),
  @JsonProperty("translated-confidence-interval-state") translatedConfidenceIntervalState("TranslatedConfidenceIntervalState"),
  @JsonProperty("translated-confidence-interval-states") translatedConfidenceIntervalStates("TranslatedConfidenceIntervalStates"),
  @JsonProperty("translated-stdev-type") translatedStdevType("TranslatedStDevType"),
  @JsonProperty("translated-stdev-types") translatedStdevTypes("TranslatedStDevTypes"),
  /**
   * The key and the class name share no word here. Serializing an object whose field holds xValues
   * writes "x-values", and getClassName() returns "MultiBucket". Mapping a class name back to a
   * constant means scanning values() and comparing getClassName() with equals, since no word of
   * the key gives a hint. Each call to values() returns a fresh copy of the array, so a lookup
   * that runs often has to build its own map once.
   */
  @JsonProperty("x-values") xValues("MultiBucket"),
  @JsonProperty("legend-item") legendItem("LegendItem"),
  @JsonProperty("row-and-column-and-layer") rowAndColumnAndLayer("RowAndColumnAndLayer"),
  @JsonProperty("visual-id") visualId("VisualID"),
  /**
   * Suffix handling differs between siblings. "visual-id-pres-model" pairs with "VisualIDPM",
   * where the key spells out the suffix and the class name shortens it. "visual-ids" pairs with
   * "VisualIDPMs", where only the class name carries a suffix. The casing of "ID" in class names
   * is also upper case, while the key uses "id".
   */
  @JsonProperty("visual-id-pres-model") visualIdPresModel("VisualIDPM"),
  @JsonProperty("invalid-sheets") invalidSheets("InvalidSheets"),
  @JsonProperty("visual-ids") visualIds("VisualIDPMs"),
  @JsonProperty("sheet-pres-model") sheetPresModel("SheetPresModel"),
  /**
   * Keys ending in "-pm" in this block pair with class names ending in "PM", for example
   * "captured-sheet-pm" with "CapturedSheetPM". "sheet-path" breaks that pattern because its class
   * name "SheetPathPM" has the suffix and its key does not. Checking only the key for a "-pm"
   * ending does not predict the class suffix.
   */
  @JsonProperty("sheet-path") sheetPath("SheetPathPM"),
  @JsonProperty("captured-sheet-pm") capturedSheetPm("CapturedSheetPM"),
  @JsonProperty("current-sheet-pm") currentSheetPm("CurrentSheetPM"),
  @JsonProperty("dashboard-pm") dashboardPm("DashboardPM"),
  @JsonProperty("new-sheet-pm") newSheetPm("NewSheetPM"),
  @JsonProperty("sheet-name-pm") sheetNamePm("SheetNamePM"),
  @JsonProperty("sheet-pm") sheetPm("SheetPM"),
  @JsonProperty("source-dashboard-pm") sourceDashboardPm("SourceDashboardPM"),
  @JsonProperty("source-sheet-pm") sourceSheetPm("SourceSheetPM"),
  @JsonProperty("target-sheet-pm") targetSheetPm("TargetSheetPM"),
  @JsonProperty("worksheet-pm") worksheetPm("WorksheetPM"),
  @JsonProperty("modified-sheets") modifiedSheets("ModifiedSheets"),
  @JsonProperty("data-columns") dataColumns("DataColumns"),
  @JsonProperty("addresses") addresses("Addresses"),
  @JsonProperty("encoding-columns") encodingColumns("EncodingColumns"),
  @JsonProperty("text-run-columns") textRunColumns("TextRunColumns"),
  @JsonProperty("text-style-columns") textStyleColumns("TextStyleColumns"),
  @JsonProperty("command-item") commandItem("CommandItem"),
  @JsonProperty("command-items") commandItems("CommandItems"),
  /**
   * The command model constants drop words from the key in their class names:
   * "simple-command-model" pairs with just "Command", and "add-simple-command-model" with
   * "AddCommand". A test such as className.endsWith("Command") matches all the constants from here
   * to declineSimpleCommandModel, and also others further down such as "DropCommand" and
   * "FailCommand".
   */
  @JsonProperty("simple-command-model") simpleCommandModel("Command"),
  @JsonProperty("add-simple-command-model") addSimpleCommandModel("AddCommand"),
  @JsonProperty("remove-simple-command-model") removeSimpleCommandModel("RemoveCommand"),
  @JsonProperty("accept-simple-command-model") acceptSimpleCommandModel("AcceptCommand"),
  @JsonProperty("decline-simple-command-model") declineSimpleCommandModel("DeclineCommand"),
  @JsonProperty("drop-command-model") dropCommandModel("DropCommand"),
  @JsonProperty("edit-caption-command-model") editCaptionCommandModel("EditCaptionCommand"),
  @JsonProperty("font-command-model") fontCommandModel("FontCommand"),
  @JsonProperty("line-style-command-model") lineStyleCommandModel("LineStyleCommand"),
  @JsonProperty("format-command-model") formatCommandModel("FormatCommand"),
  @JsonProperty("destructor-command") destructorCommand("DestructorCommand"),
  @JsonProperty("clear-format-command-model") clearFormatCommandModel("ClearFormatCommand"),
  @JsonProperty("rich-text-command-model") richTextCommandModel("RichTextCommand"),
  @JsonProperty("sort-indicator-command") sortIndicatorCommand("SortIndicatorCommand"),
  @JsonProperty("release-store-command") releaseStoreCommand("ReleaseStoreCommand"),
  @JsonProperty("callback-command") callbackCommand("CallbackCommand"),
  @JsonProperty("fail-command") failCommand("FailCommand"),
  @JsonProperty("command-list") commandList("CommandList"),
  @JsonProperty("pre-command-batch") preCommandBatch("PreCommandBatch"),
  @JsonProperty("viz-command-batch") vizCommandBatch("VizCommandBatch"),
  @JsonProperty("post-command-batch") postCommandBatch("PostCommandBatch"),
  /**
   * The class name adds a word that the key omits: "export-type-to-command-map" pairs with
   * "ExportCrosstabTypeToCommandMap". A search for "Crosstab" over keys would not find this
   * constant, but a search over class names would.
   */
  @JsonProperty("export-type-to-command-map") exportTypeToCommandMap("ExportCrosstabTypeToCommandMap"),
  /**
   * This class name contains an underscore, "CommandsController_CommandLoggingParams", while its
   * key "command-logging-params-pres-model" has none. Code that splits class names on underscores,
   * or that assumes pure CamelCase when turning a class name into words, would cut this name in
   * two.
   */
  @JsonProperty("command-logging-params-pres-model") commandLoggingParamsPresModel("CommandsController_CommandLoggingParams"),
  @JsonProperty("command-return-handler-legacy-interop") commandReturnHandlerLegacyInterop("CommandReturnHandlerLegacyInterop"),
  @JsonProperty("parameter-control") parameterControl("ParameterCtrl"),
  @JsonProperty("parameter-controls") parameterControls("ParameterCtrls"),
  @JsonProperty("page-model") pageModel("PageModel"),
  @JsonProperty("page-trail-options") pageTrailOptions("PageTrailOptions"),
  @JsonProperty("field") field("Field"),
  @JsonProperty("field-list") fieldList("FieldList"),
  @JsonProperty("dimensions-field-list") dimensionsFieldList("DimensionsFieldList"),
  @JsonProperty("measures-field-list") measuresFieldList("MeasuresFieldList"),
  @JsonProperty("sets-field-list") setsFieldList("SetsFieldList"),
  @JsonProperty("parameters-field-list") parametersFieldList("ParametersFieldList"),
  /**
   * A one-word key can map to a longer class name: "column" pairs with "FieldColumn", and
   * "column-list" with "FieldColumnList". Other keys that begin with "column", such as
   * "column-object" and "column-info", pair with class names that begin with "Column". So the
   * first word of a key does not tell which prefix the class name has.
   */
  @JsonProperty("column") column("FieldColumn"),
  @JsonProperty("column-list") columnList("FieldColumnList"),
  @JsonProperty("dimension-column-list") dimensionColumnList("DimensionFieldColumnList"),
  @JsonProperty("measure-column-list") measureColumnList("MeasureFieldColumnList"),
  @JsonProperty("structured-measure") structuredMeasure("StructuredMeasure"),
  @JsonProperty("structured-measure-list") structuredMeasureList("StructuredMeasureList"),
  @JsonProperty("top-level-fields") topLevelFields("TopLevelFields"),
  @JsonProperty("field-container") fieldContainer("FieldContainer"),
  @JsonProperty("field-container-list") fieldContainerList("FieldContainerList"),
  /**
   * Short single-word keys such as "level" and "parameter" are matched as whole strings by
   * Jackson. "level" resolves only to this constant, never to a longer key that starts with the
   * same word, and a payload with surrounding spaces, as in " level", would not resolve at all.
   */
  @JsonProperty("level") level("Level"),
  @JsonProperty("parameter") parameter("Parameter"),
  @JsonProperty("base-dimension") baseDimension("BaseDimension"),
  @JsonProperty("dimension") dimension("Dimension"),
  @JsonProperty("attribute-dimension-list") attributeDimensionList("AttributeDimensionList"),
  @JsonProperty("attribute-dimension") attributeDimension("AttributeDimension"),
  @JsonProperty("attribute-attribute-dimension-list") attributeAttributeDimensionList("AttributeAttributeDimensionList"),
  @JsonProperty("standard-dimension") standardDimension("StandardDimension"),
  @JsonProperty("relational-table") relationalTable("RelationalTable"),
  @JsonProperty("drill-path") drillPath("DrillPath"),
  @JsonProperty("field-folder") fieldFolder("FieldFolder"),
  @JsonProperty("active-table-info") activeTableInfo("ActiveTableInfo"),
  @JsonProperty("active-table-infos") activeTableInfos("ActiveTableInfos"),
  @JsonProperty("field-folder-new") fieldFolderNew("FieldFolderNew"),
  @JsonProperty("group") group("Group"),
  /**
   * The key says list while the class name is a plain plural: "group-list" pairs with "Groups".
   * The constant name groupList follows the key rather than the class name, so a rename to match
   * one of these spellings still leaves the other unchanged.
   */
  @JsonProperty("group-list") groupList("Groups"),
  @JsonProperty("user-defined-attribute-list") userDefinedAttributeList("UserDefinedAttributeList"),
  @JsonProperty("hierarchy") hierarchy("Hierarchy"),
  @JsonProperty("hierarchy-list") hierarchyList("HierarchyList"),
  @JsonProperty("hierarchy-member-selected-state") hierarchyMemberSelectedState("HierarchyMemberSelectedState"),
  @JsonProperty("hierarchy-selection-changes") hierarchySelectionChanges("HierarchySelectionChanges"),
  @JsonProperty("display-folder") displayFolder("DisplayFolder"),
  @JsonProperty("display-folder-list") displayFolderList("DisplayFolderList"),
  @JsonProperty("data-source-layout") dataSourceLayout("DataSourceLayout"),
  @JsonProperty("base-data-source") baseDataSource("BaseDataSource"),
  @JsonProperty("base-data-sources") baseDataSources("BaseDataSources"),
  @JsonProperty("data-source") dataSource("DataSource"),
  @JsonProperty("data-sources") dataSources("DataSources"),
  @JsonProperty("schema-viewer-data-source") schemaViewerDataSource("SchemaViewerDataSource"),
  @JsonProperty("schema-viewer-parameter-data-source") schemaViewerParameterDataSource("SchemaViewerParameterDataSource"),
  @JsonProperty("schema-viewer-data-sources") schemaViewerDataSources("SchemaViewerDataSources"),
  @JsonProperty("base-data-schema") baseDataSchema("BaseDataSchema"),
  @JsonProperty("data-schema") dataSchema("DataSchema"),
  @JsonProperty("schema-viewer") schemaViewer("SchemaViewer"),
  @JsonProperty("dqw-list-item") dqwListItem("DQWListItem"),
  @JsonProperty("dqw-list-items") dqwListItems("DQWListItems"),
  @JsonProperty("dqw-list") dqwList("DQWList"),
  @JsonProperty("dqw-to-dqw-list-pair-list-item") dqwToDqwListPairListItem("DQWToDQWListPairListItem"),
  @JsonProperty("dqw-to-dqw-list-pair-list-items") dqwToDqwListPairListItems("DQWToDQWListPairListItems"),
  @JsonProperty("dqw-to-dqw-list-pair-list") dqwToDqwListPairList("DQWToDQWListPairList"),
  /**
   * Both strings here contain several abbreviated parts that are not aligned one to one. The key
   * has one "dqw" segment more than the class name has "DQW" segments, and the class name adds
   * "Pair" and "s". This shows that counting or splitting segments in one string gives no usable
   * position in the other.
   */
  @JsonProperty("ds-to-dqw-dqw-list-map") dsToDqwDqwListMap("DSToDQWToDQWsPairListMap"),
  @JsonProperty("di-list-item") diListItem("DIListItem"),
  @JsonProperty("di-list-items") diListItems("DIListItems"),
  @JsonProperty("di-list") diList("DIList"),
  @JsonProperty("sheet-list-item") sheetListItem("SheetListItem"),
  @JsonProperty("sheet-list-items") sheetListItems("SheetListItems"),
  @JsonProperty("sheet-list") sheetList("SheetList"),
  @JsonProperty("size-mode-option") sizeModeOption("SizeModeOption"),
  @JsonProperty("size-mode-options") sizeModeOptions("SizeModeOptions"),
  @JsonProperty("dashboard-size-control") dashboardSizeControl("DashboardSizeControl"),
  /**
   * Device layout item, items and list share the "device-layout-info" key prefix and the
   * "DeviceLayoutInfo" class prefix. The bare key "device-layout-info" further down breaks this
   * and pairs with "DeviceLayoutMetadata". A lookup that trims a key to a shared prefix and reuses
   * the sibling class prefix would therefore give the wrong name.
   */
  @JsonProperty("device-layout-info-item") deviceLayoutInfoItem("DeviceLayoutInfoItem"),
  @JsonProperty("device-layout-info-items") deviceLayoutInfoItems("DeviceLayoutInfoItems"),
  @JsonProperty("device-layout-info-list") deviceLayoutInfoList("DeviceLayoutInfoList"),
  @JsonProperty("specialized-device-layout-item") specializedDeviceLayoutItem("SpecializedDeviceLayoutItem"),
  @JsonProperty("specialized-device-layout-items") specializedDeviceLayoutItems("SpecializedDeviceLayoutItems"),
  @JsonProperty("specialized-device-layout-list") specializedDeviceLayoutList("SpecializedDeviceLayoutList"),
  @JsonProperty("size-item") sizeItem("SizeItem"),
  @JsonProperty("size-items") sizeItems("SizeItems"),
  @JsonProperty("device-sizes-list") deviceSizesList("DeviceSizesList"),
  @JsonProperty("preset-sizes-list") presetSizesList("PresetSizesList"),
  @JsonProperty("size-item-list") sizeItemList("SizeItemList"),
  @JsonProperty("substitution-keyword") substitutionKeyword("SubstitutionKeyword"),
  @JsonProperty("substitution-keywords") substitutionKeywords("SubstitutionKeywords"),
  @JsonProperty("substitution-keywords-sublist") substitutionKeywordsSublist("SubstitutionKeywordSubList"),
  @JsonProperty("substitution-keyword-sublists") substitutionKeywordSublists("SubstitutionKeywordSubLists"),
  @JsonProperty("substitution-keywords-list") substitutionKeywordsList("SubstitutionKeywordList"),
  @JsonProperty("text-file-properties-dialog-pres-model") textFilePropertiesDialogPresModel("TextFilePropertiesDialogPresModel"),
  @JsonProperty("device-zone-list-item") deviceZoneListItem("DeviceZoneListItem"),
  @JsonProperty("device-zone-list-items") deviceZoneListItems("DeviceZoneListItems"),
  @JsonProperty("device-zone-list") deviceZoneList("DeviceZoneList"),
  /**
   * This bare key pairs with a class name from another word family, "DeviceLayoutMetadata", even
   * though its siblings keep "DeviceLayoutInfo". Jackson resolves keys by exact match, so
   * "device-layout-info" and "device-layout-info-item" are unrelated as far as deserialization
   * goes.
   */
  @JsonProperty("device-layout-info") deviceLayoutInfo("DeviceLayoutMetadata"),
  @JsonProperty("anchored-to-list-item") anchoredToListItem("AnchoredToListItem"),
  @JsonProperty("anchored-to-list-items") anchoredToListItems("AnchoredToListItems"),
  @JsonProperty("anchored-to-list") anchoredToList("AnchoredToList"),
  /**
   * The class name adds a prefix that the key lacks: "snap-line-list-item" pairs with
   * "ZoneSnapLineListItem", and "snap-line-list" with "ZoneSnapLineList". The four outer and inner
   * snap line constants between them keep class names without "Zone".
   */
  @JsonProperty("snap-line-list-item") snapLineListItem("ZoneSnapLineListItem"),
  @JsonProperty("outer-horizontal-snap-lines") outerHorizontalSnapLines("OuterHorizontalSnapLines"),
  @JsonProperty("outer-vertical-snap-lines") outerVerticalSnapLines("OuterVerticalSnapLines"),
  @JsonProperty("inner-horizontal-snap-lines") innerHorizontalSnapLines("InnerHorizontalSnapLines"),
  @JsonProperty("inner-vertical-snap-lines") innerVerticalSnapLines("InnerVerticalSnapLines"),
  @JsonProperty("snap-line-list") snapLineList("ZoneSnapLineList"),
  @JsonProperty("dashboard-zone-hierarchy") dashboardZoneHierarchy("DashboardZoneHierarchy"),
  @JsonProperty("device-zone-visibility-list-item") deviceZoneVisibilityListItem("DeviceZoneVisibilityListItem"),
  @JsonProperty("device-zone-visibility-list-items") deviceZoneVisibilityListItems("DeviceZoneVisibilityListItems"),
  @JsonProperty("device-zone-visibility-list") deviceZoneVisibilityList("DeviceZoneVisibilityList"),
  @JsonProperty("worksheet-data-schema") worksheetDataSchema("WorksheetDataSchema"),
  @JsonProperty("worksheet-data-schema-map") worksheetDataSchemaMap("WorksheetDataSchemaMap"),
  @JsonProperty("shelf") shelf("Shelf"),
  @JsonProperty("shelf-detail") shelfDetail("ShelfDetail"),
  @JsonProperty("shelf-list") shelfList("ShelfList"),
  @JsonProperty("shelf-item") shelfItem("ShelfItem"),
  @JsonProperty("shelf-items") shelfItems("ShelfItems"),
  @JsonProperty("shelves") shelves("Shelves"),
  @JsonProperty("field-encoding") fieldEncoding("FieldEncoding"),
  @JsonProperty("field-encodings") fieldEncodings("FieldEncodings"),
  @JsonProperty("uber-tip") uberTip("UberTip"),
  @JsonProperty("analytics-object-drag-info") analyticsObjectDragInfo("AnalyticsObjectDragInfo"),
  @JsonProperty("trend-line") trendLine("TrendLine"),
  @JsonProperty("trend-line-dialog") trendLineDialog("TrendLineDialog"),
  @JsonProperty("trend-line-describe-pres-model") trendLineDescribePresModel("TrendLineDescribePresModel"),
  @JsonProperty("trend-line-aov-model-pres-model") trendLineAovModelPresModel("TrendLineAOVModelPresModel"),
  /**
   * The key and the class name describe this type differently: "trend-model-description-vector"
   * pairs with "TrendLineAOVModelsPresModel", while "trend-line-aov-model-pres-model" pairs with
   * the singular "TrendLineAOVModelPresModel". The pair is plural and singular by class name but
   * not by key, so grouping by key alone would not place them together.
   */
  @JsonProperty("trend-model-description-vector") trendModelDescriptionVector("TrendLineAOVModelsPresModel"),
  @JsonProperty("trend-line-line-coefficient") trendLineLineCoefficient("TrendLineLineCoefficientPresModel"),
  @JsonProperty("trend-line-line-coefficients-pres-model") trendLineLineCoefficientsPresModel("TrendLineLineCoefficientsPresModel"),
  @JsonProperty("trend-line-lines-pres-model") trendLineLinesPresModel("TrendLineLinesPresModel"),
  /**
   * The key spells out a term that the class name shortens: "trend-line-anova-pres-model" pairs
   * with "TrendLineAOVPresModel". That puts this constant's class name next to
   * "TrendLineAOVModelPresModel" in a class-name sort, even though their keys begin differently
   * after "trend-line".
   */
  @JsonProperty("trend-line-anova-pres-model") trendLineAnovaPresModel("TrendLineAOVPresModel"),
  @JsonProperty("reference-line") referenceLine("ReferenceLine"),
  @JsonProperty("reference-lines") referenceLines("ReferenceLines"),
  @JsonProperty("percentile-edit-data-value") percentileEditDataValue("PercentileEditDataValue"),
  @JsonProperty("limit-edit-data-value") limitEditDataValue("LimitEditDataValue"),
  @JsonProperty("edit-found-table-dialog-pres-model") editFoundTableDialogPresModel("EditFoundTableDialogPresModel"),
  @JsonProperty("confidence-level-combo") confidenceLevelCombo("ConfidenceLevelCombo"),
  /**
   * Words drop out of the class name in both directions: "distribution-quantiles-level-combo"
   * pairs with "DistributionQuantilesCombo", and "distribution-percentiles-level-combo" with just
   * "PercentilesCombo". The second class name lacks "Distribution" entirely, so a class-name
   * search for that word finds the first constant but not the second.
   */
  @JsonProperty("distribution-quantiles-level-combo") distributionQuantilesLevelCombo("DistributionQuantilesCombo"),
  @JsonProperty("distribution-percentiles-level-combo") distributionPercentilesLevelCombo("PercentilesCombo"),
  @JsonProperty("numeric-bin-size-combo") numericBinSizeCombo("NumericBinSizeCombo"),
  @JsonProperty("field-picker-field") fieldPickerField("FieldPickerField"),
  @JsonProperty("field-picker-fields") fieldPickerFields("FieldPickerFields"),
  @JsonProperty("field-picker-combo") fieldPickerCombo("FieldPickerCombo"),
  @JsonProperty("paired-field-picker-combo") pairedFieldPickerCombo("PairedFieldPickerCombo"),
  @JsonProperty("number-formatting-options") numberFormattingOptions("NumberFormattingOptions"),
  @JsonProperty("number-formatting-locale") numberFormattingLocale("NumberFormattingLocale"),
  @JsonProperty("number-formatting-locales") numberFormattingLocales("NumberFormattingLocales"),
  @JsonProperty("display-format") displayFormat("DisplayFormat"),
  @JsonProperty("zone-visibility-from-value") zoneVisibilityFromValue("ZoneVisibilityFromValue"),
  @JsonProperty("reference-line-editor") referenceLineEditor("ReferenceLineEditorPresModel"),
  @JsonProperty("close-ds-error-dialog") closeDsErrorDialog("CloseDataSourceErrorDialogPresModel"),
  @JsonProperty("edit-reference-line") editReferenceLine("EditReferenceLine"),
  @JsonProperty("edit-reference-band") editReferenceBand("EditReferenceBand"),
  @JsonProperty("edit-distribution") editDistribution("EditDistribution"),
  @JsonProperty("distribution-percentages") distributionPercentages("DistributionPercentages"),
  @JsonProperty("distribution-percentiles") distributionPercentiles("DistributionPercentiles"),
  @JsonProperty("distribution-quantiles") distributionQuantiles("DistributionQuantiles"),
  @JsonProperty("distribution-stddev") distributionStddev("DistributionStandardDeviation"),
  @JsonProperty("sort-indicators") sortIndicators("SortIndicators"),
  @JsonProperty("sort-indicator-region") sortIndicatorRegion("SortIndicatorRegion"),
  @JsonProperty("sort-indicator-regions") sortIndicatorRegions("SortIndicatorRegions"),
  @JsonProperty("sort-indicator-item") sortIndicatorItem("SortIndicatorItem"),
  @JsonProperty("sort-indicator-items") sortIndicatorItems("SortIndicatorItems"),
  @JsonProperty("axis-region") axisRegion("AxisRegion"),
  @JsonProperty("axis-regions") axisRegions("AxisRegions"),
  @JsonProperty("builder-config") builderConfig("BuilderConfig"),
  @JsonProperty("sheet-layout-info") sheetLayoutInfo("SheetLayoutInfo"),
  @JsonProperty("area-rect") areaRect("AreaRect"),
  /**
   * The rectangle family mostly keeps "Rect" in both strings, but "border-rect" pairs with
   * "Border" and "border-rects" with "Borders". The plural relation is kept in both strings, so a
   * constant for one border never stands in for the collection.
   */
  @JsonProperty("border-rect") borderRect("Border"),
  @JsonProperty("bounds-rect") boundsRect("BoundsRect"),
  @JsonProperty("button-rect") buttonRect("ButtonRect"),
  @JsonProperty("drag-rect") dragRect("DragRect"),
  @JsonProperty("focus-rect") focusRect("FocusRect"),
  /**
   * The class name can prefix words that the key lacks: "tile-rect" pairs with "ImageTileRect",
   * and later "tile-info" with "ImageTileInfo". Searching class names for "Tile" finds these, and
   * searching keys for "image" does not.
   */
  @JsonProperty("tile-rect") tileRect("ImageTileRect"),
  @JsonProperty("item-rect") itemRect("ItemRect"),
  @JsonProperty("label-rect") labelRect("LabelRect"),
  @JsonProperty("mark-rect") markRect("MarkRect"),
  @JsonProperty("mark-tooltip-rect") markTooltipRect("MarkTooltipRect"),
  @JsonProperty("menu-button-rect") menuButtonRect("MenuButtonRect"),
  @JsonProperty("out-region-rect") outRegionRect("OutRegionRect"),
  @JsonProperty("pane-rect") paneRect("PaneRect"),
  @JsonProperty("pixel-extents") pixelExtents("PixelExtents"),
  @JsonProperty("rect-max-label") rectMaxLabel("RectMaxLabel"),
  @JsonProperty("rect-min-label") rectMinLabel("RectMinLabel"),
  @JsonProperty("rect-ramp") rectRamp("RectRamp"),
  @JsonProperty("rect-title") rectTitle("RectTitle"),
  @JsonProperty("region-rect") regionRect("RegionRect"),
  @JsonProperty("selection-rect") selectionRect("SelectionRect"),
  @JsonProperty("text-rect") textRect("TextRect"),
  @JsonProperty("unused-rect") unusedRect("UnusedRect"),
  @JsonProperty("zone-edge") zoneEdge("ZoneEdgeRect"),
  @JsonProperty("zone-edge-pix") zoneEdgePix("ZoneEdgeRectPix"),
  @JsonProperty("zone-edge-pp") zoneEdgePp("ZoneEdgeRectPp"),
  /**
   * "link-rect" pairs with "UIAutomationLinkRect", and "link-rects" with "UIAutomationLinkRects".
   * The keys for the UI automation group proper begin with "ui-automation", so these two constants
   * are found by class-name prefix but not by key prefix.
   */
  @JsonProperty("link-rect") linkRect("UIAutomationLinkRect"),
  @JsonProperty("mark-bounds") markBounds("MarkBounds"),
  @JsonProperty("border-rects") borderRects("Borders"),
  @JsonProperty("link-rects") linkRects("UIAutomationLinkRects"),
  @JsonProperty("mark-bounds-array") markBoundsArray("MarkBoundsArray"),
  @JsonProperty("domain-extents") domainExtents("DomainExtents"),
  @JsonProperty("map-domain-extents") mapDomainExtents("MapDomainExtents"),
  @JsonProperty("map-lat-long-rect") mapLatLongRect("MapLatLongRect"),
  @JsonProperty("center") center("Center"),
  @JsonProperty("center-mark-line-begin") centerMarkLineBegin("CenterMarkLineBegin"),
  @JsonProperty("center-mark-line-end") centerMarkLineEnd("CenterMarkLineEnd"),
  @JsonProperty("drop-location") dropLocation("DropLocation"),
  /**
   * The class name shortens a word that the key spells out: "end-point" pairs with "EndPt", and
   * "target-point" with "TargetPt". Other point constants such as "lasso-selection-point" keep
   * "Point" in full, so the short form cannot be assumed for the whole block.
   */
  @JsonProperty("end-point") endPoint("EndPt"),
  @JsonProperty("grab-location") grabLocation("GrabLocation"),
  @JsonProperty("grid-origin") gridOrigin("GridOrigin"),
  @JsonProperty("lasso-selection-point") lassoSelectionPoint("LassoSelectionPoint"),
  @JsonProperty("menu-location") menuLocation("MenuLocation"),
  @JsonProperty("move-offset") moveOffset("MoveOffset"),
  @JsonProperty("overlay-anchor") overlayAnchor("OverlayAnchor"),
  @JsonProperty("pan-amount") panAmount("PanAmount"),
  @JsonProperty("pan-location") panLocation("PanLocation"),
  @JsonProperty("pane-resolver-location") paneResolverLocation("PaneResolverLocation"),
  @JsonProperty("extents-offset") extentsOffset("PixelExtentsOffset"),
  /**
   * Here the shortening runs the other way: the key "pt1" is short and the class name "Point1" is
   * spelled out, and the same goes for pt2 and pt3. The digit stays at the end of both strings. It
   * is part of the exact match, so "pt1" and "pt2" resolve to different constants.
   */
  @JsonProperty("pt1") pt1("Point1"),
  @JsonProperty("pt2") pt2("Point2"),
  @JsonProperty("pt3") pt3("Point3"),
  @JsonProperty("region-point") regionPoint("RegionPoint"),
  @JsonProperty("scroll-offset") scrollOffset("ScrollOffset"),
  @JsonProperty("select-at-point") selectAtPoint("SelectAtPoint"),
  @JsonProperty("select-offset") selectOffset("SelectOffset"),
  @JsonProperty("target-point") targetPoint("TargetPt"),
  @JsonProperty("text-origin") textOrigin("TextOrigin"),
  @JsonProperty("tooltip-anchor-point") tooltipAnchorPoint("TooltipAnchorPoint"),
  @JsonProperty("tooltip-offset") tooltipOffset("TooltipOffset"),
  @JsonProperty("viz-location") vizLocation("VizLocation"),
  @JsonProperty("zoom-anchor-point") zoomAnchorPoint("ZoomAnchorPoint"),
  @JsonProperty("menu-anchor-point") menuAnchorPoint("MenuAnchorPoint"),
  @JsonProperty("overlay-anchors") overlayAnchors("OverlayAnchors"),
  @JsonProperty("lasso-selection") lassoSelection("LassoSelection"),
  @JsonProperty("scroll-offset-points") scrollOffsetPoints("ScrollOffsetPoints"),
  @JsonProperty("radial-selection") radialSelection("RadialSelection"),
  @JsonProperty("domain-origin") domainOrigin("DomainOrigin"),
  @JsonProperty("float-center") floatCenter("FloatCenter"),
  @JsonProperty("float-point") floatPoint("FloatPoint"),
  @JsonProperty("client-available-space") clientAvailableSpace("ClientAvailableSpace"),
  /**
   * Port and swatch sizes add a word in the class name: "dashboard-port" pairs with
   * "DashboardPortSize", and "area-size" with "SwatchAreaSize". In the swatch pair the added word
   * comes first, and in the port pairs it comes last.
   */
  @JsonProperty("dashboard-port") dashboardPort("DashboardPortSize"),
  @JsonProperty("legend-size") legendSize("LegendSize"),
  @JsonProperty("story-port") storyPort("StoryPortSize"),
  @JsonProperty("area-size") areaSize("SwatchAreaSize"),
  @JsonProperty("image-size") imageSize("SwatchImageSize"),
  @JsonProperty("viewport-size") viewportSize("ViewportSize"),
  @JsonProperty("worksheet-port") worksheetPort("WorksheetPortSize"),
  @JsonProperty("resize-entity") resizeEntity("ResizeEntity"),
  @JsonProperty("row-resizers") rowResizers("RowResizers"),
  @JsonProperty("col-resizers") colResizers("ColResizers"),
  @JsonProperty("resize-info") resizeInfo("ResizeInfoPresModel"),
  @JsonProperty("server-sheet") serverSheet("ServerSheet"),
  @JsonProperty("server-sheets") serverSheets("ServerSheets"),
  @JsonProperty("sheet-info") sheetInfo("SheetInfo"),
  @JsonProperty("sheets-info") sheetsInfo("SheetsInfo"),
  @JsonProperty("server-workbook") serverWorkbook("ServerWorkbook"),
  /**
   * The export constants in this run use three prefixes: "pdf-export" pairs with
   * "PDFExportOptionsPresModel", "pdf-options" with "ExportPdfOptionsPresModel", and "pdf-result"
   * with "ExportFileResultPresModel". Casing also varies between "PDF" and "Pdf". String
   * comparisons on class names are case-sensitive, so each must use the exact literal returned by
   * getClassName().
   */
  @JsonProperty("pdf-export") pdfExport("PDFExportOptionsPresModel"),
  @JsonProperty("pdf-options") pdfOptions("ExportPdfOptionsPresModel"),
  @JsonProperty("pdf-result") pdfResult("ExportFileResultPresModel"),
  @JsonProperty("pdf-sheet") pdfSheet("PDFSheet"),
  @JsonProperty("sheet-options") sheetOptions("SheetOptions"),
  @JsonProperty("export-layout-options") exportLayoutOptions("ExportLayoutOptions"),
  @JsonProperty("export-pdf-options-dialog-pres-model") exportPdfOptionsDialogPresModel("ExportPdfOptionsDialogPresModel"),
  @JsonProperty("export-image-layout-options") exportImageLayoutOptions("ExportImageLayoutOptions"),
  @JsonProperty("export-powerpoint-options-dialog-pres-model") exportPowerpointOptionsDialogPresModel("ExportPowerPointOptionsDialogPresModel"),
  @JsonProperty("export-crosstab-options-dialog-pres-model") exportCrosstabOptionsDialogPresModel("ExportCrosstabOptionsDialogPresModel"),
  /**
   * Similar keys do not give similar class names: "export-result" pairs with
   * "ExportFilePresModel", while "pdf-result" pairs with "ExportFileResultPresModel". Only the
   * second contains "Result", even though both keys end in "-result".
   */
  @JsonProperty("export-result") exportResult("ExportFilePresModel"),
  @JsonProperty("file-download-pres-model") fileDownloadPresModel("FileDownloadPresModel"),
  @JsonProperty("data-alert-dialog-pres-model") dataAlertDialogPresModel("DataAlertDialogPresModel"),
  @JsonProperty("data-alert-measure") dataAlertMeasure("DataAlertMeasure"),
  @JsonProperty("data-alert-measures") dataAlertMeasures("DataAlertMeasures"),
  @JsonProperty("data-alert-constant-condition") dataAlertConstantCondition("DataAlertConstantCondition"),
  @JsonProperty("data-alert-condition-info") dataAlertConditionInfo("DataAlertConditionInfo"),
  @JsonProperty("data-alert-condition-info-map") dataAlertConditionInfoMap("DataAlertConditionInfoMap"),
  @JsonProperty("lightweight-map-options") lightweightMapOptions("LightweightMapOptions"),
  @JsonProperty("data-highlighter") dataHighlighter("DataHighlighter"),
  @JsonProperty("data-highlighter-item-set") dataHighlighterItemSet("DataHighlighterItemSet"),
  @JsonProperty("data-highlighter-item") dataHighlighterItem("DataHighlighterItem"),
  @JsonProperty("data-highlighter-items") dataHighlighterItems("DataHighlighterItems"),
  /**
   * Abbreviation sits on the key side here: "cat-legend-layout" pairs with
   * "CategoricalLegendLayout", while the neighbouring keys such as "categorical-legend" spell the
   * word out. A key search for "categorical" misses this constant, but a class-name search for
   * "Categorical" finds it.
   */
  @JsonProperty("cat-legend-layout") catLegendLayout("CategoricalLegendLayout"),
  @JsonProperty("categorical-legend") categoricalLegend("CategoricalLegend"),
  @JsonProperty("categorical-legends") categoricalLegends("CategoricalLegends"),
  /**
   * "color-legend" pairs with "CategoricalColorLegend", while "color-legend-item" and
   * "color-legend-items" pair with "ColorLegendItem" and "ColorLegendItems". So the parent type
   * has a class prefix that its item types do not share.
   */
  @JsonProperty("color-legend") colorLegend("CategoricalColorLegend"),
  @JsonProperty("color-legend-item") colorLegendItem("ColorLegendItem"),
  @JsonProperty("color-legend-items") colorLegendItems("ColorLegendItems"),
  @JsonProperty("categorical-shape-legend") categoricalShapeLegend("CategoricalShapeLegend"),
  @JsonProperty("shape-legend-item") shapeLegendItem("ShapeLegendItem"),
  @JsonProperty("shape-legend-items") shapeLegendItems("ShapeLegendItems"),
  @JsonProperty("categorical-highlight-legend") categoricalHighlightLegend("CategoricalHighlightLegend"),
  @JsonProperty("highlight-legend-item") highlightLegendItem("HighlightLegendItem"),
  @JsonProperty("highlight-legend-items") highlightLegendItems("HighlightLegendItems"),
  @JsonProperty("categorical-size-legend") categoricalSizeLegend("CategoricalSizeLegend"),
  @JsonProperty("size-legend-item") sizeLegendItem("SizeLegendItem"),
  @JsonProperty("size-legend-items") sizeLegendItems("SizeLegendItems"),
  @JsonProperty("categorical-map-legend") categoricalMapLegend("CategoricalMapLegend"),
  @JsonProperty("quantitative-color-legend") quantitativeColorLegend("QuantitativeColorLegend"),
  @JsonProperty("quantitative-color-legends") quantitativeColorLegends("QuantitativeColorLegends"),
  @JsonProperty("quantitative-legend-layout") quantitativeLegendLayout("QuantitativeLegendLayout"),
  @JsonProperty("server-rendered-legend") serverRenderedLegend("ServerRenderedLegend"),
  @JsonProperty("categorical-filter") categoricalFilter("CategoricalFilter"),
  @JsonProperty("categorical-filter-relational") categoricalFilterRelational("CategoricalFilterRelational"),
  @JsonProperty("categorical-filter-member-domain-page") categoricalFilterMemberDomainPage("CategoricalFilterMemberDomainPage"),
  @JsonProperty("categorical-filter-cache-info") categoricalFilterCacheInfo("CategoricalFilterCacheInfo"),
  @JsonProperty("categorical-filter-pattern-display") categoricalFilterPatternDisplay("CategoricalFilterPatternDisplay"),
  @JsonProperty("categorical-filter-pattern-update") categoricalFilterPatternUpdate("CategoricalFilterPatternUpdate"),
  @JsonProperty("categorical-filter-condition-display") categoricalFilterConditionDisplay("CategoricalFilterConditionDisplay"),
  @JsonProperty("categorical-filter-condition-update") categoricalFilterConditionUpdate("CategoricalFilterConditionUpdate"),
  @JsonProperty("categorical-filter-limit-display") categoricalFilterLimitDisplay("CategoricalFilterLimitDisplay"),
  @JsonProperty("categorical-filter-limit-update") categoricalFilterLimitUpdate("CategoricalFilterLimitUpdate"),
  @JsonProperty("categorical-filter-new") categoricalFilterNew("CategoricalFilterNew"),
  @JsonProperty("categorical-filter-hirerarchy") categoricalFilterHirerarchy("CategoricalFilterHierarchy"),
  @JsonProperty("categorical-filter-update") categoricalFilterUpdate("CategoricalFilterUpdate"),
  /**
   * The class name adds "Filter" to these two keys: "categorical-relational-state" pairs with
   * "CategoricalFilterRelationalState". The surrounding constants keep "filter" in both strings,
   * so only these two rely on getClassName() to carry the extra word.
   */
  @JsonProperty("categorical-relational-state") categoricalRelationalState("CategoricalFilterRelationalState"),
  @JsonProperty("categorical-relational-updated-state") categoricalRelationalUpdatedState("CategoricalFilterRelationalUpdatedState"),
  @JsonProperty("categorical-filter-relational-domain-info") categoricalFilterRelationalDomainInfo("CategoricalFilterRelationalDomainInfo"),
  @JsonProperty("categorical-filter-relational-display") categoricalFilterRelationalDisplay("CategoricalFilterRelationalDisplay"),
  @JsonProperty("expression-token") expressionToken("ExpressionToken"),
  @JsonProperty("expression-tokens") expressionTokens("ExpressionTokens"),
  @JsonProperty("formula-validation") formulaValidation("FormulaValidation"),
  @JsonProperty("captioned-filter-value") captionedFilterValue("CaptionedFilterValue"),
  @JsonProperty("captioned-range-min") captionedRangeMin("CaptionedRangeMin"),
  @JsonProperty("captioned-range-max") captionedRangeMax("CaptionedRangeMax"),
  @JsonProperty("captioned-anchor-date") captionedAnchorDate("CaptionedAnchorDate"),
  @JsonProperty("captioned-filter-value-list") captionedFilterValueList("CaptionedFilterValueList"),
  @JsonProperty("categorical-filter-info") categoricalFilterInfo("CategoricalFilterInfo"),
  @JsonProperty("quantitative-filter-info") quantitativeFilterInfo("QuantitativeFilterInfo"),
  @JsonProperty("relative-date-filter-info") relativeDateFilterInfo("RelativeDateFilterInfo"),
  @JsonProperty("relative-date-filter-labels") relativeDateFilterLabels("RelativeDateFilterLabels"),
  @JsonProperty("filter-select-measure") filterSelectMeasure("FilterSelectMeasure"),
  @JsonProperty("filter-list-item") filterListItem("FilterListItem"),
  /**
   * "filter-items" pairs with "FilterListItems", and "filter-list-item" just above pairs with
   * "FilterListItem". The class names form a clean singular and plural pair, while the keys do
   * not.
   */
  @JsonProperty("filter-items") filterItems("FilterListItems"),
  @JsonProperty("filter-store-filters") filterStoreFilters("FilterStoreFilters"),
  @JsonProperty("filter-field-info") filterFieldInfo("FilterFieldInfo"),
  @JsonProperty("filter-info") filterInfo("FilterInfo"),
  @JsonProperty("filters-info") filtersInfo("FiltersInfo"),
  @JsonProperty("filter-store") filterStore("FilterStore"),
  @JsonProperty("categorical-domain") categoricalDomain("CategoricalDomain"),
  @JsonProperty("quantitative-domain") quantitativeDomain("QuantitativeDomain"),
  @JsonProperty("quantitative-filter") quantitativeFilter("QuantitativeFilter"),
  @JsonProperty("quantitative-filter-range") quantitativeFilterRange("QuantitativeFilterRange"),
  @JsonProperty("quantitative-filter-dialog-range") quantitativeFilterDialogRange("QuantitativeFilterDialogRange"),
  @JsonProperty("quantitative-filter-domain") quantitativeFilterDomain("QuantitativeFilterDomain"),
  @JsonProperty("quantitative-filter-dialog-domain") quantitativeFilterDialogDomain("QuantitativeFilterDialogDomain"),
  @JsonProperty("date-time-period") dateTimePeriod("DateTimePeriod"),
  @JsonProperty("date-time-periods") dateTimePeriods("DateTimePeriods"),
  @JsonProperty("relative-date-filter") relativeDateFilter("RelativeDateFilter"),
  @JsonProperty("validation-results") validationResults("ValidationResults"),
  @JsonProperty("domain-member") domainMember("DomainMember"),
  @JsonProperty("domain-members") domainMembers("DomainMembers"),
  @JsonProperty("categorical-filter-dialog-pres-model") categoricalFilterDialogPresModel("CategoricalFilterDialogPresModel"),
  @JsonProperty("quantitative-filter-dialog-pres-model") quantitativeFilterDialogPresModel("QuantitativeFilterDialogPresModel"),
  @JsonProperty("datasource-filter-dialog-pres-model") datasourceFilterDialogPresModel("DataSourceFilterDialogPresModel"),
  @JsonProperty("quick-filter-display") quickFilterDisplay("QuickFilterDisplay"),
  @JsonProperty("quick-filter") quickFilter("QuickFilter"),
  @JsonProperty("quantitative-quick-filter") quantitativeQuickFilter("QuantitativeQuickFilter"),
  @JsonProperty("relative-date-quick-filter") relativeDateQuickFilter("RelativeDateQuickFilter"),
  @JsonProperty("categorical-quick-filter") categoricalQuickFilter("CategoricalQuickFilter"),
  @JsonProperty("hierarchical-quick-filter") hierarchicalQuickFilter("HierarchicalQuickFilter"),
  @JsonProperty("domain-table") domainTable("DomainTable"),
  @JsonProperty("domain-tables") domainTables("DomainTables"),
  @JsonProperty("date-option") dateOption("DateOption"),
  @JsonProperty("date-options") dateOptions("DateOptions"),
  @JsonProperty("filter-range-add") filterRangeAdd("FilterRangeAdd"),
  @JsonProperty("filter-range-remove") filterRangeRemove("FilterRangeRemove"),
  @JsonProperty("filter-options") filterOptions("FilterOptions"),
  @JsonProperty("column-object") columnObject("ColumnObject"),
  @JsonProperty("column-objects") columnObjects("ColumnObjects"),
  @JsonProperty("collation") collation("Collation"),
  @JsonProperty("marks-card-tab") marksCardTab("MarksCardTab"),
  @JsonProperty("marks-card-tabs") marksCardTabs("MarksCardTabs"),
  @JsonProperty("marks-card-pres-model") marksCardPresModel("MarksCardPresModel"),
  @JsonProperty("ui-item") uiItem("UIItem"),
  @JsonProperty("encoding-ui-item") encodingUiItem("EncodingUIItem"),
  @JsonProperty("encoding-ui-items") encodingUiItems("EncodingUIItems"),
  /**
   * The class name abbreviates what the key spells out: "primitive-type-ui-item" pairs with
   * "PrimTypeUIItem". The key also splits "ui" off as its own segment, while the class name writes
   * it as "UI" joined to the next word.
   */
  @JsonProperty("primitive-type-ui-item") primitiveTypeUiItem("PrimTypeUIItem"),
  @JsonProperty("primitive-type-ui-items") primitiveTypeUiItems("PrimTypeUIItems"),
  @JsonProperty("line-interpolation-mode-ui-item") lineInterpolationModeUiItem("LineInterpolationModeUIItem"),
  @JsonProperty("line-interpolation-mode-ui-item-set") lineInterpolationModeUiItemSet("LineInterpolationModeUIItemSet"),
  @JsonProperty("marks-card-dropdown-item") marksCardDropdownItem("MarksCardDropdownItem"),
  @JsonProperty("tooltip-dropdown-item") tooltipDropdownItem("TooltipDropdownItem"),
  @JsonProperty("text-dropdown-item") textDropdownItem("TextDropdownItem"),
  @JsonProperty("color-dropdown-item") colorDropdownItem("ColorDropdownItem"),
  @JsonProperty("size-slider-pres-model") sizeSliderPresModel("SizeSliderPresModel"),
  @JsonProperty("inflection-point") inflectionPoint("InflectionPoint"),
  @JsonProperty("inflection-points") inflectionPoints("InflectionPoints"),
  @JsonProperty("notch") notch("Notch"),
  @JsonProperty("notches") notches("Notches"),
  @JsonProperty("mark-size-options-pres-model") markSizeOptionsPresModel("MarkSizeOptionsPresModel"),
  @JsonProperty("mark-labels-specification") markLabelsSpecification("MarkLabelsSpecification"),
  @JsonProperty("color-palette") colorPalette("ColorPalette"),
  @JsonProperty("selected-color-palette") selectedColorPalette("SelectedColorPalette"),
  @JsonProperty("color-palettes") colorPalettes("ColorPalettes"),
  @JsonProperty("color-palette-group") colorPaletteGroup("ColorPaletteGroup"),
  @JsonProperty("cat-color-palette-groups") catColorPaletteGroups("CatColorPaletteGroups"),
  @JsonProperty("q-color-palette-groups") qColorPaletteGroups("QColorPaletteGroups"),
  @JsonProperty("color-palette-collection") colorPaletteCollection("ColorPaletteCollection"),
  @JsonProperty("quantitative-color") quantitativeColor("QuantitativeColor"),
  @JsonProperty("categorical-color") categoricalColor("CategoricalColor"),
  @JsonProperty("item-color-pair") itemColorPair("ItemColorPair"),
  @JsonProperty("item-color-pairs") itemColorPairs("ItemColorPairs"),
  /**
   * The key abbreviates and the class name spells out: "vql-cmd-response" pairs with
   * "VQLCommandResponse", and "cmd-result" with "CommandResult". A class-name search for "Cmd"
   * finds none of these.
   */
  @JsonProperty("vql-cmd-response") vqlCmdResponse("VQLCommandResponse"),
  @JsonProperty("layout-status") layoutStatus("LayoutStatus"),
  @JsonProperty("viz-state") vizState("VizState"),
  @JsonProperty("viz-state-list") vizStateList("VizStateList"),
  @JsonProperty("cmd-result") cmdResult("CommandResult"),
  @JsonProperty("cmd-result-list") cmdResultList("CommandResultList"),
  @JsonProperty("url-action") urlAction("URLAction"),
  @JsonProperty("url-action-list") urlActionList("URLActionList"),
  @JsonProperty("connection-attempt-info") connectionAttemptInfo("ConnectionAttemptInfo"),
  @JsonProperty("data-source-connection-attempt-info") dataSourceConnectionAttemptInfo("DataSourceConnectionAttemptInfo"),
  @JsonProperty("data-source-connection-attempt-infos") dataSourceConnectionAttemptInfos("DataSourceConnectionAttemptInfos"),
  /**
   * Some "-pres-model" keys pair with class names that lack the suffix: "draft-status-pres-model"
   * with "DraftStatus", and "warning-message-pres-model" with "WarningMessage". The neighbouring
   * "command-validation-pres-model" keeps it as "CommandValidationPresModel", so whether a suffix
   * carries over is fixed per constant.
   */
  @JsonProperty("draft-status-pres-model") draftStatusPresModel("DraftStatus"),
  @JsonProperty("command-validation-pres-model") commandValidationPresModel("CommandValidationPresModel"),
  @JsonProperty("warning-message-pres-model") warningMessagePresModel("WarningMessage"),
  @JsonProperty("application-pres-model") applicationPresModel("ApplicationPresModel"),
  @JsonProperty("world-update") worldUpdate("WorldUpdate"),
  @JsonProperty("toolbar-pres-model") toolbarPresModel("ToolbarPresModel"),
  @JsonProperty("viz-viewer-toolbar-pres-model") vizViewerToolbarPresModel("VizViewerToolbarPresModel"),
  @JsonProperty("workbook-pres-model") workbookPresModel("WorkbookPresModel"),
  @JsonProperty("server-fonts") serverFonts("ServerFonts"),
  @JsonProperty("dashboard-object-pane") dashboardObjectPane("DashboardObjectPane"),
  @JsonProperty("publish-data-source-metadata-pres-model") publishDataSourceMetadataPresModel("PublishDataSourceMetadataPresModel"),
  @JsonProperty("dashboard-pres-model") dashboardPresModel("DashboardPresModel"),
  @JsonProperty("dashboard-grid-dialog-pres-model") dashboardGridDialogPresModel("DashboardGridDialogPresModel"),
  @JsonProperty("dashboard-size-pres-model") dashboardSizePresModel("DashboardSizePresModel"),
  @JsonProperty("dashboard-size-with-validation-pres-model") dashboardSizeWithValidationPresModel("DashboardSizeWithValidationPresModel"),
  @JsonProperty("dashboard-info-pres-model") dashboardInfoPresModel("DashboardInfoPresModel"),
  /**
   * The class name shares little with the key: "dashboard-preview-size-pres-model" pairs with
   * "DevicePreviewPortSizePresModel", which matches the prefix of the next two device preview
   * constants rather than the dashboard family that its key suggests.
   */
  @JsonProperty("dashboard-preview-size-pres-model") dashboardPreviewSizePresModel("DevicePreviewPortSizePresModel"),
  @JsonProperty("device-preview-port-size-item") devicePreviewPortSizeItem("DevicePreviewPortSizeItemPresModel"),
  @JsonProperty("device-preview-port-size-list") devicePreviewPortSizeList("DevicePreviewPortSizeList"),
  /**
   * One-word keys can pair with a suffixed class name: "visual" pairs with "VisualPresModel", and
   * "visuals" with "VisualPresModels". The plural "s" sits at the end of the class name, after the
   * suffix, not after "Visual".
   */
  @JsonProperty("visual") visual("VisualPresModel"),
  @JsonProperty("visuals") visuals("VisualPresModels"),
  @JsonProperty("drop-lines-pres-model") dropLinesPresModel("DropLinesPresModel"),
  @JsonProperty("drop-field-pres-model") dropFieldPresModel("DropFieldPresModel"),
  @JsonProperty("drop-field-result-pres-model") dropFieldResultPresModel("DropFieldResultPresModel"),
  @JsonProperty("current-axis-range") currentAxisRange("CurrentAxisRange"),
  @JsonProperty("current-axis-range-no-time") currentAxisRangeNoTime("CurrentAxisRangeNoTime"),
  @JsonProperty("default-axis-range") defaultAxisRange("DefaultAxisRange"),
  @JsonProperty("new-axis-range") newAxisRange("NewAxisRange"),
  /**
   * "axis" pairs with "AxisOptions", while "axis-major-ticks" pairs with "AxisMajorTicks". A class
   * name for the bare key cannot be guessed from its siblings.
   */
  @JsonProperty("axis") axis("AxisOptions"),
  @JsonProperty("axis-major-ticks") axisMajorTicks("AxisMajorTicks"),
  @JsonProperty("axis-minor-ticks") axisMinorTicks("AxisMinorTicks"),
  @JsonProperty("edit-axis-dialog") editAxisDialog("EditAxisDialog"),
  @JsonProperty("mark-labels") markLabels("MarkLabels"),
  @JsonProperty("scene") scene("Scene"),
  @JsonProperty("map-server") mapServer("MapServer"),
  @JsonProperty("visual-list") visualList("VisualList"),
  @JsonProperty("draw-first") drawFirst("DrawFirst"),
  @JsonProperty("draw-last") drawLast("DrawLast"),
  @JsonProperty("draw-pane") drawPane("DrawPane"),
  @JsonProperty("runtime-data") runtimeData("RuntimeData"),
  @JsonProperty("user-pane-info") userPaneInfo("UserPaneInfo"),
  @JsonProperty("analytics-pane") analyticsPane("AnalyticsPane"),
  @JsonProperty("analytics-object-item") analyticsObjectItem("AnalyticsObjectItem"),
  @JsonProperty("analytics-object-items") analyticsObjectItems("AnalyticsObjectItems"),
  @JsonProperty("analytics-object-group") analyticsObjectGroup("AnalyticsObjectGroup"),
  @JsonProperty("analytics-object-groups") analyticsObjectGroups("AnalyticsObjectGroups"),
  @JsonProperty("drop-zone-item") dropZoneItem("DropZoneItem"),
  @JsonProperty("drop-zone-items") dropZoneItems("DropZoneItems"),
  @JsonProperty("drop-target-info") dropTargetInfo("DropTargetInfo"),
  @JsonProperty("pane") pane("Pane"),
  @JsonProperty("panes") panes("Panes"),
  @JsonProperty("radial-selection-distance-info") radialSelectionDistanceInfo("RadialSelectionDistanceInfo"),
  @JsonProperty("map-scale-info") mapScaleInfo("MapScaleInfo"),
  @JsonProperty("render-node") renderNode("RenderNode"),
  @JsonProperty("render-nodes") renderNodes("RenderNodes"),
  @JsonProperty("prediction-band") predictionBand("PredictionBand"),
  @JsonProperty("prediction-whisker") predictionWhisker("PredictionWhisker"),
  @JsonProperty("draw-group") drawGroup("DrawGroup"),
  @JsonProperty("clip-reset") clipReset("ClipReset"),
  @JsonProperty("draw-item") drawItem("DrawItem"),
  @JsonProperty("transform-pop") transformPop("TransformPop"),
  @JsonProperty("transform-push") transformPush("TransformPush"),
  @JsonProperty("draw-items") drawItems("DrawItems"),
  @JsonProperty("clip-rect") clipRect("ClipRect"),
  @JsonProperty("draw-ellipse") drawEllipse("DrawEllipse"),
  @JsonProperty("draw-fill-ellipse") drawFillEllipse("DrawFillEllipse"),
  @JsonProperty("draw-fill-polygon") drawFillPolygon("DrawFillPolygon"),
  @JsonProperty("draw-fill-rect") drawFillRect("DrawFillRect"),
  @JsonProperty("draw-polygon") drawPolygon("DrawPolygon"),
  @JsonProperty("draw-polyline") drawPolyline("DrawPolyline"),
  @JsonProperty("draw-rect") drawRect("DrawRect"),
  @JsonProperty("draw-fill-path") drawFillPath("DrawFillPath"),
  @JsonProperty("draw-path") drawPath("DrawPath"),
  @JsonProperty("draw-text") drawText("DrawText"),
  @JsonProperty("draw-image") drawImage("DrawImage"),
  @JsonProperty("tile-info") tileInfo("ImageTileInfo"),
  @JsonProperty("tile-infos") tileInfos("ImageTileInfos"),
  @JsonProperty("draw-image-tiles") drawImageTiles("DrawImageTiles"),
  @JsonProperty("draw-pen") drawPen("DrawPen"),
  @JsonProperty("draw-solid-brush") drawSolidBrush("DrawSolidBrush"),
  @JsonProperty("draw-text-props") drawTextProps("DrawTextProperties"),
  @JsonProperty("draw-gradient-brush") drawGradientBrush("DrawGradientBrush"),
  /**
   * "transform" pairs with "DrawTransform", while the constants just before it, such as
   * "draw-antialias" with "DrawAntialias", carry the "draw" prefix in both strings. Key-prefix
   * filters for "draw-" therefore skip this constant, and class-name filters for "Draw" include
   * it.
   */
  @JsonProperty("transform") transform("DrawTransform"),
  @JsonProperty("draw-antialias") drawAntialias("DrawAntialias"),
  @JsonProperty("image-dictionary") imageDictionary("ImageDictionary"),
  @JsonProperty("color-dictionary") colorDictionary("ColorDictionary"),
  @JsonProperty("mark-shape") markShape("MarkShape"),
  @JsonProperty("mark-shape-list") markShapeList("MarkShapeList"),
  @JsonProperty("pane-descriptor") paneDescriptor("PaneDescriptor"),
  @JsonProperty("pd-marks") pdMarks("PDMarks"),
  @JsonProperty("pd-marks-map") pdMarksMap("PDMarksMap"),
  @JsonProperty("pane-marks") paneMarks("PaneMarks"),
  @JsonProperty("pane-marks-list") paneMarksList("PaneMarksList"),
  /**
   * "brushing" pairs with "BrushingSelection", and "brushing-selection-list" with
   * "BrushingSelectionList". Here the class name completes the short key rather than renaming it.
   */
  @JsonProperty("brushing") brushing("BrushingSelection"),
  @JsonProperty("selection") selection("Selection"),
  @JsonProperty("brushing-selection-list") brushingSelectionList("BrushingSelectionList"),
  @JsonProperty("selection-list") selectionList("SelectionList"),
  @JsonProperty("shelf-selection-model") shelfSelectionModel("ShelfSelectionModel"),
  @JsonProperty("shelf-selection-models") shelfSelectionModels("ShelfSelectionModels"),
  @JsonProperty("shelf-selections-model") shelfSelectionsModel("ShelfSelectionsModel"),
  /**
   * The selection-model class names shorten the words that the keys spell out:
   * "dimension-value-selection-model" pairs with "DimValSelectionModel", and
   * "hierarchical-value-selection-model" with "HierValSelectionModel". The shortened parts differ
   * per constant, so no single replacement rule turns these keys into their class names.
   */
  @JsonProperty("dimension-value-selection-model") dimensionValueSelectionModel("DimValSelectionModel"),
  @JsonProperty("dimension-value-selection-models") dimensionValueSelectionModels("DimValSelectionModels"),
  @JsonProperty("hierarchical-value-selection-model") hierarchicalValueSelectionModel("HierValSelectionModel"),
  @JsonProperty("hierarchical-value-selection-models") hierarchicalValueSelectionModels("HierValSelectionModels"),
  @JsonProperty("quantative-range-selection-model") quantativeRangeSelectionModel("QuantRangeSelectionModel"),
  @JsonProperty("quantative-range-selection-models") quantativeRangeSelectionModels("QuantRangeSelectionModels"),
  @JsonProperty("quantative-value-selection-model") quantativeValueSelectionModel("QuantValueSelectionModel"),
  @JsonProperty("quantative-value-selection-models") quantativeValueSelectionModels("QuantValueSelectionModels"),
  @JsonProperty("legend-selection-info") legendSelectionInfo("LegendSelectionInfo"),
  @JsonProperty("node-reference") nodeReference("NodeReference"),
  @JsonProperty("page-reference") pageReference("PageReference"),
  @JsonProperty("oriented-node-reference") orientedNodeReference("OrientedNodeReference"),
  @JsonProperty("oriented-node-references") orientedNodeReferences("OrientedNodeReferences"),
  @JsonProperty("selection-data") selectionData("SelectionData"),
  @JsonProperty("highlighted-data") highlightedData("HighlightedData"),
  @JsonProperty("node") node("Node"),
  @JsonProperty("nodes") nodes("Nodes"),
  @JsonProperty("selected-nodes") selectedNodes("SelectedNodes"),
  @JsonProperty("user-action") userAction("UserAction"),
  @JsonProperty("user-actions") userActions("UserActions"),
  @JsonProperty("link-spec") linkSpec("LinkSpec"),
  /**
   * The class name adds a word: "action-specification" pairs with "ActionSpecificationModel",
   * while the neighbouring "link-specification" pairs with plain "LinkSpecification".
   */
  @JsonProperty("action-specification") actionSpecification("ActionSpecificationModel"),
  @JsonProperty("link-specification") linkSpecification("LinkSpecification"),
  @JsonProperty("script-description") scriptDescription("ScriptDescription"),
  @JsonProperty("action-source") actionSource("ActionSource"),
  /**
   * "field-expression-item" pairs with "FieldExprItem", and "field-expression-vector" with
   * "FieldExprVector". A class-name search for "Expression" misses both, though the earlier
   * "expression-token" keeps "ExpressionToken" in full.
   */
  @JsonProperty("field-expression-item") fieldExpressionItem("FieldExprItem"),
  @JsonProperty("field-expression-vector") fieldExpressionVector("FieldExprVector"),
  @JsonProperty("action-combo-item") actionComboItem("ActionComboItem"),
  @JsonProperty("action-combo-vector") actionComboVector("ActionComboVector"),
  @JsonProperty("action-field") actionField("ActionField"),
  @JsonProperty("action-source-fields") actionSourceFields("ActionSourceFields"),
  @JsonProperty("action-parameter") actionParameter("ActionParameter"),
  @JsonProperty("action-target-parameters") actionTargetParameters("ActionTargetParameters"),
  @JsonProperty("action-field-aggregation") actionFieldAggregation("ActionFieldAggregation"),
  @JsonProperty("action-field-aggregations") actionFieldAggregations("ActionFieldAggregations"),
  @JsonProperty("action-source-combo") actionSourceCombo("ActionSourceCombo"),
  @JsonProperty("action-dest-combo") actionDestCombo("ActionDestCombo"),
  @JsonProperty("action-combo-item-for-zone") actionComboItemForZone("ActionComboItemForZone"),
  @JsonProperty("action-combo-item-for-zone-vector") actionComboItemForZoneVector("ActionComboItemForZoneVector"),
  @JsonProperty("action-zone-dest-combo") actionZoneDestCombo("ActionZoneDestCombo"),
  @JsonProperty("action-field-list") actionFieldList("ActionFieldList"),
  @JsonProperty("edit-brush-action") editBrushAction("EditBrushAction"),
  @JsonProperty("update-action-source") updateActionSource("UpdateActionSource"),
  @JsonProperty("update-brush-action") updateBrushAction("UpdateBrushAction"),
  @JsonProperty("action-warnings") actionWarnings("ActionWarnings"),
  @JsonProperty("edit-hyperlink-action") editHyperlinkAction("EditHyperlinkAction"),
  @JsonProperty("update-hyperlink-action") updateHyperlinkAction("UpdateHyperlinkAction"),
  @JsonProperty("edit-sheetlink-action") editSheetlinkAction("EditSheetLinkAction"),
  @JsonProperty("update-sheetlink-action") updateSheetlinkAction("UpdateSheetLinkAction"),
  @JsonProperty("edit-navigation-action") editNavigationAction("EditNavigationAction"),
  @JsonProperty("edit-parameter-action") editParameterAction("EditParameterAction"),
  /**
   * The key and the class name use different words for the concept: "edit-set-action" pairs with
   * "EditGroupAction". Changing the key alters only what Jackson reads and writes. Changing the
   * constructor argument alters only what getClassName() returns. Changing the Java name alters
   * only valueOf, name() and source references. Each of these is a separate compatibility
   * decision.
   */
  @JsonProperty("edit-set-action") editSetAction("EditGroupAction"),
  /**
   * "group-for-data-sources" pairs with "DSAndGroups", and "group-list-for-data-sources" with
   * "DSAndGroupsList". The class names put the data-source part first and the key puts it last.
   */
  @JsonProperty("group-for-data-sources") groupForDataSources("DSAndGroups"),
  @JsonProperty("group-list-for-data-sources") groupListForDataSources("DSAndGroupsList"),
  @JsonProperty("group-item") groupItem("GroupItem"),
  @JsonProperty("group-item-list") groupItemList("GroupItemList"),
  @JsonProperty("action-item") actionItem("ActionItem"),
  @JsonProperty("action-item-list") actionItemList("ActionItemList"),
  @JsonProperty("data-segment") dataSegment("DataSegment"),
  @JsonProperty("data-segments") dataSegments("DataSegments"),
  @JsonProperty("data-dictionary") dataDictionary("DataDictionary"),
  @JsonProperty("viz-data") vizData("VizData"),
  @JsonProperty("viz-column") vizColumn("VizColumn"),
  @JsonProperty("viz-columns") vizColumns("VizColumns"),
  @JsonProperty("viz-data-column") vizDataColumn("VizDataColumn"),
  @JsonProperty("viz-data-columns") vizDataColumns("VizDataColumns"),
  @JsonProperty("viz-pane-column") vizPaneColumn("VizPaneColumn"),
  @JsonProperty("viz-pane-columns") vizPaneColumns("VizPaneColumns"),
  @JsonProperty("pane-columns") paneColumns("PaneColumns"),
  @JsonProperty("pane-columns-list") paneColumnsList("PaneColumnsList"),
  @JsonProperty("pane-columns-data") paneColumnsData("PaneColumnsData"),
  @JsonProperty("filter-context") filterContext("FilterContext"),
  @JsonProperty("ubertip-pane-data") ubertipPaneData("UberTipPaneData"),
  @JsonProperty("ubertip-pane-datas") ubertipPaneDatas("UberTipPaneDatas"),
  @JsonProperty("ubertip-data") ubertipData("UberTipData"),
  @JsonProperty("ref-line-tip") refLineTip("RefLineTip"),
  @JsonProperty("ref-line-tips") refLineTips("RefLineTips"),
  @JsonProperty("numeric-bin") numericBin("NumericBin"),
  @JsonProperty("numeric-bin-dialog") numericBinDialog("NumericBinDialog"),
  @JsonProperty("domain-range") domainRange("DomainRange"),
  @JsonProperty("bin-size-info") binSizeInfo("BinSizeInfo"),
  @JsonProperty("detailed-error-dialog") detailedErrorDialog("DetailedErrorDialog"),
  /**
   * The class names drop the key's leading word here: "shelf-drag-source-position" pairs with
   * "DragSourcePosition", and "shelf-drop-target-position" with "DropTargetPosition". The next
   * four constants keep "Shelf" in their class names.
   */
  @JsonProperty("shelf-drag-source-position") shelfDragSourcePosition("DragSourcePosition"),
  @JsonProperty("shelf-drop-target-position") shelfDropTargetPosition("DropTargetPosition"),
  @JsonProperty("shelf-drop-position") shelfDropPosition("ShelfDropPosition"),
  @JsonProperty("shelf-drop-positions") shelfDropPositions("ShelfDropPositions"),
  @JsonProperty("shelf-drop-model") shelfDropModel("ShelfDropModel"),
  @JsonProperty("shelf-drop-models") shelfDropModels("ShelfDropModels"),
  @JsonProperty("drag") drag("Drag"),
  @JsonProperty("scene-element") sceneElement("SceneElement"),
  @JsonProperty("scene-elements") sceneElements("SceneElements"),
  @JsonProperty("zone-common") zoneCommon("ZoneCommon"),
  @JsonProperty("zone-common-list-items") zoneCommonListItems("ZoneCommonListItems"),
  @JsonProperty("zone-position-and-size-update") zonePositionAndSizeUpdate("ZonePositionAndSizeUpdate"),
  @JsonProperty("zone-position-and-size-update-list") zonePositionAndSizeUpdateList("ZonePositionAndSizeUpdateList"),
  @JsonProperty("zone") zone("Zone"),
  @JsonProperty("zones") zones("Zones"),
  @JsonProperty("zone-friendly-name-config-dialog") zoneFriendlyNameConfigDialog("ZoneFriendlyNameConfigDialog"),
  @JsonProperty("goto-sheet-dialog") gotoSheetDialog("GotoSheetDialog"),
  @JsonProperty("goto-sheet-info") gotoSheetInfo("GotoSheetInfoPresModel"),
  @JsonProperty("goto-sheet-infos") gotoSheetInfos("GotoSheetInfoPresModels"),
  @JsonProperty("image-zone") imageZone("ImageZone"),
  @JsonProperty("web-zone") webZone("WebZone"),
  @JsonProperty("add-in-zone") addInZone("AddInZone"),
  @JsonProperty("workbook-formatting") workbookFormatting("WorkbookFormatting"),
  @JsonProperty("formatting-sheet") formattingSheet("FormattingSheet"),
  @JsonProperty("formatting-sheets") formattingSheets("FormattingSheets"),
  @JsonProperty("button-border-format") buttonBorderFormat("ButtonBorderFormatPresModel"),
  @JsonProperty("button-caption-font-format") buttonCaptionFontFormat("ButtonCaptionFontFormatPresModel"),
  @JsonProperty("button-visual-state") buttonVisualState("ButtonVisualStatePresModel"),
  @JsonProperty("button-visual-states") buttonVisualStates("ButtonVisualStatePresModels"),
  @JsonProperty("dashboard-button-shared-info") dashboardButtonSharedInfo("DashboardSharedButtonInfoPresModel"),
  @JsonProperty("dashboard-image-object") dashboardImageObject("DashboardImageObjectPresModel"),
  @JsonProperty("svg-image-in-zone") svgImageInZone("SVGImageInZonePresModel"),
  @JsonProperty("server-button-zone") serverButtonZone("ServerButtonZonePresModel"),
  @JsonProperty("carousel-zone") carouselZone("CarouselZonePresModel"),
  @JsonProperty("carousel-slide") carouselSlide("CarouselSlidePresModel"),
  @JsonProperty("carousel-slides") carouselSlides("CarouselSlides"),
  @JsonProperty("zone-id-and-zone-style") zoneIdAndZoneStyle("ZoneIDAndZoneStylePresModel"),
  @JsonProperty("zone-ids-and-zone-styles") zoneIdsAndZoneStyles("ZoneIDsAndZoneStyles"),
  @JsonProperty("button-config-dialog") buttonConfigDialog("ButtonConfigDialog"),
  @JsonProperty("dashboard-object-state-info") dashboardObjectStateInfo("DashboardObjectStateInfo"),
  @JsonProperty("dashboard-object-library-entry") dashboardObjectLibraryEntry("DashboardObjectLibraryEntry"),
  @JsonProperty("dashboard-objects-library") dashboardObjectsLibrary("DashboardObjectsLibrary"),
  @JsonProperty("anchoring-rule") anchoringRule("AnchoringRulePresModel"),
  @JsonProperty("first-anchoring-rule") firstAnchoringRule("FirstAnchoringRulePresModel"),
  @JsonProperty("second-anchoring-rule") secondAnchoringRule("SecondAnchoringRulePresModel"),
  @JsonProperty("dimension-anchoring-rules") dimensionAnchoringRules("DimensionAnchoringRulesPresModel"),
  @JsonProperty("horizontal-anchoring-rules") horizontalAnchoringRules("HorizontalAnchoringRulesPresModel"),
  @JsonProperty("vertical-anchoring-rules") verticalAnchoringRules("VerticalAnchoringRulesPresModel"),
  @JsonProperty("anchoring-properties") anchoringProperties("AnchoringPropertiesPresModel"),
  @JsonProperty("group-child-properties") groupChildProperties("GroupChildPropertiesPresModel"),
  @JsonProperty("stack-child-properties") stackChildProperties("StackChildPropertiesPresModel"),
  @JsonProperty("anchor-zone-state") anchorZoneState("AnchoringZoneState"),
  @JsonProperty("snap-point") snapPoint("SnapPoint"),
  @JsonProperty("snap-points") snapPoints("SnapPoints"),
  @JsonProperty("target-preview-pair") targetPreviewPair("TargetPreviewPair"),
  @JsonProperty("target-preview-pairs") targetPreviewPairs("TargetPreviewPairs"),
  @JsonProperty("container-guide") containerGuide("ContainerGuide"),
  @JsonProperty("container-guides") containerGuides("ContainerGuides"),
  @JsonProperty("zone-border") zoneBorder("ZoneBorder"),
  @JsonProperty("zone-borders") zoneBorders("ZoneBorders"),
  /**
   * The zone drag and resize keys use other class prefixes: "zone-drag-drop" pairs with
   * "DashboardDragDrop", and "zone-resize" with "DragZoneResize". Filtering class names by "Zone"
   * catches the second but not the first.
   */
  @JsonProperty("zone-drag-drop") zoneDragDrop("DashboardDragDrop"),
  @JsonProperty("zone-resize") zoneResize("DragZoneResize"),
  @JsonProperty("dashboard-text") dashboardText("DashboardText"),
  @JsonProperty("dashboard-title") dashboardTitle("DashboardTitle"),
  @JsonProperty("quick-filter-title") quickFilterTitle("QuickFilterTitle"),
  @JsonProperty("visual-caption") visualCaption("VisualCaption"),
  @JsonProperty("visual-title") visualTitle("VisualTitle"),
  @JsonProperty("zone-title") zoneTitle("ZoneTitleRegion"),
  @JsonProperty("forecast-options") forecastOptions("ForecastOptions"),
  @JsonProperty("forecast-description") forecastDescription("ForecastDescription"),
  /**
   * The class name comes from another vocabulary than the key: "publish-data-source" pairs with
   * "WorkgroupPublishObject". Its sibling "publish-data-source-result" keeps
   * "PublishDataSourceResult", so two keys that differ by one suffix map to class names with
   * almost no shared words.
   */
  @JsonProperty("publish-data-source") publishDataSource("WorkgroupPublishObject"),
  @JsonProperty("publish-permissions-summary") publishPermissionsSummary("PublishPermissionsSummary"),
  @JsonProperty("check-name-results") checkNameResults("CheckNameResults"),
  @JsonProperty("validate-publish-views-result") validatePublishViewsResult("ValidatePublishViewsResult"),
  @JsonProperty("publish-authentication-settings") publishAuthenticationSettings("PublishAuthenticationSettings"),
  @JsonProperty("manage-datasources") manageDatasources("ManageDatasources"),
  @JsonProperty("credentials-auth-settings") credentialsAuthSettings("CredentialsAuthSettings"),
  @JsonProperty("connection-credentials-auth-settings") connectionCredentialsAuthSettings("ConnectionCredentialsAuthSettings"),
  @JsonProperty("connection-credentials-auth-settings-list") connectionCredentialsAuthSettingsList("ConnectionCredentialsAuthSettingsList"),
  @JsonProperty("publish-datasource-from-workbook-info") publishDatasourceFromWorkbookInfo("PublishDatasourceFromWorkbookInfo"),
  @JsonProperty("publish-datasources-from-workbook-info") publishDatasourcesFromWorkbookInfo("PublishDatasourcesFromWorkbookInfo"),
  @JsonProperty("publish-sheet") publishSheet("PublishSheet"),
  @JsonProperty("publish-sheets") publishSheets("PublishSheets"),
  @JsonProperty("publish-object-views") publishObjectViews("PublishObjectViews"),
  @JsonProperty("publish-object-publish-sheet-results") publishObjectPublishSheetResults("PublishObjectPublishSheetResults"),
  @JsonProperty("refresh-extract-scheduling-settings") refreshExtractSchedulingSettings("RefreshExtractSchedulingSettings"),
  @JsonProperty("set-refresh-extract-schedule-result") setRefreshExtractScheduleResult("SetRefreshExtractScheduleResult"),
  @JsonProperty("check-publish-object-name-warnings-results") checkPublishObjectNameWarningsResults("CheckPublishObjectNameWarningsResults"),
  @JsonProperty("publish-datasource-on-workbook-publish-result") publishDatasourceOnWorkbookPublishResult("PublishDatasourceOnWorkbookPublishResults"),
  @JsonProperty("publish-data-source-result") publishDataSourceResult("PublishDataSourceResult"),
  @JsonProperty("publish-warning-message") publishWarningMessage("PublishWarningMessage"),
  @JsonProperty("must-downgrade-to-publish-warning-message-pres-model") mustDowngradeToPublishWarningMessagePresModel("MustDowngradeToPublishWarningMessagePresModel"),
  @JsonProperty("publish-selected-attributes") publishSelectedAttributes("PublishSelectedAttributes"),
  @JsonProperty("autosave-file") autosaveFile("AutosaveFile"),
  @JsonProperty("autosave-files") autosaveFiles("AutosaveFiles"),
  @JsonProperty("calculation") calculation("Calculation"),
  @JsonProperty("type-in-pill") typeInPill("TypeInPill"),
  /**
   * "error-info" pairs with "CalcErrorInfo", and "error-info-list" with "CalcErrorInfos". The
   * class name "ErrorInfo" belongs to the separate key "error-info-pres-model". A lookup that
   * assumes the key "error-info" gives class "ErrorInfo" would therefore pick the wrong constant.
   */
  @JsonProperty("error-info") errorInfo("CalcErrorInfo"),
  @JsonProperty("error-info-list") errorInfoList("CalcErrorInfos"),
  @JsonProperty("calculation-validation") calculationValidation("CalcualtionValidation"),
  @JsonProperty("expression-func") expressionFunc("ExpressionFunction"),
  @JsonProperty("expression-func-list") expressionFuncList("ExpressionFunctions"),
  @JsonProperty("expression-func-pm") expressionFuncPm("ExpressionFunctionsPM"),
  @JsonProperty("style-token") styleToken("StyleToken"),
  @JsonProperty("style-token-list") styleTokenList("StyleTokens"),
  @JsonProperty("calc-editor-text-selection") calcEditorTextSelection("CalcEditorTextSelection"),
  @JsonProperty("autocomplete-item") autocompleteItem("AutoCompleteItem"),
  @JsonProperty("autocomplete-item-list") autocompleteItemList("AutoCompleteItems"),
  @JsonProperty("calculation-autocomplete-context-menu") calculationAutocompleteContextMenu("CalculationAutoCompleteContextMenu"),
  @JsonProperty("ramp-border-styled-box") rampBorderStyledBox("RampBorderStyledBox"),
  @JsonProperty("styled-box") styledBox("StyledBox"),
  @JsonProperty("global-styled-box") globalStyledBox("GlobalStyledBox"),
  @JsonProperty("style-context") styleContext("StyleContext"),
  @JsonProperty("style-contexts") styleContexts("StyleContexts"),
  @JsonProperty("current-text-style") currentTextStyle("CurrentTextStyle"),
  @JsonProperty("label-text-style") labelTextStyle("LabelTextStyle"),
  @JsonProperty("original-text-style") originalTextStyle("OriginalTextStyle"),
  @JsonProperty("selected-text-style-model") selectedTextStyleModel("SelectedTextStyleModel"),
  @JsonProperty("swatch-text-style") swatchTextStyle("SwatchTextStyleModel"),
  @JsonProperty("text-style") textStyle("TextStyleModel"),
  @JsonProperty("title-style-model") titleStyleModel("TitleStyleModel"),
  /**
   * "prop-bag-wrapper" pairs with "PropertyBag". The key adds "wrapper" and shortens the other
   * words, and the class name keeps neither change.
   */
  @JsonProperty("prop-bag-wrapper") propBagWrapper("PropertyBag"),
  @JsonProperty("pres-model-map") presModelMap("PresModelMap"),
  @JsonProperty("secondary-info") secondaryInfo("SecondaryInfo"),
  @JsonProperty("vizclient-bootstrap-secondary-data") vizclientBootstrapSecondaryData("VizClientBootstrapSecondaryData"),
  @JsonProperty("notification-event") notificationEvent("NotificationEvent"),
  /**
   * The key names a role while the class name names the payload: "presentation-layer-notification"
   * pairs with "NotificationEvents", and the singular "notification-event" just above pairs with
   * "NotificationEvent". So these two form a singular and plural pair by class name only.
   */
  @JsonProperty("presentation-layer-notification") presentationLayerNotification("NotificationEvents"),
  @JsonProperty("client-dashboard-ui-metric") clientDashboardUiMetric("ClientDashboardUIMetric"),
  @JsonProperty("client-dashboard-ui-metrics") clientDashboardUiMetrics("ClientDashboardUIMetrics"),
  @JsonProperty("client-dashboard-ui-metric-container") clientDashboardUiMetricContainer("ClientDashboardUIMetricContainer"),
  @JsonProperty("ext-svc-config-dialog") extSvcConfigDialog("ExtSvcConfigDialog"),
  @JsonProperty("ext-svc-config") extSvcConfig("ExtSvcConfig"),
  @JsonProperty("ext-svc-manage-analytics-extensions-dialog") extSvcManageAnalyticsExtensionsDialog("ExtSvcManageAnalyticsExtensionsDialog"),
  @JsonProperty("ext-svc-save-workbook-dialog") extSvcSaveWorkbookDialog("ExtSvcSaveWorkbookDialog"),
  @JsonProperty("fit-to-storyboard-option-item") fitToStoryboardOptionItem("FitToStoryBoardOptionItem"),
  @JsonProperty("fit-to-storyboard-option-items") fitToStoryboardOptionItems("FitToStoryBoardOptionItems"),
  @JsonProperty("fit-to-storyboard-option-list") fitToStoryboardOptionList("FitToStoryBoardOptionList"),
  @JsonProperty("storypoint-nav-item") storypointNavItem("StoryPointNavItem"),
  @JsonProperty("storypoint-nav-items") storypointNavItems("StoryPointNavItems"),
  @JsonProperty("flipboard-nav") flipboardNav("FlipboardNav"),
  @JsonProperty("scroll-bar-style") scrollBarStyle("ScrollBarStyle"),
  @JsonProperty("dashboard-zone-layout-pane") dashboardZoneLayoutPane("DashboardZoneLayoutPane"),
  @JsonProperty("selected-story-point-style") selectedStoryPointStyle("SelectedStoryPointStyle"),
  @JsonProperty("unselected-story-point-style") unselectedStoryPointStyle("UnselectedStoryPointStyle"),
  @JsonProperty("flipboard-nav-style") flipboardNavStyle("FlipboardNavStyle"),
  @JsonProperty("story-point") storyPoint("StoryPoint"),
  @JsonProperty("story-points") storyPoints("StoryPoints"),
  @JsonProperty("flipboard") flipboard("Flipboard"),
  @JsonProperty("story-pair") storyPair("StoryPair"),
  @JsonProperty("story-pairs") storyPairs("StoryPairs"),
  @JsonProperty("storyboard-pm") storyboardPm("StoryboardPM"),
  @JsonProperty("hi-dpi-icon-dictionary") hiDpiIconDictionary("HiDpiIconDictionary"),
  @JsonProperty("icon-dictionary") iconDictionary("IconDictionary"),
  /**
   * The key abbreviates one middle word: "icon-res-dictionary" pairs with
   * "IconResourceDictionary", while the neighbouring "icon-dictionary" pairs with "IconDictionary"
   * and "hi-dpi-icon-dictionary" with "HiDpiIconDictionary".
   */
  @JsonProperty("icon-res-dictionary") iconResDictionary("IconResourceDictionary"),
  @JsonProperty("data-preview-window-message") dataPreviewWindowMessage("DataPreviewWindowMessage"),
  /**
   * "data-src-data" pairs with "DataSourceData", and "data-src-sort" with "DataSourceSort". A key
   * search for "data-source" misses both, and a class-name search for "DataSource" finds them.
   */
  @JsonProperty("data-src-data") dataSrcData("DataSourceData"),
  @JsonProperty("data-src-sort") dataSrcSort("DataSourceSort"),
  @JsonProperty("column-info") columnInfo("ColumnInfo"),
  @JsonProperty("column-infos") columnInfos("ColumnInfos"),
  @JsonProperty("join-description") joinDescription("JoinDescription"),
  @JsonProperty("join-descriptions") joinDescriptions("JoinDescriptions"),
  @JsonProperty("file-table-info") fileTableInfo("FileTableInfo"),
  @JsonProperty("join-edit") joinEdit("JoinEdit"),
  @JsonProperty("field-mapping") fieldMapping("FieldMapping"),
  @JsonProperty("field-mapping-data") fieldMappingData("FieldMappingData"),
  @JsonProperty("field-mapping-data-vector") fieldMappingDataVector("FieldMappingDataVector"),
  @JsonProperty("frame-finder") frameFinder("FrameFinder"),
  @JsonProperty("sheet-link-field-mapping") sheetLinkFieldMapping("SheetLinkFieldMapping"),
  @JsonProperty("union-info") unionInfo("UnionInfo"),
  @JsonProperty("union-table-info") unionTableInfo("UnionTableInfo"),
  @JsonProperty("connection-pbunion-info") connectionPbunionInfo("ConnectionPBUnionInfo"),
  @JsonProperty("connection-pbunion-infos") connectionPbunionInfos("ConnectionPBUnionInfos"),
  @JsonProperty("join-clause") joinClause("JoinClause"),
  @JsonProperty("join-clauses") joinClauses("JoinClauses"),
  @JsonProperty("object-model-relationship-clauses") objectModelRelationshipClauses("ObjectModelRelationshipClauses"),
  @JsonProperty("join-validation-result") joinValidationResult("JoinValidationResult"),
  @JsonProperty("join-table-info") joinTableInfo("JoinTableInfo"),
  @JsonProperty("parameter-info") parameterInfo("ParameterInfo"),
  @JsonProperty("join-table-infos") joinTableInfos("JoinTableInfos"),
  @JsonProperty("join-on-calc-info") joinOnCalcInfo("JoinOnCalcInfo"),
  @JsonProperty("relate-on-calcs") relateOnCalcs("RelateOnCalcs"),
  @JsonProperty("connection-summary") connectionSummary("ConnectionSummary"),
  @JsonProperty("connection-summaries") connectionSummaries("ConnectionSummaries"),
  @JsonProperty("top-level-connection-description") topLevelConnectionDescription("TopLevelConnectionDescription"),
  @JsonProperty("connection-schema-visibility") connectionSchemaVisibility("ConnectionSchemaVisibility"),
  @JsonProperty("data-connection-table-view-messages") dataConnectionTableViewMessages("DataConnectionTableViewMessages"),
  @JsonProperty("text-transform-script") textTransformScript("TextTransformScript"),
  @JsonProperty("calendar-date-options") calendarDateOptions("CalendarDateOptions"),
  @JsonProperty("go-to-worksheet-tooltip-pres-model") goToWorksheetTooltipPresModel("GoToWorksheetTooltipPresModel"),
  @JsonProperty("data-source-dropdown") dataSourceDropdown("DataSourceDropdown"),
  @JsonProperty("datatab-data-source-header-item") datatabDataSourceHeaderItem("DataTabDataSourceHeaderItemPresModel"),
  @JsonProperty("datatab-data-source-header-items") datatabDataSourceHeaderItems("DataTabDataSourceHeaderItems"),
  @JsonProperty("datatab-data-source-header") datatabDataSourceHeader("DataTabDataSourceHeader"),
  @JsonProperty("connection-dropdown") connectionDropdown("ConnectionDropdown"),
  @JsonProperty("activity-event") activityEvent("ActivityEvent"),
  @JsonProperty("ui-automation") uiAutomation("UIAutomation"),
  @JsonProperty("ui-automation-index") uiAutomationIndex("UIAutomationIndex"),
  @JsonProperty("ui-automation-index-list") uiAutomationIndexList("UIAutomationIndexList"),
  @JsonProperty("ui-automation-component-info") uiAutomationComponentInfo("UIAutomationComponentInfo"),
  @JsonProperty("ui-automation-component-info-list") uiAutomationComponentInfoList("UIAutomationComponentInfoList"),
  @JsonProperty("geometry") geometry("Geometry"),
  @JsonProperty("multi-point") multiPoint("MultiPoint"),
  @JsonProperty("multi-line") multiLine("MultiLine"),
  @JsonProperty("multi-polygon") multiPolygon("MultiPolygon"),
  @JsonProperty("polygon") polygon("Polygon"),
  @JsonProperty("polygon-list") polygonList("PolygonList"),
  @JsonProperty("line") line("Line"),
  @JsonProperty("line-list") lineList("LineList"),
  @JsonProperty("tabbed-authentication") tabbedAuthentication("TabbedAuthentication"),
  @JsonProperty("tabbed-authentication-tab-info") tabbedAuthenticationTabInfo("TabbedAuthenticationTabInfo"),
  @JsonProperty("tabbed-authentication-tab-infos") tabbedAuthenticationTabInfos("TabbedAuthenticationTabInfos"),
  @JsonProperty("geographic-search-candidate") geographicSearchCandidate("GeographicSearchCandidate"),
  @JsonProperty("geographic-search-candidate-list") geographicSearchCandidateList("GeographicSearchCandidateList"),
  @JsonProperty("geographic-search-results") geographicSearchResults("GeographicSearchResults"),
  @JsonProperty("param-info") paramInfo("ParamInfo"),
  @JsonProperty("param-infos") paramInfos("ParamInfos"),
  @JsonProperty("param-namespace-info") paramNamespaceInfo("ParamNamespaceInfo"),
  @JsonProperty("param-registry-info") paramRegistryInfo("ParamRegistryInfo"),
  /**
   * The class name sits in another word family from the key: "connection-properties" pairs with
   * "DataSourceProperties". Searching class names for "Connection" would miss it.
   */
  @JsonProperty("connection-properties") connectionProperties("DataSourceProperties"),
  @JsonProperty("saved-datasource-pres-model") savedDatasourcePresModel("SavedDataSourcePresModel"),
  @JsonProperty("saved-datasources") savedDatasources("SavedDataSources"),
  @JsonProperty("saved-datasources-pres-model") savedDatasourcesPresModel("SavedDataSourcesPresModel"),
  @JsonProperty("open-pane-item-pres-model") openPaneItemPresModel("OpenPaneItemPresModel"),
  @JsonProperty("open-pane-items") openPaneItems("OpenPaneItems"),
  @JsonProperty("open-pane-items-pres-model") openPaneItemsPresModel("OpenPaneItemsPresModel"),
  @JsonProperty("table-options-pres-model") tableOptionsPresModel("TableOptionsPresModel"),
  @JsonProperty("client-info-pres-model") clientInfoPresModel("ClientInfoPresModel"),
  @JsonProperty("tableau-file-info-pres-model") tableauFileInfoPresModel("TableauFileInfoPresModel"),
  @JsonProperty("debugging-info-pres-model") debuggingInfoPresModel("DebuggingInfoPresModel"),
  @JsonProperty("running-thread-info-pres-model") runningThreadInfoPresModel("RunningThreadInfoPresModel"),
  @JsonProperty("about-dialog-info-pres-model") aboutDialogInfoPresModel("AboutDialogInfoPresModel"),
  @JsonProperty("connectto-dialog-pres-model") connecttoDialogPresModel("ConnectToDialogPresModel"),
  @JsonProperty("data-cat-shared-panel-data") dataCatSharedPanelData("DataCatSharedPanelData"),
  @JsonProperty("dqw-panel-pres-model") dqwPanelPresModel("DQWPanelPresModel"),
  @JsonProperty("workbook-analyzer-dialog-pres-model") workbookAnalyzerDialogPresModel("WorkbookAnalyzerDialogPresModel"),
  @JsonProperty("hybrid-ui-showcase-pres-model") hybridUiShowcasePresModel("HybridUIShowcasePresModel"),
  @JsonProperty("info-dialog-pres-model") infoDialogPresModel("InfoDialogPresModel"),
  @JsonProperty("stored-procedure-boolean-values-locale-data") storedProcedureBooleanValuesLocaleData("StoredProcedureBooleanValuesLocaleDataPresModel"),
  @JsonProperty("stored-procedure-params-dialog-pres-model") storedProcedureParamsDialogPresModel("StoredProcedureParamsDialogPresModel"),
  @JsonProperty("alternative-federation-engine-dialog-pres-model") alternativeFederationEngineDialogPresModel("AlternativeFederationEngineDialogPresModel"),
  @JsonProperty("custom-sql-dialog-pres-model") customSqlDialogPresModel("CustomSqlDialogPresModel"),
  @JsonProperty("image-object-config-dialog-pres-model") imageObjectConfigDialogPresModel("ImageObjectConfigDialogPresModel"),
  @JsonProperty("action-list-dialog-pres-model") actionListDialogPresModel("ActionListDialogPresModel"),
  @JsonProperty("filter-action-dialog-pres-model") filterActionDialogPresModel("FilterActionDialogPresModel"),
  /**
   * The class name drops the key's suffix: "insert-field-item-pres-model" pairs with
   * "InsertFieldItem", and the plural "insert-field-items" pairs with "InsertFieldItems". So the
   * pair matches by class name while the keys differ in more than a trailing "s".
   */
  @JsonProperty("insert-field-item-pres-model") insertFieldItemPresModel("InsertFieldItem"),
  @JsonProperty("insert-field-items") insertFieldItems("InsertFieldItems"),
  @JsonProperty("filter-section-pres-model") filterSectionPresModel("FilterSection"),
  @JsonProperty("filter-section-dropdown-field-item-pres-model") filterSectionDropdownFieldItemPresModel("FilterSectionDropdownFieldItemPresModel"),
  @JsonProperty("filter-section-dropdown-field-items-for-source") filterSectionDropdownFieldItemsForSource("FilterSectionDropdownFieldItemsForSource"),
  @JsonProperty("filter-section-dropdown-field-items-for-target") filterSectionDropdownFieldItemsForTarget("FilterSectionDropdownFieldItemsForTarget"),
  @JsonProperty("target-fields-mapping-data-pres-model") targetFieldsMappingDataPresModel("TargetFieldsMappingDataPresModel"),
  @JsonProperty("target-fields-mapping-datas") targetFieldsMappingDatas("TargetFieldsMappingDatas"),
  @JsonProperty("filter-section-existing-field-target-mapping-pres-model") filterSectionExistingFieldTargetMappingPresModel("FilterSectionExistingFieldTargetMappingPresModel"),
  @JsonProperty("filter-section-existing-field-target-mappings") filterSectionExistingFieldTargetMappings("FilterSectionExistingFieldTargetMappings"),
  @JsonProperty("filter-section-existing-field-source-mapping-pres-model") filterSectionExistingFieldSourceMappingPresModel("FilterSectionExistingFieldSourceMappingPresModel"),
  @JsonProperty("filter-section-existing-field-source-mappings") filterSectionExistingFieldSourceMappings("FilterSectionExistingFieldSourceMappings"),
  @JsonProperty("filter-section-datasource-pres-model") filterSectionDatasourcePresModel("FilterSectionDatasourcePresModel"),
  @JsonProperty("filter-section-datasources") filterSectionDatasources("FilterSectionDatasources"),
  @JsonProperty("filter-section-source-datasources") filterSectionSourceDatasources("FilterSectionSourceDatasources"),
  @JsonProperty("add-or-update-field-params-pres-model") addOrUpdateFieldParamsPresModel("AddOrUpdateFieldParamsPresModel"),
  /**
   * The key says pres model and the class name says section: "action-name-pres-model" pairs with
   * "ActionNameSection", and "run-action-on-pres-model" with "RunActionOnSection". The following
   * "target-sheets-section" keeps "Section" in both strings.
   */
  @JsonProperty("action-name-pres-model") actionNamePresModel("ActionNameSection"),
  @JsonProperty("run-action-on-pres-model") runActionOnPresModel("RunActionOnSection"),
  @JsonProperty("target-sheets-section") targetSheetsSection("TargetSheetsSection"),
  @JsonProperty("source-sheets-section") sourceSheetsSection("SourceSheetsSection"),
  @JsonProperty("actions-dialog-wrapper-pres-model") actionsDialogWrapperPresModel("ActionsDialogWrapperPresModel"),
  @JsonProperty("action-sheet-list-item") actionSheetListItem("ActionSheetListItem"),
  @JsonProperty("action-sheet-list-items") actionSheetListItems("ActionSheetListItems"),
  @JsonProperty("action-sheet-list") actionSheetList("ActionSheetList"),
  @JsonProperty("go-to-sheet-action-dialog-pres-model") goToSheetActionDialogPresModel("GoToSheetActionDialogPresModel"),
  @JsonProperty("highlight-action-dialog-pres-model") highlightActionDialogPresModel("HighlightActionDialogPresModel"),
  @JsonProperty("url-action-dialog-pres-model") urlActionDialogPresModel("UrlActionDialogPresModel"),
  @JsonProperty("url-validation-info-pres-model") urlValidationInfoPresModel("UrlValidationInfo"),
  @JsonProperty("update-action-common-params-pres-model") updateActionCommonParamsPresModel("UpdateActionCommonParamsPresModel"),
  @JsonProperty("update-nav-action-params-pres-model") updateNavActionParamsPresModel("UpdateNavActionParamsPresModel"),
  @JsonProperty("update-filter-action-params-pres-model") updateFilterActionParamsPresModel("UpdateFilterActionParamsPresModel"),
  @JsonProperty("update-highlight-action-params-pres-model") updateHighlightActionParamsPresModel("UpdateHighlightActionParamsPresModel"),
  @JsonProperty("update-url-action-params-pres-model") updateUrlActionParamsPresModel("UpdateUrlActionParamsPresModel"),
  @JsonProperty("update-source-params-pres-model") updateSourceParamsPresModel("UpdateSourceParamsPresModel"),
  @JsonProperty("update-target-params-pres-model") updateTargetParamsPresModel("UpdateTargetParamsPresModel"),
  @JsonProperty("initial-sql-dialog-pres-model") initialSqlDialogPresModel("InitialSqlDialogPresModel"),
  @JsonProperty("use-custom-layout-dialog-pres-model") useCustomLayoutDialogPresModel("UseCustomLayoutDialogPresModel"),
  @JsonProperty("menu-configuration") menuConfiguration("MenuConfiguration"),
  @JsonProperty("menu-icon") menuIcon("MenuIcon"),
  @JsonProperty("menu-annotation") menuAnnotation("MenuAnnotation"),
  @JsonProperty("menu-item") menuItem("MenuItem"),
  @JsonProperty("menu-item-models") menuItemModels("MenuItemModels"),
  @JsonProperty("default-text-format") defaultTextFormat("DefaultTextFormat"),
  @JsonProperty("mapbox-server-info-pres-model") mapboxServerInfoPresModel("MapboxServerInfoPresModel"),
  @JsonProperty("mapbox-map-source") mapboxMapSource("MapboxMapSource"),
  @JsonProperty("raster-map-source") rasterMapSource("RasterMapSource"),
  @JsonProperty("wms-server-info-pres-model") wmsServerInfoPresModel("WMSServerInfoPresModel"),
  @JsonProperty("map-service-item") mapServiceItem("MapServiceItem"),
  @JsonProperty("map-services-list") mapServicesList("MapServicesList"),
  @JsonProperty("map-service-edit-dialog-pres-model") mapServiceEditDialogPresModel("MapServiceEditDialogPresModel"),
  @JsonProperty("map-services-dialog-pres-model") mapServicesDialogPresModel("MapServicesDialogPresModel"),
  @JsonProperty("map-layers-pane") mapLayersPane("MapLayersPane"),
  @JsonProperty("map-layer-settings") mapLayerSettings("MapLayerSettings"),
  @JsonProperty("map-style") mapStyle("MapStyle"),
  @JsonProperty("map-styles") mapStyles("MapStyles"),
  @JsonProperty("map-feature-layer-group") mapFeatureLayerGroup("MapFeatureLayerGroup"),
  @JsonProperty("map-feature-layer-groups") mapFeatureLayerGroups("MapFeatureLayerGroups"),
  @JsonProperty("map-data-layer") mapDataLayer("MapDataLayer"),
  @JsonProperty("map-data-layers") mapDataLayers("MapDataLayers"),
  @JsonProperty("map-data-layer-area-type") mapDataLayerAreaType("MapDataLayerAreaType"),
  @JsonProperty("map-data-layer-area-types") mapDataLayerAreaTypes("MapDataLayerAreaTypes"),
  @JsonProperty("map-data-layer-palette") mapDataLayerPalette("MapDataLayerPalette"),
  @JsonProperty("map-data-layer-palettes") mapDataLayerPalettes("MapDataLayerPalettes"),
  @JsonProperty("modular-connection-dialog-pres-model") modularConnectionDialogPresModel("ModularConnectionDialogPresModel"),
  @JsonProperty("enumerated-set-dialog-pres-model") enumeratedSetDialogPresModel("EnumeratedSetDialogPresModel"),
  /**
   * "edit-aliases-dialog-pres-model" pairs with "EditAliasesDialog", while most nearby dialog
   * keys, such as "enumerated-set-dialog-pres-model", keep "PresModel" in the class name. The
   * suffix has to be read per constant.
   */
  @JsonProperty("edit-aliases-dialog-pres-model") editAliasesDialogPresModel("EditAliasesDialog"),
  @JsonProperty("aliases-pres-model") aliasesPresModel("AliasesPresModel"),
  @JsonProperty("clear-aliases-pres-model") clearAliasesPresModel("ClearAliasesPresModel"),
  @JsonProperty("new-aliases-pres-model") newAliasesPresModel("NewAliasesPresModel"),
  @JsonProperty("alias-pres-model") aliasPresModel("AliasPresModel"),
  @JsonProperty("alias-item") aliasItem("AliasItem"),
  @JsonProperty("duplicate-alias-item") duplicateAliasItem("DuplicateAliasItem"),
  @JsonProperty("alias-list") aliasList("AliasList"),
  @JsonProperty("alias-result-item") aliasResultItem("AliasResultItem"),
  @JsonProperty("alias-result-list") aliasResultList("AliasResultList"),
  @JsonProperty("alias-results") aliasResults("AliasResults"),
  @JsonProperty("edit-set-dialog-pres-model") editSetDialogPresModel("EditSetDialogPresModel"),
  @JsonProperty("confirmation-pres-model") confirmationPresModel("ConfirmationPresModel"),
  @JsonProperty("notification-pres-model") notificationPresModel("NotificationPresModel"),
  @JsonProperty("retarget-datasource-dialog-pres-model") retargetDatasourceDialogPresModel("RetargetDataSourceDialogPresModel"),
  @JsonProperty("shared-filter-pres-model") sharedFilterPresModel("SharedFilterPresModel"),
  @JsonProperty("shared-filter-worksheet-info") sharedFilterWorksheetInfo("SharedFilterWorksheetInfo"),
  @JsonProperty("shared-filter-worksheet-info-list") sharedFilterWorksheetInfoList("SharedFilterWorksheetInfoList"),
  @JsonProperty("field-picker-tree-pres-model") fieldPickerTreePresModel("FieldPickerTreePresModel"),
  @JsonProperty("field-picker-tree-pres-model-source") fieldPickerTreePresModelSource("FieldPickerTreePresModelSource"),
  @JsonProperty("field-picker-tree-pres-model-target") fieldPickerTreePresModelTarget("FieldPickerTreePresModelTarget"),
  /**
   * This key is the one whose class name is the plain "ErrorInfo". The shorter key "error-info"
   * maps to "CalcErrorInfo". So deserializing "error-info-pres-model" yields errorInfoPresModel,
   * and getClassName() on it returns "ErrorInfo".
   */
  @JsonProperty("error-info-pres-model") errorInfoPresModel("ErrorInfo"),
  @JsonProperty("custom-split-pres-model") customSplitPresModel("CustomSplitPresModel"),
  @JsonProperty("page-setup") pageSetup("PageSetup"),
  @JsonProperty("get-filter-items-response") getFilterItemsResponse("GetFilterItemsResponse"),
  @JsonProperty("filter-search-response") filterSearchResponse("FilterSearchResponse"),
  @JsonProperty("filter-search-with-index-response") filterSearchWithIndexResponse("FilterSearchWithIndexResponse"),
  @JsonProperty("filter-show-children-response") filterShowChildrenResponse("FilterShowChildrenResponse"),
  @JsonProperty("edit-data-server-connection") editDataServerConnection("EditDataServerConnection"),
  @JsonProperty("images-edit") imagesEdit("ImagesEdit"),
  @JsonProperty("background-image") backgroundImage("BackgroundImage"),
  @JsonProperty("background-images") backgroundImages("BackgroundImages"),
  @JsonProperty("predicate") predicate("Predicate"),
  @JsonProperty("predicates") predicates("Predicates"),
  @JsonProperty("images-edit-result") imagesEditResult("ImagesEditResult"),
  @JsonProperty("sort-dialog-pres-model") sortDialogPresModel("SortDialogPresModel"),
  /**
   * Table calculation class names shorten the keys: "compound-table-calculation-pres-model" pairs
   * with "CompoundTableCalc", and "table-calculation-pres-models" with "TableCalcs". A class-name
   * search for "Calculation" misses these even though their keys contain the word.
   */
  @JsonProperty("compound-table-calculation-pres-model") compoundTableCalculationPresModel("CompoundTableCalc"),
  @JsonProperty("table-calculation-pres-model") tableCalculationPresModel("TableCalc"),
  @JsonProperty("table-calculation-pres-models") tableCalculationPresModels("TableCalcs"),
  @JsonProperty("table-calc-identifier") tableCalcIdentifier("TableCalcIdentifier"),
  @JsonProperty("nested-table-calc-info") nestedTableCalcInfo("NestedTableCalcInfo"),
  @JsonProperty("nested-table-calc-infos") nestedTableCalcInfos("NestedTableCalcInfos"),
  /**
   * The class names of the table calculation parts are single generic words, such as "Ordering",
   * "Cumulative", "Difference", "Window", "Rank" and "Custom". Comparisons must use the full
   * getClassName() value with equals, since a contains-based test for a word such as "Rank" could
   * also match other class names that hold it.
   */
  @JsonProperty("table-calc-ordering-pres-model") tableCalcOrderingPresModel("Ordering"),
  @JsonProperty("cumulative-table-calc-pres-model") cumulativeTableCalcPresModel("Cumulative"),
  @JsonProperty("table-calc-reference-options-pres-model") tableCalcReferenceOptionsPresModel("ReferenceOptions"),
  @JsonProperty("difference-table-calc-pres-model") differenceTableCalcPresModel("Difference"),
  @JsonProperty("window-table-calc-pres-model") windowTableCalcPresModel("Window"),
  @JsonProperty("percent-total-table-calc-pres-model") percentTotalTableCalcPresModel("PercentTotal"),
  @JsonProperty("rank-table-calc-pres-model") rankTableCalcPresModel("Rank"),
  @JsonProperty("custom-table-calc-pres-model") customTableCalcPresModel("Custom"),
  @JsonProperty("web-data-url") webDataUrl("WebDataUrl"),
  @JsonProperty("visited-web-data-connectors") visitedWebDataConnectors("VisitedWebDataConnectors"),
  @JsonProperty("web-data-session-urls") webDataSessionUrls("WebDataSessionUrls"),
  @JsonProperty("web-data-urls") webDataUrls("WebDataUrls"),
  @JsonProperty("field-picker") fieldPicker("FieldPicker"),
  @JsonProperty("describe-field") describeField("DescribeField"),
  @JsonProperty("show-data-pres-model") showDataPresModel("ShowDataPresModel"),
  @JsonProperty("show-data-table-id-with-caption") showDataTableIdWithCaption("ShowDataTableIdWithCaptionPresModel"),
  @JsonProperty("show-data-table-id-with-caption-list") showDataTableIdWithCaptionList("ShowDataTableIdWithCaptionPresModelList"),
  @JsonProperty("view-data-dialog-table-id-with-caption") viewDataDialogTableIdWithCaption("ViewDataDialogTableIdWithCaptionPresModel"),
  @JsonProperty("view-data-dialog-table-id-with-caption-list") viewDataDialogTableIdWithCaptionList("ViewDataDialogTableIdWithCaptionPresModelList"),
  @JsonProperty("data-table-pres-model") dataTablePresModel("DataTablePresModel"),
  @JsonProperty("data-table-pres-models") dataTablePresModels("DataTablePresModels"),
  @JsonProperty("summary-table-pres-models") summaryTablePresModels("SummaryTablePresModels"),
  @JsonProperty("show-data-table-column-pres-model") showDataTableColumnPresModel("ShowDataTableColumnPresModel"),
  @JsonProperty("show-data-table-column-pres-models") showDataTableColumnPresModels("ShowDataTableColumnPresModels"),
  @JsonProperty("view-data-dialog-pres-model") viewDataDialogPresModel("ViewDataDialogPresModel"),
  @JsonProperty("view-data-dialog-tab-pres-model") viewDataDialogTabPresModel("ViewDataDialogTabPresModel"),
  @JsonProperty("view-data-column-values-pres-model") viewDataColumnValuesPresModel("ViewDataColumnValuesPresModel"),
  @JsonProperty("view-data-column-values-pres-models") viewDataColumnValuesPresModels("ViewDataColumnValuesPresModels"),
  @JsonProperty("view-data-table-page-pres-model") viewDataTablePagePresModel("ViewDataTablePagePresModel"),
  @JsonProperty("extract-history-pres-model") extractHistoryPresModel("ExtractHistoryPresModel"),
  @JsonProperty("extract-history-item") extractHistoryItem("ExtractHistoryItemPresModel"),
  @JsonProperty("extract-history-list") extractHistoryList("ExtractHistoryList"),
  @JsonProperty("data-provider-pres-model") dataProviderPresModel("DataProviderPresModel"),
  @JsonProperty("format-item") formatItem("FormatItem"),
  @JsonProperty("format-item-list") formatItemList("FormatItemList"),
  @JsonProperty("format-container") formatContainer("FormatContainer"),
  @JsonProperty("format-pane") formatPane("FormatPane"),
  @JsonProperty("format-section") formatSection("FormatSection"),
  @JsonProperty("collapsible-section") collapsibleSection("CollapsibleSection"),
  @JsonProperty("composite-container") compositeContainer("CompositeContainer"),
  @JsonProperty("unit-container") unitContainer("UnitContainer"),
  @JsonProperty("tab-group") tabGroup("TabGroup"),
  @JsonProperty("tab") tab("Tab"),
  @JsonProperty("format-control") formatControl("FormatControl"),
  @JsonProperty("text-control") textControl("TextControl"),
  @JsonProperty("numeric-control") numericControl("NumericControl"),
  @JsonProperty("color-control") colorControl("ColorControl"),
  @JsonProperty("toggle-control") toggleControl("ToggleControl"),
  /**
   * The key and the class name share no word: "enum-string-style" pairs with "SelectorControl",
   * while the other control constants around it keep "Control" in both strings.
   */
  @JsonProperty("enum-string-style") enumStringStyle("SelectorControl"),
  @JsonProperty("button-control") buttonControl("ButtonControl"),
  @JsonProperty("stats-analytic-spec") statsAnalyticSpec("StatsAnalyticSpec"),
  @JsonProperty("clustering-spec") clusteringSpec("ClusterSpec"),
  @JsonProperty("cluster-results") clusterResults("ClusterResults"),
  /**
   * "cluster" pairs with "ClusterUnit", and "cluster-unit-pres-models" with "ClusterUnits". The
   * singular key has no "unit" and the plural key has an extra "pres-models", yet the class names
   * form an exact singular and plural pair.
   */
  @JsonProperty("cluster") cluster("ClusterUnit"),
  @JsonProperty("cluster-unit-pres-models") clusterUnitPresModels("ClusterUnits"),
  @JsonProperty("cluster-field-anova") clusterFieldAnova("ClusterFieldANOVA"),
  @JsonProperty("cluster-field-anova-table-pres-model") clusterFieldAnovaTablePresModel("ClusterFieldANOVATable"),
  @JsonProperty("cluster-edit-pres-model") clusterEditPresModel("ClusterEdit"),
  @JsonProperty("cluster-description") clusterDescription("ClusterDescription"),
  @JsonProperty("connect-to-data-server-source-result") connectToDataServerSourceResult("ConnectToDataServerSourceResult"),
  @JsonProperty("data-server-connection-return-status") dataServerConnectionReturnStatus("DataServerConnectionReturnStatus"),
  /**
   * These dialog class names add a prefix that the keys lack: "quantitative-color-dialog" pairs
   * with "WebQuantitativeColorDialog", and "save-datasource-dialog" with
   * "WebSaveDatasourceDialog". The three constants are found together by class-name prefix but not
   * by key prefix.
   */
  @JsonProperty("quantitative-color-dialog") quantitativeColorDialog("WebQuantitativeColorDialog"),
  @JsonProperty("categorical-color-dialog") categoricalColorDialog("WebCategoricalColorDialog"),
  @JsonProperty("save-datasource-dialog") saveDatasourceDialog("WebSaveDatasourceDialog"),
  @JsonProperty("border-style-spec") borderStyleSpec("BorderStyleSpec"),
  @JsonProperty("halo-style-spec") haloStyleSpec("HaloStyleSpec"),
  @JsonProperty("marks-color-uber-effects") marksColorUberEffects("MarksColorUberEffects"),
  @JsonProperty("categorical-color-encoding") categoricalColorEncoding("CategoricalColorEncoding"),
  @JsonProperty("categorical-shape-encoding") categoricalShapeEncoding("CategoricalShapeEncoding"),
  @JsonProperty("shape-palette-pres-model") shapePalettePresModel("ShapePalettePresModel"),
  @JsonProperty("shape-palette-pres-models") shapePalettePresModels("ShapePalettePresModels"),
  @JsonProperty("datasource-date-properties") datasourceDateProperties("DataSourceDateProperties"),
  @JsonProperty("date-properties-date-format") datePropertiesDateFormat("DatePropertiesDateFormat"),
  @JsonProperty("date-properties-date-formats") datePropertiesDateFormats("DatePropertiesDateFormats"),
  @JsonProperty("date-properties-calendar-info") datePropertiesCalendarInfo("DatePropertiesCalendarInfo"),
  @JsonProperty("date-properties-calendar-infos") datePropertiesCalendarInfos("DatePropertiesCalendarInfos"),
  @JsonProperty("card") card("Card"),
  @JsonProperty("card-list") cardList("CardList"),
  @JsonProperty("hierarchy-select") hierarchySelect("HierarchySelect"),
  @JsonProperty("hierarchy-select-member") hierarchySelectMember("HierarchySelectMember"),
  @JsonProperty("hierarchy-select-member-list") hierarchySelectMemberList("HierarchySelectMemberList"),
  @JsonProperty("hierarchy-set-default-member") hierarchySetDefaultMember("HierarchySetDefaultMember"),
  @JsonProperty("layer-control-marks-layer") layerControlMarksLayer("LayerControlMarksLayer"),
  @JsonProperty("layer-control-marks-layers") layerControlMarksLayers("LayerControlMarksLayers"),
  @JsonProperty("layer-control-background-style") layerControlBackgroundStyle("LayerControlBackgroundStyle"),
  @JsonProperty("layer-control-background-styles") layerControlBackgroundStyles("LayerControlBackgroundStyles"),
  @JsonProperty("layer-control-background-feature-layer") layerControlBackgroundFeatureLayer("LayerControlBackgroundFeatureLayer"),
  @JsonProperty("layer-control-background-feature-layers") layerControlBackgroundFeatureLayers("LayerControlBackgroundFeatureLayers"),
  @JsonProperty("layer-control-demographics-layer") layerControlDemographicsLayer("LayerControlDemographicsLayer"),
  @JsonProperty("layer-control-widget-pres-model") layerControlWidgetPresModel("LayerControlWidgetPresModel"),
  @JsonProperty("semi-struct-schema") semiStructSchema("SemiStructSchema"),
  @JsonProperty("semi-struct-schema-member") semiStructSchemaMember("SemiStructSchemaMember"),
  @JsonProperty("semi-struct-schema-member-list") semiStructSchemaMemberList("SemiStructSchemaMemberList"),
  @JsonProperty("parameter-edit-info") parameterEditInfo("ParameterEditInfo"),
  @JsonProperty("parameter-edit-dialog") parameterEditDialog("ParameterEditDialog"),
  @JsonProperty("product-parameter-info") productParameterInfo("ProductParameterInfo"),
  @JsonProperty("captioned-datasource-field") captionedDatasourceField("CaptionedDatasourceField"),
  @JsonProperty("captioned-datasource-fields") captionedDatasourceFields("CaptionedDatasourceFields"),
  @JsonProperty("available-default-fields") availableDefaultFields("AvailableDefaultFields"),
  @JsonProperty("available-refreshable-domain-fields") availableRefreshableDomainFields("AvailableRefreshableDomainFields"),
  @JsonProperty("available-single-value-fields") availableSingleValueFields("AvailableSingleValueFields"),
  @JsonProperty("edited-parameter-range-domain") editedParameterRangeDomain("EditedParameterRangeDomain"),
  @JsonProperty("parameter-range-domain") parameterRangeDomain("ParameterRangeDomain"),
  @JsonProperty("parameter-list-domain") parameterListDomain("ParameterListDomain"),
  @JsonProperty("parameter-list-domain-member") parameterListDomainMember("ParameterListDomainMember"),
  @JsonProperty("parameter-list-domain-members") parameterListDomainMembers("ParameterListDomainMembers"),
  @JsonProperty("indexed-domain-member") indexedDomainMember("IndexedDomainMember"),
  @JsonProperty("indexed-domain-members") indexedDomainMembers("IndexedDomainMembers"),
  @JsonProperty("new-indexed-domain-members") newIndexedDomainMembers("NewIndexedDomainMembers"),
  @JsonProperty("parameter-list-domain-diff") parameterListDomainDiff("ParameterListDomainDiff"),
  @JsonProperty("index-range") indexRange("IndexRange"),
  @JsonProperty("index-ranges") indexRanges("IndexRanges"),
  @JsonProperty("categorical-find") categoricalFind("CategoricalFind"),
  @JsonProperty("captioned-data-value") captionedDataValue("CaptionedDataValue"),
  @JsonProperty("selected-value-caption") selectedValueCaption("SelectedValueCaption"),
  @JsonProperty("data-value-caption-list") dataValueCaptionList("DataValueCaptionList"),
  @JsonProperty("range-data-value") rangeDataValue("RangeDataValue"),
  @JsonProperty("parameter-range-data-value") parameterRangeDataValue("ParameterRangeDataValue"),
  @JsonProperty("data-value-range-captions") dataValueRangeCaptions("DataValueRangeCaptions"),
  @JsonProperty("sort-range") sortRange("SortRange"),
  @JsonProperty("sort-range-list") sortRangeList("SortRangeList"),
  @JsonProperty("independent-dimension") independentDimension("IndependentDimension"),
  @JsonProperty("independent-dimensions") independentDimensions("IndependentDimensions"),
  @JsonProperty("attribute-perspective") attributePerspective("AttributePerspective"),
  @JsonProperty("cube-perspective") cubePerspective("CubePerspective"),
  @JsonProperty("attribute-perspectives") attributePerspectives("AttributePerspectives"),
  @JsonProperty("calculated-members-for-editing-presmodel") calculatedMembersForEditingPresmodel("CalculatedMembersForEditingPresModel"),
  @JsonProperty("calculated-member") calculatedMember("CalculatedMember"),
  @JsonProperty("new-calculated-member") newCalculatedMember("NewCalculatedMember"),
  @JsonProperty("updated-calculated-member") updatedCalculatedMember("UpdatedCalculatedMember"),
  @JsonProperty("calculated-members-list") calculatedMembersList("CalculatedMembersList"),
  @JsonProperty("calculated-member-hierarchy-item") calculatedMemberHierarchyItem("CalculatedMemberHierarchyItem"),
  @JsonProperty("calculated-member-hierarchy-list") calculatedMemberHierarchyList("CalculatedMemberHierarchyList"),
  /**
   * Short keys with a suffixed class name appear again: "summary-card" pairs with
   * "SummaryCardPresModel", and "annotation" pairs with "AnnotationPresModel". The plural
   * "annotation-list", however, pairs with "AnnotationList", not with a suffixed plural.
   */
  @JsonProperty("summary-card") summaryCard("SummaryCardPresModel"),
  @JsonProperty("measure-summary") measureSummary("MeasureSummary"),
  @JsonProperty("measure-summary-list") measureSummaryList("MeasureSummaryList"),
  @JsonProperty("annotation") annotation("AnnotationPresModel"),
  @JsonProperty("annotation-list") annotationList("AnnotationList"),
  @JsonProperty("annotation-shape-style") annotationShapeStyle("AnnotationShapeStyle"),
  @JsonProperty("data-source-telemetry") dataSourceTelemetry("DataSourceTelemetry"),
  @JsonProperty("data-source-telemetry-list") dataSourceTelemetryList("DataSourceTelemetryList"),
  @JsonProperty("visual-specification-telemetry") visualSpecificationTelemetry("VisualSpecificationTelemetry"),
  @JsonProperty("visual-specification-telemetry-list") visualSpecificationTelemetryList("VisualSpecificationTelemetryList"),
  @JsonProperty("underlying-data-table") underlyingDataTable("UnderlyingDataTable"),
  @JsonProperty("underlying-data-tables") underlyingDataTables("UnderlyingDataTables"),
  @JsonProperty("underlying-data-table-column") underlyingDataTableColumn("UnderlyingDataTableColumn"),
  @JsonProperty("underlying-data-table-columns") underlyingDataTableColumns("UnderlyingDataTableColumns"),
  @JsonProperty("page-cache-id") pageCacheId("PageCacheID"),
  @JsonProperty("relational-page-cache-id") relationalPageCacheId("RelationalPageCacheID"),
  @JsonProperty("search-results-cache-id") searchResultsCacheId("SearchResultsCacheID"),
  @JsonProperty("page-info") pageInfo("PageInfo"),
  @JsonProperty("row-col-pair") rowColPair("RowColPair"),
  @JsonProperty("top-left-row-col") topLeftRowCol("TopLeftRowCol"),
  @JsonProperty("bot-right-row-col") botRightRowCol("BotRightRowCol"),
  @JsonProperty("row-col-pairs") rowColPairs("RowColPairs"),
  @JsonProperty("table-view-cache-info") tableViewCacheInfo("TableViewCacheInfo"),
  @JsonProperty("table-view-info") tableViewInfo("TableViewInfo"),
  @JsonProperty("table-view-column-info") tableViewColumnInfo("TableViewColumnInfo"),
  @JsonProperty("table-view-columns") tableViewColumns("TableViewColumns"),
  @JsonProperty("table-view-page-item") tableViewPageItem("TableViewPageItem"),
  @JsonProperty("table-view-page-columns") tableViewPageColumns("TableViewPageColumns"),
  @JsonProperty("table-view-page-row") tableViewPageRow("TableViewPageRow"),
  @JsonProperty("table-view-page-rows") tableViewPageRows("TableViewPageRows"),
  @JsonProperty("table-view-page") tableViewPage("TableViewPage"),
  @JsonProperty("annotation-shape-border-style") annotationShapeBorderStyle("AnnotationShapeBorderStyle"),
  @JsonProperty("annotation-shape-stroke-style") annotationShapeStrokeStyle("AnotationShapeStrokeStyle"),
  /**
   * One family moves the suffix between sides: "categorical-bin-editor" pairs with
   * "CategoricalBinEditorPresModel", while "categorical-bin-item-pres-model" pairs with
   * "CategoricalBinItem". The suffix lives only in the class name for the first constant and only
   * in the key for the second.
   */
  @JsonProperty("categorical-bin-editor") categoricalBinEditor("CategoricalBinEditorPresModel"),
  @JsonProperty("categorical-bin-item-pres-model") categoricalBinItemPresModel("CategoricalBinItem"),
  @JsonProperty("categorical-bin-item-pres-models") categoricalBinItemPresModels("CategoricalBinItems"),
  @JsonProperty("measure-picker-field-info") measurePickerFieldInfo("MeasurePickerFieldInfo"),
  @JsonProperty("measure-picker-fields") measurePickerFields("MeasurePickerFields"),
  @JsonProperty("field-sort-order-by-picker") fieldSortOrderByPicker("FieldSortOrderByPicker"),
  @JsonProperty("nested-sort-order-by-picker") nestedSortOrderByPicker("NestedSortOrderByPicker"),
  @JsonProperty("measure-aggregation-info") measureAggregationInfo("MeasureAggregationInfo"),
  @JsonProperty("measure-aggregations") measureAggregations("MeasureAggregations"),
  @JsonProperty("tuple-pair") tuplePair("TuplePair"),
  @JsonProperty("dimension-bound") dimensionBound("DimensionBound"),
  @JsonProperty("perspective-bounds") perspectiveBounds("PerspectiveBounds"),
  @JsonProperty("filter-perspective-info") filterPerspectiveInfo("FilterPerspectiveInfoPresModel"),
  @JsonProperty("table-relevance") tableRelevance("TableRelevance"),
  @JsonProperty("embedding-api-boostrap-pres-model") embeddingApiBoostrapPresModel("EmbeddingApiBootstrap"),
  @JsonProperty("embedding-sheet-info") embeddingSheetInfo("EmbeddingSheetInfo"),
  @JsonProperty("embedding-sheets-info") embeddingSheetsInfo("EmbeddingSheetsInfo"),
  /**
   * The keys say "add-in" while these class names say "Extension":
   * "add-in-registration-pres-model" pairs with "ExtensionRegistrationPresModel". Further down,
   * "add-in-instance-pres-model" keeps "AddInInstance", so the vocabulary is chosen per constant
   * and class-name searches must cover both words.
   */
  @JsonProperty("add-in-registration-pres-model") addInRegistrationPresModel("ExtensionRegistrationPresModel"),
  @JsonProperty("add-in-registration-pres-model-list") addInRegistrationPresModelList("ExtensionRegistrationPresModelList"),
  @JsonProperty("recent-extension-pres-model") recentExtensionPresModel("RecentExtensionPresModel"),
  @JsonProperty("recent-extension-registration-pres-model-list") recentExtensionRegistrationPresModelList("RecentExtensionPresModelList"),
  @JsonProperty("extension-context-menu-item-pres-model") extensionContextMenuItemPresModel("ExtensionContextMenuItemPresModel"),
  @JsonProperty("extension-context-menu-item-pres-model-list") extensionContextMenuItemPresModelList("ExtensionContextMenuItemPresModelList"),
  @JsonProperty("add-in-instance-pres-model") addInInstancePresModel("AddInInstance"),
  @JsonProperty("add-in-locator-pres-model") addInLocatorPresModel("AddInLocator"),
  @JsonProperty("extension-registration-key-pres-model") extensionRegistrationKeyPresModel("ExtensionRegistrationKeyPresModel"),
  @JsonProperty("extension-registration-key-pres-model-list") extensionRegistrationKeyPresModelList("ExtensionRegistrationKeyPresModelList"),
  @JsonProperty("permissions-approval-pres-model") permissionsApprovalPresModel("PermissionsApprovalPresModel"),
  @JsonProperty("permissions-approval-pres-model-list") permissionsApprovalPresModelList("PermissionsApprovalPresModelList"),
  @JsonProperty("add-extension-to-dashboard-cmd-info-pres-model") addExtensionToDashboardCmdInfoPresModel("AddExtensionToDashboardCmdInfoPresModel"),
  @JsonProperty("add-in-environment-pres-model") addInEnvironmentPresModel("AddInEnvironment"),
  @JsonProperty("add-in-dashboard-info-pres-model") addInDashboardInfoPresModel("AddInDashboardInfo"),
  @JsonProperty("add-in-settings-info") addInSettingsInfo("AddInSettingsInfo"),
  @JsonProperty("add-in-bootstrap-info") addInBootstrapInfo("AddInBootstrapInfo"),
  /**
   * "add-in-debug-settings" pairs with "ExtensionDebugSettings", while the constants just above,
   * such as "add-in-bootstrap-info" with "AddInBootstrapInfo", keep "AddIn". Neighbouring
   * declaration order does not imply a shared class-name prefix.
   */
  @JsonProperty("add-in-debug-settings") addInDebugSettings("ExtensionDebugSettings"),
  @JsonProperty("nlp-expression") nlpExpression("NLPExpression"),
  @JsonProperty("nlp-expression-array") nlpExpressionArray("NLPExpressionArray"),
  @JsonProperty("nlp-discourse-preview-array") nlpDiscoursePreviewArray("NLPDiscoursePreviewArray"),
  @JsonProperty("nlp-info-message-and-type") nlpInfoMessageAndType("NLPInfoMessageAndType"),
  @JsonProperty("nlp-categorized-expression") nlpCategorizedExpression("NLPCategorizedExpression"),
  @JsonProperty("nlp-categorized-expression-array") nlpCategorizedExpressionArray("NLPCategorizedExpressionArray"),
  @JsonProperty("phrase") phrase("Phrase"),
  @JsonProperty("phrase-array") phraseArray("PhraseArray"),
  @JsonProperty("suppressed-mode-phrase-array") suppressedModePhraseArray("SuppressedModePhraseArray"),
  @JsonProperty("term") term("Term"),
  @JsonProperty("term-array") termArray("TermArray"),
  @JsonProperty("subterm") subterm("Subterm"),
  @JsonProperty("subterm-array") subtermArray("SubtermArray"),
  @JsonProperty("aggregation-and-filters") aggregationAndFilters("AggregationAndFilters"),
  @JsonProperty("aggregation-and-filters-array") aggregationAndFiltersArray("AggregationAndFiltersArray"),
  @JsonProperty("aggregation-concept") aggregationConcept("AggregationConcept"),
  @JsonProperty("aggregation-concepts") aggregationConcepts("AggregationConcepts"),
  @JsonProperty("nlp-field-list-item") nlpFieldListItem("NLPFieldListItem"),
  @JsonProperty("nlp-field-list") nlpFieldList("NLPFieldList"),
  @JsonProperty("field-widget") fieldWidget("FieldWidget"),
  @JsonProperty("sort-widget") sortWidget("SortWidget"),
  @JsonProperty("limit-widget") limitWidget("LimitWidget"),
  @JsonProperty("categorical-filter-widget") categoricalFilterWidget("CategoricalFilterWidget"),
  @JsonProperty("quantitative-filter-widget") quantitativeFilterWidget("QuantitativeFilterWidget"),
  @JsonProperty("yoy-calc-widget") yoyCalcWidget("YoYCalcWidget"),
  @JsonProperty("refinement-widget") refinementWidget("RefinementWidget"),
  @JsonProperty("field-semantics") fieldSemantics("FieldSemantics"),
  @JsonProperty("field-semantics-array") fieldSemanticsArray("FieldSemanticsArray"),
  @JsonProperty("numeric-values-metadata") numericValuesMetadata("NumericValuesMetadata"),
  @JsonProperty("nlp-numeric-metadata-histogram-bin") nlpNumericMetadataHistogramBin("NLPNumericMetadataHistogramBin"),
  @JsonProperty("nlp-numeric-metadata-histogram-bins") nlpNumericMetadataHistogramBins("NLPNumericMetadataHistogramBins"),
  @JsonProperty("date-values-metadata") dateValuesMetadata("DateValuesMetadata"),
  @JsonProperty("text-values-metadata") textValuesMetadata("TextValuesMetadata"),
  /**
   * The class name drops a key word: "top-text-value" pairs with "TopValue". The surrounding text
   * metadata constants keep "Text", as "text-values-metadata" does with "TextValuesMetadata".
   */
  @JsonProperty("top-text-value") topTextValue("TopValue"),
  @JsonProperty("nlp-text-metadata-top-values") nlpTextMetadataTopValues("NLPTextMetadataTopValues"),
  @JsonProperty("visual-signature-log") visualSignatureLog("VisualSignatureLog"),
  @JsonProperty("nlp-feature-flags") nlpFeatureFlags("NLPFeatureFlags"),
  @JsonProperty("nlp-encoding-item") nlpEncodingItem("NLPEncodingItem"),
  @JsonProperty("nlp-encoding") nlpEncoding("NLPEncoding"),
  @JsonProperty("column-instance") columnInstance("ColumnInstance"),
  @JsonProperty("column-instances") columnInstances("ColumnInstances"),
  @JsonProperty("intended-limit") intendedLimit("IntendedLimit"),
  @JsonProperty("intended-sort") intendedSort("IntendedSort"),
  @JsonProperty("nlp-calculation") nlpCalculation("NLPCalculation"),
  @JsonProperty("nlp-calculations") nlpCalculations("NLPCalculations"),
  @JsonProperty("blueprint-field-instance") blueprintFieldInstance("BlueprintFieldInstance"),
  @JsonProperty("blueprint-dimension-instance") blueprintDimensionInstance("BlueprintDimensionInstance"),
  @JsonProperty("blueprint-measure-instance") blueprintMeasureInstance("BlueprintMeasureInstance"),
  @JsonProperty("blueprint-field-instances") blueprintFieldInstances("BlueprintFieldInstances"),
  @JsonProperty("blueprint-initial-tooltip-field-instances") blueprintInitialTooltipFieldInstances("BlueprintInitialTooltipFieldInstances"),
  @JsonProperty("blueprint-limit") blueprintLimit("BlueprintLimit"),
  @JsonProperty("blueprint-limits") blueprintLimits("BlueprintLimits"),
  @JsonProperty("blueprint-sort") blueprintSort("BlueprintSort"),
  @JsonProperty("blueprint-sorts") blueprintSorts("BlueprintSorts"),
  @JsonProperty("blueprint-filter-range") blueprintFilterRange("BlueprintFilterRange"),
  @JsonProperty("blueprint-filter-values") blueprintFilterValues("BlueprintFilterValues"),
  /**
   * Word order changes between the two strings: "blueprint-relative-filter-date" pairs with
   * "BlueprintFilterRelativeDate". Sorting by class name places it among the other
   * "BlueprintFilter" names, while sorting by key places it apart from them.
   */
  @JsonProperty("blueprint-relative-filter-date") blueprintRelativeFilterDate("BlueprintFilterRelativeDate"),
  @JsonProperty("blueprint-filter") blueprintFilter("BlueprintFilter"),
  @JsonProperty("blueprint-filters") blueprintFilters("BlueprintFilters"),
  @JsonProperty("blueprint-ad-hoc-calculation") blueprintAdHocCalculation("BlueprintAdHocCalculation"),
  @JsonProperty("blueprint-ad-hoc-calculations") blueprintAdHocCalculations("BlueprintAdHocCalculations"),
  @JsonProperty("blueprint-table-calculation") blueprintTableCalculation("BlueprintTableCalculation"),
  @JsonProperty("blueprint-table-calculations") blueprintTableCalculations("BlueprintTableCalculations"),
  @JsonProperty("nlp-datavalue-type") nlpDatavalueType("NLPDataValueType"),
  @JsonProperty("nlp-field-value") nlpFieldValue("NLPFieldValue"),
  @JsonProperty("nlp-value-synonyms") nlpValueSynonyms("NLPValueSynonyms"),
  @JsonProperty("nlp-values-and-value-synonyms") nlpValuesAndValueSynonyms("NLPValuesAndValueSynonyms"),
  @JsonProperty("ncv") ncv("NLPConceptValue"),
  @JsonProperty("ncvs") ncvs("NLPConceptValues"),
  @JsonProperty("nhv") nhv("NLPHierarchicalValue"),
  @JsonProperty("blueprint-filter-range-min") blueprintFilterRangeMin("BlueprintFilterRangeMin"),
  @JsonProperty("blueprint-filter-range-max") blueprintFilterRangeMax("BlueprintFilterRangeMax"),
  @JsonProperty("range-date-filter-active-range-max") rangeDateFilterActiveRangeMax("RangeDateFilterActiveRangeMax"),
  @JsonProperty("range-date-filter-active-range-min") rangeDateFilterActiveRangeMin("RangeDateFilterActiveRangeMin"),
  @JsonProperty("range-date-filter-range-max") rangeDateFilterRangeMax("RangeDateFilterRangeMax"),
  @JsonProperty("range-date-filter-range-min") rangeDateFilterRangeMin("RangeDateFilterRangeMin"),
  @JsonProperty("nhvs") nhvs("NLPHierarchicalValues"),
  /**
   * The class name adds a prefix that the key does not have: "blueprint-filter-value-list" pairs
   * with "NLPBlueprintFilterValueList", while every other blueprint constant above keeps
   * "Blueprint" as its first class-name word.
   */
  @JsonProperty("blueprint-filter-value-list") blueprintFilterValueList("NLPBlueprintFilterValueList"),
  @JsonProperty("individual-date-active-values") individualDateActiveValues("IndividualDateActiveValues"),
  @JsonProperty("individual-date-filter-values") individualDateFilterValues("IndividualDateFilterValues"),
  @JsonProperty("nlp-data-table") nlpDataTable("NLPDataTable"),
  @JsonProperty("nlp-data-row") nlpDataRow("NLPDataRow"),
  @JsonProperty("nlp-data-rows") nlpDataRows("NLPDataRows"),
  @JsonProperty("nlp-table-calculation") nlpTableCalculation("NLPTableCalculation"),
  @JsonProperty("nlp-table-calculations") nlpTableCalculations("NLPTableCalculations"),
  @JsonProperty("nlp-error-info") nlpErrorInfo("NLPErrorInfo"),
  @JsonProperty("rich-text") richText("RichText"),
  @JsonProperty("rich-text-keywords-sublist") richTextKeywordsSublist("RichTextKeywordSubList"),
  @JsonProperty("rich-text-keyword-sublists") richTextKeywordSublists("RichTextKeywordSubLists"),
  @JsonProperty("rich-text-keywords-list") richTextKeywordsList("RichTextKeywordList"),
  @JsonProperty("rich-text-block-style") richTextBlockStyle("RichTextBlockStyle"),
  @JsonProperty("rich-text-content-style") richTextContentStyle("RichTextContentStyle"),
  @JsonProperty("supported-attributes-list-pm") supportedAttributesListPm("SupportedAttributesListPM"),
  @JsonProperty("supported-attributes-map") supportedAttributesMap("SupportedTagToAttributesMap"),
  @JsonProperty("supported-tag-to-attributes-map-pres-model") supportedTagToAttributesMapPresModel("SupportedTagToAttributesMapPM"),
  @JsonProperty("rich-text-editor-configuration") richTextEditorConfiguration("RichTextEditorConfiguration"),
  @JsonProperty("tooltip-options") tooltipOptions("TooltipOptions"),
  @JsonProperty("date-formatting-options") dateFormattingOptions("DateFormattingOptions"),
  @JsonProperty("date-time-formatting") dateTimeFormatting("DateTimeFormatting"),
  @JsonProperty("button-click-command-properties") buttonClickCommandProperties("ButtonClickCommandProperties"),
  @JsonProperty("sort-indicator-state") sortIndicatorState("SortIndicatorState"),
  @JsonProperty("export-as-version-pair") exportAsVersionPair("ExportAsVersionPair"),
  @JsonProperty("export-as-version-list") exportAsVersionList("ExportAsVersionList"),
  @JsonProperty("export-as-version-detail") exportAsVersionDetail("ExportAsVersionDetail"),
  @JsonProperty("export-as-version-detail-list") exportAsVersionDetailList("ExportAsVersionDetailList"),
  @JsonProperty("animation-scenario") animationScenario("AnimationScenario"),
  @JsonProperty("in-sql-relation") inSqlRelation("InSQLRelation"),
  @JsonProperty("in-sql-object") inSqlObject("InSQLObject"),
  @JsonProperty("object-graph-node") objectGraphNode("ObjectGraphNode"),
  @JsonProperty("object-graph-nodes") objectGraphNodes("ObjectGraphNodes"),
  @JsonProperty("object-graph-relationship") objectGraphRelationship("ObjectGraphRelationship"),
  @JsonProperty("object-graph-relationships") objectGraphRelationships("ObjectGraphRelationships"),
  @JsonProperty("relationship-validation-result") relationshipValidationResult("RelationshipValidationResult"),
  @JsonProperty("object-graph") objectGraph("ObjectGraph"),
  @JsonProperty("relationship-node-column") relationshipNodeColumn("RelationshipNodeColumn"),
  @JsonProperty("relationship-node-columns") relationshipNodeColumns("RelationshipNodeColumns"),
  @JsonProperty("relationship-node") relationshipNode("RelationshipNode"),
  @JsonProperty("relationship-nodes") relationshipNodes("RelationshipNodes"),
  @JsonProperty("relationship-editor") relationshipEditor("RelationshipEditor"),
  @JsonProperty("object-commands") objectCommands("ObjectCommands"),
  /**
   * This key mixes case: "table-drag-drop-presModel" has a capital M. Jackson compares enum keys
   * case-sensitively by default, so a payload with "table-drag-drop-presmodel" fails to resolve
   * unless case-insensitive enum matching is turned on in the mapper. The Java name
   * tableDragDropPresmodel uses a lower-case m, so copying the key's casing into valueOf would
   * fail as well.
   */
  @JsonProperty("table-drag-drop-presModel") tableDragDropPresmodel("TableDragDropPresModel"),
  @JsonProperty("geo-entity") geoEntity("GeoEntity"),
  @JsonProperty("geocoding-result") geocodingResult("GeocodingResult"),
  @JsonProperty("heatmap-settings") heatmapSettings("HeatmapSettings"),
  @JsonProperty("mark-column-value") markColumnValue("MarkColumnValue"),
  @JsonProperty("mark-column-value-list") markColumnValueList("MarkColumnValueList"),
  @JsonProperty("explainable-measure") explainableMeasure("ExplainableMeasure"),
  @JsonProperty("explainable-measure-list") explainableMeasureList("ExplainableMeasureList"),
  @JsonProperty("outlier-column-value") outlierColumnValue("OutlierColumnValue"),
  @JsonProperty("outlier-column-value-list") outlierColumnValueList("OutlierColumnValueList"),
  @JsonProperty("mark-explanation-datasource-extra-info") markExplanationDatasourceExtraInfo("MarkExplanationDatasourceExtraInfo"),
  @JsonProperty("mark-explanation-datasource-extra-info-list") markExplanationDatasourceExtraInfoList("MarkExplanationDatasourceExtraInfoList"),
  @JsonProperty("mark-explanation-target-mark") markExplanationTargetMark("MarkExplanationTargetMark"),
  @JsonProperty("percentile-value") percentileValue("PercentileValue"),
  @JsonProperty("percentile-values") percentileValues("PercentileValues"),
  @JsonProperty("mark-target-measure-simple-stats") markTargetMeasureSimpleStats("MarkTargetMeasureSimpleStats"),
  @JsonProperty("mark-target-measure-complex-stats") markTargetMeasureComplexStats("MarkTargetMeasureComplexStats"),
  @JsonProperty("explain-data-pane-pres-model") explainDataPanePresModel("ExplainDataPanePresModel"),
  @JsonProperty("measure-and-number-of-rows-explanation") measureAndNumberOfRowsExplanation("MeasureAndNumberOfRowsExplanation"),
  @JsonProperty("noise-explanation") noiseExplanation("NoiseExplanation"),
  @JsonProperty("null-value-explanation") nullValueExplanation("NullValueExplanation"),
  @JsonProperty("outlier-explanation") outlierExplanation("OutlierExplanation"),
  @JsonProperty("unvisualized-dimension-explanation") unvisualizedDimensionExplanation("UnvisualizedDimensionExplanation"),
  @JsonProperty("unvisualized-measure-explanation") unvisualizedMeasureExplanation("UnvisualizedMeasureExplanation"),
  @JsonProperty("mark-explanation") markExplanation("MarkExplanation"),
  @JsonProperty("mark-explanation-list") markExplanationList("MarkExplanationList"),
  @JsonProperty("mark-explanations") markExplanations("MarkExplanations"),
  @JsonProperty("mark-explanation-extra-info") markExplanationExtraInfo("MarkExplanationExtraInfo"),
  @JsonProperty("mark-explanation-specification") markExplanationSpecification("MarkExplanationSpecification"),
  @JsonProperty("mark-explanation-viz-specification") markExplanationVizSpecification("MarkExplanationVizSpecification"),
  /**
   * Keys that begin with "viz-data-" in this block pair with class names that begin with
   * "ExplainDataVizData", while the earlier "viz-data" pairs with plain "VizData". So
   * deserializing "viz-data" and "viz-data-table" yields constants whose class names differ in
   * their leading words.
   */
  @JsonProperty("viz-data-descriptor") vizDataDescriptor("ExplainDataVizDataDescriptor"),
  @JsonProperty("viz-data-descriptor-list") vizDataDescriptorList("ExplainDataVizDataDescriptorList"),
  @JsonProperty("viz-data-table") vizDataTable("ExplainDataVizDataTable"),
  @JsonProperty("viz-data-tuple") vizDataTuple("ExplainDataVizDataTuple"),
  @JsonProperty("viz-data-tuple-list") vizDataTupleList("ExplainDataVizDataTupleList"),
  @JsonProperty("viz-data-value") vizDataValue("ExplainDataVizDataValue"),
  @JsonProperty("viz-data-value-list") vizDataValueList("ExplainDataVizDataValueList"),
  @JsonProperty("viz-schema-descriptor") vizSchemaDescriptor("ExplainDataVizSchemaDescriptor"),
  @JsonProperty("viz-schema-descriptor-list") vizSchemaDescriptorList("ExplainDataVizSchemaDescriptorList"),
  @JsonProperty("explain-data-viz-feedback") explainDataVizFeedback("ExplainDataVizFeedback"),
  @JsonProperty("explain-data-field-usability") explainDataFieldUsability("ExplainDataFieldUsability"),
  @JsonProperty("explain-data-usability-list") explainDataUsabilityList("ExplainDataUsabilityList"),
  @JsonProperty("base-explain-data-field") baseExplainDataField("BaseExplainDataField"),
  @JsonProperty("considered-fields") consideredFields("ConsideredFields"),
  @JsonProperty("ignored-fields") ignoredFields("IgnoredFields"),
  @JsonProperty("explain-data-learn-more-url") explainDataLearnMoreUrl("ExplainDataLearnMoreUrl"),
  @JsonProperty("explain-data-learn-more-urls") explainDataLearnMoreUrls("ExplainDataLearnMoreUrls"),
  @JsonProperty("acexplain-data-field") acexplainDataField("ACExplainDataField"),
  @JsonProperty("acexplain-data-field-list") acexplainDataFieldList("ACExplainDataFieldList"),
  @JsonProperty("explain-data-field-setting") explainDataFieldSetting("ExplainDataFieldSetting"),
  @JsonProperty("explain-data-field-setting-list") explainDataFieldSettingList("ExplainDataFieldSettingList"),
  @JsonProperty("explain-data-data-source-setting") explainDataDataSourceSetting("ExplainDataDataSourceSetting"),
  @JsonProperty("explain-data-data-source-setting-list") explainDataDataSourceSettingList("ExplainDataDataSourceSettingList"),
  @JsonProperty("explain-data-data-source") explainDataDataSource("ExplainDataDataSource"),
  @JsonProperty("explain-data-data-source-list") explainDataDataSourceList("ExplainDataDataSourceList"),
  @JsonProperty("explain-data-type") explainDataType("ExplainDataType"),
  @JsonProperty("explain-data-type-list") explainDataTypeList("ExplainDataTypeList"),
  @JsonProperty("explain-data-author-control-dialog-pres-model") explainDataAuthorControlDialogPresModel("ExplainDataAuthorControlDialogPresModel"),
  @JsonProperty("explain-data-popup-dialog-pres-model") explainDataPopupDialogPresModel("ExplainDataPopupDialogPresModel"),
  @JsonProperty("explain-data-group-of-similar-cols") explainDataGroupOfSimilarCols("ExplainDataGroupOfSimilarCols"),
  @JsonProperty("explain-data-group-of-similar-cols-list") explainDataGroupOfSimilarColsList("ExplainDataGroupOfSimilarColsList"),
  @JsonProperty("explain-data-field-metadata-pres-model") explainDataFieldMetadataPresModel("ExplainDataFieldMetadataPresModel"),
  @JsonProperty("explain-data-author-control-field-domain") explainDataAuthorControlFieldDomain("ExplainDataAuthorControlFieldDomain"),
  @JsonProperty("unioned-table-info") unionedTableInfo("UnionedTableInfo"),
  @JsonProperty("unioned-table-infos") unionedTableInfos("UnionedTableInfos"),
  @JsonProperty("union-dialog-drag-info-pres-model") unionDialogDragInfoPresModel("UnionDialogDragInfoPresModel"),
  @JsonProperty("import-map-conflict-dialog-pres-model") importMapConflictDialogPresModel("ImportMapConflictDialogPresModel"),
  @JsonProperty("vizclient-bootstrap-primary-data") vizclientBootstrapPrimaryData("VizClientBootstrapPrimaryData"),
  @JsonProperty("vizclient-bootstrap-data") vizclientBootstrapData("VizClientBootstrapData"),
  @JsonProperty("metric-table-calc-info") metricTableCalcInfo("MetricTableCalcInfo"),
  @JsonProperty("metric-calculation-info") metricCalculationInfo("MetricCalculationInfo"),
  @JsonProperty("metric-data-value") metricDataValue("MetricDataValue"),
  @JsonProperty("metric-data-values") metricDataValues("MetricDataValues"),
  @JsonProperty("metric-data-column") metricDataColumn("MetricDataColumn"),
  @JsonProperty("metric-data-columns") metricDataColumns("MetricDataColumns"),
  @JsonProperty("metric-data") metricData("MetricData"),
  @JsonProperty("measure-column") measureColumn("MeasureColumn"),
  @JsonProperty("time-column") timeColumn("TimeColumn"),
  @JsonProperty("metric-categorical-filter") metricCategoricalFilter("MetricCategoricalFilter"),
  @JsonProperty("metric-categorical-filter-list") metricCategoricalFilterList("MetricCategoricalFilters"),
  @JsonProperty("metric-measure-info") metricMeasureInfo("MetricMeasureInfo"),
  /**
   * "metric-measures" pairs with "MetricMeasureInfos", and "metric-timestamps" with
   * "MetricTimestampInfos". Each plural key drops the "info" that its singular sibling keeps, as
   * in "metric-measure-info".
   */
  @JsonProperty("metric-measures") metricMeasures("MetricMeasureInfos"),
  @JsonProperty("metric-timestamp-info") metricTimestampInfo("MetricTimestampInfo"),
  @JsonProperty("metric-timestamps") metricTimestamps("MetricTimestampInfos"),
  @JsonProperty("metrics-error") metricsError("MetricsError"),
  @JsonProperty("metric-selection-data") metricSelectionData("MetricSelectionData"),
  @JsonProperty("recommendations-table-list") recommendationsTableList("RecommendationsTableList"),
  @JsonProperty("ext-svc-auth-failure") extSvcAuthFailure("ExtSvcAuthFailure"),
  @JsonProperty("ext-svc-test-connect-result") extSvcTestConnectResult("ExtSvcTestConnectResult"),
  @JsonProperty("edit-table-dialog-pres-model") editTableDialogPresModel("EditTableDialogPresModel"),
  @JsonProperty("extract-settings-dialog") extractSettingsDialog("ExtractSettingsDialog"),
  @JsonProperty("data-object-with-columns") dataObjectWithColumns("DataObjectWithColumnsPresModel"),
  @JsonProperty("data-object-with-columns-list") dataObjectWithColumnsList("DataObjectWithColumnsList"),
  @JsonProperty("extend-time-series") extendTimeSeries("ExtendTimeSeries"),
  @JsonProperty("connection-name-pres-model") connectionNamePresModel("ConnectionNamePresModel"),
  @JsonProperty("project-node") projectNode("ProjectNode"),
  @JsonProperty("project-nodes-list") projectNodesList("ProjectNodesList"),
  @JsonProperty("publish-data-source-dialog") publishDataSourceDialog("PublishDataSourceDialog"),
  @JsonProperty("publish-menu-item") publishMenuItem("PublishMenuItem"),
  @JsonProperty("publish-menu") publishMenu("PublishMenu"),
  @JsonProperty("analytics-extension-table-info") analyticsExtensionTableInfo("AnalyticsExtensionTableInfo"),
  /**
   * The last constant ends with a semicolon, which closes the list of constants before the field
   * and the constructor. A new constant appended after this one needs a comma here and the
   * semicolon moved to the new last line. Appending at the end leaves every existing ordinal
   * unchanged, while inserting higher up shifts every later ordinal by one.
   */
  @JsonProperty("edit-zone-size-dialog-pres-model") editZoneSizeDialogPresModel("EditZoneSizeDialogPresModel");
  
  /**
   * Holds the class name string given to the constructor. Being final, it is set exactly once for
   * each constant and can't change afterwards. Every constant above passes a string literal, so
   * the field is never null and getClassName() never has to handle a missing value.
   */
  private final String className;
  
  /**
   * Java runs enum constructors only while the enum class initializes, once for each declared
   * constant in declaration order. No other code can create instances or call this constructor.
   * The argument is stored without trimming, checks or case changes, so
   * "CommandsController_CommandLoggingParams" keeps its underscore exactly as written.
   */
  private PresentationModelTypeName(final String className) {
    this.className = className;
  }
  
  /**
   * Returns the string that was stored when the constant was created. It is the same reference on
   * every call, with no copying or allocation. For example, xValues.getClassName() returns
   * "MultiBucket" and errorInfo.getClassName() returns "CalcErrorInfo". This is the only accessor
   * for that string; the JSON key is available only through Jackson and the Java name only through
   * name().
   */
  public String getClassName() {
    return this.className;
  }
 
}
