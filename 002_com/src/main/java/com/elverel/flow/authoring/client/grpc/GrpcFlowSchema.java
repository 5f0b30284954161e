/*
 * Concrete FlowSchemaBase whose package-private constructors let only this package create schemas.
 */
package com.elverel.flow.authoring.client.grpc;

import com.elverel.flow.authoring.client.FlowSchemaBase;

public class GrpcFlowSchema extends FlowSchemaBase {
    GrpcFlowSchema(Integer id, String name) {
        super(id, name);
    }

    GrpcFlowSchema(String name) {
        super(name);
    }
}
