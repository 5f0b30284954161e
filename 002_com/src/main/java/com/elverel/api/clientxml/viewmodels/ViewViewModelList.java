/*
 * Wraps repeated view elements together with the paging attributes total_count, page and
 * page_size.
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
@XmlType(name = "ViewViewModelList", propOrder = {"view"})
public class ViewViewModelList {

    // Unlike the paging fields, this list never comes back null from its getter.
    @XmlElement(name = "view")
    protected List<ViewViewModel> view;

    // All three paging values are kept as strings, so callers must parse them and treat null as an
    // absent attribute; for example, page "2" with page_size "100" stays text until converted.
    @XmlAttribute(name = "total_count")
    protected String totalCount;

    @XmlAttribute(name = "page")
    protected String page;

    @XmlAttribute(name = "page_size")
    protected String pageSize;

    /**
     * The live list: callers add to it; it is created on first use.
     */
    public List<ViewViewModel> getView() {
        // A null field and an empty list both yield no view elements on output.
        if (view == null) {
            view = new ArrayList<>();
        }
        return view;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String value) {
        this.totalCount = value;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String value) {
        this.page = value;
    }

    public String getPageSize() {
        return pageSize;
    }

    public void setPageSize(String value) {
        this.pageSize = value;
    }
}
