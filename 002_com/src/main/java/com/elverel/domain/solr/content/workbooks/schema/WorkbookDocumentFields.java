/*
 * Declares the Solr field names for workbook documents as typed constants, adding to the fields
 * inherited from ContentDocumentFields. Each DocumentField pairs a Solr field name with the Java
 * type of its value, so the constant name and the indexed name can differ, as several below do.
 */
package com.elverel.domain.solr.content.workbooks.schema;

import com.elverel.domain.solr.schema.BaseDocumentFields.DocumentField;
import com.elverel.domain.solr.schema.ContentDocumentFields;

import java.util.Date;
import java.util.List;

/**
 * Names of workbook-specific document fields in Solr index and useful related constants.
 *
 */
public class WorkbookDocumentFields extends ContentDocumentFields {
    public static final DocumentField<String> PROJECT_NAME = new DocumentField<>("project_name");
    public static final DocumentField<Integer> SHEET_COUNT = new DocumentField<>("sheet_count");
    /**
     * The default view is held both as an Integer id and as a String URL, and its thumbnail id is
     * a String, so these fields take different value types.
     */
    public static final DocumentField<Integer> DEFAULT_VIEW_ID = new DocumentField<>("default_view_id");
    public static final DocumentField<String> DEFAULT_VIEW_URL = new DocumentField<>("default_view_url");
    public static final DocumentField<String> DEFAULT_VIEW_THUMBNAIL_ID = new DocumentField<>("default_view_thumbnail_id");
    public static final DocumentField<Long> SIZE = new DocumentField<>("size");
    public static final DocumentField<Boolean> DISPLAY_TABS = new DocumentField<>("display_tabs");
    public static final DocumentField<String> REPOSITORY_URL = new DocumentField<>("repository_url");
    public static final DocumentField<String> REVISION = new DocumentField<>("revision");
    public static final DocumentField<Boolean> HAS_EXTRACTS = new DocumentField<>("has_extracts");
    public static final DocumentField<Integer> EXTRACT_ENCRYPTION_STATE = new DocumentField<>("extract_encryption_state");
    public static final DocumentField<Boolean> EXTRACT_CREATION_PENDING = new DocumentField<>("extract_creation_pending");
    public static final DocumentField<Boolean> HAS_ENCRYPTABLE_EXTRACTS = new DocumentField<>("has_encryptable_extracts");
    public static final DocumentField<Boolean> HAS_LIVE_CONNECTION = new DocumentField<>("has_live_connection");
    public static final DocumentField<Boolean> HAS_PUBLISHED_DATASOURCE = new DocumentField<>("has_published_datasource");
    /**
     * The Solr name here is has_alert, not has_alert_workbook, and the value type is String,
     * unlike the Boolean has_ fields in this class.
     */
    public static final DocumentField<String> HAS_ALERT_WORKBOOK = new DocumentField<>("has_alert");
    public static final DocumentField<Date> ALERT_CREATED_AT = new DocumentField<>("alert_created_at");
    /**
     * A List<Integer> type means one document carries several datasource ids in this single field.
     */
    public static final DocumentField<List<Integer>> DATASOURCE_IDS = new DocumentField<>("datasource_ids");
    public static final DocumentField<Boolean> HAS_INCREMENTAL_EXTRACT = new DocumentField<>("has_incremental_extract");
    public static final DocumentField<String> STATE = new DocumentField<>("state");
    public static final DocumentField<Long> HITS_TOTAL = new DocumentField<>("hits_total");
    public static final DocumentField<Long> HITS_LAST_TWO_WEEKS_TOTAL = new DocumentField<>("hits_last_two_weeks_total");
    /**
     * The Solr names use span sizes rather than months: one month maps to hits_small_span_total,
     * three months to hits_medium_span_total (next line) and twelve months to
     * hits_large_span_total.
     */
    public static final DocumentField<Long> HITS_LAST_ONE_MONTH_TOTAL = new DocumentField<>("hits_small_span_total");
    public static final DocumentField<Long> HITS_LAST_THREE_MONTHS_TOTAL = new DocumentField<>("hits_medium_span_total");
    public static final DocumentField<Long> HITS_LAST_TWELVE_MONTHS_TOTAL = new DocumentField<>("hits_large_span_total");
    public static final DocumentField<Long> SUBSCRIPTIONS_TOTAL = new DocumentField<>("subscriptions_total");
    /**
     * The modifying user is stored both by Integer id and by String name (next line), as two
     * separate fields.
     */
    public static final DocumentField<Integer> MODIFIED_BY_USER_ID = new DocumentField<>("modified_by_user_id");
    public static final DocumentField<String> MODIFIED_BY_USER_NAME = new DocumentField<>("modified_by_user_name");
    public static final DocumentField<Boolean> NEEDS_AUTH = new DocumentField<>("needs_auth");

    /**
     * Both acceleration fields are Boolean flags, one for the current state and one for whether
     * that state is possible.
     */
    public static final DocumentField<Boolean> IS_ACCELERATED = new DocumentField<>("is_accelerated");
    public static final DocumentField<Boolean> CAN_BE_ACCELERATED = new DocumentField<>("can_be_accelerated");

}
