/*
 * Spring Data JPA repository giving standard CRUD and paging for ConnectionEntity, keyed by
 * String.
 */
package com.elverel.recommendations.graph.repository;

import com.elverel.recommendations.graph.domain.ConnectionEntity;

import org.springframework.data.jpa.repository.JpaRepository;

public interface GraphConnectionRepository extends JpaRepository<ConnectionEntity, String> {}
