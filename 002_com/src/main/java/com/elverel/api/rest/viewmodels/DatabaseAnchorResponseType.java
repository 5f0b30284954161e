package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for databaseAnchorResponseType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="databaseAnchorResponseType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="tableAnchors" type="{}tableAnchorListType"/&gt;
 *       &lt;/sequence&gt;
 *       &lt;attribute name="connectionName" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="id" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "databaseAnchorResponseType", propOrder = {
    "tableAnchors"
})
public class DatabaseAnchorResponseType {

    // tableAnchors is the single child element; connectionName and id are attributes and stay out
    // of propOrder. Required shapes the schema and validation only, and the setter still accepts
    // null.
    @XmlElement(required = true)
    protected TableAnchorListType tableAnchors;
    // Plain string attributes. A null value is left out on write, and an absent attribute reads
    // back as null, not as an empty string.
    @XmlAttribute(name = "connectionName")
    protected String connectionName;
    @XmlAttribute(name = "id")
    protected String id;

    /**
     * Gets the value of the tableAnchors property.
     * 
     * @return
     *     possible object is
     *     {@link TableAnchorListType }
     *     
     */
    public TableAnchorListType getTableAnchors() {
        return tableAnchors;
    }

    /**
     * Sets the value of the tableAnchors property.
     * 
     * @param value
     *     allowed object is
     *     {@link TableAnchorListType }
     *     
     */
    public void setTableAnchors(TableAnchorListType value) {
        // Stores the reference as given, so later changes made to the passed object show through
        // this response.
        this.tableAnchors = value;
    }

    /**
     * Gets the value of the connectionName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getConnectionName() {
        return connectionName;
    }

    /**
     * Sets the value of the connectionName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setConnectionName(String value) {
        this.connectionName = value;
    }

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

}
