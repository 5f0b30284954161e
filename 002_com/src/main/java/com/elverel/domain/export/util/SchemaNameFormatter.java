package com.elverel.domain.export.util;

import com.elverel.domain.site.ISite;
import com.elverel.utils.DateUtils;

import java.util.Date;

/**
 * Static helper class for formatting Schema names.
 */
public class SchemaNameFormatter {
  /**
   * Operation type.
   */
  public enum Operation {
      EXPORT,
      IMPORT
  }
  
  /**
   * Returns a Schema name for the given site and operation in the format:
   * <code>[operation]_[hex hash of lower-cased site urlNamespace]_[date/time timestamp]</code>
   * @param operation Operation the schema is used for
   * @param site Site for which the schema is to be set
   * @return name
   */
  public static String format(Operation operation, ISite site) {
    String timestamp = DateUtils.getTimestamp(new Date());
    // Lower-casing first makes namespaces that differ only in case hash alike. For "abc" the hash
    // is 96354, giving "export_17862_..."; negative hashes print as eight hex digits.
    int hashValue = site.getUrlNamespace().toLowerCase().hashCode();
    return String.format("%s_%s_%s", operation.toString().toLowerCase(), Integer.toHexString(hashValue), timestamp);
  }
}
