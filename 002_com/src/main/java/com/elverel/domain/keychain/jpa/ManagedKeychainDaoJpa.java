/*
 * Reads and writes ManagedKeychainEntity rows through the entity manager inherited from
 * BaseDaoJpa, by id, by site or across all rows. Each public method hands this and its boxed
 * arguments in a closure, plus a static join-point descriptor, to the around advice of
 * AnnotationTransactionAspect, which applies the method's @Transactional settings; the matching
 * static aroundBody method holds the query. findNonMatchingRowsOfAssetKeyID finds keychains not
 * under a given asset key, and updateKeychain rewrites a row only if it is unchanged, so the two
 * can be paired to move rows to a new key batch by batch.
 */
package com.elverel.domain.keychain.jpa;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.keychain.dao.IManagedKeychainDao;
import com.elverel.domain.keychain.entity.ManagedKeychainEntity;
import com.elverel.domain.user.auth.EncryptedAttribute;

import java.util.Date;
import java.util.List;

import javax.persistence.Query;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * The managed keychain of each site: the credentials the site's administrators manage for its
 * connections, encrypted with an asset key. Built in its woven form: each transactional method
 * runs its body through the transaction aspect.
 */
@Repository
public class ManagedKeychainDaoJpa extends BaseDaoJpa<ManagedKeychainEntity> implements IManagedKeychainDao {
    /**
     * Join-point descriptors, one per transactional method, filled once by ajc$preClinit and
     * passed as the last argument of that method's advice call; they stay null until the static
     * initializer has run.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static JoinPoint.StaticPart ajc$tjp_4;
    private static JoinPoint.StaticPart ajc$tjp_5;
    private static JoinPoint.StaticPart ajc$tjp_6;

    static {
        // Runs when the class is initialized, so every descriptor is set before any instance
        // method can pass it to the aspect.
        ajc$preClinit();
    }

    public ManagedKeychainDaoJpa() {
        super(ManagedKeychainEntity.class);
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public ManagedKeychainEntity findById(int id) {
        // With noRollbackFor = Exception, a read that throws does not mark the transaction
        // rollback-only; the int id is boxed by Conversions.intObject to fit the closure's Object
        // array.
        return (ManagedKeychainEntity) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new ManagedKeychainDaoJpa$AjcClosure1(new Object[] { this, Conversions.intObject(id) }), ajc$tjp_0);
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public ManagedKeychainEntity findBySite(Integer siteId) {
        // siteId is already an Integer, so it goes into the closure array unboxed, and a null
        // siteId is passed through as is.
        return (ManagedKeychainEntity) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new ManagedKeychainDaoJpa$AjcClosure3(new Object[] { this, siteId }), ajc$tjp_1);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public int deleteAll() {
        // The advice returns Object, so Conversions.intValue unboxes the deleted-row count;
        // rollbackFor = Exception rolls the delete back on checked exceptions too, not only
        // runtime ones.
        return Conversions.intValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new ManagedKeychainDaoJpa$AjcClosure5(new Object[] { this }), ajc$tjp_2));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteBySite(int siteId) {
        // The void advice result is ignored; the delete runs in a read-write transaction, joining
        // one already open.
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new ManagedKeychainDaoJpa$AjcClosure7(new Object[] { this, Conversions.intObject(siteId) }), ajc$tjp_3);
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<ManagedKeychainEntity> findNonMatchingRowsOfAssetKeyID(Integer assetKeyId, Integer batchSize) {
        // The cast to List is unchecked: the advice returns Object, and the element type comes
        // only from the query.
        return (List<ManagedKeychainEntity>) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new ManagedKeychainDaoJpa$AjcClosure9(new Object[] { this, assetKeyId, batchSize }), ajc$tjp_4);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public int updateKeychain(EncryptedAttribute newKeychainAndAssetKey, EncryptedAttribute oldKeychainAndAssetKey, Integer id) {
        return Conversions.intValue(AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new ManagedKeychainDaoJpa$AjcClosure11(new Object[] { this, newKeychainAndAssetKey, oldKeychainAndAssetKey, id }), ajc$tjp_5));
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public Date findLastUpdatedTimeForManagedKeychainBySiteId(int siteId) {
        return (Date) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(this,
                new ManagedKeychainDaoJpa$AjcClosure13(new Object[] { this, Conversions.intObject(siteId) }), ajc$tjp_6);
    }

    static final ManagedKeychainEntity findById_aroundBody0(ManagedKeychainDaoJpa ajc$this, int id) {
        // EntityManager.find returns null when no row has this id; the id is autoboxed to the
        // Integer key.
        return ajc$this.m_entityManager.find(ManagedKeychainEntity.class, id);
    }

    static final ManagedKeychainEntity findBySite_aroundBody2(ManagedKeychainDaoJpa ajc$this, Integer siteId) {
        // Positional parameter ?1 is bound to siteId; a null siteId matches no row, because = with
        // NULL is never true in SQL.
        return ajc$this.singleResultFromList(ajc$this.queryForMultipleResults(
                "SELECT mk FROM ManagedKeychainEntity mk WHERE mk.siteId = ?1", siteId));
    }

    static final int deleteAll_aroundBody4(ManagedKeychainDaoJpa ajc$this) {
        // A bulk JPQL delete runs in the database and bypasses the persistence context, so
        // entities already loaded there stay in it; the result is the row count.
        return ajc$this.m_entityManager.createQuery("DELETE FROM ManagedKeychainEntity mk").executeUpdate();
    }

    static final void deleteBySite_aroundBody6(ManagedKeychainDaoJpa ajc$this, int siteId) {
        ajc$this.m_entityManager.createQuery("DELETE FROM ManagedKeychainEntity mk WHERE mk.siteId = :siteId")
                .setParameter("siteId", siteId)
                .executeUpdate();
    }

    /**
     * Example with assetKeyId 7: rows under key 3 or under no key are returned, rows under 7 are
     * not, and rows whose keychain is null or empty are skipped whatever their key. A null
     * assetKeyId makes the <> test match nothing, leaving only rows with a null key.
     */
    static final List<ManagedKeychainEntity> findNonMatchingRowsOfAssetKeyID_aroundBody8(ManagedKeychainDaoJpa ajc$this, Integer assetKeyId, Integer batchSize) {
        // Rows encrypted with another asset key, or with none, that hold a keychain.
        return ajc$this.queryForNResults("SELECT mk FROM ManagedKeychainEntity mk WHERE (mk.assetKeyId <> ?1 OR mk.assetKeyId IS NULL)"
                + " AND mk.keychain IS NOT NULL AND mk.keychain <> ''", batchSize, assetKeyId);
    }

