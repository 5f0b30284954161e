package com.elverel.domain.content.dataalerts;

import java.io.File;

/**
 * Mutable result of one alert check. Counters start at zero and every reference field stays null
 * until the check sets it.
 */
public class DataAlertCheckResults
{
	public String title = null; // The title of the alert
	public Exception exception = null; // If there was an error, the exception that occurred
	public int evaluatedTrueRecipientsCount = 0; // The number of recipients evaluated for which the condition was true
	public int evaluatedFalseRecipientsCount = 0; // The number of recipients evaluated for which the condition was false
	public int evaluationSkippedRecipientsCount = 0; // The number of recipients that were skipped
	public int notificationSentCount = 0; // The number of notifications sent
	public Boolean isVizUserSpecific = null; // If the alert uses user filters
	public Boolean dataConditionSatisfied = null; // If the data alert was satisfied
	/**
	 * Both stay null unless the check stores an image.
	 */
	public File imageFile = null;
	public String imageId = null;

	// The following are set if dataConditionSatisfied is true
	public String alertMeasure;
	public String alertThreshold;
	public String alertOperation;
	public String alertEditLink;
}
