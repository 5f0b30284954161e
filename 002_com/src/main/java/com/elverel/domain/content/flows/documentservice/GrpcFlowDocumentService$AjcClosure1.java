/*
 * Around-closure for saveFlowFile. Its state holds the service, the FlowFileStoringHandler, the
 * file path and the join point, and run passes them to saveFlowFile_aroundBody0 and returns the
 * stored data id.
 */
package com.elverel.domain.content.flows.documentservice;

import com.elverel.domain.content.publishing.FlowFileStoringHandler;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class GrpcFlowDocumentService$AjcClosure1  extends AroundClosure {

    public GrpcFlowDocumentService$AjcClosure1(Object[] a) {
        super(a);
    }

    public Object run(Object[] __args) {
        Object[] a = state;

        return GrpcFlowDocumentService.saveFlowFile_aroundBody0((GrpcFlowDocumentService) a[0], (FlowFileStoringHandler) a[1], (String) a[2], (JoinPoint) a[3]);
    }

}
