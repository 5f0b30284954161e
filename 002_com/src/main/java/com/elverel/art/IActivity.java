package com.elverel.art;

import java.util.Map;

/**
 * A unit of traced work. Attributes are given as name/value pairs: context attributes pass on to
 * the activities this one sponsors, activity attributes describe this one only. Once finished an
 * activity changes no more.
 */
public interface IActivity
{
    String getName();

    ActivityContext getActivityContext();

    IActivity addContextAttributes(String... keysAndValues);

    IActivity addContextAttributes(Map<String, String> attributes);

    IActivity addActivityAttributes(String... keysAndValues);

    /** Marks the activity failed with a result key and result name/value pairs. */
    void fail(String returnKey, String... resultValues);

    /** Marks the activity failed by the exception. */
    void failException(Throwable exception);

    /** Marks the activity cancelled, with result name/value pairs. */
    void cancel(String... resultValues);

    /** Ends the activity and takes it off the thread it is active on. */
    void finish();

    boolean isFinished();
}
