/*
 * Spring Data JPA repository for WorkbookEntity; findByRemoteId is a derived query that returns
 * null when no workbook matches.
 */
package com.elverel.recommendations.graph.repository;

import com.elverel.recommendations.graph.domain.WorkbookEntity;

import org.springframework.data.jpa.repository.JpaRepository;

public interface GraphWorkbookRepository extends JpaRepository<WorkbookEntity, String> {
    WorkbookEntity findByRemoteId(int remoteId);
}
