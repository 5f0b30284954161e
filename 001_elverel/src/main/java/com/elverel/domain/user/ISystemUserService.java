package com.elverel.domain.user;

import com.elverel.domain.FilterParams;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.IEncryptionProperty;
import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.user.auth.EncryptedAttribute;
import com.elverel.domain.user.exceptions.QueryUserDeniedBecauseOfLimitedUserVisibilityException;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Server-wide users. IUser.getId is documented as differing from the system user id.
 */
public interface ISystemUserService {

	ISystemUser findSystemUserByDomainAndName(String domainName, String userName);

	ISystemUser findSystemUserByAuthUserId(String authUserId);

	/**
	 * Sets the auth user id for one system user. deleteAllAuthUserIds clears it for all of them.
	 */
	int updateSystemUserAuthId(Integer systemUserId, String authUserId);

	int deleteAllAuthUserIds();

	ISystemUser findSystemUserById(Integer systemUserId);

	List<Integer> getHiddenUserIds();

	/**
	 * Takes both the system user and the site user.
	 */
	void deactivateLicense(ISystemUser systemUser, IUser siteUser);

	/**
	 * Pages through system user ids in a fixed order by offset and page size.
	 */
	List<Integer> orderedSystemUserIds(int offset, int pageSize);

	int reencryptEncryptedKeychains(int offset, IEncryptionProperty encryptionToProtectKeychainTable);

	void reinitializeAllUserKeychains(IAuthenticatedUser authenticatedUser);

	void reinitializeUserKeychain(IAuthenticatedUser authenticatedUser, int userId);

	List<ISystemUser> getSystemUsers(IAuthenticatedUser authenticatedUser, int pageIndex, int pageSize);

	PageOfItems<ISystemUserSearchResult> getSystemUsers(IAuthenticatedUser authenticatedUser, FilterParams filterParams,
			List<SortOrderClause> sortOrderClauses, PagingParams pagingParams);

	int getAllSystemUsersCount(IAuthenticatedUser authenticatedUser);

	Collection<ISystemUser> getSystemUsersForIds(IAuthenticatedUser authenticatedUser, Collection<SystemUserId> ids);

	long getSystemUserCountByDomainId(IAuthenticatedUser authenticatedUser, int domainId);

	Date getSystemUserLastLogin(IAuthenticatedUser authenticatedUser, int userId);

	String getMaxRoleForSystemUser(IAuthenticatedUser authenticatedUser, int id);

	void deleteBySystemUserId(IPendingItemsTracker pendingItemsTracker, IAuthenticatedUser authenticatedUser,
			int systemUserId);

	void reindexAllSystemAdmins(IPendingItemsTracker pendingItemsTracker, IAuthenticatedUser authenticatedUser);

	/**
	 * Browser locales arrive as a list, so more than one preference can be weighed.
	 */
	LocalizationInfo getEffectiveLocalizationInfoForSystemUser(int id, List<Locale> browserLocales);

	List<SystemUserId> getExistingSystemUserIds(IAuthenticatedUser authenticatedUser, List<SystemUserId> inputSystemUserIds);

	// Lookups on behalf of a calling user. Those that may meet users the caller cannot see throw
	// QueryUserDeniedBecauseOfLimitedUserVisibilityException.

	ISystemUser findSystemUserById(IAuthenticatedUser authenticatedUser, SystemUserId systemUserId)
			throws QueryUserDeniedBecauseOfLimitedUserVisibilityException;

	List<ISystemUser> findSystemUsersById(IAuthenticatedUser authenticatedUser, List<SystemUserId> systemUserIds);

	ISystemUser findSystemUserByDomainAndName(IAuthenticatedUser authenticatedUser, String domainName, String userName)
			throws QueryUserDeniedBecauseOfLimitedUserVisibilityException;

	String getFullyQualifiedName(IAuthenticatedUser authenticatedUser, SystemUserId systemUserId)
			throws QueryUserDeniedBecauseOfLimitedUserVisibilityException;

	List<ISystemUser> getSystemAdmins(IAuthenticatedUser authenticatedUser);

	List<ISystemUser> findAllSystemAdmins(IAuthenticatedUser authenticatedUser);

	void reindexAllSystemAdmins(IAuthenticatedUser authenticatedUser);

	LocalizationInfo getPreferredLocalizationInfoForSystemUser(SystemUserId systemUserId);

	/**
	 * The user's progress through the first-use guides, or null when there is none.
	 */
	IUserOnboarding getUserOnboarding(SystemUserId systemUserId);

	boolean getMarkAnimationEnabled(IAuthenticatedUser authenticatedUser);

	boolean getSuspendedSubscriptionNotification(IAuthenticatedUser authenticatedUser);

	/**
	 * System users whose keychain is not encrypted with the given asset key, at most batchSize of
	 * them.
	 */
	List<ISystemUser> findNonMatchingRowsfromAssetKeyID(int assetKeyId, int batchSize);

	/**
	 * Replaces the keychain of the system user when it is still the old one; returns the number of
	 * rows changed.
	 */
	int updateKeychain(EncryptedAttribute newKeychain, EncryptedAttribute oldKeychain, SystemUserId systemUserId);

	/**
	 * System users in id order, starting at the given id.
	 */
	List<ISystemUser> getSystemUsers(IAuthenticatedUser authenticatedUser, SystemUserId startId, int pageSize);

	void reinitializeUserKeychain(IAuthenticatedUser authenticatedUser, SystemUserId systemUserId);

	IUserPref getUserPref(SystemUserId systemUserId);

	void updateUserNlpHelpCenterStage(SystemUserId systemUserId, IUserOnboarding.NLPHelpCenterStage stage);

	/**
	 * Splits a user name that may carry its domain into the domain and the name; a name without a
	 * domain gets the default domain.
	 */
	UserIdentity splitUsernameDomainString(String username, String defaultDomain);

	String getFullyQualifiedName(String domainName, String userName);

	void setSuspendedSubscriptionNotification(IAuthenticatedUser authenticatedUser, boolean enabled);

	boolean getSuspendedDataAlertNotification(IAuthenticatedUser authenticatedUser);

	void setSuspendedDataAlertNotification(IAuthenticatedUser authenticatedUser, boolean enabled);

	void setMarkAnimationEnabled(IAuthenticatedUser authenticatedUser, boolean markAnimationEnabled);
}
