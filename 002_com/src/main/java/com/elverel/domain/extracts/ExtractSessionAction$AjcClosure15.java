/*
 * Resumes an intercepted store of a complete packaged workbook. `run` passes the receiver, the
 * extract parameters, a File and the join point from state to the body, then returns null.
 */
package com.elverel.domain.extracts;

import com.elverel.domain.content.extracts.ExtractParams;

import java.io.File;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ExtractSessionAction$AjcClosure15 extends AroundClosure
{
  public ExtractSessionAction$AjcClosure15(Object[] args)
  {
    super(args);
  }

  public Object run(Object[] args)
  {
    Object[] state = (Object[])this.state;
    ExtractSessionAction.storeCompleteTwbx_aroundBody14((ExtractSessionAction)state[0], (ExtractParams)state[1], (File)state[2], (JoinPoint)state[3]);
    return null;
  }
}
