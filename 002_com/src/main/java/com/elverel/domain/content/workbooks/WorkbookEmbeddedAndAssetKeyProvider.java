/*
 * Returns a workbook's encrypted embedded-and-asset key to a service process user inside a
 * read-only transaction. The public method builds a join point and hands AjcClosure3 to the
 * transaction-logging advice. That closure calls getEmbeddedAndAssetKey_aroundBody2, which hands
 * AjcClosure1 to Spring's annotation transaction advice, and that closure runs
 * getEmbeddedAndAssetKey_aroundBody0, where the lookup happens. ajc$preClinit builds the static
 * join point part once, when the class initializes, and both advices use it.
 */
package com.elverel.domain.content.workbooks;

import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.domain.content.workbooks.dao.IWorkbookDao;
import com.elverel.domain.content.workbooks.entity.Workbook;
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

@Component
public class WorkbookEmbeddedAndAssetKeyProvider implements IWorkbookEmbeddedAndAssetKeyProvider {
    /**
     * Used only inside the static body method, which reaches it through its provider parameter.
     */
    private final IWorkbookDao m_workbookDao;
    /**
     * Describes the getEmbeddedAndAssetKey execution. The static initializer sets it before any
     * call, because makeJP and the transaction advice both read it.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;

    static {
        ajc$preClinit();
    }

    @Autowired
    public WorkbookEmbeddedAndAssetKeyProvider(
        IWorkbookDao workbookDao) {
        m_workbookDao = workbookDao;
    }

    /**
     * Because noRollbackFor covers Exception, the permission and not-found exceptions thrown by
     * the body do not make the transaction roll back.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, noRollbackFor = Exception.class, readOnly = true)
    public EncryptedAttribute getEmbeddedAndAssetKey(IAuthenticatedUser processUser, int id) {
        // Runs the body through the transaction-logging advice, which then applies the transaction advice.
        JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, processUser, Conversions.intObject(id));
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        Object[] args = new Object[] { this, processUser, Conversions.intObject(id), point };
        // The order of the argument array (provider, user, boxed id, join point) must match the
        // state indexes that AjcClosure3 reads.
        return (EncryptedAttribute) aspect.trackLongRunningTransaction(
                new WorkbookEmbeddedAndAssetKeyProvider$AjcClosure3(args).linkClosureAndJoinPoint(69648));
    }

    static final EncryptedAttribute getEmbeddedAndAssetKey_aroundBody0(WorkbookEmbeddedAndAssetKeyProvider provider,
            IAuthenticatedUser processUser, int id, JoinPoint point) {
        // Permission is checked before the lookup, so a caller who is not a service process user
        // is rejected even when the id does not exist.
        if (!processUser.isServiceProcessUser()) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, "Only a service process user can get the total number of workbooks.");
        }

        // A null result from findById counts as missing. For example, id 42 with no workbook
        // throws NotFoundException with the message "Workbook id 42 could not be found."
        Workbook workbook = provider.m_workbookDao.findById(id);
        if (workbook == null) {
            throw new NotFoundException(CommonErrorCode.WORKBOOK_NOT_FOUND, "Workbook id " + id + " could not be found.");
        }

        // The key is returned as the EncryptedAttribute held on the entity, and nothing is
        // decrypted here.
        return workbook.getEmbeddedAndAssetKey();
    }

    static final EncryptedAttribute getEmbeddedAndAssetKey_aroundBody2(WorkbookEmbeddedAndAssetKeyProvider provider,
            IAuthenticatedUser processUser, int id, JoinPoint point) {
        // Hands the body, wrapped in AjcClosure1, to Spring's AspectJ transaction aspect, which
        // applies the read-only transaction settings around it.
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[] { provider, processUser, Conversions.intObject(id), point };
        return (EncryptedAttribute) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(provider,
                new WorkbookEmbeddedAndAssetKeyProvider$AjcClosure1(args), ajc$tjp_0);
    }

    private static void ajc$preClinit() {
        // Describes the public getEmbeddedAndAssetKey(IAuthenticatedUser, int) execution, which
        // serves as the static part of every join point built for that method.
        Factory factory = new Factory("WorkbookEmbeddedAndAssetKeyProvider.java",
                WorkbookEmbeddedAndAssetKeyProvider.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getEmbeddedAndAssetKey",
                "com.elverel.domain.content.workbooks.WorkbookEmbeddedAndAssetKeyProvider",
                "com.elverel.domain.user.IAuthenticatedUser:int", "processUser:id", "",
                "com.elverel.domain.user.auth.EncryptedAttribute"), 43);
    }
}
