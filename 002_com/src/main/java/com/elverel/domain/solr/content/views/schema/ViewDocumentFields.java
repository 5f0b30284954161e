/*
 * Names the fields that view documents carry in the Solr index, each as a typed DocumentField
 * constant that pairs the stored field name with the Java type its value is read back as. It
 * extends ContentDocumentFields, so the shared content fields come from there and only the
 * view-specific fields are added here.
 */
package com.elverel.domain.solr.content.views.schema;

import com.elverel.domain.solr.schema.ContentDocumentFields;

public class ViewDocumentFields extends ContentDocumentFields {

  public final static DocumentField<Integer> WORKBOOK_ID = new DocumentField<Integer>("workbook_id");
  public final static DocumentField<String> TITLE = new DocumentField<String>("title");
  public final static DocumentField<String> FIELDS = new DocumentField<String>("fields");
  public final static DocumentField<String> CAPTION = new DocumentField<String>("caption");
  public final static DocumentField<String> COMMENTS = new DocumentField<String>("comments");

  // Workbook Entries
  public final static DocumentField<String> WORKBOOK_NAME = new DocumentField<String>("workbook_name");
  public final static DocumentField<String> WORKBOOK_DESCRIPTION = new DocumentField<String>("workbook_description");
  public final static DocumentField<String> REPOSITORY_URL = new DocumentField<String>("repository_url");
  public final static DocumentField<String> PROJECT_NAME = new DocumentField<String>("project_name");

  // UI specific entries.
  public final static DocumentField<Integer> SHEET_NUMBER = new DocumentField<Integer>("sheet_number");
  public final static DocumentField<String> PATH = new DocumentField<String>("path");
  public final static DocumentField<String> SHEET_ID = new DocumentField<String>("sheet_id");
  public final static DocumentField<String> SHEET_TYPE = new DocumentField<String>("sheet_type");
  public final static DocumentField<String> THUMBNAIL_ID = new DocumentField<String>("thumbnail_id");

  /**
   * The hit counters are typed Long, so a value read from a document through these constants comes
   * back as a Long.
   */
  public final static DocumentField<Long> HITS_TOTAL = new DocumentField<Long>("hits_total");
  public final static DocumentField<Long> HITS_LAST_TWO_WEEKS_TOTAL = new DocumentField<Long>("hits_last_two_weeks_total");
  /**
   * The stored names for the one-, three- and twelve-month counters say small, medium and large
   * span. A query must therefore use the string given here, such as hits_small_span_total for the
   * one-month count, not a name built from the constant.
   */
  public final static DocumentField<Long> HITS_LAST_ONE_MONTH_TOTAL = new DocumentField<Long>("hits_small_span_total");
  public final static DocumentField<Long> HITS_LAST_THREE_MONTHS_TOTAL = new DocumentField<Long>("hits_medium_span_total");
  public final static DocumentField<Long> HITS_LAST_TWELVE_MONTHS_TOTAL = new DocumentField<Long>("hits_large_span_total");
}
