package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The child elements are written in propOrder order: notes, then subscriptionId, then
 * subscriptionSubject. Reordering this list changes the output order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "subscriptionJobType", propOrder = { "notes", "subscriptionId", "subscriptionSubject" })
public class SubscriptionJobType {
	// required = true affects schema generation only. The setters accept null, and unmarshalling
	// without schema validation leaves a missing element as null, so all three fields may be null.
	@XmlElement(required = true)
	protected String notes;
	@XmlElement(required = true)
	protected String subscriptionId;
	@XmlElement(required = true)
	protected String subscriptionSubject;

	/**
	 * Gets the value of the notes property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getNotes() {
		return notes;
	}

	/**
	 * Sets the value of the notes property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setNotes(String value) {
		this.notes = value;
	}

	/**
	 * Gets the value of the subscriptionId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getSubscriptionId() {
		return subscriptionId;
	}

	/**
	 * Sets the value of the subscriptionId property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setSubscriptionId(String value) {
		this.subscriptionId = value;
	}

	/**
	 * Gets the value of the subscriptionSubject property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getSubscriptionSubject() {
		return subscriptionSubject;
	}

	/**
	 * Sets the value of the subscriptionSubject property.
	 * 
	 * @param value allowed object is {@link String }
	 * 
	 */
	public void setSubscriptionSubject(String value) {
		this.subscriptionSubject = value;
	}

}
