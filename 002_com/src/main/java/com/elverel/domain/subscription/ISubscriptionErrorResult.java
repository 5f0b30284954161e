/*
 * Defines what a subscription failure result must expose, along with the fixed table that
 * describes every kind of failure. Each SubscriptionErrorType constant bundles six things: a
 * SubscriptionErrorCode, a Category of cause, a message key, the recipient kinds to notify, a flag
 * for showing the message in the UI, and a count of message parameters. A result points to its
 * constant through getSubscriptionErrorType, so a caller reads the static facts from the constant
 * and reads the per-result details from the result itself: the parameter map, the original
 * exception and the server status. The constants hold only what their constructors set, and the
 * enum's getters just return those fields. Readers of the table must allow for gaps: one constant
 * has no error code or category, and many have null recipients instead of an empty set.
 */
package com.elverel.domain.subscription;

import com.elverel.domain.subscription.exceptions.SubscriptionErrorCode;
import com.elverel.server.status.reporting.ServerStatusInfo;

import java.util.EnumSet;
import java.util.Map;

import static com.elverel.domain.subscription.ISubscriptionErrorResult.Category.*;
import static com.elverel.domain.subscription.ISubscriptionErrorResult.SubscriptionErrorRecipient.*;

/**
 * An implementation ties one occurrence of a failure to one SubscriptionErrorType. The code,
 * category, key, recipients and UI flag are the same for every result of that type. The message
 * parameters, original exception and server status come from the result object.
 */
public interface ISubscriptionErrorResult {

  /**
   * Subscription error types that we will see, with extra information about them.
   * These are used both to create user-friendly error messages and to notify the appropriate users.
   */
  public static enum SubscriptionErrorType {

     /**
      * Each constant takes its arguments in this order: error code, cause category, message key,
      * recipient kinds, then optionally the UI flag and the parameter count. Omitted trailing
      * arguments default to false and 0. This constant uses the same
      * SUBSCRIPTION_ATTACHMENT_TOO_LARGE code as the SUBSCRIPTION_ATTACHMENT_TOO_LARGE constant
      * further down, so mapping a code back to a type gives two candidates.
      */
     MESSAGE_FILE_TOO_BIG(SubscriptionErrorCode.SUBSCRIPTION_ATTACHMENT_TOO_LARGE,
                          Category.CAUSED_BY_DATA_CHANGES,
                          "backgrounder.notification.suspended.subscription.notification.error.messageFileTooBig",
                          EnumSet.of(SYSTEM_ADMIN, SITE_ADMIN, SUBSCRIBER)),

     /**
      * Notifies all three recipient kinds but leaves the UI flag false. Who is told and whether
      * the message reaches the UI are set independently of each other.
      */
     VIZ_GENERATION_FAILED(SubscriptionErrorCode.VIZ_GENERATION_FAILED,
                           Category.CAUSED_BY_NON_SUBSCRIPTION_SERVICE,
                           "backgrounder.notification.suspended.subscription.notification.error.vizGenerationFailed",
                           EnumSet.of(SYSTEM_ADMIN, SITE_ADMIN, SUBSCRIBER)),

     /**
      * Uses an errors.subscriptions key rather than the backgrounder key family. The string is
      * used exactly as given, so any change to it changes which message text is found. SITE_ADMIN
      * is left out of the recipients here.
      */
     SMTP_HOST_UNREACHABLE(SubscriptionErrorCode.SMTP_HOST_UNREACHABLE,
                           Category.CAUSED_BY_NON_SUBSCRIPTION_SERVICE,
                           "errors.subscriptions.smtp_unreacheable",
                          EnumSet.of(SYSTEM_ADMIN, SUBSCRIBER)),

     /**
      * Notifies only SYSTEM_ADMIN, through a one-element EnumSet, and files the error under
      * CAUSED_BY_DATA_CHANGES.
      */
     DATA_ENGINE_UNAVAILABLE(SubscriptionErrorCode.DATA_ENGINE_UNAVAILABLE,
                             Category.CAUSED_BY_DATA_CHANGES,
                             "backgrounder.notification.suspended.subscription.notification.error.dataEngineUnavailable",
                             EnumSet.of(SYSTEM_ADMIN)),

     /**
      * Uses the five-argument code-first constructor. The trailing true sets m_displayToUI, while
      * m_numMessageParameters still defaults to 0 through the delegation chain.
      */
     DATASOURCE_EXCEPTION(SubscriptionErrorCode.DATASOURCE_EXCEPTION,
                          Category.CAUSED_BY_NON_SUBSCRIPTION_SERVICE,
                          "backgrounder.notification.suspended.subscription.notification.error.datasourceException",
                          EnumSet.of(SYSTEM_ADMIN, SITE_ADMIN, SUBSCRIBER),
                          true), // Display To UI

