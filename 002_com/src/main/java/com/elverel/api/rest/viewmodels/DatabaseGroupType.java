package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for databaseGroupType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="databaseGroupType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="database" type="{}databaseIdType" maxOccurs="unbounded" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *       &lt;attribute name="metadataDatabaseId" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "databaseGroupType", propOrder = {
    "database"
})
public class DatabaseGroupType {

    // With no annotation, the repeated element takes the field name, database. Entries keep the
    // order they were read or added in, and duplicates are not filtered.
    protected List<DatabaseIdType> database;
    // This attribute is independent of the list. It may be set while the list is empty, and either
    // may be absent.
    @XmlAttribute(name = "metadataDatabaseId")
    protected String metadataDatabaseId;

    /**
     * Gets the value of the database property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the database property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getDatabase().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link DatabaseIdType }
     * 
     * 
     */
    public List<DatabaseIdType> getDatabase() {
        // Never returns null. The list is created on first use and is the live field, so adding to
        // it changes what is written.
        if (database == null) {
            database = new ArrayList<DatabaseIdType>();
        }
        return this.database;
    }

    /**
     * Gets the value of the metadataDatabaseId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMetadataDatabaseId() {
        return metadataDatabaseId;
    }

    /**
     * Sets the value of the metadataDatabaseId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMetadataDatabaseId(String value) {
        this.metadataDatabaseId = value;
    }

}
