package com.elverel.nativeapi.commands;

import com.elverel.nativeapi.enums.PublishedResourceType;
import com.elverel.nativeapi.presmodels.ExtractSettingsInfoPresModel;
import com.elverel.nativeapi.presmodels.MaterializationResultPresModel;
import com.elverel.nativeapi.presmodels.SetSessionExtractsParamPresModel;
import com.elverel.nativeapi.presmodels.UpdateExtractPathsResultPresModel;
import com.elverel.nativeapi.presmodels.UpgradeExtractsResultPresModel;
import com.elverel.nativeapi.session.IVqlSessionId;

import java.util.List;
import java.util.Map;

/**
 * Designs (and only designs, there are no unattached functions) for extracts CPP commands
 */
public interface IExtractsCommands
{
  /**
   * Each Tde/Connected pair takes the same arguments. The datasource methods are keyed by
   * dataSourceId and the workbook methods by workbookId.
   */
  void downloadDatasourceTdeExtracts(IVqlSessionId vqlSessionId, String filePath, String username, String siteId, String dataSourceId);
  void downloadDatasourceConnectedExtracts(IVqlSessionId vqlSessionId, String filePath, String username, String siteId,  String dataSourceId);
  void downloadWorkbookTdeExtracts(IVqlSessionId vqlSessionId, String filePath, String username, String siteId, String workbookId);
  void downloadWorkbookConnectedExtracts(IVqlSessionId vqlSessionId, String filePath, String username, String siteId, String workbookId);
  /**
   * Here timeout is a boxed Integer and queries map to String arrays. The variant below takes an
   * int timeout and lists of queries.
   */
  MaterializationResultPresModel materializeWorkbookViews(IVqlSessionId vqlSessionId, String workbookPath, List<String> viewNames, String username, String siteId, String srcNamePath, String srcNameType, Integer timeout, String defaultLocalService, List<String> viewNameShards, String materializeRequestOptions, Map<String, String[]> queries);
  MaterializationResultPresModel materializeWorkbookViewsGivenQueries(IVqlSessionId vqlSessionId, String workbookPath, List<String> viewNames, String username, String siteId, String srcNamePath, String srcNameType, Map<String, List<String>> queries, int timeout);

  /**
   * @param vqlSessionId Host session information
   * @param filePath The path of the file to act upon
   * @return a list of updated (old) versus (new) published converted TypedExtractFiles
   */
  CreateExtractsResult createExtracts(IVqlSessionId vqlSessionId, String filePath, List<String> dataSourceNames, String username, String siteId, String siteName, PublishedResourceType resourceType, ExtractSettingsInfoPresModel extractSettingsInfo);
  
  /**
   * Unlike createExtracts, this takes no resource type and no extract settings.
   */
  RefreshExtractsResult refreshExtracts(IVqlSessionId vqlSessionId, String filePath, List<String> dataSourceNames, String username, String siteId, String siteName);
  
  /**
   * @param filePath Workbook filename that references datasources using converted extracts
   */
  UpgradeExtractsResultPresModel upgradeExtracts(IVqlSessionId vqlSessionId, String filePath, String username, String siteId);
  
  /**
   * Takes siteName but, unlike refreshExtracts, no siteId.
   */
  IncrementExtractsResult incrementExtracts(IVqlSessionId vqlSessionId, String filePath, String username, String siteName, List<String> dataSourceNames, boolean fullRefresh);
  
  /**
   * Its result says which datasources and extracts support incremental refresh and which don't.
   */
  PrepareIncrementExtractsResult prepareIncrementExtracts(IVqlSessionId vqlSessionId, String filePath);

  /**
   * This method will query a workbook for all possible converted published extracts and return an object which describes a single extract.
   */
  PrepareAppendExtractResult prepareAppendExtract(IVqlSessionId vqlSessionId, String filePath);
  
  AppendExtractResult appendExtract(IVqlSessionId vqlSessionId, String filePath, String appendFilePath, String extractName);

