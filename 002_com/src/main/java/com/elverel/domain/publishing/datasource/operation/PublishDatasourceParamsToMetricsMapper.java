/*
 * Turns the parameters of a datasource publish request into named annotations on an IMetric
 * context. Each call writes a fixed set of keys: the entity type, identifiers and paths, counts of
 * tags, schedule ids and required connections, presence checks for credential, keychain and XML
 * base values, the request's boolean flags, and a combined file size. It then hands the request's
 * publishing-client metrics to PublishingClientMetricsMapper. The annotate and accept entry points
 * share one body, so both produce the same keys.
 */
package com.elverel.domain.publishing.datasource.operation;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.vallalor.publishing.orchestration.api.MetricAnnotator;
import com.elverel.domain.content.publishing.Metrics;
import com.elverel.domain.publishing.datasource.PublishDatasourceParams;
import com.elverel.domain.publishing.metric.IObjectToMetricMapper;
import com.elverel.domain.publishing.shared.PublishingClientMetricsMapper;

/**
 * Annotates metrics for the datasource publishing command
 */
public class PublishDatasourceParamsToMetricsMapper
    extends MetricAnnotator<PublishDatasourceParams>
    implements IObjectToMetricMapper<PublishDatasourceParams> {

  public PublishDatasourceParamsToMetricsMapper() {
    // Passes the params class token up to MetricAnnotator, matching the generic type argument.
    super(PublishDatasourceParams.class);
  }

  @Override
  public void accept(PublishDatasourceParams object, IMetric context) {
    // The entity_type key is one of the few that EndeavourPublishEventSink copies onto its trace
    // event, as a string.
    context.annotate("entity_type", Metrics.EntityType.DATA_SOURCE.toString());
    context.annotate("project_id", object.getProjectId());
    context.annotate("tag_count", sizeOf(object.getTags()));
    context.annotate("tde_path", object.getTdePath());
    context.annotate("tds_path", object.getTdsPath());
    // The total is computed from the same two path getters annotated just above.
    long totalFileSize = sumFileSizes(object.getTdePath(), object.getTdsPath());
    context.annotate("total_file_size", totalFileSize);
    context.annotate("has_non_encrypted_keychain", exists(object.getNonEncryptedKeychain()));
    context.annotate("discard_keychain_flag", object.isDiscardKeychain());
    context.annotate("has_oauth_username", exists(object.getOAuthUsername()));
    context.annotate("embed_oauth_credential_flag",
      exists(object.isEmbedOAuthCredential()));
    context.annotate("has_rest_api_keychain", exists(object.getRestApiKeychain()));
    context.annotate("no_overwrite_flag", object.isNoOverwrite());
    context.annotate("has_xml_base", exists(object.getXmlbase()));
    // The full and incremental schedule params are dereferenced without a null check, so both must
    // be non-null on the request.
    context.annotate("is_updating_full_schedule",
      object.getFullScheduleParams().isUpdating());
    context.annotate("full_schedule_ids_count",
      sizeOf(object.getFullScheduleParams().getScheduleIds()));
    context.annotate("is_updating_incremental_schedule",
      object.getIncrementalScheduleParams().isUpdating());
    context.annotate("incremental_schedule_ids_count",
      sizeOf(object.getIncrementalScheduleParams().getScheduleIds()));
    context.annotate("compute_metadata_flag", object.isComputeMetadata());
    context.annotate("check_connection_flag", object.isCheckConnection());
    context.annotate("connection_check_required_connections_count",
      sizeOf(object.getConnectionCheckRequiredConnections()));
    context.annotate("use_bridge_flag", object.isUseRemoteQueryAgent());
    context.annotate("language", object.getLanguageCode());
    context.annotate("encrypt_extracts_flag", object.getEncryptExtracts());
    PublishingClientMetricsMapper.populatePublishingClientMetrics(context, object.getPublishingClientMetrics());
  }

  @Override
  public void annotate(PublishDatasourceParams object, IMetric context) {
    // Delegating here makes the MetricAnnotator and IObjectToMetricMapper paths annotate
    // identically.
    accept(object, context);
  }
}
