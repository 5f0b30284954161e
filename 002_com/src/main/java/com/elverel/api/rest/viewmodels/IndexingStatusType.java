package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for indexingStatusType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "indexingStatusType", propOrder = {})
public class IndexingStatusType {

    @XmlAttribute(name = "indexedValueConceptVersion")
    protected Long indexedValueConceptVersion;
    @XmlAttribute(name = "indexingErrorCode")
    protected String indexingErrorCode;
    @XmlAttribute(name = "indexingStatusCode")
    protected String indexingStatusCode;

    /**
     * Gets the value of the indexedValueConceptVersion property.
     */
    public Long getIndexedValueConceptVersion() {
        return indexedValueConceptVersion;
    }

    /**
     * Sets the value of the indexedValueConceptVersion property.
     */
    public void setIndexedValueConceptVersion(Long value) {
        this.indexedValueConceptVersion = value;
    }

    /**
     * Gets the value of the indexingErrorCode property.
     */
    public String getIndexingErrorCode() {
        return indexingErrorCode;
    }

    /**
     * Sets the value of the indexingErrorCode property.
     */
    public void setIndexingErrorCode(String value) {
        this.indexingErrorCode = value;
    }

    /**
     * Gets the value of the indexingStatusCode property.
     */
    public String getIndexingStatusCode() {
        return indexingStatusCode;
    }

    /**
     * Sets the value of the indexingStatusCode property.
     */
    public void setIndexingStatusCode(String value) {
        this.indexingStatusCode = value;
    }
}
