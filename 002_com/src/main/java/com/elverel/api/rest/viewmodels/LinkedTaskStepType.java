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
 * Java class for linkedTaskStepType complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "linkedTaskStepType", propOrder = {
    "task"
})
public class LinkedTaskStepType {

    // Required in the schema, yet the field can be null here. It is the only child element; the
    // other fields are attributes.
    @XmlElement(required = true)
    protected TaskType task;
    @XmlAttribute(name = "id")
    protected String id;
    // The schema type is nonNegativeInteger, but the setter accepts any Integer, negatives
    // included. Adapter3 sits between the attribute text and this field.
    @XmlAttribute(name = "stepNumber")
    @XmlJavaTypeAdapter(Adapter3.class)
    @XmlSchemaType(name = "nonNegativeInteger")
    protected Integer stepNumber;
    // Boxed Boolean, so null means the attribute is absent. Code that unboxes
    // isStopDownstreamTasksOnFailure() directly throws NullPointerException in that case.
    @XmlAttribute(name = "stopDownstreamTasksOnFailure")
    protected Boolean stopDownstreamTasksOnFailure;

    /**
     * Gets the value of the task property.
     * 
     * @return
     *     possible object is
     *     {@link TaskType }
     *     
     */
    public TaskType getTask() {
        return task;
    }

    /**
     * Sets the value of the task property.
     * 
     * @param value
     *     allowed object is
     *     {@link TaskType }
     *     
     */
    public void setTask(TaskType value) {
        this.task = value;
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
     * Gets the value of the stepNumber property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getStepNumber() {
        return stepNumber;
    }

    /**
     * Sets the value of the stepNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setStepNumber(Integer value) {
        this.stepNumber = value;
    }

    /**
     * Gets the value of the stopDownstreamTasksOnFailure property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isStopDownstreamTasksOnFailure() {
        return stopDownstreamTasksOnFailure;
    }

    /**
     * Sets the value of the stopDownstreamTasksOnFailure property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setStopDownstreamTasksOnFailure(Boolean value) {
        this.stopDownstreamTasksOnFailure = value;
    }

}