     /**
      * Passing false explicitly gives the same fields as the four-argument form, because that form
      * also forwards false and 0.
      */
     DATA_SERVER_UNAVAILABLE(SubscriptionErrorCode.DATA_SERVER_UNAVAILABLE,
                             Category.CAUSED_BY_NON_SUBSCRIPTION_SERVICE,
                             "backgrounder.notification.suspended.subscription.notification.error.dataServerUnavailable",
                             EnumSet.of(SYSTEM_ADMIN),
                             false), // Display To UI
     /**
      * The only constant that declares a message parameter. The six-argument constructor sets
      * displayToUI to true and m_numMessageParameters to 1, so getNumMessageParameters returns 1
      * here and 0 for every other constant.
      */
     PDF_LIMIT_EXCEEDED(SubscriptionErrorCode.PDF_LIMIT_EXCEEDED,
                        Category.CAUSED_BY_DATA_CHANGES,
                        "errors.subscriptions.pdf_limit_exceeded",
                        EnumSet.of(SYSTEM_ADMIN, SITE_ADMIN, SUBSCRIBER),
                        true,
                        1),

     /**
      * Has the same SUBSCRIPTION_UNKNOWN_ERROR code and internalServerError key as the
      * SUBSCRIPTION_UNKNOWN_ERROR constant, but is filed under SERVICE_ERROR instead of UNKNOWN.
      * Choosing between the two changes only the category reported, not the code or the message.
      */
     PLATFORM_EXCEPTION(SubscriptionErrorCode.SUBSCRIPTION_UNKNOWN_ERROR,
                        Category.SERVICE_ERROR,
                        "backgrounder.notification.suspended.subscription.notification.error.internalServerError",
                        EnumSet.of(SUBSCRIBER),
                        false), // Display To UI

     /**
      * Has the same key, category, subscriber-only recipients and UI flag as
      * BAD_EXTRACT_REFRESH_SUBSCRIPTION_CONFIG_CREATE at the end of the list. The two differ only
      * in the error code passed first.
      */
     BAD_EXTRACT_REFRESH_SUBSCRIPTION_CONFIG(SubscriptionErrorCode.INVALID_EXTRACT_REFRESH_SUBSCRIPTION_EXTRACT_CONFIGURATION_UPDATE,
                                             Category.CAUSED_BY_DATA_CHANGES,
                                             "errors.subscriptions.bad_extract_refresh_subscription_configuration",
                                             EnumSet.of(SUBSCRIBER),
                                             true), // Display To UI

     SUBSCRIPTION_INVALID_SCHEDULE_TYPE(SubscriptionErrorCode.SUBSCRIPTION_INVALID_SCHEDULE_TYPE,
                                        Category.CAUSED_BY_DATA_CHANGES,
                                        "backgrounder.notification.suspended.subscription.notification.error.scheduleTypeInvalid",
                                        EnumSet.of(SYSTEM_ADMIN, SITE_ADMIN, SUBSCRIBER)),

     /**
      * The null recipient argument is stored as is, so getErrorRecipients returns null for this
      * constant and for the others declared with null. Constants built with EnumSet.noneOf return
      * an empty set instead, so code that iterates recipients must check for null first.
      */
     SUBSCRIPTION_SUBJECT_TOO_LONG(SubscriptionErrorCode.SUBSCRIPTION_SUBJECT_TOO_LONG,
                                   Category.CAUSED_BY_DATA_CHANGES,
                                   "backgrounder.notification.suspended.subscription.notification.error.subjectTooLong",
                                   null),

     SUBSCRIPTION_SUBJECT_BLANK(SubscriptionErrorCode.SUBSCRIPTION_SUBJECT_BLANK,
                                Category.CAUSED_BY_DATA_CHANGES,
                                "backgrounder.notification.suspended.subscription.notification.error.subjectBlank",
                                null),

     SUBSCRIPTION_INVALID_TARGET_TYPE(SubscriptionErrorCode.SUBSCRIPTION_INVALID_TARGET_TYPE,
                                      Category.CAUSED_BY_DATA_CHANGES,
                                      "backgrounder.notification.suspended.subscription.notification.error.targetTypeInvalid",
                                      null),

     SUBSCRIPTION_USER_MISSING_EMAIL(SubscriptionErrorCode.SUBSCRIPTION_USER_MISSING_EMAIL,
                                     Category.CAUSED_BY_DATA_CHANGES,
                                     "backgrounder.notification.suspended.subscription.notification.error.userMissingEmail",
                                     null),

     /**
      * Filed under CAUSED_BY_SETTINGS_CHANGES. Uses the same userMissingPermission key as
      * SUBSCRIPTION_USER_VIEW_PERMISSION_DENIED, which, unlike this constant, names SUBSCRIBER as
      * a recipient.
      */
     SUBSCRIPTION_USER_PERMISSION_DENIED(SubscriptionErrorCode.SUBSCRIPTION_USER_PERMISSION_DENIED,
                                         Category.CAUSED_BY_SETTINGS_CHANGES,
                                         "backgrounder.notification.suspended.subscription.notification.error.userMissingPermission",
                                         null),

     SUBSCRIPTION_DATA_CONDITION_INVALID(SubscriptionErrorCode.SUBSCRIPTION_DATA_CONDITION_INVALID,
                                         Category.CAUSED_BY_DATA_CHANGES,
                                         "backgrounder.notification.suspended.subscription.notification.error.dataConditionInvalid",
                                         null),

     /**
      * Notifies both admin kinds but not the subscriber.
      */
     SUBSCRIPTION_USER_IS_UNLICENSED(SubscriptionErrorCode.SUBSCRIPTION_USER_IS_UNLICENSED,
                                     Category.CAUSED_BY_SETTINGS_CHANGES,
                                     "errors.subscriptions.user_unlicensed",
                                     EnumSet.of(SYSTEM_ADMIN, SITE_ADMIN)),

