/*
 * Spring Data JPA repository that lists related-view prediction rows for one site and view.
 */
package com.elverel.recommendations.ml.repository;

import com.elverel.recommendations.ml.domain.RelatedViewPredictionEntity;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

public interface RelatedViewPredictionRepository extends JpaRepository<RelatedViewPredictionEntity, String> {

    /**
     * The derived query binds arguments by position, so localId is matched against the viewId
     * property.
     */
    List<RelatedViewPredictionEntity> findBySiteIdAndViewId(Integer siteId, Integer localId);
}
