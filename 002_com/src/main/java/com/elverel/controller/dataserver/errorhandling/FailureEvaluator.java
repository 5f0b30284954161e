/*
 * Wraps a data service failure in an evaluation object that answers whether the failure affects
 * the session.
 */
package com.elverel.controller.dataserver.errorhandling;

import com.elverel.controller.dataserver.DataServiceFailure;
import com.elverel.server.status.reporting.HttpStatusCode;

import java.util.Objects;

import org.springframework.stereotype.Component;

@Component
public class FailureEvaluator {

    public FailureEvaluation evaluateFailure(DataServiceFailure failure) {
        return new FailureEvaluation(failure);
    }

    public class FailureEvaluation {

        private final DataServiceFailure m_failure;

        /**
         * Rejects a null failure at once with a NullPointerException, so the checks below need no
         * null guard.
         */
        protected FailureEvaluation(DataServiceFailure failure) {
            this.m_failure = Objects.requireNonNull(failure, "DataServiceFailure must not be null");
        }

        /**
         * Returns true only when the failure's HTTP response code equals the SC_GONE code; any
         * other code yields false.
         */
        public boolean invalidatesSession() {
            boolean result = false;
            if (m_failure.getHttpResponseCode() == HttpStatusCode.SC_GONE.getCode()) {
                result = true;
            }
            return result;
        }
    }
}
