package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for databaseAnchorResponseListType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="databaseAnchorResponseListType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="databaseAnchor" type="{}databaseAnchorResponseType" maxOccurs="unbounded"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "databaseAnchorResponseListType", propOrder = {
    "databaseAnchor"
})
public class DatabaseAnchorResponseListType {

    // The schema gives no minOccurs, so at least one entry is expected. Nothing here checks that,
    // and an empty list writes no databaseAnchor elements.
    @XmlElement(required = true)
    protected List<DatabaseAnchorResponseType> databaseAnchor;

    /**
     * Gets the value of the databaseAnchor property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the databaseAnchor property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getDatabaseAnchor().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link DatabaseAnchorResponseType }
     * 
     * 
     */
    public List<DatabaseAnchorResponseType> getDatabaseAnchor() {
        // Created lazily so callers can add straight to the returned list. Calling this on an
        // object about to be written turns null into an empty list, which gives the same output.
        if (databaseAnchor == null) {
            databaseAnchor = new ArrayList<DatabaseAnchorResponseType>();
        }
        return this.databaseAnchor;
    }

}
