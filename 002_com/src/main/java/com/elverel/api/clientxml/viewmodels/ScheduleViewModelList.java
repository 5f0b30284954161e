/*
 * Wraps a sequence of schedule elements for JAXB and exposes them only through a lazily created
 * mutable list, with no setter.
 */
package com.elverel.api.clientxml.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ScheduleViewModelList", propOrder = {"schedule"})
public class ScheduleViewModelList {

    @XmlElement(name = "schedule")
    protected List<ScheduleViewModel> schedule;

    /**
     * The live list: callers add to it; it is created on first use.
     */
    public List<ScheduleViewModel> getSchedule() {
        // Callers fill the list returned here; a null field and an empty list both produce no
        // schedule elements.
        if (schedule == null) {
            schedule = new ArrayList<>();
        }
        return schedule;
    }
}
