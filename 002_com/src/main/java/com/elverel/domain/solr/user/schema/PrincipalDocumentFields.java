/*
 * Declares the typed Solr field keys shared by user and group documents, which both extend this
 * class and inherit these constants; SystemUserDocumentFields does not extend it and redeclares
 * the keys it needs.
 */
package com.elverel.domain.solr.user.schema;

import com.elverel.domain.solr.schema.HollowCoreDocumentFields;

public class PrincipalDocumentFields extends HollowCoreDocumentFields {
  /**
   * String document key, kept separate from the integer DB_ID below.
   */
  public static final DocumentField<String> ID = new DocumentField<String>("id");
  public static final DocumentField<Integer> DB_ID = new DocumentField<Integer>("db_id");
  public static final DocumentField<Integer> SITE_ID = new DocumentField<Integer>("site_id");
  public static final DocumentField<String> LUID = new DocumentField<String>("luid");
  public static final DocumentField<String> NAME = new DocumentField<String>("name");
  public static final DocumentField<String> FRIENDLY_NAME = new DocumentField<String>("friendly_name");
  public static final DocumentField<String> LANGUAGE = new DocumentField<String>("language");
  public static final DocumentField<String> DOMAIN_NAME = new DocumentField<String>("domain_name");
}
