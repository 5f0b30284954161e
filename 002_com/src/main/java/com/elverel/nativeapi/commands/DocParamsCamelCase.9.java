package com.elverel.nativeapi.commands;

// String constants used as camel-case parameter keys for commands.
public final class DocParamsCamelCase
{
  /**
   * The map service display name.
   * Type: string
   */
  public static final String s_mapServiceDisplayName = "mapServiceDisplayName";

  /**
   * The map service id.
   * Type: string
   */
  public static final String s_mapServiceId = "mapServiceId";

  /**
   * The map service path.
   * Type: string
   */
  public static final String s_mapServicePath = "mapServicePath";

  /**
   * The map service type.
   * Type: string
   */
  public static final String s_mapServiceType = "mapServiceType";

  /**
   * The max label for samples.
   * Type: string
   */
  public static final String s_maxLabel = "maxLabel";

  /**
   * The display name for the measure on the curren agg pane.
   * Type: string
   */
  public static final String s_measureDisplayName = "measureDisplayName";

  /**
   * The measure format string.
   * Type: string
   */
  public static final String s_measureFormatString = "measureFormatString";

  /**
   * The table calculation tooltip for the measure.
   * Type: string
   */
  public static final String s_measureTableCalcTooltip = "measureTableCalcTooltip";

  /**
   * The measuresHeaderName.
   * Type: string
   */
  public static final String s_measuresHeaderName = "measuresHeaderName";

  /**
   * DateValue of exported object
   * Type: string
   */
  public static final String s_metricDateValue = "metricDateValue";

  /**
   * The notification id.
   * Type: string
   */
  public static final String s_notificationId = "notificationId";

  /*
   * Serialized Metric Data Value for exported object
   * Type: string
   */
  public static final String s_serializedMetricDataValue = "metricDataValueSerialized";

  /**
   * The session token.
   * Type: string
   */
  public static final String s_sessionToken = "sessionToken";

  /*
   * DatetimeValue In ticks for exported object
   * Type: string
   */
  public static final String s_metricDateTimeValue = "metricDatetimeValue";

  /*
   * Error message for set-metric-settings callback.
   * Type: string
   */
  public static final String s_metricsErrorMessage = "message";

  /**
   * The min label for samples.
   * Type: string
   */
  public static final String s_minLabel = "minLabel";

  /**
   * The data model description paragraph.
   * Type: string
   */
  public static final String s_modelDescriptionParagraph = "modelDescriptionParagraph";

  /**
   * Mode used to set which page is shown (nav, full reset, or show exception)
   * Type: string (SignInMode_t values)
   */
  public static final String s_modularConnectionDialogSignInMode = "modConnDialogSigninMode";

  /**
   * Mode used to set which page is shown (nav, full reset, or show exception)
   * Type: string (ModularConnectionDialogExceptionMode_t values)
   */
  public  static final String s_modularConnectionDialogExceptionMode = "modConnDialogExceptionMode";

  /**
   * The name template for trend line.
   * Type: string
   */
  public static final String s_nameTemplate = "nameTemplate";

  /**
   * The message to show when data source has negative values.
   * Type: string
   */
  public static final String s_negativeValuesSampleString = "negativeValuesSampleString";

  /**
   * The description of the sort order with nested dimensions.
   * Type: string
   */
  public static final String s_nestedSortDescription = "nestedSortDescription";

  /**
   * The tooltip string for the sort order with nested dimensions.
   * Type: string
   */
  public static final String s_nestedSortDescriptionTooltip = "nestedSortDescriptionTooltip";

  /**
   * The new drill path for undo redo.
   * Type: string
   */
  public static final String s_newDrillPath = "newDrillPath";

  /**
   * The name of the new field folder.
   * Type: string
   */
  public static final String s_newFieldFolderName = "newFieldFolderName";

  /**
   * The display text for new selected field.
   * Type: string
   */
  public static final String s_newSelectedSourceFieldDisplayText = "newSelectedSourceFieldDisplayText";

  /**
   * The unique name of the most recently selected source data source.
   * Type: string
   */
  public static final String s_newSelectedSourceDataSourceName = "newSelectedSourceDataSourceName";

  /**
   * The display text of the most recently selected source data source.
   * Type: string
   */
  public static final String s_newSelectedSourceDataSourceDisplayText = "newSelectedSourceDataSourceDisplayText";

  /**
   * The unique name of the most recently selected data source
   * (Note that spelling mirrors s_newSelectedSourceDataSourceName)
   * Type: string
   */
  public static final String s_newSelectedTargetDataSourceName = "newSelectedTargetDataSourceName";

  /**
   * The display text of the most recently selected data source
   * (Note that spelling mirrors s_newSelectedSourceDataSourceDisplayText)
   * Type: string
   */
  public static final String s_newSelectedTargetDataSourceDisplayText = "newSelectedTargetDataSourceDisplayText";

  /**
   * The new table alias for alias updates
   * Type: string
   */
  public static final String s_newTableAlias = "newTableAlias";

  /**
   * The unformatted value.
   * Type: string
   */
  public static final String s_nonFormattedValue = "unformattedValue";

  /**
   * Old table alias for alias updates
   * Type: string
   */
  public static final String s_oldTableAlias = "oldTableAlias";

  /**
   * The operating system.
   * Type: string
   */
  public static final String s_operatingSystem = "operatingSystem";

  /**
   * The original file path.
   * Type: string
   */
  public static final String s_originalFilePath = "originalFilePath";

  /**
   * The original file version.
   * Type: string
   */
  public static final String s_originalFileVersion = "originalFileVersion";

  /**
   * The pane descriptor key.
   * Type: string
   */
  public static final String s_paneDescriptorKey = "paneDescrKey";

  /**
   * Dataserver parent name.
   * Type: string
   */
  public static final String s_parentName = "parentName";

