package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>
 * Java class for frequencyDetailsType complex type.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "frequencyDetailsType", propOrder = {
    "intervals"
})
public class FrequencyDetailsType {

    // Marked required for the schema, but nothing in this class enforces that. The field is null
    // until it is set or unmarshalled, and getIntervals does not create it.
    @XmlElement(required = true)
    protected FrequencyDetailsType.Intervals intervals;
    // Required xs:time attribute held as a String through Adapter2. Its text is not checked here.
    @XmlAttribute(name = "start", required = true)
    @XmlJavaTypeAdapter(Adapter2.class)
    @XmlSchemaType(name = "time")
    protected String start;
    // Optional, unlike start; null leaves the attribute out. Nothing here checks that end falls
    // after start.
    @XmlAttribute(name = "end")
    @XmlJavaTypeAdapter(Adapter2.class)
    @XmlSchemaType(name = "time")
    protected String end;

    /**
     * Gets the value of the intervals property.
     * 
     * @return
     *     possible object is
     *     {@link FrequencyDetailsType.Intervals }
     *     
     */
    public FrequencyDetailsType.Intervals getIntervals() {
        return intervals;
    }

    /**
     * Sets the value of the intervals property.
     * 
     * @param value
     *     allowed object is
     *     {@link FrequencyDetailsType.Intervals }
     *     
     */
    public void setIntervals(FrequencyDetailsType.Intervals value) {
        this.intervals = value;
    }

    /**
     * Gets the value of the start property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStart() {
        return start;
    }

    /**
     * Sets the value of the start property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStart(String value) {
        this.start = value;
    }

    /**
     * Gets the value of the end property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEnd() {
        return end;
    }

    /**
     * Sets the value of the end property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEnd(String value) {
        this.end = value;
    }


    /**
     * <p>
     * Java class for anonymous complex type.
     *
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "interval"
    })
    public static class Intervals {

        // Intervals has an anonymous schema type (empty name), so it exists only as the content of
        // the intervals element. Each list item is written as a repeated interval element.
        protected List<IntervalType> interval;

        /**
         * Gets the value of the interval property.
         * 
         * <p>
         * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the interval property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * 
         * <pre>
         * getInterval().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list {@link IntervalType }
         * 
         * 
         */
        public List<IntervalType> getInterval() {
            // The list is created lazily, so this getter never returns null. An empty list and an
            // untouched one both write no interval elements.
            if (interval == null) {
                interval = new ArrayList<IntervalType>();
            }
            return this.interval;
        }

    }

}
