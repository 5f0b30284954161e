/*
 * Carries one intercepted call to populateConnectionModelsForInputDatabaseTable_aroundBody4 in a
 * seven-slot state array and replays it when an around advice calls run.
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
public class GenerateFlowModelWorkerHelper$AjcClosure5
  extends AroundClosure
{
  /**
   * Run casts each slot by index, so the positions must be helper, user, list, flow, map, model
   * and join point.
   */
  public GenerateFlowModelWorkerHelper$AjcClosure5(Object[] args)
  {
    super(args);
  }
  
  /**
   * Every argument comes from state and args is never read. Null is the only result run gives.
   */
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    GenerateFlowModelWorkerHelper helper = (GenerateFlowModelWorkerHelper)state[0];
    IAuthenticatedUser user = (IAuthenticatedUser)state[1];
    List list = (List)state[2];
    IFlow flow = (IFlow)state[3];
    Map map = (Map)state[4];
    FlowModel flowModel = (FlowModel)state[5];
    JoinPoint joinPoint = (JoinPoint)state[6];GenerateFlowModelWorkerHelper.populateConnectionModelsForInputDatabaseTable_aroundBody4(helper, user, list, flow, map, flowModel, joinPoint);return null;
  }
}
