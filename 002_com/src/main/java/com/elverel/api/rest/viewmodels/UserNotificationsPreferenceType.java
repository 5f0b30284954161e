package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for userNotificationsPreferenceType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "userNotificationsPreferenceType", propOrder = {})
public class UserNotificationsPreferenceType {

    @XmlAttribute(name = "channel")
    protected String channel;
    @XmlAttribute(name = "notificationType")
    protected String notificationType;
    @XmlAttribute(name = "enabled")
    protected Boolean enabled;
    @XmlAttribute(name = "disabledByOverride")
    protected Boolean disabledByOverride;

    /**
     * Gets the value of the channel property.
     */
    public String getChannel() {
        return channel;
    }

    /**
     * Sets the value of the channel property.
     */
    public void setChannel(String value) {
        this.channel = value;
    }

    /**
     * Gets the value of the notificationType property.
     */
    public String getNotificationType() {
        return notificationType;
    }

    /**
     * Sets the value of the notificationType property.
     */
    public void setNotificationType(String value) {
        this.notificationType = value;
    }

    /**
     * Gets the value of the enabled property.
     */
    public Boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets the value of the enabled property.
     */
    public void setEnabled(Boolean value) {
        this.enabled = value;
    }

    /**
     * Gets the value of the disabledByOverride property.
     */
    public Boolean isDisabledByOverride() {
        return disabledByOverride;
    }

    /**
     * Sets the value of the disabledByOverride property.
     */
    public void setDisabledByOverride(Boolean value) {
        this.disabledByOverride = value;
    }
}
