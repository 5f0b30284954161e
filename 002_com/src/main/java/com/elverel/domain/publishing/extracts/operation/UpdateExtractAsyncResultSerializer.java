/*
 * Turns the datasource produced by an asynchronous extract update into its string result, which is
 * the datasource's repository URL.
 */
package com.elverel.domain.publishing.extracts.operation;

import com.elverel.domain.content.datasources.IDatasource;

import java.util.function.Function;

public class UpdateExtractAsyncResultSerializer implements Function<IDatasource, String> {

    @Override
    public String apply(IDatasource updatedDatasource) {
        return updatedDatasource.getRepositoryUrl();
    }
}
