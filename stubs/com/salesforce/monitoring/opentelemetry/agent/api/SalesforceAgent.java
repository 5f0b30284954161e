// Stand-in for com.salesforce.monitoring.opentelemetry.agent.api.SalesforceAgent, the API of the
// Salesforce OpenTelemetry java agent, which no served package provides. Without the agent there
// is no transaction to report to; this keeps the calling thread's transaction name, error type and
// custom parameters so they can be read back (current()).
package com.salesforce.monitoring.opentelemetry.agent.api;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class SalesforceAgent {
    private static final ThreadLocal<Transaction> CURRENT = ThreadLocal.withInitial(Transaction::new);

    private SalesforceAgent() {
    }

    /** What has been reported for the calling thread's transaction. */
    public static final class Transaction {
        private String name;
        private String errorType;
        private final Map<String, Object> parameters = new LinkedHashMap<>();

        public String getName() {
            return name;
        }

        public String getErrorType() {
            return errorType;
        }

        public Map<String, Object> getParameters() {
            return Collections.unmodifiableMap(parameters);
        }
    }

    public static Transaction current() {
        return CURRENT.get();
    }

    public static void setTransactionName(String name) {
        CURRENT.get().name = name;
    }

    public static void setTransactionErrorType(String errorType) {
        CURRENT.get().errorType = errorType;
    }

    public static void addCustomParameter(String key, String value) {
        CURRENT.get().parameters.put(key, value);
    }

    public static void addCustomParameter(String key, Number value) {
        CURRENT.get().parameters.put(key, value);
    }

    public static void addCustomParameter(String key, boolean value) {
        CURRENT.get().parameters.put(key, value);
    }
}
