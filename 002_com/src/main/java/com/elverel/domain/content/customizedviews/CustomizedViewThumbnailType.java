/*
 * Exposes customized-view thumbnails as an item type that can be listed globally, per site or in
 * pages, and exported or imported per site. Listing reads thumbnail ids from the customized-view
 * DAO, while export and import hand the file work to the supplied IAccess. Import finds the view
 * that owns the incoming thumbnail id, imports the file to get a new id, points the view at that
 * id and merges it. When continueOnIgnorableErrors is set, a failed import is logged and yields
 * null instead of throwing.
 */
package com.elverel.domain.content.customizedviews;

import com.google.common.base.Preconditions;
import com.elverel.domain.content.customizedviews.dao.ICustomizedViewDao;
import com.elverel.domain.content.customizedviews.entity.CustomizedViewEntity;
import com.elverel.model.repository.dao.IRepositoryDataDao;
import com.elverel.sos.IAccess;
import com.elverel.sos.Type;
import com.elverel.sos.interfaces.ISosSiteContext;
import com.elverel.sos.interfaces.SosItemIdentifier;
import com.elverel.sos.interfaces.type.ISupportsListPaged;
import com.elverel.sos.interfaces.type.ISupportsSiteImportExportV2;

import java.io.File;
import java.util.List;
import java.util.SortedMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * SosType representing "single item" type:  each thumbnail is represented as a sos type.
 */
@Component
public class CustomizedViewThumbnailType extends Type implements ISupportsListPaged, ISupportsSiteImportExportV2 {

    /**
     * Set in the instance initializer from getClass(), so a subclass logs under its own class
     * name.
     */
    private final Logger m_logger;

    /**
     * Passed to the superclass constructor as this type's name.
     */
    public static final String TYPENAME = "customized_view_thumbnail";
    private ICustomizedViewDao m_dao;
    private IRepositoryDataDao m_dataDao;

    {
        m_logger = LoggerFactory.getLogger(getClass());
    }

    @Autowired
    public CustomizedViewThumbnailType(ICustomizedViewDao dao, IRepositoryDataDao dataDao) {
        super(TYPENAME);
        m_dao = dao;
        m_dataDao = dataDao;
    }

    @Override
    public List<String> list() {
        return m_dao.getAllThumbnailIds();
    }

    @Override
    public List<String> listSite(ISosSiteContext siteContext) {
        // Restricts the ids to the site carried by the context; the site id is unwrapped with
        // get().
        return m_dao.getAllThumbnailIds(siteContext.getSiteId().get());
    }

    @Transactional
    @Override
    public File exportWithSiteContext(final ISosSiteContext siteContext, final IAccess access, final String id, final boolean isVirtual) {
       // Arguments are checked before access is used, so bad input fails with
       // IllegalArgumentException and no export is attempted.
       Preconditions.checkArgument(siteContext != null, "siteContext is null");
       Preconditions.checkArgument(access != null, "access is null");
       Preconditions.checkArgument(StringUtils.isNotBlank(id), "id is blank or null");

       File sosExport = access.exportItemWithSiteContext(siteContext, id, IAccess.ItemType.FILE);
       // A null export is treated as a thumbnail that does not exist.
       if (sosExport == null) {
           throw new IllegalArgumentException("thumbnail " + id + " doesn't exist");
       }

       return sosExport;
    }

    @Transactional
    @Override
    public String importWithSiteContext(final ISosSiteContext siteContext, final IAccess access, final String incomingId,
                                        final File incomingFile, final IAccess.ItemType itemType, final boolean continueOnIgnorableErrors) {

        Preconditions.checkArgument(siteContext != null, "siteContext is null");
        Preconditions.checkArgument(access != null, "access is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(incomingId), "incomingId is blank or null");
        Preconditions.checkArgument(incomingFile != null, "incomingFile is null");
        Preconditions.checkArgument(incomingFile.isFile(), "incomingFile is not a file");
        Preconditions.checkArgument(incomingFile.exists(), "incomingFile does not exist");

        // Stays null if an ignorable error is swallowed, so the caller receives null for a failed
        // import.
        String siteScopedId = null;
        try {
            // retrieve existing record
            final CustomizedViewEntity customizedView = m_dao.findByThumbnailId(incomingId);
            if (customizedView == null) {
                throw new IllegalArgumentException("customized view with thumbnailId of '" + incomingId + "' doesn't exist");
            }

            // finally import new thumbnail data, and update the new thumbnailId
            String newThumbnailId = access.importItemWithSiteContext(siteContext, incomingFile, itemType);

            // The imported item's id replaces the old thumbnail id, and the repository data id is
            // cleared so the view refers only to the newly imported item.
            customizedView.setThumbnailId(newThumbnailId);
            customizedView.setRepositoryThumbnailDataId(null);
            m_dao.merge(customizedView);
            siteScopedId = newThumbnailId;
        } catch (Throwable ex) {
            if (continueOnIgnorableErrors) {
                m_logger.warn( "Continuing import, ignoring error. ", ex);
            } else {
                throw ex;
            }
        }
        return siteScopedId;
    }

    @Override
    public Comparable getInitialIndex() {
        // Paging starts at index 0.
        return 0;
    }

    @Override
    public SortedMap<Comparable, SosItemIdentifier> listPaged(final Comparable startIndex,
                                                              final int pageSize) {
        // startIndex is cast to Integer, so it must be an Integer such as the 0 from
        // getInitialIndex(); a call with 0 and pageSize 50 asks the DAO for the first 50 entries.
        return m_dao.getAllThumbnailIdsPagedWithSosItemIdentifierInfo((Integer) startIndex, pageSize);
    }
}
