package com.elverel.api.clientxml.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TaskViewModelList", propOrder = {"task"})
public class TaskViewModelList {

    @XmlElement(name = "task")
    protected List<TaskViewModel> task;

    /**
     * The live list: callers add to it; it is created on first use.
     */
    public List<TaskViewModel> getTask() {
        if (task == null) {
            task = new ArrayList<>();
        }
        return task;
    }
}
