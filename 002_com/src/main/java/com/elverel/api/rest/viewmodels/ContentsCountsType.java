package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for contentsCountsType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contentsCountsType", propOrder = {})
public class ContentsCountsType {

    @XmlAttribute(name = "projectCount")
    protected Integer projectCount;
    @XmlAttribute(name = "workbookCount")
    protected Integer workbookCount;
    @XmlAttribute(name = "viewCount")
    protected Integer viewCount;
    @XmlAttribute(name = "datasourceCount")
    protected Integer datasourceCount;

    /**
     * Gets the value of the projectCount property.
     */
    public Integer getProjectCount() {
        return projectCount;
    }

    /**
     * Sets the value of the projectCount property.
     */
    public void setProjectCount(Integer value) {
        this.projectCount = value;
    }

    /**
     * Gets the value of the workbookCount property.
     */
    public Integer getWorkbookCount() {
        return workbookCount;
    }

    /**
     * Sets the value of the workbookCount property.
     */
    public void setWorkbookCount(Integer value) {
        this.workbookCount = value;
    }

    /**
     * Gets the value of the viewCount property.
     */
    public Integer getViewCount() {
        return viewCount;
    }

    /**
     * Sets the value of the viewCount property.
     */
    public void setViewCount(Integer value) {
        this.viewCount = value;
    }

    /**
     * Gets the value of the datasourceCount property.
     */
    public Integer getDatasourceCount() {
        return datasourceCount;
    }

    /**
     * Sets the value of the datasourceCount property.
     */
    public void setDatasourceCount(Integer value) {
        this.datasourceCount = value;
    }
}
