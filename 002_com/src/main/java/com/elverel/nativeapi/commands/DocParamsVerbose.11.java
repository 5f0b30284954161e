package com.elverel.nativeapi.commands;

/**
 * Each field holds a fixed string key, and the field name is only a handle for it. Many values do
 * not follow their names in case, spelling or suffix. Code that needs a key must therefore read
 * the constant and never build the string from the field name. Every field is a static final
 * String set from a literal, so the compiler copies its value into each class that reads it. A
 * changed value takes effect in another class only once that class is compiled again. Renaming a
 * field leaves the key unchanged, while editing a value changes the key everywhere the constant is
 * read. String comparison in Java is case-sensitive, so a change of letter case here makes a
 * different key.
 */
public final class DocParamsVerbose {

  /**
   * These three keys sit above the first section banner, and that banner does not describe them.
   */
  public static final String s_joinDescriptions = "joinDescriptions";
  public static final String s_fileTableInfo = "fileTableInfo";
  public static final String s_joinEdit = "joinEdit";
  ////////////////////
  // VDS Commands - Connect to dialog
  // //////////////////
  public static final String s_openPaneItemPresModel = "openPaneItemPresModel";
  /**
   * "openPaneItems" and "openPaneItemsPresModel" are two separate keys, and the singular
   * "openPaneItemPresModel" just above is a third. One dropped or added letter selects a different
   * key with no compile error, so pick the constant by its exact name.
   */
  public static final String s_openPaneItems = "openPaneItems";
  public static final String s_openPaneItemsPresModel = "openPaneItemsPresModel";
  // //////////////////
  // VDS Commands - Tableau (all windows) UI
  // /////////////////
  // Containers & Layout
  public static final String s_card = "card";
  public static final String s_cardList = "cardList";
  public static final String s_formatControl = "formatControl";
  public static final String s_formatContainer = "formatContainer";
  public static final String s_formatPane = "formatPane";
  public static final String s_formatSection = "formatSection";
  public static final String s_collapsibleSection = "collapsibleSection";
  public static final String s_compositeContainer = "compositeContainer";
  public static final String s_unitContainer = "unitContainer";
  public static final String s_tabGroup = "tabGroup";
  public static final String s_tab = "tab";
  // Controls
  public static final String s_textControl = "textControl";
  public static final String s_numericControl = "numericControl";
  public static final String s_colorControl = "colorControl";
  public static final String s_toggleControl = "toggleControl";
  /**
   * The field is named for a selector control, but its key is "enumStringStyle" and does not
   * follow the "...Control" pattern of the keys around it. Searching the values for
   * "selectorControl" finds nothing.
   */
  public static final String s_selectorControl = "enumStringStyle";
  public static final String s_buttonControl = "buttonControl";

  ////////////////////
  // VDS Commands - Tableau (all windows)
  ////////////////////

  public static final String s_aliasesPresModel = "aliasesPresModel";
  public static final String s_clearAliasesPresModel = "clearAliasesPresModel";
  public static final String s_newAliasesPresModel = "newAliasesPresModel";
  public static final String s_aliasPresModel = "aliasPresModel";
  public static final String s_aliasItem = "aliasItem";
  public static final String s_duplicateAliasItem = "duplicateAliasItem";
  public static final String s_aliasList = "aliasList";
  public static final String s_aliasResultItem = "aliasResultItem";
  public static final String s_aliasResultList = "aliasResultList";
  public static final String s_aliasResults = "aliasResults";
  public static final String s_editSetDialogPresModel = "editSetDialogPresModel";
  public static final String s_confirmationPresModel = "confirmationPresModel";
  public static final String s_notificationPresModel = "notificationPresModel";
  /**
   * The field name writes "DataSource", while the key writes "Datasource" with a lowercase s. The
   * saved data source keys further down do the same.
   */
  public static final String s_retargetDataSourceDialogPresModel = "retargetDatasourceDialogPresModel";
  public static final String s_sharedFilterPresModel = "sharedFilterPresModel";
  public static final String s_sharedFilterWorksheetInfo = "sharedFilterWorksheetInfo";
  public static final String s_sharedFilterWorksheetInfoList = "sharedFilterWorksheetInfoList";
  public static final String s_fieldPickerTreePresModel = "fieldPickerTreePresModel";
  public static final String s_fieldPickerTreePresModelSource = "fieldPickerTreePresModelSource";
  public static final String s_fieldPickerTreePresModelTarget = "fieldPickerTreePresModelTarget";
  public static final String s_enumeratedSetDialogPresModel = "enumeratedSetDialogPresModel";
  /**
   * The key carries a "PresModel" suffix that the field name lacks. s_serverConnectStatus below
   * maps to "serverConnectionStatus", so in both the name is shorter than the key.
   */
  public static final String s_errorInfo = "errorInfoPresModel";
  public static final String s_serverConnectStatus = "serverConnectionStatus";
  public static final String s_getFilterItemsResponse = "getFilterItemsResponse";
  public static final String s_filterSearchResponse = "filterSearchResponse";
  public static final String s_filterSearchWithIndexResponse = "filterSearchWithIndexResponse";
  public static final String s_filterShowChildrenResponse = "filterShowChildrenResponse";
  public static final String s_infoDialogPresModel = "infoDialogPresModel";
  public static final String s_tableOptionsPresModel = "tableOptionsPresModel";

