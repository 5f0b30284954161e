package com.elverel.api.clientxml.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Fields are bound directly. The one child element is left out when null, because required is not
 * checked on marshal.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "WorkbookPublishCheckViewModel", propOrder = {
    "datasourcePublishChecks"
})
public class WorkbookPublishCheckViewModel {

    @XmlElement(name = "datasource_publish_checks", required = true)
    protected DatasourcePublishCheckViewModelList datasourcePublishChecks;

    /**
     * Gets the value of the datasourcePublishChecks property.
     * 
     * @return
     *     possible object is
     *     {@link DatasourcePublishCheckViewModelList }
     *     
     */
    public DatasourcePublishCheckViewModelList getDatasourcePublishChecks() {
        return datasourcePublishChecks;
    }

    /**
     * Sets the value of the datasourcePublishChecks property.
     * 
     * @param value
     *     allowed object is
     *     {@link DatasourcePublishCheckViewModelList }
     *     
     */
    public void setDatasourcePublishChecks(DatasourcePublishCheckViewModelList value) {
        this.datasourcePublishChecks = value;
    }

}
