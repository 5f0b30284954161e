/*
 * Lists, exports and imports workbook content for site transfer, under the type name "workbook".
 * Every listing joins two sources: data ids of workbooks and content keys of workbook versions
 * stored under the same "workbook" type. Export turns an id into a File through the supplied
 * IAccess. Import works the other way: it resolves the incoming id to a workbook or a version,
 * stores the file through IAccess, and repoints that entity at the returned id. When the caller
 * sets continueOnIgnorableErrors, a failing import is logged and skipped instead of thrown.
 */
package com.elverel.domain.content.workbooks.sos;

import static com.google.common.base.Preconditions.checkArgument;
import static org.apache.commons.lang3.StringUtils.isNotBlank;

import com.elverel.domain.content.workbooks.dao.IWorkbookDao;
import com.elverel.domain.content.workbooks.dao.IWorkbookVersionDao;
import com.elverel.domain.content.workbooks.entity.Workbook;
import com.elverel.domain.content.workbooks.entity.WorkbookVersion;
import com.elverel.model.repository.dao.IRepositoryDataDao;
import com.elverel.sos.IAccess;
import com.elverel.sos.ISupportsSiteImportExport;
import com.elverel.sos.Type;
import com.elverel.sos.interfaces.ISosSiteContext;
import com.elverel.sos.interfaces.SosItemIdentifier;
import com.elverel.sos.interfaces.type.ISupportsListAll;
import com.elverel.sos.interfaces.type.ISupportsSiteImportExportV2;
import com.elverel.utils.ListUtil;

import java.io.File;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * A Spring component; its constructor gives "workbook" as the type name, the same literal used to
 * filter version rows in the queries below.
 */
@Component
public class WorkbookType extends Type implements ISupportsListAll, ISupportsSiteImportExportV2, ISupportsSiteImportExport
{
    private final Logger m_logger = LoggerFactory.getLogger(getClass());

    private final IWorkbookDao m_dao;
    private final IRepositoryDataDao m_dataDao;
    private final IWorkbookVersionDao m_workbookVersionDao;

    @Autowired
    public WorkbookType(IWorkbookDao dao, IRepositoryDataDao dataDao, IWorkbookVersionDao workbookVersionDao) {
        super("workbook");
        m_dao = dao;
        m_dataDao = dataDao;
        m_workbookVersionDao = workbookVersionDao;
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, noRollbackFor = Exception.class, readOnly = true)
    public Collection<SosItemIdentifier> listAll() {
        // Both sources carry site information, so one call covers current workbook files and the
        // files of their versions across all sites.
        return ListUtil.join(m_dao.getAllDataIdsWithSiteInfo(), m_workbookVersionDao.getAllVersionContentKeysByTypeWithSiteInfo("workbook"));
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, noRollbackFor = Exception.class, readOnly = true)
    public List<String> list() {
        return ListUtil.join(m_dao.getAllDataIds(), m_workbookVersionDao.getAllVersionContentKeysByType("workbook"));
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, noRollbackFor = Exception.class, readOnly = true)
    public List<String> listSite(ISosSiteContext siteContext) {
        // The site context must carry a site id, which is unwrapped here before any query runs.
        int siteId = siteContext.getSiteId().get();
        // Only exportable workbook data ids for the site are listed, unlike list(), which takes
        // every data id; version keys are filtered by site and type.
        return ListUtil.join(m_dao.getExportableDataIds(siteId), m_workbookVersionDao.getAllVersionContentKeysBySiteAndType(siteId, "workbook"));
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED, noRollbackFor = Exception.class, readOnly = true)
    public List<String> listSite(int siteId) {
        // Same query as the context overload, with the site id passed in directly; keep the two in
        // step.
        return ListUtil.join(m_dao.getExportableDataIds(siteId), m_workbookVersionDao.getAllVersionContentKeysBySiteAndType(siteId, "workbook"));
    }

    @Override
    @Transactional
    public File exportWithSiteContext(ISosSiteContext siteContext, IAccess access, String id, boolean isVirtual) {
        checkArgument(siteContext != null, "siteContext is null");
        checkArgument(access != null, "access is null");
        checkArgument(isNotBlank(id), "id is blank or null");

        // A null result means the id is unknown to the storage, and it is turned into an
        // IllegalArgumentException for the caller.
        File file = access.exportItemWithSiteContext(siteContext, id, IAccess.ItemType.FILE);
        if (file == null)
            throw new IllegalArgumentException("workbook " + id + " doesn't exist");

        return file;
    }

    @Override
    @Transactional
    public File exportFromSite(IAccess access, String id) {
        checkArgument(access != null, "access is null");
        checkArgument(isNotBlank(id), "id is blank or null");

        File file = access.getFile(id);
        if (file == null)
            throw new IllegalArgumentException("workbook " + id + " doesn't exist");

        return file;
    }

