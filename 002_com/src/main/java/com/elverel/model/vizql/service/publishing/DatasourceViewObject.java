/*
 * Plain public fields describing a published datasource; with NON_NULL, any field left null is
 * omitted from JSON output.
 */
package com.elverel.model.vizql.service.publishing;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
public final class DatasourceViewObject {
    public String name;
    public String repositoryUrl;
    public String primaryContentUrl;
}
