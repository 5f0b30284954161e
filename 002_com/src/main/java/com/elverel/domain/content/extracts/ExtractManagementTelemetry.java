/*
 * Public-field record of one extract job run: the content and job involved, its schedule, outcome
 * and error details, durations, extract size and timestamps.
 */
package com.elverel.domain.content.extracts;

import org.joda.time.DateTime;

public class ExtractManagementTelemetry 
{
	public String content_type;
	public String content_luid;
	public String job_type;
	public String schedule_type;
	public String schedule_name;
	public String status;
	public String tableau_status_code;
	public String tableau_error_source;
	public String tableau_error_code;
	
	public int run_time_seconds;
	public int total_time_seconds;
	
	public long extract_size_bytes;
	
	public DateTime queued_time;
	public DateTime start_time;
	public DateTime end_time;
}