  /**
   * The parent table for relationship.
   * Type: string
   */
  public static final String s_parentTable = "parentTable";

  /**
   * The parent file path.
   * Type: string
   */
  public static final String s_parentFilePath = "parentFilePath";

  /**
   * The number pattern finder filter string.
   * Type: string
   */
  public static final String s_patternFilterString = "patternFilterString";

  /**
   * The pending calculated field name.
   * Type: string
   */
  public static final String s_pendingCalcName = "pendingCalcName";

  /**
   * The percentiles string of quartiles
   * Type: string
   */
  public static final String s_percentilesString = "percentilesString";

  /**
   * Project description.
   * Type: string
   */
  public static final String s_projectDescription = "projectDescription";

  /**
   * Project id.
   * Type: string
   */
  public static final String s_projectId = "projectId";

  /**
   * Project name.
   * Type: string
   */
  public static final String s_projectName = "projectName";

  /**
   * The property name
   * Type: string
   */
  public static final String s_propertyName = "propertyName";

  /**
   * The proposed name
   * Type: string
   */
  public static final String s_proposedName = "proposedName";

  /**
   * The published name
   * Type: string
   */
  public static final String s_publishedName = "publishedName";

  /**
   * The published URL
   * Type: string
   */
  public static final String s_publishedURL = "publishedUrl";

  /**
   * The quick filter card title caption
   * Type: string
   */
  public static final String s_quickFilterTitleCaption = "quickFilterTitleCaption";

  /**
   * The range max string used in range mode
   * Type: string
   */
  public static final String s_rangeMaxStr = "maxValue";

  /**
   * The range min string used in range mode
   * Type: string
   */
  public static final String s_rangeMinStr = "minValue";

  /**
   * The range step string used in range mode
   * Type: string
   */
  public static final String s_rangeStepStr = "stepValue";

  /**
   * The range diff string used to show difference in range mode
   * Type: string
   */
  public static final String s_rangeDiffStr = "diffValue";

  /**
   * The recovered file path
   * Type: string
   */
  public static final String s_recoveredFilePath = "recoveredFilePath";

  /**
   * The reference line or band ID
   * Type: string
   */
  public static final String s_referenceLineSpecificationId = "referenceLineId";

  /**
   * The URL to the Tableau documentation page describing Cardinality and Driver Settings.
   * Type: string
   */
  public static final String s_relationshipEditorCardinalityURL = "cardinalityUrl";

  /**
   * The URL to the Tableau documentation page describing how to edit relationships.
   * Type: string
   */
  public static final String s_relationshipEditorEditRelationshipURL = "editRelationshipUrl";

  /**
   * Text seen on relative date filter prompt.
   * Type: string
   */
  public static final String s_relativeDateFilterText = "relativeDateFilterText";

  /**
   * Text seen by the user when a field is invalid in the refreshable parameter domain editor.
   * Type: string
   */
  public static final String s_refreshableParameterDomainFieldError = "refreshableParameterDomainFieldError";

  /**
   * Text for the replace field prompt.
   * Type: string
   */
  public static final String s_replaceFieldPrompt = "replaceFieldPrompt";

  /**
   * The repository revision
   * Type: string
   */
  public static final String s_repositoryRevision = "repositoryRevision";

  /**
   * The right join expression formula
   * Type: string
   */
  public static final String s_rightJoinExpressionFormula =
          "rightJoinExpressionFormula";

  /**
   * The right join expression
   * Type: string
   */
  public static final String s_rightJoinExpression = "rightJoinExpression";

  /**
   * The root path
   * Type: string
   */
  public static final String s_rootPath = "rootPath";

  /**
   * Partial runtime path to animation data store.
   * Type: string
   */
  public static final String s_runtimeAnimationDatastore = "runtimeAnimationDatastore";

  /**
   * Partial runtime path to render input data store.
   * Type: string
   */
  public static final String s_runtimeRenderInputDatastore = "runtimeRenderInputDatastore";

  /**
   * Partial runtime path to layout input data store.
   * Type: string
   */
  public static final String s_runtimeLayoutInputDatastore = "runtimeLayoutInputDatastore";

  /**
   * Partial runtime path to the VTL.
   * Type: string
   */
  public static final String s_runtimeVTL = "runtimeVtl";

  /**
   * Partial runtime path to the data store updater.
   * Type: string
   */
  public static final String s_runtimeDatastoreUpdater = "runtimeDatastoreUpdater";

  /**
   * The Sample Data String
   * Type: string
   */
  public static final String s_sampleDataString = "sampleData";

  /**
   * The selected map service id
   * Type: string
   */
  public static final String s_selectedMapServiceId = "selectedMapServiceId";

  /**
   * The selected map service name
   * Type: string
   */
  public static final String s_selectedMapServiceName = "selectedMapServiceName";

  /**
   * The selected map service URL
   * Type: string
   */
  public static final String s_selectedMapServiceURL = "selectedMapServiceUrl";

  /**
   * VizImageUploader: Session Storage Id
   * Type: string
   */
  public static final String s_sessionStorageId = "sessionStorageId";

  /**
   * The semantic model rpc message.
   * Type: string
   */
  public static final String s_semanticModelRPCMsg = "semanticModelRpcMsg";

  /**
   * The IDs of schedules to be added to a recurring flow.
   * Type: string
   */
  public static final String s_scheduleIDs = "scheduleIds";

  /**
   * The schema field icon resource
   * Type: string
   */
  public static final String s_schemaFieldIconResource = "fieldIconRes";

  /**
   * The screen name.
   * Type: string
   */
  public static final String s_screenName = "screenName";

  /**
   * VizImageUploader: Script command
   * Type: string (ScriptCommand enum)
   */
  public static final String s_scriptCommand = "command";

  /**
   * Selected value (alias or value).
   * Type: string
   */
  public static final String s_selectedValue = "selectedValue";

