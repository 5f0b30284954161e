/*
 * Fixed set of REST resource kinds; RestApiSortFields keys its loaded sort-field table by these
 * constants, and RestApiSortFieldsParam selects one.
 */
package com.elverel.api.rest.util;

public enum RestApiResourceType {
    BackgroundJob,
    Collection,
    Column,
    ContentsCounts,
    DataAlert,
    Database,
    DataQualityIndicator,
    DataQualityTrigger,
    Datasource,
    Favorite,
    Flow,
    FlowRun,
    Group,
    Location,
    Metric,
    Project,
    Recent,
    Semantics,
    Site,
    Table,
    User,
    UserNotification,
    View,
    Workbook;

}
