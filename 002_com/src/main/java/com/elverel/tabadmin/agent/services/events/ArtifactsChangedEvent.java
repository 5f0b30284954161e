/*
 * Wraps a changed Artifacts record for the RecordChangedEvent base, passing the record and the
 * delete flag straight through.
 */
package com.elverel.tabadmin.agent.services.events;

import com.elverel.tabadmin.agent.core.events.RecordChangedEvent;
import com.elverel.tabadmin.agent.services.Artifacts;

public class ArtifactsChangedEvent extends RecordChangedEvent<Artifacts> {
    public ArtifactsChangedEvent(Artifacts artifacts, boolean delete) {
        super(artifacts, delete);
    }
}
