package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for dataUpdateActionType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dataUpdateActionType", propOrder = {"condition"})
public class DataUpdateActionType {

    @XmlAttribute(name = "action")
    protected String action;
    protected DataUpdateConditionType condition;
    @XmlAttribute(name = "sourceFile")
    protected String sourceFile;
    @XmlAttribute(name = "sourceSchema")
    protected String sourceSchema;
    @XmlAttribute(name = "sourceTable")
    protected String sourceTable;
    @XmlAttribute(name = "targetSchema")
    protected String targetSchema;
    @XmlAttribute(name = "targetTable")
    protected String targetTable;

    /**
     * Gets the value of the action property.
     */
    public String getAction() {
        return action;
    }

    /**
     * Sets the value of the action property.
     */
    public void setAction(String value) {
        this.action = value;
    }

    /**
     * Gets the value of the condition property.
     */
    public DataUpdateConditionType getCondition() {
        return condition;
    }

    /**
     * Sets the value of the condition property.
     */
    public void setCondition(DataUpdateConditionType value) {
        this.condition = value;
    }

    /**
     * Gets the value of the sourceFile property.
     */
    public String getSourceFile() {
        return sourceFile;
    }

    /**
     * Sets the value of the sourceFile property.
     */
    public void setSourceFile(String value) {
        this.sourceFile = value;
    }

    /**
     * Gets the value of the sourceSchema property.
     */
    public String getSourceSchema() {
        return sourceSchema;
    }

    /**
     * Sets the value of the sourceSchema property.
     */
    public void setSourceSchema(String value) {
        this.sourceSchema = value;
    }

    /**
     * Gets the value of the sourceTable property.
     */
    public String getSourceTable() {
        return sourceTable;
    }

    /**
     * Sets the value of the sourceTable property.
     */
    public void setSourceTable(String value) {
        this.sourceTable = value;
    }

    /**
     * Gets the value of the targetSchema property.
     */
    public String getTargetSchema() {
        return targetSchema;
    }

    /**
     * Sets the value of the targetSchema property.
     */
    public void setTargetSchema(String value) {
        this.targetSchema = value;
    }

    /**
     * Gets the value of the targetTable property.
     */
    public String getTargetTable() {
        return targetTable;
    }

    /**
     * Sets the value of the targetTable property.
     */
    public void setTargetTable(String value) {
        this.targetTable = value;
    }
}
