package com.elverel.domain.materializedviews.service;

import com.google.common.collect.Sets;
import com.elverel.core.lock.ILockService;
import com.elverel.domain.materializedviews.DataAccelerationInfo;
import com.elverel.domain.materializedviews.dao.IMaterializedViewsSheetStatusDao;
import com.elverel.domain.materializedviews.entity.MaterializedViewsSheetStatusEntity;
import com.elverel.domain.materializedviews.service.IMaterializedViewService.AccelerationState;
import com.elverel.domain.materializedviews.service.IMaterializedViewService.MaterializedViewStateForResource;
import com.elverel.domain.materializedviews.util.MaterializedViewAdapterUtil;
import com.elverel.domain.materializedviews.workers.MaterializationState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 *  Service for storing view acceleration state to the database
 *  Storing the state acquires a lock on the 'MaterializedViewsStatusTable' and 'site/workbookId' combination
 *  when accessing database.
 */
@Component
public class MaterializationStateManager
{
   private static final Logger S_LOGGER = LoggerFactory.getLogger( MaterializationStateManager.class );

   private final ILockService m_lockService;
   private final IMaterializedViewsSheetStatusDao m_sheetStatusDao;

   @Autowired
   public MaterializationStateManager( ILockService lockService, IMaterializedViewsSheetStatusDao materializedViewsSheetStatusDao )
   {
      m_lockService = lockService;
      m_sheetStatusDao = materializedViewsSheetStatusDao;
   }

   /**
    * Persists the States for SHEETS (views).
    *
    * @param siteId identifies the site the object belongs to.
    * @param workbookId identifies the workbook the object belongs to.
    * @param viewIds set of sheet (view) ids. Must not be empty or null.
    * @param targetState the target materialization state (must not be <code>null</code>).
    * @return status maps of result of persisting the materialization state per view id.
    */
   public Map<Integer, Boolean> storeSheetsMaterializationState( int siteId, int workbookId, Set<Integer> viewIds,
                                                                MaterializedViewStateForResource targetState )
   {
    return storeSheetsMaterializationState(siteId, workbookId, viewIds,
                                           new MaterializationState(targetState));
   }

   @Transactional( propagation = Propagation.REQUIRED, rollbackFor = Exception.class )
   public Map<Integer, Boolean> storeSheetsMaterializationState( int siteId, int workbookId,
                                                                     Set<Integer> viewIds, MaterializationState targetState )
   {
      // Delegates with this, so storeSheetsMaterializationStateWithoutLock runs as a plain call
      // inside the transaction opened here and does not start one of its own.
      return doStoreSheetsMaterializationState( this, siteId, workbookId, viewIds,
                                               targetState );
   }

   /**
    * Acquires lock on the site-workbookId and calls storeSheetsMaterializationStateWithoutLock() to persist the materialization state.
    * @param siteId identifies the site the object belongs to.
    * @param workbookId identifies the workbook the object belongs to.
    * @param viewIds set of sheet (view) ids. Must not be empty or null.
    * @param targetState the target materialization state (must not be <code>null</code>).
    * @return status of the persisting the materialization state.
    */
   private static Map<Integer, Boolean> doStoreSheetsMaterializationState( MaterializationStateManager manager, final int siteId, final int workbookId,
                                                                          final Set<Integer> viewIds, MaterializationState targetState )
   {
      // Every exception, including one from taking the lock, is caught below and never reaches the
      // @Transactional boundary, so rollbackFor does not fire for it. Callers learn of the failure
      // only through false values in the returned map.
      try
      {
         //allow only one thread per tableid to query & update statuses
         manager.m_lockService.lockOnStringsWithBlocking( "MaterializedViewsStatusTable", String.valueOf( siteId ), String.valueOf( workbookId ) );
         // The lock key is the site and workbook pair, so stores for different workbooks do not
         // wait on each other. The read and the update of statuses for one workbook happen while
         // it is held.
         return manager.storeSheetsMaterializationStateWithoutLock( siteId, workbookId, viewIds, targetState );
      }
      catch( Exception ex )
      {
         S_LOGGER.error( "tableau-materialized-views: error {} in storeObjectMaterializationState for site id {} workbook id {}, view ids {}",
                         ex.getLocalizedMessage(), siteId, workbookId, viewIds );
         // Keys come from a Set, so toMap cannot meet a duplicate key. Every requested id is
         // reported as false, even ids whose rows were already written before the failure.
         return viewIds.stream().collect( Collectors.toMap( id -> id, id -> false ) );
      }
   }

