package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for extensionsServerSettingsType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="extensionsServerSettingsType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="extensionsGloballyEnabled" type="{http://www.w3.org/2001/XMLSchema}boolean"/&gt;
 *         &lt;element name="blockList" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "extensionsServerSettingsType", propOrder = {
    "extensionsGloballyEnabled",
    "blockList"
})
public class ExtensionsServerSettingsType {

    // Primitive boolean, always written. An absent element reads as false.
    protected boolean extensionsGloballyEnabled;
    // Each string becomes its own blockList element, in list order. Duplicates are kept.
    protected List<String> blockList;

    /**
     * Gets the value of the extensionsGloballyEnabled property.
     * 
     */
    public boolean isExtensionsGloballyEnabled() {
        return extensionsGloballyEnabled;
    }

    /**
     * Sets the value of the extensionsGloballyEnabled property.
     * 
     */
    public void setExtensionsGloballyEnabled(boolean value) {
        this.extensionsGloballyEnabled = value;
    }

    /**
     * Gets the value of the blockList property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the blockList property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getBlockList().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getBlockList() {
        // Created when null so callers never get null. Adding to the returned list changes what is
        // written.
        if (blockList == null) {
            blockList = new ArrayList<String>();
        }
        return this.blockList;
    }

}
