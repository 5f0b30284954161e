package com.elverel.nativeapi.connections;

import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerWorkbookInfo;
import com.elverel.nativeapi.constants.DataConnectionAttrs;

import java.util.List;
import java.util.Map;

/*
 * access to geo ... extract connection info
 */
public final class LocalDataInfo {

  /**
   * Compared with equals, so the leading colon and the case must match exactly.
   */
  static final String EXTRACT_CLASS_GEOCODING = ":geocoding";

  public final String directory;
  public final String type;

  private LocalDataInfo(final String directory, final String type) {
    this.directory = directory;
    this.type = type;
  }

  /**
   * Gets local data info for the connection with extract class geocoding.
   * @param list returned by the library
   */
  public static LocalDataInfo get(List<VizqlWorkerWorkbookInfo.ExtractAndDCInfo> list) {
 
    if (list != null) {
      for (VizqlWorkerWorkbookInfo.ExtractAndDCInfo dcInfo : list) {
        // Only the first entry with the geocoding class is used; later ones are ignored.
        if (EXTRACT_CLASS_GEOCODING.equals(dcInfo.getExtractClass())) {
          // only the first connection attr object is used
          VizqlWorkerWorkbookInfo.ConnectionAndKeyChainAttrs connAndKeychainAttrs = dcInfo.getConnAndKeyAttrs(0);
          Map<String, String> connAttrs = connAndKeychainAttrs.getConnectionMap();
          // Either field is null when the first attribute map lacks that key.
          return new LocalDataInfo(connAttrs.get(DataConnectionAttrs.attrDirectory), connAttrs.get("type"));
        }
      }
    }

    // Null here means either a null list or no geocoding entry, so callers must check for it.
    return null;
  }
}
