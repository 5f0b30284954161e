/*
 * Describes an update to one service instance as an ordered list of identity changes. That list
 * holds the identity to move to its requested state and, for upgrades, an old identity of the same
 * instance to remove. getServiceIdentityChanges picks the order from the instance's base name.
 * Services in INSTALL_FIRST_SERVICES get the new identity first, and all others get the removal
 * first. Without an identity to remove, the list holds only the identity to change. Equality
 * covers both identities, the Optional wrapper included.
 */
package com.elverel.tabadmin.agent.topology;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.elverel.service.ServiceConfiguration;
import com.elverel.service.ServiceIdentity;
import com.elverel.service.ServiceInstance;
import com.elverel.tabadmin.topology.ControllerRequestedService;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Class used to represent all service identity-related information needed to
 * update a ServiceInstance to a new desired state.
 *
 * For upgrades it can hold both the identity to change and the identity to remove;
 * for services in INSTALL_FIRST_SERVICES the new identity is installed before the
 * old one is removed, for all others the old one is removed first.
 */
public class ServiceInstanceStateChange {

  public static final String TABADMINAGENT_SERVICE_NAME = ServiceConfiguration.TABADMINAGENT.getServiceName();
  public static final String ZOOKEEPER_SERVICE_NAME = ServiceConfiguration.ZOOKEEPER.getServiceName();

  /**
   * Matched against the base name of the changed identity's instance, both for ordering and for
   * the disable flag that the upgrade constructor sets.
   */
  public static final ImmutableSet<String> INSTALL_FIRST_SERVICES = ImmutableSet.of(TABADMINAGENT_SERVICE_NAME, ZOOKEEPER_SERVICE_NAME);

  /**
   * Empty unless the two-identity constructor was used; equals compares the Optional itself, so an
   * empty one never equals a present one.
   */
  private final Optional<ServiceIdentityStateChange> m_identityToRemoveForUpgrade;

  private final ServiceIdentityStateChange m_identityToChange;

  public ServiceInstanceStateChange(ServiceIdentityStateChange identityStateChange) {
    Preconditions.checkNotNull(identityStateChange);
    m_identityToChange = identityStateChange;
    m_identityToRemoveForUpgrade = Optional.empty();
  }

  public ServiceInstanceStateChange(ServiceIdentity identity,
                                    ControllerRequestedService.ControllerRequestedServiceState requestedState) {

    Preconditions.checkNotNull(identity);
    Preconditions.checkNotNull(requestedState);

    m_identityToChange = new ServiceIdentityStateChange(identity,requestedState);
    m_identityToRemoveForUpgrade = Optional.empty();
  }

  /**
   * Both identities must share one ServiceInstance, checked with equals on getInstance; a mismatch
   * throws IllegalArgumentException.
   */
  public ServiceInstanceStateChange(ServiceIdentityStateChange identityToChange,
                                    ServiceIdentityStateChange identityToRemove) {

    Preconditions.checkNotNull(identityToRemove);
    Preconditions.checkNotNull(identityToChange);

    boolean isSameServiceInstance = identityToRemove.getServiceIdentity().getInstance().equals(identityToChange.getServiceIdentity().getInstance());
    Preconditions.checkArgument(isSameServiceInstance, "Both service identities must refer to same service instance.");

    m_identityToRemoveForUpgrade = Optional.of(identityToRemove);
    m_identityToChange = identityToChange;

    //Identities that are being install first should not disable.
    if(INSTALL_FIRST_SERVICES.contains(getServiceInstance().getBaseName())) {
      // This mutates the caller's identityToRemove object itself, so the caller sees
      // getDisableDuringUpgrade return false afterwards.
      identityToRemove.setDisableDuringUpgrade(false);
    }
 }

  /**
   * Example: a ZooKeeper instance with change C and removal R gives [C, R]; any other base name
   * gives [R, C]; with no removal both paths give [C]. Each call builds a new list.
   */
  public List<ServiceIdentityStateChange> getServiceIdentityChanges() {
    return INSTALL_FIRST_SERVICES.contains(getServiceInstance().getBaseName()) ?
      getServiceIdentityChangesInstallFirst() : getServiceIdentityChangesRemoveFirst();
  }

  private List<ServiceIdentityStateChange> getServiceIdentityChangesInstallFirst() {

    List<ServiceIdentityStateChange> changes = new ArrayList<>();

    changes.add(m_identityToChange);
    if (m_identityToRemoveForUpgrade.isPresent()) {
      changes.add(m_identityToRemoveForUpgrade.get());
    }

    return changes;
  }

  private List<ServiceIdentityStateChange> getServiceIdentityChangesRemoveFirst() {

    List<ServiceIdentityStateChange> changes = new ArrayList<>();

    if (m_identityToRemoveForUpgrade.isPresent()) {
      changes.add(m_identityToRemoveForUpgrade.get());
    }

    changes.add(m_identityToChange);

    return changes;
  }

  /**
   * Returns the base name of the ServiceIdentityToChange if not null, empty string if is null.
   * @return The base name of the ServiceIdentityToChange if not null, empty string if is null.
   */
  public String getServiceBaseName(){

    if (m_identityToChange != null) {
      // Uses the identity's own base name, while ordering uses the base name of its instance.
      return m_identityToChange.getServiceIdentity().getBaseName();
    }

    return "";
  }

  public Optional<ServiceIdentityStateChange> getServiceIdentityToRemove() {
    return m_identityToRemoveForUpgrade;
  }

  public ServiceIdentityStateChange getServiceIdentityToChange() {
    return m_identityToChange;
  }

  @Override
  public String toString() {

    StringBuilder builder = new StringBuilder();
    builder.append("ServiceInstanceStateChange -");

    // The removal part appears only when present; the change part and its requested state always
    // follow.
    if (m_identityToRemoveForUpgrade.isPresent()) {
      builder.append(" Remove: ")
             .append(m_identityToRemoveForUpgrade.get().toString())
             .append(" ")
             .append(m_identityToRemoveForUpgrade.get().getRequestedState());
    }
    builder.append(" Change: ").append(m_identityToChange.toString()).append(" ").append(m_identityToChange.getRequestedState());

    return builder.toString();
  }

  public ServiceInstance getServiceInstance() {
    // Taken from the identity to change; the upgrade constructor has already checked that the
    // removal identity's instance is equal.
    return this.getServiceIdentityToChange().getServiceIdentity().getInstance();
  }

  @Override
  public boolean equals(Object obj) {

    if (obj == null) {
      return false;
    }
    if (obj.getClass() != this.getClass()) {
      return false;
    }

    final ServiceInstanceStateChange other = (ServiceInstanceStateChange) obj;

    // Delegates to ServiceIdentityStateChange.equals, which ignores its upgrade flags, so two
    // changes that differ only in those flags are equal.
    return Objects.equal(this.getServiceIdentityToChange(), other.getServiceIdentityToChange())
           && Objects.equal(this.getServiceIdentityToRemove(), other.getServiceIdentityToRemove());
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(getServiceIdentityToChange(), getServiceIdentityToRemove());
  }
}
