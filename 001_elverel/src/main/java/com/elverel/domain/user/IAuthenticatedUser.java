package com.elverel.domain.user;

import com.elverel.domain.site.ISite;
import com.elverel.domain.user.auth.ISession;

/**
 * The caller identity. Most service methods in this package take it as their first argument.
 */
public interface IAuthenticatedUser {

	String getName();

	String getEmail();

	int getUserId();

	int getSiteId();

	String getSessionId();

	ISession getSession();

	IUser getUser();

	ISite getSite();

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
	boolean isContentAdmin();

	/**
	 * Considers only administrative privileges.
	 */
	boolean isPublisher();

	/**
	 * Service process users are flagged separately from the admin and publisher checks.
	 */
	boolean isServiceProcessUser();

	String getQualifiedName();
}