  /**
   * Name of the shape.
   * Type: string
   */
  public static final String s_shapeName = "shapeName";

  /**
   * The sheet ID
   * Type: string
   */
  public static final String s_sheetId = "sheetId";

  /**
   * The show data formatted table id used for automation
   * Type: string
   */
  public static final String s_showDataFormattedTable = "showDataFormattedTable";

  /**
   * The show data table id used for automation
   * Type: string
   */
  public static final String s_showDataTable = "showDataTable";

  /**
   * The show data table caption used for automation
   * Type: string
   */
  public static final String s_showDataTableCaption = "showDataTableCaption";

  /**
   * The show data table card header id used for automation
   * Type: string
   */
  public static final String s_showDataTableId = "showDataTableId";

  /**
   * Key of simple bind style command
   * Type: string
   */
  public static final String s_simpleCommand = "simpleCommand";

  /**
   * The LUID of the site.
   * Type: string
   */
  public static final String s_siteLuid = "siteLuid";

  /**
   * Caption for sort mode
   */
  public static final String s_sortModeCaption = "sortModeCaption";

  /**
   * The source datasource name. Used for data edits / hint blend
   * Type: string
   */
  public static final String s_sourceDatasourceName = "sourceDatasourceName";

  /**
   * The source name. Used for data edits
   * Type: string
   */
  public static final String s_sourceName = "sourceName";

  /**
   * The source text
   * Type: string
   */
  public static final String s_sourceText = "sourceText";

  /**
   * The special value text
   * Type: string
   */
  public static final String s_specialValueText = "specialValueText";

  /**
   * Used to identify static image viz.
   * Type: String
   */
  public static final String s_staticImage = "staticImage";

  /**
   * File path to static assets for pre-caching.
   * Type: String
   */
  public static final String s_staticAssetsPath = "staticAssetsPath";

  /**
   * The Story Point Base
   * Type: string
   */
  public static final String s_storyPointBase = "storyPointBase";

  /**
   * The Story Point Caption
   * Type: string
   */
  public static final String s_storyPointCaption = "storyPointCaption";

  /**
   * The storyboard container
   * Type: string
   */
  public static final String s_storyboard = "storyboard";

  /**
   * The styled label
   * Type: string
   */
  public static final String s_styledLabel = "styledLabel";

  /**
   * The summary caption string of summary panel
   * Type: string
   */
  public static final String s_summaryCaption = "summaryCaption";

  /**
   * The field names used for quartile calculations
   * Type: string
   */
  public static final String s_summaryField = "summaryField";

  /**
   * SVG image to display in thumbnail of a Favorites Panel card
   * Type: String (serialized SVG XML)
   */
  public static final String s_sVGImage = "svgImage";

  /**
   * The synonym name existed in the data source
   * Type: string
   */
  public static final String s_synonym = "synonym";

  /**
   * The table range of a particular sheet
   * Type: string
   */
  public static final String s_tableRange = "tableRange";

  /**
   * The new table alias for unions
   * Type: string
   */
  public static final String s_tableAliasForUnion = "tableAliasForUnion";

  /**
   * The current Tableau server
   * Type: string
   */
  public static final String s_tableauServer = "tableauServer";

  /**
   * The port number for first Tableau Server instance
   * Type: string
   */
  public static final String s_tableauServerPort = "tableauServerPort";

  /**
   * The Tableau version.
   * Type: string
   */
  public static final String s_tableauVersion = "tableauVersion";

  /**
   * The table filter in the spatial calculations dialog
   * Type: string
   */
  public static final String s_tableFilter = "tableFilter";

  /**
   * The table filter prompt in the spatial calculations dialog
   * Type: string
   */
  public static final String s_tableFilterPrompt = "tableFilterPrompt";

  /**
   * The tags label.
   * Type: string
   */
  public static final String s_tagsLabel = "tagsLabel";

  /**
   * The target
   * Type: string
   */
  public static final String s_target = "target";

  /**
   * The target datasource name. Used for hint blend
   * Type: string
   */
  public static final String s_targetDatasourceName = "targetDatasourceName";

  /**
   * Title for a data set which will be used in accessors for UI automation
   * Type: string
   */
  public static final String s_tableTitle = "tableTitle";

  /**
   * The telemetry environment for event measurement
   * Type: string
   */
  public static final String s_telemetryEnvironment = "telemetryEnvironment";

  /**
   * The Thumb Nail group name.
   * Type: string
   */
  public static final String s_thumbnailGroup = "thumbnailGroup";

  /**
   * The Thumb Nail URI.
   * Type: string
   */
  public static final String s_thumbnailURI = "thumbnailUri";

  /**
   * The thumbnail user.
   * Type: string
   */
  public static final String s_thumbnailUser = "thumbnailUser";

  /**
   * The time format.
   * Type: string
   */
  public static final String s_timeFormat = "timeFormat";

  /**
   * The Timestamp Display Name.
   * Type: string
   */
  public static final String s_timestampDisplayName = "timestampDisplayName";

  /**
   * The Timestamp Format String.
   * Type: string
   */
  public static final String s_timestampFormatString = "timestampFormatString";

  /**
   * The Trace Id for the session
   * Type: string
   */
  public static final String s_traceId = "traceId";

  /**
   * The trend line error description string
   * Type: string
   */
  public static final String s_trendLineErrorString = "trendLineErrorString";

  /**
   * The trend line model formula text
   * Type: string
   */
  public static final String s_trendLineModelFormula = "trendLineModelFormula";

  /**
   * The union table name
   * Type: string
   */
  public static final String s_unionedTableName = "unionedTableName";

  /**
   * The updated timestamp
   * Type: string
   */
  public static final String s_updatedAt = "updatedAt";

  /**
   * The URL preview string.
   * Type: string
   */
  public static final String s_urlPreview = "urlPreview";

