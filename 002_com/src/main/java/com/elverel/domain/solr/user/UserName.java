/*
 * Read-only view of a user document exposing only its database id, system user name and friendly
 * name. Each getter reads its field from the wrapped document on every call and caches nothing.
 */
package com.elverel.domain.solr.user;

import com.elverel.domain.solr.user.schema.UserDocumentFields;
import com.elverel.domain.user.IUserName;

import org.apache.solr.common.SolrDocument;

public class UserName implements IUserName {

  private final SolrDocument m_document;

  public UserName(SolrDocument document) {
    m_document = document;
  }

  @Override
  public int getId() {
    return UserDocumentFields.DB_ID.getFieldValueFromDocument(m_document);
  }

  @Override
  public String getSystemUserName() {
    return UserDocumentFields.NAME.getFieldValueFromDocument(m_document);
  }

  @Override
  public String getFriendlyName() {
    return UserDocumentFields.FRIENDLY_NAME.getFieldValueFromDocument(m_document);
  }
}
