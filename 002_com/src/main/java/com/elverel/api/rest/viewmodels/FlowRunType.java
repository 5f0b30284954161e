package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>
 * Java class for flowRunType complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "flowRunType", propOrder = {
    "flowParameterRuns"
})
public class FlowRunType {

    // With field access, JAXB reads and writes this field directly and takes the element name from
    // the field name. Renaming the field changes the XML, and propOrder must be changed to match,
    // since it lists this as the only child element.
    protected FlowParameterRunListType flowParameterRuns;
    // Every field from here down is an attribute, so none appear in propOrder. A null value leaves
    // the attribute out on output and means it was absent on input.
    @XmlAttribute(name = "id")
    protected String id;
    @XmlAttribute(name = "flowId")
    protected String flowId;
    @XmlAttribute(name = "status")
    protected String status;
    // The timestamp stays a String in Java. Adapter1 sits between the xs:dateTime attribute text
    // and this field, and nothing here checks its format.
    @XmlAttribute(name = "startedAt")
    @XmlJavaTypeAdapter(Adapter1.class)
    @XmlSchemaType(name = "dateTime")
    protected String startedAt;
    // Handled the same way as startedAt. It stays null until the attribute is present or a value
    // is set.
    @XmlAttribute(name = "completedAt")
    @XmlJavaTypeAdapter(Adapter1.class)
    @XmlSchemaType(name = "dateTime")
    protected String completedAt;
    // Boxed so that a missing attribute reads back as null. Callers that unbox it without a null
    // check throw NullPointerException. No range is checked here.
    @XmlAttribute(name = "progress")
    protected Integer progress;
    @XmlAttribute(name = "backgroundJobId")
    protected String backgroundJobId;

    /**
     * Gets the value of the flowParameterRuns property.
     * 
     * @return
     *     possible object is
     *     {@link FlowParameterRunListType }
     *     
     */
    public FlowParameterRunListType getFlowParameterRuns() {
        return flowParameterRuns;
    }

    /**
     * Sets the value of the flowParameterRuns property.
     * 
     * @param value
     *     allowed object is
     *     {@link FlowParameterRunListType }
     *     
     */
    public void setFlowParameterRuns(FlowParameterRunListType value) {
        this.flowParameterRuns = value;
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
     * Gets the value of the flowId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFlowId() {
        return flowId;
    }

    /**
     * Sets the value of the flowId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFlowId(String value) {
        this.flowId = value;
    }

    /**
     * Gets the value of the status property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStatus() {
        return status;
    }

    /**
     * Sets the value of the status property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStatus(String value) {
        this.status = value;
    }

    /**
     * Gets the value of the startedAt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStartedAt() {
        return startedAt;
    }

    /**
     * Sets the value of the startedAt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStartedAt(String value) {
        this.startedAt = value;
    }

    /**
     * Gets the value of the completedAt property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCompletedAt() {
        return completedAt;
    }

    /**
     * Sets the value of the completedAt property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCompletedAt(String value) {
        this.completedAt = value;
    }

    /**
     * Gets the value of the progress property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getProgress() {
        return progress;
    }

    /**
     * Sets the value of the progress property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setProgress(Integer value) {
        this.progress = value;
    }

    /**
     * Gets the value of the backgroundJobId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBackgroundJobId() {
        return backgroundJobId;
    }

    /**
     * Sets the value of the backgroundJobId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBackgroundJobId(String value) {
        this.backgroundJobId = value;
    }

}
