/*
 * Declares typed field descriptors for site documents, pairing each stored field name (id, name,
 * url_namespace) with the Java type its value is read as.
 */
package com.elverel.domain.solr.site.schema;

import com.elverel.domain.solr.schema.BaseDocumentFields;

/**
 * Site document fields in the storage engine.
 */
public class SiteDocumentFields extends BaseDocumentFields {
  public static final DocumentField<Integer> ID = new DocumentField<Integer>("id");
  public static final DocumentField<String> NAME = new DocumentField<String>("name");
  public static final DocumentField<String> URL_NAMESPACE = new DocumentField<String>("url_namespace");
}
