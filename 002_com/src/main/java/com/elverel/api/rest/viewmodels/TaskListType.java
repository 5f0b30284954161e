package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for taskListType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "taskListType", propOrder = {"task"})
public class TaskListType {

    protected List<TaskType> task;

    /**
     * Gets the value of the task property: the live list, created on first use;
     * changes to it are changes to this object.
     */
    public List<TaskType> getTask() {
        if (task == null) {
            task = new ArrayList<TaskType>();
        }
        return this.task;
    }
}
