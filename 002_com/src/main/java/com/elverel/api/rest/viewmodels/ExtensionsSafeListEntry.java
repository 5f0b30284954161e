package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for extensionsSafeListEntry complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="extensionsSafeListEntry"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="url" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="fullDataAllowed" type="{http://www.w3.org/2001/XMLSchema}boolean"/&gt;
 *         &lt;element name="promptNeeded" type="{http://www.w3.org/2001/XMLSchema}boolean"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "extensionsSafeListEntry", propOrder = {
    "url",
    "fullDataAllowed",
    "promptNeeded"
})
public class ExtensionsSafeListEntry {

    // url is marked required and written first, followed by the two flags in propOrder order. The
    // setter still accepts null, which leaves the url element out.
    @XmlElement(required = true)
    protected String url;
    // Primitive booleans: an absent element reads as false and both flags are always written, so
    // false and missing cannot be told apart. The is-prefixed getters are valid bean accessors
    // here because the type is primitive.
    protected boolean fullDataAllowed;
    protected boolean promptNeeded;

    /**
     * Gets the value of the url property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUrl() {
        return url;
    }

    /**
     * Sets the value of the url property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUrl(String value) {
        this.url = value;
    }

    /**
     * Gets the value of the fullDataAllowed property.
     * 
     */
    public boolean isFullDataAllowed() {
        return fullDataAllowed;
    }

    /**
     * Sets the value of the fullDataAllowed property.
     * 
     */
    public void setFullDataAllowed(boolean value) {
        this.fullDataAllowed = value;
    }

    /**
     * Gets the value of the promptNeeded property.
     * 
     */
    public boolean isPromptNeeded() {
        return promptNeeded;
    }

    /**
     * Sets the value of the promptNeeded property.
     * 
     */
    public void setPromptNeeded(boolean value) {
        this.promptNeeded = value;
    }

}
