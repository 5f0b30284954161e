/*
 * Spring Data JPA repository giving standard CRUD for JoinEntity, keyed by String.
 */
package com.elverel.recommendations.graph.repository;

import com.elverel.recommendations.graph.domain.JoinEntity;

import org.springframework.data.jpa.repository.JpaRepository;

public interface GraphJoinsRepository extends JpaRepository<JoinEntity, String> {
}
