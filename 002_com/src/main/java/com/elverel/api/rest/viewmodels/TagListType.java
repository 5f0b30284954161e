package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for tagListType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tagListType", propOrder = {"tag"})
public class TagListType {

    protected List<TagType> tag;

    /**
     * Gets the value of the tag property: the live list, created on first use;
     * changes to it are changes to this object.
     */
    public List<TagType> getTag() {
        if (tag == null) {
            tag = new ArrayList<TagType>();
        }
        return this.tag;
    }
}
