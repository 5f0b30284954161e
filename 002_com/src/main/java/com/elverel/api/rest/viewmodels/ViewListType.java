package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for viewListType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "viewListType", propOrder = {"view"})
public class ViewListType {

    protected List<ViewType> view;

    /**
     * Gets the value of the view property: the live list, created on first use;
     * changes to it are changes to this object.
     */
    public List<ViewType> getView() {
        if (view == null) {
            view = new ArrayList<ViewType>();
        }
        return this.view;
    }
}