     SERVER_SUBSCRIPTION_DISABLED(SubscriptionErrorCode.SERVER_SUBSCRIPTION_DISABLED,
                                  Category.CAUSED_BY_SETTINGS_CHANGES,
                                  "errors.subscriptions.disabled_on_server",
                                  null),

     /**
      * Has the same disabled_on_site key, category and recipients as
      * SITE_FLOW_OUTPUT_SUBSCRIPTION_DISABLED. Only the error code tells the two apart.
      */
     SITE_SUBSCRIPTION_DISABLED(SubscriptionErrorCode.SITE_SUBSCRIPTION_DISABLED,
                                Category.CAUSED_BY_SETTINGS_CHANGES,
                                "errors.subscriptions.disabled_on_site",
                                EnumSet.of(SYSTEM_ADMIN, SITE_ADMIN)),

     SITE_FLOW_OUTPUT_SUBSCRIPTION_DISABLED(SubscriptionErrorCode.SITE_FLOW_OUTPUT_SUBSCRIPTION_DISABLED,
                                            Category.CAUSED_BY_SETTINGS_CHANGES,
                                            "errors.subscriptions.disabled_on_site",
                                            EnumSet.of(SYSTEM_ADMIN, SITE_ADMIN)),

     SUBSCRIPTION_MESSAGE_TEXT_TOO_LONG(SubscriptionErrorCode.SUBSCRIPTION_MESSAGE_TEXT_TOO_LONG,
                                        Category.CAUSED_BY_DATA_CHANGES,
                                        "backgrounder.notification.suspended.subscription.notification.error.messageTooLong",
                                        null),

     SUBSCRIPTION_COULD_NOT_BE_FOUND_OR_CREATED(SubscriptionErrorCode.SUBSCRIPTION_COULD_NOT_BE_FOUND_OR_CREATED,
                                                Category.SERVICE_ERROR,
                                                "backgrounder.notification.suspended.subscription.notification.error.subscriptionNotFoundOrCreated",
                                                null),

     /**
      * Recipients are null here, while MESSAGE_FILE_TOO_BIG, which has the same code, names three
      * recipient kinds. Who is notified therefore depends on which constant a result uses, not on
      * the error code alone.
      */
     SUBSCRIPTION_ATTACHMENT_TOO_LARGE(SubscriptionErrorCode.SUBSCRIPTION_ATTACHMENT_TOO_LARGE,
                                       Category.CAUSED_BY_DATA_CHANGES,
                                       "backgrounder.notification.suspended.subscription.notification.error.attachmentTooLarge",
                                       null),

     SUBSCRIPTION_ATTACHMENTS_NOT_ENABLED(SubscriptionErrorCode.SUBSCRIPTION_ATTACHMENTS_NOT_ENABLED,
                                          Category.CAUSED_BY_SETTINGS_CHANGES,
                                          "errors.subscriptions.attachments_not_enabled",
                                          null),

     SUBSCRIPTION_FORMAT_INVALID(SubscriptionErrorCode.SUBSCRIPTION_FORMAT_INVALID,
                                 Category.CAUSED_BY_DATA_CHANGES,
                                 "backgrounder.notification.suspended.subscription.notification.error.attachmentFormatInvalid",
                                 null),

     SUBSCRIPTION_PDF_OPTIONS_INVALID(SubscriptionErrorCode.SUBSCRIPTION_PDF_OPTIONS_INVALID,
                                      Category.CAUSED_BY_DATA_CHANGES,
                                      "backgrounder.notification.suspended.subscription.notification.error.attachmentOptionsInvalid",
                                      null),

     SUBSCRIPTION_DATA_CONDITION_NOT_SPECIFIED(SubscriptionErrorCode.SUBSCRIPTION_DATA_CONDITION_NOT_SPECIFIED,
                                               Category.CAUSED_BY_DATA_CHANGES,
                                               "backgrounder.notification.suspended.subscription.notification.error.dataConditionBlank",
                                               null),

     /**
      * Reuses the targetTypeInvalid key of SUBSCRIPTION_INVALID_TARGET_TYPE, just as the
      * schedule-type legacy constant below reuses scheduleTypeInvalid. Each pair shows the same
      * message while keeping distinct codes.
      */
     SUBSCRIPTION_INVALID_TARGET_TYPE_LEGACY(SubscriptionErrorCode.SUBSCRIPTION_INVALID_TARGET_TYPE_LEGACY,
                                             Category.CAUSED_BY_DATA_CHANGES,
                                             "backgrounder.notification.suspended.subscription.notification.error.targetTypeInvalid",
                                             null),

     SUBSCRIPTION_INVALID_SCHEDULE_TYPE_LEGACY(SubscriptionErrorCode.SUBSCRIPTION_INVALID_SCHEDULE_TYPE_LEGACY,
                                               Category.CAUSED_BY_DATA_CHANGES,
                                               "backgrounder.notification.suspended.subscription.notification.error.scheduleTypeInvalid",
                                               null),

