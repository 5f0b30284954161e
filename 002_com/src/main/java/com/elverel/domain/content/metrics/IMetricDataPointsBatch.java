/*
 * A batch result that holds JSON data and server exceptions, each keyed by a string.
 */
package com.elverel.domain.content.metrics;

import com.fasterxml.jackson.databind.JsonNode;
import com.elverel.domain.server.exception.TableauServerException;

import java.util.Map;

public interface IMetricDataPointsBatch {
  Map<String, JsonNode> getData();
  Map<String, TableauServerException> getErrors();
}
