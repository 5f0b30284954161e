package com.elverel.domain.content.projects.metadata;

import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Date;

/**
 * Public information about a project part of a life cycle change.
 */
public interface IProjectChangeMetadata
{
    IProject getProject();
    IAuthenticatedUser getAuthenticatingUser();
    int getSiteId();
    /**
     * Boxed Integer, so unlike getSiteId this can be null.
     */
    Integer getProjectId();
    String getSiteLuid();
    Date getChangeTimestamp();
    ProjectLifeCycleEventType getChangeEventType();
}
