package com.elverel.api.clientxml.viewmodels;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Carries groups and users in two forms: wrapper objects with a "more" flag, and flat lists of
 * strings.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IdentityViewModel", propOrder = {
        "groups",
        "users",
        "group",
        "user"
})
public class IdentityViewModel {

    // Null unless set. A null wrapper omits that element.
    protected Groups groups;
    protected Users users;
    protected List<String> group;
    protected List<String> user;

    /**
     * Gets the value of the groups property.
     */
    public Groups getGroups() {
        return groups;
    }

    /**
     * Sets the value of the groups property.
     */
    public void setGroups(Groups value) {
        this.groups = value;
    }

    /**
     * Gets the value of the users property.
     */
    public Users getUsers() {
        return users;
    }

    /**
     * Sets the value of the users property.
     */
    public void setUsers(Users value) {
        this.users = value;
    }

    /**
     * Gets the value of the group property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getGroup().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     */
    public List<String> getGroup() {
        // Created on first access, so getGroup never returns null. Callers add through the
        // returned list.
        if (group == null) {
            group = new ArrayList<>();
        }
        return this.group;
    }

    /**
     * Gets the value of the user property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getUser().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     */
    public List<String> getUser() {
        // Created on first access, so getUser never returns null. Callers add through the returned
        // list.
        if (user == null) {
            user = new ArrayList<>();
        }
        return this.user;
    }


    // Extends GroupViewModelList with an optional "more" attribute on the same element.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Groups
            extends GroupViewModelList {

        @XmlAttribute(name = "more")
        protected Boolean more;

        /**
         * Gets the value of the more property.
         */
        public Boolean isMore() {
            // Null when "more" was never set. Check before unboxing.
            return more;
        }

        /**
         * Sets the value of the more property.
         */
        public void setMore(Boolean value) {
            this.more = value;
        }

    }


    // Extends SimpleUserViewModelList with an optional "more" attribute on the same element.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Users extends SimpleUserViewModelList {

        @XmlAttribute(name = "more")
        protected Boolean more;

        /**
         * Gets the value of the more property.
         */
        public Boolean isMore() {
            return more;
        }

        /**
         * Sets the value of the more property.
         */
        public void setMore(Boolean value) {
            this.more = value;
        }

    }

}
