package com.elverel.domain.user;

import java.util.List;

/**
 * Holds data for the result of an operation which modifies the list of system users. The SystemUser is one that has
 * been modified (or an empty result.) Result codes of the operation are held in the resultCodes list.
 */
public interface ISystemUserOperationResult {
	ISystemUser getSystemUser();
	/**
	 * Result codes are plain integers, and one operation may return several.
	 */
	List<Integer> getResultCodes();
}