  /**
   * The string associated with an URL entry
   * Type: string
   */
  public static final String s_uRLString = "urlString";

  /**
   * The test for a URL
   * Type: string
   */
  public static final String s_uRLTest = "urlTest";

  /**
   * The URL prompt validation message
   * Type: string
   */
  public static final String s_uRLValidationMessage = "urlValidationMessage";

  /**
   * The URL used to point to help information about Data Values.
   * Type: string
   */
  public static final String s_uRLDataValuesLearnMore = "urlDataValuesLearnMore";

  /**
   * Oauth user name.
   * Type: string
   */
  public static final String s_oAuthUserName = "oauthUsername";

  /**
   * The XSRF token
   * Type: string
   */
  public static final String s_xsrfToken = "xsrfToken";

  /**
   * The help URL for the object graph.
   * Type: string
   */
  public static final String s_objectGraphHelpURL = "objectGraphHelpUrl";

  /**
  * the opaque user identifier in empty context (user is not signed in)
  * Type: string
  */

  public static final String s_userIdentifier="userIdentifier";

  /**
   * the users LUID in workgroup var context.
   * Type: string
   */
  public static final String s_userLuid="userLuid";

  /**
   * The verified unformatted value.
   * Type: string
   */
  public static final String s_verifiedNonFormattedValue = "verifiedUnformattedValue";

  /**
   * The version name.
   * Type: string
   */
  public static final String s_versionName = "versionName";

  /**
   * The version name for REST.
   * Type: string
   */
  public static final String s_versionNameRest = "versionNameRest";

  /**
   * The view data dialog title.
   * Type: string
   */
  public static final String s_viewDataDialogTitle = "viewDataDialogTitle";

  /**
   * The view data table caption.
   * Type: string
   */
  public static final String s_viewDataTableCaption = "viewDataTableCaption";

  /**
   * The view data table id.
   * Type: string
   */
  public static final String s_viewDataTableId = "viewDataTableId";

  /**
   * The object name
   * Type: string
   */
  public static final String s_objectName = "objectName";

  /**
   * The object override message
   * Type: string
   */
  public static final String s_objectOverrideMessage = "objectOverrideMessage";

  /**
   * The override schema.
   * Type: string
   */
  public static final String s_overrideSchema = "overrideSchema";

  /**
   * A validation message to give the user.
   * Type: string
   */
  public static final String s_validationMessage = "validationMessage";

  /**
   * Operating system used on the client device.
   * Type: string
   */
  public static final String s_platform = "platform";

  /**
   * The workbook full path
   * Type: string
   */
  public static final String s_workbookFullPath = "workbookFullPath";

  /**
   * The workbook id.
   * Type: string
   */
  public static final String s_workbookId = "workbookId";

  /**
   * The UTC timestamp indicating the last time the workbook content was modified
   * Type: string
   */
  public static final String s_workbookLastEditedAtTime = "workbookLastEditedAtTime";

  /**
   * The URL the workbook is published as.
   * Type: string
   */
  public static final String s_workbookPublishedAsUrl = "workbookPublishedAsUrl";

  /**
   * The workbook Vizportal id.
   * Type: string
   */
  public static final String s_workbookVizportalId = "workbookVizportalId";

  /**
   * The workgroup session id
   * Type: string
   */
  public static final String s_workgroupSessionId = "workgroupSessionId";

  /**
   * The window title.
   * Type: string
   */
  public static final String s_windowTitle = "windowTitle";

  /**
   * The zone name
   * Type: string
   */
  public static final String s_zoneName = "zoneName";

  /**
   * The base param
   * Type: string
   */
  public static final String s_zoneParam = "zoneParam";

  /**
   * The serialized xml
   * Type: string
   */
  public static final String s_serializedXML = "serializedXml";


  /**
   * The copy data
   * Type: string
   */
  public static final String s_zoneCopyData = "zoneCopyData";

  /**
   * The zone friendly name
   * Type: string
   */
  public static final String s_zoneFriendlyName = "zoneFriendlyName";

  /**
   * The type string of the zone
   * Type: string
   */
  public static final String s_zoneTypeString = "zoneTypeString";

  /**
   * Error string intended for user.
   * Type: string
   */
  public static final String s_dataAlertErrorText = "dataAlertErrorText";


  /**
   * Type of dashboard that impacted data source belong to
   * Type: string
   */
  public static final String s_dSSubClass = "dsSubClass";

  /**
   * Impacted datasources names encoded in json string
   * Type: string
   */
  public static final String s_datasourceNames = "datasourceNames";

  /**
   * DebugInformationDialog's Commandline
   * Type: string
   */
  public static final String s_dbgCommandLine = "debugCommandLine";

  /**
   * The path to the TabLog
   * Type: string
   */
  public static final String s_dbgLogPath = "debugLogPath";

  /**
   * The detected OS version
   * Type: string
   */
  public static final String s_dbgOSVersion = "debugOsVersion";

  /**
   * The user name.
   * Type: string
   */
  public static final String s_dbgUserName = "debugUsername";

  /**
   * Error message
   * Type: string
   */
  public static final String s_errorMsg = "errorMessage";


  /**
   * ErrorInfo stack trace.
   * Type: string
   */
  public static final String s_errorStackTrace = "errorStackTrace";

  /**
   * Error string
   * Type: string
   */
  public static final String s_errorStr = "errorString";

  /**
   * Event message
   * Type: string
   */
  public static final String s_eventMessage = "eventMessage";

  /**
   * Event timestamp
   * Type: string
   */
  public static final String s_eventTimestamp = "eventTimestamp";

  /**
   * Factors string
   * Type: string
   */
  public static final String s_factorsString = "factorsStr";


  /**
   * The formatted family name.
   * Type: string
   */
  public static final String s_formattedFamilyName = "formattedFamilyName";

  /**
   * The function signature.
   * Type: string
   */
  public static final String s_functionSignature = "funcSig";

