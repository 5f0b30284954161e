/*
 * Replays one intercepted call to populateConnectionModelsForOutputDatabaseTable_aroundBody8 with
 * values held in an eight-slot state array, letting an around advice control when the body runs.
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
public class GenerateFlowModelWorkerHelper$AjcClosure9
  extends AroundClosure
{
  /**
   * Slots 1 to 7 carry user, list, flow, map, model, map and join point. Run never reads slot 0.
   */
  public GenerateFlowModelWorkerHelper$AjcClosure9(Object[] args)
  {
    super(args);
  }
  
  /**
   * The helper is taken from args[0], so the caller of run picks the instance that receives the
   * call. The return is always null.
   */
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    GenerateFlowModelWorkerHelper helper = (GenerateFlowModelWorkerHelper)args[0];
    IAuthenticatedUser user = (IAuthenticatedUser)state[1];
    List list = (List)state[2];
    IFlow flow = (IFlow)state[3];
    Map firstMap = (Map)state[4];
    FlowModel flowModel = (FlowModel)state[5];
    Map secondMap = (Map)state[6];
    JoinPoint joinPoint = (JoinPoint)state[7];GenerateFlowModelWorkerHelper.populateConnectionModelsForOutputDatabaseTable_aroundBody8(helper, user, list, flow, firstMap, flowModel, secondMap, joinPoint);return null;
  }
}
