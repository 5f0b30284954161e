package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for userNotificationsPreferenceListType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "userNotificationsPreferenceListType", propOrder = {"userNotificationsPreference"})
public class UserNotificationsPreferenceListType {

    protected List<UserNotificationsPreferenceType> userNotificationsPreference;

    /**
     * Gets the value of the userNotificationsPreference property: the live list, created on first use;
     * changes to it are changes to this object.
     */
    public List<UserNotificationsPreferenceType> getUserNotificationsPreference() {
        if (userNotificationsPreference == null) {
            userNotificationsPreference = new ArrayList<UserNotificationsPreferenceType>();
        }
        return this.userNotificationsPreference;
    }
}
