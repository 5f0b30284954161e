/*
 * Wraps a service identity and the exception reported for it into a report, and carries that
 * report as the payload of a record-changed event. The report's equals and hashCode both draw on
 * the identity and the exception, and Exception does not override equals, so the exception part
 * matches only the same object.
 */
package com.elverel.tabadmin.agent.status.events;

import com.google.common.base.Objects;
import com.elverel.service.ServiceIdentity;
import com.elverel.tabadmin.agent.core.events.RecordChangedEvent;

public class ServiceErrorMessageUpdateEvent extends RecordChangedEvent<ServiceErrorMessageUpdateEvent.ServiceErrorMessageUpdateReport> {

    public ServiceErrorMessageUpdateEvent(final ServiceIdentity id, final Exception error) {
        super(new ServiceErrorMessageUpdateReport(id, error), false);
    }

    public static class ServiceErrorMessageUpdateReport {
        private Exception m_exception;
        private ServiceIdentity m_identity;

        ServiceErrorMessageUpdateReport(ServiceIdentity id, Exception exception) {
            m_identity = id;
            m_exception = exception;
        }

        public Exception getException() {
            return m_exception;
        }

        /**
         * Replaces the stored exception, a field that equals and hashCode read, so a report
         * changed while held in a hash-based collection is no longer found under its old hash.
         */
        public void setErrorMessage(Exception error) {
            m_exception = error;
        }

        public ServiceIdentity getIdentity() {
            return m_identity;
        }

        public void setIdentity(ServiceIdentity identity) {
            m_identity = identity;
        }

        @Override
        public boolean equals(final Object obj) {
            if (obj == null) {
                return false;
            }
            // Requires the exact same class, so a subclass instance never equals a base report
            // even when its fields match.
            if (obj.getClass() != getClass()) {
                return false;
            }
            final ServiceErrorMessageUpdateReport record = (ServiceErrorMessageUpdateReport) obj;
            return Objects.equal(m_identity, record.m_identity)
                    && Objects.equal(m_exception, record.m_exception);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(m_identity, m_exception);
        }
    }
}
