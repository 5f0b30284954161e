package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for projectListType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "projectListType", propOrder = {"project"})
public class ProjectListType {

    protected List<ProjectType> project;

    /**
     * Gets the value of the project property: the live list, created on first use;
     * changes to it are changes to this object.
     */
    public List<ProjectType> getProject() {
        if (project == null) {
            project = new ArrayList<ProjectType>();
        }
        return this.project;
    }
}
