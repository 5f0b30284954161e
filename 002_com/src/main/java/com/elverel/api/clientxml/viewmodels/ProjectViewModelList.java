/*
 * Holds projects as repeated project elements along with a total_count attribute.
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
@XmlType(name = "ProjectViewModelList", propOrder = {"project"})
public class ProjectViewModelList {

    @XmlElement(name = "project")
    protected List<ProjectViewModel> project;

    // Plain text set apart from the list, so a total_count of 50 with 10 project entries is
    // accepted by this code.
    @XmlAttribute(name = "total_count")
    protected String totalCount;

    /**
     * The live list: callers add to it; it is created on first use.
     */
    public List<ProjectViewModel> getProject() {
        // Callers get an empty, live list rather than null.
        if (project == null) {
            project = new ArrayList<>();
        }
        return project;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String value) {
        this.totalCount = value;
    }
}
