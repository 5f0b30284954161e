/*
 * Adds one handle, read under the Solr name "[shard]", to the base fields.
 */
package com.elverel.domain.solr.schema;

public class HollowCoreDocumentFields extends BaseDocumentFields {

  public static final DocumentField<String> TYPE = new DocumentField<>("[shard]");

}
