/*
 * Holds the key names for fields in flow notification content, which the generator subclasses
 * write and the formatters read. Among the keys are a few values: output type names, attachment
 * extensions with their MIME types, fixed attachment keys and one numeric limit.
 */
package com.elverel.domain.content.flows.usernotifications;

/**
 * Holds only static constants; no instance state.
 */
public class FlowUserNotificationConstants {

    // COMMON FIELDS
    public static final String ACTION_MESSAGE_KEY = "actionMessageKey";
    /**
     * The keys below name string, int or other fields of UserNotificationContent. A key's spelling
     * must match on the writer's side and the reader's side, or the field reads as absent.
     */
    public static final String AUTO_SUSPEND = "autoSuspend";
    public static final String COMPLETED_AT = "completedAt";
    public static final String DURATION_MINUTES = "durationMinutes";
    public static final String ERROR_CODE = "errorCode";
    public static final String ERROR_CODES = "errorCodes";
    public static final String ERROR_MESSAGE_KEY = "errorMessageKey";
    public static final String ERROR_SHORT_MESSAGE_KEY = "errorShortMessageKey";
    public static final String ERROR_MESSAGE_PARAM = "errorMessageParam";
    public static final String ERROR_MESSAGE_PARAMS = "errorMessageParams";
    public static final String ERROR_OBJECT_NAME = "errorObjectName";
    public static final String ERROR_OBJECT_NAMES = "errorObjectNames";
    public static final String ERRORS = "errors";
    public static final String FAILED_OUTPUT_STEPS = "failedOutputSteps";
    public static final String FAILING_TASK_SCHEDULE_NAMES = "failingTaskScheduleNames";
    public static final String FAILURE_COUNT = "failureCount";
    public static final String FAILURE_THRESHOLD = "failureThreshold";
    public static final String FLOW_ID = "flowId";
    public static final String FLOW_NAME = "flowName";
    public static final String FLOW_RUN_ID = "flowRunId";
    /**
     * The content key under which getIntFields stores the configured description limit. It differs
     * from the config key of the same constant name in FlowUserNotificationGenerator.
     */
    public static final String MAX_DESCRIPTION_LENGTH = "maxDescriptionLength";
    /**
     * This is an Integer value, not a field key like its neighbours.
     */
    public static final Integer MAX_ERROR_PARAMS_LENGTH = 500;
    public static final String MESSAGE = "message";
    public static final String NUM_FAILING_TASKS = "numFailingTasks";
    /**
     * The success email formatter reads this string to build senderUrl.
     */
    public static final String SENDER_QUALIFIED_NAME = "senderQualifiedName";
    public static final String OUTPUT_NAME = "outputName";
    public static final String OUTPUT_TYPE = "outputType";
    /**
     * OUTPUT_TYPE_FILE, OUTPUT_TYPE_PDS and OUTPUT_TYPE_DB are values for the OUTPUT_TYPE field,
     * not keys.
     */
    public static final String OUTPUT_TYPE_FILE = "file";
    public static final String FILE_SHARE_PATH = "fileSharePath";
    public static final String OUTPUT_TYPE_PDS = "publishedDatasource";
    /**
     * Stored as an int field. Its presence alone decides whether the formatter adds datasourceUrl.
     */
    public static final String DATA_CONNECTION_ID = "dataConnectionId";
    public static final String OUTPUT_TYPE_DB = "database";
    public static final String SCHEDULE_NAME = "scheduleName";
    public static final String SITE_NAME = "siteName";
    public static final String STARTED_AT = "startedAt";
    public static final String SUSPENDED = "suspended";
    /**
     * When this field is non-null and non-empty, the formatter uses it as the subject template in
     * place of the localized default.
     */
    public static final String SUBJECT = "subject";
    public static final String TASK_ID = "taskId";
    public static final String THROTTLED = "throttled";

    // specific fields for file attachements
    public static final String ATTACHMENT_FORMAT = "attachmentFormat";
    public static final String ATTACHMENT_FORMAT_EXTENSION_CSV = "csv";
    public static final String ATTACHMENT_FORMAT_EXTENSION_XLSX = "xlsx";
    public static final String ATTACHMENT_FORMAT_MIME_TYPE_CSV = "text/csv";
    public static final String ATTACHMENT_FORMAT_MIME_TYPE_XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
    /**
     * A filesystem path. When the field is null, the formatter adds no attachment.
     */
    public static final String ATTACHMENT_PATH = "attachmentPath";
    public static final String ATTACHMENT_SNIPPET_PATH = "attachmentSnippetPath";
    /**
     * Used as the attachment's key in the email template, not as the file name the recipient sees,
     * which comes from the path.
     */
    public static final String ATTACHMENT_FILE_NAME = "flow_attachment";
    public static final String ATTACHMENT_SNIPPET_FILE_NAME = "flow_attachment_snippet";
    public static final String ATTACHMENT_SNIPPET_TABLE_HEADER = "flowSubscriptionDataTableHeader";
    public static final String ATTACHMENT_SNIPPET_TABLE_CONTENTS = "flowSubscriptionDataTableContents";
}
