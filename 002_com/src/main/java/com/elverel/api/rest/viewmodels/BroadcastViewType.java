package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder lists only view because url is an attribute, and attributes have no order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "broadcastViewType", propOrder = {
    "view"
})
public class BroadcastViewType {

    // Required in the schema, but nothing here enforces it; view stays null until set or
    // unmarshalled.
    @XmlElement(required = true)
    protected ViewType view;
    // Written as an attribute only when non-null.
    @XmlAttribute(name = "url")
    protected String url;

    /**
     * Gets the value of the view property.
     *
     * @return
     *     possible object is
     *     {@link ViewType }
     *
     */
    public ViewType getView() {
        return view;
    }

    /**
     * Sets the value of the view property.
     *
     * @param value
     *     allowed object is
     *     {@link ViewType }
     *
     */
    public void setView(ViewType value) {
        this.view = value;
    }

    /**
     * Gets the value of the url property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getUrl() {
        return url;
    }

    /**
     * Sets the value of the url property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setUrl(String value) {
        this.url = value;
    }

}
