package com.elverel.domain.backgroundjobs;

/**
 * Class to hold a background job and its task. BG jobs can be queued that are not associated with task
 * so the task is nullable
 */
public class BackgroundJobAndTask implements IBackgroundJobAndTask {

  private IBackgroundJob m_backgroundJob;
  private ITask m_task;
 
  /**
   * Neither argument is checked. The task may be null for jobs queued without a task.
   */
  public BackgroundJobAndTask(IBackgroundJob backgroundJob, ITask task) {
    m_backgroundJob = backgroundJob;
    m_task = task;
  }

  @Override
  public IBackgroundJob getBackgroundJob() {
    return m_backgroundJob;
  }

  @Override
  public ITask getTask() {
    return m_task;
  }

}