     /**
      * The only constant in Category.UNKNOWN. Every other constant names one of the four concrete
      * causes.
      */
     SUBSCRIPTION_UNKNOWN_ERROR(SubscriptionErrorCode.SUBSCRIPTION_UNKNOWN_ERROR,
                                Category.UNKNOWN,
                                "backgrounder.notification.suspended.subscription.notification.error.internalServerError",
                                EnumSet.of(SUBSCRIBER)),

    /**
     * Notifies only SUBSCRIBER, like SUBSCRIPTION_UNKNOWN_ERROR, and is filed under SERVICE_ERROR.
     */
    SUBSCRIPTION_CONDITION_EVALUATION_FAILED(SubscriptionErrorCode.SUBSCRIPTION_CONDITION_EVALUATION_FAILED,
                                             Category.SERVICE_ERROR,
                                             "backgrounder.notification.suspended.subscription.notification.error.failedDataConditionEval",
                                             EnumSet.of(SUBSCRIBER)),

     UNKNOWN_SUBSCRIPTION_DATA_CONDITION(SubscriptionErrorCode.UNKNOWN_SUBSCRIPTION_DATA_CONDITION,
                                         Category.CAUSED_BY_DATA_CHANGES,
                                         "backgrounder.notification.suspended.subscription.notification.error.dataConditionUnknown",
                                         null),

    /**
     * Notifies only SYSTEM_ADMIN and is filed under CAUSED_BY_SETTINGS_CHANGES, with an
     * errors.subscriptions key.
     */
    SITE_SUSPENDED(SubscriptionErrorCode.SITE_SUSPENDED,
                   Category.CAUSED_BY_SETTINGS_CHANGES,
                   "errors.subscriptions.site_is_locked",
                   EnumSet.of(SYSTEM_ADMIN)),

    /**
     * EnumSet.noneOf builds an empty but non-null set, so getErrorRecipients can be iterated here
     * without a null check and simply yields no one. Most constants from here on use this form.
     */
    ORPHAN_SUBSCRIPTION(SubscriptionErrorCode.ORPHAN_SUBSCRIPTION,
                        Category.SERVICE_ERROR,
                        "errors.subscriptions.orphan",
                        EnumSet.noneOf(SubscriptionErrorRecipient.class)),

    /**
     * The bare category name resolves through the static import of Category.* to the same value as
     * Category.CAUSED_BY_NON_SUBSCRIPTION_SERVICE. Both spellings appear in this list.
     */
    SUBSCRIPTION_MESSAGING_ERROR(SubscriptionErrorCode.SUBSCRIPTION_MESSAGING_ERROR,
                                CAUSED_BY_NON_SUBSCRIPTION_SERVICE,
                                "backgrounder.notification.suspended.subscription.notification.error.messageServiceException",
                                EnumSet.of(SYSTEM_ADMIN, SITE_ADMIN)),

    SUBSCRIPTION_COULD_NOT_EXPORT_VIEW_TO_FILE(SubscriptionErrorCode.SUBSCRIPTION_COULD_NOT_EXPORT_VIEW_TO_FILE,
                                              CAUSED_BY_NON_SUBSCRIPTION_SERVICE,
                                              "backgrounder.notification.suspended.subscription.notification.error.exportingServiceException",
                                              EnumSet.of(SYSTEM_ADMIN, SITE_ADMIN, SUBSCRIBER)),

    /**
     * Like most of the lookup and permission constants that follow, this pairs a SERVICE_ERROR or
     * CAUSED_BY_SETTINGS_CHANGES category with an empty recipient set and the default UI flag of
     * false.
     */
    SUBSCRIPTION_WORKBOOK_NOT_FOUND(SubscriptionErrorCode.SUBSCRIPTION_WORKBOOK_NOT_FOUND,
                                    SERVICE_ERROR,
                                    "backgrounder.notification.suspended.subscription.notification.error.WorkbookNotFound",
                                    EnumSet.noneOf(SubscriptionErrorRecipient.class)),

    UNABLE_TO_ENCODE_URL_PATH(SubscriptionErrorCode.UNABLE_TO_ENCODE_URL_PATH,
                              SERVICE_ERROR,
                              "backgrounder.notification.suspended.subscription.notification.error.UnableToEncodeURLPath",
                              EnumSet.noneOf(SubscriptionErrorRecipient.class)),

    /**
     * One of the few later constants with a recipient: SUBSCRIBER only. Its message key is the
     * same as SUBSCRIPTION_USER_PERMISSION_DENIED's.
     */
    SUBSCRIPTION_USER_VIEW_PERMISSION_DENIED(SubscriptionErrorCode.SUBSCRIPTION_USER_VIEW_PERMISSION_DENIED,
                                             CAUSED_BY_SETTINGS_CHANGES,
                                             "backgrounder.notification.suspended.subscription.notification.error.userMissingPermission",
                                             EnumSet.of(SUBSCRIBER)),
    SUBSCRIPTION_RENDERING_VIEW_TIMEOUT(SubscriptionErrorCode.SUBSCRIPTION_RENDERING_VIEW_TIMEOUT,
                                        SERVICE_ERROR,
                                        "backgrounder.notification.suspended.subscription.notification.error.ViewRenderingTimeOut",
                                        EnumSet.noneOf(SubscriptionErrorRecipient.class)),

