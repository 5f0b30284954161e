/*
 * Holds an optional user element and an optional group element, both of type
 * ThumbnailUserContentViewModel, written user first.
 */
package com.elverel.api.clientxml.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ThumbnailUserViewModel", propOrder = {"user", "group"})
public class ThumbnailUserViewModel {

    // Either field may be null, for example when the XML carries only a group; a null one is left
    // out when marshalling.
    @XmlElement(name = "user")
    protected ThumbnailUserContentViewModel user;

    @XmlElement(name = "group")
    protected ThumbnailUserContentViewModel group;

    public ThumbnailUserContentViewModel getUser() {
        return user;
    }

    public void setUser(ThumbnailUserContentViewModel value) {
        this.user = value;
    }

    public ThumbnailUserContentViewModel getGroup() {
        return group;
    }

    public void setGroup(ThumbnailUserContentViewModel value) {
        this.group = value;
    }
}
