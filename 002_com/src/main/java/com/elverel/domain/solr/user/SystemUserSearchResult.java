/*
 * Presents a system user document as an ISystemUserSearchResult. Each getter reads its field from
 * the wrapped document on every call. The id is wrapped in SystemUserId, and the stored site role
 * and licensing role names are turned into their domain string identifiers through SolrSiteRole
 * and SolrLicensingRoleType.
 */
package com.elverel.domain.solr.user;

import com.elverel.domain.solr.site.SolrSiteRole;
import com.elverel.domain.solr.user.schema.SystemUserDocumentFields;
import com.elverel.domain.user.ISystemUserSearchResult;
import com.elverel.domain.user.SystemUserId;

import java.util.Date;

import org.apache.solr.common.SolrDocument;

/**
 * Search result for a system user, backed by a system user document.
 */
public class SystemUserSearchResult implements ISystemUserSearchResult {

  private final SolrDocument m_document;

  public SystemUserSearchResult(SolrDocument document) {
    m_document = document;
  }

  @Override
  public SystemUserId getId() {
    return SystemUserId.unsafeFromInt(SystemUserDocumentFields.DB_ID.getFieldValueFromDocument(m_document));
  }

  @Override
  public String getUserName() {
    return SystemUserDocumentFields.NAME.getFieldValueFromDocument(m_document);
  }

  @Override
  public String getFriendlyName() {
    return SystemUserDocumentFields.FRIENDLY_NAME.getFieldValueFromDocument(m_document);
  }

  @Override
  public String getDomainName() {
    return SystemUserDocumentFields.DOMAIN_NAME.getFieldValueFromDocument(m_document);
  }

  @Override
  public String getMaxSiteRole() {
    // The stored name must be present, because equals is called on it and null throws
    // NullPointerException. Any name other than ServerAdministrator must also resolve through
    // SolrSiteRole.fromSolrName, since that result is dereferenced without a check.
    final String siteRoleSolrName = SystemUserDocumentFields.MAX_SITE_ROLE.getFieldValueFromDocument(m_document);

    // ServerAdministrator is returned as is instead of being mapped through SolrSiteRole.
    if (siteRoleSolrName.equals("ServerAdministrator")) {
      return siteRoleSolrName;
    }
    return SolrSiteRole.fromSolrName(siteRoleSolrName).getSiteRole().getStrIdentifier();
  }

  @Override
  public String getSubscriptionLicensingRole() {
    final String licensingRoleSolrName = SystemUserDocumentFields.SUBSCRIPTION_LICENSING_ROLE.getFieldValueFromDocument(m_document);
    // fromSolrName returns null for a name with no constant, which then throws here. For example,
    // TIER_AUTHOR resolves to CREATOR and returns the CREATOR licensing role's string identifier.
    return SolrLicensingRoleType.fromSolrName(licensingRoleSolrName).getLicensingRoleType().getStrIdentifier();
  }

  @Override
  public Date getLastLoginTime() {
    return SystemUserDocumentFields.LAST_LOGIN_TIME.getFieldValueFromDocument(m_document);
  }

  @Override
  public int getSiteCount() {
    return SystemUserDocumentFields.SITE_COUNT.getFieldValueFromDocument(m_document);
  }

  @Override
  public boolean isLocalUser() {
    return SystemUserDocumentFields.IS_LOCAL_USER.getFieldValueFromDocument(m_document);
  }
}
