package com.elverel.nativeapi.commands;

/**
 * String constants that name the parameters used by the command classes.
 */
public final class DocParamsVerbose
{
   /**
    * Each constant's string, not its Java name, is the parameter name that command classes see.
    * Most values are the name after "s_" with a leading acronym fully lowercased and a later
    * acronym in title case. For example, s_aPIVersion gives "apiVersion", s_cSSMargin gives
    * "cssMargin", s_datasourceConnectionXML gives "datasourceConnectionXml" and s_layoutID gives
    * "layoutId". The entries commented below break that pattern, so write a value out exactly
    * rather than deriving it from the name. Renaming a constant changes no parameter name, but
    * editing a value renames the parameter for every user of the constant. These are compile-time
    * constants, so Java copies the string into each class that uses it, and those classes keep the
    * old string until they are recompiled. No two constants may share a value, or both would name
    * the same parameter.
    */
   public static final String s_resetNewFilter                                = "resetNewFilter";

   public static final String s_useAllWhenManualEmpty                         = "useAllWhenManualEmpty";
   public static final String s_useAllWhenPatternEmpty                        = "useAllWhenPatternEmpty";

   public static final String s_groupByDrillDown                              = "groupByDrillDown";
   public static final String s_groupByTable                                  = "groupByTable";

   public static final String s_includeGroups                                 = "includeGroups";

   public static final String s_includePendingState                           = "includePendingState";
   public static final String s_includeFieldMenus                             = "includeFieldMenus";
   public static final String s_includeFormattedValues                        = "includeFormattedValues";
   public static final String s_includeColumnInstances                        = "includeColumnInstances";
   /**
    * The value lowercases the h of "AdHoc", giving "includeAdhocCalcs".
    */
   public static final String s_includeAdHocCalcs                             = "includeAdhocCalcs";
   public static final String s_includeHiddenInvalidFields                    = "includeHiddenInvalidFields";
   public static final String s_includeNonExtractedColumns                    = "includeNonExtractedColumns";
   public static final String s_includeCalculatedFieldFormulas                = "includeCalculatedFieldFormulas";

   public static final String s_setDataPreviewCustomFieldOrder                = "setDataPreviewCustomFieldOrder";
   public static final String s_customSplitAllowSplitFromRight                = "customSplitAllowSplitFromRight";

   public static final String s_isChanged                                     = "isChanged";

   public static final String s_showFontColorPicker                           = "showFontColorPicker";
   public static final String s_showFontFamilyPicker                          = "showFontFamilyPicker";
   public static final String s_showFontSizePicker                            = "showFontSizePicker";
   public static final String s_showFontStyleButtons                          = "showFontStyleButtons";
   public static final String s_showLineForAll                                = "showLineForAll";
   public static final String s_showLineForColumn                             = "showLineForColumn";
   public static final String s_showLineForRow                                = "showLineForRow";
   public static final String s_showLinePatternPicker                         = "showLinePatternPicker";
   public static final String s_showLineTransparency                          = "showLineTransparency";
   public static final String s_showLineWidthPicker                           = "showLineWidthPicker";

   public static final String s_canBeAuto                                     = "canBeAuto";
   public static final String s_canBeNone                                     = "canBeNone";

   public static final String s_canMatchMarkColor                             = "canMatchMarkColor";
   public static final String s_hasOpacity                                    = "hasOpacity";

   public static final String s_includeAllHidden                              = "includeAllHidden";

   public static final String s_includeCurrent                                = "includeCurrent";

   public static final String s_isIncluded                                    = "isIncluded";
   public static final String s_isRelative                                    = "isRelative";

   public static final String s_isSecondaryAllowed                            = "isSecondaryAllowed";

   public static final String s_nullIfIncomplete                              = "nullIfIncomplete";

   public static final String s_isCalcAssistanceEnabled                       = "isCalcAssistanceEnabled";

