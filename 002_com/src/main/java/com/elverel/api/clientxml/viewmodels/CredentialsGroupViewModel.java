package com.elverel.api.clientxml.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for CredentialsGroupViewModel complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="CredentialsGroupViewModel">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}username" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *       &lt;attribute name="dbclass" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="db_subclass" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="instance_url" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CredentialsGroupViewModel", propOrder = {
		"username"
})
public class CredentialsGroupViewModel {

	// With no annotation, each entry is a repeated username element with no wrapper. Each one
	// carries its own text and attributes.
	protected List<CredentialsGroupUserNameViewModel> username;
	// required only marks the attribute as mandatory in the generated schema. Without validation,
	// a missing dbclass leaves null.
	@XmlAttribute(name = "dbclass", required = true)
	protected String dbclass;
	// The XML names keep their underscores through name, while the Java names are camel case.
	@XmlAttribute(name = "db_subclass", required = true)
	protected String dbSubclass;
	@XmlAttribute(name = "instance_url", required = true)
	protected String instanceUrl;

	/**
	 * Gets the value of the username property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the username property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getUsername().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link CredentialsGroupUserNameViewModel }
	 * 
	 * 
	 */
	public List<CredentialsGroupUserNameViewModel> getUsername() {
		// The list is created on first access, so callers always get a list. The returned list is
		// the field itself, not a copy.
		if (username == null) {
			username = new ArrayList<CredentialsGroupUserNameViewModel>();
		}
		return this.username;
	}

	/**
	 * Gets the value of the dbclass property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDbclass() {
		return dbclass;
	}

	/**
	 * Sets the value of the dbclass property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setDbclass(String value) {
		this.dbclass = value;
	}

	/**
	 * Gets the value of the dbSubclass property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDbSubclass() {
		return dbSubclass;
	}

	/**
	 * Sets the value of the dbSubclass property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setDbSubclass(String value) {
		this.dbSubclass = value;
	}

	/**
	 * Gets the value of the instanceUrl property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getInstanceUrl() {
		return instanceUrl;
	}

	/**
	 * Sets the value of the instanceUrl property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setInstanceUrl(String value) {
		this.instanceUrl = value;
	}

}
