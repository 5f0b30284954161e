/*
 * Exposes datasources to the SOS layer as the type "datasource", so their stored files can be
 * listed, exported and imported. Ids come from two places: the datasource table's data ids and the
 * content keys of datasource versions of type "datasource". Every listing method reads both and
 * combines them through ListUtil.join. Export asks the IAccess for the item and fails when nothing
 * comes back. Both import entry points check their arguments and then go through importHelper,
 * which finds the record that owns the incoming id, stores the file and points that record at the
 * new id.
 */
package com.elverel.domain.content.datasources.sos;

import com.google.common.base.Preconditions;
import com.elverel.domain.content.datasources.dao.IDatasourceDao;
import com.elverel.domain.content.datasources.dao.IDatasourceVersionDao;
import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.content.datasources.entity.DatasourceVersion;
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

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * SOS type for datasources.
 */
@Component
public class DatasourceType extends Type
    implements ISupportsListAll, ISupportsSiteImportExport, ISupportsSiteImportExportV2 {

	/**
	 * Used only by importHelper, to log an error that is swallowed because
	 * continueOnIgnorableErrors is set.
	 */
	private final Logger m_logger = LoggerFactory.getLogger(getClass());

	/**
	 * Datasource-table DAO; it supplies the table's ids for the listings and the record that
	 * import checks first.
	 */
	private final IDatasourceDao m_dao;
	private final IRepositoryDataDao m_dataDao;

	/**
	 * Version DAO; each query passes the fixed type "datasource", so only datasource versions are
	 * seen.
	 */
	private final IDatasourceVersionDao m_datasourceVersionDao;


    @Autowired
    public DatasourceType(
            final IDatasourceDao dao,
            final IRepositoryDataDao dataDao,
            final IDatasourceVersionDao datasourceVersionDao) {
        // Type name registered with the base class; the version queries below use the same
        // literal.
        super("datasource");
        m_dao = dao;
        m_dataDao = dataDao;
        m_datasourceVersionDao = datasourceVersionDao;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.elverel.sos.Type#list()
     */
    @Override
    @Transactional(readOnly=true, noRollbackFor=Exception.class, propagation=Propagation.REQUIRED)
    public List<String> list() {
        // The table's data ids, joined below with the keys of datasource versions.
        List<String> legacy = m_dao.getAllDataIds();
        List<String> versions = m_datasourceVersionDao.getAllVersionContentKeysByType("datasource");
        return ListUtil.join(versions, legacy);
    }

    /*
    (non-Javadoc)
    @see com.elverel.sos.interfaces.type.ISupportsListAll#listAll()
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public Collection<SosItemIdentifier> listAll() {
        // Same two sources as list(), but as identifiers that carry site information.
        List<SosItemIdentifier> legacy = m_dao.getAllDataIdsWithSiteInfo();
        List<SosItemIdentifier> versions = m_datasourceVersionDao.getAllVersionContentKeysByTypeWithSiteInfo("datasource");
        return ListUtil.join(versions, legacy);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.elverel.sos.interfaces.type.ISupportsSiteImportExport#listSite(int)
     */
	@Override
    @Transactional(readOnly=true, noRollbackFor=Exception.class, propagation=Propagation.REQUIRED)
    public List<String> listSite(final int siteId) {

        // List from the datasource table
        final List<String> datasourceListFromDatasourceTable = m_dao.getExportableDataIds(siteId);

        // List from the datasource versions
        List<String> datasourceListFromMasterTable = m_datasourceVersionDao.getAllVersionContentKeysBySiteAndType(siteId, "datasource");

        // Same join order as list(): version keys first, table ids second.
        return ListUtil.join(datasourceListFromMasterTable, datasourceListFromDatasourceTable);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.elverel.sos.interfaces.type.ISupportsSiteImportExport#listSite(com.elverel.sos.
     * ISosSiteContext)
     */
    @Override
    @Transactional(readOnly=true, noRollbackFor=Exception.class, propagation=Propagation.REQUIRED)
    public List<String> listSite(final ISosSiteContext siteContext) {

        // List from the datasource table
        final List<String> datasourceListFromDatasourceTable = m_dao.getExportableDataIds(siteContext.getSiteId().get());

        // List from the datasource versions
        List<String> datasourceListFromMasterTable = m_datasourceVersionDao.getAllVersionContentKeysBySiteAndType(siteContext.getSiteId().get(), "datasource");

        // Mirrors listSite(int), with the site id read from the context's getSiteId() for each DAO
        // call.
        return ListUtil.join(datasourceListFromMasterTable, datasourceListFromDatasourceTable);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.elverel.sos.interfaces.type.ISupportsSiteImportExport#exportFromSite(com.elverel.sos.
     * IAccess, java.lang.String)
     */
    @Override
    @Transactional
    public File exportFromSite(final IAccess access, final String id) {
        // check pre-conditions
        Preconditions.checkArgument(access != null, "access is null");
        // A null, empty or whitespace-only id is rejected before the store is touched.
        Preconditions.checkArgument(StringUtils.isNotBlank(id), "id is blank or null");

        // get the file
        final File file = access.getFile(id);

        // throw if there is no file
        if (null == file) {
            // A missing item is reported as an IllegalArgumentException, the same exception type
            // the precondition checks throw.
            throw new IllegalArgumentException("datasource " + id + " doesn't exist");
        }

        // The file from the store is returned as is, with nothing read from the DAOs.
        return file;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.elverel.sos.interfaces.type.ISupportsSiteImportExport#importIntoSite(com.elverel.sos.
     * IAccess, java.lang.String, java.io.File, boolean)
     */
    @Override
    @Transactional
    public String importIntoSite(final IAccess access, final String incomingId, final File incomingFile,
            final boolean continueOnIgnorableErrors) {
        // check pre-conditions
        Preconditions.checkArgument(access != null, "access is null");
        // The same rule as in export: blank ids never reach the lookups in importHelper.
        Preconditions.checkArgument(StringUtils.isNotBlank(incomingId), "incomingId is blank or null");
        Preconditions.checkArgument(incomingFile != null, "incomingFile is null");
        // isFile is false both for a directory and for a path that does not exist, so either case
        // fails here.
        Preconditions.checkArgument(incomingFile.isFile(), "incomingFile is not a file");
        Preconditions.checkArgument(incomingFile.exists(), "incomingFile does not exist");

        // update file/dataId mappings
        return importHelper(null, access, incomingId, incomingFile, IAccess.ItemType.FILE, continueOnIgnorableErrors);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.elverel.sos.interfaces.type.ISupportsSiteImportExportV2#exportWithSiteContext()
     */
    @Override
    @Transactional
    public File exportWithSiteContext(final ISosSiteContext siteContext, final IAccess access, final String id, boolean isVirtual) {
        // Same checks as exportFromSite, plus a required site context.
        Preconditions.checkArgument(siteContext != null, "siteContext is null");
        Preconditions.checkArgument(access != null, "access is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(id), "id is blank or null");

        // get the file from sos
        final File file = access.exportItemWithSiteContext(siteContext, id, IAccess.ItemType.FILE);

        // throw if there is no file
        if (null == file) {
            // Same failure as in exportFromSite when the context-aware export finds nothing.
            throw new IllegalArgumentException("datasource " + id + " doesn't exist");
        }

        return file;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.elverel.sos.interfaces.type.ISupportsSiteImportExportV2#importWithSiteContext()
     */
    @Override
    @Transactional
    public String importWithSiteContext(final ISosSiteContext siteContext, final IAccess access,
            final String incomingId, final File incomingFile, final IAccess.ItemType itemType, final boolean continueOnIgnorableErrors) {
        // check pre-conditions
        Preconditions.checkArgument(siteContext != null, "siteContext is null");
        // Same checks as importIntoSite; the caller also chooses the item type instead of always
        // getting FILE.
        Preconditions.checkArgument(access != null, "access is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(incomingId), "incomingId is blank or null");
        Preconditions.checkArgument(incomingFile != null, "incomingFile is null");
        Preconditions.checkArgument(incomingFile.isFile(), "incomingFile is not a file");
        Preconditions.checkArgument(incomingFile.exists(), "incomingFile does not exist");

        // update file/dataId mappings
        return importHelper(siteContext, access, incomingId, incomingFile, itemType, continueOnIgnorableErrors);
    }

    /**
     * Helper for import. Stores the incoming file and points the existing datasource or datasource version at
     * the new dataId. Returns null if an error is ignored because continueOnIgnorableErrors is set.
     */
    private String importHelper(ISosSiteContext siteContext, final IAccess access, final String incomingId, 
            final File incomingFile, final IAccess.ItemType itemType, final boolean continueOnIgnorableErrors) {
        // The try covers the existence lookup as well, so with continueOnIgnorableErrors set even
        // an unknown id ends in a logged warning and a null result, not an exception.
        try {
            // update file/dataId mappings
            // verify that the content to be replaced exists.
            // Check both the datasource table and the datasource versions
            final Datasource datasource = m_dao.findByDataId(incomingId);
            // Stays null whenever the datasource table matched; the version table is searched only
            // after a miss. For example, an id found in the table skips the version lookup and
            // takes the datasource branch below.
            DatasourceVersion versionItem = null;
            if(datasource == null) {
                versionItem = m_datasourceVersionDao.findByVersionContentKeyAndType(incomingId, "datasource");
                if(versionItem == null) {
                    // The id was found in neither source, so nothing would be updated; the file is
                    // never stored in this case.
                    throw new IllegalArgumentException("datasource with dataId of '" + incomingId + "' doesn't exist");
                }
            }

            // put the incoming file into the store and get the new dataId
            String newDataId;
            // With a context the store gets the caller's item type; without one, as in
            // importIntoSite, the file goes through putFile.
            if(siteContext != null) {
                newDataId = access.importItemWithSiteContext(siteContext, incomingFile, itemType);
            } else {
                newDataId = access.putFile(incomingFile);
            }

            // see where the incomingId came from so we know which field to update
            if(datasource != null) {
                // The table record now refers to the newly stored id instead of incomingId.
                datasource.setDataId(newDataId);
                // The repository data id is cleared together with the new data id being set.
                datasource.setRepositoryDataId(null);

                // save the changes
                m_dao.merge(datasource);
            } else {
                // versionItem cannot be null here because either it or datasource is definitely not null
                versionItem.setContentKey(newDataId);
                // The version's content key is replaced, so later listings return the new key, not
                // incomingId.
                m_datasourceVersionDao.merge(versionItem);
            }

            // return the new dataId
            return newDataId;
        } catch(Throwable t) {
            // Throwable is caught, so failures while storing or merging are handled here as well.
            // Rethrowing t compiles because Java's precise rethrow sees only unchecked exceptions
            // from the try block.
            if(continueOnIgnorableErrors) {
                m_logger.warn("Continuing import, ignoring error. ", t);
                // Callers of both import methods must therefore accept null as a result when
                // ignorable errors are allowed.
                return null;
            } else {
                // bubble up the exception
                throw t;
            }
        }
    }
}
