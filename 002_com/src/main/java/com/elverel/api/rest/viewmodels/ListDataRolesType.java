package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for listDataRolesType complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "listDataRolesType", propOrder = {
    "dataRoles",
    "nextPageToken"
})
public class ListDataRolesType {

    // Each role is written as its own dataRoles element, all before the single nextPageToken
    // element. Two roles, for example, give two dataRoles elements and then nextPageToken.
    protected List<DataRoleType> dataRoles;
    // Required in the schema but may be null here. A null value leaves the element out of the
    // output.
    @XmlElement(required = true)
    protected String nextPageToken;

    /**
     * Gets the value of the dataRoles property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the dataRoles property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getDataRoles().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link DataRoleType }
     * 
     * 
     */
    public List<DataRoleType> getDataRoles() {
        // Created lazily, so the getter never returns null. An empty list writes no dataRoles
        // elements.
        if (dataRoles == null) {
            dataRoles = new ArrayList<DataRoleType>();
        }
        return this.dataRoles;
    }

    /**
     * Gets the value of the nextPageToken property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNextPageToken() {
        return nextPageToken;
    }

    /**
     * Sets the value of the nextPageToken property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNextPageToken(String value) {
        this.nextPageToken = value;
    }

}
