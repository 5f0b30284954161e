package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for dataAlertType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dataAlertType", propOrder = {"owner", "recipients", "view"})
public class DataAlertType {

    @XmlAttribute(name = "frequency")
    protected String frequency;
    @XmlAttribute(name = "id")
    protected String id;
    protected UserType owner;
    @XmlAttribute(name = "subject")
    protected String subject;
    @XmlAttribute(name = "public")
    protected Boolean _public;
    @XmlAttribute(name = "suspended")
    protected Boolean suspended;
    @XmlAttribute(name = "createdAt")
    protected String createdAt;
    @XmlAttribute(name = "creatorId")
    protected String creatorId;
    protected DataAlertsRecipientListType recipients;
    @XmlAttribute(name = "updatedAt")
    protected String updatedAt;
    protected ViewType view;

    /**
     * Gets the value of the frequency property.
     */
    public String getFrequency() {
        return frequency;
    }

    /**
     * Sets the value of the frequency property.
     */
    public void setFrequency(String value) {
        this.frequency = value;
    }

    /**
     * Gets the value of the id property.
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     */
    public void setId(String value) {
        this.id = value;
    }

    /**
     * Gets the value of the owner property.
     */
    public UserType getOwner() {
        return owner;
    }

    /**
     * Sets the value of the owner property.
     */
    public void setOwner(UserType value) {
        this.owner = value;
    }

    /**
     * Gets the value of the subject property.
     */
    public String getSubject() {
        return subject;
    }

    /**
     * Sets the value of the subject property.
     */
    public void setSubject(String value) {
        this.subject = value;
    }

    /**
     * Gets the value of the public property.
     */
    public Boolean isPublic() {
        return _public;
    }

    /**
     * Sets the value of the public property.
     */
    public void setPublic(Boolean value) {
        this._public = value;
    }

    /**
     * Gets the value of the suspended property.
     */
    public Boolean isSuspended() {
        return suspended;
    }

    /**
     * Sets the value of the suspended property.
     */
    public void setSuspended(Boolean value) {
        this.suspended = value;
    }

    /**
     * Gets the value of the createdAt property.
     */
    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * Sets the value of the createdAt property.
     */
    public void setCreatedAt(String value) {
        this.createdAt = value;
    }

    /**
     * Gets the value of the creatorId property.
     */
    public String getCreatorId() {
        return creatorId;
    }

    /**
     * Sets the value of the creatorId property.
     */
    public void setCreatorId(String value) {
        this.creatorId = value;
    }

    /**
     * Gets the value of the recipients property.
     */
    public DataAlertsRecipientListType getRecipients() {
        return recipients;
    }

    /**
     * Sets the value of the recipients property.
     */
    public void setRecipients(DataAlertsRecipientListType value) {
        this.recipients = value;
    }

    /**
     * Gets the value of the updatedAt property.
     */
    public String getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Sets the value of the updatedAt property.
     */
    public void setUpdatedAt(String value) {
        this.updatedAt = value;
    }

    /**
     * Gets the value of the view property.
     */
    public ViewType getView() {
        return view;
    }

    /**
     * Sets the value of the view property.
     */
    public void setView(ViewType value) {
        this.view = value;
    }
}
