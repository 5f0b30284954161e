package com.elverel.controller.dataserver.util;

import com.elverel.controller.dataserver.ISessionCreator;
import com.elverel.nativeapi.dataserver.dll.StringOptionTable;

import java.util.Map;

/**
 * The two methods split one map by membership in SESITIVE_PARAM_KEY, so every entry lands in
 * exactly one of the two tables.
 */
public class StringOptionTableTranslator {
  /**
   * Map normal parameters.
   * @param map the parameters to translate
   * @return a table with the entries whose keys are not sensitive
   */
  public static StringOptionTable mapNormalParamsToStringOptionTable(Map<String, String> map)
  {
    StringOptionTable table = new StringOptionTable();
    for (Map.Entry<String, String> entry : map.entrySet())
    {
      // map must be non-null. Sensitive keys are left for mapSensitiveParamsToStringOptionTable.
      if (ISessionCreator.SESITIVE_PARAM_KEY.contains(entry.getKey())) continue;
      table.put(entry.getKey(), entry.getValue());
    }
    return table;
  }

  /**
   * Map sensitive parameters.
   * @param map the parameters to translate
   * @return a table with the entries whose keys are sensitive
   */
  public static StringOptionTable mapSensitiveParamsToStringOptionTable(Map<String, String> map)
  {
    StringOptionTable table = new StringOptionTable();
    for (Map.Entry<String, String> entry : map.entrySet())
    {
      if (!ISessionCreator.SESITIVE_PARAM_KEY.contains(entry.getKey())) continue;
      table.put(entry.getKey(), entry.getValue());
    }
    return table;
  }
}
