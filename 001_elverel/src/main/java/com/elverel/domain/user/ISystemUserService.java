package com.elverel.domain.user;

import com.elverel.domain.FilterParams;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.content.IEncryptionProperty;
import com.elverel.domain.search.IPendingItemsTracker;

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

	long getAllSystemUsersCount(IAuthenticatedUser authenticatedUser);

	Collection<ISystemUser> getSystemUsersForIds(IAuthenticatedUser authenticatedUser, Collection<Integer> ids);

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

	List<Integer> getExistingSystemUserIds(IAuthenticatedUser authenticatedUser, List<Integer> inputSystemUserIds);
}
