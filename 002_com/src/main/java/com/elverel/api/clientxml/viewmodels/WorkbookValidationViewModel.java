package com.elverel.api.clientxml.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "WorkbookValidationViewModel", propOrder = {
    "isValid",
    "docname"
})
public class WorkbookValidationViewModel {

    // Primitive, so it is always written and defaults to false. A model that was never set
    // therefore reports invalid.
    @XmlElement(name = "is_valid")
    protected boolean isValid;
    @XmlElement(required = true)
    protected String docname;

    /**
     * Gets the value of the isValid property.
     * 
     */
    public boolean isIsValid() {
        // The accessor name is "is" plus the property name isValid. Because fields are bound,
        // renaming it does not change the XML.
        return isValid;
    }

    /**
     * Sets the value of the isValid property.
     * 
     */
    public void setIsValid(boolean value) {
        this.isValid = value;
    }

    /**
     * Gets the value of the docname property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDocname() {
        return docname;
    }

    /**
     * Sets the value of the docname property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDocname(String value) {
        this.docname = value;
    }

}