  ////////////////////
  // VDS Commands - Client Info Window (about dialog)
  ////////////////////

  public static final String s_clientInfoPresModel = "clientInfoPresModel";
  public static final String s_tableauFileInfoPresModel = "tableauFileInfoPresModel";
  public static final String s_debuggingInfoPresModel = "debuggingInfoPresModel";
  public static final String s_runningThreadInfoPresModel = "runningThreadInfoPresModel";
  public static final String s_aboutDialogInfoPresModel = "aboutDialogInfoPresModel";

  ////////////////////
  // VDS Commands - Connect to Dialog
  ////////////////////
  public static final String s_connectToDialogPresModel = "connecttoDialogPresModel";

  ////////////////////
  // VDS Commands - Data Catalog Window
  ////////////////////

  public static final String s_dataCatSharedPanelData = "dataCatSharedPanelData";

  /**
   * The key writes "Ui" where the field name writes "UI". Likewise the automation, WMS and DQW
   * keys lower-case letters that are capitals in their field names.
   */
  public static final String s_hybridUIShowcasePresModel = "hybridUiShowcasePresModel";

  ///////////////////
  // VDS Commands - DQW Panel
  ///////////////////
  public static final String s_dQWPanelPresModel = "dqwPanelPresModel";

  //////////////////
  // VDS Commands - Workbook analyzer Dialog
  //////////////////
  public static final String s_workbookAnalyzerDialogPresModel = "workbookAnalyzerDialogPresModel";

  //////////////////
  // VDS Commands - Stored procedure parameter input dialog
  //////////////////
  public static final String s_storedProcedureParamsDialogPresModel = "storedProcedureParamsDialogPresModel";
  /**
   * The field name ends in "PresModel" but this key does not, unlike the dialog key above it.
   */
  public static final String s_storedProcedureBooleanValuesLocaleDataPresModel = "storedProcedureBooleanValuesLocaleData";

  //////////////////
  // VDS Commands - Alternate federation engine dialog
  //////////////////
  public static final String s_alternativeFederationEngineDialogPresModel = "alternativeFederationEngineDialogPresModel";

  //////////////////
  // VDS Commands - Custom SQL Dialog
  //////////////////
  public static final String s_customSqlDialogPresModel = "customSqlDialogPresModel";

  // /////////////////
  // // VDS Commands - Image Dialog
  // /////////////////
  public static final String s_imageObjectConfigDialogPresModel = "imageObjectConfigDialogPresModel";

  // /////////////////
  // // VDS Commands - Story Actions Dialog
  // /////////////////
  public static final String s_insertFieldItem = "insertFieldItemPresModel";
  /**
   * The plural key is "insertFieldItems", not the singular key "insertFieldItemPresModel" with an
   * "s" added, so neither can be derived from the other.
   */
  public static final String s_insertFieldItems = "insertFieldItems";

