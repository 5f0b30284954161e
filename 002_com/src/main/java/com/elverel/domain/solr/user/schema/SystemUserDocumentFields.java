/*
 * Declares typed Solr field keys for system user documents; it extends BaseDocumentFields rather
 * than PrincipalDocumentFields, so shared keys such as ID, NAME and LANGUAGE are redeclared here
 * with the same names and types, while SITE_ID and LUID are absent.
 */
package com.elverel.domain.solr.user.schema;

import com.elverel.domain.solr.schema.BaseDocumentFields;

import java.util.Date;

public class SystemUserDocumentFields extends BaseDocumentFields {
  public static final DocumentField<String> ID = new DocumentField<String>("id");
  public static final DocumentField<Integer> DB_ID = new DocumentField<Integer>("db_id");
  public static final DocumentField<String> NAME = new DocumentField<String>("name");
  public static final DocumentField<String> FRIENDLY_NAME = new DocumentField<String>("friendly_name");
  public static final DocumentField<String> DOMAIN_NAME = new DocumentField<String>("domain_name");
  public static final DocumentField<String> EMAIL = new DocumentField<String>("email");

  /**
   * Role is kept here as MAX_SITE_ROLE, whereas UserDocumentFields declares SITE_ROLE instead.
   */
  public static final DocumentField<String> MAX_SITE_ROLE = new DocumentField<String>("max_site_role");
  
  public static final DocumentField<String> SEAT_LICENSING_ROLE = new DocumentField<String>("seat_licensing_role");
  public static final DocumentField<String> SUBSCRIPTION_LICENSING_ROLE = new DocumentField<String>("subscription_licensing_role");
  
  public static final DocumentField<Date> LAST_LOGIN_TIME = new DocumentField<Date>("last_login_time");

  /**
   * Integer count only; no list of site ids is declared alongside it, unlike GROUP_IDS in
   * UserDocumentFields.
   */
  public static final DocumentField<Integer> SITE_COUNT = new DocumentField<Integer>("site_count");

  public static final DocumentField<Boolean> IS_LOCAL_USER = new DocumentField<Boolean>("is_local_user");
  public static final DocumentField<String> LANGUAGE = new DocumentField<String>("language");
}
