/*
 * Drives AbstractOperationRunner with a scripted list of operations and records what the runner
 * asks of each. One test checks that a revertable run unwinds its performed operations in reverse
 * after a failure. The other checks that a dependency on an unsuccessful operation is skipped and
 * that a non-revertable run reverts nothing. Both write to a shared events list in call order.
 */
package com.elverel.installer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elverel.tabadmin.agent.util.configuration.IConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

class AbstractOperationRunnerTest {

    /**
     * A revertable installer whose third operation fails: the later operation never runs, the
     * failure is rethrown, and the failed operation and every earlier one are reverted, newest
     * first, even when one revert fails.
     */
    @Test
    void aFailedOperationRollsBackItselfAndEveryEarlierOneInReverse() {
        List<String> events = new ArrayList<>();
        RuntimeException failure = new RuntimeException("disk full");
        // Trace: a and b perform, c throws, d never starts. c, b and a are then reverted in that
        // order, and b's revert throwing does not stop a's revert.
        Runner runner = new Runner(Arrays.asList(
                new Step("a", events, null, false),
                new Step("b", events, null, true),
                new Step("c", events, failure, false),
                new Step("d", events, null, false)));
        // The runner logs through this static field, so it is assigned before each run.
        AbstractOperationRunner.s_logger = LoggerFactory.getLogger(Runner.class);

        RuntimeException thrown = assertThrows(RuntimeException.class,
                () -> runner.run(IConfiguration.getIConfigurationFromProperties(new Properties())));

        assertSame(failure, thrown);
        assertEquals(Arrays.asList("perform a", "perform b", "perform c", "revert c", "revert b", "revert a"), events);
    }

    /**
     * An operation that depends on one that did not succeed is skipped and the run goes on; a
     * runner that is not revertable rethrows a failure without reverting anything.
     */
    @Test
    void aDependentOfAnUnsuccessfulOperationIsSkippedAndANonRevertableRunnerRevertsNothing() {
        List<String> events = new ArrayList<>();
        Step unsuccessful = new Step("a", events, null, false);
        // a is still performed, as the expected events show. The false flag is what makes the
        // runner skip b, which depends on a.
        unsuccessful.m_wasSuccessful = false;
        RuntimeException failure = new RuntimeException("disk full");
        // The trailing false makes the runner non-revertable, so c's failure is rethrown with no
        // revert events.
        Runner runner = new Runner(Arrays.asList(unsuccessful, new Step("b", events, null, false).dependsOn(unsuccessful),
                new Step("c", events, failure, false)), false);
        AbstractOperationRunner.s_logger = LoggerFactory.getLogger(Runner.class);

        assertSame(failure, assertThrows(RuntimeException.class,
                () -> runner.run(IConfiguration.getIConfigurationFromProperties(new Properties()))));

        assertEquals(Arrays.asList("perform a", "perform c"), events);
    }

    private static final class Runner extends AbstractOperationRunner {
        /**
         * The operations, returned unchanged by getOperations; the runner performs them in this
         * list order.
         */
        private final List<Operation<?>> m_operations;

        Runner(List<Operation<?>> operations) {
            this(operations, true);
        }

        Runner(List<Operation<?>> operations, boolean revertable) {
            m_operations = operations;
            // This inherited flag decides whether a failure triggers reverts.
            m_isRevertableInstaller = revertable;
        }

        /**
         * Left empty because the tests call run directly rather than execute.
         */
        @Override
        public void execute(String[] args) {
        }

        @Override
        protected List<Operation<?>> getOperations() {
            return m_operations;
        }
    }

    /** Records what the runner asks of it; fails its perform or its revert when told to. */
    private static final class Step extends Operation<Void> {
        private final List<String> m_events;
        private final RuntimeException m_performFailure;
        private final boolean m_revertFails;

        Step(String name, List<String> events, RuntimeException performFailure, boolean revertFails) {
            // No owner is passed; the name is what getOperationName returns in the recorded
            // events.
            super(null, name);
            m_events = events;
            m_performFailure = performFailure;
            m_revertFails = revertFails;
            // Each step is given a message key, set before any perform.
            m_beforePerformMessageKey = "step " + name;
        }

        @Override
        public void perform() {
            m_events.add("perform " + getOperationName());
            if (m_performFailure != null) {
                // The same exception instance is thrown, which is what lets the tests use
                // assertSame on what run rethrows.
                throw m_performFailure;
            }
        }

        @Override
        public void revert() {
            m_events.add("revert " + getOperationName());
            // A failing revert is recorded first, so the events list shows that the runner still
            // attempted it.
            if (m_revertFails) {
                throw new IllegalStateException("cannot revert " + getOperationName());
            }
        }
    }
}
