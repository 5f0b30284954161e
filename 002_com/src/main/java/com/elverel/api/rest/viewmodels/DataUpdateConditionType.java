package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for dataUpdateConditionType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="dataUpdateConditionType"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="op" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *         &lt;element name="source-col" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="target-col" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="const" type="{}dataUpdateConstConditionType" minOccurs="0"/&gt;
 *         &lt;element name="args" type="{}dataUpdateConditionType" maxOccurs="unbounded" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dataUpdateConditionType", propOrder = {
    "op",
    "sourceCol",
    "targetCol",
    "_const",
    "args"
})
public class DataUpdateConditionType {

    // Instances nest through args to form a condition tree. Only op is marked required; the column
    // names, const and args may each be null and are then left out on write. JAXB binds these
    // fields directly, so the getters and setters are not used when reading or writing XML.
    @XmlElement(required = true)
    protected String op;
    // propOrder names these Java fields, not the XML names such as source-col. Renaming a field
    // without updating propOrder makes creating the JAXBContext fail.
    @XmlElement(name = "source-col")
    protected String sourceCol;
    @XmlElement(name = "target-col")
    protected String targetCol;
    // Named _const because const is a reserved word in Java. The XML element is still const, and
    // getConst and setConst keep the plain name.
    @XmlElement(name = "const")
    protected DataUpdateConstConditionType _const;
    // With no annotation, the repeated element takes the field name, args. Each entry is itself a
    // condition, so a list holding one of its own ancestors forms a cycle that the marshaller
    // cannot write.
    protected List<DataUpdateConditionType> args;

    /**
     * Gets the value of the op property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOp() {
        return op;
    }

    /**
     * Sets the value of the op property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOp(String value) {
        this.op = value;
    }

    /**
     * Gets the value of the sourceCol property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSourceCol() {
        return sourceCol;
    }

    /**
     * Sets the value of the sourceCol property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSourceCol(String value) {
        this.sourceCol = value;
    }

    /**
     * Gets the value of the targetCol property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTargetCol() {
        return targetCol;
    }

    /**
     * Sets the value of the targetCol property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTargetCol(String value) {
        this.targetCol = value;
    }

    /**
     * Gets the value of the const property.
     * 
     * @return
     *     possible object is
     *     {@link DataUpdateConstConditionType }
     *     
     */
    public DataUpdateConstConditionType getConst() {
        return _const;
    }

    /**
     * Sets the value of the const property.
     * 
     * @param value
     *     allowed object is
     *     {@link DataUpdateConstConditionType }
     *     
     */
    public void setConst(DataUpdateConstConditionType value) {
        this._const = value;
    }

    /**
     * Gets the value of the args property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the args property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getArgs().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link DataUpdateConditionType }
     * 
     * 
     */
    public List<DataUpdateConditionType> getArgs() {
        // Created on first call, so this getter never returns null. An empty list writes no args
        // elements, the same as a null field.
        if (args == null) {
            args = new ArrayList<DataUpdateConditionType>();
        }
        return this.args;
    }

}