   public static final String s_useSecondaryCalc                              = "useSecondaryCalc";

   public static final String s_canLoad                                       = "canLoad";

   public static final String s_descriptionOnly                               = "descriptionOnly";

   public static final String s_areAliasesSupported                           = "areAliasesSupported";

   public static final String s_areRefColumnsSupported                        = "areRefColumnsSupported";

   public static final String s_isAggregated                                  = "isAggregated";

   public static final String s_isExportSupported                             = "isExportSupported";

   public static final String s_isMeasureNames                                = "isMeasureNames";
   public static final String s_isSummarySupported                            = "isSummarySupported";

   public static final String s_isTopNSupported                               = "isTopNSupported";

   public static final String s_isFetchByObjectSupported                      = "isFetchByObjectSupported";

   public static final String s_isUnderlyingSupported                         = "isUnderlyingSupported";

   public static final String s_onlyExportSummary                             = "onlyExportSummary";

   public static final String s_showAllFields                                 = "showAllFields";

   public static final String s_useTablePtrs                                  = "useTablePtrs";

   public static final String s_onlyFetchSummary                              = "onlyFetchSummary";

   public static final String s_isShowFieldsSupported                         = "isShowFieldsSupported";

   public static final String s_isDeviceLayoutCustomized                      = "isDeviceLayoutCustomized";

   public static final String s_isDeviceSizeCustomized                        = "isDeviceSizeCustomized";

   public static final String s_isDeviceLayoutAutoGenerated                   = "isDeviceLayoutAutogenerated";

   public static final String s_isDeviceSupportedByMobileApp                  = "isDeviceSupportedByMobileApp";

   public static final String s_isPortrait                                    = "isPortrait";
   public static final String s_isPortraitByDefault                           = "isPortraitByDefault";

   public static final String s_isUserCustomFormat                            = "isUserCustomFormat";

   public static final String s_shouldDisplayRebuildExtractMessage            = "shouldDisplayRebuildExtractMessage";

   public static final String s_enableCustomStartOfWeek                       = "enableCustomStartOfWeek";

   public static final String s_enableCustomFiscalYearStart                   = "enableCustomFiscalYearStart";

   public static final String s_enableCustomDateFormat                        = "enableCustomDateFormat";

   public static final String s_needsConnectPrompt                            = "needsConnectPrompt";
   /**
    * The value shortens the name's "DataSource" to "Ds", giving "needsCloseDsErrorPrompt".
    */
   public static final String s_needsCloseDataSourceErrorPrompt               = "needsCloseDsErrorPrompt";

   public static final String s_clearCurrentSelection                         = "clearCurrentSelection";
   public static final String s_hasContains                                   = "hasContains";
   public static final String s_hasEndsWith                                   = "hasEndsWith";
   public static final String s_hasReplaceSelection                           = "hasReplaceSelection";
   public static final String s_hasStartsWith                                 = "hasStartsWith";
   public static final String s_isLeafSelectionOnly                           = "isLeafSelectionOnly";
   public static final String s_replaceSelection                              = "replaceSelection";

   public static final String s_isColorPaletteCustomized                      = "isColorPaletteCustomized";
   public static final String s_reversePaletteOrder                           = "reversePaletteOrder";

   public static final String s_triedToConnect                                = "triedToConnect";

   public static final String s_scaleMarksInAxisUnits                         = "scaleMarksInAxisUnits";

   public static final String s_showMarkSizingOptions                         = "showMarkSizingOptions";

   public static final String s_useSizeFieldCaption                            = "useSizeFieldCaption";

   public static final String s_isLicensedAndRegistered                       = "isLicensedAndRegistered";

   public static final String s_isTableauRunning                              = "isTableauRunning";

   public static final String s_setNewDatasourceActive                        = "setNewDatasourceActive";

   public static final String s_allowCustomLabel                               = "allowCustomLabel";

   public static final String s_isMostRecentModeValid                          = "isMostRecentModeValid";

