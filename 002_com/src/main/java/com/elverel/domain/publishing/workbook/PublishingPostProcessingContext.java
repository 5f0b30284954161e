package com.elverel.domain.publishing.workbook;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The Context does the bookkeeping for Post Processing tasks.
 * Post Processing tasks can be added to it at any time before they are processed.
 */
public class PublishingPostProcessingContext implements IPublishingPostProcessingContext {

    /**
     * Selects which task list a handler run drains. Any value other than SUCCESS or FAILURE maps
     * to the always list.
     */
    enum PostProcessingCategory {
        SUCCESS,
        FAILURE,
        ALWAYS
    }

    /**
     * Worker that handles an individual task for Post Processor.
     */
    static final class PostProcessTask implements Runnable {
        // The name of the task
        private final String m_name;

        // The task to run
        private final Runnable m_task;

        private PostProcessTask(final String taskName, final Runnable task) {
            m_name = Objects.requireNonNull(taskName);
            m_task = Objects.requireNonNull(task);
        }

        /**
         * The runnable's class name becomes the task label in failure logs. A null task fails here
         * on getClass before requireNonNull is reached.
         */
        private PostProcessTask(final Runnable task) {
            this(task.getClass().getName(), task);
        }

        @Override
        public void run() {
            m_task.run();
        }

        String getTaskName() {
            return m_name;
        }
    }

    // Mutable lists because tasks could be added later
    private final List<PostProcessTask> m_tasksOnSuccess = new ArrayList<>();
    private final List<PostProcessTask> m_tasksOnFailure = new ArrayList<>();
    private final List<PostProcessTask> m_tasksAlways = new ArrayList<>();

    @Override
    public void doOnSuccess(final Runnable  run) {
        m_tasksOnSuccess.add(new PublishingPostProcessingContext.PostProcessTask(run));
    }

    @Override
    public void doOnFailure(final Runnable  run) {
        m_tasksOnFailure.add(new PostProcessTask(run));
    }

    @Override
    public void doAlways(final Runnable run) {
        m_tasksAlways.add(new PostProcessTask(run));
    }

    // Returns post processing tasks list
    protected List<PostProcessTask> getPostProcessingSteps(PostProcessingCategory category) {
        // Returns the live list, not a copy, so tasks registered later are still seen. A null
        // category throws from the switch.
        switch (category) {
            case SUCCESS: return m_tasksOnSuccess;
            case FAILURE: return m_tasksOnFailure;
        }
        return m_tasksAlways;
    }
}
