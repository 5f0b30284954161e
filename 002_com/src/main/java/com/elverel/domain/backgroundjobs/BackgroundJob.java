/*
 * Holds the state of one background job as a value that only the nested builder can create and
 * fill. A builder starts in one of three ways: by copying an existing job, from
 * BackgroundJobParams for a new job, or from a job type with that type's default priority. Its
 * chained setters then adjust fields, and build() copies everything into a fresh BackgroundJob.
 * While copying, build() derives the job name from the type, gives a new job without id or luid a
 * random luid, and stamps createdAt when none is held. It also copies every date and the argument
 * list, so later builder changes do not reach a built job.
 */
package com.elverel.domain.backgroundjobs;

import com.google.common.base.Preconditions;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.localization.LocaleCode;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * Defines background job.
 */
@SuppressWarnings("unchecked")
public final class BackgroundJob implements IBackgroundJob {

  /**
   * Null for a job that has not been stored yet. Together with a null m_luid, this makes build()
   * generate a random luid.
   */
  private Integer m_id;
  
  private UUID m_luid;
  
  /**
   * The builder's params and type constructors fill m_jobTypeStr from this type's getJobType().
   * The copy constructor carries both values over from the source job as they are.
   */
  private BackgroundJobType m_jobType;
  
  private String m_jobTypeStr;
  
  private Integer m_progress;
  
  /**
   * The builder has no matching field: build() sets this from m_jobType.getJobName(), or to null
   * when there is no type.
   */
  private String m_jobName;
  
  private String m_title;
  
  private String m_subtitle; 
  
  /**
   * Null is possible when a job is built from params that carry no priority. Values that pass
   * through setPriority lie within the JobConstants range.
   */
  private Integer m_priority;
  
  private String m_createdOnWorker;
  
  private String m_processedOnWorker;
  
  private Integer m_siteId;
  
  /**
   * Ordered job arguments. For extract refresh jobs, BackgroundJobHelper reads index 0 as the name
   * of an ITask.TargetType and index 1 as the Integer id of the target object.
   */
  private List<Object> m_args;

  private String m_language;

  private String m_locale;

  private FinishCode m_finishCode;

  private String m_backgrounderId;
  
  private String m_notes;
  
  /**
   * Never null on a built job, because build() stamps the current time when the builder holds
   * none.
   */
  private Date m_createdAt;
  
  private Date m_promotedAt;
  
  private Date m_updatedAt;
  
  private Date m_startedAt;
  
  private Date m_completedAt;
  
  private Integer m_serialCollectionId;
  
  private String m_link;
  
  private Integer m_correlationId;
 
  private Integer m_attemptsRemaining;

  private Long m_jobRank;

  /**
   * Exposed as getLockVersion(). The params constructor leaves it null for new jobs.
   */
  private Integer m_version;

  /**
   * Primitive, so it is false unless setOverflow(true) was called.
   * BackgroundJobHelper.getTotalTimeInOverflowQueue rejects jobs where it is true.
   */
  private boolean m_overflow;

  private Integer m_queueId;

  private Integer m_taskId;

  private Integer m_creatorId;

  /**
   * Boxed Boolean, so it may be null as well as true or false.
   */
  private Boolean m_runNow;

  /**
   * Only BackgroundJobBuilder.build() creates instances. It writes the fields directly, because
   * the class has no setters.
   */
  private BackgroundJob() {
  }

  @Override
  public Integer getId() {
    return m_id;
  }
  
  @Override
  public UUID getLuidUUID() {
    return m_luid;
  }

  @Override
  public BackgroundJobType getJobType() {
    return m_jobType;
  }

  @Override
  public String getJobTypeStr() {
    return m_jobTypeStr;
  }

  @Override
  public Integer getProgress() {
    return m_progress;
  }

  @Override
  public String getJobName() {
    return m_jobName;
  }

  @Override
  public String getTitle() {
    return m_title;
  }

  @Override
  public String getSubtitle() {
    return m_subtitle;
  }
  
  @Override
  public Date getPromotedAt() {
    return m_promotedAt;
  }

  @Override
  public Date getStartedAt() {
    return m_startedAt;
  }

  @Override
  public Date getCompletedAt() {
    return m_completedAt;
  }
  
