/*
 * Keeps whatever child elements arrive as raw DOM Elements, without binding them to Java types.
 */
package com.elverel.api.clientxml.viewmodels;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MethodListViewModel", propOrder = {"any"})
public class MethodListViewModel {

    // With lax left off, @XmlAnyElement collects every unmatched child as an org.w3c.dom.Element,
    // and on output writes each one back in list order.
    @XmlAnyElement
    protected List<Element> any;

    /**
     * The live list: callers add to it; it is created on first use.
     */
    public List<Element> getAny() {
        if (any == null) {
            any = new ArrayList<>();
        }
        return any;
    }
}
