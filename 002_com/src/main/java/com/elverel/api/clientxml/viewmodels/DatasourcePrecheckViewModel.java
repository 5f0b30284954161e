package com.elverel.api.clientxml.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for DatasourcePrecheckViewModel complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="DatasourcePrecheckViewModel">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="warning_message" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="publishable" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="extract_required" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="credentials_required" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="schedulable" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="credentials_required_connections" type="{}ConnectionViewModelList"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DatasourcePrecheckViewModel", propOrder = {
		"warningMessage",
		"publishable",
		"extractRequired",
		"credentialsRequired",
		"schedulable",
		"name",
		"credentialsRequiredConnections"
})
public class DatasourcePrecheckViewModel {

	// Element order comes from propOrder. It matches DatasourcePublishCheckViewModel, minus
	// remote_query_agent_recommended.
	@XmlElement(name = "warning_message", required = true)
	protected String warningMessage;
	// Unannotated, so the element is named publishable. A missing element leaves false, the same
	// as an explicit false.
	protected boolean publishable;
	// The underscore XML names are mapped through name. These booleans are also false when absent.
	@XmlElement(name = "extract_required")
	protected boolean extractRequired;
	@XmlElement(name = "credentials_required")
	protected boolean credentialsRequired;
	// Named after the field, so renaming this field also renames the XML element and must be
	// matched in propOrder.
	protected boolean schedulable;
	// Null if the name element is absent on input. A null value is not written.
	@XmlElement(required = true)
	protected String name;
	// This field itself may be null when the element is absent, although the list's own
	// getConnection never returns null.
	@XmlElement(name = "credentials_required_connections", required = true)
	protected ConnectionViewModelList credentialsRequiredConnections;

	/**
	 * Gets the value of the warningMessage property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getWarningMessage() {
		return warningMessage;
	}

	/**
	 * Sets the value of the warningMessage property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setWarningMessage(String value) {
		this.warningMessage = value;
	}

	/**
	 * Gets the value of the publishable property.
	 * 
	 */
	public boolean isPublishable() {
		return publishable;
	}

	/**
	 * Sets the value of the publishable property.
	 * 
	 */
	public void setPublishable(boolean value) {
		this.publishable = value;
	}

	/**
	 * Gets the value of the extractRequired property.
	 * 
	 */
	public boolean isExtractRequired() {
		return extractRequired;
	}

	/**
	 * Sets the value of the extractRequired property.
	 * 
	 */
	public void setExtractRequired(boolean value) {
		this.extractRequired = value;
	}

	/**
	 * Gets the value of the credentialsRequired property.
	 * 
	 */
	public boolean isCredentialsRequired() {
		return credentialsRequired;
	}

	/**
	 * Sets the value of the credentialsRequired property.
	 * 
	 */
	public void setCredentialsRequired(boolean value) {
		this.credentialsRequired = value;
	}

	/**
	 * Gets the value of the schedulable property.
	 * 
	 */
	public boolean isSchedulable() {
		return schedulable;
	}

	/**
	 * Sets the value of the schedulable property.
	 * 
	 */
	public void setSchedulable(boolean value) {
		this.schedulable = value;
	}

	/**
	 * Gets the value of the name property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the value of the name property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setName(String value) {
		this.name = value;
	}

	/**
	 * Gets the value of the credentialsRequiredConnections property.
	 * 
	 * @return possible object is {@link ConnectionViewModelList }
	 * 
	 */
	public ConnectionViewModelList getCredentialsRequiredConnections() {
		return credentialsRequiredConnections;
	}

	/**
	 * Sets the value of the credentialsRequiredConnections property.
	 * 
	 * @param value
	 *            allowed object is {@link ConnectionViewModelList }
	 * 
	 */
	public void setCredentialsRequiredConnections(ConnectionViewModelList value) {
		this.credentialsRequiredConnections = value;
	}

}
