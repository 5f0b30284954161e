/*
 * Around-closure for FlowRuntimeOwnerHelper.handleDeletedFlowOutputSteps. run reads the service,
 * the helper, the id collection and the join point from state, calls aroundBody8 and boxes its int
 * result because run returns Object.
 */
package com.elverel.domain.content.flows.documentservice;

import com.elverel.domain.content.flows.FlowRuntimeOwnerHelper;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GrpcFlowDocumentService$AjcClosure9  extends AroundClosure {

    public GrpcFlowDocumentService$AjcClosure9(Object[] a) {
        super(a);
    }

    public Object run(Object[] __args) {
        Object[] a = state;

        return Conversions.intObject(GrpcFlowDocumentService.handleDeletedFlowOutputSteps_aroundBody8((GrpcFlowDocumentService) a[0], (FlowRuntimeOwnerHelper) a[1], (Collection) a[2], (JoinPoint) a[3]));
    }

}
