package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for contentTypeAndIdType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contentTypeAndIdType", propOrder = {})
public class ContentTypeAndIdType {

    @XmlAttribute(name = "contentType")
    protected String contentType;
    @XmlAttribute(name = "id")
    protected String id;

    /**
     * Gets the value of the contentType property.
     */
    public String getContentType() {
        return contentType;
    }

    /**
     * Sets the value of the contentType property.
     */
    public void setContentType(String value) {
        this.contentType = value;
    }

    /**
     * Gets the value of the id property.
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     */
    public void setId(String value) {
        this.id = value;
    }
}