  public static final String s_actionListDialogPresModel = "actionListDialogPresModel";
  public static final String s_filterActionDialogPresModel = "filterActionDialogPresModel";
  /**
   * In this group the short field names s_filterSection, s_actionNameSection and
   * s_runActionOnSection map to keys ending in "PresModel". s_targetSheetsSection and
   * s_sourceSheetsSection keep "Section" in their keys.
   */
  public static final String s_filterSection = "filterSectionPresModel";
  public static final String s_filterSectionDropdownFieldItemPresModel =
      "filterSectionDropdownFieldItemPresModel";
  public static final String s_filterSectionDropdownFieldItemsForSource =
      "filterSectionDropdownFieldItemsForSource";
  public static final String s_filterSectionDropdownFieldItemsForTarget =
      "filterSectionDropdownFieldItemsForTarget";
  public static final String s_targetFieldsMappingDataPresModel =
      "targetFieldsMappingDataPresModel";
  /**
   * The key keeps the plural spelling "Datas" exactly. It differs from
   * "targetFieldsMappingDataPresModel" above only in its ending.
   */
  public static final String s_targetFieldsMappingDatas =
      "targetFieldsMappingDatas";
  public static final String s_filterSectionExistingFieldTargetMappingPresModel =
      "filterSectionExistingFieldTargetMappingPresModel";
  public static final String s_filterSectionExistingFieldTargetMappings =
      "filterSectionExistingFieldTargetMappings";
  public static final String s_filterSectionExistingFieldSourceMappingPresModel =
      "filterSectionExistingFieldSourceMappingPresModel";
  public static final String s_filterSectionExistingFieldSourceMappings =
      "filterSectionExistingFieldSourceMappings";
  public static final String s_filterSectionDatasourcePresModel =
      "filterSectionDatasourcePresModel";
  public static final String s_filterSectionDatasources = "filterSectionDatasources";
  public static final String s_filterSectionSourceDatasources =
      "filterSectionSourceDatasources";
  public static final String s_addOrUpdateFieldParamsPresModel =
      "addOrUpdateFieldParamsPresModel";
  public static final String s_actionNameSection = "actionNamePresModel";
  public static final String s_runActionOnSection = "runActionOnPresModel";
  public static final String s_targetSheetsSection = "targetSheetsSection";
  public static final String s_sourceSheetsSection = "sourceSheetsSection";
  public static final String s_actionsDialogWrapperPresModel =
      "actionsDialogWrapperPresModel";
  public static final String s_actionSheetListItem = "actionSheetListItem";
  public static final String s_actionSheetListItems = "actionSheetListItems";
  public static final String s_actionSheetList = "actionSheetList";
  public static final String s_goToSheetActionDialogPresModel =
      "goToSheetActionDialogPresModel";
  public static final String s_highlightActionDialogPresModel =
      "highlightActionDialogPresModel";
  public static final String s_urlActionDialogPresModel =
      "urlActionDialogPresModel";
  public static final String s_urlValidationInfo =
      "urlValidationInfoPresModel";
  public static final String s_updateActionCommonParamsPresModel =
      "updateActionCommonParamsPresModel";
  public static final String s_updateNavActionParamsPresModel =
      "updateNavActionParamsPresModel";
  public static final String s_updateFilterActionParamsPresModel =
      "updateFilterActionParamsPresModel";
  public static final String s_updateHighlightActionParamsPresModel =
      "updateHighlightActionParamsPresModel";
  public static final String s_updateUrlActionParamsPresModel =
      "updateUrlActionParamsPresModel";
  public static final String s_updateSourceParamsPresModel =
      "updateSourceParamsPresModel";
  public static final String s_updateTargetParamsPresModel =
      "updateTargetParamsPresModel";
  public static final String s_initialSqlDialogPresModel =
      "initialSqlDialogPresModel";
  public static final String s_useCustomLayoutDialogPresModel =
      "useCustomLayoutDialogPresModel";
  public static final String s_menuConfiguration =
      "menuConfiguration";
  public static final String s_menuIcon =
      "menuIcon";
  public static final String s_menuAnnotation =
      "menuAnnotation";
  public static final String s_menuItem =
      "menuItem";
  public static final String s_menuItemModels =
      "menuItemModels";
  public static final String s_defaultTextFormat =
      "defaultTextFormat";

