/*
 * Serves the "revision" storage type by listing, exporting and importing content keys held on
 * workbook and datasource version records, which it reaches through the two DAOs. Public list,
 * listSite and importWithSiteContext build a JoinPoint from a static part made once at class load,
 * pack their arguments into an Object[] and hand a closure to TransactionLoggerAspect. That
 * closure calls the matching static *Transactional method, which wraps a second closure in the
 * Spring transaction aspect, and that second closure runs the static *Body method. The index
 * layout of each state array must match the reads in the closure classes. listAll and
 * exportWithSiteContext run directly, outside both aspects.
 */
package com.elverel.domain.content.sos;

import com.google.common.base.Preconditions;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.domain.content.datasources.dao.IDatasourceVersionDao;
import com.elverel.domain.content.datasources.entity.DatasourceVersion;
import com.elverel.domain.content.workbooks.dao.IWorkbookVersionDao;
import com.elverel.domain.content.workbooks.entity.WorkbookVersion;
import com.elverel.sos.IAccess;
import com.elverel.sos.Type;
import com.elverel.sos.interfaces.ISosSiteContext;
import com.elverel.sos.interfaces.SosItemIdentifier;
import com.elverel.sos.interfaces.type.ISupportsListAll;
import com.elverel.sos.interfaces.type.ISupportsSiteImportExportV2;
import com.elverel.utils.ListUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * SOS Revision Type
 */
@Component
public class RevisionType extends Type implements ISupportsListAll, ISupportsSiteImportExportV2 {

    /**
     * Only the import body uses this logger, to record errors it swallows when
     * continueOnIgnorableErrors is set.
     */
    private final Logger m_logger = LoggerFactory.getLogger(getClass());

    /**
     * Each lookup or listing queries these DAOs twice: once for rows with a null sos type and once
     * for rows typed "revision".
     */
    private final IWorkbookVersionDao m_workbookDao;
    private final IDatasourceVersionDao m_datasourceVersionDao;

    /**
     * Static parts describing the execution of list, listSite and importWithSiteContext; each
     * public method passes its part to Factory.makeJP, and the matching *Transactional method
     * passes it again to the transaction advice.
     */
    private static JoinPoint.StaticPart s_listStaticPart;
    private static JoinPoint.StaticPart s_listSiteStaticPart;
    private static JoinPoint.StaticPart s_importStaticPart;

    static {
        // Runs at class load, so the static parts are set before any instance method builds a join
        // point from them.
        initStaticParts();
    }

    @Autowired
    public RevisionType(final IWorkbookVersionDao workbookDao
            , final IDatasourceVersionDao datasourceDao) {
        // The type name given here is the same literal that the DAO queries and the import body
        // use as the sos type.
        super("revision");

        m_workbookDao = workbookDao;
        m_datasourceVersionDao = datasourceDao;
    }

