package com.elverel.api.clientxml.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The list is unannotated, so each entry becomes its own transformName element with no wrapper
 * around them.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TransformCapabilitiesViewModel", propOrder = {
    "transformName"
})
public class TransformCapabilitiesViewModel {

    protected List<String> transformName;

    /**
     * Gets the value of the transformName property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the transformName property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getTransformName().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getTransformName() {
        // Created on first access so this never returns null. An empty list writes no elements.
        if (transformName == null) {
            transformName = new ArrayList<String>();
        }
        return this.transformName;
    }

}
