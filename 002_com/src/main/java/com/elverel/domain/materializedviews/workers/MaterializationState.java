package com.elverel.domain.materializedviews.workers;

import com.elverel.domain.materializedviews.service.IMaterializedViewService;

/**
 *  POJO representing the materialization state of an object
 */
public class MaterializationState {
  public IMaterializedViewService.MaterializedViewStateForResource getJobState() {
    return m_jobState;
  }
  /**
   * Bytes per sheet; 0 when the one-argument constructor was used.
   */
  public long getMaterializedViewsSizeBytesPerSheet() {
    return m_materializedViewsSizeBytesPerSheet;
  }
  /**
   * Constructor method
   *
   * @param jobState job state
   * @param materializedViewsSizeBytesPerSheet size of materialized views in bytes per sheet
   */
  public MaterializationState(IMaterializedViewService.MaterializedViewStateForResource jobState,
                              long materializedViewsSizeBytesPerSheet) {
    m_jobState = jobState;
    m_materializedViewsSizeBytesPerSheet = materializedViewsSizeBytesPerSheet;
  }

  /**
   * Leaves the per-sheet size at 0 bytes, so a state built here reads the same as one with a
   * measured size of zero.
   */
  public MaterializationState(IMaterializedViewService.MaterializedViewStateForResource jobState) {
    m_jobState = jobState;
    m_materializedViewsSizeBytesPerSheet = 0;
  }
  private final IMaterializedViewService.MaterializedViewStateForResource m_jobState;
  private final long m_materializedViewsSizeBytesPerSheet;
}
