package com.elverel.domain.vizsnapshot.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.vizsnapshot.entity.VizSnapshotEntity;
import com.elverel.sos.interfaces.SosItemIdentifier;

import java.util.Date;
import java.util.List;
import java.util.SortedMap;

/**
 * Defines operations to be performed on the VizSnapshot entity.
 */
public interface IVizSnapshotDao extends IBaseDao<VizSnapshotEntity>
{
   /**
    * 
    * @param startId
    * @param count
    * @return a set of paged image ids and site context
    */
   SortedMap<Comparable, SosItemIdentifier> getAllImageIdsPagedWithSiteInfo(final int startId,
                                                                             final int count);

   /**
    * 
    * @param lockId
    * @return a (locked) viz snapshot entity
    */
   VizSnapshotEntity getVizSnapshotEntityByLock(final int lockId);

   /**
    *
    * @return a list of data ids
    */
   List<String> getAllDataIds();

   /**
    *
    * @param siteId
    * @return a list of data ids that belong to the specified site
    */
   List<String> getAllDataIdsForSite(final int siteId);

   /**
    * 
    * @param dataId
    * @return VizSnapshotEntity associated with given dataId
    */
   VizSnapshotEntity findByDataId(final String dataId);

   /**
    * 
    * @return list of thumbnail ids
    */
   List<String> getAllThumbnailIds();

   /**
    *
    * @param siteId
    * @return list of thumbnail ids that belong to the specified site
    */
   List<String> getAllThumbnailIdsForSite(final int siteId);

   /**
    * 
    * @param thumbnailId
    * @return VizSnapshotEntity associated with given thumbnailId
    */
   VizSnapshotEntity findByThumbnailId(final String thumbnailId);

   /**
    * 
    * @return list of image ids
    */
   List<String> getAllImageIds();

   /**
    *
    * @param siteId
    * @return list of image ids that belong to the specified site
    */
   List<String> getAllImageIdsForSite(final int siteId);

   /**
    * 
    * @param imageId
    * @return VizSnapshotEntity associated with given imageId
    */
   VizSnapshotEntity findByImageId(final String imageId);

   /**
    * 
    * @param date
    * @return number of deleted vizSnapshots where referenceCount is zero
    */
   int deleteVizSnapshotsWithRefCountEqualToZero(final Date date);
   
   /**
    * 
    * @param startId
    * @param count
    * @return a set of paged thumbnail ids
    */
   SortedMap<Comparable, SosItemIdentifier> getAllThumbnailIdsPagedWithSiteInfo(final int startId,
                                                                                final int count);

   /**
    * 
    * @param startId
    * @param count
    * @return a set of paged data ids
    */
   SortedMap<Comparable, SosItemIdentifier> getAllDataIdsPagedWithSiteInfo(final int startId,
                                                                           final int count);

}
