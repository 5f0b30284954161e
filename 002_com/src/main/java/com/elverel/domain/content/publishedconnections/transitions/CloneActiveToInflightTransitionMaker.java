package com.elverel.domain.content.publishedconnections.transitions;

import com.elverel.domain.content.publishedconnections.entity.Revision;
import com.elverel.domain.content.publishedconnections.entity.RevisionType;
import com.elverel.domain.content.publishedconnections.entity.doc.RevisionSystemProperties;

import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

/**
 * Creates an INFLIGHT revision from an existing ACTIVE revision.
 */
@Service
public class CloneActiveToInflightTransitionMaker {
    /**
     * Creates an INFLIGHT {@link Revision} from an existing ACTIVE {@link Revision}.
     */
    public Revision execute(int actorUserId, Revision active) {
        // Checked before anything is built, so a non-ACTIVE input yields no inflight revision.
        active.validateRevisionTypeIs(RevisionType.ACTIVE);

        // The inflight is created by the acting user on the same site as the active revision.
        Revision inflight = new Revision(actorUserId, active.getSiteId(), RevisionType.INFLIGHT);
        copyActiveToInflightRevision(actorUserId, active, inflight);
        return inflight;
    }

    private void copyActiveToInflightRevision(int actorUserId, Revision active, Revision inflight) {
        // note: the inflight keeps no link back to the active it was cloned from.
        inflight.setPublishedConnection(active.getPublishedConnection());
        // Deep copy, so edits to the inflight's properties never reach the active revision.
        inflight.setRevisableProperties(active.getRevisableProperties().deepCopy());
        copySystemProperties(active, inflight);
        copySecuredAttributes(actorUserId, active, inflight);
        copyTables(active, inflight);
    }

    private void copySystemProperties(Revision active, Revision inflight) {
        RevisionSystemProperties systemProperties = active.getSystemProperties().deepCopy();
        if (systemProperties.getExtractId() != null) {
            // When an extract exists, the inflight inherits it as immutable;
            // InflightToActiveTransitionMaker clears this flag on activation.
            systemProperties.setExtractImmutable(true);
        }
        inflight.setSystemProperties(systemProperties);
    }

    private void copySecuredAttributes(int actorUserId, Revision active, Revision inflight) {
        // only copy these attrs if the acting user is the one who saved them
        if (Integer.valueOf(actorUserId).equals(active.getSecuredConnectionAttributes().getSavedByUserId())) {
            // Both revisions share this same attributes object. A null or different savedByUserId
            // fails the equals check, so nothing is copied.
            inflight.setSecuredConnectionAttributes(active.getSecuredConnectionAttributes());
        }
    }

    private void copyTables(Revision active, Revision inflight) {
        // Each table is cloned and bound to the inflight; the active revision's tables stay
        // untouched.
        inflight.setTables(
            active.getTables().stream()
                .map(activeRevisionTable -> activeRevisionTable.cloneToRevision(inflight))
                .collect(Collectors.toList())
        );
    }
}
