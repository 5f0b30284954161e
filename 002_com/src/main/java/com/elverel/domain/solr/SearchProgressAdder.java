/*
 * Turns work units recorded by index synchronization into a percentage for a job progress handler.
 * Each call adds to an atomic running total and sets progress to that total times 100 divided by
 * the fixed total given at construction.
 */
package com.elverel.domain.solr;

import com.google.common.base.Preconditions;
import com.elverel.domain.asyncjobs.IJobProgressHandler;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Report the progress of adding indexes to search service
 */
public class SearchProgressAdder {
  private AtomicLong m_workUnitCounter;
  private final long m_totalWorkUnit;
  private final IJobProgressHandler m_jobProgressHandler;

  SearchProgressAdder(IJobProgressHandler jobProgressHandler, long totalWorkUnit) {

    Preconditions.checkArgument(jobProgressHandler != null, "jobProgressHandler must not be null");
    // The total is used as a divisor in recordWorkDone, so zero or negative totals are rejected
    // here.
    Preconditions.checkArgument(totalWorkUnit > 0, "This value must be positive number");
    m_jobProgressHandler = jobProgressHandler;
    m_totalWorkUnit = totalWorkUnit;
    m_workUnitCounter = new AtomicLong(0);
  }

    /**
     * Add new amount of work unit for indexing search service
     */
  public void recordWorkDone(long workUnit) {
    Preconditions.checkArgument(workUnit >= 0, "Work unit must have non-negative value");

    // Zero work does not call the handler at all.
    if (workUnit == 0) {
      return;
    }

    long newCounter = m_workUnitCounter.addAndGet(workUnit);
    // Uses integer division after multiplying by 100. For example, 100 done out of 250 gives 40.
    int newProgress = (int)(newCounter * 100 / m_totalWorkUnit);
    m_jobProgressHandler.setProgress(newProgress);
  }

  public void setProgressNote(String note, Object... args) {
      m_jobProgressHandler.setNotes(note, args);
  }
}
