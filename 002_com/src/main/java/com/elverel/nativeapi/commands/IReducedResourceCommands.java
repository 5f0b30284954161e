/*
 * Declares a two-step disassembly of data sources and workbooks, along with matching assembly
 * calls. A begin call returns a BeginDisassembleResult, which holds a map from extract names to
 * typed extract paths and a hyper-geocoding flag. The finish calls take a map of that same type as
 * originalExtractNameToPath. The interface itself enforces no call order.
 */
package com.elverel.nativeapi.commands;

import com.elverel.nativeapi.session.IVqlSessionId;

import java.util.Map;

/**
 * Designs (and only designs, there are no unattached functions) for reduced resource CPP commands
 */
public interface IReducedResourceCommands
{
  BeginDisassembleResult beginDisassembleDatasource(IVqlSessionId vqlSessionId,
      String filePath, String username, String siteId);
  
  /**
   * Unlike the data source variant, the workbook variant also takes a working file path.
   */
  BeginDisassembleResult beginDisassembleWorkbook(IVqlSessionId vqlSessionId,
      String filePath, String username, String siteId, String workingFilePath);
  
  void finishDisassembleDatasource(IVqlSessionId vqlSessionId, String datasourcePath, String datasourceName,
      String workingFilePath, String outputFilePath, Map<String, TypedExtractPath> originalExtractNameToPath, boolean isForAutomatedTest);
  
  /**
   * The workbook finish step also carries mappedOnlineOverrides, a value assembleWorkbook also
   * takes, while the data source calls do not.
   */
  void finishDisassembleWorkbook(IVqlSessionId vqlSessionId, String workbookPath, String datasourceName,
      String workingFilePath, String outputFilePath, Map<String, TypedExtractPath> originalExtractNameToPath, String mappedOnlineOverrides, boolean isForAutomatedTest);
  
  void assembleWorkbook(IVqlSessionId vqlSessionId, String outputFilePath,
      String datasourceName, String username, String siteId,
      String workingFilePath, boolean isForAutomatedTest, String mappedOnlineOverrides);

  void assembleDatasource(IVqlSessionId vqlSessionId, String workbookPath, String datasourceName,
      String username, String siteId, String outputFilePath, boolean isForAutomatedTest);
  
  /**
   * Being nested in an interface, this class is implicitly public and static.
   */
  public class BeginDisassembleResult
  {
    public final Map<String, TypedExtractPath> extractPathMap;
    public final boolean hasHyperGeocoding;

    /**
     * The constructor is package-private, so only classes in this package can create a result;
     * both fields are final and are set once here.
     */
    BeginDisassembleResult(Map<String, TypedExtractPath> extractPathMap, boolean hasHyperGeocoding)
    {
      this.extractPathMap = extractPathMap;
      this.hasHyperGeocoding = hasHyperGeocoding;
    }
  } 
}
