package com.elverel.api.clientxml.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for CertificationDetailsViewModel complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="CertificationDetailsViewModel">
 *   &lt;complexContent>
 *     &lt;extension base="{}AbstractResourceViewModel">
 *       &lt;sequence>
 *         &lt;element name="note" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
 *         &lt;element name="certifier" type="{}SimpleUserViewModel" nillable="true"/>
 *         &lt;element name="certified" type="{http://www.w3.org/2001/XMLSchema}boolean" nillable="true"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CertificationDetailsViewModel", propOrder = {
		"note",
		"certifier",
		"certified"
})
public class CertificationDetailsViewModel
		extends AbstractResourceViewModel {

	// Properties inherited from AbstractResourceViewModel are written before these three. Because
	// these are nillable, a null value goes out as an empty element with xsi:nil="true" instead of
	// being left out, and an incoming xsi:nil sets the field back to null.
	@XmlElement(required = true, nillable = true)
	protected String note;
	@XmlElement(required = true, nillable = true)
	protected SimpleUserViewModel certifier;
	// This uses the Boolean wrapper so that nil maps to null rather than false.
	@XmlElement(required = true, type = Boolean.class, nillable = true)
	protected Boolean certified;

	/**
	 * Gets the value of the note property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getNote() {
		return note;
	}

	/**
	 * Sets the value of the note property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setNote(String value) {
		this.note = value;
	}

	/**
	 * Gets the value of the certifier property.
	 * 
	 * @return possible object is {@link SimpleUserViewModel }
	 * 
	 */
	public SimpleUserViewModel getCertifier() {
		return certifier;
	}

	/**
	 * Sets the value of the certifier property.
	 * 
	 * @param value
	 *            allowed object is {@link SimpleUserViewModel }
	 * 
	 */
	public void setCertifier(SimpleUserViewModel value) {
		this.certifier = value;
	}

	/**
	 * Gets the value of the certified property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isCertified() {
		// May return null. Unboxing the result straight into a boolean throws
		// NullPointerException.
		return certified;
	}

	/**
	 * Sets the value of the certified property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setCertified(Boolean value) {
		this.certified = value;
	}

}
