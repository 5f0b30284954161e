/*
 * Rebuilds the per-site ranked field usage counts for shared datasources inside one transaction.
 * updateFieldCountsForSite packs itself and the siteId into an array, wraps them in a closure and
 * hands it, with the static join point, to the transaction aspect's around advice, which then
 * calls updateFieldCountsForSite_aroundBody0. That body deletes the site's rows and those with no
 * site, then re-inserts fresh counts with a native query. The delete must come first, or the
 * insert would add duplicate rows.
 */
package com.elverel.domain.content.jpa;

import com.elverel.recommendations.ml.domain.RankedDatasourceFieldEntity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

@Repository("contentRankedDatasourceFieldRepository")
public class RankedDatasourceFieldRepository extends RecommendationsBaseDaoJpa<RankedDatasourceFieldEntity> {

    /**
     * Describes the execution of the public updateFieldCountsForSite; it is set once in the static
     * initializer and passed to the advice on each call.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;

    static {
        ajc$preClinit();
    }

    protected RankedDatasourceFieldRepository() {
        super(RankedDatasourceFieldEntity.class);
    }

    /** Delete all ranked field counts for a site, and those without a site. */
    private void deleteBySiteId(Integer siteId) {
        // Rows with a null siteId are removed on every call, whichever site is given.
        final String query = "DELETE FROM RankedDatasourceFieldEntity model "
                + "WHERE model.siteId IS NULL OR model.siteId = :siteId";
        m_entityManager.createQuery(query).setParameter("siteId", siteId).executeUpdate();
    }

    /** Insert new ranked field counts for a site. */
    private void insertFieldCounts(Integer siteId) {
        // For the site's sqlproxy connections, counts the joined worksheet rows per connection
        // database and field caption. It then writes one row for each of the site's datasources
        // that has no workbook and whose REPOSITORY_URL equals that database. For example, caption
        // Sales used in 3 worksheets under database X gives usage 3.
        final String nativeInsertQueryString =
                "INSERT INTO recommendations."
                + "ml_ranked_datasource_fields (site_id, datasource_remote_id, field_name, usage) "
                + "SELECT d.site_id, d.DATASOURCES_ID, b.caption, b.cnt "
                + "FROM recommendations.datasources AS d "
                + "INNER JOIN ( "
                + "SELECT c.database, f.caption, Count(w.id) AS cnt "
                + "FROM recommendations.datasources AS d "
                + "INNER JOIN recommendations.fields AS f ON d.id = f.rec_datasources_id "
                + "INNER JOIN recommendations.worksheet_fields wf ON f.id = wf.rec_fields_id "
                + "INNER JOIN recommendations.worksheets w ON wf.rec_worksheets_id = w.id "
                + "INNER JOIN recommendations.connections c ON d.id = c.rec_datasources_id "
                + "WHERE d.site_id = ?1 AND c.class = 'sqlproxy' "
                + "GROUP BY c.database, f.caption "
                + ") AS b on d.REPOSITORY_URL = b.database "
                + "WHERE d.rec_workbooks_id IS NULL AND d.site_id = ?2";
        // Both placeholders get the same siteId, so the subquery and the outer datasource filter
        // stay on one site.
        m_entityManager
                .createNativeQuery(nativeInsertQueryString)
                .setParameter(1, siteId)
                .setParameter(2, siteId)
                .executeUpdate();
    }

    /** Update the counts for all existing shared datasources that
     *  are associated with connections that are found in this site's fields. */
    @Transactional
    public void updateFieldCountsForSite(final Integer siteId) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        // Slot 0 holds this and slot 1 holds the siteId, which the closure reads back from its
        // state.
        Object[] args = new Object[2];
        args[0] = this;
        args[1] = siteId;
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new RankedDatasourceFieldRepository$AjcClosure1(args), ajc$tjp_0);
    }

    /** Body of updateFieldCountsForSite, run inside the transaction. */
    static final void updateFieldCountsForSite_aroundBody0(RankedDatasourceFieldRepository repository, Integer siteId) {
        // Each call replaces the site's counts rather than adding to them, because the old rows
        // are removed before the insert.
        repository.deleteBySiteId(siteId);
        repository.insertFieldCounts(siteId);
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("RankedDatasourceFieldRepository.java", RankedDatasourceFieldRepository.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "updateFieldCountsForSite",
                "com.elverel.domain.content.jpa.RankedDatasourceFieldRepository", "java.lang.Integer", "siteId",
                "", "void"), 63);
    }
}
