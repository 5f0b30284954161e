package com.elverel.domain.content.projects.metadata;

/**
 * Recognized cycle events for a project.
 */
public enum ProjectLifeCycleEventType
{
    /**
     * Delete is the only project event this enum can express.
     */
    Delete
}