    // Each public call runs through the transaction logger, which wraps the transactional advice around the body.
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @SuppressWarnings("unchecked")
    public List<String> list() {
        // The join point carries this as both the this and target object; list has no arguments to
        // record.
        final JoinPoint joinPoint = Factory.makeJP(s_listStaticPart, this, this);
        final TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        // Slot 0 holds the instance and slot 1 the join point, the order in which
        // ListTransactionalClosure reads them.
        final Object[] state = new Object[2];
        state[0] = this;
        state[1] = joinPoint;
        // 69648 are the AspectJ closure flags
        return (List<String>) aspect.trackLongRunningTransaction(
                new ListTransactionalClosure(state).linkClosureAndJoinPoint(69648));
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @SuppressWarnings("unchecked")
    public List<String> listSite(final ISosSiteContext siteContext) {
        // siteContext is recorded as the only argument of the join point and is also kept in state
        // slot 1 for the closure.
        final JoinPoint joinPoint = Factory.makeJP(s_listSiteStaticPart, this, this, siteContext);
        final TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        final Object[] state = new Object[3];
        state[0] = this;
        state[1] = siteContext;
        state[2] = joinPoint;
        return (List<String>) aspect.trackLongRunningTransaction(
                new ListSiteTransactionalClosure(state).linkClosureAndJoinPoint(69648));
    }

    @Override
    public File exportWithSiteContext(final ISosSiteContext siteContext, final IAccess access
            , final String id, final boolean isVirtual) {
        // Runs without either aspect or a transaction; each check throws IllegalArgumentException
        // before access is called.
        Preconditions.checkArgument(siteContext != null, "siteContext is null");
        Preconditions.checkArgument(access != null, "access is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(id), "id is blank or null");

        // IF - we have to have some data
        final File file = access.exportItemWithSiteContext(siteContext, id, IAccess.ItemType.FILE);
        // A null result from access means no item exists for the id and is reported as
        // IllegalArgumentException, e.g. id "abc" gives "file abc does not exist".
        if (file == null) {
            throw new IllegalArgumentException(String.format("file %s does not exist", id));
        }

        return file;
    }

    @Override
    @Transactional(rollbackFor = Exception.class, noRollbackFor = IllegalArgumentException.class, propagation = Propagation.REQUIRED)
    public String importWithSiteContext(final ISosSiteContext siteContext, final IAccess access
            , final String incomingId, final File incomingFile, final IAccess.ItemType itemType
            , final boolean continueOnIgnorableErrors) {
        // The join point records the six parameters in declaration order; the state array below
        // repeats them one slot later, behind the instance, with the join point last at slot 7.
        final Object[] args = new Object[6];
        args[0] = siteContext;
        args[1] = access;
        args[2] = incomingId;
        args[3] = incomingFile;
        args[4] = itemType;
        // The primitive boolean must be boxed to go into an Object array; the closures unbox it
        // with Conversions.booleanValue.
        args[5] = Conversions.booleanObject(continueOnIgnorableErrors);
        final JoinPoint joinPoint = Factory.makeJP(s_importStaticPart, this, this, args);
        final TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        final Object[] state = new Object[8];
        state[0] = this;
        state[1] = siteContext;
        state[2] = access;
        state[3] = incomingId;
        state[4] = incomingFile;
        state[5] = itemType;
        state[6] = Conversions.booleanObject(continueOnIgnorableErrors);
        state[7] = joinPoint;
        return (String) aspect.trackLongRunningTransaction(
                new ImportWithSiteContextTransactionalClosure(state).linkClosureAndJoinPoint(69648));
    }

    /**
     * Prefers a row typed "revision" and looks for the same content key with a null type only when
     * none exists, so a key stored under both types returns the typed row.
     */
    private WorkbookVersion findWorkbookVersion(final String revision) {
        WorkbookVersion workbookVersion = m_workbookDao.findByVersionContentKeyAndType(revision, "revision");
        if (workbookVersion == null) {
            // Fall back to a version stored without an sos type
            workbookVersion = m_workbookDao.findByVersionContentKeyAndType(revision, null);
        }

        return workbookVersion;
    }

    private DatasourceVersion findDatasourceVersion(final String revision) {
        DatasourceVersion datasourceVersion = m_datasourceVersionDao.findByVersionContentKeyAndType(revision, "revision");
        if (datasourceVersion == null) {
            // Fall back to a version stored without an sos type
            datasourceVersion = m_datasourceVersionDao.findByVersionContentKeyAndType(revision, null);
        }

        return datasourceVersion;
    }

    @Override
    public Collection<SosItemIdentifier> listAll() {
        // The DAO results are copied into new lists before appending, so the DAO's own lists are
        // left untouched; null-typed keys come before "revision"-typed ones, and workbook keys are
        // passed to ListUtil.join ahead of datasource keys.
        final List<SosItemIdentifier> workbookIds = new ArrayList<>(m_workbookDao.getAllVersionContentKeysByTypeWithSiteInfo(null));
        workbookIds.addAll(m_workbookDao.getAllVersionContentKeysByTypeWithSiteInfo("revision"));

        final List<SosItemIdentifier> datasourceIds = new ArrayList<>(m_datasourceVersionDao.getAllVersionContentKeysByTypeWithSiteInfo(null));
        datasourceIds.addAll(m_datasourceVersionDao.getAllVersionContentKeysByTypeWithSiteInfo("revision"));

        return ListUtil.join(workbookIds, datasourceIds);
    }

    static final List<String> listBody(final RevisionType revisionType, final JoinPoint joinPoint) {
        // Unlike listAll, this calls addAll on the list the DAO returned, so the DAO must return a
        // modifiable list.
        final List<String> workbookIds = revisionType.m_workbookDao.getAllVersionContentKeysByType(null);
        workbookIds.addAll(revisionType.m_workbookDao.getAllVersionContentKeysByType("revision"));

        final List<String> datasourceIds = revisionType.m_datasourceVersionDao.getAllVersionContentKeysByType(null);
        datasourceIds.addAll(revisionType.m_datasourceVersionDao.getAllVersionContentKeysByType("revision"));

        return ListUtil.join(workbookIds, datasourceIds);
    }

    @SuppressWarnings("unchecked")
    static final List<String> listTransactional(final RevisionType revisionType, final JoinPoint joinPoint) {
        // The Spring annotation transaction aspect is a singleton; its around advice gets the
        // instance, the body closure and list's static part, so the read-only @Transactional
        // settings on list apply to listBody.
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] state = new Object[2];
        // Same layout as in list: the body closure takes the instance from its args and the join
        // point from slot 1.
        state[0] = revisionType;
        state[1] = joinPoint;
        return (List<String>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
                revisionType, new ListBodyClosure(state), s_listStaticPart);
    }

    static final List<String> listSiteBody(final RevisionType revisionType, final ISosSiteContext siteContext
            , final JoinPoint joinPoint) {
        // The check runs inside both aspects, so a null siteContext passes through the logger and
        // the transaction advice before it fails with IllegalArgumentException.
        Preconditions.checkArgument(siteContext != null, "siteContext is null");

        // The site id is read once and reused in all four queries, one typed null and one typed
        // "revision" for each DAO.
        final int siteId = siteContext.getSiteId().get();

        final List<String> workbookIds = revisionType.m_workbookDao.getAllVersionContentKeysBySiteAndType(siteId, null);
        workbookIds.addAll(revisionType.m_workbookDao.getAllVersionContentKeysBySiteAndType(siteId, "revision"));

        final List<String> datasourceIds = revisionType.m_datasourceVersionDao.getAllVersionContentKeysBySiteAndType(siteId, null);
        datasourceIds.addAll(revisionType.m_datasourceVersionDao.getAllVersionContentKeysBySiteAndType(siteId, "revision"));

        return ListUtil.join(workbookIds, datasourceIds);
    }

    @SuppressWarnings("unchecked")
    static final List<String> listSiteTransactional(final RevisionType revisionType, final ISosSiteContext siteContext
            , final JoinPoint joinPoint) {
        // Follows the pattern of listTransactional, with the site context kept in slot 1 for
        // ListSiteBodyClosure.
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] state = new Object[3];
        state[0] = revisionType;
        state[1] = siteContext;
        state[2] = joinPoint;
        return (List<String>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
                revisionType, new ListSiteBodyClosure(state), s_listSiteStaticPart);
    }

