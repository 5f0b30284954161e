/*
 * Immutable pair of request identifier and metric name, set in the constructor and read through
 * getters.
 */
package com.elverel.api.throttling;

public class ThrottlingRequest
{
   // fields

   final private String m_requestId;

   final private String m_metric;

   // constructor

   public ThrottlingRequest(String a_requestId, String a_metric)
   {
      super();

      // Arguments are stored as given, and null is not rejected.
      m_requestId = a_requestId;
      m_metric = a_metric;
   }

   // accessors

   public String getRequestId()
   {
      return m_requestId;
   }

   public String getMetric()
   {
      return m_metric;
   }
}
