/*
 * Wraps a principal document as an IPrincipalName, reading each property from its field on every
 * call. The constructor rejects a null document, so every getter can assume a document is present.
 * getType reads the stored TYPE field, while getUsername and getDisplayName come from NAME and
 * FRIENDLY_NAME.
 */
package com.elverel.domain.solr.user;

import com.elverel.domain.solr.user.schema.PrincipalDocumentFields;
import com.elverel.domain.user.IPrincipalName;

import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrException;

/**
 * {@link IPrincipalName} implementation backed by a principal document.
 */
public class PrincipalSearchResult implements IPrincipalName {
  private final SolrDocument m_document;

  public PrincipalSearchResult(final SolrDocument document) {
    // Fails at construction with a SERVER_ERROR SolrException rather than later inside a getter.
    if (document == null) {
      throw new SolrException(SolrException.ErrorCode.SERVER_ERROR, "Tried to create a principal with a null document");
    }
    m_document = document;
  }

  @Override
  public String getType() {
    return PrincipalDocumentFields.TYPE.getFieldValueFromDocument(m_document);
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
  public String getDomainName() {
    return PrincipalDocumentFields.DOMAIN_NAME.getFieldValueFromDocument(m_document);
  }
}
