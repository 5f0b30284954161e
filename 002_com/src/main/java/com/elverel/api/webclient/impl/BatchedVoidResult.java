package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.viewmodels.BatchedVoidActionResultViewModel;

/**
 * Collects the outcome of a batch of actions that return nothing: successes are counted, failures
 * are kept with their id.
 */
public class BatchedVoidResult {

  private final BatchedVoidActionResultViewModel m_viewModel = new BatchedVoidActionResultViewModel();
  private int m_successCount;

  public void recordSuccess() {
    m_successCount++;
  }

  public void recordException(String id, Exception ex) {
    m_viewModel.recordException(id, ex);
  }

  public BatchedVoidActionResultViewModel createViewModel() {
    return m_viewModel;
  }
}
