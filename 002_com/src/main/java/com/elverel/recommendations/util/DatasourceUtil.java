/*
 * Turns a datasource's connections into data connection ids written as decimal strings, either as
 * a set or as one picked id.
 */
package com.elverel.recommendations.util;

import com.elverel.recommendations.graph.domain.DatasourceEntity;

import java.util.Collection;
import java.util.stream.Collectors;

public class DatasourceUtil {

  public static Collection<String> getDatasourceIdsOnTableauServer(DatasourceEntity datasourceEntity) {
    // Collecting into a set removes duplicate ids, so two connections sharing id 7 give the single
    // entry "7".
    return datasourceEntity.getConnections().stream().map(entity -> Integer.toString(entity.getDataConnectionId()))
        .collect(Collectors.toSet());
  }

  public static String getDatasourceIdOnTableauServer(DatasourceEntity datasourceEntity) {
    Collection<String> datasourceEntities = getDatasourceIdsOnTableauServer(datasourceEntity);
    if (datasourceEntities.size() == 0) {
      return null;
    }
    // The set has no fixed order, so with several ids which one is returned is not defined.
    return datasourceEntities.iterator().next();
  }
}
