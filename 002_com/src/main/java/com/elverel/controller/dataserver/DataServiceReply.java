/*
 * Wraps the outcome of a data service call as either a DataServerSuccess or a DataServiceFailure,
 * and instances can only be built through the success and failure factories. Callers test
 * isSuccess or isFailure and then read the matching side, or they pass one handler per side to
 * consume. getHttpResponseCode reads the code from whichever side is set.
 */
package com.elverel.controller.dataserver;

import java.util.NoSuchElementException;
import java.util.function.Consumer;

public final class DataServiceReply {
    private final DataServiceFailure m_failureValue;

    private final DataServerSuccess m_successValue;

    private DataServiceReply(DataServiceFailure valueFailure, DataServerSuccess valueSuccess) {
        // Each factory passes null for the other side, so a null argument to either factory throws
        // here, and every instance holds exactly one non-null side.
        if (valueFailure == null && valueSuccess == null) {
            throw new IllegalArgumentException("The value must not be null.");
        }

        this.m_failureValue = valueFailure;
        this.m_successValue = valueSuccess;
    }

    public static DataServiceReply success(DataServerSuccess value) {
        return new DataServiceReply(null, value);
    }

    public static DataServiceReply failure(DataServiceFailure value) {
        return new DataServiceReply(value, null);
    }

    public boolean isSuccess() {
        return m_successValue != null;
    }

    public boolean isFailure() {
        return m_failureValue != null;
    }

    public DataServerSuccess getSuccess() {
        if (this.isSuccess()) {
            return m_successValue;
        }
        throw new NoSuchElementException("Not a success-typed instance.");
    }

    public DataServiceFailure getFailure() {
        // This tests !isSuccess rather than isFailure, and because exactly one side is set, the
        // two checks agree.
        if (!this.isSuccess()) {
            return m_failureValue;
        }
        throw new NoSuchElementException("Not a failure-typed instance.");
    }

    public int getHttpResponseCode() {
        return (this.isSuccess() ? m_successValue.getHttpResponseCode()
                : m_failureValue.getHttpResponseCode());
    }

    /**
     * Applies the appropriate action to the corresponding result path
     * @param failureAct A consumer that handles the failure-typed instance. Cannot be null.
     * @param successAct A consumer that handles the success-typed instance. Cannot be null.
     */
    public void consume(Consumer<DataServiceFailure> failureAct, Consumer<DataServerSuccess> successAct) {
        // The choice depends only on the success side, and only one of the two consumers is ever
        // called.
        if (this.isSuccess()) {
            successAct.accept(this.m_successValue);
        } else {
            failureAct.accept(this.m_failureValue);
        }
    }
}
