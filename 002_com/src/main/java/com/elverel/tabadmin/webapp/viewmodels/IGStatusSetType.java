/*
 * Wraps an insertion-ordered set of gateway statuses for XML and JSON under "statuses", and the
 * getter creates the set on first call. The constructor, addStatuses and setStatuses all append,
 * so through these methods the set only grows. Equality and hashing compare set contents, so
 * element order does not matter.
 */
package com.elverel.tabadmin.webapp.viewmodels;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

@XmlType(name = "statusSet")
public class IGStatusSetType {

    public IGStatusSetType() {
    }

    @JsonCreator
    public IGStatusSetType(@JsonProperty(value = "statuses", required = true) Set<IGStatusType> statuses) {
        getStatuses().addAll(statuses);
    }

    private LinkedHashSet<IGStatusType> m_statuses;

    @XmlElement(name="statuses")
    @JsonProperty("statuses")
    public Set<IGStatusType> getStatuses() {
        if (m_statuses == null)
            m_statuses = new LinkedHashSet<IGStatusType>();
        return m_statuses;
    }

    public IGStatusSetType addStatuses(IGStatusType... statuses) {
        getStatuses().addAll(Arrays.asList(statuses));
        return this;
    }

    public IGStatusSetType setStatuses(Set<IGStatusType> statuses) {
        getStatuses().addAll(statuses);
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof IGStatusSetType)) {
            return false;
        }
        IGStatusSetType inst = (IGStatusSetType) obj;
        // Going through the getter makes an instance whose field is still null equal to one
        // holding an empty set.
        return java.util.Objects.equals(getStatuses(), inst.getStatuses());
    }

    @Override
    public int hashCode() {
        // For an empty set, Objects.hash yields 31 * 1 + 0 = 31, the same value a never-touched
        // instance returns.
        return java.util.Objects.hash(getStatuses());
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.JSON_STYLE)
            .append("statuses", m_statuses)
            .toString();
    }

}
