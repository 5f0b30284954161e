package com.elverel.utils.logging;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;

/**
 * Collects the data of the structured event of the {@link StructuredLogging} method that runs on
 * the current thread, and logs single structured events.
 */
public final class StructuredLogger
{
    private static final ThreadLocal<Deque<Map<String, Object>>> s_frames = ThreadLocal.withInitial(ArrayDeque::new);

    private StructuredLogger()
    {
    }

    /**
     * Adds key/value pairs to the event of the innermost {@link StructuredLogging} method running on
     * this thread. Outside such a method the data is dropped.
     */
    public static void addData(Object... keysAndValues)
    {
        Map<String, Object> frame = s_frames.get().peek();
        if (frame == null || keysAndValues == null)
        {
            return;
        }
        if (keysAndValues.length % 2 != 0)
        {
            throw new IllegalArgumentException("Keys and values must come in pairs, got " + keysAndValues.length + " arguments");
        }
        for (int i = 0; i < keysAndValues.length; i += 2)
        {
            frame.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
    }

    /** Logs one event at info level. */
    public static void logEvent(Logger logger, String event, Object... keysAndValues)
    {
        if (logger.isInfoEnabled())
        {
            logger.info(StructuredLogMessage.event(event, keysAndValues));
        }
    }

    static Map<String, Object> beginFrame()
    {
        Map<String, Object> frame = new LinkedHashMap<>();
        s_frames.get().push(frame);
        return frame;
    }

    static void endFrame()
    {
        Deque<Map<String, Object>> frames = s_frames.get();
        frames.poll();
        if (frames.isEmpty())
        {
            s_frames.remove();
        }
    }
}