  @Override
  public FinishCode getFinishCode() {
    return m_finishCode;
  }

  @Override
  public String getNotes() {
    return m_notes;
  }

  @Override
  public List<Object> getArgs() {
    // Returns the list the job holds, not a copy, so changes made through it show up in this job.
    return m_args;
  }

  @Override
  public Integer getPriority() {
    return m_priority;
  }

  @Override
  public String getCreatedOnWorker() {

    return m_createdOnWorker;
  }

  @Override
  public String getProcessedOnWorker() {
    return m_processedOnWorker;
  }

  @Override
  public Integer getSiteId() {
    return m_siteId;
  }

  @Override
  public String getLanguage() {
    return m_language;
  }

  @Override
  public String getLocale() {
    return m_locale;
  }

  @Override
  public String getBackgrounderId() {
    return m_backgrounderId;
  }

  @Override
  public Integer getSerialCollectionId() {
    return m_serialCollectionId;
  }

  @Override
  public Integer getCorrelationId() {
    return m_correlationId;
  }

  @Override
  public String getLink() {
    return m_link;
  }

  @Override
  public Integer getAttemptsRemaining() {
    return m_attemptsRemaining;
  }

  @Override
  public Date getCreatedAt() {
    // Set on every built job, either from the builder or at build time.
    return m_createdAt;
  }

  @Override
  public Date getUpdatedAt() {
    return m_updatedAt;
  }

  @Override
  public Long getJobRank() {
    return m_jobRank;
  }

  @Override
  public Integer getLockVersion() {
    // Backed by m_version. Copying a job into a builder carries this value over unchanged.
    return m_version;
  }

  @Override
  public boolean isOverflow() {
    // Used as a precondition by BackgroundJobHelper.getTotalTimeInOverflowQueue, which needs a
    // promoted job.
    return m_overflow;
  }

  @Override
  public Integer getQueueId() {
    return m_queueId;
  }

  @Override
  public Integer getTaskId() {
    return m_taskId;
  }

  @Override
  public Integer getCreatorId() {
    return m_creatorId;
  }

  @Override
  public Boolean isRunNow() {
    return m_runNow;
  }

  /**
   * Builder for background job.
   */
  @SuppressWarnings("unchecked")
  public static class BackgroundJobBuilder{
    
    /**
     * Stays null for the params and type constructors until setId is called. Its nullness decides
     * whether build() makes up a luid.
     */
    private Integer m_id;
    
    private UUID m_luid;
    
    private BackgroundJobType m_jobType;
    
    private String m_jobTypeStr;
    
    private Integer m_progress;
    
    private String m_title;
    
    private String m_subtitle; 
    
    private Integer m_priority;
    
    private String m_createdOnWorker;
    
    private String m_processedOnWorker;
    
    private Integer m_siteId;
    
    private List<Object> m_args;
    
    private String m_language;

    private String m_locale;

    private FinishCode m_finishCode;

    private String m_backgrounderId;
    
    private String m_notes;
    
    /**
     * Once this is non-null, setCreatedAt accepts only an equal date and throws for any other.
     */
    private Date m_createdAt;
    
    private Date m_promotedAt;
    
    private Date m_updatedAt;
    
    private Date m_startedAt;
    
    private Date m_completedAt;
    
    private Integer m_serialCollectionId;
    
    private String m_link;

    private Integer m_correlationId;
    
    private Integer m_attemptsRemaining;

    private Long m_jobRank;

    private Integer m_version;

    private boolean m_overflow;

    private Integer m_queueId;

    private Integer m_taskId;

    private Integer m_creatorId;

    private Boolean m_runNow;

