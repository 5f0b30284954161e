package com.elverel.core.metrics;

import com.elverel.art.ActivityContext;
import com.elverel.art.IActivityContextProxy;
import com.elverel.art.IActivityProxyFactory;

import java.util.Map;

/**
 * This class is tasked to return implementation of java specific activity contexts
 */
public final class ActivityProxyFactory implements IActivityProxyFactory {

    /**
     * Each call builds a new proxy, which reads the parent context's attributes only once, at
     * construction, so later changes to that context do not reach it.
     */
    public IActivityContextProxy createActivityContextProxy(String name, ActivityContext currentContext, Map<String,String> activityAttributes) {
        return new ActivityContextProxyJava(name, currentContext, activityAttributes);
    }
}
