/*
 * Around-closure whose run calls createOrUpdateStepsAndOutputConnections_aroundBody12, taking the
 * target and all arguments from its nine-slot state. That body wraps the call in the transaction
 * aspect, so running this closure applies the aspect. siteId and flowId are unboxed on the way.
 */
package com.elverel.domain.content.flows.documentservice;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GrpcFlowDocumentService$AjcClosure13  extends AroundClosure {

    public GrpcFlowDocumentService$AjcClosure13(Object[] a) {
        super(a);
    }

    public Object run(Object[] __args) {
        Object[] a = state;

        GrpcFlowDocumentService.createOrUpdateStepsAndOutputConnections_aroundBody12((GrpcFlowDocumentService) a[0], (IAuthenticatedUser) a[1], (ParsedFlowUpload) a[2], Conversions.intValue(a[3]), Conversions.intValue(a[4]), (Map) a[5], (List) a[6], (List) a[7], (JoinPoint) a[8]);
        return null;
    }

}
