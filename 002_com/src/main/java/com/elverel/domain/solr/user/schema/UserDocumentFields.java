/*
 * Declares typed Solr field keys for user documents, adding the system user link, group
 * membership, email, role, login time and local flag to the inherited principal fields.
 */
package com.elverel.domain.solr.user.schema;

import java.util.Date;
import java.util.List;

public class UserDocumentFields extends PrincipalDocumentFields {
  public static final DocumentField<Integer> SYSTEM_USER_ID = new DocumentField<Integer>("system_user_id");

  /**
   * Multi-valued field typed as a list of integers; GROUP_COUNT is kept as a separate key rather
   * than derived here.
   */
  public static final DocumentField<List<Integer>> GROUP_IDS = new DocumentField<List<Integer>>("group_ids");
  public static final DocumentField<Integer> GROUP_COUNT = new DocumentField<Integer>("group_count");
  public static final DocumentField<String> EMAIL = new DocumentField<String>("email");
  public static final DocumentField<String> SITE_ROLE = new DocumentField<String>("site_role");
  public static final DocumentField<Date> LAST_LOGIN_TIME = new DocumentField<Date>("last_login_time");
  public static final DocumentField<Boolean> IS_LOCAL_USER = new DocumentField<Boolean>("is_local_user");
}
