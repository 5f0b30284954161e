/*
 * Pairs a field's public name with its Solr name, its value type and a multilingual flag,
 * optionally keeping the PublicField and DocumentField it was built from; every field is final, so
 * instances do not change after construction.
 */
package com.elverel.domain.solr.schema;

import com.elverel.domain.solr.PublicField;

public class DocumentFieldProperty {
  private final String m_publicName;
  private final PublicField m_publicField;
  private final BaseDocumentFields.DocumentField<?> m_documentField;
  private final String m_solrName;
  private final DocumentFieldType m_documentFieldType;
  private final boolean m_isMultilingual;

  /**
   * Takes both names from the given objects, so neither publicField nor documentField may be null.
   */
  public DocumentFieldProperty(PublicField publicField, BaseDocumentFields.DocumentField<?> documentField,
      DocumentFieldType documentFieldType, boolean isMultilingual) {
    m_publicName = publicField.getName();
    m_publicField = publicField;
    m_documentField = documentField;
    m_solrName = documentField.getName();
    m_documentFieldType = documentFieldType;
    m_isMultilingual = isMultilingual;
  }

  /**
   * Leaves getPublicField and getDocumentField returning null, so callers must check them for
   * properties built this way.
   */
  public DocumentFieldProperty(String publicName, String solrName,
      DocumentFieldType documentFieldType, boolean isMultilingual) {
    m_publicName = publicName;
    m_publicField = null;
    m_solrName = solrName;
    m_documentField = null;
    m_documentFieldType = documentFieldType;
    m_isMultilingual = isMultilingual;
  }

  public String getPublicName() {
    return m_publicName;
  }

  public PublicField getPublicField() {
    return m_publicField;
  }

  public String getSolrName() {
    return m_solrName;
  }

  public BaseDocumentFields.DocumentField<?> getDocumentField() {
    return m_documentField;
  }

  public DocumentFieldType getDocumentFieldType() {
    return m_documentFieldType;
  }

  public boolean isMultilingual() {
    return m_isMultilingual;
  }

  @Override
  public String toString() {
    // Prints only the two names, for example "DocumentField[p=title, s=name]".
    return "DocumentField[p=" + getPublicName() + ", s=" + getSolrName() + "]";
  }
}
