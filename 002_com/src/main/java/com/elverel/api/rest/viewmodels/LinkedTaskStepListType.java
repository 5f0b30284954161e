package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for linkedTaskStepListType complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "linkedTaskStepListType", propOrder = {
    "linkedTaskSteps"
})
public class LinkedTaskStepListType {

    // Each step is written as its own linkedTaskSteps element. List order is kept, and it is
    // separate from any stepNumber values.
    protected List<LinkedTaskStepType> linkedTaskSteps;

    /**
     * Gets the value of the linkedTaskSteps property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the linkedTaskSteps property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getLinkedTaskSteps().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link LinkedTaskStepType }
     * 
     * 
     */
    public List<LinkedTaskStepType> getLinkedTaskSteps() {
        // Lazy creation means the getter never returns null. An empty list writes no
        // linkedTaskSteps elements.
        if (linkedTaskSteps == null) {
            linkedTaskSteps = new ArrayList<LinkedTaskStepType>();
        }
        return this.linkedTaskSteps;
    }

}
