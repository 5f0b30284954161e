package com.elverel.domain.content.flows.exceptions.errorcodes;

import com.elverel.domain.exceptions.IErrorCode;

/**
 * Error code for flow run.
 *
 */
public enum FlowRunErrorCode implements IErrorCode {
	//Caused by something unknown.
	UNKNOWN_ERROR(285000),
	//Caused by a problem on the server running the Flow.
	LOOM_SYSTEM_ERROR(285001),
	//Caused by an Input or Output Node that failed.
	NODE_EXECUTION_ERROR(285002),
	//Caused by a problem with the prep file, which may be corrupt or might be missing information.
	MAESTRO_DOCUMENT_ERROR(285003),
	//Caused by a Document type that we do not accept on server.
	UNSUPPORTED_DOCUMENT_FEATURE_ERROR(285004),
	//This is a catch-all for everything that occurred on the Maestro side that is not compile related.
	FLOW_TRANSIENT_EXECUTION_ERROR(285005),
	//Error with the Flow itself.
	FLOW_EXECUTION_ERROR(285006),
	//Exception thrown by a Python Script that caused an error.
	PYTHON_SCRIPT_EXECUTION_ERROR(285007),
	//Problems when connecting to an Input
	INPUT_CONNECTIVITY_ERROR(286000),
	//Problems when connecting to an Output
	OUTPUT_CONNECTIVITY_ERROR(286001),
	//Problems saving or publishing the Output to its destination.
	PUBLISHING_OUTPUT_ERROR(286002),
	//User is unauthorized to connect to the Input
	INVALID_INPUT_CREDENTIALS_ERROR(286003),
	//Tableau Prep does not have the driver to connect to the Input source.
	MISSING_INPUT_DRIVER_ERROR(286004),
	//The Input's file is in a location that is not on the whitelist.
	UNAPPROVED_INPUT_FILE_PATH_ERROR(286005),
	//The Output's file is in a location that is not on the whitelist.
	UNAPPROVED_OUTPUT_FILE_PATH_ERROR(286006),
	//Failed to establish connection to the Input Source
	FAILED_TO_CONNECT_EXTERNAL_RESOURCE_ERROR(286007),
	//Must save or publish the stream after entering all required information to connect successfully.
	MISSING_CONNECTION_INFORMATION_ERROR(286008),
	//Cannot connect to the input datasource
	CANNOT_CONNECT_INPUT_DATASOURCE_ERROR(286009),
	//Cannot connect input datasource due to missing database name
	INPUT_DATASOURCE_MISSING_DB_NAME_ERROR(286010),
	//Cannot connect input datasource due to user id referenced in credentials.
	INPUT_DATASOURCE_HAS_USER_REFERENCE_ERROR(286011),
	//Need to specify a server and site to publish output.
	PUBLISH_OUTPUT_MISSING_URL_ERROR(286012),
	//Cant find project for publish output
	PUBLISH_PROJECT_NOT_FOUND_ERROR(286013),
	//User don't have permission to save or save-as datasource
	PUBLISH_FAILED_PERMISSION_DENIED_ERROR(286014),
	//The Publishing node failed while Maestro was attempting to save the data to db
	PUBLISH_DATASOURCE_FAILED_ERROR(286015),
	//The Publishing node failed while Maestro was attempting to save the role info
	PUBLISH_DATAROLE_FAILED_ERROR(286016),
	//Catch-all for any other failures happening inside the publishing node
	GENERAL_PUBLISHING_ERROR(286017),
	//Catch-all for any error with Flow not associated with a Node
	//Also includes publishing failures
	LOOM_COMPILATION_ERROR(287000),
	//Compilation error in Loom is followed by another compilation error with different message, we only use the first one.
	IRRELEVANT_LOOM_COMPILATION_ERROR(287001),
	//Error when creating a service computation node for an output
	NODE_COMPILATION_ERROR(287002),
	//Error when parsing the expression in the Flow
	NODE_EXPRESSION_ERROR(287003),
	//Timeout error
	TIMEOUT_ERROR(287004),
	//Two separate outputs write to the same target location.
	OUTPUTS_LOCATION_CONFLICT_ERROR(287005),
	//An output is writing to the same location as one of the inputs in a flow.
	OUTPUT_LOCATION_CONFLICT_WITH_INPUT_ERROR(287006),
	//The job was queued up for too long so it was canceled.
	THROTTLE_ERROR(287007),
	//Publish failed since datasource because either the save changes of the project or the datasource does not exists.
	PUBLISH_DATASOURCE_PERMISSIONS_ERROR(288000),
	//If the output is attempting to write to a database but the write_to_DB configuration is off, then we will receive this error.
	WRITE_TO_DB_DISABLED_ERROR(288001),
	//Returned when a user attempts to publish a data source with embedded credentials that use windows auth.
	WRITE_TO_DB_WINDOWS_AUTH_ERROR(288002),
	//Writing the output to the database failed.
	CANNOT_WRITE_TO_DATABASE_ERROR(288003),
	//No table name was given for writing the output to a database.
	MISSING_TABLE_NAME_FOR_WRITE_TO_DATABASE_ERROR(288004),
	//We have been unable to authenticate with the VizPortal credentials that we have supplied.
	VIZPORTAL_AUTHENTICATION_ERROR(288005),
	//Incremental refresh error: No incremental output in the flow.
	INCREMENTAL_REFRESH_OUTPUT_MUST_RUN_TOGETHER_ERROR(288006),
	//Incremental refresh must use the same mode.
	INCREMENTAL_REFRESH_OUTPUT_MUST_RUN_IN_SAME_MODE_ERROR(288007),
	//Incremental refresh error: Incremental field have apply filter.
	// Cannot have multiple filter overrides on the same field when running incremental builds.
	INCREMENTAL_REFRESH_FILTER_IS_NULL_ERROR(288008),
	//Incremental refresh failed due to data roles not having database object to check or extract does not exist.
	INCREMENTAL_REFRESH_FAILED_ERROR(288009),
	//Write to TDE is deprecating. Try write to DB or Hyper instead.
	WRITE_TO_TDE_IS_DEPRECATING(288010),
	//User must specify the type TDE or HYPER.
	WRITE_OPTION_NOT_SPECIFIED(288011),
	// Whole flow contains no outputs. run immediately or schedule will not do anything
	MISSING_OUTPUT_STEP_WITH_SCHEDULE(288012),
	//Run immediately or now will not do anything if there is no output
	MISSING_OUTPUT_STEP(288013),
	/**
	 * This constant ends the 288xxx block at 288014, and the semicolon ends the constant list. A
	 * new entry for this block continues at 288015.
	 */
	UPSTREAM_LINKED_TASK_STEP_FAILED(288014);

	/**
	 * Codes fall into four blocks with gaps between them: 285000-285007, 286000-286017,
	 * 287000-287007 and 288000-288014. From the notes on each entry, 286xxx covers input and
	 * output connection and publishing failures. 287xxx covers compilation, timeout, location
	 * conflicts and throttling. 288xxx covers publish permissions, database writes, incremental
	 * refresh and missing outputs. A new code should take the next free number in the block it
	 * belongs to, not the next integer overall. That keeps a code's block recognisable from its
	 * value alone.
	 */
	private int m_errorCode;

	/**
	 * Nothing checks that numbers are unique. Two constants given the same number could not be
	 * told apart through getErrorCode.
	 */
	private FlowRunErrorCode(int errorCode) {
		m_errorCode = errorCode;

	}

	@Override
	public int getErrorCode() {
		return m_errorCode;
	}
}
