/*
 * Feeds each line straight into the caller's own list, which is held, not copied, so lines show up
 * there as they arrive.
 */
package com.elverel.exec;

import java.util.List;

/**
 * Adds each line to a list.
 */
public class ListSinkProcessor implements ILineProcessor
{
    private final List<String> m_lines;

    public ListSinkProcessor(List<String> lines)
    {
        m_lines = lines;
    }

    @Override
    public synchronized void processLine(String line)
    {
        m_lines.add(line);
    }

    @Override
    public void close()
    {
    }
}