    /**
     * Load builder with all attributes from the job.
     * @param job the job to copy
     */
    public BackgroundJobBuilder(IBackgroundJob job){
      // Copies every field of the source job, including its id, luid, lock version and createdAt,
      // so the built result stands for the same stored job.
      Preconditions.checkNotNull(job, "job must not be null");
      m_id = job.getId();
      m_luid = job.getLuidUUID();
      m_jobType = job.getJobType();
      m_jobTypeStr = job.getJobTypeStr();
      m_progress = job.getProgress();
      m_title = job.getTitle();
      m_subtitle = job.getSubtitle();
      m_priority = job.getPriority();
      m_createdOnWorker = job.getCreatedOnWorker();
      m_processedOnWorker = job.getProcessedOnWorker();
      m_siteId = job.getSiteId();
      // The arguments are copied into a new LinkedList, so appending to the builder's list leaves
      // the source job's list alone.
      m_args = (job.getArgs() == null) ? null : new LinkedList(job.getArgs());
      m_language = job.getLanguage();
      m_locale = job.getLocale();
      m_finishCode = job.getFinishCode();
      m_backgrounderId = job.getBackgrounderId();
      m_notes = job.getNotes();
      m_promotedAt = job.getPromotedAt();
      m_createdAt = job.getCreatedAt();
      m_updatedAt = job.getUpdatedAt();

      // Only the started and completed dates get fresh Date objects here. The other dates are held
      // by reference until build() copies them.
      m_startedAt = (job.getStartedAt() == null) ? null : Date.from(job.getStartedAt().toInstant());
      m_completedAt = (job.getCompletedAt() == null) ? null : Date.from(job.getCompletedAt().toInstant());

      m_serialCollectionId = job.getSerialCollectionId();
      m_link = job.getLink();
      m_correlationId = job.getCorrelationId();
      m_attemptsRemaining = job.getAttemptsRemaining();
      m_jobRank = job.getJobRank();
      m_version = job.getLockVersion();
      m_overflow = job.isOverflow();
      m_queueId = job.getQueueId();
      m_taskId = job.getTaskId();
      m_creatorId = job.getCreatorId();
      m_runNow = job.isRunNow();
    }

    /**
     * Load builder from job params. This is used when creating new jobs.
     * @param jobParams params to create bg job from
     */
    public BackgroundJobBuilder(BackgroundJobParams jobParams) {
      // This is for a new job, so id, luid, lock version, rank and createdAt stay null. build()
      // then stamps createdAt with the current time and gives the job a luid.
      Preconditions.checkNotNull(jobParams, "jobparams must not be null");

      BackgroundJobType backgroundJobType = jobParams.getJobType();
      // A missing type fails with NullPointerException before any field is set.
      Preconditions.checkNotNull(backgroundJobType, "backgroundJobType must not be null");
      m_jobType = backgroundJobType;
      m_jobTypeStr = backgroundJobType.getJobType();
      m_args = (jobParams.getArgs() == null) ? null : new LinkedList(jobParams.getArgs());
      m_title = jobParams.getTitle();
      m_subtitle = jobParams.getSubtitle();
      m_siteId = jobParams.getSiteId();
      m_correlationId = jobParams.getCorrelationId();
      m_creatorId = jobParams.getCreatorId();
      m_serialCollectionId = jobParams.getSerialCollectionId();
      m_taskId = jobParams.getTaskId();
      m_language = jobParams.getLanguageCode();
      m_locale = jobParams.getLocaleCode();
      m_runNow = jobParams.isRunNow();
      // Runs only for a non-null priority. It checks the JobConstants range and throws
      // IllegalArgumentException when the value falls outside it.
      if (jobParams.getPriority() != null) {
        setPriority(jobParams.getPriority());
      }
      // Writes the same value again, or null when the params carry no priority. Unlike the type
      // constructor, this path does not fall back to the type's default priority.
      m_priority = jobParams.getPriority();
    }

    public BackgroundJobBuilder(BackgroundJobType jobType) {
      Preconditions.checkNotNull(jobType, "jobType can't be null");
      m_jobType = jobType;
      m_jobTypeStr = jobType.getJobType();
      // The type's default priority is taken as is, without the range check that setPriority
      // applies.
      m_priority = jobType.getDefaultPriority();
    }

    /**
     * Set title
     */
    public BackgroundJobBuilder setTitle(String title) {
      m_title = title;
      return this;
    }

    /**
     * Set subtitle
     */
    public BackgroundJobBuilder setSubtitle(String subtitle) {
      m_subtitle = subtitle;
      return this;
    }

