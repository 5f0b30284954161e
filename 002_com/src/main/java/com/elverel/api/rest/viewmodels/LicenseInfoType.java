package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for licenseInfoType complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "licenseInfoType")
public class LicenseInfoType {

    /**
     * Required in the schema, but the field stays null until it is set. On output it is written
     * using the constant's XmlEnumValue text, not its Java name.
     */
    @XmlAttribute(name = "licenseState", required = true)
    protected LicenseStateType licenseState;
    /**
     * Boxed Long, so an absent attribute reads as null. No unit or range is checked here.
     */
    @XmlAttribute(name = "expirationDate")
    protected Long expirationDate;

    /**
     * Gets the value of the licenseState property.
     * 
     * @return
     *     possible object is
     *     {@link LicenseStateType }
     *     
     */
    public LicenseStateType getLicenseState() {
        return licenseState;
    }

    /**
     * Sets the value of the licenseState property.
     * 
     * @param value
     *     allowed object is
     *     {@link LicenseStateType }
     *     
     */
    public void setLicenseState(LicenseStateType value) {
        this.licenseState = value;
    }

    /**
     * Gets the value of the expirationDate property.
     * 
     * @return
     *     possible object is
     *     {@link Long }
     *     
     */
    public Long getExpirationDate() {
        return expirationDate;
    }

    /**
     * Sets the value of the expirationDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setExpirationDate(Long value) {
        this.expirationDate = value;
    }

}
