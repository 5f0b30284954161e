/*
 * Around-closure whose run calls createInputDataConnections_aroundBody6 with all five values read
 * from state. That body places the call under the transaction aspect, so running this closure
 * applies it; flowId is unboxed first.
 */
package com.elverel.domain.content.flows.documentservice;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GrpcFlowDocumentService$AjcClosure7  extends AroundClosure {

    public GrpcFlowDocumentService$AjcClosure7(Object[] a) {
        super(a);
    }

    public Object run(Object[] __args) {
        Object[] a = state;

        return GrpcFlowDocumentService.createInputDataConnections_aroundBody6((GrpcFlowDocumentService) a[0], (IAuthenticatedUser) a[1], Conversions.intValue(a[2]), (ParsedFlowUpload) a[3], (JoinPoint) a[4]);
    }

}
