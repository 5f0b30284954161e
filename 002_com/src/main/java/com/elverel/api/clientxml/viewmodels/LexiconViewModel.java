/*
 * Gathers the capabilities, roles, groups and users a lexicon carries, plus a groups-and-users
 * domain size and a default_domain attribute. DatasourceLexiconViewModel and
 * ProjectLexiconViewModel both embed it under a lexicon element. The propOrder writes children in
 * the order capabilities, roles, groups, users, groups_and_users_domain. Each child is a separate
 * wrapper object that stays null, and is not written, until it is set.
 */
package com.elverel.api.clientxml.viewmodels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LexiconViewModel", propOrder = {"capabilities", "roles", "groups", "users", "groupsAndUsersDomain"})
public class LexiconViewModel {

    @XmlAttribute(name = "default_domain")
    protected String defaultDomain;

    @XmlElement(name = "capabilities")
    protected CapabilityViewModelList capabilities;

    @XmlElement(name = "roles")
    protected RoleViewModelList roles;

    @XmlElement(name = "groups")
    protected GroupViewModelList groups;

    @XmlElement(name = "users")
    protected SimpleUserViewModelList users;

    // Unlike the list getters on the wrapper types, this getter does not create the object, so
    // callers must set a GroupsAndUsersDomain before filling in its size.
    @XmlElement(name = "groups_and_users_domain")
    protected GroupsAndUsersDomain groupsAndUsersDomain;

    public String getDefaultDomain() {
        return defaultDomain;
    }

    public void setDefaultDomain(String value) {
        this.defaultDomain = value;
    }

    public CapabilityViewModelList getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(CapabilityViewModelList value) {
        this.capabilities = value;
    }

    public RoleViewModelList getRoles() {
        return roles;
    }

    public void setRoles(RoleViewModelList value) {
        this.roles = value;
    }

    public GroupViewModelList getGroups() {
        return groups;
    }

    public void setGroups(GroupViewModelList value) {
        this.groups = value;
    }

    public SimpleUserViewModelList getUsers() {
        return users;
    }

    public void setUsers(SimpleUserViewModelList value) {
        this.users = value;
    }

    public GroupsAndUsersDomain getGroupsAndUsersDomain() {
        return groupsAndUsersDomain;
    }

    public void setGroupsAndUsersDomain(GroupsAndUsersDomain value) {
        this.groupsAndUsersDomain = value;
    }

    // A nested anonymous type (its XmlType name is empty), so it has no schema name of its own and
    // exists only as the groups_and_users_domain element; its Integer size is left out while null.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {})
    public static class GroupsAndUsersDomain {

        @XmlAttribute(name = "size")
        protected Integer size;

        public Integer getSize() {
            return size;
        }

        public void setSize(Integer value) {
            this.size = value;
        }
    }
}
