package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for viewOptionsPermissionsType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "viewOptionsPermissionsType", propOrder = {})
public class ViewOptionsPermissionsType {

    @XmlAttribute(name = "allowDataAccessEditable")
    protected Boolean allowDataAccessEditable;
    @XmlAttribute(name = "showBylineEditable")
    protected Boolean showBylineEditable;
    @XmlAttribute(name = "showShareEditable")
    protected Boolean showShareEditable;
    @XmlAttribute(name = "showWatermarkEditable")
    protected Boolean showWatermarkEditable;

    /**
     * Gets the value of the allowDataAccessEditable property.
     */
    public Boolean isAllowDataAccessEditable() {
        return allowDataAccessEditable;
    }

    /**
     * Sets the value of the allowDataAccessEditable property.
     */
    public void setAllowDataAccessEditable(Boolean value) {
        this.allowDataAccessEditable = value;
    }

    /**
     * Gets the value of the showBylineEditable property.
     */
    public Boolean isShowBylineEditable() {
        return showBylineEditable;
    }

    /**
     * Sets the value of the showBylineEditable property.
     */
    public void setShowBylineEditable(Boolean value) {
        this.showBylineEditable = value;
    }

    /**
     * Gets the value of the showShareEditable property.
     */
    public Boolean isShowShareEditable() {
        return showShareEditable;
    }

    /**
     * Sets the value of the showShareEditable property.
     */
    public void setShowShareEditable(Boolean value) {
        this.showShareEditable = value;
    }

    /**
     * Gets the value of the showWatermarkEditable property.
     */
    public Boolean isShowWatermarkEditable() {
        return showWatermarkEditable;
    }

    /**
     * Sets the value of the showWatermarkEditable property.
     */
    public void setShowWatermarkEditable(Boolean value) {
        this.showWatermarkEditable = value;
    }
}
