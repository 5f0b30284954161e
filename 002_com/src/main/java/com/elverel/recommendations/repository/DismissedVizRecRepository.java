/*
 * Persists per-user dismissals of viz recommendations, each row found by site, user and view id;
 * createDismissedViz upserts that row with the current time, and deleteDismissedViz removes a row
 * the caller has already looked up.
 */
package com.elverel.recommendations.repository;

import com.elverel.recommendations.entity.DismissedVizRecEntity;

import java.sql.Timestamp;
import java.time.Instant;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface DismissedVizRecRepository extends JpaRepository<DismissedVizRecEntity, Integer> {

    DismissedVizRecEntity findBySiteIdAndUserIdAndViewId(Integer siteId, Integer userId, Integer vizId);

    List<DismissedVizRecEntity> findBySiteIdAndUserIdAndViewIdIn(Integer siteId, Integer userId, List<Integer> vizIds);

    /**
     * Reuses an existing row for the same site, user and view, so repeated dismissals refresh its
     * timestamp instead of adding rows; saveAndFlush writes it immediately within the caller's
     * transaction.
     */
    default DismissedVizRecEntity createDismissedViz(Integer siteId, Integer userId, Integer vizId) {
        DismissedVizRecEntity dismissedVizRecEntity =  findBySiteIdAndUserIdAndViewId(siteId, userId, vizId);

        //if no dismissal entry exist, then create a new one
        if (dismissedVizRecEntity == null) {
            dismissedVizRecEntity = new DismissedVizRecEntity();
            dismissedVizRecEntity.setSiteId(siteId);
            dismissedVizRecEntity.setUserId(userId);
            dismissedVizRecEntity.setViewId(vizId);
        }

        //update the dismissed time which will be now
        dismissedVizRecEntity.setDismissedAt(Timestamp.from(Instant.now()));
        saveAndFlush(dismissedVizRecEntity);

        return dismissedVizRecEntity;
    }

    default void deleteDismissedViz(DismissedVizRecEntity dismissedRecToDelete) {
        // A null entity, as the finder returns when no row matched, is rejected before delete is
        // reached.
        if (dismissedRecToDelete == null) {
            throw new IllegalArgumentException("Dismissal information does not exist");
        }

        delete(dismissedRecToDelete);
    }

}
