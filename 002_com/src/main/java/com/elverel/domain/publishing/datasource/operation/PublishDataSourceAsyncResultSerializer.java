package com.elverel.domain.publishing.datasource.operation;

import com.elverel.domain.content.datasources.IDatasource;

import java.util.function.Function;

/**
 * Serializes the result of a datasource publishing job as the datasource's repository URL.
 */
public class PublishDataSourceAsyncResultSerializer implements Function<IDatasource, String> {
    /**
     * Passed to the operation creator so that async PUBLISH_DATASOURCE jobs record this URL as
     * their result.
     */
    @Override
    public String apply(IDatasource updatedDatasource) {
        return updatedDatasource.getRepositoryUrl();
    }
}
