package com.elverel.api.clientxml.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for PublishingErrorViewModel complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="PublishingErrorViewModel">
 *   &lt;complexContent>
 *     &lt;extension base="{}ErrorViewModel">
 *       &lt;sequence>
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
@XmlType(name = "PublishingErrorViewModel", propOrder = {
    "connections"
})
public class PublishingErrorViewModel
    extends ErrorViewModel
{

    // Written after all ErrorViewModel elements. required only affects the schema, so a null list
    // is omitted rather than emitted as an empty or nil element.
    @XmlElement(required = true)
    protected ConnectionViewModelList connections;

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
