/*
 * Names the metric fields of a Solr content document, on top of the shared set inherited from
 * ContentDocumentFields. Each constant pairs a stored field name with the Java type its value is
 * typed as, so code that reads or writes metric documents refers to fields through these handles
 * rather than raw strings.
 */
package com.elverel.domain.solr.content.metrics.schema;

import com.elverel.domain.solr.schema.ContentDocumentFields;

import java.util.Date;

public class MetricDocumentFields extends ContentDocumentFields
{
    public static final DocumentField<String> PROJECT_NAME =
            new DocumentField<>("project_name");

    public static final DocumentField<Integer> VIEW_ID =
            new DocumentField<>("view_id");

    public static final DocumentField<Integer> CUSTOMIZED_VIEW_ID =
            new DocumentField<>("customized_view_id");

    public static final DocumentField<Integer> INCOMPLETE_REFRESH_ATTEMPTS =
            new DocumentField<>("incomplete_refresh_attempts");

    public static final DocumentField<Date> LAST_SCHEDULED_AT =
            new DocumentField<>("last_scheduled_at");

    public static final DocumentField<Date> LAST_REFRESHED_AT =
            new DocumentField<>("last_refreshed_at");

    public static final DocumentField<String> SUSPEND_STATE =
            new DocumentField<>("suspend_state");

    /**
     * The hit counters are typed as Long, while the ids above are Integer, so readers of these
     * fields must expect the wider type.
     */
    public static final DocumentField<Long> HITS_TOTAL =
            new DocumentField<>("hits_total");

    public static final DocumentField<Long> HITS_LAST_TWO_WEEKS_TOTAL =
            new DocumentField<>("hits_last_two_weeks_total");

    /**
     * The constant names count months, but the stored names speak of small, medium and large
     * spans; queries and schema changes must use the stored string, here hits_small_span_total,
     * not the constant's name.
     */
    public static final DocumentField<Long> HITS_LAST_ONE_MONTH_TOTAL =
            new DocumentField<>("hits_small_span_total");

    public static final DocumentField<Long> HITS_LAST_THREE_MONTHS_TOTAL =
            new DocumentField<>("hits_medium_span_total");

    public static final DocumentField<Long> HITS_LAST_TWELVE_MONTHS_TOTAL =
            new DocumentField<>("hits_large_span_total");

    public static final DocumentField<String> CONNECTED_VIEW_PATH =
            new DocumentField<>("connected_view_path");

    public static final DocumentField<Integer> WORKBOOK_ID =
            new DocumentField<>("workbook_id");

    public static final DocumentField<String> CONNECTED_VIEW_NAME =
            new DocumentField<>("connected_view_name");
}