   /**
    * Calls storeSheetMaterializationState() for each viewId as long as it does not throw an exception
    *
    * @param siteId identifies the site the object belongs to.
    * @param workbookId identifies the workbook the object belongs to.
    * @param viewIds set of sheet (view) ids. Must not be empty or null.
    * @param targetState the target materialization state (must not be <code>null</code>).
    * @return status of the persisting the materialization state.
    */
   public Map<Integer, Boolean> storeSheetsMaterializationStateWithoutLock( int siteId, int workbookId, Set<Integer> viewIds, MaterializationState targetState )
   {
      Map<Integer, MaterializedViewsSheetStatusEntity> viewIdToStatusEntity = null;
      // If this method call fails, return failure for all views without storing their status
      // as we were unable to even retrieve the status of each view
      try
      {
         Collection<MaterializedViewsSheetStatusEntity> statusEntities = m_sheetStatusDao.findBySiteIdWorkbookIdAndViewIds( siteId, workbookId, viewIds );
         // toMap throws IllegalStateException if two entities share a view id. The catch below
         // then reports every view as failed, and nothing is stored.
         viewIdToStatusEntity = statusEntities.stream().collect( Collectors.toMap( MaterializedViewsSheetStatusEntity::getViewId, statusEntity -> statusEntity ) );
      }
      catch(Exception ex)
      {
         S_LOGGER.error("tableau-materialized-views: unable to get sheet status entities in storeSheetsMaterializationStateWithoutLock for " +
                        "site id {}, workbook id {}, and view ids {} due to error: {}",
                         siteId, workbookId, viewIds, ex.getLocalizedMessage() );
         return viewIds.stream().collect( Collectors.toMap( id -> id, id -> false ) );
      }


      // For each view, attempt to store its status
      Map<Integer, Boolean> storeResults = new HashMap<>();
      // A failure for one view is logged and recorded as false without stopping the rest. The
      // result always has exactly one entry per id in viewIds.
      for( Integer viewId : viewIds )
      {
         try
         {
            storeResults.put( viewId, storeSheetMaterializationState( siteId, workbookId, viewId, targetState, viewIdToStatusEntity ) );
         }
         catch( Exception sqlex )
         {
            S_LOGGER.error("tableau-materialized-views: unable to store sheet status in storeSheetsMaterializationStateWithoutLock for " +
                            "site id {}, workbook id {}, and view id {} due to error: {}",
                            siteId, workbookId, viewId, sqlex.getLocalizedMessage() );
            storeResults.put( viewId, false );
         }
      }
      return storeResults;
   }

