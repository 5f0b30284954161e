/*
 * Defines the data alert operations callers perform on behalf of an authenticated user: permission
 * and error checks, creation for views or customized views, paged queries, updates, recipient
 * management, suspension, checking and cleanup. Creation and update inputs travel as the two
 * nested parameter classes, which are mutable value objects whose equality and hashing cover every
 * field. Check results come back as DataAlertCheckResults, and recipient queries use the
 * ALL_RECIPIENTS value to mean every user.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.asyncjobs.IJobProgressHandler;
import com.elverel.domain.exceptions.IErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public interface IDataAlertService
{
	/**
	 * Sentinel -1 matching the userId that getUserIdsForDataAlert and
	 * getUserRecipientsCountForDataAlert take to mean all users; as an interface field it is
	 * implicitly static and final.
	 */
	public static int ALL_RECIPIENTS = -1;
	
	/**
	 * Holds every input of a new alert; the fields stay public and writable, so changing one after
	 * the object is put in a hash-based collection changes its hash and strands it there.
	 */
	public static final class DataAlertCreateParams
	{
		public DataAlertCreateParams( final String title,
									  final String dataCondition,
									  final String dataSpecification,
									  final Set<Integer> userIds,
									  final Integer notificationIntervalInMinutes,
									  final IDataAlert.DeviceType deviceType,
									  final boolean isPublic )
		{
			// The caller's userIds set is kept by reference, so later edits to that set also
			// change this object's equality and hash.
			this.title = title;
			this.dataCondition = dataCondition;
			this.dataSpecification = dataSpecification;
			this.userIds = userIds;
			this.notificationIntervalInMinutes = notificationIntervalInMinutes;
			this.deviceType = deviceType;
			this.isPublic = isPublic;
		}

		public String title;
		public String dataCondition;
		public String dataSpecification;
		public Set<Integer> userIds;
		public Integer notificationIntervalInMinutes;
		public IDataAlert.DeviceType deviceType;
		public boolean isPublic;

		public int hashCode()
		{
			// Hashes the same seven fields that equals compares, so equal objects always share a
			// hash; isPublic is boxed for the call.
			return Objects.hash( title, dataCondition, dataSpecification, userIds, notificationIntervalInMinutes, deviceType, isPublic );
		}
		
		public boolean equals( Object other )
		{
			if( this == other )
				return true;
			if( other == null || getClass() != other.getClass() )
				return false;

			DataAlertCreateParams that = (DataAlertCreateParams) other;
			// The primitive check runs first; Objects.equals treats two nulls as equal, and the
			// enum deviceType is compared by identity. Set equality ignores order and
			// implementation, so userIds {1, 2} in a HashSet equals {2, 1} in a TreeSet.
			return isPublic == that.isPublic &&
				Objects.equals( title, that.title ) &&
				Objects.equals( dataCondition, that.dataCondition ) &&
				Objects.equals( dataSpecification, that.dataSpecification ) &&
				Objects.equals( userIds, that.userIds ) &&
				Objects.equals( notificationIntervalInMinutes, that.notificationIntervalInMinutes ) &&
				deviceType == that.deviceType;
		}
	}

	/**
	 * Carries one alert id plus changes; apart from alertId every field is an object reference and
	 * so may be null, including the boxed Boolean updatedIsPublic.
	 */
	public static final class DataAlertUpdateParams
	{
		public DataAlertUpdateParams( final int alertId,
									  final String title,
									  final String updatedDataCondition,
									  final String updatedDataSpecification,
									  final Integer updatedNotificationIntervalInMinutes,
									  final Set<Integer> userIdsToAdd,
									  final Set<Integer> userIdsToRemove,
									  final Boolean updatedIsPublic )
		{
			this.alertId = alertId;
			// The title parameter lands in updatedTitle, the only field whose name differs from
			// its parameter.
			this.updatedTitle = title;
			this.updatedDataCondition = updatedDataCondition;
			this.updatedDataSpecification = updatedDataSpecification;
			this.updatedNotificationIntervalInMinutes = updatedNotificationIntervalInMinutes;
			this.userIdsToAdd = userIdsToAdd;
			this.userIdsToRemove = userIdsToRemove;
			this.updatedIsPublic = updatedIsPublic;
		}

		public boolean equals( Object other )
		{
			if( this == other )
				return true;
			if( other == null || getClass() != other.getClass() )
				return false;

			DataAlertUpdateParams that = (DataAlertUpdateParams) other;

			// alertId is compared by value and all other fields null-safely through
			// Objects.equals, matching the eight fields hashed below.
			return alertId == that.alertId &&
				Objects.equals( updatedTitle, that.updatedTitle ) &&
				Objects.equals( updatedDataCondition, that.updatedDataCondition ) &&
				Objects.equals( updatedDataSpecification, that.updatedDataSpecification ) &&
				Objects.equals( updatedNotificationIntervalInMinutes, that.updatedNotificationIntervalInMinutes ) &&
				Objects.equals( userIdsToAdd, that.userIdsToAdd ) &&
				Objects.equals( userIdsToRemove, that.userIdsToRemove ) &&
				Objects.equals( updatedIsPublic, that.updatedIsPublic );
		}

		public int hashCode()
		{
			return Objects.hash( alertId, updatedTitle, updatedDataCondition, updatedDataSpecification, updatedNotificationIntervalInMinutes, userIdsToAdd, userIdsToRemove, updatedIsPublic );
		}
		
		public int alertId;
		public String updatedTitle;
		public String updatedDataCondition;
		public String updatedDataSpecification;
		public Integer updatedNotificationIntervalInMinutes;
		/**
		 * Recipient changes come as separate add and remove sets, each compared on its own in
		 * equals.
		 */
		public Set<Integer> userIdsToAdd;
		public Set<Integer> userIdsToRemove;
		public Boolean updatedIsPublic;
	}

	boolean dataAlertsCanBeProcessedOnUserSite( IAuthenticatedUser authenticatedUser );
	IErrorCode getErrorCodeForUser( IAuthenticatedUser authenticatedUser, int dataAlertOwnerSiteId, int userId, boolean hasViewComputePermission );
	/**
	 * Unlike getErrorCodeForUser, takes a collection of user ids and no compute permission flag,
	 * and returns a map keyed by user id.
	 */
	Map<Integer, IErrorCode> getErrorCodesForUsers( IAuthenticatedUser authenticatedUser, Collection<Integer> userIds, int dataAlertOwnerSiteId );

	int createDataAlertForView( IAuthenticatedUser authenticatedUser, int viewId, DataAlertCreateParams createParams );
	int createDataAlertForCustomizedView( IAuthenticatedUser authenticatedUser, int customizedViewId, DataAlertCreateParams createParams);
	PageOfItems<IDataAlert> getDataAlerts( IAuthenticatedUser authenticatedUser, FilterParams filterCriteria, List<SortOrderClause> sortCriteria, PagingParams pagingParams );
	/**
	 * Takes a page already fetched, such as one from getDataAlerts, and returns a page of the same
	 * item type.
	 */
	PageOfItems<IDataAlert> filterDataAlertsWithoutViewPermissions( IAuthenticatedUser authenticatedUser, PageOfItems<IDataAlert> dataAlertPage );
	List<IDataAlert> getDataAlertsForView( IAuthenticatedUser authenticatedUser, int viewId );
	List<Integer> getDataAlertIdsForTimeCheck( IAuthenticatedUser authenticatedUser, int timeIntervalInMinutes, int paddingInMinutes, int count );
	List<Integer> getDataAlertIdsForWorkbooks( IAuthenticatedUser authenticatedUser, int dataAlertOwnerSiteId, Set<Integer> workbookIds, int paddingInMinutes, int count );

	boolean updateDataAlert( IAuthenticatedUser authenticatedUser, DataAlertUpdateParams updateParams );
	void setDataAlertOwner( IAuthenticatedUser authenticatedUser, int alertId, int newOwnerId );
	void deleteDataAlert( IAuthenticatedUser authenticatedUser, int dataAlertId );
	void resumeDataAlert( IAuthenticatedUser authenticatedUser, int dataAlertId );
	void takeSuspendAction( IAuthenticatedUser authenticatedUser, int dataAlertId, boolean isAutomated );
	/**
	 * -1 here is the ALL_RECIPIENTS constant; the boxed Integer also admits null.
	 */
	PageOfItems<Integer> getUserIdsForDataAlert( IAuthenticatedUser authenticatedUser, Integer userId, FilterParams filterCriteria, List<SortOrderClause> sortCriteria, PagingParams pagingParams );  // Use userId -1 to get all the users
	int getUserRecipientsCountForDataAlert( IAuthenticatedUser authenticatedUser, Integer userId ); // Use userId -1 to get all the users
	void addUsersToDataAlert( IAuthenticatedUser authenticatedUser, int dataAlertId, Set<Integer> userIds );
	void removeUsersFromDataAlert( IAuthenticatedUser authenticatedUser, int dataAlertId, Set<Integer> userIds );
	boolean skipAndUpdateLastChecked(IAuthenticatedUser authenticatedUser, int id, boolean force);
	/**
	 * Returns a DataAlertCheckResults whose counts and dataConditionSatisfied flag describe one
	 * evaluation, and takes a job progress handler.
	 */
	DataAlertCheckResults checkDataAlert(IAuthenticatedUser authenticatedUser, boolean forceEvaluation, int dataAlertId, int ownerSiteId, IJobProgressHandler progressHandler);
	void updateDataAlertHistory(IAuthenticatedUser authenticatedUser, int viewId, int ownerSiteId, boolean errorFound);

	IDataAlertsRecipient getUserRecipient( IAuthenticatedUser authenticatedUser, int userId );
	boolean isUserOwnerOfAnyDataAlert( IAuthenticatedUser authenticatedUser, int userId );
	void deleteDataAlertsRecipientByUser( IAuthenticatedUser authenticatedUser, int userId );
	boolean hasNewData( IAuthenticatedUser authenticatedUser, Integer dataAlertId );
	void enableDataAlertsForSites( IAuthenticatedUser authenticatedUser, List<Integer> siteIds );
	void cleanupOrphanCustomizedViews( IAuthenticatedUser authenticatedUser );

	IDataAlert getIndividualDataAlert( IAuthenticatedUser authenticatedUser, String luid );
	/**
	 * The only method here that takes no authenticated user.
	 */
	List<IDataAlertsRecipient> getDataAlertRecipients( int dataAlertId, List<SortOrderClause> sortCriteria );
	void transferOwnership(IAuthenticatedUser authenticatedUser, int dataAlertId, int newOwnerId);
}
