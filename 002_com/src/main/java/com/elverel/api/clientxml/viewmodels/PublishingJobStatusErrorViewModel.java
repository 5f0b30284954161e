package com.elverel.api.clientxml.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for PublishingJobStatusErrorViewModel complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="PublishingJobStatusErrorViewModel">
 *   &lt;complexContent>
 *     &lt;extension base="{}JobStatusErrorViewModel">
 *       &lt;sequence>
 *         &lt;element name="code" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="http_status_code" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="connections" type="{}ConnectionViewModelList"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PublishingJobStatusErrorViewModel", propOrder = {
    "code",
    "httpStatusCode",
    "connections"
})
public class PublishingJobStatusErrorViewModel
    extends JobStatusErrorViewModel
{

    // Both codes are primitive ints, so they are always written, as 0 when never set. A missing
    // element on input also leaves 0, so unset cannot be told apart from zero. They follow the
    // JobStatusErrorViewModel elements in the output.
    protected int code;
    @XmlElement(name = "http_status_code")
    protected int httpStatusCode;
    // required only affects the schema, so a null list is left out of the output.
    @XmlElement(required = true)
    protected ConnectionViewModelList connections;

    /**
     * Gets the value of the code property.
     * 
     */
    public int getCode() {
        return code;
    }

    /**
     * Sets the value of the code property.
     * 
     */
    public void setCode(int value) {
        this.code = value;
    }

    /**
     * Gets the value of the httpStatusCode property.
     * 
     */
    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    /**
     * Sets the value of the httpStatusCode property.
     * 
     */
    public void setHttpStatusCode(int value) {
        this.httpStatusCode = value;
    }

    /**
     * Gets the value of the connections property.
     * 
     * @return
     *     possible object is
     *     {@link ConnectionViewModelList }
     *     
     */
    public ConnectionViewModelList getConnections() {
        return connections;
    }

    /**
     * Sets the value of the connections property.
     * 
     * @param value
     *     allowed object is
     *     {@link ConnectionViewModelList }
     *     
     */
    public void setConnections(ConnectionViewModelList value) {
        this.connections = value;
    }

}