    UNKNOWN_SUBSCRIPTION_STRING_TARGET_TYPE(SubscriptionErrorCode.UNKNOWN_SUBSCRIPTION_STRING_TARGET_TYPE,
                                            SERVICE_ERROR,
                                            "backgrounder.notification.suspended.subscription.notification.error.UnknownSubscriptionStringTargetType",
                                            EnumSet.noneOf(SubscriptionErrorRecipient.class)),

    UNKNOWN_SUBSCRIPTION_ENUM_TARGET_TYPE(SubscriptionErrorCode.UNKNOWN_SUBSCRIPTION_ENUM_TARGET_TYPE,
                                          SERVICE_ERROR,
                                          "backgrounder.notification.suspended.subscription.notification.error.UnknownSubscriptionEnumTargetType",
                                          EnumSet.noneOf(SubscriptionErrorRecipient.class)),

    SUBSCRIPTION_NOT_FOUND(SubscriptionErrorCode.SUBSCRIPTION_NOT_FOUND,
                           SERVICE_ERROR,
                           "backgrounder.notification.suspended.subscription.notification.error.SubscriptionNotFound",
                           EnumSet.noneOf(SubscriptionErrorRecipient.class)),

    SUBSCRIPTION_NULL_LUID(SubscriptionErrorCode.SUBSCRIPTION_NULL_LUID,
                           SERVICE_ERROR,
                           "backgrounder.notification.suspended.subscription.notification.error.NullLuid",
                           EnumSet.noneOf(SubscriptionErrorRecipient.class)),

    SUBSCRIPTION_NOT_FOUND_BY_LUID(SubscriptionErrorCode.SUBSCRIPTION_NOT_FOUND_BY_LUID,
                                   SERVICE_ERROR,
                                   "backgrounder.notification.suspended.subscription.notification.error.NotFoundByLuid",
                                   EnumSet.noneOf(SubscriptionErrorRecipient.class)),

    SUBSCRIPTION_SERVICE_PROCESS_USER_ALLOWED_ONLY(SubscriptionErrorCode.SUBSCRIPTION_SERVICE_PROCESS_USER_ALLOWED_ONLY,
                                                   CAUSED_BY_SETTINGS_CHANGES,
                                                   "backgrounder.notification.suspended.subscription.notification.error.serviceProcessUserOnly",
                                                   EnumSet.noneOf(SubscriptionErrorRecipient.class)),

    SUBSCRIPTION_GUEST_IS_NOT_ALLOWED(SubscriptionErrorCode.SUBSCRIPTION_GUEST_IS_NOT_ALLOWED,
                                      CAUSED_BY_SETTINGS_CHANGES,
                                      "backgrounder.notification.suspended.subscription.notification.error.guestNotAllowed",
                                      EnumSet.noneOf(SubscriptionErrorRecipient.class)),

    SUBSCRIPTION_NO_PERMISSION_TO_SEE_WORKBOOK(SubscriptionErrorCode.SUBSCRIPTION_NO_PERMISSION_TO_SEE_WORKBOOK,
                                               CAUSED_BY_SETTINGS_CHANGES,
                                               "backgrounder.notification.suspended.subscription.notification.error.noWorkbookPermission",
                                               EnumSet.noneOf(SubscriptionErrorRecipient.class)),
    SUBSCRIPTION_NO_PERMISSION_TO_SEE_FLOW(SubscriptionErrorCode.SUBSCRIPTION_NO_PERMISSION_TO_SEE_FLOW,
                                           CAUSED_BY_SETTINGS_CHANGES,
                                           "backgrounder.notification.suspended.subscription.notification.error.noFlowPermission",
                                           EnumSet.noneOf(SubscriptionErrorRecipient.class)),

    /**
     * Filed under CAUSED_BY_SETTINGS_CHANGES with no recipients, like the other permission-related
     * constants around it.
     */
    NO_PERMISSION_TO_RESUME_SUBSCRIPTION(SubscriptionErrorCode.NO_PERMISSION_TO_RESUME_SUBSCRIPTION,
                                         CAUSED_BY_SETTINGS_CHANGES,
                                         "backgrounder.notification.suspended.subscription.notification.error.noResumePermission",
                                         EnumSet.noneOf(SubscriptionErrorRecipient.class)),

   SUBSCRIPTION_TASK_NOT_FOUND(SubscriptionErrorCode.SUBSCRIPTION_TASK_NOT_FOUND,
                               SERVICE_ERROR,
                               "backgrounder.notification.suspended.subscription.notification.error.SubscriptionTaskNotFound",
                               EnumSet.noneOf(SubscriptionErrorRecipient.class)),

   SUBSCRIPTION_TO_DELETE_NOT_FOUND(SubscriptionErrorCode.SUBSCRIPTION_TO_DELETE_NOT_FOUND,
                                    SERVICE_ERROR,
                                    "backgrounder.notification.suspended.subscription.notification.error.NotFoundWhileDeleting",
                                    EnumSet.noneOf(SubscriptionErrorRecipient.class)),

   SUBSCRIPTION_TO_UPDATE_NOT_FOUND(SubscriptionErrorCode.SUBSCRIPTION_TO_UPDATE_NOT_FOUND,
                                    SERVICE_ERROR,
                                    "backgrounder.notification.suspended.subscription.notification.error.NotFoundWhileUpdating",
                                    EnumSet.noneOf(SubscriptionErrorRecipient.class)),

