/*
 * Describes the system-user Solr core: nine field properties over SystemUserDocumentFields, a
 * global rather than site-scoped core, and a flag requesting synchronization. The property list is
 * built once and the same instance is returned on every call.
 */
package com.elverel.domain.solr.user.core;

import com.elverel.domain.solr.PublicField;
import com.elverel.domain.solr.core.CoreProperties;
import com.elverel.domain.solr.schema.DocumentFieldProperty;
import com.elverel.domain.solr.schema.DocumentFieldType;
import com.elverel.domain.solr.user.schema.SystemUserDocumentFields;
import com.elverel.solr.Core;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.stereotype.Component;

@Component
public class SystemUserCoreProperties extends CoreProperties {

  /**
   * Public and also the fifth entry of PROPERTIES, so references to it and the list entry are the
   * same object.
   */
  public static final DocumentFieldProperty MAX_SITE_ROLE = new DocumentFieldProperty(PublicField.MAX_SITE_ROLE, SystemUserDocumentFields.MAX_SITE_ROLE, DocumentFieldType.String, false);

  /**
   * Public names do not always match the field names: USERNAME maps to NAME, LAST_SIGN_IN to
   * LAST_LOGIN_TIME (a Date field) and ID to DB_ID.
   */
  private static final Collection<DocumentFieldProperty> PROPERTIES = Arrays.asList(

      new DocumentFieldProperty(PublicField.DISPLAY_NAME, SystemUserDocumentFields.FRIENDLY_NAME, DocumentFieldType.String, false),
      new DocumentFieldProperty(PublicField.DOMAIN_NAME, SystemUserDocumentFields.DOMAIN_NAME, DocumentFieldType.String, false),
      new DocumentFieldProperty(PublicField.ID, SystemUserDocumentFields.DB_ID, DocumentFieldType.Integer, false),
      new DocumentFieldProperty(PublicField.LAST_SIGN_IN, SystemUserDocumentFields.LAST_LOGIN_TIME, DocumentFieldType.Date, false),
      MAX_SITE_ROLE,
      new DocumentFieldProperty(PublicField.USERNAME, SystemUserDocumentFields.NAME, DocumentFieldType.String, false),
      new DocumentFieldProperty(PublicField.SITE_COUNT, SystemUserDocumentFields.SITE_COUNT, DocumentFieldType.Integer, false),
      new DocumentFieldProperty(PublicField.SEAT_LICENSING_ROLE, SystemUserDocumentFields.SEAT_LICENSING_ROLE, DocumentFieldType.String, false),
      new DocumentFieldProperty(PublicField.SUBSCRIPTION_LICENSING_ROLE, SystemUserDocumentFields.SUBSCRIPTION_LICENSING_ROLE, DocumentFieldType.String, false)
  );

  @Override
  public Collection<DocumentFieldProperty> getAllProperties() {
    return SystemUserCoreProperties.PROPERTIES;
  }

  @Override
  public Core getSolrCore() {
    return Core.SYSTEM_USER;
  }

  @Override
  public boolean isSiteScoped() {
    // Not site scoped, unlike the group and principals cores; SystemUserIndexer likewise pages its
    // items without any site id.
    return false;
  }

  @Override
  public boolean requiresSynchronization() {
    return true;
  }
}