    /**
     * Set priority
     */
    public BackgroundJobBuilder setPriority(int priority) {
      // The range is inclusive, from BG_HIGHEST_PRIORITY up to BG_LOWEST_PRIORITY. A value outside
      // it throws IllegalArgumentException and leaves m_priority unchanged.
      Preconditions.checkArgument(priority >= JobConstants.BG_HIGHEST_PRIORITY && priority <= JobConstants.BG_LOWEST_PRIORITY, "Invalid priority: " + priority);
      m_priority = priority;
      return this;
    }

    /**
     * Set the language code on the job.
     */
    public BackgroundJobBuilder setLanguageCode(LanguageCode languageCode) {
      // Passing null clears the language rather than keeping the old one. setLocaleCode treats
      // null the same way.
      m_language = languageCode == null ? null : languageCode.getCode();
      return this;
    }

    public BackgroundJobBuilder setLocaleCode(LocaleCode localeCode) {
      m_locale = localeCode == null ? null : localeCode.getCode();
      return this;
    }

    /**
     * Set the serialCollectionId
     */
    public BackgroundJobBuilder setSerialCollectionId(int serialCollectionId) {
      // Takes a primitive, so this setter cannot clear the id back to null. setSiteId, setProgress
      // and setJobRank are the same.
      m_serialCollectionId = serialCollectionId;
      return this;
    }

    /**
     * Set the siteId
     */
    public BackgroundJobBuilder setSiteId(int siteId) {
      m_siteId = siteId;
      return this;
    }

    /**
     * Set the promotion date time
     */
    public BackgroundJobBuilder setPromotedAt(Date promotedAt) {
      m_promotedAt = promotedAt;
      return this;
    }
    
    /**
     * Set the completion date time
     */
    public BackgroundJobBuilder setCompletedAt(Date completedAt) {
      m_completedAt = completedAt;
      return this;
    }

    /**
     * Set the updatedAt date time
     */
    public BackgroundJobBuilder setUpdatedAt(Date updatedAt) {
      m_updatedAt = updatedAt;
      return this;
    }

    /**
     * Set the progress
     */
    public BackgroundJobBuilder setProgress(int progress) {
      m_progress = progress;
      return this;
    }

    /**
     * set all job arguments
     */
    public BackgroundJobBuilder setArgs(Object... args) {
      // A null array leaves the existing arguments untouched, while a call with no arguments
      // stores an empty list. For example, setArgs("Datasource", 42) stores a two-element list.
      if (args != null) {
        m_args = new LinkedList<>(Arrays.asList(args));
      }
      return this;
    }

    /**
     * set the correlation ID
     */
    public BackgroundJobBuilder setCorrelationId(Integer correlationId) {
      m_correlationId = correlationId;
      return this;
    }

    public BackgroundJobBuilder setOverflow(boolean overflow) {
      m_overflow = overflow;
      return this;
    }

    public BackgroundJobBuilder setQueueId(Integer queueId) {
      m_queueId = queueId;
      return this;
    }

    public BackgroundJobBuilder setTaskId(Integer taskId) {
      m_taskId = taskId;
      return this;
    }

    public BackgroundJobBuilder setCreatorId(Integer creatorId) {
      m_creatorId = creatorId;
      return this;
    }

    public IBackgroundJob build() {
      BackgroundJob job = new BackgroundJob();
      job.m_id = m_id;
      // A new job (no id yet) without a luid gets its own, which it keeps when it is stored.
      job.m_luid = (m_luid == null && m_id == null) ? UUID.randomUUID() : m_luid;
      job.m_jobType = m_jobType;
      job.m_jobTypeStr = m_jobTypeStr;
      // The name is always derived from the type, so any name on a copied source job is not
      // carried over.
      job.m_jobName = m_jobType == null ? null : m_jobType.getJobName();
      job.m_progress = m_progress;
      job.m_title = m_title;
      job.m_subtitle = m_subtitle;
      job.m_priority = m_priority;
      job.m_createdOnWorker = m_createdOnWorker;
      job.m_processedOnWorker = m_processedOnWorker;
      job.m_siteId = m_siteId;
      // The list is copied again here, so one builder can build several jobs that do not share a
      // list.
      job.m_args = (m_args == null) ? null : new LinkedList(m_args);
      job.m_language = m_language;
      job.m_locale = m_locale;
      job.m_finishCode = m_finishCode;
      job.m_backgrounderId = m_backgrounderId;
      job.m_notes = m_notes;
      // A null createdAt becomes the build time. A held date is copied into a new Date object.
      job.m_createdAt = (m_createdAt == null) ? new Date() : Date.from(m_createdAt.toInstant());
      job.m_promotedAt = (m_promotedAt == null) ? null : Date.from(m_promotedAt.toInstant());
      job.m_updatedAt = (m_updatedAt == null) ? null : Date.from(m_updatedAt.toInstant());
      job.m_startedAt = (m_startedAt == null) ? null : Date.from(m_startedAt.toInstant());
      job.m_completedAt = (m_completedAt == null) ? null : Date.from(m_completedAt.toInstant());
      job.m_serialCollectionId = m_serialCollectionId;
      job.m_link = m_link;
      job.m_correlationId = m_correlationId;
      job.m_attemptsRemaining = m_attemptsRemaining;
      job.m_version = m_version;
      job.m_jobRank = m_jobRank;
      job.m_overflow = m_overflow;
      job.m_queueId = m_queueId;
      job.m_taskId = m_taskId;
      job.m_creatorId = m_creatorId;
      job.m_runNow = m_runNow;

      return job;
    }