   public static final String s_mustShowLabels                                 = "mustShowLabels";

   public static final String s_showRunningOrderLabels                         = "showRunningOrderLabels";

   public static final String s_isDroppedFile                                  = "isDroppedFile";

   public static final String s_isInitialized                                  = "isInitialized";

   public static final String s_includeDashboard                               = "includeDashboard";

   public static final String s_childrenCanResize                              = "childrenCanResize";

   public static final String s_displayExportAsDetail                          = "displayExportAsDetail";

   public static final String s_isSuppressed                                   = "isSuppressed";

   public static final String s_isCoordinator                                  = "isCoordinator";

   public static final String s_resultsAreRelevant                             = "resultsAreRelevant";

   /**
    * The parameter is named "shouldRefreshSemanticModel", which shares no wording with
    * s_shouldForceRefresh. A search for the string will not find this constant by its name, and
    * the reverse is also true.
    */
   public static final String s_shouldForceRefresh                             = "shouldRefreshSemanticModel";

   public static final String s_shouldSwapAxes                                 = "shouldSwapAxes";

   /**
    * The value writes "Datavalue" with a lowercase v ("nlpDatavalueBool"), unlike the constant's
    * "DataValue".
    */
   public static final String s_nLPDataValueBool                               = "nlpDatavalueBool";
   /**
    * This key and the next two add "Is" that the constant names lack, giving "nlpFieldIsHidden",
    * "nlpFieldIsInvalid" and "nlpFieldIsAutogenerated". The last also lowercases the g of
    * "Autogen".
    */
   public static final String s_nLPFieldHidden                                 = "nlpFieldIsHidden";
   public static final String s_nLPFieldInvalid                                = "nlpFieldIsInvalid";
   public static final String s_nLPFieldAutogen                                = "nlpFieldIsAutogenerated";
   public static final String s_nLPFieldValueIsNull                            = "nlpFieldValueIsNull";
   public static final String s_nLPIndexingDisabled                            = "nlpIndexingDisabled";
   public static final String s_nLPLinkDeleted                                 = "nlpLinkDeleted";
   /**
    * The value is "ncvBoolean". It does not start with the "nlp" prefix that the neighbouring
    * s_nLP keys use.
    */
   public static final String s_nLPConceptValueBoolean                         = "ncvBoolean";

   public static final String s_successfulSlackPost                            = "successfulSlackPost";

   public static final String s_densityRecompute                               = "densityRecompute";

   /**
    * This key and the next lowercase the second letter of the suffix, giving "skippedUd" and
    * "skippedUm".
    */
   public static final String s_skippedUD                                      = "skippedUd";
   public static final String s_skippedUM                                      = "skippedUm";

   public static final String s_explainAllFields                               = "explainAllFields";
   /**
    * The underscore in the Java name does not carry into the value, which is
    * "explainDataUatuIntegrationFeatureFlag".
    */
   public static final String s_explainData_UatuIntegrationFeatureFlag         = "explainDataUatuIntegrationFeatureFlag";
   public static final String s_enableExplainDataForViewers                    = "enableExplainDataForViewers";
   public static final String s_viewDataButtonEnabled                          = "viewDataButtonEnabled";
   public static final String s_viewDataPermissionEnabled                      = "viewDataPermissionEnabled";

   public static final String s_includedSheetValues                            = "includedSheetValues";
   public static final String s_boolMap                                        = "boolMap";
   public static final String s_canFastFilterMap                               = "canFastFilterMap";
   public static final String s_checkedMenuItems                               = "checkedMenuItems";
   public static final String s_sortOrderVector                                = "sortOrderVector";

   /**
    * This holds the parameter name "accessToken", not a token.
    */
   public static final String s_accessToken                                   = "accessToken";
   public static final String s_actionName                                    = "actionName";
   public static final String s_actionSourceText                              = "actionSourceText";
   public static final String s_actionTypeAsString                            = "actionTypeAsString";
   /**
    * This value is snake_case ("active_tab"), unlike every other value in the class. Code that
    * builds or converts keys by camelCase rules will not produce it.
    */
   public static final String s_activeTab                                     = "active_tab";

