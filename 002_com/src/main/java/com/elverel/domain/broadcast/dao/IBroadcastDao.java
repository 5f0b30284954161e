package com.elverel.domain.broadcast.dao;

import com.elverel.domain.broadcast.entity.BroadcastEntity;

import java.util.List;
import java.util.UUID;

/**
 * Data Access Object for broadcast entities.
 */
public interface IBroadcastDao {

  /**
   * Insert a new broadcast entity into the DB, or update the values on an existing record.
   *
   * @param entity The broadcast entity associated with a unique [siteLuid, viewLuid] record in the
   *               DB.
   */
  void persist(BroadcastEntity entity);

  /**
   * Find all broadcast entities associated with the specified site.
   *
   * @param siteLuid The luid of the site to find the broadcast entities for.
   * @return a list of BroadcastEntities that are associated with siteLuid.
   */
  List<BroadcastEntity> findBySiteLuid(UUID siteLuid);

  /**
   * Find the broadcast entity for the specific site and view specified.
   *
   * @param siteLuid The luid of the site associated with the broadcast entity.
   * @param viewLuid The luid of the view on site that is associated with the broadcast entity.
   * @return Null if no values associated with the given site and view luids are found in the DB;
   *         i.e. (siteLuid,viewLuid), otherwise return the stored BroadcastEntity.
   */
  BroadcastEntity findBySiteAndViewLuid(UUID siteLuid, UUID viewLuid);

  /**
   * Find all broadcast entities for a given workbook.
   *
   * @param siteLuid The luid of the site associated with the broadcast entities.
   * @param workbookLuid The luid of the workbook that is associated with the broadcast entities.
   * @return a list of BroadcastEntities associated with the workbook that has luid workbookLuid
   *         on site with luid siteLuid.
   */
  List<BroadcastEntity> findBySiteAndWorkbookLuid(UUID siteLuid, UUID workbookLuid);

  /**
   * Delete the broadcast entity associated with the specified site and view luids if it exists.
   *
   * @param siteLuid The luid of the site associated with the broadcast entity.
   * @param viewLuid The luid of the view on site that is associated with the broadcast entity.
   * @return true if the broadcast entity was deleted, otherwise false.
   */
  boolean deleteBySiteAndViewLuid(UUID siteLuid, UUID viewLuid);
}
