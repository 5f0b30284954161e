/*
 * Groups search hits into three optional lists, workbooks, views and datasources, marshalled as
 * child elements in that order.
 */
package com.elverel.api.clientxml.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SearchResultViewModel", propOrder = {"workbooks", "views", "datasources"})
public class SearchResultViewModel {

    // Each list field is null when its element is missing from the XML, so callers must check it
    // before reading, and a null list is left out when marshalling.
    @XmlElement(name = "workbooks")
    protected WorkbookViewModelList workbooks;

    @XmlElement(name = "views")
    protected ViewViewModelList views;

    @XmlElement(name = "datasources")
    protected DatasourceViewModelList datasources;

    public WorkbookViewModelList getWorkbooks() {
        return workbooks;
    }

    public void setWorkbooks(WorkbookViewModelList value) {
        this.workbooks = value;
    }

    public ViewViewModelList getViews() {
        return views;
    }

    public void setViews(ViewViewModelList value) {
        this.views = value;
    }

    public DatasourceViewModelList getDatasources() {
        return datasources;
    }

    public void setDatasources(DatasourceViewModelList value) {
        this.datasources = value;
    }
}