  /**
   * The function tooltip.
   * Type: string
   */
  public static final String s_functionTooltip = "funcTooltip";

  /**
   * The raw help contents.
   * Type: string
   */
  public static final String s_helpContents = "helpContents";

  /**
   * The map attribution text
   * Type: string
   */
  public static final String s_mapAttributionText = "mapAttributionText";

  /**
   * The second map attribution text
   * Type: string
   */
  public static final String s_mapAttributionText2 = "mapAttributionText2";

  /**
   * The font size of the map attribution texts.
   * Type: string
   */
  public static final String s_mapAttributionTextSize = "mapAttributionTextSize";

  /**
   * The URL to which the map attribution link should open.
   * Type: string
   */
  public static final String s_mapAttributionUrl = "mapAttributionUrl";

  /**
   * The URL to which the second map attribution link should open.
   * Type: string
   */
  public static final String s_mapAttributionUrl2 = "mapAttributionUrl2";

  /**
   * The layer displayed in the map.
   * Type: string
   */
  public static final String s_mapLayerRequest = "mapLayerRequest";


  /**
   * The map server key
   * Type: string
   */
  public static final String s_mapServerKey = "mapServerKey";

  /**
   * The selected map server
   * Type: string
   */
  public static final String s_mapTileServer = "mapTileServer";

  /**
   * The map tile server url.
   * Type: string
   */
  public static final String s_mapTileUrl = "mapTileUrl";

  /**
   * The full map tile URL (server plus, optionally, the short code)
   * Type: string
   */
  public static final String s_mapFullTileUrl = "mapFullTileUrl";

  /**
   * The pane type.
   * Type: string
   */
  public static final String s_paneType = "paneType";

  /**
   * Percentages string
   * Type: string
   */
  public static final String s_percentagesString = "percentagesStr";

  /**
   * The error message returned while publishing.
   * Type: string
   */
  public static final String s_publishErrorMessage = "publishErrorMessage";

  /**
   * The path to the tde file.
   * Type: string
   */
  public static final String s_tdePath = "tdePath";

  /**
   * The current component name
   * Type: string
   */
  public static final String s_uIAutomationComponentName = "uiAutomationComponentName";

  /**
   * The end time
   * Type: string
   */
  public static final String s_uIAutomationEndTime = "uiAutomationEndTime";

  /**
   * The current measure name
   * Type: string
   */
  public static final String s_uIAutomationName = "uiAutomationName";

  /**
   * The start time
   * Type: string
   */
  public static final String s_uIAutomationStartTime = "uiAutomationStartTime";

  /**
   * The current measurements value
   * Type: string
   */
  public static final String s_uIAutomationValue = "uiAutomationValue";

  /**
   * The WMS server connection name
   * Type: string
   */
  public static final String s_wMSConnectionName = "wmsConnectionName";

  /**
   * WMS connection name, used to send previous name for reconnection logic.
   * Type: string
   */
  public static final String s_wMSOldConnectionName = "wmsOldConnectionName";

  /**
   * The WMS server url
   * Type: string
   */
  public static final String s_wMSServerUrl = "wmsServerUrl";

  /**
   * The allowed datasources arrays
   * Type: string
   */
  public static final String s_allowedDataSourcesByName = "allowedDataSourcesByName";

  /**
   * The build number for the product installation
   * Type: string
   */
  public static final String s_aboutBuildVersion = "aboutBuildVersion";


  /**
   * The list of action fields.
   * Type: string
   */
  public static final String s_actionFields = "actionFields";

   /**
   * A '.' delimited version triplet.
   * Type: string
   */
  public static final String s_appAboutVersion="appAboutVersion";

  /**
   * The branch name of source code that created the application binary
   * Type: string
   */
  public static final String s_appBuildBranchName = "appBuildBranchName";

  /**
   * The complete build number of the application
   * Type: string
   */
  public static final String s_appBuildVersion = "appBuildVersion";

  /**
   * A '.' delimited triplet string (major.minor.maint) representation of a version number
   * Type: string
   */
  public static final String s_appExternalVersion = "appExternalVersion";

  /**
   * The application name
   * Type: string
   */
  public static final String s_appName = "appName";

  /**
   * The "Product Version" triplet
   * Type: string
   */
  public static final String s_appProductVersion = "appProductVersion";

  /**
  * The original file version of the viz.
  * Type: string
  */
  public static final String s_originalVersion = "originalVersion";

  /**
   * Special caption to indicate 'at the level'.
   * Type: string
   */
  public static final String s_atTheLevelSpecialCaption = "atTheLevelSpecialCaption";

  /**
   * The terms used in the autocomplete popup actions.
   * Type: string
   */
  public static final String s_autoCompleteCalc = "acCalc";

  /**
   * The CSV file path
   * Type: string
   */
  public static final String s_cSVPath = "csvPath";

  /**
   * The command namespace
   * Type: string
   */
  public static final String s_commandNamespace = "commandNamespace";

  /**
   * Condition that is applies for a measures table calculation.
   * Type: string
   */
  public static final String s_condition = "condition";
  /**
   * Summary of the condition for a measures table calculation.
   * Type: string
   */
  public static final String s_conditionSummary = "conditionSummary";

  /**
   * A confirmation to display to the user.
   * Type: string
   */
  public static final String s_confirmationMsg = "confirmationMsg";

  /**
   * The dashboard type.
   * Type: string
   */
  public static final String s_dashboardTypeText = "dashboardType";

  /**
   * The datasource file name
   * Type: string
   */
  public static final String s_datasourceFileName = "datasourceFileName";

  // The decimal mark
  public static final String s_decimalMark = "decimalMark";

  /**
   * The short info text displayed in the dialog, e.g. in the overview pane
   * of the setup dialog.
   */
  public static final String s_dialogShortInfoText = "dialogShortInfoText";


