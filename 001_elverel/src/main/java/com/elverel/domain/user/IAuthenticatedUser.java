package com.elverel.domain.user;

import com.elverel.domain.site.ISite;
import com.elverel.domain.user.auth.ISession;

/**
 * The caller identity. Most service methods in this package take it as their first argument.
 */
public interface IAuthenticatedUser {

	String getName();

	/** The user's name; the same as getName(). */
	default String getUserName() {
		return getName();
	}

	String getEmail();

	int getUserId();

	int getSiteId();

	/** The same id as getUserId(). */
	default int getId() {
		return getUserId();
	}

	default int getSiteIdAsInt() {
		return getSiteId();
	}

	/**
	 * Aggregates publisher and admin rights, as IUser.isAdmin().
	 */
	default boolean isAdmin() {
		IUser user = getUser();
		return user != null && user.isAdmin();
	}

	String getSiteName();

	String getSiteUrlNamespace();

	String getSiteLuid();

	String getSessionId();

	String getSessionToken();

	ISession getSession();

	IUser getUser();

	/**
	 * The site of the user, or null when there is no user.
	 */
	default ISite getSite() {
		IUser user = getUser();
		return user == null ? null : user.getSite();
	}

	/**
	 * Returns true if this user is a 'guest' account.
	 */
	boolean isGuest();

	/**
	 * This function also treats a session without UserId as not trusted.
	 */
	boolean isTrustedSession();
	
	/**
	 * Considers only administrative privileges.
	 */
	boolean isSystemAdmin();

	/**
	 * Considers only administrative privileges.
	 */
	boolean isSiteAdmin();

	/**
	 * Considers only administrative privileges.
	 */
	default boolean isContentAdmin() {
		IUser user = getUser();
		return user != null && user.isContentAdmin();
	}

	/**
	 * Considers only administrative privileges.
	 */
	default boolean isPublisher() {
		IUser user = getUser();
		return user != null && user.isPublisher();
	}

	/**
	 * Service process users are flagged separately from the admin and publisher checks.
	 */
	boolean isServiceProcessUser();

	String getQualifiedName();
}
