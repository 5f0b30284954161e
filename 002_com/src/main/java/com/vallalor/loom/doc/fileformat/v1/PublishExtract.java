package com.vallalor.loom.doc.fileformat.v1;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vallalor.loom.doc.fileformat.OutputNode;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

/**
 * An output node that publishes its data as a data source ({@code datasourceName}) to a server
 * ({@code serverUrl}) and project ({@code projectName}).
 */
public class PublishExtract extends OutputNode {

    public PublishExtract(ObjectNode json) {
        super(json);
    }

    public StringParameter getDatasourceName() {
        return parameter("datasourceName");
    }

    public StringParameter getServerUrl() {
        return parameter("serverUrl");
    }

    public StringParameter getProjectName() {
        return parameter("projectName");
    }
}