   // AddIn
   public static final String s_addInFeatureName                              = "addInFeatureName";
   public static final String s_addInId                                       = "addInId";
   /**
    * The constant is s_addInstanceId, but the value keeps both "In" and "Instance":
    * "addInInstanceId".
    */
   public static final String s_addInstanceId                                 = "addInInstanceId";
   public static final String s_addInName                                     = "addInName";
   public static final String s_addInLocale                                   = "addInLocale";
   public static final String s_addInLanguage                                 = "addInLanguage";

   public static final String s_aggregationDisplayName                        = "aggregationDisplayName";

   public static final String s_analyticsExtensionTableScriptText             = "analyticsExtensionTableScriptText";

   public static final String s_animationDurationDescription                  = "animationDurationDescription";

   public static final String s_cloudProvider                                 = "cloudProvider";

   // Extension
   public static final String s_extensionAuthorName                           = "extensionAuthorName";
   public static final String s_extensionAuthorWebsite                        = "extensionAuthorWebsite";
   public static final String s_extensionVersion                              = "extensionVersion";
   public static final String s_extensionManifestPath                         = "extensionManifestPath";
   public static final String s_extensionManifestContents                     = "extensionManifestContents";
   public static final String s_extensionUrl                                  = "extensionUrl";

   public static final String s_aPIVersion                                    = "apiVersion";
   public static final String s_altText                                       = "altText";
   public static final String s_anchorDate                                    = "anchorDate";
   public static final String s_annotationRes                                 = "annotationRes";

   public static final String s_readId                                        = "readId";
   public static final String s_annotationText                                = "annotationText";
   public static final String s_archiveDirectory                              = "archiveDirectory";
   public static final String s_archiveFullPath                               = "archiveFullPath";
   public static final String s_atTheLevelInvalidFieldCaption                 = "atTheLevelInvalidFieldCaption";
   public static final String s_attribute                                     = "attribute";
   /**
    * The value is "acSubstring", shorter than the constant name.
    */
   public static final String s_autoCompleteSubstring                         = "acSubstring";
   public static final String s_autosaveFileId                                = "autosaveFileId";
   public static final String s_autosaveTimerInterval                         = "autosaveTimerInterval";
   public static final String s_baseColumnCaption                             = "baseColumnCaption";
   public static final String s_buttonCommandContent                          = "buttonCommandContent";
   public static final String s_buttonObjectClickAction                       = "buttonObjectClickAction";
   public static final String s_buttonObjectClickActionMetadata               = "buttonObjectClickActionMetadata";
   public static final String s_buttonObjectImagePath                         = "buttonObjectImagePath";
   /**
    * The value adds "Object", giving "buttonObjectTooltipText". This matches the other
    * buttonObject keys but not the constant name.
    */
   public static final String s_buttonTooltipText                             = "buttonObjectTooltipText";
   public static final String s_calcEditorCaption                             = "calcEditorCaption";

   // cards
   public static final String s_cardParameter                                 = "cardParameter";
   public static final String s_cardTypeString                                = "cardTypeString";

   /**
    * The acronym becomes "Xml" in the value, giving "carouselXml".
    */
   public static final String s_carouselXML                                   = "carouselXml";
   public static final String s_contentSecurityPolicy                         = "contentSecurityPolicy";

