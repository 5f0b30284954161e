/*
 * Exposes an ICredentialSummary through getters. Each getter reads the wrapped summary on every
 * call instead of copying its values at construction.
 */
package com.elverel.api.webclient.viewmodels.credentials;

import com.elverel.domain.credentials.ICredentialSummary;
import com.elverel.domain.credentials.ICredentialTarget;

import java.util.Date;

public class CredentialSummaryViewModel
{
  /**
   * Every getter reads through this reference, so a null summary makes any getter call throw
   * NullPointerException.
   */
  final ICredentialSummary m_summary;
  
  public CredentialSummaryViewModel(ICredentialSummary summary)
  {
    m_summary = summary;
  }
  
  public String getLuid() { return m_summary.getLuid(); }
  
  public ICredentialTarget getTarget() { return m_summary.getTarget(); }
  
  public Date getCreatedAt() { return m_summary.getCreatedAt(); }
  
  public Date getUpdatedAt() { return m_summary.getUpdatedAt(); }
}