    static final String importWithSiteContextBody(final RevisionType revisionType, final ISosSiteContext siteContext
            , final IAccess access, final String incomingId, final File incomingFile, final IAccess.ItemType itemType
            , final boolean continueOnIgnorableErrors, final JoinPoint joinPoint) {
        // These checks sit outside the try block, so they throw IllegalArgumentException even when
        // continueOnIgnorableErrors is set.
        Preconditions.checkArgument(siteContext != null, "siteContext is null");
        Preconditions.checkArgument(access != null, "access is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(incomingId), "incomingId is blank or null");
        Preconditions.checkArgument(incomingFile != null, "incomingFile is null");
        // A missing path already fails isFile, so it is reported as "not a file" rather than "does
        // not exist".
        Preconditions.checkArgument(incomingFile.isFile(), "incomingFile is not a file");
        Preconditions.checkArgument(incomingFile.exists(), "incomingFile does not exist");

        try {
            String newId = null;

            // IF - this is a workbook revision
            final WorkbookVersion workbookVersion = revisionType.findWorkbookVersion(incomingId);
            // The datasource table is searched only when no workbook row matches incomingId, so a
            // key found in both tables updates only the workbook record.
            if (workbookVersion != null) {
                // The file is imported through access only after a matching record is found; the
                // new id then replaces that record's content key.
                newId = access.importItemWithSiteContext(siteContext, incomingFile, itemType);

                // Update the version record to reflect the new revision and type
                workbookVersion.setContentKey(newId);
                workbookVersion.setSosType("revision");

                // The merge joins the surrounding transaction, so whether it persists depends on
                // how the call ends under the @Transactional rules on importWithSiteContext.
                revisionType.m_workbookDao.merge(workbookVersion);
            } else {
                final DatasourceVersion datasourceVersion = revisionType.findDatasourceVersion(incomingId);
                // IF - this is a datasource revision
                if (datasourceVersion != null) {
                    newId = access.importItemWithSiteContext(siteContext, incomingFile, itemType);

                    datasourceVersion.setContentKey(newId);
                    datasourceVersion.setSosType("revision");

                    revisionType.m_datasourceVersionDao.merge(datasourceVersion);
                }
            }

            // newId is still null when neither lookup matched or when the import call returned
            // null; e.g. an incomingId with no workbook or datasource row ends here.
            if (newId == null) {
                // We couldn't find the revision in the version table
                throw new IllegalArgumentException("workbook/datasource version with revision of '" + incomingId + "' doesn't exist");
            }

            return newId;
        } catch (final Throwable t) {
            if (continueOnIgnorableErrors) {
                revisionType.m_logger.warn("Continuing import, ignoring error. ", t);
                // Returning null ends the call normally, so neither the transaction advice nor the
                // logger sees an exception.
                return null;
            } else {
                // Rethrowing a Throwable compiles because the try block throws no checked
                // exceptions, so the final t can only be unchecked.
                throw t;
            }
        }
    }

    static final String importWithSiteContextTransactional(final RevisionType revisionType
            , final ISosSiteContext siteContext, final IAccess access, final String incomingId
            , final File incomingFile, final IAccess.ItemType itemType, final boolean continueOnIgnorableErrors
            , final JoinPoint joinPoint) {
        // This middle step of importWithSiteContext packs the same eight values again for
        // ImportWithSiteContextBodyClosure and runs the body under the transaction aspect, with
        // rollback for Exception but not for IllegalArgumentException.
        final AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        final Object[] state = new Object[8];
        state[0] = revisionType;
        state[1] = siteContext;
        state[2] = access;
        state[3] = incomingId;
        state[4] = incomingFile;
        state[5] = itemType;
        // The flag is boxed again for slot 6, where the body closure unboxes it.
        state[6] = Conversions.booleanObject(continueOnIgnorableErrors);
        state[7] = joinPoint;
        return (String) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(
                revisionType, new ImportWithSiteContextBodyClosure(state), s_importStaticPart);
    }

    private static void initStaticParts() {
        // One Factory, tied to this class, builds all three static parts.
        final Factory factory = new Factory("RevisionType.java", RevisionType.class);
        // Each signature gives the method name, declaring type, colon-separated parameter types
        // and names, and return type; these strings must be kept in step with the real method when
        // a parameter changes.
        s_listStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "list", "com.elverel.domain.content.sos.RevisionType", "", "", "",
                "java.util.List"), 66);
        s_listSiteStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "listSite", "com.elverel.domain.content.sos.RevisionType",
                "com.elverel.sos.interfaces.ISosSiteContext", "siteContext", "", "java.util.List"), 78);
        // The parameter type string writes the nested ItemType with $, as a Java binary name, and
        // lists the six parameters in the order of the args array built in importWithSiteContext.
        s_importStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "importWithSiteContext",
                "com.elverel.domain.content.sos.RevisionType",
                "com.elverel.sos.interfaces.ISosSiteContext:com.elverel.sos.IAccess:java.lang.String:java.io.File:com.elverel.sos.IAccess$ItemType:boolean",
                "siteContext:access:incomingId:incomingFile:itemType:continueOnIgnorableErrors", "", "java.lang.String"),
                112);
    }
}
