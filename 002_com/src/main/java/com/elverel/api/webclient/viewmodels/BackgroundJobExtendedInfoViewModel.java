/*
 * Holds extra details about one background job for a response: a luid fixed at construction, plus
 * optional task, schedule, content, user, site and linked-task fields. Each setter assigns one
 * public field and returns the same instance, so a caller can build the model in one chained
 * expression, e.g. new BackgroundJobExtendedInfoViewModel(luid).setTaskType(t).setSiteName(s). Any
 * field that is never set stays null.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.backgroundjobs.ITask;

/**
 * An additional view model for a background job, which contains
 * extended information
 */
public class BackgroundJobExtendedInfoViewModel {
    /**
     * The only final field; every other field can also be reassigned directly because it is
     * public.
     */
    public final String luid;
    public ITask.TaskType taskType;
    public String projectName;
    public String scheduleName;
    public ScheduleViewModel schedule;
    public String contentName;
    public String contentId;
    public String associatedUserName;
    public String jobCreatorName;
    public String siteName;

    /**
     * These are boxed, so they stay null unless set, which keeps an absent value distinct from
     * zero.
     */
    public Integer linkedTaskStepNumber;
    public Integer linkedTaskId;
    public Integer linkedTaskTotalSteps;

    public BackgroundJobExtendedInfoViewModel(String luid) {
        this.luid = luid;
    }

    public BackgroundJobExtendedInfoViewModel setTaskType(ITask.TaskType taskType) {
        this.taskType = taskType;
        return this;
    }

    public BackgroundJobExtendedInfoViewModel setProjectName(String projectName) {
        this.projectName = projectName;
        return this;
    }

    public BackgroundJobExtendedInfoViewModel setScheduleName(String scheduleName) {
        this.scheduleName = scheduleName;
        return this;
    }

    public BackgroundJobExtendedInfoViewModel setSchedule(ScheduleViewModel schedule) {
        this.schedule = schedule;
        return this;
    }

    public BackgroundJobExtendedInfoViewModel setContentName(String contentName) {
        this.contentName = contentName;
        return this;
    }

    public BackgroundJobExtendedInfoViewModel setContentId(String contentId) {
        this.contentId = contentId;
        return this;
    }

    public BackgroundJobExtendedInfoViewModel setAssociatedUserName(String associatedUserName) {
        this.associatedUserName = associatedUserName;
        return this;
    }

    public BackgroundJobExtendedInfoViewModel setJobCreatorName(String jobCreatorName) {
        this.jobCreatorName = jobCreatorName;
        return this;
    }

    public BackgroundJobExtendedInfoViewModel setSiteName(String siteName) {
        this.siteName = siteName;
        return this;
    }

    /**
     * Stores the step number as given; nothing here relates it to linkedTaskTotalSteps or
     * linkedTaskId.
     */
    public BackgroundJobExtendedInfoViewModel setLinkedTaskStepNumber(Integer stepNumber) {
        this.linkedTaskStepNumber = stepNumber;
        return this;
    }

    public BackgroundJobExtendedInfoViewModel setLinkedTaskId(Integer linkedTaskId) {
        this.linkedTaskId = linkedTaskId;
        return this;
    }

    public BackgroundJobExtendedInfoViewModel setLinkedTaskTotalSteps(Integer totalSteps) {
        this.linkedTaskTotalSteps = totalSteps;
        return this;
    }
}
