package com.elverel.api.clientxml.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IdViewModelList", propOrder = {"id"})
public class IdViewModelList {

    @XmlElement(name = "id")
    protected List<Integer> id;

    /**
     * The live list: callers add to it; it is created on first use.
     */
    public List<Integer> getId() {
        if (id == null) {
            id = new ArrayList<>();
        }
        return id;
    }
}
