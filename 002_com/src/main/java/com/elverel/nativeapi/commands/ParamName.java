/*
 * Resolves numeric parameter ids to wire names from several name tables. These cover minified,
 * verbose and camel-case names for both document and data parameters, plus minified vizqlserver
 * names. getDocParams picks the verbose or minified document table from the session's builder
 * settings and wraps it in a ParamNameMap. Each static getter reads a single table directly.
 */
package com.elverel.nativeapi.commands;

import com.elverel.nativeapi.dll.VQLSessionPtr;

import java.util.Map;

public class ParamName
{
  /**
   * A read-only wrapper around whichever document table was chosen, so callers look names up
   * without knowing the naming style; it holds the map by reference.
   */
  public static class ParamNameMap
  {
    ParamNameMap(Map<Integer, String> nameMap)
    {
      m_map = nameMap;
    }
    
    public String get(int id)
    {
      // Plain Map.get, which yields null for an id that has no entry.
      return m_map.get(id);
    }
    
    private Map<Integer, String> m_map;
  }
  
  public static ParamNameMap getDocParams(VQLSessionPtr session)
  {
    // For example, a session whose builder vars report minimize-names as false gets the verbose
    // table; otherwise the minified one is used.
    if (shouldUseVerboseNames(session))
      return new ParamNameMap(DocParamsVerbose.paramNames);
    return new ParamNameMap(DocParams.paramNames);
  }
  
  public static String getDataParamMinified(int id)
  {
    return DataParams.paramNames.get(id);
  }
  
  public static String getDataParamVerbose(int id)
  {
    return DataParamsVerbose.paramNames.get(id);
  }

  public static String getDataParamCamelCase(int id)
  {
    return DataParamsCamelCase.paramNames.get(id);
  }

  public static String getDocParamMinified(int id)
  {
    return DocParams.paramNames.get(id);
  }
  
  public static String getDocParamVerbose(int id)
  {
    return DocParamsVerbose.paramNames.get(id);
  }

  public static String getDocParamCamelCase(int id)
  {
    return DocParamsCamelCase.paramNames.get(id);
  }

  public static String getVizqlserverParamMinified(int id)
  {
    return VizqlserverParams.paramNames.get(id);
  }
  
  protected static boolean shouldUseVerboseNames(VQLSessionPtr session)
  {
    // Verbose naming is the negation of the minimize-names flag; the session and its builder vars
    // must be non-null.
    return !session.GetBuilderVars().GetMinimizeNames();
  }
}
