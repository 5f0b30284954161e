package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for databaseAnchorRequestType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="databaseAnchorRequestType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="connectionParams" type="{}connectionParamsForAnchorType"/&gt;
 *       &lt;/sequence&gt;
 *       &lt;attribute name="isArchived" type="{http://www.w3.org/2001/XMLSchema}boolean" /&gt;
 *       &lt;attribute name="datasourceFormattedName" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="datasourceName" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "databaseAnchorRequestType", propOrder = {
    "connectionParams"
})
public class DatabaseAnchorRequestType {

    // connectionParams is the only child element. The other three fields are XML attributes, so
    // propOrder lists just this one. It is marked required, but the setter accepts null and a null
    // is omitted on write.
    @XmlElement(required = true)
    protected ConnectionParamsForAnchorType connectionParams;
    // Boolean rather than boolean, so an absent attribute reads as null and a null is not written.
    // Callers must check for null before unboxing or get a NullPointerException.
    @XmlAttribute(name = "isArchived")
    protected Boolean isArchived;
    @XmlAttribute(name = "datasourceFormattedName")
    protected String datasourceFormattedName;
    // Both datasource names are free strings. Nothing here ties datasourceName to
    // datasourceFormattedName or requires either one.
    @XmlAttribute(name = "datasourceName")
    protected String datasourceName;

    /**
     * Gets the value of the connectionParams property.
     * 
     * @return
     *     possible object is
     *     {@link ConnectionParamsForAnchorType }
     *     
     */
    public ConnectionParamsForAnchorType getConnectionParams() {
        return connectionParams;
    }

    /**
     * Sets the value of the connectionParams property.
     * 
     * @param value
     *     allowed object is
     *     {@link ConnectionParamsForAnchorType }
     *     
     */
    public void setConnectionParams(ConnectionParamsForAnchorType value) {
        this.connectionParams = value;
    }

    /**
     * Gets the value of the isArchived property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isIsArchived() {
        // java.beans.Introspector treats an is-prefixed getter as a property only for primitive
        // boolean, so bean tools do not list this Boolean accessor. JAXB is unaffected because it
        // binds the field.
        return isArchived;
    }

    /**
     * Sets the value of the isArchived property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setIsArchived(Boolean value) {
        this.isArchived = value;
    }

    /**
     * Gets the value of the datasourceFormattedName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDatasourceFormattedName() {
        return datasourceFormattedName;
    }

    /**
     * Sets the value of the datasourceFormattedName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDatasourceFormattedName(String value) {
        this.datasourceFormattedName = value;
    }

    /**
     * Gets the value of the datasourceName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDatasourceName() {
        return datasourceName;
    }

    /**
     * Sets the value of the datasourceName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDatasourceName(String value) {
        this.datasourceName = value;
    }

}
