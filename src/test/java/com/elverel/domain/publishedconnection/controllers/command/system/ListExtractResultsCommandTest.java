/*
 * Registers the command in a bare Spring context and checks that two lookups give distinct
 * instances, which holds only if the class declares a scope other than singleton.
 */
package com.elverel.domain.publishedconnection.controllers.command.system;

import static org.junit.jupiter.api.Assertions.assertNotSame;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/** Each list request gets its own command, so two requests never share a result stream. */
class ListExtractResultsCommandTest {

    @Test
    void eachRequestGetsItsOwnCommand() {
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
            // All three dependencies are null, so only the scope is checked; the supplier runs for
            // each new instance.
            context.registerBean(ListExtractResultsCommand.class, () -> new ListExtractResultsCommand(null, null, null));
            context.refresh();

            assertNotSame(context.getBean(ListExtractResultsCommand.class),
                context.getBean(ListExtractResultsCommand.class));
        }
    }
}
