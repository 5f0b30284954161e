/*
 * Describes the principals Solr core: seven field properties over PrincipalDocumentFields, marked
 * site scoped, served through the custom request handler /getGroupsAndUsers and not requiring
 * synchronization. The property list is a single static instance returned on every call.
 */
package com.elverel.domain.solr.user.core;

import com.elverel.domain.solr.PublicField;
import com.elverel.domain.solr.core.CoreProperties;
import com.elverel.domain.solr.schema.DocumentFieldProperty;
import com.elverel.domain.solr.schema.DocumentFieldType;
import com.elverel.domain.solr.user.schema.PrincipalDocumentFields;
import com.elverel.solr.Core;

import java.util.Arrays;
import java.util.Collection;
import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class PrincipalsCoreProperties extends CoreProperties {

  /**
   * The last entry differs from the rest: it passes the literal public name "[shard]" and the TYPE
   * field's name as a plain string, instead of a PublicField and a field constant.
   */
  private static final Collection<DocumentFieldProperty> PROPERTIES = Arrays.asList(

      new DocumentFieldProperty(PublicField.DISPLAY_NAME, PrincipalDocumentFields.FRIENDLY_NAME, DocumentFieldType.String, false),
      new DocumentFieldProperty(PublicField.DOMAIN_NAME, PrincipalDocumentFields.DOMAIN_NAME, DocumentFieldType.String, false),
      new DocumentFieldProperty(PublicField.ID, PrincipalDocumentFields.DB_ID, DocumentFieldType.Integer, false),
      new DocumentFieldProperty(PublicField.LUID, PrincipalDocumentFields.LUID, DocumentFieldType.String, false),
      new DocumentFieldProperty(PublicField.NAME, PrincipalDocumentFields.NAME, DocumentFieldType.String, false),
      new DocumentFieldProperty(PublicField.SITE_ID, PrincipalDocumentFields.SITE_ID, DocumentFieldType.Integer, false),
      new DocumentFieldProperty("[shard]", PrincipalDocumentFields.TYPE.getName(), DocumentFieldType.String, false));

  @Override
  public Collection<DocumentFieldProperty> getAllProperties() {
    return PrincipalsCoreProperties.PROPERTIES;
  }

  @Override
  public Core getSolrCore() {
    return Core.PRINCIPALS;
  }

  @Override
  public boolean isSiteScoped() {
    return true;
  }

  @Override
  public Optional<String> getCustomRequestHandler() {
    // The Optional returned here is never empty.
    return Optional.of("/getGroupsAndUsers");
  }

  @Override
  public boolean requiresSynchronization() {
    // Unlike the group and system-user cores, this core reports that it needs no synchronization.
    return false;
  }
}
