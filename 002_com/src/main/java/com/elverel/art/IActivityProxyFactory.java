package com.elverel.art;

import java.util.Map;

/** Creates the twin of each activity that starts. */
public interface IActivityProxyFactory
{
    IActivityContextProxy createActivityContextProxy(String name, ActivityContext currentContext, Map<String, String> activityAttributes);
}
