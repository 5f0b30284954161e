/*
 * Reads a background task's id and positional arguments, exposing the argument at index 5 as a
 * list of ids and the one at index 6 as a string.
 */
package com.elverel.api.webclient.viewmodels;

import com.elverel.domain.backgroundjobs.ITask;

import java.util.Arrays;
import java.util.List;

public class ExtractServiceTaskViewModel
{
    private final ITask m_task;
    final List<Object> m_args;

    public ExtractServiceTaskViewModel(ITask task)
    {
        m_task = task;
        m_args = task.getArgs();
        // This check runs only when assertions are enabled. Without it, a task with fewer
        // arguments fails later with IndexOutOfBoundsException in the getters.
        assert(m_args.size() == 7);
    }

    public String getId()
    {
        return Integer.toString(m_task.getId());
    }

    public List<String> getStartingItemIds()
    {
        // A value "3<7<9" yields ["3", "7", "9"]. split takes a regex, and "<" has no special
        // meaning there.
        return Arrays.asList(m_args.get(5).toString().split(FIELD_DELIMITER));
    }

    public String getTransactionLevel()
    {
        return m_args.get(6).toString();
    }

    private static final String FIELD_DELIMITER = "<";
}
