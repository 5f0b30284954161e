/*
 * Wraps WorkerViewModel records for JAXB, each one a repeated machine element. An empty list, or
 * one never touched, produces no machine elements, and unmarshalling fills the same field
 * directly.
 */
package com.elverel.api.clientxml.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "WorkerViewModelList", propOrder = {"machine"})
public class WorkerViewModelList {

    @XmlElement(name = "machine")
    protected List<WorkerViewModel> machine;

    /**
     * The live list: callers add to it; it is created on first use.
     */
    public List<WorkerViewModel> getMachine() {
        if (machine == null) {
            machine = new ArrayList<>();
        }
        return machine;
    }
}
