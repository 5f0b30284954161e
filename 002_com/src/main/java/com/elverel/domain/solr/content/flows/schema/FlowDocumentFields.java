/*
 * Typed Solr field descriptors for flow documents, adding flow-specific names such as project,
 * version, size, alert and output-run fields to the inherited content fields; each constant pairs
 * a Solr field name with the Java type its value is read as.
 */
package com.elverel.domain.solr.content.flows.schema;

import com.elverel.domain.solr.schema.ContentDocumentFields;

import java.util.Date;
import java.util.List;

public class FlowDocumentFields extends ContentDocumentFields {
    public static final DocumentField<String> PROJECT_NAME = new DocumentField<>("project_name");
    public static final DocumentField<Integer> CONTENT_VERSION = new DocumentField<>("content_version");
    public static final DocumentField<Long> SIZE = new DocumentField<>("size");
    public static final DocumentField<String> FILE_TYPE = new DocumentField<>("file_type");
    /**
     * The constant name differs from the Solr field name "has_alert", and the value is read as a
     * String rather than a Boolean.
     */
    public static final DocumentField<String> HAS_ALERT_FLOW = new DocumentField<>("has_alert");
    public static final DocumentField<Date> ALERT_CREATED_AT = new DocumentField<>("alert_created_at");
    /**
     * List-typed descriptors hold every value of a multi-valued field, not just one integer.
     */
    public static final DocumentField<List<Integer>> FAILED_FLOW_OUTPUT_STEP_RUN_IDS = new DocumentField<>("failed_flow_output_step_run_ids");
    public static final DocumentField<List<Integer>> OUTPUT_DATASOURCE_IDS = new DocumentField<>("output_datasource_ids");
    public static final DocumentField<Integer> EXTRACT_ENCRYPTION_STATE = new DocumentField<>("extract_encryption_state");
    public static final DocumentField<Integer> DRAFT_ID = new DocumentField<>("draft_id");
}
