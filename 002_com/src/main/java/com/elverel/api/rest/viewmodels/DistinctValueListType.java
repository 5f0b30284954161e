package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for distinctValueListType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="distinctValueListType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="distinctValue" type="{}distinctValueType" maxOccurs="unbounded" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "distinctValueListType", propOrder = {
    "distinctValue"
})
public class DistinctValueListType {

    // Zero or more distinctValue entries in read order. The element name comes from the field
    // name, and an empty list writes nothing.
    protected List<DistinctValueType> distinctValue;

    /**
     * Gets the value of the distinctValue property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the distinctValue property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getDistinctValue().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link DistinctValueType }
     * 
     * 
     */
    public List<DistinctValueType> getDistinctValue() {
        // Never returns null. The list is made on first call and is live, so adding to it changes
        // what is written.
        if (distinctValue == null) {
            distinctValue = new ArrayList<DistinctValueType>();
        }
        return this.distinctValue;
    }

}