   /**
    * Persists the materialization state to the database using the information in a given status entity
    * If no status entity exists for the viewId, a new status entity will be created for the viewId.
    * @param viewId identifies the sheet (view) the object belongs to.
    * @param viewIdToStatusEntity map from IDs of views to their corresponding status
    * @return status of the persisting the materialization state.
    */
   private boolean storeSheetMaterializationState( Integer siteId, Integer workbookId, Integer viewId,
                                                   MaterializationState targetState,
                                                   Map<Integer, MaterializedViewsSheetStatusEntity> viewIdToStatusEntity )
   {
      MaterializedViewsSheetStatusEntity statusEntity = viewIdToStatusEntity.get( viewId );
      // A view id with no row in the lookup map has never been stored. It takes the insert path,
      // which is subject to the target-state rule below.
      boolean shouldInsertNewRecord = (statusEntity == null);

      if ( !shouldInsertNewRecord )
      {
         // Check the state transitioning for sanity.
         if ( !MaterializedViewAdapterUtil.isStateTransitionValid( statusEntity.getState(), targetState.getJobState(),
                                       false ) )
         {
            S_LOGGER.warn( "tableau-materialized-views: state transition to state {} from its current "
                  + "state position of {} is not allowed; requested for workbookId {}, viewId {} on siteId {}.",
                  targetState.getJobState().name(), statusEntity.getState(), workbookId, viewId, siteId);
            // A rejected transition leaves the existing row untouched and reports false for this
            // view only.
            return false;
         }
      }
      else if ( MaterializedViewStateForResource.Enabled != targetState.getJobState()
             && MaterializedViewStateForResource.AdminDisallowed != targetState.getJobState())
      {
         // Do not insert new entries for any statuses other than
         // Enabled or AdminDisallowed. As such, we can skip this
         // store rather than returning early in case there are
         // other un-stored views that are new.
         return false;
      }

      else
      {
         // The entity does not exist. We need to create it.
         statusEntity = new MaterializedViewsSheetStatusEntity( siteId, workbookId, viewId );
      }

      // Now update state
      statusEntity.setState( (short) targetState.getJobState().getValue() );
      // The change time is refreshed on every accepted store, both insert and update.
      statusEntity.setChangeTime(new Date());
      statusEntity.setEstimatedDiskUsageBytes( targetState.getMaterializedViewsSizeBytesPerSheet() );

      // Last - insert it into the DB.
      if( shouldInsertNewRecord )
      {
         // Only new entities get an explicit persist call. An existing entity is changed only
         // through the setters above and is not saved again here.
         m_sheetStatusDao.persist( statusEntity );
      }
      // Returns true for both an accepted update and a new insert. False is returned only for a
      // rejected transition or for a new view whose target state is not Enabled or
      // AdminDisallowed.
      return true;
   }

   /**
    * Find the acceleration state for multiple views
    * @param viewIds the view IDs
    * @return a map from view IDs to the pair of their respective acceleration states and sheet status.
    */
   public Map<Integer, ImmutablePair<AccelerationState, Boolean>> findAccelerationStateForViews( Set<Integer> viewIds )
   {
      // Create a new map for storing results
      Map<Integer, ImmutablePair<AccelerationState, Boolean>> accelerationStateMap = new HashMap<>();

      // Query db
      Map<Integer, MaterializedViewStateForResource> sheetStatusMap = m_sheetStatusDao.findStatesForViews( viewIds );
      // Only views that the DAO returns get an entry, so ids with no stored status are absent from
      // the result. The Boolean is true for every state except AdminDisallowed.
      sheetStatusMap.forEach(( viewId, state ) -> accelerationStateMap.put(
                    viewId, ImmutablePair.of( MaterializedViewAdapterUtil.mapMaterializedStateToAccelerationState( state ),
                                              !MaterializedViewStateForResource.AdminDisallowed.equals( state ) ) ));
      return accelerationStateMap;
   }

   /**
    * Returns a set of view ids of sheets in the indicated workbook that have been enabled for acceleration.
    *
    * @return The set of enabled sheets (view ids) for the workbook.
    */
   public Set<Integer> getEnabledSheets( final int workbookId, final int siteId ) {
      // The argument order is workbookId then siteId, the reverse of most methods in this class.
      // null is passed in place of a view-id filter.
      Set<Integer> enabledSheets = m_sheetStatusDao.findEnabledSheets(null, workbookId, siteId);
      return enabledSheets;
   }

