package com.elverel.domain.backgroundjobs;

import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Read-only view of one background job: it has getters only, no setters.
 */
public interface IBackgroundJob {

  /**
   * How a job finished; the code is the value stored in background_jobs.finish_code.
   */
  enum FinishCode {
    SUCCESS(0),
    ERROR(1),
    CANCEL(2);

    private final int m_code;

    FinishCode(int code) {
      m_code = code;
    }

    public int getCode() {
      return m_code;
    }

    /**
     * The finish code with the given stored code, or null for null or an unknown code.
     */
    public static FinishCode valueOf(Integer code) {
      if (code == null) {
        return null;
      }
      for (FinishCode finishCode : values()) {
        if (finishCode.m_code == code) {
          return finishCode;
        }
      }
      return null;
    }
  }

  Date getCompletedAt();

  /**
   * True when the job finished with SUCCESS.
   */
  default boolean getSucceeded() {
    return getFinishCode() == FinishCode.SUCCESS;
  }

  String getNotes();

  Integer getId();

  Integer getProgress();

  /**
   * Same as getJobName.
   */
  default String getName() {
    return getJobName();
  }

  String getTitle();

  /**
   * Same as getSubtitle.
   */
  default String getSubTitle() {
    return getSubtitle();
  }

  List<Object> getArgs();

  UUID getLuidUUID();

  BackgroundJobType getJobType();

  String getJobTypeStr();

  String getJobName();

  String getSubtitle();

  Date getPromotedAt();

  Date getStartedAt();

  FinishCode getFinishCode();

  Integer getPriority();

  String getCreatedOnWorker();

  String getProcessedOnWorker();

  Integer getSiteId();

  String getLanguage();

  String getLocale();

  String getBackgrounderId();

  Integer getSerialCollectionId();

  Integer getCorrelationId();

  String getLink();

  Integer getAttemptsRemaining();

  Date getCreatedAt();

  Date getUpdatedAt();

  Long getJobRank();

  Integer getLockVersion();

  boolean isOverflow();

  Integer getQueueId();

  Integer getTaskId();

  Integer getCreatorId();

  Boolean isRunNow();
}