   SUBSCRIPTION_TO_RESUME_NOT_FOUND(SubscriptionErrorCode.SUBSCRIPTION_TO_RESUME_NOT_FOUND,
                                    SERVICE_ERROR,
                                    "backgrounder.notification.suspended.subscription.notification.error.NotFoundWhileResuming",
                                    EnumSet.noneOf(SubscriptionErrorRecipient.class)),

   SUBSCRIPTION_USER_NOT_ADMIN_OR_CONTENT_OWNER(SubscriptionErrorCode.SUBSCRIPTION_USER_NOT_ADMIN_OR_CONTENT_OWNER,
                                                CAUSED_BY_SETTINGS_CHANGES,
                                                "backgrounder.notification.suspended.subscription.notification.error.UserNotAdminOrContentOwner",
                                                EnumSet.noneOf(SubscriptionErrorRecipient.class)),

   CANNOT_FIND_ALL_SUBSCRIPTIONS(SubscriptionErrorCode.CANNOT_FIND_ALL_SUBSCRIPTIONS,
                                 SERVICE_ERROR,
                                 "backgrounder.notification.suspended.subscription.notification.error.CannotFindAllSubscriptions",
                                 EnumSet.noneOf(SubscriptionErrorRecipient.class)),
   NO_PERMISSION_TO_MANAGE_SUBSCRIPTION(SubscriptionErrorCode.NO_PERMISSION_TO_MANAGE_SUBSCRIPTION,
                                        CAUSED_BY_SETTINGS_CHANGES,
                                        "backgrounder.notification.suspended.subscription.notification.error.NoPermissionToManageSubscription",
                                        EnumSet.noneOf(SubscriptionErrorRecipient.class)),

   SUBSCRIPTION_ONLY_SYSTEM_ADMIN_ALLOWED(SubscriptionErrorCode.SUBSCRIPTION_ONLY_SYSTEM_ADMIN_ALLOWED,
                                          CAUSED_BY_SETTINGS_CHANGES,
                                          "backgrounder.notification.suspended.subscription.notification.error.OnlySystemAdminAllowed",
                                          EnumSet.noneOf(SubscriptionErrorRecipient.class)),

   SUBSCRIPTION_SCHEDULE_NOT_FOUND(SubscriptionErrorCode.SUBSCRIPTION_SCHEDULE_NOT_FOUND,
                                   SERVICE_ERROR,
                                   "backgrounder.notification.suspended.subscription.notification.error.ScheduleNotFound",
                                   EnumSet.noneOf(SubscriptionErrorRecipient.class)),

   SUBSCRIPTION_ONLY_ADMINS_ALLOWED(SubscriptionErrorCode.SUBSCRIPTION_ONLY_ADMINS_ALLOWED,
                                    CAUSED_BY_SETTINGS_CHANGES,
                                    "backgrounder.notification.suspended.subscription.notification.error.OnlyAdminsAllowed",
                                    EnumSet.noneOf(SubscriptionErrorRecipient.class)),

   NO_PERMISSIONS_TO_CHANGE_MOST_RECENT_SUBSCRIPTION_RUN_DETAILS(SubscriptionErrorCode.NO_PERMISSIONS_TO_CHANGE_MOST_RECENT_SUBSCRIPTION_RUN_DETAILS,
                                                                 CAUSED_BY_SETTINGS_CHANGES,
                                                                 "backgrounder.notification.suspended.subscription.notification.error.NoPermissionToUpdateMostRecentRunDetails",
                                                                 EnumSet.noneOf(SubscriptionErrorRecipient.class)),

   SUBSCRIPTION_SMTP_URL_IS_EMPTY_FOR_SERVER(SubscriptionErrorCode.SUBSCRIPTION_SMTP_URL_IS_EMPTY_FOR_SERVER,
                                             CAUSED_BY_SETTINGS_CHANGES,
                                             "backgrounder.notification.suspended.subscription.notification.error.SMTPUrlIsEmpty",
                                             EnumSet.noneOf(SubscriptionErrorRecipient.class)),

   ONLY_SERVICE_PROCESS_USER_CAN_SEND_SUBSCRIPTION_SUSPEND_EMAIL(SubscriptionErrorCode.ONLY_SERVICE_PROCESS_USER_CAN_SEND_SUBSCRIPTION_SUSPEND_EMAIL,
                                                                 CAUSED_BY_SETTINGS_CHANGES,
                                                                 "backgrounder.notification.suspended.subscription.notification.error.OnlyServiceProcessUserCanSendSuspendEmail",
                                                                 EnumSet.noneOf(SubscriptionErrorRecipient.class)),

   ONLY_SYSTEM_ADMIN_CAN_DELETE_SUBSCRIPTION_BY_USER(SubscriptionErrorCode.ONLY_SYSTEM_ADMIN_CAN_DELETE_SUBSCRIPTION_BY_USER,
                                                     CAUSED_BY_SETTINGS_CHANGES,
                                                     "backgrounder.notification.suspended.subscription.notification.error.OnlySystemAdminCanDeleteSubscriptionByUser",
                                                     EnumSet.noneOf(SubscriptionErrorRecipient.class)),

