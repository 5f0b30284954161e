/*
 * Keeps an ordered list of links, written as repeated "item" elements. The list is created lazily,
 * and addItems appends in argument order and keeps duplicates.
 */
package com.elverel.tabadmin.webapp.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "linksType")
public class LinksType {

    public LinksType() {

    }
    /**
     * A call with no arguments picks the no-argument constructor, not this one.
     */
    public LinksType(LinkType... items) {
        addItems(items);
    }

    private List<LinkType> m_items;

    @XmlElement(name = "item", required = true)
    public List<LinkType> getItems() {
        if (m_items == null)
            m_items = new ArrayList<LinkType>();
        return m_items;
    }

    public LinksType addItems(LinkType... items) {
        if (m_items == null)
            m_items = new ArrayList<LinkType>();
        for (LinkType item : items)
            m_items.add(item);
        return this;
    }
}
