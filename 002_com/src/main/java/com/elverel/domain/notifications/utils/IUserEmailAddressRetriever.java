package com.elverel.domain.notifications.utils;

/**
 * Lookups take numeric ids: the recipient by user id, the sender by site id.
 */
public interface IUserEmailAddressRetriever {

	/**
	 * Retrieves the user's email address based on the user's id.
	 * 
	 * @param userId
	 */
	String getUserEmail(int userId);

	/**
	 * Returns the authorized From email address for a given site.
	 * 
	 * @param siteId
	 */
	String getFromAddressForSite(int siteId);

}
