package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "resourceList", propOrder = {
    "resource"
})
public class ResourceList {

    // required marks the element as mandatory in the schema, but the list can still be empty, and
    // it then marshals with no resource elements.
    @XmlElement(required = true)
    protected List<ContentTypeAndIdType> resource;

    /**
     * Gets the value of the resource property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the resource property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getResource().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ContentTypeAndIdType }
     * 
     * 
     */
    public List<ContentTypeAndIdType> getResource() {
        // The list is created lazily so the getter never returns null. Callers add to it directly,
        // because there is no setter.
        if (resource == null) {
            resource = new ArrayList<ContentTypeAndIdType>();
        }
        return this.resource;
    }

}
