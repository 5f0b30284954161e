/*
 * Fills the runner up to its limit of incomplete operations and checks that one more run is
 * refused with UnsupportedOperationException. It then drains the single-thread executor and checks
 * that only the accepted operations ran.
 */
package com.elverel.db.maintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/**
 * Running the maintenance operations: which of them run.
 */
class OperationRunnerTest {

    @Test
    void aRunRefusedForUncollectedResultsDoesNotRunItsOperation() throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        AtomicInteger ran = new AtomicInteger();
        OperationRunner runner = new OperationRunner(executor);
        for (int i = 0; i < runner.getMaxIncompleteOperations(); i++) {
            runner.run(ran::incrementAndGet);
        }

        // The refused call must not queue its operation, or the final count would exceed the limit
        // by one.
        assertThrows(UnsupportedOperationException.class, () -> runner.run(ran::incrementAndGet));
        // Waiting for termination before reading the counter ensures every accepted increment has
        // happened.
        executor.shutdown();
        executor.awaitTermination(10, TimeUnit.SECONDS);

        assertEquals(runner.getMaxIncompleteOperations(), ran.get());
    }
}
