package com.elverel.domain.notifications.utils;

/**
 * Lookups take numeric user ids: the recipient's address, and the sender for that user's site.
 */
public interface IUserEmailAddressRetriever {

	/**
	 * Retrieves the user's email address based on the user's id.
	 * 
	 * @param userId
	 */
	String getUserEmail(int userId);

	/**
	 * Returns the authorized From email address for the site of a given user.
	 * 
	 * @param userId
	 */
	String getFromAddressForSite(int userId);

}
