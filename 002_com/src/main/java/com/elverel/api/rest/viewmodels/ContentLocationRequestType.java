package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder fixes the output order: location, then noLocation, then resourceList.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contentLocationRequestType", propOrder = {
    "location",
    "noLocation",
    "resourceList"
})
public class ContentLocationRequestType {

    // location and noLocation are both optional; nothing here stops both being set or both null,
    // and each non-null one is written.
    protected LocationType location;
    protected NoLocationType noLocation;
    // Marked required, but the setter accepts null and no check runs in this class.
    @XmlElement(required = true)
    protected ResourceList resourceList;

    /**
     * Gets the value of the location property.
     *
     * @return
     *     possible object is
     *     {@link LocationType }
     *
     */
    public LocationType getLocation() {
        return location;
    }

    /**
     * Sets the value of the location property.
     *
     * @param value
     *     allowed object is
     *     {@link LocationType }
     *
     */
    public void setLocation(LocationType value) {
        this.location = value;
    }

    /**
     * Gets the value of the noLocation property.
     *
     * @return
     *     possible object is
     *     {@link NoLocationType }
     *
     */
    public NoLocationType getNoLocation() {
        return noLocation;
    }

    /**
     * Sets the value of the noLocation property.
     *
     * @param value
     *     allowed object is
     *     {@link NoLocationType }
     *
     */
    public void setNoLocation(NoLocationType value) {
        this.noLocation = value;
    }

    /**
     * Gets the value of the resourceList property.
     *
     * @return
     *     possible object is
     *     {@link ResourceList }
     *
     */
    public ResourceList getResourceList() {
        return resourceList;
    }

    /**
     * Sets the value of the resourceList property.
     *
     * @param value
     *     allowed object is
     *     {@link ResourceList }
     *
     */
    public void setResourceList(ResourceList value) {
        this.resourceList = value;
    }

}
