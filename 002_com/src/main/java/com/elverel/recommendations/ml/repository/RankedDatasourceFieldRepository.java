/*
 * Spring Data JPA repository for ranked datasource field rows keyed by a String id, read a page at
 * a time per datasource and deleted per site.
 */
package com.elverel.recommendations.ml.repository;

import com.elverel.recommendations.ml.domain.RankedDatasourceFieldEntity;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.transaction.annotation.Transactional;

public interface RankedDatasourceFieldRepository extends JpaRepository<RankedDatasourceFieldEntity, String> {

    /**
     * The read runs under the transaction manager named mlTransactionManager; the Pageable sets
     * the page size, number and sort of the returned slice.
     */
    @Transactional("mlTransactionManager")
    Page<RankedDatasourceFieldEntity> findByDatasourceRemoteId(int datasourceRemoteId, Pageable pageable);

    /**
     * Bulk delete that includes rows with a null siteId besides the given site's rows.
     */
    @Modifying
    @Query("DELETE FROM RankedDatasourceFieldEntity model WHERE model.siteId IS NULL OR model.siteId = :siteId")
    void deleteBySiteId(@Param("siteId") Integer siteId);
}
