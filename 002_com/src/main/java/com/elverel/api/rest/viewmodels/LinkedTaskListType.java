package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for linkedTaskListType complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "linkedTaskListType", propOrder = {
    "linkedTasks"
})
public class LinkedTaskListType {

    // With no wrapper annotation, each item is written as its own linkedTasks element directly
    // under this type.
    protected List<LinkedTaskType> linkedTasks;

    /**
     * Gets the value of the linkedTasks property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the linkedTasks property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getLinkedTasks().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link LinkedTaskType }
     * 
     * 
     */
    public List<LinkedTaskType> getLinkedTasks() {
        // Lazy creation keeps the getter from returning null, so callers can add without a check.
        // An empty list writes no elements.
        if (linkedTasks == null) {
            linkedTasks = new ArrayList<LinkedTaskType>();
        }
        return this.linkedTasks;
    }

}
