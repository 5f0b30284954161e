package com.elverel.api.clientxml.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * The result is text content plus the attributes guid, data, total and supported_checksum_types.
 * Using XmlValue limits this type to simple content, so it can have no child elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FileUploadResultViewModel", propOrder = {
        "value"
})
public class FileUploadResultViewModel {

    @XmlValue
    protected String value;
    @XmlAttribute(name = "guid")
    protected String guid;
    // data and total are Long rather than long, so an unset value leaves the attribute out instead
    // of writing 0.
    @XmlAttribute(name = "data")
    protected Long data;
    @XmlAttribute(name = "total")
    protected Long total;
    // The Java name is camel case, but the XML attribute name is snake case.
    @XmlAttribute(name = "supported_checksum_types")
    protected String supportedChecksumTypes;

    /**
     * Gets the value of the value property.
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Gets the value of the guid property.
     */
    public String getGuid() {
        return guid;
    }

    /**
     * Sets the value of the guid property.
     */
    public void setGuid(String value) {
        this.guid = value;
    }

    /**
     * Gets the value of the data property.
     */
    public Long getData() {
        return data;
    }

    /**
     * Sets the value of the data property.
     */
    public void setData(Long value) {
        this.data = value;
    }

    /**
     * Gets the value of the total property.
     */
    public Long getTotal() {
        return total;
    }

    /**
     * Sets the value of the total property.
     */
    public void setTotal(Long value) {
        this.total = value;
    }

    /**
     * Gets the value of the supportedChecksumTypes property.
     */
    public String getSupportedChecksumTypes() {
        return supportedChecksumTypes;
    }

    /**
     * Sets the value of the supportedChecksumTypes property.
     */
    public void setSupportedChecksumTypes(String value) {
        this.supportedChecksumTypes = value;
    }

}
