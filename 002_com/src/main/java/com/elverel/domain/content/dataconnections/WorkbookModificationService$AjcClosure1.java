/*
 * Around-advice closure that runs the real workbook check,
 * hasModifiedWorkbookOrUpdatedDataConnections_aroundBody0, and boxes its boolean so that advice
 * can return it as an Object.
 */
package com.elverel.domain.content.dataconnections;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookModificationService$AjcClosure1 extends AroundClosure
{
  public Object run(Object[] args)
  {
    Object[] state = this.state;

    // The service is taken from run's args, letting the transaction advice pass the target in; the
    // workbook id and the date come from state.
    return Conversions.booleanObject(WorkbookModificationService.hasModifiedWorkbookOrUpdatedDataConnections_aroundBody0((WorkbookModificationService)args[0], Conversions.intValue(state[1]), (Date)state[2], (JoinPoint)state[3]));
  }

  public WorkbookModificationService$AjcClosure1(Object[] args)
  {
    super(args);
  }
}
