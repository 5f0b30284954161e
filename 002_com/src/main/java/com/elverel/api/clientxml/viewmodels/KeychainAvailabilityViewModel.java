/*
 * Answers whether a keychain is available through one available attribute; as a primitive boolean
 * it is always written and reads as false when absent.
 */
package com.elverel.api.clientxml.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "KeychainAvailabilityViewModel", propOrder = {})
public class KeychainAvailabilityViewModel {

    @XmlAttribute(name = "available")
    protected boolean available;

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean value) {
        this.available = value;
    }
}
