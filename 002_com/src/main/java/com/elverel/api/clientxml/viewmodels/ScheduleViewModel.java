/*
 * Maps a schedule to XML: six scalar values are attributes, and the description plus three
 * timestamps are child elements written in the propOrder sequence. JAXB reads and writes every
 * field directly, and the accessors do nothing beyond storing or returning the field.
 */
package com.elverel.api.clientxml.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ScheduleViewModel", propOrder = {"description", "createdAt", "updatedAt", "runNextAt"})
public class ScheduleViewModel {

    // Like the other ints here, defaults to 0 when the id attribute is missing.
    @XmlAttribute(name = "id")
    protected int id;

    @XmlAttribute(name = "name")
    protected String name;

    // priority, schedule_type and scheduled_action are plain ints whose codes are not interpreted
    // in this class; an absent attribute reads as 0 and cannot be told from an explicit 0.
    @XmlAttribute(name = "priority")
    protected int priority;

    @XmlAttribute(name = "schedule_type")
    protected int scheduleType;

    @XmlAttribute(name = "scheduled_action")
    protected int scheduledAction;

    // Primitive boolean: a missing attribute means false, and marshalling always writes the
    // attribute.
    @XmlAttribute(name = "enabled")
    protected boolean enabled;

    @XmlElement(name = "description")
    protected String description;

    // The three timestamps stay null when their elements are missing, and null ones are omitted on
    // output.
    @XmlElement(name = "created_at")
    protected XMLGregorianCalendar createdAt;

    @XmlElement(name = "updated_at")
    protected XMLGregorianCalendar updatedAt;

    @XmlElement(name = "run_next_at")
    protected XMLGregorianCalendar runNextAt;

    public int getId() {
        return id;
    }

    public void setId(int value) {
        this.id = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int value) {
        this.priority = value;
    }

    public int getScheduleType() {
        return scheduleType;
    }

    public void setScheduleType(int value) {
        this.scheduleType = value;
    }

    public int getScheduledAction() {
        return scheduledAction;
    }

    public void setScheduledAction(int value) {
        this.scheduledAction = value;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public XMLGregorianCalendar getCreatedAt() {
        return createdAt;
    }

    // Stores the caller's calendar object itself, so changing that object later also changes this
    // schedule.
    public void setCreatedAt(XMLGregorianCalendar value) {
        this.createdAt = value;
    }

    public XMLGregorianCalendar getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(XMLGregorianCalendar value) {
        this.updatedAt = value;
    }

    public XMLGregorianCalendar getRunNextAt() {
        return runNextAt;
    }

    public void setRunNextAt(XMLGregorianCalendar value) {
        this.runNextAt = value;
    }
}