    /**
     * Set the started at date time
     */
    public BackgroundJobBuilder setStartedAt(Date startedAt) {
      m_startedAt = startedAt;
      return this;
    }

    /**
     * Set the processed on worker
     */
    public BackgroundJobBuilder setProcessedOnWorker(String processedOnWorker) {
      m_processedOnWorker = processedOnWorker;
      return this;
    }

    /**
     * Set backgrounderId
     */
    public BackgroundJobBuilder setBackgrounderId(String backgrounderId) {

      m_backgrounderId = backgrounderId;
      return this;
    }

    /**
     * Append a note to the Notes field
     */
    public BackgroundJobBuilder addNote(String note) {
      // Notes become an empty string even when the note passed in is null, so a job whose notes
      // were null ends up with "".
      if (m_notes == null) {
        m_notes = "";
      }

      if(note != null){
        // Each note is followed by a newline. For example, calling addNote("b") on "a\n" gives
        // "a\nb\n".
        m_notes = m_notes.concat(note + "\n");
      }
      return this;
    }
    
    /**
     * Set id
     */
    public BackgroundJobBuilder setId(Integer id) {
      m_id = id;
      return this;
    }

    /**
     * Set luid.
     */
    public BackgroundJobBuilder setLuid(UUID luidUUID){
      m_luid = luidUUID;
      return this;
    }

    /**
     * Set createdOnWorker
     */
    public BackgroundJobBuilder setCreatedOnWorker(String createdOnWorker) {
      m_createdOnWorker = createdOnWorker;
      return this;
    }

    /**
     * Set the finish code
     */
    public BackgroundJobBuilder setFinishCode(FinishCode code) {
      m_finishCode = code;
      return this;
    }

    /**
     * Set the created at date time
     * @param createdAt the create at time
     * @return the builder
     */
    public BackgroundJobBuilder setCreatedAt(Date createdAt) {
      // only allow setting as same value once it is set
      if (m_createdAt != null && !createdAt.equals(m_createdAt)) {
        // Reached only when a different createdAt is already held, as on a builder copied from an
        // existing job. Setting an equal date passes through quietly.
        ServerStatusInfo statusInfo = new ServerStatusInfo(new TableauErrorCode(1214751265), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN);
        throw new TableauRuntimeException("attempting to overwrite createdAt", statusInfo);
      }
      m_createdAt = createdAt;
      return this;
    }

    /**
     * Set notes
     * @param notes the notes
     * @return the builder
     */
    public BackgroundJobBuilder setNotes(String notes) {
      m_notes = notes;
      return this;
    }

    /**
     * set job rank
     * @param jobRank the rank of the job
     * @return the builder
     */
    public BackgroundJobBuilder setJobRank(long jobRank) {
      // The long is boxed, so once set, the rank stays non-null.
      m_jobRank = jobRank;
      return this;
    }

    /**
     * Null is accepted and kept, and build() copies it as is.
     */
    public BackgroundJobBuilder setRunNow(Boolean runNow){
        m_runNow = runNow;
        return this;
    }
  }
}