  // Map Server Dialog
  public static final String s_mapboxServerInfoPresModel = "mapboxServerInfoPresModel";
  public static final String s_mapboxMapSource = "mapboxMapSource";
  public static final String s_rasterMapSource = "rasterMapSource";
  public static final String s_wMSServerInfoPresModel = "wmsServerInfoPresModel";
  public static final String s_mapServiceItem = "mapServiceItem";
  public static final String s_mapServicesList = "mapServicesList";
  public static final String s_mapServiceEditDialogPresModel = "mapServiceEditDialogPresModel";
  public static final String s_mapServicesDialogPresModel = "mapServicesDialogPresModel";
  public static final String s_mapLayersPane = "mapLayersPane";
  public static final String s_mapLayerSettings = "mapLayerSettings";
  public static final String s_mapStyle = "mapStyle";
  public static final String s_mapStyles = "mapStyles";
  public static final String s_mapFeatureLayerGroup = "mapFeatureLayerGroup";
  public static final String s_mapFeatureLayerGroups = "mapFeatureLayerGroups";
  public static final String s_mapDataLayer = "mapDataLayer";
  public static final String s_mapDataLayers = "mapDataLayers";
  public static final String s_mapDataLayerAreaType = "mapDataLayerAreaType";
  public static final String s_mapDataLayerAreaTypes = "mapDataLayerAreaTypes";
  public static final String s_mapDataLayerPalette = "mapDataLayerPalette";
  public static final String s_mapDataLayerPalettes = "mapDataLayerPalettes";

  public static final String s_modularConnectionDialogPresModel =
      "modularConnectionDialogPresModel";
  /**
   * The key ends in "DialogPresModel" although the field name ends in "Dialog".
   */
  public static final String s_editAliasesDialog = "editAliasesDialogPresModel";
  public static final String s_customSplitPresModel = "customSplitPresModel";

  // Page setup stuff
  public static final String s_pageSetup = "pageSetup";

  ////////////////////
  // VDS Commands - Calendar Date Picker
  ////////////////////
  public static final String s_calendarDateOptions = "calendarDateOptions";

  ////////////////////
  // VDS Commands - Connectiondropdown in worksheet
  ////////////////////

  public static final String s_joinTableInfo = "joinTableInfo";
  public static final String s_joinTableInfos = "joinTableInfos";
  public static final String s_joinClause = "joinClause";
  public static final String s_joinClauses = "joinClauses";
  public static final String s_objectModelRelationshipClauses = "objectModelRelationshipClauses";
  public static final String s_joinValidationResult = "joinValidationResult";
  public static final String s_parameterInfo = "parameterInfo";
  public static final String s_joinOnCalcInfo = "joinOnCalcInfo";
  public static final String s_relateOnCalcs = "relateOnCalcs";
  public static final String s_connectionSummary = "connectionSummary";
  public static final String s_connectionSummaries = "connectionSummaries";
  public static final String s_topLevelConnectionDescription = "topLevelConnectionDescription";
  public static final String s_connectionSchemaVisibility = "connectionSchemaVisibility";
  public static final String s_dataConnectionTableViewMessages = "dataConnectionTableViewMessages";
  public static final String s_textTransformScript = "textTransformScript";
  public static final String s_fieldMapping = "fieldMapping";
  public static final String s_fieldMappingData = "fieldMappingData";
  public static final String s_fieldMappingDataVector = "fieldMappingDataVector";
  public static final String s_frameFinder = "frameFinder";
  public static final String s_sheetLinkFieldMapping = "sheetLinkFieldMapping";

  public static final String s_goToWorksheetTooltipPresModel = "goToWorksheetTooltipPresModel";
  public static final String s_dataSourceDropdown = "dataSourceDropdown";
  /**
   * These keys write "datatab" as one lowercase word where the field names write "DataTab". The
   * item key also drops the "PresModel" suffix of its field name.
   */
  public static final String s_dataTabDataSourceHeaderItemPresModel = "datatabDataSourceHeaderItem";
  public static final String s_dataTabDataSourceHeaderItems = "datatabDataSourceHeaderItems";
  public static final String s_dataTabDataSourceHeader = "datatabDataSourceHeader";
  public static final String s_connectionDropdown = "connectionDropdown";

  public static final String s_unionInfo = "unionInfo";
  public static final String s_unionTableInfo = "unionTableInfo";
  public static final String s_unionTableInfos = "unionTableInfos";

  /**
   * The key writes "Pbunion" where the field name has "PBUnion". The singular and plural keys
   * differ only in the trailing "s".
   */
  public static final String s_connectionPBUnionInfo = "connectionPbunionInfo";
  public static final String s_connectionPBUnionInfos = "connectionPbunionInfos";

  public static final String s_activityEvent = "activityEvent";

  // UI automation
  public static final String s_uIAutomation = "uiAutomation";
  public static final String s_uIAutomationIndex = "uiAutomationIndex";
  public static final String s_uIAutomationIndexList = "uiAutomationIndexList";
  public static final String s_uIAutomationComponentInfo = "uiAutomationComponentInfo";
  public static final String s_uIAutomationComponentInfoList = "uiAutomationComponentInfoList";

