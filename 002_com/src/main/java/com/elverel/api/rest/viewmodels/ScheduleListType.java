package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for scheduleListType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "scheduleListType", propOrder = {"schedule"})
public class ScheduleListType {

    protected List<ScheduleType> schedule;

    /**
     * Gets the value of the schedule property: the live list, created on first use;
     * changes to it are changes to this object.
     */
    public List<ScheduleType> getSchedule() {
        if (schedule == null) {
            schedule = new ArrayList<ScheduleType>();
        }
        return this.schedule;
    }
}
