package com.elverel.api.clientxml.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * <p>
 * Java class for CredentialsGroupUserNameViewModel complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="CredentialsGroupUserNameViewModel">
 *   &lt;simpleContent>
 *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
 *       &lt;attribute name="usernameAlias" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="role" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/extension>
 *   &lt;/simpleContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CredentialsGroupUserNameViewModel", propOrder = {
		"value"
})
public class CredentialsGroupUserNameViewModel {

	// @XmlValue binds the element's text content. A class that has one may hold only attributes
	// besides it, with no child elements. That is why propOrder lists only value: attributes have
	// no order.
	@XmlValue
	protected String value;
	// Attributes are optional here. An absent attribute leaves null, and a null attribute is not
	// written. Inside CredentialsGroupViewModel this appears as a username element, for example
	// <username usernameAlias="a" role="r">text</username>.
	@XmlAttribute(name = "usernameAlias")
	protected String usernameAlias;
	@XmlAttribute(name = "role")
	protected String role;

	/**
	 * Gets the value of the value property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Sets the value of the value property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Gets the value of the usernameAlias property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getUsernameAlias() {
		return usernameAlias;
	}

	/**
	 * Sets the value of the usernameAlias property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setUsernameAlias(String value) {
		this.usernameAlias = value;
	}

	/**
	 * Gets the value of the role property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getRole() {
		return role;
	}

	/**
	 * Sets the value of the role property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setRole(String value) {
		this.role = value;
	}

}