   /**
    * Uses the five-argument form, so the UI flag is true and there are no message parameters. Five
    * constants set the UI flag: this one, DATASOURCE_EXCEPTION, PDF_LIMIT_EXCEEDED and the two
    * BAD_EXTRACT_REFRESH_SUBSCRIPTION_CONFIG constants.
    */
   SUBSCRIPTION_PDF_EMAIL_FAILED(SubscriptionErrorCode.SUBSCRIPTION_PDF_EMAIL_FAILED,
                                 CAUSED_BY_NON_SUBSCRIPTION_SERVICE,
                                 "errors.subscriptions.pdf_email_failed",
                                 EnumSet.of(SYSTEM_ADMIN, SITE_ADMIN, SUBSCRIBER),
                                 true),
     /**
      * This constant and the next are both SERVICE_ERROR with empty recipients. They differ only
      * in code and key.
      */
     SUBSCRIPTION_CREATING_SCHEDULE_ERROR(SubscriptionErrorCode.SUBSCRIPTION_CREATING_SCHEDULE_ERROR,
                                          SERVICE_ERROR,
                                          "backgrounder.notification.suspended.subscription.notification.error.ErrorWhileCreatingSchedule",
                                          EnumSet.noneOf(SubscriptionErrorRecipient.class)),
   SUBSCRIPTION_UPDATING_SCHEDULE_ERROR(SubscriptionErrorCode.SUBSCRIPTION_UPDATING_SCHEDULE_ERROR,
                                        SERVICE_ERROR,
                                        "backgrounder.notification.suspended.subscription.notification.error.ErrorUpdatingSchedule",
                                        EnumSet.noneOf(SubscriptionErrorRecipient.class)),

     // Has neither an error code nor a category
     MULTIPLE_EXTRACTS_FOR_EXTRACT_REFRESH_SUBSCRIPTION(EnumSet.of(SUBSCRIBER),
                                                        "errors.subscriptions.multiple_extracts_for_extract_refresh_subscription"),

   /**
    * Filed under CAUSED_BY_NON_SUBSCRIPTION_SERVICE but with an empty recipient set and the UI
    * flag left false.
    */
   SUBSCRIPTION_FAILED_REFRESH_FAILURE(SubscriptionErrorCode.SUBSCRIPTION_FAILED_REFRESH_FAILURE,
                                       CAUSED_BY_NON_SUBSCRIPTION_SERVICE,
                                       "errors.subscriptions.subscription_failed_refresh_failure",
                                       EnumSet.noneOf(SubscriptionErrorRecipient.class)),

   /**
    * Filed under SERVICE_ERROR with an empty recipient set, like the other lookup failures in this
    * list.
    */
   SITE_USER_NOT_FOUND(SubscriptionErrorCode.SITE_USER_NOT_FOUND,
                                   SERVICE_ERROR,
                                   "backgrounder.notification.suspended.subscription.notification.error.SiteUserNotFound",
                                   EnumSet.noneOf(SubscriptionErrorRecipient.class)),
     
     /**
      * The semicolon after this constant closes the list; the fields and constructors must follow
      * it. A new constant added at the end needs the semicolon moved after it.
      */
     BAD_EXTRACT_REFRESH_SUBSCRIPTION_CONFIG_CREATE(SubscriptionErrorCode.INVALID_EXTRACT_REFRESH_SUBSCRIPTION_EXTRACT_CONFIGURATION_CREATION,
                                                     Category.CAUSED_BY_DATA_CHANGES,
                                                     "errors.subscriptions.bad_extract_refresh_subscription_configuration",
                                                     EnumSet.of(SUBSCRIBER),
                                                     true);// Display To UI


     /**
      * Each field is set only by the constructors below and read only by its getter. m_recipients
      * can be null, an empty set, or a set of one to three kinds, depending on the declaration.
      */
     private EnumSet<SubscriptionErrorRecipient> m_recipients;
     private String m_externalErrorMessageKey;
     private boolean m_displayToUI;
     /**
      * Holds 1 for PDF_LIMIT_EXCEEDED and 0 for every other constant.
      */
     private int m_numMessageParameters;
     /**
      * m_errorCode and m_category are never assigned by the recipients-first constructors, so they
      * keep the default null for MULTIPLE_EXTRACTS_FOR_EXTRACT_REFRESH_SUBSCRIPTION, the one
      * constant built that way.
      */
     private SubscriptionErrorCode m_errorCode;
     private Category m_category;

     /**
      * Starts the recipients-first chain. This form forwards false for the UI flag, the next
      * forwards 0 parameters, and the four-argument form sets the fields.
      * MULTIPLE_EXTRACTS_FOR_EXTRACT_REFRESH_SUBSCRIPTION therefore ends up with false and 0.
      */
     private SubscriptionErrorType(EnumSet<SubscriptionErrorRecipient> recipients, String externalErrorMessageKey)
     {
       this(recipients, externalErrorMessageKey, false);
     }

     private SubscriptionErrorType(EnumSet<SubscriptionErrorRecipient> recipients, String externalErrorMessageKey, boolean displayToUI)
     {
       this(recipients, externalErrorMessageKey, displayToUI, 0);
     }

     /**
      * Assigns only four fields, so getErrorCode and getErrorCategory return null for any constant
      * built through this chain.
      */
     private SubscriptionErrorType(EnumSet<SubscriptionErrorRecipient> recipients, String externalErrorMessageKey, boolean displayToUI, int numMessageParameters)
     {
       m_recipients = recipients;
       m_externalErrorMessageKey = externalErrorMessageKey;
       m_displayToUI = displayToUI;
       m_numMessageParameters = numMessageParameters;
     }