   public static final String s_colorPaletteId                                = "colorPaletteId";
   public static final String s_colorPaletteName                              = "colorPaletteName";
   public static final String s_colorSwatch                                   = "colorSwatch";
   public static final String s_commandName                                   = "commandName";
   public static final String s_commandsLogKey                                = "commandsLogKey";
   /**
    * The value puts the words in the opposite order to the name: "dataValueCompact".
    */
   public static final String s_compactDataValue                              = "dataValueCompact";
   public static final String s_confidenceLevelValue                          = "confidenceLevelValue";
   public static final String s_contents                                      = "contents";
   public static final String s_countDistinctStr                              = "countDistinctStr";
   public static final String s_createdAt                                     = "createdAt";
   public static final String s_crossTabFilepath                              = "crossTabFilepath";
   public static final String s_cSSMargin                                     = "cssMargin";
   public static final String s_cSSWhitespace                                 = "cssWhitespace";
   public static final String s_cSSFontRules                                  = "cssFontRules";
   public static final String s_customFieldName                               = "customFieldName";
   public static final String s_customMenuItemId                              = "customMenuItemId";
   public static final String s_customSourceFieldName                         = "customSourceFieldName";
   /**
    * Only the parameter name is held here. The value passed under this name is not in this class.
    * The same holds for s_dBUsername and for the other credential-style keys, such as
    * s_accessToken and s_extSvcConfigPassword.
    */
   public static final String s_dBPassword                                    = "dbPassword";
   public static final String s_dBUsername                                    = "dbUsername";
   public static final String s_dashboardObjectLibraryTypeLocalizedName       = "dashboardObjectLibraryTypeLocalizedName";
   public static final String s_dataAlertConditionText                        = "dataAlertConditionText";
   public static final String s_dataAlertMeasureText                          = "dataAlertMeasureText";
   public static final String s_dataAlertSpecSerializedText                   = "dataAlertSpecSerializedText";
   public static final String s_dataAlertDefaultSubject                       = "dataAlertDefaultSubject";
   public static final String s_dataAlertThresholdText                        = "dataAlertThresholdText";
   /**
    * The value joins "datagrid" into one lowercase word, unlike the name's "DataGrid".
    */
   public static final String s_dataGridSortColumnName                        = "datagridSortColumnName";
   public static final String s_dataOrientationDescription                    = "dataOrientationDescription";
   public static final String s_dataOrientationLinkText                       = "dataOrientationLinkText";
   /**
    * The trailing acronym is title-cased, giving "dataOrientationLinkUrl".
    */
   public static final String s_dataOrientationLinkURL                        = "dataOrientationLinkUrl";
   public static final String s_dataServerConnectionError                     = "dataServerConnectionError";
   public static final String s_databaseFilter                                = "databaseFilter";
   public static final String s_databaseFilterPrompt                          = "databaseFilterPrompt";
   public static final String s_datasourceConnectionXML                       = "datasourceConnectionXml";
   public static final String s_datasourceDisplayText                         = "datasourceDisplayText";
   public static final String s_datasourceLuid                                = "datasourceLuid";
   public static final String s_datasourceName                                = "datasourceName";
   public static final String s_datasourceRanking                             = "datasourceRanking";
   /**
    * The value is "datasourceRpcMsg". The mid-name acronym is title-cased, just as a trailing one
    * would be.
    */
   public static final String s_datasourceRPCMsg                              = "datasourceRpcMsg";
   public static final String s_datasourceUrl                                 = "datasourceUrl";
   public static final String s_datasourceUsername                            = "datasourceUsername";
   public static final String s_dataSourceCreationError                       = "dataSourceCreationError";
   public static final String s_dateFormat                                    = "dateFormat";
   public static final String s_datePart                                      = "datePart";
   public static final String s_dateTimeServerFormat                          = "dateTimeServerFormat";

