/*
 * Around-closure for createOrUpdateStepsAndOutputConnections.
 * createOrUpdateStepsAndOutputConnections_aroundBody12 builds it with a nine-slot state in the
 * method's parameter order and hands it to the transaction aspect. run unboxes siteId and flowId
 * and calls aroundBody10.
 */
package com.elverel.domain.content.flows.documentservice;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GrpcFlowDocumentService$AjcClosure11  extends AroundClosure {

    public GrpcFlowDocumentService$AjcClosure11(Object[] a) {
        super(a);
    }

    public Object run(Object[] __args) {
        Object[] a = state;

        // the target object comes from the arguments passed to proceed
        GrpcFlowDocumentService.createOrUpdateStepsAndOutputConnections_aroundBody10((GrpcFlowDocumentService) __args[0], (IAuthenticatedUser) a[1], (ParsedFlowUpload) a[2], Conversions.intValue(a[3]), Conversions.intValue(a[4]), (Map) a[5], (List) a[6], (List) a[7], (JoinPoint) a[8]);
        // The wrapped method is void, so proceeding through this closure always yields null.
        return null;
    }

}
