package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for listFieldConceptsType complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "listFieldConceptsType", propOrder = {
    "fieldConcepts",
    "nextPageToken"
})
public class ListFieldConceptsType {

    // Each concept is written as its own fieldConcepts element, all before nextPageToken. Three
    // concepts, for example, give three fieldConcepts elements and then one nextPageToken.
    protected List<FieldConceptType> fieldConcepts;
    // Required in the schema but not enforced here. A null value leaves the element out.
    @XmlElement(required = true)
    protected String nextPageToken;

    /**
     * Gets the value of the fieldConcepts property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the fieldConcepts property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getFieldConcepts().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link FieldConceptType }
     * 
     * 
     */
    public List<FieldConceptType> getFieldConcepts() {
        // Created lazily, so the getter never returns null. An empty list writes no fieldConcepts
        // elements.
        if (fieldConcepts == null) {
            fieldConcepts = new ArrayList<FieldConceptType>();
        }
        return this.fieldConcepts;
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
