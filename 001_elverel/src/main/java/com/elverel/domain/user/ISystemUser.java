package com.elverel.domain.user;

import com.elverel.domain.search.IGlobalSearchServiceItem;
import com.elverel.domain.user.auth.EncryptedAttribute;

public interface ISystemUser extends IGlobalSearchServiceItem {

	/**
	 * Only levels 0 and 10 are defined here. IUser adds 5 for content admin, and its DB_ADMIN_FULL
	 * also equals 10.
	 */
	public static final int DB_ADMIN_NOT = 0;
	public static final int DB_ADMIN_FULL = 10;

	/**
	 * Activation state of a system user; only an active user counts as activated.
	 */
	public enum State {
		active, unverified
	}

	public abstract String getEmail();

	public abstract String getName();

	public abstract String getQualifiedName();

	public abstract EncryptedAttribute getKeychainAndAssetKey();

	public abstract Integer getAdminLevel();

	public abstract boolean isSystemAdmin();

	public abstract String getHashedPassword();

	public abstract String getSalt();

	public abstract String getFriendlyName();

	public abstract IDomain getDomain();

	public abstract int getId();

	public abstract SystemUserId getSystemUserId();

	public abstract State getState();

	public abstract String getAuthUserId();

	public abstract boolean isLocalUser();

	public abstract boolean isGuest();

	/**
	 * DO NOT call this method unless you really know what you're doing. Instead, use ISystemUserService to retrieve
	 * objects.
	 *
	 * @return the underlying structural object directly accessed by the database.
	 */
	public abstract Object getStructuralObject();

}