    /**
     * Example: old text A under key 3 gives WHERE mk.keychain = A AND mk.assetKeyId = 3 AND mk.id
     * = id; with a null old key the clause becomes IS NULL, since = with a null parameter matches
     * no row.
     */
    static final int updateKeychain_aroundBody10(ManagedKeychainDaoJpa ajc$this, EncryptedAttribute newKeychainAndAssetKey, EncryptedAttribute oldKeychainAndAssetKey, Integer id) {
        // Compare and set: the row is written only while it still holds the old keychain and asset
        // key, so a concurrent change makes this return 0 instead of being overwritten.
        final Query query = ajc$this.m_entityManager.createQuery("UPDATE ManagedKeychainEntity mk"
                + " SET mk.keychain = :new_data, mk.assetKeyId = :new_asset_key_id"
                + " WHERE mk.keychain = :old_data"
                + (oldKeychainAndAssetKey.getAssetKeyId() != null ? " AND mk.assetKeyId = :old_asset_key_id" : " AND mk.assetKeyId IS NULL")
                + " AND mk.id = :id")
                .setParameter("new_data", newKeychainAndAssetKey.getEncryptedText())
                .setParameter("new_asset_key_id", newKeychainAndAssetKey.getAssetKeyId())
                .setParameter("old_data", oldKeychainAndAssetKey.getEncryptedText())
                .setParameter("id", id);
        // Binds :old_asset_key_id only in the branch whose query text contains it; JPA throws
        // IllegalArgumentException for a parameter name the query lacks.
        if (oldKeychainAndAssetKey.getAssetKeyId() != null) {
            query.setParameter("old_asset_key_id", oldKeychainAndAssetKey.getAssetKeyId());
        }
        // The count of rows written; 0 when the row is gone or its keychain or key no longer
        // matches the old values.
        return query.executeUpdate();
    }

    static final Date findLastUpdatedTimeForManagedKeychainBySiteId_aroundBody12(ManagedKeychainDaoJpa ajc$this, int siteId) {
        final List<Date> updatedAt = ajc$this.m_entityManager.createQuery(
                "SELECT mk.updatedAt FROM ManagedKeychainEntity mk WHERE mk.siteId = :siteId", Date.class)
                .setParameter("siteId", siteId)
                .getResultList();
        // Null when the site has no row; with several rows, the first of an unordered result is
        // taken.
        return updatedAt.isEmpty() ? null : updatedAt.get(0);
    }

    private static void ajc$preClinit() {
        // The Factory is named after the source file and class, and each makeSJP call below
        // records, as text, one method's modifiers, name, declaring type, parameter types and
        // names, and return type.
        final Factory factory = new Factory("ManagedKeychainDaoJpa.java", ManagedKeychainDaoJpa.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findById", "com.elverel.domain.keychain.jpa.ManagedKeychainDaoJpa", "int", "id", "", "com.elverel.domain.keychain.entity.ManagedKeychainEntity"), 45);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findBySite", "com.elverel.domain.keychain.jpa.ManagedKeychainDaoJpa", "java.lang.Integer", "siteId", "", "com.elverel.domain.keychain.entity.ManagedKeychainEntity"), 52);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteAll", "com.elverel.domain.keychain.jpa.ManagedKeychainDaoJpa", "", "", "", "int"), 59);
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "deleteBySite", "com.elverel.domain.keychain.jpa.ManagedKeychainDaoJpa", "int", "siteId", "", "void"), 66);
        ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findNonMatchingRowsOfAssetKeyID", "com.elverel.domain.keychain.jpa.ManagedKeychainDaoJpa", "java.lang.Integer:java.lang.Integer", "assetKeyId:batchSize", "", "java.util.List"), 73);
        ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateKeychain", "com.elverel.domain.keychain.jpa.ManagedKeychainDaoJpa", "com.elverel.domain.user.auth.EncryptedAttribute:com.elverel.domain.user.auth.EncryptedAttribute:java.lang.Integer", "newKeychainAndAssetKey:oldKeychainAndAssetKey:id", "", "int"), 80);
        ajc$tjp_6 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findLastUpdatedTimeForManagedKeychainBySiteId", "com.elverel.domain.keychain.jpa.ManagedKeychainDaoJpa", "int", "siteId", "", "java.util.Date"), 87);
    }
}
