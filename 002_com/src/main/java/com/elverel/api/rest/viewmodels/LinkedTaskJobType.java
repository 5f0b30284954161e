package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>
 * Java class for linkedTaskJobType complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "linkedTaskJobType")
public class LinkedTaskJobType {

    /**
     * All fields are attributes, so the type has no propOrder. Each field is null when its
     * attribute is missing.
     */
    @XmlAttribute(name = "id")
    protected String id;
    @XmlAttribute(name = "linkedTaskId")
    protected String linkedTaskId;
    /**
     * Free text; nothing here limits status to a fixed set of values.
     */
    @XmlAttribute(name = "status")
    protected String status;
    /**
     * Timestamps are held as Strings, with Adapter1 between the xs:dateTime attribute text and the
     * field. No ordering among createdAt, startedAt and endedAt is checked here.
     */
    @XmlAttribute(name = "createdAt")
    @XmlJavaTypeAdapter(Adapter1.class)
    @XmlSchemaType(name = "dateTime")
    protected String createdAt;
    @XmlAttribute(name = "startedAt")
    @XmlJavaTypeAdapter(Adapter1.class)
    @XmlSchemaType(name = "dateTime")
    protected String startedAt;
    @XmlAttribute(name = "endedAt")
    @XmlJavaTypeAdapter(Adapter1.class)
    @XmlSchemaType(name = "dateTime")
    protected String endedAt;

    /**
     * Gets the value of the id property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setId(String value) {
        this.id = value;
    }

    /**
     * Gets the value of the linkedTaskId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLinkedTaskId() {
        return linkedTaskId;
    }

    /**
     * Sets the value of the linkedTaskId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLinkedTaskId(String value) {
        this.linkedTaskId = value;
    }

    /**
     * Gets the value of the status property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStatus() {
        return status;
    }

    /**
     * Sets the value of the status property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStatus(String value) {
        this.status = value;
    }

    /**
     * Gets the value of the createdAt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * Sets the value of the createdAt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCreatedAt(String value) {
        this.createdAt = value;
    }

    /**
     * Gets the value of the startedAt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStartedAt() {
        return startedAt;
    }

    /**
     * Sets the value of the startedAt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStartedAt(String value) {
        this.startedAt = value;
    }

    /**
     * Gets the value of the endedAt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEndedAt() {
        return endedAt;
    }

    /**
     * Sets the value of the endedAt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEndedAt(String value) {
        this.endedAt = value;
    }

}
