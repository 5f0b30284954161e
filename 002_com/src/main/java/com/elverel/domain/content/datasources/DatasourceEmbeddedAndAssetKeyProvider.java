package com.elverel.domain.content.datasources;

import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.domain.content.datasources.dao.IDatasourceDao;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.EncryptedAttribute;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Returns a datasource's embedded and asset key to service process users only. The public method
 * goes through two AspectJ closures so that the transaction logger runs first, then the
 * transactional aspect, then the lookup.
 */
@Component
public class DatasourceEmbeddedAndAssetKeyProvider implements IDatasourceEmbeddedAndAssetKeyProvider {

    private final IDatasourceDao m_datasourceDao;

    /**
     * Describes getEmbeddedAndAssetKey for both aspects. It is set once in the static initializer
     * and must exist before any call.
     */
    private static JoinPoint.StaticPart s_getEmbeddedAndAssetKeyStaticPart;

    static {
        initJoinPointStaticParts();
    }

    /**
     * Creates a new instance of the DatasourceEmbeddedAndAssetKeyProvider class.
     *
     * @param datasourceDao
     *            - the datasource data access object
     */
    @Autowired
    public DatasourceEmbeddedAndAssetKeyProvider(IDatasourceDao datasourceDao) {
        this.m_datasourceDao = datasourceDao;
    }

    /**
     * Gets the embedded and asset key for the datasource with the given id.
     *
     * @param processUser
     *            - the service process user
     * @param id
     *            - the datasource id
     * @return An embedded and asset key.
     * @throws PermissionDeniedException
     *             when the user is not the service process user
     * @throws NotFoundException
     *             if the datasource could not be found.
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public EncryptedAttribute getEmbeddedAndAssetKey(IAuthenticatedUser processUser, int id) {
        // The join point carries this instance, the user and the boxed id, in the order of the
        // signature recorded in the static part.
        JoinPoint joinPoint = Factory.makeJP(s_getEmbeddedAndAssetKeyStaticPart, this, this, processUser, Conversions.intObject(id));
        TransactionLoggerAspect loggerAspect = TransactionLoggerAspect.aspectOf();
        // Order is provider, user, boxed id, join point. AjcClosure3 reads these by index, so the
        // two must change together.
        Object[] state = new Object[] { this, processUser, Conversions.intObject(id), joinPoint };

        // The transaction logger wraps the transactional call, which in turn wraps the method body.
        return (EncryptedAttribute) loggerAspect.trackLongRunningTransaction(
                new DatasourceEmbeddedAndAssetKeyProvider$AjcClosure3(state).linkClosureAndJoinPoint(69648));
    }

    /**
     * Gets an embedded and asset key for a datasource.
     *
     * @param provider
     *            - the provider instance
     * @param processUser
     *            - the service process user
     * @param id
     *            - the data source id
     * @param joinPoint
     *            - the join point of the call
     * @return An embedded and asset key.
     * @throws PermissionDeniedException
     *             when the user is not the service process user
     * @throws NotFoundException
     *             if the datasource could not be found.
     */
    static final EncryptedAttribute findEmbeddedAndAssetKey(DatasourceEmbeddedAndAssetKeyProvider provider,
            IAuthenticatedUser processUser, int id, JoinPoint joinPoint) {

        // Checked before the lookup, so an unauthorized caller gets a permission error for any id
        // and no query runs.
        if (!processUser.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only a service process user can get the " + "total number of workbooks.");
        }

        // A null result from the DAO means no such datasource. It is turned into
        // NotFoundException, with the id in the message.
        com.elverel.domain.content.datasources.entity.Datasource datasource = (com.elverel.domain.content.datasources.entity.Datasource) provider.m_datasourceDao.findById(id);
        if (datasource == null) {
            throw new NotFoundException(CommonErrorCode.DATASOURCE_NOT_FOUND, "Datasource id " + id + " could not be found.");
        }

        return datasource.getEmbeddedAndAssetKey();
    }

    /**
     * Runs {@link #findEmbeddedAndAssetKey} inside the transaction aspect.
     */
    static final EncryptedAttribute findEmbeddedAndAssetKeyWithTransaction(DatasourceEmbeddedAndAssetKeyProvider provider,
            IAuthenticatedUser processUser, int id, JoinPoint joinPoint) {
        // Runs the annotation transaction aspect's around advice. AjcClosure1 inside it calls
        // findEmbeddedAndAssetKey, so the lookup runs in the read-only transaction.
        AbstractTransactionAspect transactionAspect = AnnotationTransactionAspect.aspectOf();
        Object[] state = new Object[] { provider, processUser, Conversions.intObject(id), joinPoint };
        return (EncryptedAttribute) transactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(provider,
                new DatasourceEmbeddedAndAssetKeyProvider$AjcClosure1(state), s_getEmbeddedAndAssetKeyStaticPart);
    }

    /**
     * Called from the static initializer. Both wrapper paths pass the static part built here.
     */
    private static void initJoinPointStaticParts() {
        Factory factory = new Factory("DatasourceEmbeddedAndAssetKeyProvider.java",
                DatasourceEmbeddedAndAssetKeyProvider.class);
        s_getEmbeddedAndAssetKeyStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getEmbeddedAndAssetKey",
                "com.elverel.domain.content.datasources.DatasourceEmbeddedAndAssetKeyProvider",
                "com.elverel.domain.user.IAuthenticatedUser:int", "processUser:id", "",
                "com.elverel.domain.user.auth.EncryptedAttribute"), 37);
    }
}