   public static final String s_datePartAbbrev                                = "datePartAbbrev";
   public static final String s_defaultHierarchyName                          = "defaultHierarchyName";
   public static final String s_defaultMenuItemKey                            = "defaultMenuItemKey";
   public static final String s_defaultValueFieldError                        = "defaultValueFieldError";
   public static final String s_delimiter                                     = "delimiter";
   public static final String s_descriptiveText                               = "descriptiveText";
   public static final String s_desktopAnalyticsExtensionsUrl                 = "desktopAnalyticsExtensionsUrl";
   public static final String s_deviceName                                    = "deviceName";
   public static final String s_deviceType                                    = "deviceType";
   /**
    * A leading two-letter acronym is fully lowercased, giving "diAssetName". The same holds for
    * the dQW keys ("dqw…") and the exD keys ("exd…").
    */
   public static final String s_dIAssetName                                   = "diAssetName";
   public static final String s_dIAssetParentName                             = "diAssetParentName";
   public static final String s_dIAssetParentType                             = "diAssetParentType";
   public static final String s_dIDescription                                 = "diDescription";
   public static final String s_displayName                                   = "displayName";
   public static final String s_displayPath                                   = "displayPath";

   public static final String s_displayedContentType                          = "displayedContentType";
   public static final String s_distributionValueString                       = "distributionValueString";

   public static final String s_docDashboardObjectTypeString                  = "docDashboardObjectTypeString";
   public static final String s_dQWAssetDisplayName                           = "dqwAssetDisplayName";
   public static final String s_dQWAssetId                                    = "dqwAssetId";
   public static final String s_dQWAssetType                                  = "dqwAssetType";
   public static final String s_dQWAuthorDisplayName                          = "dqwAuthorDisplayName";
   public static final String s_dQWAuthorDomain                               = "dqwAuthorDomain";
   public static final String s_dQWAuthorEmail                                = "dqwAuthorEmail";
   public static final String s_dQWLuid                                       = "dqwLuid";
   /**
    * The value spells out "dataQualityWarningMessage" where the other dQW keys use the "dqw"
    * prefix. The next key does the same.
    */
   public static final String s_dQWMessage                                    = "dataQualityWarningMessage";
   public static final String s_dQWType                                       = "dataQualityWarningType";
   public static final String s_drillPathName                                 = "drillPathName";
   public static final String s_draftProducerToken                            = "draftProducerToken";
   public static final String s_elementInstanceId                             = "elementInstanceId";
   public static final String s_embeddedTitle                                 = "embeddedTitle";
   public static final String s_enterValueText                                = "enterValueText";
   public static final String s_escapeString                                  = "escapeString";
   /**
    * Only the leading acronym is lowercased, giving "exdPaneGuid", and "Guid" keeps its title
    * case.
    */
   public static final String s_exDPaneGuid                                   = "exdPaneGuid";
   public static final String s_exDMeasureGuid                                = "exdMeasureGuid";
   public static final String s_exDExplanationGuid                            = "exdExplanationGuid";
   public static final String s_exDVizGuid                                    = "exdVizGuid";
   /**
    * The value is "exdAcdGuid". The constant name's "AuthorControlDialog" is shortened here, so
    * the two do not match.
    */
   public static final String s_exDAuthorControlDialogGuid                    = "exdAcdGuid";
   public static final String s_extensionContextMenuId                        = "extensionContextMenuId";
   public static final String s_extensionContextMenuText                      = "extensionContextMenuText";

