/*
 * Registers the "view_thumbnail" content type so view thumbnail files take part in listing and
 * site import/export. Listing methods read thumbnail ids from IViewDao in plain, site-qualified
 * and paged forms and turn the raw rows into framework identifiers. Export and import move the
 * file itself through the supplied IAccess. Import then repoints the view that held the incoming
 * thumbnail id to the newly assigned id and saves that view, all in one transaction.
 */
package com.elverel.domain.content.views;

import com.google.common.base.Preconditions;
import com.elverel.domain.content.views.dao.IViewDao;
import com.elverel.sos.IAccess;
import com.elverel.sos.Type;
import com.elverel.sos.core.SosSiteContext;
import com.elverel.sos.interfaces.ISosSiteContext;
import com.elverel.sos.interfaces.SosItemIdentifier;
import com.elverel.sos.interfaces.type.ISupportsListAll;
import com.elverel.sos.interfaces.type.ISupportsListPaged;
import com.elverel.sos.interfaces.type.ISupportsSiteImportExportV2;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * View Thumbnail type. Thumbnail files are exported and imported as site
 * content.
 */
@Component
public class ViewThumbnailType extends Type implements ISupportsListAll, ISupportsListPaged, ISupportsSiteImportExportV2 {

    /**
     * Used only to report import errors that are ignored.
     */
    private final Logger m_logger = LoggerFactory.getLogger(getClass());

    public static final String TYPENAME = "view_thumbnail";

    private final IViewDao m_dao;

    @Autowired
    public ViewThumbnailType(final IViewDao dao) {
        // The type name registered with the Type base class.
        super(TYPENAME);
        m_dao = dao;
    }

    public List<String> list() {
        return m_dao.getAllThumbnailIds();
    }

    public Collection<SosItemIdentifier> listAll() {
        // Each row holds the thumbnail id at [0] and the site id as an Integer at [1]; a different
        // row shape fails with ClassCastException.
        return m_dao.getAllThumbnailIdsWithSiteInfo().stream()
                .map(r -> new SosItemIdentifier(new SosSiteContext(((Integer) r[1]).intValue()), (String) r[0]))
                .collect(Collectors.toList());
    }

    public boolean isPagedListEnabled() {
        // always enabled
        return true;
    }

    public List<ListItem> list(final int startId, final int maxItems) {
        // startId and maxItems go to the DAO unchanged; each row gives the thumbnail id at [0] and
        // an Integer at [1] for the ListItem.
        return m_dao.getAllThumbnailIdsPaged(startId, maxItems).stream()
                .map(r -> new ListItem((String) r[0], (Integer) r[1]))
                .collect(Collectors.toList());
    }

    // Paged listing, with site ID
    public SortedMap<Comparable, SosItemIdentifier> listPaged(final Comparable lastEndIndex, final int pageSize) {
        // A TreeMap keeps the page ordered by the row index from [2]; if two rows share an index,
        // the later row replaces the earlier.
        final SortedMap<Comparable, SosItemIdentifier> itemMap = new TreeMap<>();
        // The cast requires lastEndIndex to be an Integer; the first page uses the boxed 0 from
        // getInitialIndex.
        final List<Object[]> results = m_dao.getAllThumbnailIdsPagedWithSiteInfo((Integer) lastEndIndex, pageSize);
        for (final Object[] row : results) {
            // Put(index, (site, thumbnail id))
            itemMap.put((Integer) row[2], new SosItemIdentifier(new SosSiteContext((Integer) row[1]), (String) row[0]));
        }
        return itemMap;
    }

    public Comparable getInitialIndex() {
        // Autoboxes to Integer 0, which satisfies the cast in listPaged.
        return 0;
    }

    public List<String> listSite(final ISosSiteContext siteContext) {
        // The site id is read with get() and no presence check, so the context must carry one.
        return m_dao.getExportableThumbnailIds(siteContext.getSiteId().get());
    }

    @Transactional
    public File exportWithSiteContext(final ISosSiteContext siteContext, final IAccess access, final String id, final boolean isVirtual) {
        // Each failed precondition throws IllegalArgumentException before any export work starts.
        Preconditions.checkArgument(siteContext != null, "siteContext is null");
        Preconditions.checkArgument(access != null, "access is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(id), "id is blank or null");
        // A null result means no stored thumbnail has this id, which is reported as an
        // IllegalArgumentException.
        final File exportedThumbnail = access.exportItemWithSiteContext(siteContext, id, IAccess.ItemType.FILE);
        if (exportedThumbnail == null) {
            throw new IllegalArgumentException("thumbnail " + id + " doesn't exist");
        }
        return exportedThumbnail;
    }

    @Transactional
    public String importWithSiteContext(final ISosSiteContext siteContext, final IAccess access, final String incomingId, final File incomingFile,
            final IAccess.ItemType itemType, final boolean continueOnIgnorableErrors) {
        // These checks sit outside the try, so a bad argument always throws, even when
        // continueOnIgnorableErrors is true.
        Preconditions.checkArgument(siteContext != null, "siteContext is null");
        Preconditions.checkArgument(access != null, "access is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(incomingId), "incomingId is blank or null");
        Preconditions.checkArgument(incomingFile != null, "incomingFile is null");
        Preconditions.checkArgument(incomingFile.isFile(), "incomingFile is not a file");
        Preconditions.checkArgument(incomingFile.exists(), "incomingFile does not exist");

        try {
            // The view is found by its current thumbnail id, so the view row must already
            // reference incomingId before its file can be imported.
            final com.elverel.domain.content.views.entity.View view = m_dao.findByThumbnailId(incomingId);
            if (view == null) {
                throw new IllegalArgumentException("view with thumbnailId of '" + incomingId + "' doesn't exist");
            }
            // The store assigns the thumbnail id, which may differ from incomingId; the view is
            // repointed to whatever id comes back.
            final String thumbnailId = access.importItemWithSiteContext(siteContext, incomingFile, itemType);
            view.setThumbnailId(thumbnailId);
            // Clear the repository data reference of the view.
            view.setRepositoryDataId(null);
            // The change is written through merge inside the method's transaction, together with
            // the cleared repository data reference.
            m_dao.merge(view);
            return thumbnailId;
        } catch (Throwable t) {
            if (continueOnIgnorableErrors) {
                m_logger.warn("Continuing import, ignoring error. ", t);
                return null;
            } else {
                throw t;
            }
        }
    }

}
