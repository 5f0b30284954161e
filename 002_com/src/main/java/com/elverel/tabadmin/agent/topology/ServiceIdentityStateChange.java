/*
 * Value object pairing a ServiceIdentity with the state the controller requests for it, plus two
 * upgrade flags. Both constructors reject null arguments with NullPointerException. The
 * three-argument form also refuses the removal-for-upgrade flag unless the requested state is
 * NONE. Equality and hashing use only the identity and the requested state, so the flags never
 * tell two instances apart.
 */
package com.elverel.tabadmin.agent.topology;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.elverel.service.ServiceIdentity;
import com.elverel.tabadmin.topology.ControllerRequestedService;

/**
 * Class used to represent all service identity-related information needed to
 * update a ServiceIdentity to a new desired state.
 *
 */
public class ServiceIdentityStateChange {

  private final ServiceIdentity m_identity;
  private final ControllerRequestedService.ControllerRequestedServiceState m_requestedState;
  /**
   * True only when set through the three-argument constructor, which then also requires state
   * NONE.
   */
  private final boolean m_instanceBeingRemovedForUpgrade;

  // Whether this identity should be disabled during an upgrade; defaults to true.
  private boolean m_disableDuringUpgrade = true;

  public ServiceIdentityStateChange(ServiceIdentity identity,
      ControllerRequestedService.ControllerRequestedServiceState requestedState) {

    Preconditions.checkNotNull(identity);
    Preconditions.checkNotNull(requestedState);

    m_identity = identity;
    m_requestedState = requestedState;
    m_instanceBeingRemovedForUpgrade = false;
  }

  public ServiceIdentityStateChange(ServiceIdentity identity,
                                    ControllerRequestedService.ControllerRequestedServiceState requestedState,
                                    boolean isInstanceBeingRemovedForUpgrade) {
    Preconditions.checkNotNull(identity);
    Preconditions.checkNotNull(requestedState);

    if (isInstanceBeingRemovedForUpgrade) {
      // Example: flag true with NONE passes; flag true with any other state throws
      // IllegalArgumentException carrying this message.
      Preconditions.checkArgument(requestedState == ControllerRequestedService.ControllerRequestedServiceState.NONE,
                                  "Only instances with a target state NONE can be marked as being removed for upgrade.");
    }

    m_identity = identity;
    m_requestedState = requestedState;
    m_instanceBeingRemovedForUpgrade = isInstanceBeingRemovedForUpgrade;
  }

  /**
   * The only mutable field; ServiceInstanceStateChange sets it to false on the identity being
   * removed for install-first services.
   */
  public void setDisableDuringUpgrade(boolean disableDuringUpgrade) {
    m_disableDuringUpgrade = disableDuringUpgrade;
  }

  public boolean getDisableDuringUpgrade() {
    return m_disableDuringUpgrade;
  }

  public ServiceIdentity getServiceIdentity() {
    return m_identity;
  }

  public ControllerRequestedService.ControllerRequestedServiceState getRequestedState() {
    return m_requestedState;
  }

  public boolean isInstanceBeingRemovedForUpgrade() {
    return m_instanceBeingRemovedForUpgrade;
  }

  @Override
  public String toString() {
    return m_identity.toString();
  }

  /**
   * Requires an exact class match, so a subclass instance is never equal; the upgrade flags are
   * left out, matching hashCode.
   */
  @Override
  public boolean equals(Object obj) {

    if (obj == null) {
      return false;
    }
    if (obj.getClass() != this.getClass()) {
      return false;
    }

    final ServiceIdentityStateChange other = (ServiceIdentityStateChange) obj;

    return Objects.equal(this.getServiceIdentity(),
                         other.getServiceIdentity())
           && Objects.equal(this.getRequestedState(),
                            other.getRequestedState());
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(getServiceIdentity(), getRequestedState());
  }
}
