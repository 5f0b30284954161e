package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/*
 * <p>Java class for notificationPreferenceUpdateStatusType complex type.</p>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "notificationPreferenceUpdateStatusType", propOrder = {
    "status",
    "userNotificationsPreference",
    "error"
})
public class NotificationPreferenceUpdateStatusType {

    // Elements are written in propOrder: status, userNotificationsPreference, then error. The
    // required flag only makes these two mandatory in a generated schema. Without schema
    // validation, a null value is simply left out when marshalling.
    @XmlElement(required = true)
    protected String status;
    @XmlElement(required = true)
    protected UserNotificationsPreferenceType userNotificationsPreference;
    // Optional: this stays null after unmarshalling when there is no error element, and a null
    // value writes nothing.
    protected ErrorType error;

    /*
     * Gets the value of the status property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStatus() {
        return status;
    }

    /*
     * Sets the value of the status property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStatus(String value) {
        this.status = value;
    }

    /*
     * Gets the value of the userNotificationsPreference property.
     * 
     * @return
     *     possible object is
     *     {@link UserNotificationsPreferenceType }
     *     
     */
    public UserNotificationsPreferenceType getUserNotificationsPreference() {
        return userNotificationsPreference;
    }

    /*
     * Sets the value of the userNotificationsPreference property.
     * 
     * @param value
     *     allowed object is
     *     {@link UserNotificationsPreferenceType }
     *     
     */
    public void setUserNotificationsPreference(UserNotificationsPreferenceType value) {
        this.userNotificationsPreference = value;
    }

    /*
     * Gets the value of the error property.
     * 
     * @return
     *     possible object is
     *     {@link ErrorType }
     *     
     */
    public ErrorType getError() {
        return error;
    }

    /*
     * Sets the value of the error property.
     * 
     * @param value
     *     allowed object is
     *     {@link ErrorType }
     *     
     */
    public void setError(ErrorType value) {
        this.error = value;
    }

}
