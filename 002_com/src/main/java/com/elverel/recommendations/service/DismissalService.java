/*
 * Records, removes and applies a user's dismissals of viz recommendations. Create and delete run
 * in a transaction through the repository. Filtering loads the dismissals for the given vizzes in
 * one query and hides each dismissed viz until its dismissal is older than an optional expiry.
 */
package com.elverel.recommendations.service;

import com.elverel.domain.vizrecommendations.Viz;
import com.elverel.recommendations.entity.DismissedVizRecEntity;
import com.elverel.recommendations.repository.DismissedVizRecRepository;

import java.sql.Timestamp;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DismissalService {
    private final DismissedVizRecRepository m_dismissedVizRecRepository;
    private static final Logger LOGGER = LoggerFactory.getLogger(DismissalService.class);

    @Inject
    public DismissalService(DismissedVizRecRepository dismissedVizRecRepository) {
        m_dismissedVizRecRepository = dismissedVizRecRepository;
    }

    @Transactional
    public void createOrUpdateVizRecDismissal(int siteId, int userId, int vizId) {
        m_dismissedVizRecRepository.createDismissedViz(siteId, userId, vizId);
    }

    @Transactional
    public void deleteVizRecDismissal(int siteId, int userId, int vizId) {
        // A missing row is logged and reported as IllegalArgumentException here, so the
        // repository's own null check is not reached.
        DismissedVizRecEntity vizEntity = m_dismissedVizRecRepository.findBySiteIdAndUserIdAndViewId(siteId, userId, vizId);

        if (vizEntity == null) {
            LOGGER.error("Dismissal information does not exist for the given user for view_id: " + vizId);
            throw new IllegalArgumentException("Dismissal information does not exist for view_id:" + vizId);
        }

        m_dismissedVizRecRepository.deleteDismissedViz(vizEntity);
    }

    //wrap this in a try catch block in order to ensure that a problem with dismissal logic/database doesn't block viz recommendation from working for a user.
    public List<Viz> filterOutDismissedViewsForUserAndSite(int siteId, int userId, final List<Viz> vizzes, Integer expiryHours) {
        try {
            if (vizzes.isEmpty()) {
                return vizzes;
            }

            // One IN query covers all candidate ids instead of one lookup per viz.
            List<Integer> vizIds = vizzes.stream().map(Viz::getVizId).collect(Collectors.toList());

            List<DismissedVizRecEntity> dismissedVizzes = m_dismissedVizRecRepository.findBySiteIdAndUserIdAndViewIdIn(siteId, userId, vizIds);
            LOGGER.debug("Retrieved " + dismissedVizzes.size() + " dismissed vizzes");

            if (dismissedVizzes.isEmpty()) {
                return vizzes;
            }

            // Maps view id to dismissal time; a duplicate view id would make toMap throw, which
            // the catch below turns into returning the unfiltered list.
            Map<Integer, Timestamp> dismissedVizIdsAndTime = dismissedVizzes.stream()
                    .collect(Collectors.toMap(
                            DismissedVizRecEntity::getViewId,
                            DismissedVizRecEntity::getDismissedAt));


            Instant now = Instant.now();

            // an expiry reaching back before the epoch is rejected
            if (expiryHours != null){
                Timestamp epoch = new Timestamp(0L);
                // Compares the hours elapsed since the epoch with the expiry. An expiryHours of
                // Integer.MAX_VALUE exceeds them, so it throws, and the catch returns the vizzes
                // unfiltered.
                Duration dismissalTimeExpireDuration = Duration.ofMillis(Timestamp.from(now).getTime() - epoch.getTime());
                if (dismissalTimeExpireDuration.toHours() < expiryHours){
                    throw new IllegalArgumentException();
                }

            }

            // With expiryHours 24 the cutoff is one day ago. With null it is the epoch, so a
            // dismissal stays in effect indefinitely. A negative value puts the cutoff in the
            // future, so every dismissal counts as expired.
            Timestamp cutoffTime = (expiryHours != null) ? Timestamp.from(now.minus(expiryHours, ChronoUnit.HOURS)) : new Timestamp(0);

            // A viz survives if it was never dismissed or its dismissal predates the cutoff. With
            // expiryHours 24, a viz dismissed 30 hours ago shows again, while one dismissed 2
            // hours ago stays hidden.
            return vizzes.stream()
                    .filter(viz -> !dismissedVizIdsAndTime.containsKey(viz.getVizId()) || dismissedVizIdsAndTime.get(viz.getVizId()).before(cutoffTime))
                    .collect(Collectors.toList());
        } catch (Exception ex) {
            // The exception is appended as text rather than passed to the logger, so no stack
            // trace is recorded.
            LOGGER.error("Caught an exception while filtering removing dismissed vizzes . As a result, we may recommend dismissed vizzes. Exception: " + ex);
            return vizzes;
        }
    }

}
