/*
 * Around-closure for saveFlowFile. Its state holds the service, the handler, the path and the join
 * point, and run forwards them to saveFlowFile_aroundBody2 and returns the stored data id.
 */
package com.elverel.domain.content.flows.documentservice;

import com.elverel.domain.content.publishing.FlowFileStoringHandler;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class GrpcFlowDocumentService$AjcClosure3  extends AroundClosure {

    public GrpcFlowDocumentService$AjcClosure3(Object[] a) {
        super(a);
    }

    public Object run(Object[] __args) {
        Object[] a = state;

        return GrpcFlowDocumentService.saveFlowFile_aroundBody2((GrpcFlowDocumentService) a[0], (FlowFileStoringHandler) a[1], (String) a[2], (JoinPoint) a[3]);
    }

}
