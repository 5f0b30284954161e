/*
 * AspectJ around closure for the findByFlowId DAO call made in
 * FlowParameterValidator.validateRequiredFlowParameters. Its five state slots hold the validator,
 * the DAO, a boxed flow ID, a boxed includeDeleted flag and the join point, in the order that
 * method fills them. run returns the list of output steps from findByFlowId_aroundBody0.
 */
package com.elverel.domain.content.flows.parameters;

import com.elverel.domain.content.flows.jpa.FlowOutputStepDaoJpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FlowParameterValidator$AjcClosure1 extends AroundClosure {
   public FlowParameterValidator$AjcClosure1(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] closureState = this.state;
      FlowParameterValidator validator = (FlowParameterValidator)closureState[0];
      FlowOutputStepDaoJpa flowOutputStepDaoJpa = (FlowOutputStepDaoJpa)closureState[1];
      int flowId = Conversions.intValue(closureState[2]);
      boolean includeDeleted = Conversions.booleanValue(closureState[3]);
      JoinPoint joinPoint = (JoinPoint)closureState[4];
      return FlowParameterValidator.findByFlowId_aroundBody0(validator, flowOutputStepDaoJpa, flowId, includeDeleted, joinPoint);
   }
}
