package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>
 * Java class for linkedTaskType complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "linkedTaskType", propOrder = {
    "schedule",
    "linkedTaskSteps"
})
public class LinkedTaskType {

    // propOrder writes schedule before linkedTaskSteps. Schedule is optional and is omitted when
    // null.
    protected ScheduleType schedule;
    // Required in the schema but not enforced here. The getter returns null until a value is set,
    // unlike the lazily created lists.
    @XmlElement(required = true)
    protected LinkedTaskStepListType linkedTaskSteps;
    @XmlAttribute(name = "id")
    protected String id;
    // Stored apart from linkedTaskSteps, and nothing here keeps the two in agreement. The schema
    // says nonNegativeInteger, but any Integer is accepted.
    @XmlAttribute(name = "numSteps")
    @XmlJavaTypeAdapter(Adapter3.class)
    @XmlSchemaType(name = "nonNegativeInteger")
    protected Integer numSteps;

    /**
     * Gets the value of the schedule property.
     * 
     * @return
     *     possible object is
     *     {@link ScheduleType }
     *     
     */
    public ScheduleType getSchedule() {
        return schedule;
    }

    /**
     * Sets the value of the schedule property.
     * 
     * @param value
     *     allowed object is
     *     {@link ScheduleType }
     *     
     */
    public void setSchedule(ScheduleType value) {
        this.schedule = value;
    }

    /**
     * Gets the value of the linkedTaskSteps property.
     * 
     * @return
     *     possible object is
     *     {@link LinkedTaskStepListType }
     *     
     */
    public LinkedTaskStepListType getLinkedTaskSteps() {
        return linkedTaskSteps;
    }

    /**
     * Sets the value of the linkedTaskSteps property.
     * 
     * @param value
     *     allowed object is
     *     {@link LinkedTaskStepListType }
     *     
     */
    public void setLinkedTaskSteps(LinkedTaskStepListType value) {
        this.linkedTaskSteps = value;
    }

    /**
     * Gets the value of the id property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setId(String value) {
        this.id = value;
    }

    /**
     * Gets the value of the numSteps property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getNumSteps() {
        return numSteps;
    }

    /**
     * Sets the value of the numSteps property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setNumSteps(Integer value) {
        this.numSteps = value;
    }

}