  // Geometry
  public static final String s_geometry = "geometry";
  public static final String s_multiPoint = "multiPoint";
  public static final String s_multiLine = "multiLine";
  public static final String s_multiPolygon = "multiPolygon";
  public static final String s_polygon = "polygon";
  public static final String s_polygonList = "polygonList";
  public static final String s_line = "line";
  public static final String s_lineList = "lineList";

  // Tabbed authentication
  public static final String s_tabbedAuthentication = "tabbedAuthentication";
  public static final String s_tabbedAuthenticationTabInfo = "tabbedAuthenticationTabInfo";
  public static final String s_tabbedAuthenticationTabInfos = "tabbedAuthenticationTabInfos";

  // Geographic search
  public static final String s_geographicSearchCandidate = "geographicSearchCandidate";
  public static final String s_geographicSearchCandidateList = "geographicSearchCandidateList";
  public static final String s_geographicSearchResults = "geographicSearchResults";

  // Param registry
  public static final String s_paramInfo = "paramInfo";
  public static final String s_paramInfos = "paramInfos";
  public static final String s_paramNamespaceInfo = "paramNamespaceInfo";
  public static final String s_paramNamespaceInfos = "paramNamespaceInfos";
  public static final String s_paramRegistryInfo = "paramRegistryInfo";

  public static final String s_fieldPicker = "fieldPicker";

  public static final String s_editDataServerConnection = "editDataServerConnection";

  public static final String s_imagesEdit = "imagesEdit";
  public static final String s_backgroundImage = "backgroundImage";
  public static final String s_backgroundImages = "backgroundImages";
  public static final String s_predicate = "predicate";
  public static final String s_predicates = "predicates";
  public static final String s_imagesEditResult = "imagesEditResult";
  public static final String s_sortDialogPresModel = "sortDialogPresModel";
  /**
   * In this table calculation group the field names are abbreviated and the keys are not.
   * s_tableCalc maps to "tableCalculationPresModel" and s_tableCalcs to
   * "tableCalculationPresModels", one letter apart. The keys from s_cumulative to s_custom end in
   * "TableCalcPresModel", while s_ordering and s_referenceOptions put "tableCalc" first.
   */
  public static final String s_compoundTableCalc = "compoundTableCalculationPresModel";
  public static final String s_tableCalc = "tableCalculationPresModel";
  public static final String s_tableCalcs = "tableCalculationPresModels";
  public static final String s_tableCalcIdentifier = "tableCalcIdentifier";
  public static final String s_nestedTableCalcInfo = "nestedTableCalcInfo";
  public static final String s_nestedTableCalcInfos = "nestedTableCalcInfos";
  public static final String s_ordering = "tableCalcOrderingPresModel";
  public static final String s_cumulative = "cumulativeTableCalcPresModel";
  public static final String s_referenceOptions = "tableCalcReferenceOptionsPresModel";
  public static final String s_difference = "differenceTableCalcPresModel";
  public static final String s_window = "windowTableCalcPresModel";
  public static final String s_percentTotal = "percentTotalTableCalcPresModel";
  public static final String s_rank = "rankTableCalcPresModel";
  public static final String s_custom = "customTableCalcPresModel";

  ////////////////////
  // VDS Commands - Web Data Source Window
  ////////////////////
  public static final String s_webDataUrl = "webDataUrl";
  public static final String s_visitedWebDataConnectors = "visitedWebDataConnectors";
  public static final String s_webDataSessionUrls = "webDataSessionUrls";
  public static final String s_webDataUrls = "webDataUrls";

  ////////////////////
  // VDS Commands - Other commands
  ////////////////////
  public static final String s_describeField = "describeField";

  ////////////////////
  // VDS Commands - View Data
  ////////////////////