   public static final String s_extensionDialogPayload                        = "extensionDialogPayload";
   public static final String s_extensionDialogUrl                            = "extensionDialogUrl";
   public static final String s_extSvcConfigHost                              = "extSvcConfigHost";
   /**
    * This holds the parameter name only. The password itself travels as the value of this
    * parameter.
    */
   public static final String s_extSvcConfigPassword                          = "extSvcConfigPassword";
   public static final String s_extSvcConfigPort                              = "extSvcConfigPort";
   /**
    * The value omits "Config" ("extSvcConnectTimeout"), unlike the other extSvcConfig keys.
    */
   public static final String s_extSvcConfigConnectTimeout                    = "extSvcConnectTimeout";
   public static final String s_extSvcConfigPrevHost                          = "extSvcConfigPrevHost";
   public static final String s_extSvcConfigUsername                          = "extSvcConfigUsername";
   public static final String s_extSvcConfigType                              = "extSvcConfigType";
   public static final String s_extSvcConnectionId                            = "extSvcConnectionId";
   public static final String s_extractCurrentIncrementalRefreshColumn        = "extractCurrentIncrementalRefreshColumn";
   public static final String s_extractCurrentSelectedTable                   = "extractCurrentSelectedTable";
   /**
    * "URL" becomes "Url" inside the value, giving "extractLearnMoreUrlMultiTable". The next key
    * does the same.
    */
   public static final String s_extractLearnMoreURLMultiTable                 = "extractLearnMoreUrlMultiTable";
   public static final String s_extractLearnMoreURLSingleTable                = "extractLearnMoreUrlSingleTable";
   public static final String s_extractSelectedAggregateDate                  = "extractSelectedAggregateDate";
   public static final String s_extractSamplingDropdownSelection              = "extractSamplingDropdownSelection";
   public static final String s_extractUpdateTime                             = "extractUpdateTime";
   public static final String s_extractUpdateTimestamp                        = "extractUpdateTimestamp";
   public static final String s_externalMenuItemId                            = "externalMenuItemId";
   public static final String s_featureFlag                                   = "featureFlag";
   public static final String s_fieldCaptionForReset                          = "fieldCaptionForReset";
   public static final String s_fieldDisplayText                              = "fieldDisplayText";
   public static final String s_fieldFolderName                               = "fieldFolderName";

   public static final String s_fieldLabel                                    = "fieldLabel";

   /**
    * The value is "fieldName". The "String" suffix belongs only to the Java name.
    */
   public static final String s_fieldNameString                               = "fieldName";
   public static final String s_fileUTFEncoding                               = "fileUtfEncoding";

   // File Props
   public static final String s_fileId                                        = "fileId";
   public static final String s_fileName                                      = "fileName";
   public static final String s_filePath                                      = "filePath";
   /**
    * The value is "providerExtensions". It drops the "file" prefix and the word "Supported" from
    * the name.
    */
   public static final String s_fileProviderSupportedExtensions               = "providerExtensions";
   public static final String s_fileRejectionReason                           = "fileRejectionReason";

   /**
    * The value is "fileSeparator". It carries neither "CSV" nor any other format word.
    */
   public static final String s_fileCSVSeparator                              = "fileSeparator";
   public static final String s_filterSearchDomain                            = "filterSearchDomain";
   public static final String s_filterSpec                                    = "filterSpec";
   public static final String s_fixedValueFormatted                           = "fixedValueFormatted";
   public static final String s_folderName                                    = "folderName";
   public static final String s_fontName                                      = "fontName";
   public static final String s_formatString                                  = "formatString";

   /**
    * The next several values drop "Value" from the constant name. For example, s_formattedMaxValue
    * gives "formattedMax", and s_formattedValue alone keeps it.
    */
   public static final String s_formattedDisplayString                        = "formattedDisplayString";
   public static final String s_formattedIncrementValue                       = "formattedIncrement";
   public static final String s_formattedMaxValue                             = "formattedMax";
   public static final String s_formattedMinValue                             = "formattedMin";
   public static final String s_formattedValue                                = "formattedValue";
   public static final String s_formattedCenterValue                          = "formattedCenter";
   public static final String s_formattedEndValue                             = "formattedEnd";
   public static final String s_formattedStartValue                           = "formattedStart";
   public static final String s_pairedFormattedValue                          = "pairedFormattedValue";
   /**
    * The value is "frameAttr", shorter than the constant name.
    */
   public static final String s_frameAttributes                               = "frameAttr";
   /**
    * The whole value is the lowercased acronym, "guid".
    */
   public static final String s_gUID                                          = "guid";

   /**
    * "ID" at the end becomes "Id", giving "galleryExtensionId".
    */
   public static final String s_galleryExtensionID                            = "galleryExtensionId";

