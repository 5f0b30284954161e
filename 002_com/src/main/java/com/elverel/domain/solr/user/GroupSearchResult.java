/*
 * Adapts a group search document to IGroupSearchResult. Each getter reads one typed field from the
 * wrapped SolrDocument on every call, and nothing is cached. The fully qualified name is the only
 * value not taken from the document: it is held separately and must be supplied through
 * setFullyQualifiedName. The minimum site role is translated from its stored name into a SiteRole
 * string identifier through SolrSiteRole.
 */
package com.elverel.domain.solr.user;

import com.elverel.domain.solr.site.SolrSiteRole;
import com.elverel.domain.solr.user.schema.GroupDocumentFields;
import com.elverel.domain.user.IGroupSearchResult;

import org.apache.solr.common.SolrDocument;

/**
 * {@link IGroupSearchResult} implementation backed by a group document.
 */
public class GroupSearchResult implements IGroupSearchResult {
  private final SolrDocument m_document;
  /**
   * Null until setFullyQualifiedName is called; getFullyQualifiedName returns whatever was last
   * set.
   */
  private String m_fullyQualifiedName;

  public GroupSearchResult(SolrDocument document) {
    m_document = document;
  }

  public void setFullyQualifiedName(String fullyQualifiedName) {
    m_fullyQualifiedName = fullyQualifiedName;
  }

  @Override
  public int getId() {
    // The int and boolean getters unbox the field value, so a null value throws
    // NullPointerException.
    return GroupDocumentFields.DB_ID.getFieldValueFromDocument(m_document);
  }

  @Override
  public int getSiteId() {
    return GroupDocumentFields.SITE_ID.getFieldValueFromDocument(m_document);
  }

  @Override
  public String getLuid() {
    return GroupDocumentFields.LUID.getFieldValueFromDocument(m_document);
  }

  @Override
  public String getName() {
    return GroupDocumentFields.NAME.getFieldValueFromDocument(m_document);
  }

  @Override
  public String getDomainName() {
    return GroupDocumentFields.DOMAIN_NAME.getFieldValueFromDocument(m_document);
  }

  @Override
  public String getFullyQualifiedName() {
    return m_fullyQualifiedName;
  }

  @Override
  public String getDomainShortName() {
    return GroupDocumentFields.DOMAIN_SHORT_NAME.getFieldValueFromDocument(m_document);
  }

  @Override
  public int getUserCount() {
    return GroupDocumentFields.USER_COUNT.getFieldValueFromDocument(m_document);
  }

  @Override
  public boolean isAllUsersGroup() {
    return GroupDocumentFields.IS_SYSTEM_GROUP.getFieldValueFromDocument(m_document);
  }

  @Override
  public boolean isLocalGroup() {
    return GroupDocumentFields.IS_LOCAL_GROUP.getFieldValueFromDocument(m_document);
  }

  @Override
  public int getDomainId() {
    return GroupDocumentFields.DOMAIN_ID.getFieldValueFromDocument(m_document);
  }

  @Override
  public String getMinimumSiteRole() {
    // Returns null when the field is absent or when SolrSiteRole has no entry for the stored name.
    // Otherwise the name is mapped to its SiteRole, and that role's string identifier is returned.
    String minimumSiteRoleSolrName = GroupDocumentFields.MINIMUM_SITE_ROLE.getFieldValueFromDocument(m_document);
    return minimumSiteRoleSolrName == null || SolrSiteRole.fromSolrName(minimumSiteRoleSolrName) == null
           ? null
           : SolrSiteRole.fromSolrName(minimumSiteRoleSolrName).getSiteRole().getStrIdentifier();
  }

  @Override
  public String getGrantLicenseMode() {
    return GroupDocumentFields.GRANT_LICENSE_MODE.getFieldValueFromDocument(m_document);
  }

}
