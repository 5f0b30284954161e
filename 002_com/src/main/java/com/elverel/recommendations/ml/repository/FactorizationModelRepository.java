/*
 * Spring Data JPA repository for factorization model rows keyed by a String id, read and deleted
 * by site.
 */
package com.elverel.recommendations.ml.repository;

import com.elverel.recommendations.ml.domain.FactorizationModelEntity;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface FactorizationModelRepository extends JpaRepository<FactorizationModelEntity, String> {

    /**
     * Bulk delete that also removes rows with a null siteId, not only those matching the given
     * site.
     */
    @Modifying
    @Query("DELETE FROM FactorizationModelEntity model WHERE model.siteId IS NULL OR model.siteId = :siteId")
    void deleteBySiteId(@Param("siteId") Integer siteId);

    List<FactorizationModelEntity> findBySiteId(Integer siteId);
}
