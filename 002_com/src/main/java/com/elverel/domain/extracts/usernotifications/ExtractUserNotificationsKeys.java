/*
 * Holds string constants naming the keys of values stored in notification context: admin,
 * cancellation, failure count and threshold, job timing, project, schedule, workbook and
 * published-connection details, plus one key for the extract operation type. Keeping each literal
 * in one place lets the code that writes a value and the code that reads it use the same key,
 * since a misspelled or differently cased string would find nothing.
 */
package com.elverel.domain.extracts.usernotifications;

/**
 * Only public static constants; the class holds no state and needs no instance.
 */
public class ExtractUserNotificationsKeys {
  // context keys
  public static final String ADMIN_IDENTIFIER = "adminIdentifier";
  public static final String CANCEL_REASON = "cancelReason";
  public static final String CONSECUTIVE_FAILURE_COUNT = "consecutiveFailureCount";
  public static final String DATA_CONNECTION = "dataConnection";
  public static final String DATA_CONNECTION_ID = "dataConnectionId";
  public static final String DATASOURCE_NAME = "datasourceName";
  public static final String EXCEPTION_MESSAGE = "exceptionMessage";
  public static final String EXCEPTION_CLASS_NAME = "exceptionClassName";
  /**
   * The threshold is stored under its own key, apart from CONSECUTIVE_FAILURE_COUNT, so the count
   * and the limit are read independently.
   */
  public static final String FAILURE_THRESHOLD = "failureThreshold";
  public static final String JOB_CREATION_TIME = "jobCreationTime";
  public static final String JOB_START_TIME = "jobStartTime";
  public static final String JOB_DURATION = "jobDuration";
  public static final String LAST_SUCCESS_TIME = "lastSuccessTime";
  public static final String LOOK_BACK_DAYS = "lookBackDays";
  public static final String PROJECT_NAME = "projectName";
  public static final String REQUESTED_AT_TIME = "requestedAtTime";
  public static final String REQUESTED_BY = "requestedBy";
  public static final String SCHEDULE_NAME = "scheduleName";
  public static final String STATUS_CODE_ID = "statusCodeId";
  public static final String USER_CANCELLING_IS_SYSTEM_ADMIN = "userCancellingIsSystemAdmin";
  public static final String WORKBOOK = "workbook";
  public static final String WORKBOOK_COUNT = "workbookCount";
  public static final String WORKBOOK_ID = "workbookId";
  public static final String WORKBOOK_NAME = "workbookName";
  /**
   * The published-connection keys mirror the workbook ones (object, id, name) and add the site
   * name and URL.
   */
  public static final String PUBLISHED_CONNECTION = "publishedConnection";
  public static final String PUBLISHED_CONNECTION_ID = "publishedConnectionId";
  public static final String PUBLISHED_CONNECTION_NAME = "publishedConnectionName";
  public static final String PUBLISHED_CONNECTION_SITE_NAME = "publishedConnectionSiteName";
  public static final String PUBLISHED_CONNECTION_URL = "publishedConnectionUrl";

  // extract operation keys
  public static final String EXTRACT_OPERATION_TYPE = "extractOperationType";
}
