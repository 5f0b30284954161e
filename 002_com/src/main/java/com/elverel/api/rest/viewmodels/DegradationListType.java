package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for degradationListType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="degradationListType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="downgradedFeature" type="{}degradationType" maxOccurs="unbounded" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "degradationListType", propOrder = {
    "downgradedFeature"
})
public class DegradationListType {

    // Zero or more downgradedFeature entries, kept in order. The XML element name comes from the
    // field name, and an empty list writes nothing.
    protected List<DegradationType> downgradedFeature;

    /**
     * Gets the value of the downgradedFeature property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the downgradedFeature property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getDowngradedFeature().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link DegradationType }
     * 
     * 
     */
    public List<DegradationType> getDowngradedFeature() {
        // Created when null so callers can add without a null check. The returned list is the
        // field itself, not a copy.
        if (downgradedFeature == null) {
            downgradedFeature = new ArrayList<DegradationType>();
        }
        return this.downgradedFeature;
    }

}
