/*
 * Site id with the result codes of a site membership update.
 */
package com.elverel.domain.user;

import java.util.List;

public interface IUpdateSiteMembershipOperationResult {
	int getSiteId();
	List<Integer> getResultCodes();
}
