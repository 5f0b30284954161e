package com.elverel.domain.content.flows;

import com.elverel.domain.content.ContentType;
import com.elverel.search.ContentTypeFieldMapper;
import com.elverel.search.FieldMapper;

import java.util.HashMap;
import java.util.Map;

public class FlowFieldMappers {
  /**
   * Built once when the class loads; flow filter field names go through the map below, keyed by
   * the FLOW content type.
   */
  public static final ContentTypeFieldMapper MAPPER = new ContentTypeFieldMapper(
    ContentType.FLOW,
    new FieldMapper(buildFlowFieldNamesMap())
  );

  /**
   * Field name mapping used for filtering of flows via the Content Exploration API.
   *
   * @return a map of domain properties field names as keys, and the matching Content Exploration
   * API field names as values
   */
  private static Map<String, String> buildFlowFieldNamesMap() {
    // Keys are domain property names and values are the Content Exploration API names, for example
    // a filter on "name" becomes one on "title".
    Map<String, String> domainToContentExplorationFieldNames = new HashMap<>();
    domainToContentExplorationFieldNames.put("createdAt", "createdTime");
    domainToContentExplorationFieldNames.put("datasourceId", "outputDatasourceIds");
    domainToContentExplorationFieldNames.put("name", "title");
    domainToContentExplorationFieldNames.put("updatedAt", "modifiedTime");
    domainToContentExplorationFieldNames.put("projectLuid", "parentProjectLuid");
    domainToContentExplorationFieldNames.put("projectName", "containerName");
    return domainToContentExplorationFieldNames;
  }
}
