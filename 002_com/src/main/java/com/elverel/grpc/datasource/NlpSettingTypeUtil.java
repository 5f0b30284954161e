/*
 * Maps a site's Ask Data mode and a datasource's indexing setting to the gRPC NlpSettingType, with
 * the site mode taking precedence.
 */
package com.elverel.grpc.datasource;

import com.vallalor.domain.content.v1.DatasourceOuterClass;
import com.elverel.domain.content.datasources.AskDataIndexing;
import com.elverel.domain.site.AskDataMode;

public class NlpSettingTypeUtil {
  public static DatasourceOuterClass.NlpSettingType fromAskDataSetting(
      AskDataMode siteMode, AskDataIndexing askDataIndexing) {
    // A site set to disabled_always yields disabled whatever the indexing value is; otherwise the
    // switch decides, and a null indexing value there throws NullPointerException.
    if (siteMode == AskDataMode.disabled_always) {
      return DatasourceOuterClass.NlpSettingType.disabled;
    } else {
      switch (askDataIndexing) {
        case MANUAL:
          return DatasourceOuterClass.NlpSettingType.enabled;
        case AUTOMATIC:
          return DatasourceOuterClass.NlpSettingType.refresh_24hrs;
        case DISABLED:
          return DatasourceOuterClass.NlpSettingType.disable_index_values;
        default:
          return DatasourceOuterClass.NlpSettingType.UNRECOGNIZED;
      }
    }
  }
}
