/*
 * Lists the named message codes used across the VizQL controllers, services and aspects, each
 * holding one dot-separated string returned by getCode. Constants are grouped by blank lines into
 * exception-controller codes, other controller codes, service codes and aspect codes. The string
 * does not always echo the constant name: SESSION_S_INVALID_PARAM holds
 * "sessionservice.validparameter", SESSION_S_INVALID_ARG holds "errors.argument.internal", and
 * several session codes use workbook, metric or errors prefixes. Search by the string, not the
 * constant name, when tracing where a code's text comes from.
 */
package com.elverel.model.vizql.util;

public enum Code {
    /**
     * Codes returned when the exception controller handles busy or limited sessions, licensing,
     * permissions, OAuth and SSO problems, and metric saves.
     */
    EXCEPTION_C_SESSION_BUSY("exceptioncontroller.sessionbusy"),
    EXCEPTION_C_SESSION_LIMIT("exceptioncontroller.sessionlimit"),
    EXCEPTION_NO_LICENSE("exceptioncontroller.nolicense"),
    EXCEPTION_NO_SERVER_USER("exceptioncontroller.noserveruser"),
    EXCEPTION_NO_PERMISSION("exceptioncontroller.nopermission"),
    EXCEPTION_C_OAUTH_UNSUPPORTED_LOADVIEW("exceptioncontroller.oauthunsupported.loadview"),
    EXCEPTION_C_OAUTH_UNSUPPORTED_AUTHORING("exceptioncontroller.oauthunsupported.authoring"),
    EXCEPTION_C_UNEXPECTED_SSO_CONFIGURATION("exceptioncontroller.sso.disabled"),
    EXCEPTION_SAVE_METRICS("exceptioncontroller.savemetrics"),

    /**
     * Codes from the filter and VizQL controllers for parameter validation and request failures.
     */
    FILTER_C_VALID_PARAM("filtercontroller.validparameter"),
    VIZQL_C_REQUEST("vizqlcontroller.request"),

    /**
     * Service-level codes for the dashboard, filter, file-upload and session services; the part
     * before the dot names the service.
     */
    DASHBOARD_S_FORMAT_MISSING("dashboardservice.formatMissing"),
    DASHBOARD_S_FORMAT_UNEXPECTED("dashboardservice.formatUnexpected"),
    DASHBOARD_S_NO_PARAM_CONTROL("dashboardservice.noparametercontrol"),
    FILTER_S_INVALID_FIELD("filterservice.invalidfield"),
    FILTER_S_NO_SHEET("filterservice.nosheet"),
    FILTER_S_OBTAIN_FIELD("filterservice.obtainfield"),
    FILTER_S_LAYOUT_OBTAINED("filterservice.layoutobtained"),
    FILTER_S_FILE_PARAM_MISSING("filterservice.fileparammissing"),
    FILEUPLOAD_S_NO_USER("fileuploadservice.nouser"),
    FILEUPLOAD_S_FILE_SIZE_LIMIT_EXCEEDED("fileuploadservice.fileSizeLimitExceeded"),
    SESSION_S_NO_LAYOUT("sessionservice.nolayout"),
    SESSION_S_NO_SHEET("sessionservice.nosheet"),
    SESSION_S_NO_TCV("sessionservice.notcv"),
    SESSION_S_SUCCESSFUL_SAVE("sessionservice.successfulsave"),
    SESSION_S_SUCCESSFUL_REMOVAL("sessionservice.successfulremoval"),
    SESSION_S_INVALID_CV("sessionservice.invalidcv"),
    SESSION_S_STATEFUL_SHARING_UNAVAIL("sessionservice.statefulsharingunavail"),
    SESSION_S_UNKNOWN_SHEET("sessionservice.unknownsheet"),
    SESSION_S_UNKNOWN_ERROR("sessionservice.unknownerror"),
    SESSION_S_UNKNOWN_LAYOUT("sessionservice.unknownlayout"),
    SESSION_S_INVALID_SESSION_SV("sessionservice.invalidsessionsharedviews"),
    SESSION_S_SUCCESS("sessionservice.success"),

    /**
     * Customized-view outcomes from the session service, all sharing the "sessionservice.cv"
     * prefix.
     */
    SESSION_S_CUSTOMIZED_VIEWS_UNAVAIL("sessionservice.cvUnavail"),
    SESSION_S_CUSTOMIZED_VIEWS_UNKNOWN("sessionservice.cvUnknown"),
    SESSION_S_CUSTOMIZED_VIEWS_FEATURE_DENIED("sessionservice.cvFeatureAccessDenied"),
    SESSION_S_CUSTOMIZED_VIEWS_DUPLICATE_NAME("sessionservice.cvDuplicateName"),
    SESSION_S_CUSTOMIZED_VIEWS_NAME_REQUIRED("sessionservice.cvNameRequired"),
    SESSION_S_CUSTOMIZED_VIEWS_NAME_EMPTY("sessionservice.cvNameEmpty"),
    SESSION_S_CUSTOMIZED_VIEWS_NOT_OWNER("sessionservice.cvNotOwner"),

    /**
     * Session codes mapped to errors, workbooks and metrics strings rather than sessionservice
     * ones, plus worksheet and snapshot codes.
     */
    SESSION_S_INVALID_PARAM("sessionservice.validparameter"),
    WORKSHEET_S_INVALID_PARAM("worksheetservice.invalidparam"),
    SESSION_S_INVALID_ARG("errors.argument.internal"),
    SESSION_S_WEB_AUTHORING_WORKBOOK_DELETED("errors.web_authoring.workbook_deleted"),
    SESSION_S_WORKBOOK_CHANGED("errors.web_authoring.workbook_changed"),
    SESSION_S_WORKBOOK_LOCKED("workbooks.messages.locked"),
    SESSION_S_WORKBOOK_DEFAULT_NAME("workbooks.new_workbook.default_name"),
    SESSION_S_EPDS_DEFAULT_NAME("workbooks.new_datasource.default_name"),
    SESSION_S_METRIC_DEFAULT_NAME("metrics.new_metric.default_name"),
    VIZ_SNAPSHOT_S_SUCCESSFUL_SAVE("vizsnapshotservice.successful_save"),
    VIZ_SNAPSHOT_S_SUCCESSFUL_APPLY("vizsnapshotservice.successful_apply"),

    /**
     * Aspect codes for missing filters, layouts and views and for sessions that never existed or
     * timed out; the comma before the semicolon on the last constant is legal Java.
     */
    FILTER_A_CANNOT_OBTAIN("filteraspect.noobtain"),
    LAYOUT_A_CANNOT_FIND("layoutaspect.nofind"),
    SESSION_A_NEVER_EXISTED("sessionaspect.neverexisted"),
    SESSION_A_TIMED_OUT("sessionaspect.timedout"),
    VIEW_A_CANNOT_FIND("viewaspect.nofind"),;

    /**
     * Set once by the constructor and never changed, so each constant always returns the same
     * string.
     */
    private String m_code;

    Code(String code) {
        m_code = code;
    }

    /**
     * Returns the dot-separated string, not the constant name; name() or toString() give the name.
     */
    public String getCode() {
        return m_code;
    }
}
