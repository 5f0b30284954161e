/*
 * JAXB view listing authentication type names. Each name is marshalled as one authentication_type
 * element, with the string as its text, in list order.
 */
package com.elverel.api.clientxml.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AuthenticationListViewModel", propOrder = {"authenticationType"})
public class AuthenticationListViewModel {

    // Null and empty lists both write no child elements, and duplicate names are written as many
    // times as they occur.
    @XmlElement(name = "authentication_type")
    protected List<String> authenticationType;

    /**
     * The live list: callers add to it; it is created on first use.
     */
    public List<String> getAuthenticationType() {
        if (authenticationType == null) {
            authenticationType = new ArrayList<>();
        }
        return authenticationType;
    }
}
