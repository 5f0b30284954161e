package com.elverel.domain.content.flows.sos;

import com.google.common.base.Preconditions;
import com.elverel.domain.content.flows.dao.IFlowDao;
import com.elverel.domain.content.flows.entity.Flow;
import com.elverel.sos.IAccess;
import com.elverel.sos.Type;
import com.elverel.sos.core.SosSiteContext;
import com.elverel.sos.interfaces.ISosSiteContext;
import com.elverel.sos.interfaces.SosItemIdentifier;
import com.elverel.sos.interfaces.type.ISupportsListAll;
import com.elverel.sos.interfaces.type.ISupportsSiteImportExportV2;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * SOS type for importing/exporting flow thumbnail files. The {@link Flow} holds the id of the thumbnail file. During import,
 * the new thumbnailId is set in the {@link Flow} object.
 */
@Component
public class FlowThumbnailType extends Type implements ISupportsListAll, ISupportsSiteImportExportV2 {
    private final IFlowDao m_flowDao;

    public static final String FLOW_THUMBNAIL_TYPENAME = "flow_thumbnail";

    /**
     * Constructs the object with the specified type name and flow dao object.
     * @param flowDao required the {@link IFlowDao} object
     */
    @Autowired
    public FlowThumbnailType(IFlowDao flowDao) {
        super(FLOW_THUMBNAIL_TYPENAME);
        m_flowDao = flowDao;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public List<String> list() {
        // Returns thumbnail ids across every site. Use listSite to limit the result to one site.
        return m_flowDao.getAllThumbnailIds();
    }

    /**
     * Each row's site id is cast to int and the id to String. A null or non-Integer site id fails
     * the whole listing.
     */
    @Override
    public Collection<SosItemIdentifier> listAll() {
        // each row holds the thumbnail id at index 0 and the site id at index 1
        return m_flowDao.getAllThumbnailIdsWithSiteInfo().stream()
            .map(result -> new SosItemIdentifier(new SosSiteContext((int) result[1]),
                (String) result[0]))
            .collect(Collectors.toList());
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public List<String> listSite(ISosSiteContext siteContext) {
        // The site context must carry a site id. Only thumbnails of that site are returned.
        return m_flowDao.getAllThumbnailIds(siteContext.getSiteId().get());
    }

    /**
     * @see com.elverel.sos.interfaces.type.ISupportsSiteImportExportV2#exportWithSiteContext(com.elverel.sos.interfaces.ISosSiteContext,
     *      com.elverel.sos.IAccess, java.lang.String, boolean)
     */
    @Override
    public File exportWithSiteContext(ISosSiteContext siteContext, IAccess access, String id, boolean isVirtual) {

        Preconditions.checkArgument(access != null, "access is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(id), "id is blank or null");

        File file = access.exportItemWithSiteContext(siteContext, id, IAccess.ItemType.FILE);

        // A missing item raises an exception instead of returning null, so callers never receive a
        // null File.
        if (file == null) {
            throw new IllegalArgumentException("thumbnail with data id " + id + " doesn't exist");
        }
        return file;

    }

    /**
     * @see com.elverel.sos.interfaces.type.ISupportsSiteImportExportV2#importWithSiteContext(com.elverel.sos.interfaces.ISosSiteContext,
     *      com.elverel.sos.IAccess, java.lang.String, java.io.File, com.elverel.sos.IAccess.ItemType, boolean)
     */
    @Override
    public String importWithSiteContext(ISosSiteContext siteContext, IAccess access, String thumbnailId, File incomingFile, IAccess.ItemType itemType,
        boolean continueOnIgnorableErrors) {

        Preconditions.checkArgument(access != null, "access is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(thumbnailId), "thumbnailId is blank or null");
        Preconditions.checkArgument(incomingFile != null, "incomingFile is null");
        Preconditions.checkArgument(incomingFile.isFile(), "incomingFile is not a file");
        Preconditions.checkArgument(incomingFile.exists(), "incomingFile does not exist");

        try {
            // This stays null when no flow references thumbnailId, so the check below rejects ids
            // that belong to no flow.
            String newId = null;

            // find flow by same thumbnail id then put the thumbnail file in the blobstore for the imported flow
            Flow flow = m_flowDao.findByThumbnailId(thumbnailId);

            // if thumbnail is associated with flow object, then import thumbnail file and set new thumbnail id in flow object
            if (flow != null) {
                // The file is imported only once an owning flow is found, so an id with no owner
                // never stores a file.
                newId = access.importItemWithSiteContext(siteContext, incomingFile, itemType);
                // The flow is repointed to the id assigned by this import and persisted, so later
                // reads use the imported copy.
                flow.setThumbnailId(newId);
                m_flowDao.merge(flow);
            }

            // This also rejects a null id returned by importItemWithSiteContext, even though the
            // flow was already merged with it.
            if (newId == null) {
                throw new IllegalArgumentException("thumbnail with data id '" + thumbnailId + "' doesn't exist");
            }

            return newId;

        } catch (Throwable t) {
            // Only failures inside the try are covered. The precondition checks above always
            // throw. When errors are ignored, the caller receives null.
            if (continueOnIgnorableErrors) {
                getLogger().warn("Continuing import, ignoring error. ", t);
            } else {
                throw t;
            }
        }
        // This line is reached only after an error was logged and ignored.
        return null;
    }
}
