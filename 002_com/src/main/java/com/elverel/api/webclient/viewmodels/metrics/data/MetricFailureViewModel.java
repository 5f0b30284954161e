/*
 * Wraps a server exception so it serialises with its message first and its numeric error code
 * second.
 */
package com.elverel.api.webclient.viewmodels.metrics.data;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.elverel.domain.server.exception.TableauServerException;

/**
 * View model for an error
 */
@JsonPropertyOrder({"message", "code"})
public class MetricFailureViewModel
{
   public MetricFailureViewModel(TableauServerException error)
   {
      m_error = error;
   }

   public String getMessage()
   {
      return m_error.getMessage();
   }

   public int getCode()
   {
      // The int code is read from the exception's error-code object.
      return m_error.getErrorCode().getErrorCode();
   }

   private TableauServerException m_error;
}
