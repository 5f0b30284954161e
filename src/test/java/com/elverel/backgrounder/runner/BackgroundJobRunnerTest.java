package com.elverel.backgrounder.runner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elverel.domain.backgroundjobs.BackgroundJobType;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The job types a backgrounder node accepts: backgrounder.restrict_job_types_to or backgrounder.exclude_job_types,
 * as the runner reads them into its job filter.
 */
class BackgroundJobRunnerTest {

    @Test
    void acceptsEveryJobTypeUnlessExactlyOneFilterIsSet() {
        assertTrue(BackgroundJobRunner.parseJobTypeFilterConfiguration("", null).isEmpty());
        assertTrue(BackgroundJobRunner.parseJobTypeFilterConfiguration("RefreshExtracts", "RunFlow").isEmpty());
    }

    @Test
    void readsTheConfiguredTypesAsTheJobTypeStringsTheQueueHolds() {
        assertEquals(List.of(":refresh_extracts", ":increment_extracts", "no_such_job"),
            BackgroundJobRunner.parseJobTypeFilterConfiguration(null, " RefreshExtracts, ,IncrementExtracts,no_such_job"));
    }

    @Test
    void expandsANodeRoleToItsJobTypes() {
        assertEquals(BackgroundJobType.values().length,
            BackgroundJobRunner.parseJobTypeFilterConfiguration("all-jobs", null).size());
    }
}
