/*
 * Around-closure that createInputDataConnections_aroundBody6 passes to the transaction aspect. Its
 * five state slots are the service, user, boxed flowId, parse result and join point. run unboxes
 * flowId and calls aroundBody4, which runs the real method.
 */
package com.elverel.domain.content.flows.documentservice;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GrpcFlowDocumentService$AjcClosure5  extends AroundClosure {

    public GrpcFlowDocumentService$AjcClosure5(Object[] a) {
        super(a);
    }

    public Object run(Object[] __args) {
        Object[] a = state;

        // the target object comes from the arguments passed to proceed
        return GrpcFlowDocumentService.createInputDataConnections_aroundBody4((GrpcFlowDocumentService) __args[0], (IAuthenticatedUser) a[1], Conversions.intValue(a[2]), (ParsedFlowUpload) a[3], (JoinPoint) a[4]);
    }

}
