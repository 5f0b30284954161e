/*
 * Wraps one DatasourceViewObject in a public datasource field, null until assigned.
 */
package com.elverel.model.vizql.service.publishing;

public final class PublishDatasourceResponse {
    public DatasourceViewObject datasource;
}
