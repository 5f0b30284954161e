/*
 * Around-closure for FlowRuntimeOwnerHelper.handleDeletedFlowOutputSteps. run reads the service,
 * the helper, the id collection and the join point from state and calls aroundBody14, boxing the
 * int result because run must return an Object.
 */
package com.elverel.domain.content.flows.documentservice;

import com.elverel.domain.content.flows.FlowRuntimeOwnerHelper;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GrpcFlowDocumentService$AjcClosure15  extends AroundClosure {

    public GrpcFlowDocumentService$AjcClosure15(Object[] a) {
        super(a);
    }

    public Object run(Object[] __args) {
        Object[] a = state;

        return Conversions.intObject(GrpcFlowDocumentService.handleDeletedFlowOutputSteps_aroundBody14((GrpcFlowDocumentService) a[0], (FlowRuntimeOwnerHelper) a[1], (Collection) a[2], (JoinPoint) a[3]));
    }

}
