/*
 * Spring Data JPA repository for visualization recommendation model rows, listed per site and user
 * and deleted per site.
 */
package com.elverel.recommendations.ml.repository;

import com.elverel.recommendations.ml.domain.VizRecommendationsModelEntity;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

public interface VizRecommendationsModelRepository extends JpaRepository<VizRecommendationsModelEntity, String> {
    List<VizRecommendationsModelEntity> findBySiteIdAndUserId(Integer siteId, Integer userId);

    /**
     * Bulk delete that removes rows with a null siteId as well as the given site's rows.
     */
    @Modifying
    @Query("DELETE FROM VizRecommendationsModelEntity model WHERE model.siteId IS NULL OR model.siteId = :siteId")
    void deleteBySiteId(Integer siteId);
}