   public static final String s_geographicSearchCandidateDisplayName          = "geographicSearchCandidateDisplayName";
   public static final String s_geographicSearchCandidateParentName           = "geographicSearchCandidateParentName";
   public static final String s_geographicSearchCandidateType                 = "geographicSearchCandidateType";
   public static final String s_geographicSearchLocale                        = "geographicSearchLocale";
   /**
    * The value repeats "Search" and uses "SearchString" where the name says "QueryString":
    * "geographicSearchSearchString".
    */
   public static final String s_geographicSearchQueryString                   = "geographicSearchSearchString";
   /**
    * The acronym is lowercased along with the word after it, giving "geographicSearchUilocale"
    * with a lowercase l.
    */
   public static final String s_geographicSearchUILocale                      = "geographicSearchUilocale";
   public static final String s_graphId                                       = "graphId";
   public static final String s_iconRes                                       = "iconRes";
   public static final String s_imageDialogId                                 = "imageDialogId";
   public static final String s_imageHash                                     = "imageHash";
   public static final String s_imageName                                     = "imageName";
   public static final String s_imageRes                                      = "imageRes";
   public static final String s_includesSiblingsPrompt                        = "includesSiblingsPrompt";
   public static final String s_includesSubfoldersPrompt                      = "includesSubfoldersPrompt";
   /**
    * The trailing acronym keeps the plural s after title-casing, giving "incrementalScheduleIds".
    */
   public static final String s_incrementalScheduleIDs                        = "incrementalScheduleIds";
   public static final String s_invalidObjectTooltip                          = "invalidObjectTooltip";
   public static final String s_invariantKeyword                              = "invariantKeyword";
   public static final String s_joinOperator                                  = "joinOperator";
   public static final String s_joinExpression                                = "joinExpression";
   /**
    * The value is "keyId", not "key". Anything matching the literal parameter name has to use the
    * longer form.
    */
   public static final String s_key                                           = "keyId";
   public static final String s_pairedLabel                                   = "pairedLabel";
   public static final String s_lastComputedCalculation                       = "lastComputedCalculation";
   public static final String s_lastPublishedAt                               = "lastPublishedAt";
   public static final String s_layerTitle                                    = "layerTitle";
   public static final String s_layerTitleDefault                             = "layerTitleDefault";
   public static final String s_layoutID                                      = "layoutId";
   public static final String s_leftJoinExpressionFormula                     = "leftJoinExpressionFormula";
   public static final String s_leftJoinExpression                            = "leftJoinExpression";
   public static final String s_limitCountExpression                          = "limitCountExpression";
   public static final String s_linkTarget                                    = "linkTarget";
   public static final String s_locale                                        = "locale";
   /**
    * The embedded acronym becomes "Iso", giving "localeLanguageIsoCode".
    */
   public static final String s_localeLanguageISOCode                         = "localeLanguageIsoCode";
   public static final String s_localeFalseValue                              = "localeFalseValue";
   public static final String s_localeTrueValue                               = "localeTrueValue";
   public static final String s_localizedKeyword                              = "localizedKeyword";
   public static final String s_mapDataLayerId                                = "mapDataLayerId";
   public static final String s_mapDataLayerAreaTypeId                        = "mapDataLayerAreaTypeId";
   public static final String s_mapDataLayerPaletteId                         = "mapDataLayerPaletteId";
   public static final String s_mapDataLayerCategory                          = "mapDataLayerCategory";
   public static final String s_mapFeatureLayerGroupId                        = "mapFeatureLayerGroupId";
   public static final String s_mapStyleId                                    = "mapStyleId";
   public static final String s_mapScaleReadoutString                         = "mapScaleReadoutString";
   public static final String s_mapScaleTooltipString                         = "mapScaleTooltipString";
   public static final String s_mapSourceName                                 = "mapSourceName";
   public static final String s_mapServiceDetails                             = "mapServiceDetails";
}
