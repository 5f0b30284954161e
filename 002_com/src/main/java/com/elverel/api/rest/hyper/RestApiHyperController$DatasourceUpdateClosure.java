/*
 * Defers the data source update by unpacking the state array captured when the closure was built
 * and passing it to updateWithoutConnectionBody once run is called; the result comes from that
 * captured state, not from the args given to run.
 */
package com.elverel.api.rest.hyper;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// Runs the data source update body from the captured arguments when the advice proceeds.
public class RestApiHyperController$DatasourceUpdateClosure extends AroundClosure
{
  public RestApiHyperController$DatasourceUpdateClosure(Object[] state) {
    super(state);
  }

  public Object run(Object[] args)
  {
    Object[] state = this.state;
    // The nine slots must keep the body method's parameter order, because a slot of the wrong type
    // fails its cast while swapped strings pass silently.
    return RestApiHyperController.updateWithoutConnectionBody((RestApiHyperController)state[0], (RestApiVersion)state[1], (IAuthenticatedUser)state[2], (TsRequest)state[3], (String)state[4], (String)state[5], (HttpServletRequest)state[6], (HttpServletResponse)state[7], (JoinPoint)state[8]);
  }
}
