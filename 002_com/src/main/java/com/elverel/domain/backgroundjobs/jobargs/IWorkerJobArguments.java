package com.elverel.domain.backgroundjobs.jobargs;

import java.util.List;

/**
 * Arguments are positional. The index in the list is what identifies each value, so both methods
 * must use the same order.
 */
public interface IWorkerJobArguments
{
    /**
     * Returns an object which can be serialized to a String and used as arguments for the
     * given worker job.
     */
    List<Object> toArguments();

    /**
     * Constructs an object of this class out of a List of Objects which were deserialized from a String.
     *
     * The order should match what is sent out by toArguments.
     */
    void fromArguments(List<Object> arguments);
}