    /**
     * Spring chooses the closest matching rule, so an IllegalArgumentException, such as an unknown
     * incomingId, does not mark the transaction for rollback, while other exceptions do.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, noRollbackFor = IllegalArgumentException.class, rollbackFor = Exception.class)
    public String importWithSiteContext(ISosSiteContext siteContext, IAccess access, String incomingId, File incomingFile, IAccess.ItemType itemType, boolean continueOnIgnorableErrors) {
        checkArgument(siteContext != null, "siteContext is null");
        checkArgument(access != null, "access is null");
        checkArgument(isNotBlank(incomingId), "incomingId is blank or null");
        checkArgument(incomingFile != null, "incomingFile is null");
        checkArgument(incomingFile.isFile(), "incomingFile is not a file");
        checkArgument(incomingFile.exists(), "incomingFile does not exist");

        try {
            // The workbook table is checked first; the version table is queried only when no
            // workbook has this data id, so an id found in both resolves to the workbook.
            Workbook workbook = m_dao.findByDataId(incomingId);
            WorkbookVersion workbookVersion = null;
            if (workbook == null)
                // This is a Workbook version
                workbookVersion = m_workbookVersionDao.findByVersionContentKeyAndType(incomingId, "workbook");

            // Replace the file that corresponds to the currently working version.
            if (workbook == null && workbookVersion == null)
                throw new IllegalArgumentException("workbook with dataId of '" + incomingId + "' doesn't exist");

            // The file is stored only after the id has been resolved, so an unknown id never
            // leaves newly imported content with nothing pointing at it.
            String newDataId = access.importItemWithSiteContext(siteContext, incomingFile, itemType);
            if (workbook != null) {
                workbook.setDataId(newDataId);
                // For a workbook, the new data id replaces the old one and the repository data id
                // is cleared; a version only has its content key replaced.
                workbook.setRepositoryDataId(null);
                m_dao.merge(workbook);
            } else {
                workbookVersion.setContentKey(newDataId);
                m_workbookVersionDao.merge(workbookVersion);
            }
            // The new id goes back to the caller, which can map the incoming id to the stored one;
            // null is returned only for a skipped error.
            return newDataId;
        }
        // Errors are logged and skipped when the caller asks to continue
        catch (Throwable t) {
            // This also catches the missing-workbook IllegalArgumentException thrown above, so
            // with the flag set an unknown id is skipped, not reported.
            if (continueOnIgnorableErrors) {
                m_logger.warn("Continuing import, ignoring error. ", t);
                return null;
            }
            // Rethrowing a Throwable compiles only because the try block throws no checked
            // exceptions; adding a call that declares one would break this.
            throw t;
        }
    }


    @Override
    @Transactional(propagation = Propagation.REQUIRED, noRollbackFor = IllegalArgumentException.class, rollbackFor = Exception.class)
    public String importIntoSite(IAccess access, String incomingId, File incomingFile, boolean continueOnIgnorableErrors) {
        checkArgument(access != null, "access is null");
        checkArgument(isNotBlank(incomingId), "incomingId is blank or null");
        checkArgument(incomingFile != null, "incomingFile is null");
        checkArgument(incomingFile.isFile(), "incomingFile is not a file");
        checkArgument(incomingFile.exists(), "incomingFile does not exist");

        try {
            Workbook workbook = m_dao.findByDataId(incomingId);
            WorkbookVersion workbookVersion = null;
            if (workbook == null)
                // This is a Workbook version
                workbookVersion = m_workbookVersionDao.findByVersionContentKeyAndType(incomingId, "workbook");

            String newDataId;

            // Update an existing workbook / workbookVersion:
            if (workbook == null && workbookVersion == null)
                throw new IllegalArgumentException("workbook with dataId of '" + incomingId + "' doesn't exist");

            // Unlike the site-context import, the file is stored with putFile, with no site
            // context or item type.
            newDataId = access.putFile(incomingFile);

            if (workbook != null) {
                workbook.setDataId(newDataId);
                workbook.setRepositoryDataId(null);
                m_dao.merge(workbook);
            } else {
                workbookVersion.setContentKey(newDataId);
                m_workbookVersionDao.merge(workbookVersion);
            }
            // Same contract as the site-context import: the stored id on success, null when an
            // error is skipped.
            return newDataId;

        } catch (Throwable t) {
            // Errors are logged and skipped when the caller asks to continue
            if (continueOnIgnorableErrors) {
                m_logger.warn("Continuing import, ignoring error. ", t);
                return null;
            }
            throw t;
        }
    }
}
