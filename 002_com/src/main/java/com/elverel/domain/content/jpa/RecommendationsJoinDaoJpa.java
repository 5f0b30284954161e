package com.elverel.domain.content.jpa;

import com.elverel.recommendations.graph.domain.RecommendationsJoinEntity;

import java.util.Collection;

import org.springframework.stereotype.Repository;

@Repository
public class RecommendationsJoinDaoJpa extends RecommendationsBaseDaoJpa<RecommendationsJoinEntity> {

    public RecommendationsJoinDaoJpa() {
        super(RecommendationsJoinEntity.class);
    }

    /**
     * Retrieves all the joins between tables of type TABLE. Join expressions,
     * fields, tables and connections are fetched eagerly in this single query.
     *
     * @param siteId the site to filter to, or null for all sites
     * @return joins
     */
    public Collection<RecommendationsJoinEntity> findAllJoinsPrefetchTablesTypeTableOnly(Integer siteId) {
        // DISTINCT collapses the repeated root rows that fetching joinExpressions produces. Inner
        // joins drop joins missing a field, table, connection or datasource on either side. A null
        // siteid makes both site conditions true, so all sites are returned. Otherwise both sides
        // must belong to that site.
        final String query =
               "SELECT DISTINCT joins "
               + "FROM RecommendationsJoinEntity joins "
               + "JOIN FETCH joins.joinExpressions   joinExprs "
               + "JOIN FETCH joinExprs.leftField     leftField      "
               + "JOIN FETCH joinExprs.rightField   rightField "
               + "JOIN FETCH leftField.table         leftTable      "
               + "JOIN FETCH rightField.table       rightTable "
               + "JOIN FETCH leftTable.connection    leftConnection "
               + "JOIN FETCH rightTable.connection  rightConnection "
               + "JOIN leftConnection.datasourceEntity leftDatasource "
               + "JOIN rightConnection.datasourceEntity rightDatasource "
               + "WHERE (:siteid IS NULL OR :siteid = leftDatasource.siteId) "
               + "AND (:siteid IS NULL OR :siteid = rightDatasource.siteId) "
               + "AND leftTable.type = 'TABLE' "
               + "AND rightTable.type = 'TABLE'";

        // The single siteid parameter is bound once and used in all four places.
        return m_entityManager.createQuery(query)
                .setParameter("siteid", siteId)
                .getResultList();
    }
}
