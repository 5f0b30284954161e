package com.elverel.api.clientxml.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TagViewModelList", propOrder = {"tag"})
public class TagViewModelList {

    @XmlElement(name = "tag")
    protected List<TagViewModel> tag;

    /**
     * The live list: callers add to it; it is created on first use.
     */
    public List<TagViewModel> getTag() {
        if (tag == null) {
            tag = new ArrayList<>();
        }
        return tag;
    }
}
