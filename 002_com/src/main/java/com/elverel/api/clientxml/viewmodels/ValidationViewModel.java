/*
 * Maps a single valid attribute to a primitive boolean, so a missing attribute reads as false and
 * marshalling always writes it.
 */
package com.elverel.api.clientxml.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ValidationViewModel", propOrder = {})
public class ValidationViewModel {

    @XmlAttribute(name = "valid")
    protected boolean valid;

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean value) {
        this.valid = value;
    }
}