  // Show data dialog
  public static final String s_showDataPresModel = "showDataPresModel";
  public static final String s_showDataTableIdWithCaptionPresModel =
      "showDataTableIdWithCaption";
  /**
   * The list keys in this group drop "PresModel" even though the field names keep it. For example,
   * s_showDataTableIdWithCaptionPresModelList maps to "showDataTableIdWithCaptionList".
   */
  public static final String s_showDataTableIdWithCaptionPresModelList =
      "showDataTableIdWithCaptionList";
  public static final String s_viewDataDialogTableIdWithCaptionPresModel =
      "viewDataDialogTableIdWithCaption";
  public static final String s_viewDataDialogTableIdWithCaptionPresModelList =
      "viewDataDialogTableIdWithCaptionList";
  /**
   * "dataTablePresModel" and "dataTablePresModels" differ by one letter. s_summaryTablePresModels
   * below has no singular counterpart in this class.
   */
  public static final String s_dataTablePresModel = "dataTablePresModel";
  public static final String s_dataTablePresModels = "dataTablePresModels";
  public static final String s_summaryTablePresModels = "summaryTablePresModels";
  public static final String s_showDataTableColumnPresModel = "showDataTableColumnPresModel";
  public static final String s_showDataTableColumnPresModels = "showDataTableColumnPresModels";

  // view data dialog
  public static final String s_viewDataDialogPresModel = "viewDataDialogPresModel";
  public static final String s_viewDataDialogTabPresModel = "viewDataDialogTabPresModel";
  public static final String s_viewDataColumnValuesPresModel = "viewDataColumnValuesPresModel";
  public static final String s_viewDataColumnValuesPresModels = "viewDataColumnValuesPresModels";
  public static final String s_viewDataTablePagePresModel = "viewDataTablePagePresModel";

  ////////////////////
  // VDS Commands - Extract History Window
  ////////////////////
  public static final String s_extractHistoryPresModel = "extractHistoryPresModel";
  /**
   * The field name has "PresModel" but the item key is plain "extractHistoryItem".
   */
  public static final String s_extractHistoryItemPresModel = "extractHistoryItem";
  public static final String s_extractHistoryList = "extractHistoryList";

  ////////////////////
  // VDS Commands - Formatting
  ////////////////////
  public static final String s_dataProviderPresModel = "dataProviderPresModel";
  public static final String s_formatItem = "formatItem";
  public static final String s_formatItemList = "formatItemList";

  ////////////////////
  // VDS Commands - modeling window
  ////////////////////
  public static final String s_statsAnalyticSpec = "statsAnalyticSpec";
  /**
   * The cluster keys depart from their field names. s_clusterSpec maps to "clusteringSpec",
   * s_clusterUnit to plain "cluster" and s_clusterUnits to "clusterUnitPresModels". The ANOVA keys
   * write "Anova".
   */
  public static final String s_clusterSpec = "clusteringSpec";
  public static final String s_clusterResults = "clusterResults";
  public static final String s_clusterUnit = "cluster";
  public static final String s_clusterUnits = "clusterUnitPresModels";
  public static final String s_clusterFieldANOVA = "clusterFieldAnova";
  public static final String s_clusterFieldANOVATable = "clusterFieldAnovaTablePresModel";
  public static final String s_clusterEdit = "clusterEditPresModel";
  public static final String s_clusterDescription = "clusterDescription";

  ////////////////////
  // VDS Commands - start page window
  ////////////////////
  public static final String s_connectToDataServerSourceResult =
      "connectToDataServerSourceResult";
  public static final String s_dataServerConnectionReturnStatus =
      "dataServerConnectionReturnStatus";

  ////////////////////
  // VDS Commands - Web Color Effects Window
  ////////////////////
  public static final String s_webQuantitativeColorDialog = "quantitativeColorDialog";
  /**
   * This key and the save dialog key below drop the "web" prefix of their field names.
   */
  public static final String s_webCategoricalColorDialog = "categoricalColorDialog";

  public static final String s_webSaveDatasourceDialog = "saveDatasourceDialog";

  ////////////////////
  // VDS Commands - Mark Effects Shared Control Data
  ////////////////////

  public static final String s_borderStyleSpec = "borderStyleSpec";
  public static final String s_haloStyleSpec = "haloStyleSpec";
  public static final String s_marksColorUberEffects = "marksColorUberEffects";
  public static final String s_categoricalColorEncoding = "categoricalColorEncoding";
  public static final String s_categoricalShapeEncoding = "categoricalShapeEncoding";
  public static final String s_shapePalettePresModel = "shapePalettePresModel";
  public static final String s_shapePalettePresModels = "shapePalettePresModels";

  ////////////////////////
  // DataServer Connection Dialog
  ////////////////////////
  public static final String s_dataSourceProperties = "connectionProperties";
  /**
   * The key writes "datasource" in lowercase. The neighbouring s_dataSourceProperties maps to
   * "connectionProperties", a word that differs from its field name altogether.
   */
  public static final String s_dataSourceDateProperties = "datasourceDateProperties";

