/*
 * Points at an owner by numeric id and by luid string, both attributes on one element.
 */
package com.elverel.api.clientxml.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OwnerReferenceViewModel", propOrder = {})
public class OwnerReferenceViewModel {

    // Reads as 0 when absent, so a 0 here cannot tell a missing id from a real id of 0.
    @XmlAttribute(name = "id")
    protected int id;

    @XmlAttribute(name = "luid")
    protected String luid;

    public int getId() {
        return id;
    }

    public void setId(int value) {
        this.id = value;
    }

    public String getLuid() {
        return luid;
    }

    public void setLuid(String value) {
        this.luid = value;
    }
}
