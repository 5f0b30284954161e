package com.elverel.api.clientxml.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for CreatedJobViewModel complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="CreatedJobViewModel">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="job_id" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="job_luid" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="polling_interval_in_millis" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CreatedJobViewModel", propOrder = {
		"jobId",
		"jobLuid",
		"pollingIntervalInMillis"
})
public class CreatedJobViewModel {

	// A primitive int: if job_id is missing, the field stays 0.
	@XmlElement(name = "job_id")
	protected int jobId;
	// Null if the element is absent on input. A null value is left out on output.
	@XmlElement(name = "job_luid", required = true)
	protected String jobLuid;
	// The unit is milliseconds, so 1500 means one and a half seconds. A missing element leaves 0.
	@XmlElement(name = "polling_interval_in_millis")
	protected long pollingIntervalInMillis;

	/**
	 * Gets the value of the jobId property.
	 * 
	 */
	public int getJobId() {
		return jobId;
	}

	/**
	 * Sets the value of the jobId property.
	 * 
	 */
	public void setJobId(int value) {
		this.jobId = value;
	}

	/**
	 * Gets the value of the jobLuid property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getJobLuid() {
		return jobLuid;
	}

	/**
	 * Sets the value of the jobLuid property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setJobLuid(String value) {
		this.jobLuid = value;
	}

	/**
	 * Gets the value of the pollingIntervalInMillis property.
	 * 
	 */
	public long getPollingIntervalInMillis() {
		return pollingIntervalInMillis;
	}

	/**
	 * Sets the value of the pollingIntervalInMillis property.
	 * 
	 */
	public void setPollingIntervalInMillis(long value) {
		this.pollingIntervalInMillis = value;
	}

}