  public static final String s_savedDataSourcePresModel = "savedDatasourcePresModel";
  public static final String s_savedDataSources = "savedDatasources";
  public static final String s_savedDataSourcesPresModel = "savedDatasourcesPresModel";

  ////////////////////////
  // DataServer Connection Dialog - Detailed Date Properties
  ////////////////////////
  public static final String s_datePropertiesDateFormat = "datePropertiesDateFormat";
  public static final String s_datePropertiesDateFormats = "datePropertiesDateFormats";
  public static final String s_datePropertiesCalendarInfo = "datePropertiesCalendarInfo";
  public static final String s_datePropertiesCalendarInfos = "datePropertiesCalendarInfos";

  // small multiples
  public static final String s_hierarchySelect = "hierarchySelect";
  public static final String s_hierarchySelectMember = "hierarchySelectMember";
  public static final String s_hierarchySelectMemberList = "hierarchySelectMemberList";
  public static final String s_hierarchySetDefaultMember = "hierarchySetDefaultMember";

  ///////////////////////////////
  // Map Layer Control
  ///////////////////////////////
  public static final String s_layerControlMarksLayer = "layerControlMarksLayer";
  public static final String s_layerControlMarksLayers = "layerControlMarksLayers";

  public static final String s_layerControlBackgroundStyle = "layerControlBackgroundStyle";
  public static final String s_layerControlBackgroundStyles = "layerControlBackgroundStyles";

  public static final String s_layerControlBackgroundFeatureLayer = "layerControlBackgroundFeatureLayer";
  public static final String s_layerControlBackgroundFeatureLayers = "layerControlBackgroundFeatureLayers";

  public static final String s_layerControlDemographicsLayer = "layerControlDemographicsLayer";

  public static final String s_layerControlWidgetPresModel = "layerControlWidgetPresModel";

  ///////////////////////////////
  // Semi structured data utilities
  ///////////////////////////////
  public static final String s_semiStructSchema = "semiStructSchema";
  public static final String s_semiStructSchemaMember = "semiStructSchemaMember";
  public static final String s_semiStructSchemaMemberList = "semiStructSchemaMemberList";

  ////////////////////
  // Parameters WorkInSheet
  ////////////////////
  public static final String s_parameterEditInfo = "parameterEditInfo";
  public static final String s_parameterEditDialog = "parameterEditDialog";
  public static final String s_productParameterInfo = "productParameterInfo";
  public static final String s_captionedDatasourceField = "captionedDatasourceField";
  public static final String s_captionedDatasourceFields = "captionedDatasourceFields";
  public static final String s_availableDefaultFields = "availableDefaultFields";
  public static final String s_availableRefreshableDomainFields = "availableRefreshableDomainFields";
  public static final String s_availableSingleValueFields = "availableSingleValueFields";
  /**
   * "editedParameterRangeDomain" and "parameterRangeDomain" are distinct keys. Reading one never
   * matches the other.
   */
  public static final String s_editedParameterRangeDomain = "editedParameterRangeDomain";
  public static final String s_parameterRangeDomain = "parameterRangeDomain";
  public static final String s_parameterListDomain = "parameterListDomain";
  public static final String s_parameterListDomainMember = "parameterListDomainMember";
  public static final String s_parameterListDomainMembers = "parameterListDomainMembers";
  public static final String s_indexedDomainMember = "indexedDomainMember";
  public static final String s_indexedDomainMembers = "indexedDomainMembers";
  public static final String s_newIndexedDomainMembers = "newIndexedDomainMembers";
  public static final String s_parameterListDomainDiff = "parameterListDomainDiff";

  public static final String s_indexRange = "indexRange";
  public static final String s_indexRanges = "indexRanges";

  public static final String s_categoricalFind = "categoricalFind";
  public static final String s_captionedDataValue = "captionedDataValue";
  public static final String s_selectedValueCaption = "selectedValueCaption";
  public static final String s_dataValueCaptionList = "dataValueCaptionList";

  public static final String s_rangeDataValue = "rangeDataValue";

  public static final String s_parameterRangeDataValue = "parameterRangeDataValue";
  public static final String s_dataValueRangeCaptions = "dataValueRangeCaptions";
  public static final String s_sortRange = "sortRange";

}
