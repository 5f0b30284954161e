/*
 * Holds one intercepted call to populateConnectionModelsForInputDatabaseTable_aroundBody2 in a
 * seven-slot state array and replays it when an around advice invokes run.
 */
package com.elverel.domain.content.flows.workers;

import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.loom.content.flow.FlowModel;

import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// Around-advice closure: runs the original method body with the captured arguments.
public class GenerateFlowModelWorkerHelper$AjcClosure3
  extends AroundClosure
{
  /**
   * Slots 1 to 6 must hold user, list, flow, map, model and join point in that order, because run
   * reads them by position.
   */
  public GenerateFlowModelWorkerHelper$AjcClosure3(Object[] args)
  {
    super(args);
  }
  
  /**
   * The helper is cast from args[0], so an empty args array throws ArrayIndexOutOfBoundsException
   * before the body starts. Null is always returned.
   */
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    GenerateFlowModelWorkerHelper helper = (GenerateFlowModelWorkerHelper)args[0];
    IAuthenticatedUser user = (IAuthenticatedUser)state[1];
    List list = (List)state[2];
    IFlow flow = (IFlow)state[3];
    Map map = (Map)state[4];
    FlowModel flowModel = (FlowModel)state[5];
    JoinPoint joinPoint = (JoinPoint)state[6];GenerateFlowModelWorkerHelper.populateConnectionModelsForInputDatabaseTable_aroundBody2(helper, user, list, flow, map, flowModel, joinPoint);return null;
  }
}
