/*
 * Declares typed Solr field keys for group documents on top of the inherited principal fields;
 * each constant pairs a stored field name with the Java type of its value.
 */
package com.elverel.domain.solr.user.schema;

public class GroupDocumentFields extends PrincipalDocumentFields {
  public static final DocumentField<Integer> DOMAIN_ID = new DocumentField<Integer>("domain_id");
  public static final DocumentField<String> DOMAIN_SHORT_NAME = new DocumentField<String>("domain_short_name");
  public static final DocumentField<Boolean> IS_SYSTEM_GROUP = new DocumentField<Boolean>("is_system_group");
  public static final DocumentField<Boolean> IS_LOCAL_GROUP = new DocumentField<Boolean>("is_local_group");
  /**
   * Stored as a single integer count, not as a list of member ids.
   */
  public static final DocumentField<Integer> USER_COUNT = new DocumentField<Integer>("user_count");

  public static final DocumentField<String> MINIMUM_SITE_ROLE = new DocumentField<String>("minimum_site_role");
  
  public static final DocumentField<String> GRANT_LICENSE_MODE = new DocumentField<String>("grant_license_mode");
}