     /**
      * Starts the code-first chain. Every shorter form delegates to the six-argument constructor
      * with the defaults false and 0, so all field assignment for these constants happens in one
      * place.
      */
     private SubscriptionErrorType (SubscriptionErrorCode errorCode, Category category, String externalErrorMessageKey, EnumSet<SubscriptionErrorRecipient> recipients)
     {
         this(errorCode,category,externalErrorMessageKey,recipients,false,0);
     }
     private SubscriptionErrorType (SubscriptionErrorCode errorCode, Category category, String externalErrorMessageKey, EnumSet<SubscriptionErrorRecipient> recipients,boolean displayToUI)
     {
         this(errorCode,category,externalErrorMessageKey,recipients,displayToUI,0);
     }
     /**
      * Accepts a parameter count without a UI flag and forwards false for displayToUI. It sits
      * beside the boolean overload; an int argument selects this one and a boolean selects the
      * other.
      */
     private SubscriptionErrorType (SubscriptionErrorCode errorCode, Category category, String externalErrorMessageKey, EnumSet<SubscriptionErrorRecipient> recipients,int numMessageParams)
     {
         this(errorCode,category,externalErrorMessageKey,recipients,false,numMessageParams);
     }
     /**
      * Stores the recipient set exactly as passed, null included, without copying it, so the
      * constant holds the very EnumSet built in its declaration.
      */
     private SubscriptionErrorType (SubscriptionErrorCode errorCode, Category category, String externalErrorMessageKey, EnumSet<SubscriptionErrorRecipient> recipients,boolean displayToUI,int numMessageParams)
     {
         m_errorCode = errorCode;
         m_category = category;
         m_externalErrorMessageKey = externalErrorMessageKey;
         m_recipients = recipients;
         m_displayToUI = displayToUI;
         m_numMessageParameters = numMessageParams;
     }


     /**
      * Returns the code given first in each code-first declaration, and null for the one constant
      * declared through the recipients-first constructors.
      */
     public SubscriptionErrorCode getErrorCode()
     {
       return m_errorCode;
     }

     /**
      * Returns null under the same condition as getErrorCode; otherwise one of the five Category
      * values.
      */
     public Category getErrorCategory()
     {
       return m_category;
     }

     /**
      * Returns the stored set itself: null for constants declared with null, and an empty set for
      * those using EnumSet.noneOf. Because EnumSet is mutable and shared by every result of the
      * type, a change made through the returned set is seen by all later callers.
      */
     public EnumSet<SubscriptionErrorRecipient> getErrorRecipients()
     {
       return m_recipients;
     }

     /**
      * Returns the key text as declared. Several constants share a key, so the key alone does not
      * identify the type.
      */
     public String getExternalErrorMessageKey()
     {
       return m_externalErrorMessageKey;
     }

     /**
      * Returns true for five constants. Everywhere else it is false, either passed explicitly or
      * defaulted by a shorter constructor.
      */
     public boolean getDisplayToUI()
     {
       return m_displayToUI;
     }

     /**
      * Returns the count each constant declares, which is 1 for PDF_LIMIT_EXCEEDED and 0 for all
      * others.
      */
     public int getNumMessageParameters()
     {
       return m_numMessageParameters;
     }
  }

  /**
   * This tells us the general cause of the problem.
   */
  public static enum Category {
    /**
     * The table above refers to these values by name, so reordering them changes ordinal() but not
     * which category a constant carries.
     */
    UNKNOWN,
    CAUSED_BY_DATA_CHANGES,
    CAUSED_BY_SETTINGS_CHANGES,
    CAUSED_BY_NON_SUBSCRIPTION_SERVICE,
    SERVICE_ERROR
  }

  // Kinds of users that can be notified about an error
  public static enum SubscriptionErrorRecipient {
    /**
     * Combined into EnumSets in the table above. A constant may list none, some or all three of
     * these kinds, or give null.
     */
    SYSTEM_ADMIN,
    SITE_ADMIN,
    SUBSCRIBER
  }

  /**
   * Returns the constant whose static facts (code, category, key, recipients, UI flag) describe
   * this result.
   */
  public SubscriptionErrorType getSubscriptionErrorType();

  public String getInternalErrorMessage();

  /**
   * Returns the parameters of the error message
   */
  public Map<String, Object> getMessageParameters();

  /**
   * Returns a key string separate from getExternalErrorMessageKey on the type; the interface
   * itself does not tie the two together.
   */
  public String getUIKeyString();

  /**
   * Returns the SubscriptionErrorCode of this error
   * @return SubscriptionErrorCode
   */
  public SubscriptionErrorCode getErrorCode();

  /**
   * Provides the kinds of users that need to get this information
   */

  public EnumSet<SubscriptionErrorRecipient> notifyTo();

  /**
   * Add a parameter and value to error message info map
   */
  public void tryAddMessageParam(String key, Object value);

  /**
   * @return the original exception if any
   */
  public Exception getOriginalException();

  /**
   * Returns the ServerStatusInfo attached to this result. The interface sets no rule on whether it
   * may be null.
   */
  public ServerStatusInfo getServerStatusInfo();
}
