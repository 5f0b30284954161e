/*
 * Holds one intercepted call to populateConnectionModelsForFileTable_aroundBody16 in a nine-slot
 * state array and replays it from run, giving an around advice control over when the body
 * executes.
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
public class GenerateFlowModelWorkerHelper$AjcClosure17
  extends AroundClosure
{
  /**
   * Slots 0 and 1 both hold GenerateFlowModelWorkerHelper instances. They are followed by user,
   * list, flow, map, model and map, with the join point in slot 8.
   */
  public GenerateFlowModelWorkerHelper$AjcClosure17(Object[] args)
  {
    super(args);
  }
  
  /**
   * Both helper slots are passed to the body separately. Args is ignored and the return is always
   * null.
   */
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    GenerateFlowModelWorkerHelper helper = (GenerateFlowModelWorkerHelper)state[0];
    GenerateFlowModelWorkerHelper target = (GenerateFlowModelWorkerHelper)state[1];
    IAuthenticatedUser user = (IAuthenticatedUser)state[2];
    List list = (List)state[3];
    IFlow flow = (IFlow)state[4];
    Map firstMap = (Map)state[5];
    FlowModel flowModel = (FlowModel)state[6];
    Map secondMap = (Map)state[7];
    JoinPoint joinPoint = (JoinPoint)state[8];GenerateFlowModelWorkerHelper.populateConnectionModelsForFileTable_aroundBody16(helper, (GenerateFlowModelWorkerHelper)target, user, list, flow, firstMap, flowModel, secondMap, joinPoint);return null;
  }
}