  /**
   * The new file comes before the existing one. Both are Strings, so swapping them still compiles.
   */
  ReplaceExtractResult replaceExtract(IVqlSessionId vqlSessionId, String newFilePath, String existingFilePath, String extractName);
  
  void updateExtractsLocationsInSession(IVqlSessionId vqlSessionId, String workbookPath, boolean isWorkbook, String errorMessage, List<String> extractFileLocations, Map<String, String> newPathForExtractLocations);
  
  /**
   * @param vqlSessionId Host session information
   * @param workbookPath File location of the workbook being processed
   * @param resourceType Whether or not the resource is connected or extract based
   */
  UpdateExtractPathsResultPresModel updateExtractPaths(IVqlSessionId vqlSessionId, String workbookPath, PublishedResourceType resourceType, Map<String, TypedExtractPath> extractLookup);
  
  /**
   * userInfo is typed Object, so the compiler checks nothing about what is passed.
   */
  void injectExtract(IVqlSessionId vqlSessionId, String workbookPath, String extractFilePath,
      String datasourceName,
      boolean isWorkbook, String errorMessage,
      Map<String, String> injectionOptions, Object userInfo);
  
  /**
   * The encryption, decryption and rekey methods read one path and write to a separate output
   * path. Each takes its password as a String.
   */
  void performEncryption(IVqlSessionId vqlSessionId, String srcFilePath, String tdePassword, String destFilePath);
  
  void performDecryption(IVqlSessionId vqlSessionId, String encryptedFilePath, String tdePassword, String decryptedFilePath);
  
  /**
   * Rekeying needs both the current and the new password.
   */
  void performRekey(IVqlSessionId vqlSessionId, String filePath, String currentTdePassword, String newTdePassword, String newFilePath);

  void performFlowEncryption(IVqlSessionId vqlSessionId, String filePath, String flowPassword, String encryptedFilePath);

  void performFlowDecryption(IVqlSessionId vqlSessionId, String filePath, String flowPassword, String decryptedFilePath);

  void performFlowRekey(IVqlSessionId vqlSessionId, String filePath, String currentFlowPassword, String newFlowPassword, String newFilePath);

  RemoveExtractsResult removeExtracts(IVqlSessionId vqlSessionId, String filePath, List<String> namesToRemove);
  
  String serializeExtractDataSource(IVqlSessionId vqlSessionId, String filePath);

  void clearHistory(IVqlSessionId vqlSessionId, boolean clearBuilderToo);

  /**
   * Keys are datasource paths and values are extract paths.
   */
  void mapExtractPaths(IVqlSessionId vqlSessionId, Map<String, String> datasourcePathToExtract);
  
  void setSessionExtracts(IVqlSessionId vqlSessionId, SetSessionExtractsParamPresModel setSessionExtractsParam);

  /**
   * Keys are extract paths and values are acceleration states.
   */
  void setAccelerationStatesForWorkbook(IVqlSessionId vqlSessionId, Map<String, String> extractPathToAccelerationState);
  
  /**
   * The result fields below are final, but the constructors store the lists they are given without
   * copying them.
   */
  public static class CreateExtractsResult
  {
    public final List<TypedExtractPath> oldExtracts;
    public final List<TypedExtractPath> newExtracts;
    
    public CreateExtractsResult(List<TypedExtractPath> oldExtracts, List<TypedExtractPath> newExtracts)
    {
      this.oldExtracts = oldExtracts;
      this.newExtracts = newExtracts;
    }
  }

  public static class PrepareIncrementExtractsResult
  {
    // Datasources that support incremental extract refresh
    public final List<String> incrementableDatasources;
    // Extracts that support incremental extract refresh
    public final List<TypedExtractPath> incrementableExtracts;
    // Extracts that don't support incremental extract refresh
    public final List<TypedExtractPath> nonIncrementableExtracts;

    public PrepareIncrementExtractsResult(List<String> incrementableDatasources, List<TypedExtractPath> incrementableExtracts, List<TypedExtractPath> nonIncrementableExtracts)
    {
      this.incrementableDatasources = incrementableDatasources;
      this.incrementableExtracts = incrementableExtracts;
      this.nonIncrementableExtracts = nonIncrementableExtracts;
    }
  }