  /**
   * The info text to display below the title
   * Type: string
   */
  public static final String s_dialogInfoText = "dialogInfoText";

  /**
   * The info text
   * Type: string
   */
  public static final String s_infoText = "infoText";

  // The dropdown title
  public static final String s_dropdownTitle = "dropdownTitle";

  /**
   * The ending local file path
   */
  public static final String s_dstPath = "dstPath";

  /**
   * Special caption to indicate 'end selection'
   * Type: string
   */
  public static final String s_endSelectionCaption = "endSelectionCaption";

  /**
   * The error dialog title
   * Type: string
   */
  public static final String s_errorDialogTitle = "errorDialogTitle";

  /**
   * The error help link url for the dialog
   * Type: string
   */
  public static final String s_errorHelpLink = "errorHelpLink";

  /**
   * The short error message for the dialog
   * Type: string
   */
  public static final String s_errorShortMessage = "errorShortMessage";

  /**
   * The filter search query
   * Type: string
   */
  public static final String s_filterSearchQuery = "filterSearchQuery";

  /**
   * The help path to support function syntax
   */
  public static final String s_functionHelp = "functionHelp";

  /**
   * The URL for the gallery api
   * Type: string
   */
  public static final String s_galleryApiURL = "galleryApiUrl";

  /**
   * The edition of the Product to filter gallery content with
   * Type: string
   */
  public static final String s_galleryProductEdition = "galleryProductEdition";

  /**
   * The language code of the product to filter gallery content with
   * Type: string
   */
  public static final String s_galleryProductLanguageCode = "galleryProductLanguageCode";

  /**
   * The URL of the Gallery website.
   * Type: string
   */
  public static final String s_galleryWebsiteURL = "galleryWebsiteUrl";

  /**
   * The URL root for IPG extensions
   */
  public static final String s_iPGExtensionsRootUrl = "ipgExtensionsRootUrl";

  /**
   * The help paths to show on the error page
   * Type: string ( [name,url] pairs)
   */
  public static final String s_issueHelperLinks = "issueHelperLinks";

  /**
   * Specialized units for large distances.
   * Type: string
   */
  public static final String s_largeUnitDisplay = "largeUnitDisplay";

  /**
   * The learn more help link.
   */
  public static final String s_learnMoreHelpLink = "learnMoreHelpLink";

  /**
   * The main help link to show in the dialog
   * Type: string
   */
  public static final String s_helpLink = "helpLink";

   // The text of the help link
  public static final String s_helpLinkText= "helpLinkText";

  /**
   * The limit of a measures table calculation.
   * Type: string
   */
  public static final String s_limit = "limit";

  /**
   * The limit summary of a measures table calculation.
   * Type: string
   */
  public static final String s_limitSummaryStr = "limitSummary";

  /**
   * The raw URL for a specified link
   * Type: string
   */
  public static final String s_uRLAddress = "urlAddress";

  /**
   * The name of the units when we need to specify the units on the scale readout.
   * Type: string
   */
  public static final String s_mapScaleReadoutUnit = "mapScaleReadoutUnit";

  /**
   * The measures dimension name
   * Type: string
   */
  public static final String s_measureDimension = "measuresDimension";

  /**
   * The HTTP mime type
   * Type: string
   */
  public static final String s_mimeType = "mimeType";

  /**
   * The notification message.
   * Type: string
   */
  public static final String s_notificationMsg = "notificationMsg";

  /**
   * The title of the document that is launched from a link (for example, the help window).
   * Type: string
   */
  public static final String s_pageTitle = "pageTitle";

  /**
   * The summary string for a "match by pattern" filter
   * Type: string
   */
  public static final String s_patternSummary = "patternSummary";

  /**
   * Query task graph task parameters
   * Type: string
   */
  public static final String s_queryDetails = "queryDetails";

  /**
   * The reference line id of a reference line card.
   * Type: string
   */
  public static final String s_referenceLineId = "refLineId";

  /**
   * the reference line paired spec id
   */
  public static final String s_referenceLinePairedId = "refLinePairedId";

  /**
   * Localized text to be prefixed to a string or used to replace a string
   * Type: string
   */
  public static final String s_replaceText = "replaceText";
  /**
   * Special caption to indicate 'restart every'
   * Type: string
   */
  public static final String s_restartEverySpecialCaption = "restartEverySpecialCaption";

  // The root
  public static final String s_root = "root";

  /**
   * The summary string to describe a current field selection
   * Type: string
   */
  public static final String s_selectionSummary = "selectionSummary";


  /**
   * The "raw" key string for a sheet-level attribute.
   * Type: string
   */
  public static final String s_sheetAttributeKey = "baseSheetAttributeKey";

  /**
   * The sheet attribute value string in "raw" format.
   * Type: string
   */
  public static final String s_sheetAttributeValue = "baseSheetAttributeValue";

  /**
   * Specialized units for small distances.
   * Type: string
   */
  public static final String s_smallUnitDisplay = "smallUnitDisplay";

  /**
   * Datasource used for data blend (similar to targetDatasourceName)
   * Type: string
   */
  public static final String s_sourceCaption = "sourceCaption";

  /**
   * The starting local file path
   * Type: string
   */
  public static final String s_srcPath = "srcPath";

  /**
   * Special caption to indicate 'start selection'
   * Type: string
   */
  public static final String s_startSelectionCaption = "startSelectionCaption";
  /**
   * The subtitle string.
   * Type: string
   */
  public static final String s_subtitle = "subtitle";

  /**
  * The Tableau server site name
  * Type: string
  */
  public static final String s_tableauServerSiteName = "tableauServerSiteName";

  /**
   * Datasource used for data blend (similar to sourceDatasourceName)
   * Type: string
   */
  public static final String s_targetCaption = "targetCaption";

  /**
   * The local thumbnail path
   * Type: string
   */
  public static final String s_thumbnailPath = "thumbnailPath";

