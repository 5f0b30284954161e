/*
 * Packs one intercepted call to populateConnectionModelsForOutputDatabaseTable_aroundBody10 into
 * an eight-slot state array and replays it from run, letting an around advice choose when the body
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
public class GenerateFlowModelWorkerHelper$AjcClosure11
  extends AroundClosure
{
  /**
   * AroundClosure keeps the array as state, and run fixes the slot order by its casts, so a
   * mismatched layout throws ClassCastException.
   */
  public GenerateFlowModelWorkerHelper$AjcClosure11(Object[] args)
  {
    super(args);
  }
  
  /**
   * Reads every value from the captured state, including the helper in slot 0. It ignores args and
   * always returns null.
   */
  public Object run(Object[] args)
  {
    Object[] state = this.state;
    GenerateFlowModelWorkerHelper helper = (GenerateFlowModelWorkerHelper)state[0];
    IAuthenticatedUser user = (IAuthenticatedUser)state[1];
    List list = (List)state[2];
    IFlow flow = (IFlow)state[3];
    Map firstMap = (Map)state[4];
    FlowModel flowModel = (FlowModel)state[5];
    Map secondMap = (Map)state[6];
    JoinPoint joinPoint = (JoinPoint)state[7];GenerateFlowModelWorkerHelper.populateConnectionModelsForOutputDatabaseTable_aroundBody10(helper, user, list, flow, firstMap, flowModel, secondMap, joinPoint);return null;
  }
}
