package com.elverel.domain.backgroundjobs.jobargs;

import java.util.LinkedList;
import java.util.List;

public class WorkerJobArgumentsMarshaller
{
    /**
     * Insertion order is the argument order. Null values are kept, so optional slots keep their
     * position.
     */
    private final List<Object> m_arguments = new LinkedList<>();

    /**
     * Adds an argument to the list of arguments to be marshalled
     * @param obj the argument to marshall
     */
    public void add(final Object obj)
    {
        m_arguments.add(obj);
    }

    /**
     *  Take the list of arguments that have been marshalled and return them as a List of Objects.
     */
    List<Object> toList()
    {
        // Returns the live list, not a copy, so later add calls show through.
        return m_arguments;
    }
}