  /**
   * The verboseName for shelves.
   * Type: string
   */
  public static final String s_verboseName = "verboseName";

  /**
   * The view id
   */
  public static final String s_viewId = "viewId";

  /**
   * Sheet luid if the sheet is a views sheet
   */
  public static final String s_sheetLuid = "sheetLuid";

  /**
  * warning1.
  * Type: string
  */

  public static final String s_warning1 = "warning1";

  /**
  * warning2.
  * Type: string
  */

  public static final String s_warning2 = "warning2";

  /**
   * The error message for the create calculation clear behavior fixed value dialog.
   */
   public static final String s_clearBehaviorFixedValueErrorMessage = "clearBehaviorFixedValueErrorMessage";

   /**
    * The 'refresh_token' returned by sign in
    */
   public static final String s_refreshToken="refresh_token";

   /**
    * The 'token_type' returned by sign in
    */
   public static final String s_tokenType="token_type";

   /**
    * The 'xsrf_token' returned by sign in
    */
   public static final String s_xSRFToken="xsrf_token";

  // The axis subtitle
  public static final String s_axisSubtitle = "axisSubtitle";

  // The axis title
  public static final String s_axisTitle = "axisTitle";

  // The data value of the tick mark origin
  public static final String s_tickMarkOriginDataValue = "tickMarkOriginDataValue";

  // The data value of the tick mark origin without time
  public static final String s_tickMarkOriginDataValueNoTime = "tickMarkOriginDataValueNoTime";

  // The data value of the tick mark spacing
  public static final String s_tickMarkSpacingDataValue = "tickMarkSpacingDataValue";

  /**
   * The Extract button string used in the embedded web view mode dialog.
   */
   public static final String s_extractActionLocalized = "extractActionLocalized";

  /**
   * The URL where the extract will be sourced for the embedded connection dialog.
   */
   public static final String s_extractSource = "extractSource";


  /**
   * The parameter for saving file contents.
   */
   public static final String s_fileContents = "fileContents";

  /**
   * The file path to save an image to.
   */
   public static final String s_saveImagePath = "saveImagePath";

  /**
   * The UID of a widget
   */
   public static final String s_widgetUID = "widgetUniqueId";

  /**
   * Display string for the date properties of a selected data value.
   */
   public static final String s_datePropertiesDisplayText = "datePropertiesDisplayText";

   /**
    * Helper text for the use of date properties.
    */
   public static final String s_datePropertiesHelperText = "datePropertiesHelperText";

  /**
  * Name of Event
  */
  public static final String s_eventName = "eventName";

  /**
   * ED exception type.
   * Type: string
   */

  public static final String s_exceptionType = "exceptionType";

  /**
   * Search placeholder text
   * Type: string
   */
  public static final String  s_searchPlaceholder = "searchPlaceholder";

  /**
   * Target version for data migration
   * Type: string
   */
  public static final String s_targetVersion = "targetVersion";

  /**
   * End-user-visible string for the data value of a mark.
   * Type: string
   */
  public static final String s_dataValueDisplayString = "dataValueDisplayString";

  /**
   * The end user visible string for mark domain
   */
  public static final String s_domainString = "domainString";

  /**
   * The raw string for the data value of a mark
   */
  public static final String s_rawDataValueString = "rawDataValueString";

  /**
   * The end user visible title of a rich text dialog
   */
  public static final String s_richTextDialogTitle = "richTextDialogTitle";

  /**
   * The content of a rich text dialog
   */
  public static final String s_richTextContent = "richTextContent";

  /**
   * The default content of a rich text dialog (used if reset is clicked).
   */
  public static final String s_richTextDefaultContent = "richTextDefaultContent";

  /**
   * Mark size as string (for rich text dialog).
   */
  public static final String s_markSizeAsString = "markSizeAsString";

  /**
   * Units label (for rich text dialog).
   */
  public static final String s_unitsLabel = "unitsLabel";


  /** The email address */
  public static final String s_emailAddress = "emailAddress";

  /** The first name */
  public static final String s_firstName = "firstName";

  /** The last name */
  public static final String s_lastName = "lastName";

  // Summary card captions and statistics
  public static final String s_summaryCardAvg = "summaryCardAvg";
  /**
   * Callers compiled against these public static final String constants have the value inlined, so
   * changing any value here requires recompiling every class that reads it.
   */
  public static final String s_summaryCardCaption = "summaryCardCaption";
  public static final String s_summaryCardCount = "summaryCardCount";
  public static final String s_summaryCardKurtosis = "summaryCardKurtosis";
  public static final String s_summaryCardMax = "summaryCardMax";
  public static final String s_summaryCardMedian = "summaryCardMedian";
  public static final String s_summaryCardMin = "summaryCardMin";
  /**
   * Only the first and third quartiles have keys here. No "summaryCardQuart2" constant exists in
   * this class.
   */
  public static final String s_summaryCardQuart1 = "summaryCardQuart1";
  public static final String s_summaryCardQuart3 = "summaryCardQuart3";
  public static final String s_summaryCardSkewness = "summaryCardSkewness";
  public static final String s_summaryCardStdev = "summaryCardStdev";
  public static final String s_summaryCardSum = "summaryCardSum";

  /**
   * Title to display in the trend line dialog.
   * Type: string.
   */
  public static final String s_trendLineDialogTitle = "trendLineDialogTitle";

  /**
   * Labels for each trend type.
   * Type: string.
   */
  public static final String s_linearFitTypeLabel = "linearFitTypeLabel";
  /**
   * Each fit type label value is the constant name without its "s_" prefix, all ending in
   * "FitTypeLabel". Each key is distinct, so one dialog parameter map can carry all five labels at
   * once.
   */
  public static final String s_logFitTypeLabel = "logFitTypeLabel";
  public static final String s_expFitTypeLabel = "expFitTypeLabel";
  public static final String s_powerFitTypeLabel = "powerFitTypeLabel";
  public static final String s_polynomialFitTypeLabel = "polynomialFitTypeLabel";

