package com.elverel.domain.content.publishedconnections.transitions;

import com.elverel.domain.content.publishedconnections.entity.Revision;
import com.elverel.domain.content.publishedconnections.entity.RevisionType;
import com.elverel.domain.content.publishedconnections.entity.doc.SecuredConnectionAttributes;

import org.springframework.stereotype.Service;

/**
 * Transitions an existing ACTIVE revision to HISTORICAL.
 */
@Service
public class ActiveToHistoricalTransitionMaker {
    public void execute(Revision revision) {
        // The type check runs before any change, so the revision is altered only after it passes.
        revision.validateRevisionTypeIs(RevisionType.ACTIVE);
        /*
         * Replacing with an empty SecuredConnectionAttributes object clears the stored secured attributes.
         */
        revision.setSecuredConnectionAttributes(new SecuredConnectionAttributes());
        // The type changes only after the secured attributes have been cleared.
        revision.setRevisionType(RevisionType.HISTORICAL);
    }
}
