package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * All three values are XML attributes; with field access the fields bind directly, so the isX
 * getters returning Boolean play no part in binding.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "broadcastViewSendType")
public class BroadcastViewSendType {

    @XmlAttribute(name = "viewId")
    protected String viewId;
    /**
     * Boolean wrappers rather than boolean, so an absent attribute stays null and is left out when
     * marshalled, which is not the same as false.
     */
    @XmlAttribute(name = "showTabs")
    protected Boolean showTabs;
    @XmlAttribute(name = "showWatermark")
    protected Boolean showWatermark;

    /**
     * Gets the value of the viewId property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getViewId() {
        return viewId;
    }

    /**
     * Sets the value of the viewId property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setViewId(String value) {
        this.viewId = value;
    }

    /**
     * Gets the value of the showTabs property.
     *
     * @return
     *     possible object is
     *     {@link Boolean }
     *
     */
    public Boolean isShowTabs() {
        // May return null; unboxing into boolean without a check throws NullPointerException.
        return showTabs;
    }

    /**
     * Sets the value of the showTabs property.
     *
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *
     */
    public void setShowTabs(Boolean value) {
        this.showTabs = value;
    }

    /**
     * Gets the value of the showWatermark property.
     *
     * @return
     *     possible object is
     *     {@link Boolean }
     *
     */
    public Boolean isShowWatermark() {
        return showWatermark;
    }

    /**
     * Sets the value of the showWatermark property.
     *
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *
     */
    public void setShowWatermark(Boolean value) {
        this.showWatermark = value;
    }

}
