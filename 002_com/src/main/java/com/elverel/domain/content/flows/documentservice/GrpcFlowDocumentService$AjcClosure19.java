/*
 * Around-closure for PrepParameterConverter.persistParameters. The six state slots hold the
 * service, the converter, the boxed siteId and flowId, the parameter map and the join point; run
 * unboxes both ids and returns the body's list.
 */
package com.elverel.domain.content.flows.documentservice;

import com.elverel.domain.content.flows.parameters.PrepParameterConverter;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class GrpcFlowDocumentService$AjcClosure19  extends AroundClosure {

    public GrpcFlowDocumentService$AjcClosure19(Object[] a) {
        super(a);
    }

    public Object run(Object[] __args) {
        Object[] a = state;

        return GrpcFlowDocumentService.persistParameters_aroundBody18((GrpcFlowDocumentService) a[0], (PrepParameterConverter) a[1], Conversions.intValue(a[2]), Conversions.intValue(a[3]), (Map) a[4], (JoinPoint) a[5]);
    }

}
