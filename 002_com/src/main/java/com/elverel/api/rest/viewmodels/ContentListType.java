package com.elverel.api.rest.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access means JAXB fills content directly, so unmarshalling does not go through the lazy
 * getter.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contentListType", propOrder = {
    "content"
})
public class ContentListType {

    // Marked required, yet the getter hands back an empty list and nothing here rejects
    // marshalling it with no content elements.
    @XmlElement(required = true)
    protected List<ContentTypeAndIdType> content;

    /**
     * Gets the value of the content property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the content property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getContent().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ContentTypeAndIdType }
     *
     *
     */
    public List<ContentTypeAndIdType> getContent() {
        if (content == null) {
            content = new ArrayList<ContentTypeAndIdType>();
        }
        return this.content;
    }

}
