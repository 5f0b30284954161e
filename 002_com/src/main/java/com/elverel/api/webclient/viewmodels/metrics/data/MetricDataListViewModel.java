/*
 * Turns a metric data points batch into an object whose "data" entry comes before "failures". The
 * data map is returned as the batch holds it. Each error in the failures map is wrapped, under the
 * same key, in a MetricFailureViewModel built anew on every call.
 */
package com.elverel.api.webclient.viewmodels.metrics.data;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.JsonNode;
import com.elverel.domain.content.metrics.IMetricDataPointsBatch;

import java.util.Map;
import java.util.stream.Collectors;

/**
 * View model for {@linkplain com.elverel.domain.content.metrics.IMetricDataPointsBatch metric data points batch}
 */
@JsonPropertyOrder({"data", "failures"})
public class MetricDataListViewModel
{
   public MetricDataListViewModel(IMetricDataPointsBatch batch)
   {
      m_batch = batch;
   }

   @JsonGetter("data")
   public Map<String, JsonNode> getDataPoints()
   {
      return m_batch.getData();
   }

   @JsonGetter("failures")
   public Map<String, MetricFailureViewModel> getFailures()
   {
      // The keys come from an existing map, so they are unique, and every value is a new non-null
      // object, so toMap does not run into duplicate keys or null values.
      return m_batch.getErrors()
         .entrySet()
         .stream()
         .collect(Collectors.toMap(Map.Entry::getKey,
                                   entry -> new MetricFailureViewModel(entry.getValue())));
   }

   // The raw batch is kept out of the JSON, so only the two getters appear.
   @JsonIgnore
   private final IMetricDataPointsBatch m_batch;
}
