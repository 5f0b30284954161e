package com.elverel.domain.asyncjobs;

/**
 * Interface for async work (IAsyncWorker) progress handler
 *
 */
public interface IJobProgressHandler {

  /**
   * A handler that drops every update, for work that runs outside an async job.
   */
  public static final IJobProgressHandler NULL_PROGRESS_HANDLER = new IJobProgressHandler() {
    public void setProgress(int progress) {}
    public void addNote(String note) {}
    public void addNote(String format, Object... args) {}
    public void setNotes(String notes) {}
    public void setNotes(String format, Object... args) {}
    public void setDetailedStatus(String detailedStatus) {}
  };

  /**
   * @param progress
   */
  public void setProgress(int progress);

  /** Reports how far the job got, in percent of its work. */
  default void setPercentageComplete(int percentageComplete) {
    setProgress(percentageComplete);
  }

  /**
   * Adds the defined note to the notes field
   *
   * @param format
   * @param args
   */
  public void addNote(String note);

  public void addNote(String format, Object... args);

  /**
   * Resets the notes field with the defined note
   *
   * @param format
   * @param args
   */
  public void setNotes(String notes);

  public void setNotes(String format, Object... args);

  /**
   * @param detailedStatus
   */
  public void setDetailedStatus(String detailedStatus);
}
