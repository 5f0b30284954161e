/*
 * Read-only view of a project offered as a destination for content. Every getter returns a
 * reference type, so an id, count or flag may be null.
 */
package com.elverel.domain.content.projects;

import java.util.Date;

public interface IDestinationProject {

    public Integer getId();

    public Integer getParentProjectId();

    public String getName();

    public Boolean getControlledPermissionsEnabled();

    public Boolean getNestedProjectsPermissionsIncluded();

    public Boolean getTopLevelProject();

    public Integer getChildProjectCount();

    public Status getStatus();

    public Boolean getIsDefaultProject();

    public Date getUpdatedAt();

    public Date getCreatedAt();

    public String getDescription();

    public Integer getOwnerId();


    /**
     * Validity of a destination. toString returns the lowercase label rather than the constant
     * name, so INSUFFICIENT_PERMISSIONS prints as insufficient_permissions.
     */
    enum Status {
        VALID("valid"),
        INSUFFICIENT_PERMISSIONS("insufficient_permissions"),
        STRUCTURALLY_INVALID("structurally_invalid");

        private final String m_name;

        Status(String name)
        {
            m_name = name;
        }

        @Override
        public String toString() {
          return m_name;
        }
    }

}
