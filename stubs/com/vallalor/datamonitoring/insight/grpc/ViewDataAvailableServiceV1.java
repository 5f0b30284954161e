// Stand-in for com.vallalor.datamonitoring.insight.grpc.ViewDataAvailableServiceV1, a gRPC service
// of the data monitoring library, which no served package provides and whose service definition is
// not in this program. It is bound under its class name with no methods, so every call to it is
// answered UNIMPLEMENTED.
package com.vallalor.datamonitoring.insight.grpc;

import io.grpc.BindableService;
import io.grpc.ServerServiceDefinition;

import org.springframework.stereotype.Component;

@Component
public class ViewDataAvailableServiceV1 implements BindableService {

    @Override
    public ServerServiceDefinition bindService() {
        return ServerServiceDefinition.builder(ViewDataAvailableServiceV1.class.getName()).build();
    }
}
