package com.elverel.maestro.logicalQuery.builder;

import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.LogicalOperator;
import com.elverel.maestro.logicalQuery.instance.Aggregate;
import com.elverel.maestro.logicalQuery.instance.ListOfBindings;

import org.junit.jupiter.api.Test;

/** The aggregate builder as a query reader drives it: children in, one shared instance out. */
class AggregateBuilderTest {

    private static final LogicalOperator INPUT = new LogicalOperator() { };

    @Test
    void equalChildrenInAnyOrderBuildTheSameCachedAggregate() {
        Builder first = new AggregateBuilder();
        first.addChild(new ListOfBindings(1, "measures"));
        first.addChild(new ListOfBindings(2, "groupbys"));
        first.addChild(INPUT);
        Aggregate built = (Aggregate) first.build();

        // The same children in another order: the kind, not the position, says which list is which.
        Builder second = new AggregateBuilder();
        second.addChild(INPUT);
        second.addChild(new ListOfBindings(2, "groupbys"));
        second.addChild(new ListOfBindings(1, "measures"));
        assertSame(built, second.build());

        // Measures and group-bys swapped make another aggregate.
        Builder swapped = new AggregateBuilder();
        swapped.addChild(new ListOfBindings(2, "measures"));
        swapped.addChild(new ListOfBindings(1, "groupbys"));
        swapped.addChild(INPUT);
        assertNotSame(built, swapped.build());
    }

    @Test
    void rejectsAChildThatIsNeitherAnOperatorNorABindingList() {
        Builder builder = new AggregateBuilder();
        Element stranger = new Element() { };

        RuntimeException e = assertThrows(RuntimeException.class, () -> builder.addChild(stranger));
        assertTrue(e.getMessage().startsWith("Unknown child of type "), e.getMessage());
    }
}