  public static class IncrementExtractsResult
  {
    // Datasources whose extracts were refreshed
    public final List<String> refreshedExtracts;
    // Metadata about the refresh that was performed
    public final String summary;
    // The workbook document version may need to be upgraded
    public final boolean upgradeDocumentVersion;

    public IncrementExtractsResult(List<String> refreshedExtracts, String summary, boolean upgradeDocumentVersion)
    {
      this.refreshedExtracts = refreshedExtracts;
      this.summary = summary;
      this.upgradeDocumentVersion = upgradeDocumentVersion;
    }
  }

  /**
   * Removed extracts are reported by name, while remaining extracts carry typed paths.
   */
  public static class RemoveExtractsResult
  {
    public final List<String> removedExtracts;
    public final List<TypedExtractPath> remainingExtracts;

    public RemoveExtractsResult(List<String> removedExtracts, List<TypedExtractPath> remainingExtracts)
    {
      this.removedExtracts = removedExtracts;
      this.remainingExtracts = remainingExtracts;
    }
  }

  public static class RefreshExtractsResult
  {
    // Extracts that were refreshed
    public final List<String> refreshedExtracts;
    // Extracts that were skipped
    public final List<TypedExtractPath> skippedExtracts;

    // The workbook document version may need to be upgraded
    public final boolean upgradeDocumentVersion;

    public RefreshExtractsResult(List<String> refreshedExtracts, List<TypedExtractPath> skippedExtracts, boolean upgradeDocumentVersion)
    {
      this.refreshedExtracts = refreshedExtracts;
      this.skippedExtracts = skippedExtracts;
      this.upgradeDocumentVersion = upgradeDocumentVersion;
    }
  }

  public static class ReplaceExtractResult
  {
    // Extract that was replaced
    public final TypedExtractPath replacedExtract;

    // Extracts that were skipped
    public final List<TypedExtractPath> skippedExtracts;

    // The workbook document version may need to be upgraded
    public final boolean upgradeDocumentVersion;

    public ReplaceExtractResult(TypedExtractPath replacedExtract, List<TypedExtractPath> skippedExtracts, boolean upgradeDocumentVersion)
    {
      this.replacedExtract = replacedExtract;
      this.skippedExtracts = skippedExtracts;
      this.upgradeDocumentVersion = upgradeDocumentVersion;
    }
  }

  public static class AppendExtractResult
  {
    // Extract that was appended to
    public final TypedExtractPath appendedExtract;
    // Metadata about the append that was performed
    public final String summary;
    // The workbook document version may need to be upgraded
    public final boolean upgradeDocumentVersion;

    public AppendExtractResult(TypedExtractPath appendedExtract, String summary, boolean upgradeDocumentVersion)
    {
      this.appendedExtract = appendedExtract;
      this.summary = summary;
      this.upgradeDocumentVersion = upgradeDocumentVersion;
    }
  }

  public static class PrepareAppendExtractResult
  {
    // Extract relevant to incremental append
    public final TypedExtractPath extractToAppend;
    // Extracts that don't support incremental append
    public final List<TypedExtractPath> nonAppendableExtracts;
  
    public PrepareAppendExtractResult(TypedExtractPath extractToAppend, List<TypedExtractPath> nonAppendableExtracts)
    {
      this.extractToAppend = extractToAppend;
      this.nonAppendableExtracts = nonAppendableExtracts;
    }
  }

  public String createDataSourceXmlFromExtractFile(IVqlSessionId vqlSessionId, String dsTdsRestFileContents, String dsName);
  
  ExtractSettingsInfoPresModel getExtractSettings(IVqlSessionId vqlSessionId, String filePath);
  
  String getExtractName(IVqlSessionId vqlSessionId, String extractFileName);
  
  /**
   * Drop and load take the same stats namespace; only load returns anything.
   */
  void dropStatsFromRedis(IVqlSessionId vqlSessionId, String statsNamespace);
  
  List<String> loadStatsFromRedis(IVqlSessionId vqlSessionId, String statsNamespace);
}
