package com.elverel.exec;

/**
 * Appends each line, followed by a newline, to a StringBuilder.
 */
public class StringSinkProcessor implements ILineProcessor
{
    private final StringBuilder m_builder;

    public StringSinkProcessor(StringBuilder builder)
    {
        this(builder, true);
    }

    /**
     * @param append false to clear what the builder holds before the output is added
     */
    public StringSinkProcessor(StringBuilder builder, boolean append)
    {
        m_builder = builder;
        if (!append)
        {
            m_builder.setLength(0);
        }
    }

    @Override
    public synchronized void processLine(String line)
    {
        m_builder.append(line).append('\n');
    }

    @Override
    public void close()
    {
    }

    @Override
    public synchronized String toString()
    {
        return m_builder.toString();
    }
}
