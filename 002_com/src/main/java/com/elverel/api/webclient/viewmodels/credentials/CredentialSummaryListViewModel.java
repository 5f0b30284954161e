/*
 * Holds a list of credential summary view models in one public final field and stores the list
 * reference exactly as it is passed in.
 */
package com.elverel.api.webclient.viewmodels.credentials;

import java.util.List;

public class CredentialSummaryListViewModel
{
  public final List<CredentialSummaryViewModel> credentialSummaries;

  public CredentialSummaryListViewModel(List<CredentialSummaryViewModel> credentialSummaries)
  {
    this.credentialSummaries = credentialSummaries;
  }
}
