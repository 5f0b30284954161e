package com.elverel.domain.admin;

import java.util.Date;

/**
 * Represents the information about the FileStore worker process
 */
public interface IWorkerFilestoreProcessStatus extends IWorkerProcessStatus
{
	/**
	 * Boxed counts, so check for null before unboxing.
	 */
	Integer getPendingTransfers();
	Integer getFailedTransfers();
	Date getSyncTimestamp();
}
