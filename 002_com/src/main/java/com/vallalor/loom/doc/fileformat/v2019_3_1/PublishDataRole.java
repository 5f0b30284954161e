package com.vallalor.loom.doc.fileformat.v2019_3_1;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.vallalor.loom.doc.fileformat.OutputNode;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;

/**
 * An output node that publishes a data role ({@code dataRoleName}) to a server
 * ({@code serverUrl}).
 */
public class PublishDataRole extends OutputNode {

    public PublishDataRole(ObjectNode json) {
        super(json);
    }

    public StringParameter getDataRoleName() {
        return parameter("dataRoleName");
    }

    public StringParameter getServerUrl() {
        return parameter("serverUrl");
    }
}