   /**
    * Find which sheets out of viewIds have not yet been enabled for acceleration in workbookId & siteId.
    *
    * @param viewIds the set of all view IDs a query is interested in.
    * @return The IDs of any disabled views.
    */
   public Set<Integer> findDisabledSheets( Set<Integer> viewIds, Integer workbookId, final Integer siteId )
   {
      // Copies the ids so the caller's set is not modified by removeAll below.
      Set<Integer> disabledSheets = new HashSet<>();
      disabledSheets.addAll( viewIds );
      Set<Integer> enabledSheets = m_sheetStatusDao.findEnabledSheets( viewIds, workbookId, siteId );
      // Any id without an enabled row counts as disabled, including ids with no status row at all.
      disabledSheets.removeAll( enabledSheets );

      return disabledSheets;
   }

   /**
    * Checks whether there is any view in given view id set which are disallowed for accelerations by admins
    * @param siteId, int id
    * @param viewIds, a set of view ids
    * @return true if there is a view that was disabled for accelerations by admin, false otherwise
    */
   public boolean containsAdminDisallowedView( final int siteId, final int workbookId, Set<Integer> viewIds )
   {
      // True as soon as at least one of the given views is counted as disallowed within this site
      // and workbook.
      return m_sheetStatusDao.findNumOfDisallowedViews( siteId, workbookId, viewIds ) > 0;
   }

   /**
    * Checks whether view is allowed to be accelerated by Admin.
    * @param viewId, view id
    * @return true if the view have not been disabled for accelerations by admin
    */
   public boolean viewAllowedToAccelerateByAdmin( int viewId )
   {
      Map<Integer,MaterializedViewStateForResource> queryResult = m_sheetStatusDao.findStatesForViews( Sets.newHashSet( viewId ) );
      // A view with no stored status gives null here, which is not AdminDisallowed. Such a view is
      // therefore reported as allowed.
      return queryResult.get( viewId ) != MaterializedViewStateForResource.AdminDisallowed;
   }

   /**
    * Finds the current number of enabled sheets for acceleration.
    *
    * @param siteId The site id.
    * @return The number of views enabled.
    */
   public int findCountOfEnabledSheetsBySite( final int siteId )
   {
      return m_sheetStatusDao.findCountOfEnabledSheetsBySite(siteId);
   }

   /**
    * Finds whether the view has been already enabled for acceleration.
    *
    * @param siteId The site id.
    * @param viewId The view id.
    * @return <code>true</code> if the view has been enabled; <code>false</code> otherwise.
    */
   public boolean isSheetEnabled( final int siteId, final int viewId )
   {
      return m_sheetStatusDao.isSheetEnabled( siteId, viewId );
   }

   /**
    * Finds the subset of workbook IDs in a given list of workbook IDs which are enabled for acceleration in a given site.
    *
    * @param workbookIds the IDs which may be enabled for acceleration.
    * @param siteId the site these workbooks may live in.
    * @return the IDs out of the given set which ARE enabled for acceleration in this site.
    */
   public Collection<Integer> findEnabledWorkbooksByIds( final List<Integer> workbookIds, int siteId )
   {
      return m_sheetStatusDao.findEnabledWorkbooksByIds(workbookIds, siteId);
   }

   /**
    * Find the acceleration info for multiple views
    * @param viewIds the view IDs
    * @return a list of the acceleration state info of each view, including whether it is disallowed by an admin.
    */
   public List<DataAccelerationInfo> findAllowedAccelerationStateInfoForViews( final Set<Integer> viewIds )
   {
      // Create a new list for storing results
      final List<DataAccelerationInfo> accelerationInfo = new ArrayList<>();

      // Query db
      final Map<Integer, MaterializedViewStateForResource> sheetStatusMap = m_sheetStatusDao.findStatesForViews( viewIds );
      // One entry per view the DAO returns, in the map's iteration order. Views with no stored
      // status are left out, as in findAccelerationStateForViews.
      sheetStatusMap.forEach(( viewId, state ) -> accelerationInfo.add(
         new DataAccelerationInfo( viewId, MaterializedViewAdapterUtil.mapMaterializedStateToAccelerationState( state ),
                                   state == MaterializedViewStateForResource.AdminDisallowed )) );
      return accelerationInfo;
   }
}
