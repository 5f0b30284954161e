/*
 * Adapts a site user document to IUserSearchResult, reading each value from its field on every
 * call. getFriendlyName builds a fallback from the domain and system user name when the stored
 * friendly name is empty. getSiteRole translates the stored role name through SolrSiteRole unless
 * it is ServerAdministrator. getSiteRoleObj and getDomainId do not consult the document and return
 * null.
 */
package com.elverel.domain.solr.user;

import com.google.common.base.Strings;
import com.elverel.domain.solr.site.SolrSiteRole;
import com.elverel.domain.solr.user.schema.UserDocumentFields;
import com.elverel.domain.user.IUserSearchResult;
import com.elverel.domain.user.SiteRole;
import com.elverel.domain.user.SystemUserId;

import java.util.Date;

import org.apache.solr.common.SolrDocument;

/**
 * Search result for a site user, backed by a user document.
 */
public class UserSearchResult implements IUserSearchResult {
  private final SolrDocument m_document;

  public UserSearchResult(SolrDocument document) {
    m_document = document;
  }

  @Override
  public int getId() {
    return UserDocumentFields.DB_ID.getFieldValueFromDocument(m_document);
  }

  @Override
  public String getLuid() {
    return UserDocumentFields.LUID.getFieldValueFromDocument(m_document);
  }

  @Override
  public int getSiteId() {
    return UserDocumentFields.SITE_ID.getFieldValueFromDocument(m_document);
  }

  @Override
  public SystemUserId getSystemUserId() {
    return SystemUserId.unsafeFromInt(UserDocumentFields.SYSTEM_USER_ID.getFieldValueFromDocument(m_document));
  }

  @Override
  public String getSystemUserName() {
    return UserDocumentFields.NAME.getFieldValueFromDocument(m_document);
  }

  @Override
  public String getFriendlyName() {
    String friendlyName = UserDocumentFields.FRIENDLY_NAME.getFieldValueFromDocument(m_document);
    // Null and empty both trigger the fallback: with domain local and name jsmith, the result is
    // local\jsmith. A null domain is concatenated as the text null.
    if (Strings.isNullOrEmpty(friendlyName)) { // set default of FRIENDLY_NAME
      friendlyName = getDomainName() + "\\" + getSystemUserName();
    }
    return friendlyName;
  }

  @Override
  public String getDomainName() {
    return UserDocumentFields.DOMAIN_NAME.getFieldValueFromDocument(m_document);
  }

  @Override
  public String getSiteRole() {
    // Must not be null, since equals is called on it. Any value other than ServerAdministrator
    // must resolve through SolrSiteRole.fromSolrName, because its result is dereferenced directly.
    final String siteRoleSolrName = UserDocumentFields.SITE_ROLE.getFieldValueFromDocument(m_document);

    // ServerAdministrator is returned as is instead of being mapped through SolrSiteRole.
    if (siteRoleSolrName.equals("ServerAdministrator")) {
      return siteRoleSolrName;
    }
    return SolrSiteRole.fromSolrName(siteRoleSolrName).getSiteRole().getStrIdentifier();
  }

  @Override
  public SiteRole getSiteRoleObj() {
    return null;
  }

  @Override
  public Integer getDomainId() {
    return null;
  }

  @Override
  public Date getLastLoginTime() {
    return UserDocumentFields.LAST_LOGIN_TIME.getFieldValueFromDocument(m_document);
  }

  @Override
  public boolean isLocalUser() {
    return UserDocumentFields.IS_LOCAL_USER.getFieldValueFromDocument(m_document);
  }

  @Override
  public String getEmail() {
    return UserDocumentFields.EMAIL.getFieldValueFromDocument(m_document);
  }
}
