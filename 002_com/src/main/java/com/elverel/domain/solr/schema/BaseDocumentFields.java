package com.elverel.domain.solr.schema;

import java.util.Collection;
import java.util.Collections;
import java.util.stream.Collectors;

import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrInputDocument;

public class BaseDocumentFields {

  ////////////////////// BEGIN BASE FIELDS ////////////////////////////

  /**
   * The unique ID of the object in Solr for updates (i.e. atomic updates).
   */
  public static final String UNIQUE_ID = "id";

  public static final DocumentField<Integer> CHECKSUM = new DocumentField<>("checksum");

  /**
   * The current version of the document in Solr, which is set automatically on insert.
   */
  public static final DocumentField<Long> _VERSION_ = new DocumentField<>("_version_");

  ///////////////////// END BASE FIELDS //////////////////////////////

  /**
   * Contains utility methods to handle the translation between public document and tableau solr.
   */
  public static class DocumentField<T> {
    private final String m_name;

    public DocumentField(String name) {
      m_name = name;
    }

    public String getName() {
      return m_name;
    }

    @Override
    public String toString() {
      return m_name;
    }

    /**
     * The unchecked cast does no runtime check here, so a stored value of another type fails with
     * ClassCastException only where the caller uses it.
     */
    @SuppressWarnings("unchecked")
    public T getFieldValueFromDocument(SolrDocument document) {
      return (T) document.getFieldValue(m_name);
    }

    @SuppressWarnings("unchecked")
    public T getFieldValueFromDocument(SolrInputDocument document) {
      return (T) document.getFieldValue(m_name);
    }

    /**
     * T must be a List type. This returns a new list of every value, or an empty list when the
     * field is absent, never null.
     */
    @SuppressWarnings("unchecked")
    public T getFieldValuesFromDocument(SolrInputDocument document) {
      Collection<Object> tmp = document.getFieldValues(m_name);
      if (tmp != null) {
        return (T) tmp.stream().collect(Collectors.toList());
      } else {
        return (T) Collections.emptyList();
      }
    }

    public void setFieldValueFromDocument(SolrDocument document, T value) {
      document.setField(m_name, value);
    }

    /**
     * setField replaces any values already held under this name.
     */
    public void setFieldValueFromDocument(SolrInputDocument document, T value) {
      document.setField(m_name, value);
    }
  }

}