  /**
   * Labels for trend line settings checkboxes.
   * Type: string.
   */
  public static final String s_excludeColorLabel = "excludeColorLabel";
  /**
   * Each checkbox label value is the constant name without its "s_" prefix, except the tooltip key
   * on the last line of this group.
   */
  public static final String s_enableConfidenceBandsLabel = "enableConfidenceBandsLabel";
  public static final String s_forceInterceptZeroLabel = "forceInterceptZeroLabel";
  public static final String s_enableInstantAnalyticsLabel = "enableInstantAnalyticsLabel";
  /**
   * The value is the singular "enableTooltipLabel", while the constant name says "Tooltips". Code
   * that looks up this key by its literal string must use the singular form.
   */
  public static final String s_enableTooltipsLabel = "enableTooltipLabel";

  /**
   * The version to translate the workbook content according to.
   * Type: string.
   */
  public static final String s_exportAsVersionValue = "exportAsVersionValue";

  /**
   * The display value of the version to export as.
   * Type: string.
   */
  public static final String s_exportAsVersionDisplayValue = "exportAsVersionDisplayValue";

  /**
   * The friendly name of the version to export as.
   * Type: string.
   */
  public static final String s_exportAsVersionFriendlyName = "exportAsVersionFriendlyName";

  /**
   * The mapbox style id
   * Type: string.
   */
  public static final String s_mapboxStyleId = "mapboxStyleId";

  /**
   * The mapbox url.
   * Type: string.
   */
  public static final String s_mapboxUrl = "mapboxUrl";

  /**
   * The mapbox username.
   * Type: string.
   */
  public static final String s_mapboxUsername = "mapboxUsername";

  /**
   * The mapbox error message.
   * Type: string.
   */
  public static final String s_mapboxErrorMessage = "mapboxErrorMessage";

  /**
   * Old style name.
   * Type: string
   */
  public static final String s_mapboxOldStyleName = "mapboxOldStyleName";

  /**
   * The selected style.
   * Type: string
   */
  public static final String s_mapboxSelectedStyle = "mapboxSelectedStyle";

  /**
   * The style name.
   * Type: string.
   */
  public static final String s_mapboxStyleName = "mapboxStyleName";

  /**
   * Mapbox access token
   * Type: string
   */
  public static final String s_mapboxAccessToken = "mapboxAccessToken";

  /**
   * Base url
   * Type: string
   */
  public static final String s_mapboxBaseUrl = "mapboxBaseUrl";

  /**
   * Style url
   * Type: string
   */
  public static final String s_mapboxStyleUrl = "mapboxStyleUrl";

  /**
   * Style JSON url
   * Type: string
   */
  public static final String s_mapboxStyleJsonUrl = "mapboxStyleJsonUrl";

  /**
   * Text to show when filtering the map codes for languages.
   * Type: string
   */
  public static final String s_mapCodeFilterKeyword = "mapCodeFilterKeyword";

  /**
   * The map code.
   * Type: string
   */
  public static final String s_mapCode = "mapCode";

  /**
   * Text to show when filtering languages in property dialog.
   * Type: string
   */
  public static final String s_mapLanguageCodePropertyKeyword = "mapLanguageCodePropertyKeyword";

  /**
   * Stores the specified language code.
   * Type: string
   */
  public static final String s_mapLanguageCode = "mapLanguageCode";

  /**
   * The request url for the data source
   * Type: string
   */
  public static final String s_mapDataRequestUrl = "mapDataRequestUrl";

  /**
   * The color ramp for map data.
   * Type: string
   */
  public static final String s_mapDataColorRamp = "mapDataColorRamp";

  /**
   * The layer for map data to be inserted above
   * Type: string
   */
  public static final String s_mapDataInsertAbove = "mapDataInsertAbove";

  /**
   * The opacity for imported layer
   * Type: string
   */
  public static final String s_mapDataOpacity = "mapDataOpacity";

  /**
   * The name of the layer for the data
   * Type: string
   */
  public static final String s_mapDataSourceLayer = "mapDataSourceLayer";

  /**
   * NLP: Graph ID
   * Type: string
   */
  public static final String s_nLPGraphId = "nlpGraphId";

  /**
   * NLP: Parent Graph ID
   * Type: string
   */
  public static final String s_nLPParentGraphId = "nlpParentGraphId";

  /**
   * NLP: TDS LUID
   * Type: string
   */
  public static final String s_nLPTdsLuid = "nlpTdsLuid";

  /**
   * NLP: Field Concept Key
   * Type: string
   */
  public static final String s_nLPFieldConceptKey = "nlpFieldConceptKey";

  /**
   * NLP: Label
   * Type: string
   */
  public static final String s_nLPFieldLabel = "nlpFieldLabel";

  /**
   * NLP: Data Value String
   * Type: string
   */
  public static final String s_nLPDataValueString = "nlpDatavalueString";

  /**
   * NLP: Object Name
   * Type: string
   */
  public static final String s_nLPObjectName = "nlpObjectName";

  /**
   * NLP: Folder
   * Type: string
   */
  public static final String s_nLPFolderName = "nlpFolderName";

  /**
   * NLP: Schema
   * Type: string
   */
  public static final String s_nLPSchemaCaption = "nlpSchemaCaption";

  /**
   * NLP: Current Synonym
   * Type: string
   */
  public static final String s_nLPCurrentSynonym = "nlpCurrentSynonym";

  /**
   * NLP: Previous Synonym
   * Type: string
   */
  public static final String s_nLPPreviousSynonym = "nlpPreviousSynonym";

  // The aggregation concept id in the natural language processing events
  public static final String s_aggregationConceptId = "aggregationConceptId";

}
