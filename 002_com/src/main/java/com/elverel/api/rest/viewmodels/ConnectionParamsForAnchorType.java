package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "connectionParamsForAnchorType", propOrder = {
    "base64Xml"
})
public class ConnectionParamsForAnchorType {

    // The XML element is spelled "base64xml" while the field is base64Xml; the text is stored as
    // given, with no Base64 decoding here.
    @XmlElement(name = "base64xml", required = true)
    protected String base64Xml;

    /**
     * Gets the value of the base64Xml property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getBase64Xml() {
        return base64Xml;
    }

    /**
     * Sets the value of the base64Xml property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setBase64Xml(String value) {
        this.base64Xml = value;
    }

}
