package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * All three fields are XML attributes. An attribute missing from the input unmarshals as null, not
 * as an empty string or false.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "personalSpaceType")
public class PersonalSpaceType {

    @XmlAttribute(name = "luid")
    protected String luid;
    @XmlAttribute(name = "ownerLuid")
    protected String ownerLuid;
    /**
     * The boxed Boolean has three states: true, false, or null when the attribute is absent.
     */
    @XmlAttribute(name = "readOnly")
    protected Boolean readOnly;

    /**
     * Gets the value of the luid property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLuid() {
        return luid;
    }

    /**
     * Sets the value of the luid property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLuid(String value) {
        this.luid = value;
    }

    /**
     * Gets the value of the ownerLuid property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOwnerLuid() {
        return ownerLuid;
    }

    /**
     * Sets the value of the ownerLuid property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOwnerLuid(String value) {
        this.ownerLuid = value;
    }

    /**
     * Gets the value of the readOnly property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isReadOnly() {
        // This may return null, so unboxing it directly into a boolean throws NullPointerException
        // when readOnly is unset.
        return readOnly;
    }

    /**
     * Sets the value of the readOnly property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setReadOnly(Boolean value) {
        this.readOnly = value;
    }

}
