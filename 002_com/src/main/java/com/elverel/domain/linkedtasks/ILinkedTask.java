/*
 * Read-only view of a linked task: its identifiers, site, creator, total step count and list of
 * steps.
 */
package com.elverel.domain.linkedtasks;

import java.util.List;

public interface ILinkedTask {
    int getId();
    String getLuid();
     int getSiteId();
     Integer getCreatorId();
     Integer getTotalSteps();
     List<ILinkedTaskStep> getSteps();
}
