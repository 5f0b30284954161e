package com.elverel.api.clientxml.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for DatasourcePublishCheckViewModel complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="DatasourcePublishCheckViewModel">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="warning_message" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="publishable" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="extract_required" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="credentials_required" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="schedulable" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="remote_query_agent_recommended" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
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
@XmlType(name = "DatasourcePublishCheckViewModel", propOrder = {
		"warningMessage",
		"publishable",
		"extractRequired",
		"credentialsRequired",
		"schedulable",
		"remoteQueryAgentRecommended",
		"name",
		"credentialsRequiredConnections"
})
public class DatasourcePublishCheckViewModel {

	// Element order comes from propOrder. The fields match DatasourcePrecheckViewModel, with
	// remote_query_agent_recommended added.
	@XmlElement(name = "warning_message", required = true)
	protected String warningMessage;
	// Unannotated, so the element is named publishable. Like every primitive boolean here, it is
	// false when absent, which cannot be told apart from an explicit false.
	protected boolean publishable;
	@XmlElement(name = "extract_required")
	protected boolean extractRequired;
	@XmlElement(name = "credentials_required")
	protected boolean credentialsRequired;
	// Named after the field, so renaming this field also renames the XML element and must be
	// matched in propOrder.
	protected boolean schedulable;
	// This sits between schedulable and name in propOrder. Moving it there changes where the
	// element appears on output.
	@XmlElement(name = "remote_query_agent_recommended")
	protected boolean remoteQueryAgentRecommended;
	// Null if absent on input. A null value is not written.
	@XmlElement(required = true)
	protected String name;
	// This field may be null, although ConnectionViewModelList.getConnection itself never returns
	// null.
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
	 * Gets the value of the remoteQueryAgentRecommended property.
	 * 
	 */
	public boolean isRemoteQueryAgentRecommended() {
		return remoteQueryAgentRecommended;
	}

	/**
	 * Sets the value of the remoteQueryAgentRecommended property.
	 * 
	 */
	public void setRemoteQueryAgentRecommended(boolean value) {
		this.remoteQueryAgentRecommended = value;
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
