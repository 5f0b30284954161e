/*
 * Keeps a bounded, oldest-first window of lines. processLine, getLines and toString share one
 * lock, so lines fed by reader threads can be read while output still arrives.
 */
package com.elverel.exec;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Keeps the last lines of the output, at most the given number; toString() joins them with the
 * line separator.
 */
public class FixedSizeQueueSinkProcessor implements ILineProcessor
{
    private final int m_maxLines;
    private final Deque<String> m_lines = new ArrayDeque<>();

    public FixedSizeQueueSinkProcessor(int maxLines)
    {
        if (maxLines <= 0)
        {
            throw new IllegalArgumentException("maxLines must be positive: " + maxLines);
        }
        m_maxLines = maxLines;
    }

    @Override
    public synchronized void processLine(String line)
    {
        // Size can reach the bound but never pass it. With a bound of 3 and lines a, b, c, d, the
        // deque ends as b, c, d.
        if (m_lines.size() == m_maxLines)
        {
            m_lines.removeFirst();
        }
        m_lines.addLast(line);
    }

    public synchronized List<String> getLines()
    {
        // Returns a copy, so later lines do not change it.
        return new ArrayList<>(m_lines);
    }

    @Override
    public void close()
    {
    }

    @Override
    public synchronized String toString()
    {
        return String.join(System.lineSeparator(), m_lines);
    }
}
