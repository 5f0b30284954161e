package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for notificationsPreferenceUpdateStatusListType complex type.</p>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "notificationsPreferenceUpdateStatusListType", propOrder = {
    "notificationUpdateStatus"
})
public class NotificationsPreferenceUpdateStatusListType {

    // This stays null when the XML has no notificationUpdateStatus elements, because JAXB fills
    // the field directly rather than through the getter.
    protected List<NotificationPreferenceUpdateStatusType> notificationUpdateStatus;

    /**
     * Gets the value of the notificationUpdateStatus property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the notificationUpdateStatus property.</p>
     * 
     * <p>For example, to add a new item, do as follows:</p>
     * <pre>
     *    getNotificationUpdateStatus().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link NotificationPreferenceUpdateStatusType }</p>
     */
    public List<NotificationPreferenceUpdateStatusType> getNotificationUpdateStatus() {
        // Lazy creation means callers never get null and can add to the list. An empty list and a
        // null one marshal to the same XML.
        if (this.notificationUpdateStatus == null) {
            this.notificationUpdateStatus = new ArrayList<NotificationPreferenceUpdateStatusType>();
        }
        return this.notificationUpdateStatus;
    }

}
