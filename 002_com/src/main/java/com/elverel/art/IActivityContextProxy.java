package com.elverel.art;

import java.util.Map;

/**
 * The twin of an activity in another tracing system (a native one, for example): every change of
 * the activity is passed on to it.
 */
public interface IActivityContextProxy
{
    void putActivityAttributes(Map<String, String> activityAttributes);

    void putContextAttributes(Map<String, String> contextAttributes);

    void fail(String returnKey, Map<String, String> resultValues);

    void failException(String exceptionTypeName, String exceptionMessage);

    void cancel(Map<String, String> resultValues);

    void close();

    void attachToThread();

    void detachFromThread();
}
