/*
 * Spring Data JPA repository for association-rule rows keyed by a String id, with lookups and
 * deletes by group name, creation date or site.
 */
package com.elverel.recommendations.ml.repository;

import com.elverel.recommendations.ml.domain.AssociationRulesEntity;

import java.util.Date;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface AssociationModelRepository extends JpaRepository<AssociationRulesEntity, String> {

    AssociationRulesEntity findByGroupName(String groupName);

    void deleteByGroupName(String groupName);

    @Modifying
    @Query("DELETE FROM AssociationRulesEntity rule WHERE rule.createdAt IS NULL OR rule.createdAt < :date")
    void deleteByCreationDateBefore(@Param("date") Date date);

    /**
     * Rows whose siteId is null are deleted along with those of the given site.
     */
    @Modifying
    @Query("DELETE FROM AssociationRulesEntity rule WHERE rule.siteId IS NULL OR rule.siteId = :siteId")
    void deleteBySiteId(@Param("siteId") Integer siteId);
}
