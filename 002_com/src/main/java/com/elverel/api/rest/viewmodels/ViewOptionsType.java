package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for viewOptionsType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "viewOptionsType", propOrder = {})
public class ViewOptionsType {

    @XmlAttribute(name = "allowDataAccess")
    protected Boolean allowDataAccess;
    @XmlAttribute(name = "showByline")
    protected Boolean showByline;
    @XmlAttribute(name = "showShare")
    protected Boolean showShare;
    @XmlAttribute(name = "showWatermark")
    protected Boolean showWatermark;

    /**
     * Gets the value of the allowDataAccess property.
     */
    public Boolean isAllowDataAccess() {
        return allowDataAccess;
    }

    /**
     * Sets the value of the allowDataAccess property.
     */
    public void setAllowDataAccess(Boolean value) {
        this.allowDataAccess = value;
    }

    /**
     * Gets the value of the showByline property.
     */
    public Boolean isShowByline() {
        return showByline;
    }

    /**
     * Sets the value of the showByline property.
     */
    public void setShowByline(Boolean value) {
        this.showByline = value;
    }

    /**
     * Gets the value of the showShare property.
     */
    public Boolean isShowShare() {
        return showShare;
    }

    /**
     * Sets the value of the showShare property.
     */
    public void setShowShare(Boolean value) {
        this.showShare = value;
    }

    /**
     * Gets the value of the showWatermark property.
     */
    public Boolean isShowWatermark() {
        return showWatermark;
    }

    /**
     * Sets the value of the showWatermark property.
     */
    public void setShowWatermark(Boolean value) {
        this.showWatermark = value;
    }
}
