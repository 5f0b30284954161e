/*
 * Binds an element whose text body is the value and which carries a username attribute; both are
 * plain strings that JAXB reads and writes through the fields.
 */
package com.elverel.api.clientxml.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ConnectionAuthInfoViewModel", propOrder = {})
public class ConnectionAuthInfoViewModel {

    // The element's text content: with @XmlValue present, the type may have attributes but no
    // child elements.
    @XmlValue
    protected String value;

    @XmlAttribute(name = "username")
    protected String username;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String value) {
        this.username = value;
    }
}
