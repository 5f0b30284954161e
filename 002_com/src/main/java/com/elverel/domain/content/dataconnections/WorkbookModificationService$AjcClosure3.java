/*
 * Around-advice closure used by the transaction logger; proceeding runs aroundBody2, which in turn
 * enters the Spring transaction aspect around the real check.
 */
package com.elverel.domain.content.dataconnections;

import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WorkbookModificationService$AjcClosure3 extends AroundClosure
{
  public Object run(Object[] args)
  {
    Object[] state = this.state;

    // Every argument comes from state; the boolean result is boxed because run must return an
    // Object.
    return Conversions.booleanObject(WorkbookModificationService.hasModifiedWorkbookOrUpdatedDataConnections_aroundBody2((WorkbookModificationService)state[0], Conversions.intValue(state[1]), (Date)state[2], (JoinPoint)state[3]));
  }

  public WorkbookModificationService$AjcClosure3(Object[] args)
  {
    super(args);
  }
}
