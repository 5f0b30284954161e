/*
 * Maps a task to XML as a name attribute plus one nested schedule element, reusing
 * ScheduleViewModel for the schedule's fields.
 */
package com.elverel.api.clientxml.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TaskViewModel", propOrder = {"schedule"})
public class TaskViewModel {

    @XmlAttribute(name = "name")
    protected String name;

    // Null when the task has no schedule element; marshalling then omits it.
    @XmlElement(name = "schedule")
    protected ScheduleViewModel schedule;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public ScheduleViewModel getSchedule() {
        return schedule;
    }

    public void setSchedule(ScheduleViewModel value) {
        this.schedule = value;
    }
}
