/*
 * Spring Data JPA queries over DatasourceEntity, where a datasource with no workbook counts as
 * published.
 */
package com.elverel.recommendations.graph.repository;

import com.elverel.recommendations.graph.domain.DatasourceEntity;
import com.elverel.recommendations.graph.domain.WorkbookEntity;

import java.util.stream.Stream;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface GraphDatasourceRepository extends JpaRepository<DatasourceEntity, String> {

    /**
     * Returns null when no row matches; more than one match makes Spring Data throw an
     * incorrect-result-size exception.
     */
    @Query("SELECT DISTINCT d from DatasourceEntity d WHERE d.remoteId = :remoteId")
    DatasourceEntity findDistinctDatasourceByRemoteId(@Param("remoteId") int datasourceId);

    /**
     * Each null parameter turns its filter off. DISTINCT collapses the rows that the connection
     * join repeats, and JOIN FETCH loads connections in the same query. A null siteId matches
     * nothing, since SQL equality with null is never true.
     */
    @Query("SELECT DISTINCT d FROM DatasourceEntity d JOIN FETCH d.connections c WHERE d.workbook IS NULL AND d.siteId = :siteId " +
            "AND (:kind IS NULL OR :kind = c.connectionClass) " +
            "AND (:server IS NULL OR :server = c.server) " +
            "AND (:port IS NULL OR :port = c.port) " +
            "AND (:dbname IS NULL OR :dbname = c.database)")
    Stream<DatasourceEntity> findPublishedDistinctMatchingDatasources(@Param("siteId") Integer siteId,
                                                                      @Param("kind") String kind,
                                                                      @Param("server") String server,
                                                                      @Param("port") Integer port,
                                                                      @Param("dbname") String dbname);

    /**
     * The returned Stream must be consumed inside an open transaction and closed afterwards.
     */
    @Query("SELECT DISTINCT d FROM DatasourceEntity d WHERE d.workbook IS NULL AND :siteId = d.siteId")
    Stream<DatasourceEntity> findPublishedDatasourcesBySiteId(@Param("siteId") Integer siteId);

    long countByWorkbook(WorkbookEntity workbook);
}
