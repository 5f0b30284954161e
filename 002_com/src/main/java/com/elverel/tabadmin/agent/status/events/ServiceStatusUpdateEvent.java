/*
 * Carries a service's identity and its instance status as a report, delivered as the payload of a
 * record-changed event. The report has no setters, and its equals and hashCode combine both
 * fields, so two reports are equal only when identity and status are both equal; a null field
 * matches only another null.
 */
package com.elverel.tabadmin.agent.status.events;

import com.google.common.base.Objects;
import com.elverel.service.ServiceIdentity;
import com.elverel.service.ServiceInstanceStatus;
import com.elverel.tabadmin.agent.core.events.RecordChangedEvent;

public class ServiceStatusUpdateEvent extends RecordChangedEvent<ServiceStatusUpdateEvent.ServiceStatusReport> {

  public ServiceStatusUpdateEvent(final ServiceIdentity id, final ServiceInstanceStatus data) {
    super(new ServiceStatusReport(id, data), false);
  }

  /**
   * Status of a TableauService
   */
  public static class ServiceStatusReport {
    private ServiceIdentity m_identity;
    private ServiceInstanceStatus m_status;

    public ServiceStatusReport(final ServiceIdentity id, final ServiceInstanceStatus status) {
      m_identity = id;
      m_status = status;
    }

    public ServiceIdentity getServiceIdentity() {
      return m_identity;
    }

    public ServiceInstanceStatus getStatus() {
      return m_status;
    }

    @Override
    public boolean equals(final Object obj) {
      if (obj == null) {
        return false;
      }
      // Requires the exact same class rather than instanceof, so a subclass report never equals a
      // base one.
      if (obj.getClass() != getClass()) {
        return false;
      }
      final ServiceStatusReport record = (ServiceStatusReport) obj;
      return Objects.equal(m_identity, record.m_identity)
          && Objects.equal(m_status, record.m_status);
    }

    @Override
    public int hashCode() {
      return Objects.hashCode(m_identity, m_status);
    }
  }
}
