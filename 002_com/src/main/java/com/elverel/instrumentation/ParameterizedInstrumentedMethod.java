package com.elverel.instrumentation;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Predicate;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;

/**
 *  Metrics Wrapper for an instrumented method that allows
 *  instrumenting methods with runtime determined values by referencing
 *  parameter names in the key pattern.
 *  The limit is 500 different keys in total.
 */
final class ParameterizedInstrumentedMethod implements IMethodMetrics {

    /**
     * Cap on distinct keys for this method. Once reached, keys not yet seen run uninstrumented,
     * while keys already created keep reporting.
     */
    static final int MAX_INSTANCE_COUNT = 500;

    /**  Constructor for ParameterizedInstrumentedMethod
     */
    ParameterizedInstrumentedMethod(
            MethodSignature signature,
            String pattern,
            Class<? extends Predicate<Throwable>> ignoredExceptionsFilterClass) {
        this.signature = signature;
        this.pattern = pattern;
        this.ignoredExceptionsFilterClass = ignoredExceptionsFilterClass;
        // Built once: maps each parameter name to its index in the argument array that computeKey
        // reads.
        this.m_parameterMap = buildParameterMap(this.signature.getParameterNames());
    }

    /**
     * Wrapper method that retrieves the InstrumentedMethod corresponding
     * to the actual runtime value of the specified parameter and instruments it.
     */
    @Override
    public Object instrumentInvocation(ProceedingJoinPoint joinPoint) throws Throwable {
        String dynamicKey = computeKey(pattern, this.m_parameterMap, joinPoint.getArgs());
        IMethodMetrics m = this.getMetrics(dynamicKey);
        // Null only when the key cap is reached; the call still runs, just without metrics.
        if (m == null) {
            return joinPoint.proceed();
        }
        return m.instrumentInvocation(joinPoint);
    }

    /**
     * Each per-key InstrumentedMethod registers itself in getMetrics when first created.
     */
    @Override
    public void registerJmx() {

    }

    private IMethodMetrics getMetrics(String key)
        throws InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        IMethodMetrics m = this.m_parameterizedMethodMap.get(key);
        if (m != null) {
            return m;
        }

        synchronized (this) {
            if (this.m_registeredCount >= MAX_INSTANCE_COUNT) {
                return null;
            }

            IMethodMetrics newValue = new InstrumentedMethod(this.signature, key, this.ignoredExceptionsFilterClass);
            // Two threads may build an instance for the same key. putIfAbsent keeps the first, and
            // only the winner is registered and counted.
            IMethodMetrics preValue = this.m_parameterizedMethodMap.putIfAbsent(key, newValue);
            if (preValue != null) {
                return preValue;
            }

            newValue.registerJmx();
            this.m_registeredCount++;
            return newValue;
        }
    }

	// Parses this pattern and replaces any parameters tagged with matching values found
	// in the specified value map. If there is no matching value for a parameter, it will be output as is
	static String computeKey(
                    String pattern,
                    Map<String, Integer> parameterMap,
                    Object[] values) {
        StringBuilder ret = new StringBuilder();
        char[] chars = pattern.toCharArray();
        int start = 0;
        boolean inside = false;
        // Example: parameters (id, name), arguments (42, "a") and pattern "user.{id}.{x}.{name"
        // give "user.42.{x}.{name". A null argument appends "null".
        for (int i = 0; i < chars.length; i++) {
            // A '{' met while inside does not restart the name, so "{a{b}" looks up "a{b".
            if (inside) {
                if (chars[i] == '}') { // End of parameter
                    String parameterName = pattern.substring(start + 1, i);
                    Integer parameterIdx = parameterMap.get(parameterName);

                    if (parameterIdx == null) {
                        ret.append(chars, start, i - start + 1);
                    } else {
                        ret.append(values[parameterIdx]);
                    }

                    inside = false;
                }
            } else if (chars[i] == '{') {
                inside = true;
                start = i;
            } else {
                ret.append(chars[i]);
            }
        }

        if (inside) {
            ret.append(chars, start, chars.length - start);
        }

        return ret.toString();
    }

    // Builds mapping between method parameter names and their indices
    static Map<String, Integer> buildParameterMap(String[] parameters) {
        Map<String, Integer> ret = new HashMap<String, Integer>();

        for (int i = 0; i < parameters.length; i++) {
            ret.put(parameters[i], i);
        }

        return ret;
    }

    private final MethodSignature signature;
    private final String pattern;
    private final Class<? extends Predicate<Throwable>> ignoredExceptionsFilterClass;

    private final ConcurrentMap<String, IMethodMetrics> m_parameterizedMethodMap = new ConcurrentHashMap<String, IMethodMetrics>();
    private final Map<String, Integer> m_parameterMap;
    private volatile int m_registeredCount;
}
