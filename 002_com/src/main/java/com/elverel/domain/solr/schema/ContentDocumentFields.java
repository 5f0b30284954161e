/*
 * Declares typed Solr field handles for content documents on top of the base fields, and gathers a
 * subset of them in ALL_FIELDS. Each constant pairs a Solr field name with the Java type that its
 * unchecked get and set helpers cast to. A stored value of another type therefore fails only where
 * the caller uses the result.
 */
package com.elverel.domain.solr.schema;

import com.google.common.collect.Sets;

import java.util.Date;
import java.util.List;
import java.util.Set;

public class ContentDocumentFields extends BaseDocumentFields {

  public static final DocumentField<String> UUID = new DocumentField<>("uuid");
  /**
   * Shares the Solr name "id" with UNIQUE_ID but is typed Integer, so reading it casts whatever
   * that field holds to Integer.
   */
  public static final DocumentField<Integer> ID = new DocumentField<>("id");
  public static final DocumentField<String> LUID = new DocumentField<>("luid");
  public static final DocumentField<Integer> SITE_ID = new DocumentField<>("site_id");
  public static final DocumentField<String> SITE_LUID = new DocumentField<>("site_luid");
  public static final DocumentField<String> CONTENT_TYPE = new DocumentField<>("content_type");
  public static final DocumentField<String> CONTENT_TYPE_ORDER = new DocumentField<>("content_type_order");
  public static final DocumentField<Integer> OWNER_ID = new DocumentField<>("owner_id");
  public static final DocumentField<Integer> PROJECT_OWNER_ID = new DocumentField<>("project_owner_id");

  public static final DocumentField<Date> CREATED_TIME = new DocumentField<>("created_time");
  public static final DocumentField<Date> MODIFIED_TIME = new DocumentField<>("modified_time");

  public static final DocumentField<String> NAME = new DocumentField<>("name");
  /**
   * List-typed handles like this one can be read with getFieldValuesFromDocument on a
   * SolrInputDocument, which copies the values into a new list and returns an empty list instead
   * of null when the field is absent.
   */
  public static final DocumentField<List<String>> TAGS = new DocumentField<>("tags");
  public static final DocumentField<List<Integer>> UNPUBLISHED_CHANGE_OWNER_IDS =
      new DocumentField<>("unpublished_change_owner_ids");

  public static final DocumentField<String> CONTAINER_NAME = new DocumentField<>("container_name");

  public static final DocumentField<String> LOCATION_NAME = new DocumentField<>("location_name");

  public static final DocumentField<String> DESCRIPTION = new DocumentField<>("description");

  public static final DocumentField<String> OWNER_ALIAS = new DocumentField<>("owner_alias");
  public static final DocumentField<String> OWNER_NAME = new DocumentField<>("owner_name");
  public static final DocumentField<String> OWNER_EMAIL = new DocumentField<>("owner_email");
  public static final DocumentField<String> OWNER_DOMAIN = new DocumentField<>("owner_domain");

  public static final DocumentField<Integer> PROJECT_ID = new DocumentField<>("project_id");
  public static final DocumentField<String> PROJECT_LUID = new DocumentField<>("project_luid");
  /**
   * Typed Long, so the cast result must be used as a Long even where the count is small.
   */
  public static final DocumentField<Long> FAVORITES_TOTAL = new DocumentField<>("favorites_total");
  public static final DocumentField<String> CONTENT_DETAIL = new DocumentField<>("content_detail");

  // Permissions related fields
  public static final DocumentField<Integer> CONTAINER_ID = new DocumentField<>("container_id");
  public static final DocumentField<String> CONTAINER_LUID = new DocumentField<>("container_luid");
  public static final DocumentField<String> CONTAINER_TYPE = new DocumentField<>("container_type");
  /**
   * The denied and allowed lists come in user, group, leader-user and leader-group pairs, eight
   * handles in all, each typed as a list of integers.
   */
  public static final DocumentField<List<Integer>> DENIED_USER_IDS = new DocumentField<>("denied_user_ids");
  public static final DocumentField<List<Integer>> ALLOWED_USER_IDS = new DocumentField<>("allowed_user_ids");
  public static final DocumentField<List<Integer>> DENIED_GROUP_IDS = new DocumentField<>("denied_group_ids");
  public static final DocumentField<List<Integer>> ALLOWED_GROUP_IDS = new DocumentField<>("allowed_group_ids");
  public static final DocumentField<List<Integer>> DENIED_LEADER_USER_IDS = new DocumentField<>("denied_leader_user_ids");
  public static final DocumentField<List<Integer>> ALLOWED_LEADER_USER_IDS = new DocumentField<>("allowed_leader_user_ids");
  public static final DocumentField<List<Integer>> DENIED_LEADER_GROUP_IDS = new DocumentField<>("denied_leader_group_ids");
  public static final DocumentField<List<Integer>> ALLOWED_LEADER_GROUP_IDS = new DocumentField<>("allowed_leader_group_ids");

  /**
   * Holds 29 of the handles declared here; UUID, SITE_LUID, CONTENT_TYPE_ORDER, PROJECT_LUID,
   * CONTENT_DETAIL, CONTAINER_ID, CONTAINER_LUID and the base CHECKSUM and _VERSION_ are not in
   * it. DocumentField does not override equals or hashCode, so membership goes by instance
   * identity, and a new handle with the same name is not found here.
   */
  public static final Set<DocumentField<?>> ALL_FIELDS = Sets.newHashSet(ID, LUID, SITE_ID, CONTENT_TYPE, OWNER_ID, PROJECT_OWNER_ID, CREATED_TIME,
                                                                         MODIFIED_TIME, NAME, DESCRIPTION, OWNER_ALIAS, OWNER_NAME,
                                                                         OWNER_EMAIL, OWNER_DOMAIN, PROJECT_ID,
                                                                         CONTAINER_NAME, CONTAINER_TYPE, FAVORITES_TOTAL, LOCATION_NAME, TAGS,
                                                                         UNPUBLISHED_CHANGE_OWNER_IDS, DENIED_USER_IDS, ALLOWED_USER_IDS,
                                                                         DENIED_GROUP_IDS, ALLOWED_GROUP_IDS, DENIED_LEADER_USER_IDS,
                                                                         ALLOWED_LEADER_USER_IDS, DENIED_LEADER_GROUP_IDS, ALLOWED_LEADER_GROUP_IDS
                                                                        );
}
