package com.elverel.api.rest.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for tagBatchType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tagBatchType", propOrder = {"contents", "tags"})
public class TagBatchType {

    protected ContentListType contents;
    protected TagListType tags;

    /**
     * Gets the value of the contents property.
     */
    public ContentListType getContents() {
        return contents;
    }

    /**
     * Sets the value of the contents property.
     */
    public void setContents(ContentListType value) {
        this.contents = value;
    }

    /**
     * Gets the value of the tags property.
     */
    public TagListType getTags() {
        return tags;
    }

    /**
     * Sets the value of the tags property.
     */
    public void setTags(TagListType value) {
        this.tags = value;
    }
}
