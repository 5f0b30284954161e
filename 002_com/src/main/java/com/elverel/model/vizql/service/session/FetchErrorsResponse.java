/*
 * Wraps the exception, possibly null, that fetchErrors hands back for a session.
 */
package com.elverel.model.vizql.service.session;

public class FetchErrorsResponse
{

  public final Exception exception;

  public FetchErrorsResponse(Exception e)
  {
    exception = e;
  }

}
