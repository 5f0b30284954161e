/*
 * Holds one page of workbooks for JAXB. Each WorkbookViewModel becomes a repeated workbook
 * element, and an optional ids element follows them. total_count, page and page_size are
 * attributes. Only the list is created on demand; the other fields start null, and JAXB leaves
 * null attributes out.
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
@XmlType(name = "WorkbookViewModelList", propOrder = {"workbook", "ids"})
public class WorkbookViewModelList {

    @XmlElement(name = "workbook")
    protected List<WorkbookViewModel> workbook;

    // The paging values are Strings, so nothing here parses them or checks their range: a caller
    // that sets "25" gets "25" written exactly as given.
    @XmlAttribute(name = "total_count")
    protected String totalCount;

    @XmlAttribute(name = "page")
    protected String page;

    @XmlAttribute(name = "page_size")
    protected String pageSize;

    @XmlElement(name = "ids")
    protected IdViewModelList ids;

    /**
     * The live list: callers add to it; it is created on first use.
     */
    public List<WorkbookViewModel> getWorkbook() {
        if (workbook == null) {
            workbook = new ArrayList<>();
        }
        return workbook;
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

    public IdViewModelList getIds() {
        return ids;
    }

    public void setIds(IdViewModelList value) {
        this.ids = value;
    }
}
