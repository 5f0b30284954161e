/*
 * Exposes a user's principal document as an IPrincipalName, reading the same principal fields as
 * PrincipalSearchResult except that the type is never read. The constructor rejects a null
 * document with a SERVER_ERROR SolrException, and each remaining getter reads one field from the
 * document on every call.
 */
package com.elverel.domain.solr.user;

import com.elverel.domain.solr.user.schema.PrincipalDocumentFields;
import com.elverel.domain.user.IPrincipalName;

import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrException;

/**
 * {@link IPrincipalName} implementation for a user, backed by a principal document.
 * Its type is always null.
 */
public class UserPrincipalSearchResult implements IPrincipalName {
  private final SolrDocument m_document;

  public UserPrincipalSearchResult(final SolrDocument document) {
    // Checked up front so that no getter has to guard against a missing document.
    if (document == null) {
      throw new SolrException(SolrException.ErrorCode.SERVER_ERROR, "Tried to create a principal with a null document");
    }
    m_document = document;
  }

  @Override
  public String getType() {
    // It is meant to be null, please don't change it.
    return null;
  }

  @Override
  public int getId() {
    // Unboxed to int, so a null DB_ID value throws NullPointerException; getSiteId behaves the
    // same for SITE_ID.
    return PrincipalDocumentFields.DB_ID.getFieldValueFromDocument(m_document);
  }

  @Override
  public String getLuid() {
    return PrincipalDocumentFields.LUID.getFieldValueFromDocument(m_document);
  }

  @Override
  public int getSiteId() {
    return PrincipalDocumentFields.SITE_ID.getFieldValueFromDocument(m_document);
  }

  @Override
  public String getUsername() {
    return PrincipalDocumentFields.NAME.getFieldValueFromDocument(m_document);
  }

  @Override
  public String getDisplayName() {
    return PrincipalDocumentFields.FRIENDLY_NAME.getFieldValueFromDocument(m_document);
  }

  @Override
  public String getDomainName() {
    return PrincipalDocumentFields.DOMAIN_NAME.getFieldValueFromDocument(m_document);
  }
}
