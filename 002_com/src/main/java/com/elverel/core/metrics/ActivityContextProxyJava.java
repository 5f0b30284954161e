package com.elverel.core.metrics;

import com.elverel.art.ActivityContext;
import com.elverel.art.IActivityContextProxy;
import com.elverel.nativeapi.dll.ActivityContextProxy;
import com.elverel.nativeapi.dll.TStringMap;

import java.util.Map;

/**
 * Java proxy for native activity contexts. Metric scopes and activities use these
 * proxies to pass information to native code
 */
class ActivityContextProxyJava implements IActivityContextProxy {

    private ActivityContextProxy m_activityContextProxy;

    /**
     * Constructor
     *
     * @param name {@link String}
     * @param currentContext {@link ActivityContext} of parent of current activity scope
     * @param activityAttributes to add to activity attributes
     */
    public ActivityContextProxyJava(String name, ActivityContext currentContext, Map<String, String> activityAttributes) {
        // Fill in context attributes
        Map<String,String> contextAttributes = currentContext.getAttributes();
        // The four keys below are written into the map returned by getAttributes(), replacing any
        // entries already stored under the same names. Depth is turned into a string because the
        // map holds only string values.
        contextAttributes.put("__root__", currentContext.getTraceId());
        contextAttributes.put("sponsorId", currentContext.getSponsorId());
        contextAttributes.put("depth", Integer.toString(currentContext.getDepth()));
        contextAttributes.put("activityId", currentContext.getActivityId());
        
        
        // Convert attributes to TStringMap type for interop
        TStringMap activityAttrs = convertToTStringMap(activityAttributes);
        TStringMap contextAttrs = convertToTStringMap(contextAttributes);

        // The native proxy is built only after both maps are fully filled, so it receives the
        // trace, sponsor, depth and activity entries from the start.
        m_activityContextProxy = new ActivityContextProxy(name, activityAttrs, contextAttrs);
    }

    /**
     * Update the current activity scope attributes
     * @param activityAttributes attributes for this activity scope
     */
    @Override
    public void putActivityAttributes(Map<String,String> activityAttributes) {
        // Every update builds a fresh TStringMap, so entries in one call never carry into the
        // next.
        TStringMap activityAttrs = convertToTStringMap(activityAttributes);
        m_activityContextProxy.PutActivityAttributes(activityAttrs);
    }

    /**
     * Update the current context attributes
     * @param contextAttributes to update our context attributes with
     */
    @Override
    public void putContextAttributes(Map<String,String> contextAttributes) {
        TStringMap contextAttrs = convertToTStringMap(contextAttributes);
        m_activityContextProxy.PutContextAttributes(contextAttrs);
    }

    /**
     * Close activity context proxy with failure
     * @param returnKey {@link String} return key of the failure
     * @param resultValues {@link Map} of meta-data values specific to this failure instance
     */
    @Override
    public void fail(String returnKey, Map<String,String> resultValues){
        TStringMap results = convertToTStringMap(resultValues);
        m_activityContextProxy.Fail(returnKey, results);
    }

    /**
     * Indicates an unexpected failure in activity scope
     *
     * @param exceptionTypeName  {@link String} type name of Exception that caused the failure
     * @param exceptionMessage {@link String} message from the Exception that caused the failure
     */
    @Override
    public void failException(String exceptionTypeName, String exceptionMessage){
        m_activityContextProxy.FailException(exceptionTypeName, exceptionMessage);
    }

    /**
     * Cancels the activity
     * @param resultValues {@link Map} of result attributes passed with the cancellation
     */
    @Override
    public void cancel(Map<String,String> resultValues){
        TStringMap results = convertToTStringMap(resultValues);
        m_activityContextProxy.Cancel(results);
    }

    /**
     * Close the activity context
     */
    public void close() {
        m_activityContextProxy.Close();
    }

    /**
     * Attach the current context and activity scope to the calling thread
     */
    public void attachToThread() {
        m_activityContextProxy.AttachToThread();
    }

    /**
     * Detach the current context and activity scope from the calling thread
     */
    public void detachFromThread() {
        m_activityContextProxy.DetachFromThread();
    }

    /**
     * Method to convert from java.util.Map to the com.elverel.nativeapi.dll.TStringMap
     * interop type required by the native bindings
     * @param keyValues map of {@link String} key value pairs need to be transferred to native code
     * @return {@link TStringMap} type for interop
     */
    TStringMap convertToTStringMap(Map<String, String> keyValues) {
        // Convert attributes to TStringMap type for interop
        TStringMap tsm = new TStringMap();
        for (Map.Entry<String, String> entry : keyValues.entrySet()) {
            tsm.set(entry.getKey(), entry.getValue());
        }
        return tsm;
    }
}
