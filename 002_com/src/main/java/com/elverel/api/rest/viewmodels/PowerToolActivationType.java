package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * required = true on id, product and productVersion marks them mandatory in the schema only. The
 * setters still accept null, and nothing in this class checks them.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "powerToolActivationType")
public class PowerToolActivationType {

    @XmlAttribute(name = "id", required = true)
    protected String id;
    @XmlAttribute(name = "product", required = true)
    protected String product;
    @XmlAttribute(name = "productVersion", required = true)
    protected String productVersion;
    /**
     * This is the only optional attribute here and is null when absent. The unit and epoch of the
     * number are not defined in this class.
     */
    @XmlAttribute(name = "buildDate")
    protected Long buildDate;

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
     * Gets the value of the product property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getProduct() {
        return product;
    }

    /**
     * Sets the value of the product property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setProduct(String value) {
        this.product = value;
    }

    /**
     * Gets the value of the productVersion property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getProductVersion() {
        return productVersion;
    }

    /**
     * Sets the value of the productVersion property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setProductVersion(String value) {
        this.productVersion = value;
    }

    /**
     * Gets the value of the buildDate property.
     * 
     * @return
     *     possible object is
     *     {@link Long }
     *     
     */
    public Long getBuildDate() {
        // This may return null, so check it before unboxing to long.
        return buildDate;
    }

    /**
     * Sets the value of the buildDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setBuildDate(Long value) {
        this.buildDate = value;
    }

}
