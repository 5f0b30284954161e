/*
 * Presents the image id of each viz snapshot row to the sos framework as an item type named
 * viz_snapshot_image. Listing goes to the IVizSnapshotDao image-id queries: every id, one site's
 * ids, or a page that begins at the Integer 0 from getInitialIndex. Export fetches the file
 * IAccess holds for an image id. Import locates the snapshot by its existing image id, has IAccess
 * store the incoming file, then replaces the row's image id with the id IAccess hands back. Apart
 * from a logger, the injected DAO is the only state.
 */
package com.elverel.domain.vizsnapshot.sos;

import com.google.common.base.Preconditions;
import com.elverel.domain.vizsnapshot.dao.IVizSnapshotDao;
import com.elverel.domain.vizsnapshot.entity.VizSnapshotEntity;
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

/**
 * IType implementation for viz snapshot images
 */
@Component
public class VizSnapshotImageType extends Type implements ISupportsListPaged, ISupportsSiteImportExportV2
{
   /**
    * Written to only when import swallows an error.
    */
   private final Logger m_logger = LoggerFactory.getLogger(this.getClass());

   public static final String TYPE_NAME = "viz_snapshot_image";

   /**
    * Shared by listing and by import's lookup and merge.
    */
   private final IVizSnapshotDao m_vizSnapshotDao;

   @Autowired
   public VizSnapshotImageType(final IVizSnapshotDao vizSnapshotDao)
   {
      super(TYPE_NAME);
      this.m_vizSnapshotDao = vizSnapshotDao;
   }

   @Override
   public SortedMap<Comparable, SosItemIdentifier> listPaged(final Comparable startId, final int count)
   {
      // The cast means startId must be an Integer; any other Comparable fails with
      // ClassCastException.
      return m_vizSnapshotDao.getAllImageIdsPagedWithSiteInfo((Integer) startId, count);
   }

   @Override
   public List<String> listSite(ISosSiteContext siteContext)
   {
      // Assumes the site context carries a site id, unwrapped by get() without a check.
      return m_vizSnapshotDao.getAllImageIdsForSite(siteContext.getSiteId().get());
   }

   @Override
   public File exportWithSiteContext(final ISosSiteContext siteContext,
                                     final IAccess access,
                                     final String id,
                                     final boolean isSiteBundle)
   {
      Preconditions.checkArgument(siteContext != null, "siteContext is null");
      Preconditions.checkArgument(access != null, "access is null");
      Preconditions.checkArgument(StringUtils.isNotBlank(id), "id is blank or null");

      // Use the passed-in siteId; it could be from a virtual site!
      final File exportedFile = access.exportItemWithSiteContext(siteContext, id, IAccess.ItemType.FILE);
      // IAccess returning null is reported as an IllegalArgumentException carrying the requested
      // id.
      if (exportedFile == null)
      {
         throw new IllegalArgumentException("viz snapshot image with id " + id + " doesn't exist");
      }
      return exportedFile;
   }

   @Override
   public String importWithSiteContext(final ISosSiteContext siteContext,
                                       final IAccess access,
                                       final String incomingId,
                                       final File incomingFile,
                                       final IAccess.ItemType itemType,
                                       final boolean continueOnIgnorableErrors)
   {
      // Argument checks run before the try, so they throw regardless of continueOnIgnorableErrors.
      Preconditions.checkArgument(siteContext != null, "siteContext is null");
      Preconditions.checkArgument(access != null, "access is null");
      Preconditions.checkArgument(StringUtils.isNotBlank(incomingId), "incomingId is blank or null");
      Preconditions.checkArgument(incomingFile != null, "incomingFile is null");
      Preconditions.checkArgument(incomingFile.isFile(), "incomingFile is not a file");
      Preconditions.checkArgument(incomingFile.exists(), "incomingFile does not exist");

      try
      {
         // Looking the row up first means an unknown image id stops the import before the file is
         // stored.
         final VizSnapshotEntity vizSnapshot = m_vizSnapshotDao.findByImageId(incomingId);
         if (vizSnapshot == null)
         {
            throw new IllegalArgumentException("vizSnapshot with imageId of '" + incomingId + "' doesn't exist");
         }

         // The id IAccess gives the stored file replaces the row's image id, is persisted through
         // merge, and is returned.
         final String newId = access.importItemWithSiteContext(siteContext, incomingFile, itemType);

         vizSnapshot.setImageId(newId);
         m_vizSnapshotDao.merge(vizSnapshot);
         return newId;
      }
      catch (Throwable ex)
      {
         // With continueOnIgnorableErrors set, any Throwable from the lookup, the store or the
         // merge is logged and null returned; otherwise the same Throwable propagates.
         if (continueOnIgnorableErrors)
         {
            // simply ignore it...
            m_logger.warn("Continuing import, ignoring error. ", ex);
            return null;
         }
         else
         {
            throw ex;
         }
      }
   }

   @Override
   public Comparable getInitialIndex()
   {
      // Paging starts from Integer 0, the value listPaged's cast expects.
      return Integer.valueOf(0);
   }

   @Override
   public List<String> list()
   {
      // Image ids across all sites, unpaged.
      return m_vizSnapshotDao.getAllImageIds();
   }
}
