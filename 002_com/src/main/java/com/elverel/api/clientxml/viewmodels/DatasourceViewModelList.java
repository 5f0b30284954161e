/*
 * Carries datasources as repeated datasource elements together with a total_count attribute.
 */
package com.elverel.api.clientxml.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DatasourceViewModelList", propOrder = {"datasource"})
public class DatasourceViewModelList {

    @XmlElement(name = "datasource")
    protected List<DatasourceViewModel> datasource;

    // Held as a string rather than a number, so the text is kept unparsed; it is set separately
    // and never derived from the list size, so three entries may go with any count.
    @XmlAttribute(name = "total_count")
    protected String totalCount;

    /**
     * The live list: callers add to it; it is created on first use.
     */
    public List<DatasourceViewModel> getDatasource() {
        // Lazy creation keeps the getter from returning null when no datasource elements were
        // read.
        if (datasource == null) {
            datasource = new ArrayList<>();
        }
        return datasource;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String value) {
        this.totalCount = value;
    }
}
