/*
 * Declares how the group Solr core is exposed: a fixed list of field properties, each pairing a
 * PublicField name with a GroupDocumentFields field and a value type, plus flags marking the core
 * as site scoped and needing synchronization. The list is built once in a static initializer, and
 * every getAllProperties call returns that same instance.
 */
package com.elverel.domain.solr.user.core;

import com.elverel.domain.solr.PublicField;
import com.elverel.domain.solr.core.CoreProperties;
import com.elverel.domain.solr.schema.DocumentFieldProperty;
import com.elverel.domain.solr.schema.DocumentFieldType;
import com.elverel.domain.solr.user.schema.GroupDocumentFields;
import com.elverel.solr.Core;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.stereotype.Component;

@Component
public class GroupCoreProperties extends CoreProperties {

  /**
   * Both constants are public and are also the last two entries of PROPERTIES, so code that refers
   * to them holds the very objects found in the list.
   */
  public static final DocumentFieldProperty MINIMUM_SITE_ROLE = new DocumentFieldProperty(PublicField.MINIMUM_SITE_ROLE, GroupDocumentFields.MINIMUM_SITE_ROLE, DocumentFieldType.String, false);
  public static final DocumentFieldProperty GRANT_LICENSE_MODE = new DocumentFieldProperty(PublicField.GRANT_LICENSE_MODE, GroupDocumentFields.GRANT_LICENSE_MODE, DocumentFieldType.String, false);

  /**
   * Twelve entries, and several public names differ from the document field they read:
   * DISPLAY_NAME maps to FRIENDLY_NAME, DOMAIN_NICKNAME to DOMAIN_SHORT_NAME, ID to DB_ID and
   * IS_LOCAL to IS_LOCAL_GROUP.
   */
  private static final Collection<DocumentFieldProperty> PROPERTIES = Arrays.asList(

      new DocumentFieldProperty(PublicField.DISPLAY_NAME, GroupDocumentFields.FRIENDLY_NAME, DocumentFieldType.String, false),
      new DocumentFieldProperty(PublicField.DOMAIN_ID, GroupDocumentFields.DOMAIN_ID, DocumentFieldType.Integer, false),
      new DocumentFieldProperty(PublicField.DOMAIN_NAME, GroupDocumentFields.DOMAIN_NAME, DocumentFieldType.String, false),
      new DocumentFieldProperty(PublicField.DOMAIN_NICKNAME, GroupDocumentFields.DOMAIN_SHORT_NAME, DocumentFieldType.String, false),
      new DocumentFieldProperty(PublicField.ID, GroupDocumentFields.DB_ID, DocumentFieldType.Integer, false),
      new DocumentFieldProperty(PublicField.IS_LOCAL, GroupDocumentFields.IS_LOCAL_GROUP, DocumentFieldType.Boolean, false),
      new DocumentFieldProperty(PublicField.LUID, GroupDocumentFields.LUID, DocumentFieldType.String, false),
      new DocumentFieldProperty(PublicField.NAME, GroupDocumentFields.NAME, DocumentFieldType.String, false),
      new DocumentFieldProperty(PublicField.USER_COUNT, GroupDocumentFields.USER_COUNT, DocumentFieldType.Integer, false),
      new DocumentFieldProperty(PublicField.SITE_ID, GroupDocumentFields.SITE_ID, DocumentFieldType.Integer, false),
      MINIMUM_SITE_ROLE,
      GRANT_LICENSE_MODE);

  @Override
  public Collection<DocumentFieldProperty> getAllProperties() {
    // Arrays.asList gives a fixed-size list that still allows set, so a caller replacing an entry
    // changes it for every later caller.
    return GroupCoreProperties.PROPERTIES;
  }

  @Override
  public Core getSolrCore() {
    return Core.GROUP;
  }

  @Override
  public boolean isSiteScoped() {
    return true;
  }

  @Override
  public boolean requiresSynchronization() {
    return true;
  }
}
