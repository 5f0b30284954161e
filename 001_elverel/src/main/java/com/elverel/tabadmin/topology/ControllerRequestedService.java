package com.elverel.tabadmin.topology;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.elverel.service.CurrentDeploymentState;
import com.elverel.service.ServiceIdentity;

import java.util.HashMap;
import java.util.Map;

/**
 * A service requested for a node. Two requests are equal only when name, version, instance id and
 * state all match.
 */
@JsonDeserialize(builder = ControllerRequestedService.Builder.class)
public final class ControllerRequestedService
{
	/**
	 * The service's name, this doesn't not include the version
	 */
	private String m_name;
	/**
	 * The version of the service formatted like a version X.Y.Z
	 */
	private String m_version;
	/**
	 * Instance ID
	 */
	private int m_instanceId;
	/**
	 * The services state, used by during installation
	 */
	private ControllerRequestedServiceState m_state;

	public enum ControllerRequestedServiceState
	{
		NONE("none", CurrentDeploymentState.NONE),
		DEPLOYED("deployed", CurrentDeploymentState.DEPLOYED),
		INSTALLED("installed", CurrentDeploymentState.ENABLED),
		ENABLED("enabled", CurrentDeploymentState.ENABLED),
		DISABLED("disabled", CurrentDeploymentState.DISABLED);

		private String m_value;

		/**
		 * The deployment state the node's agent reports once it has carried out this request.
		 */
		private CurrentDeploymentState m_targetDeploymentState;

		private static Map<String, ControllerRequestedServiceState> s_stringToInstance;

		/**
		 * The lookup table is keyed by the lowercase values, so fromString matches exactly and is
		 * case-sensitive. "deployed" works, "DEPLOYED" does not.
		 */
		static
		{
			s_stringToInstance = new HashMap<>();
			for (ControllerRequestedServiceState eachInstance : ControllerRequestedServiceState.values())
			{
				s_stringToInstance.put(eachInstance.m_value, eachInstance);
			}
		}

		private ControllerRequestedServiceState(String value, CurrentDeploymentState targetDeploymentState)
		{
			m_value = value;
			m_targetDeploymentState = targetDeploymentState;
		}

		public CurrentDeploymentState getTargetDeploymentState()
		{
			return m_targetDeploymentState;
		}

		/**
		 * Whether the service's process runs once this request is carried out.
		 */
		public boolean shouldProcessBeRunning()
		{
			return m_targetDeploymentState == CurrentDeploymentState.ENABLED;
		}

		@JsonCreator
		public static ControllerRequestedServiceState fromString(String value)
		{
			// An unknown string, or null, finds no entry, and checkNotNull then throws
			// NullPointerException.
			ControllerRequestedServiceState state = s_stringToInstance.get(value);
			Preconditions.checkNotNull(state);
			return state;
		}

		/**
		 * The same lowercase value is written to JSON, so toString and fromString round-trip.
		 */
		@Override
		@JsonValue
		public String toString()
		{
			return m_value;
		}
	}

	/**
	 * Prevent direct ControllerRequestedService creation.
	 */
	private ControllerRequestedService()
	{
	}

	public String getName()
	{
		return m_name;
	}

	public String getVersion()
	{
		return m_version;
	}

	public int getInstanceId()
	{
		// This is 0 when withInstanceId was never called. The state is null when withState was
		// never called.
		return m_instanceId;
	}

	public ControllerRequestedServiceState getState()
	{
		return m_state;
	}

	/**
	 * The same value as getState; not written to JSON twice.
	 */
	@JsonIgnore
	public ControllerRequestedServiceState getRequestedDeploymentState()
	{
		return m_state;
	}

	/**
	 * The identity made of name, version and instance id. Not written to JSON.
	 */
	@JsonIgnore
	public ServiceIdentity getServiceIdentity()
	{
		return new ServiceIdentity(m_name, m_version, m_instanceId);
	}

	@Override
	public String toString()
	{
		return m_name + "_" + m_instanceId + "_" + m_version + "(" + m_state + ")";
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == null)
		{
			return false;
		}
		if (obj.getClass() != getClass())
		{
			return false;
		}
		final ControllerRequestedService desc = (ControllerRequestedService) obj;
		return Objects.equal(m_name, desc.m_name)
				&& Objects.equal(m_version, desc.m_version)
				&& Objects.equal(m_state, desc.m_state)
				&& m_instanceId == desc.m_instanceId;
	}

	@Override
	public int hashCode()
	{
		return Objects.hashCode(m_name, m_version, m_instanceId, m_state);
	}

	/**
	 * Class used to build ControllerRequestedService objects.
	 */
	public static final class Builder
	{
		/**
		 * build returns this one target every time, so reusing the builder changes objects that
		 * were already built.
		 */
		private ControllerRequestedService m_target = new ControllerRequestedService();

		public Builder()
		{
		}

		/**
		 * Build a requested service object.
		 *
		 * @return The requested service that was built.
		 */
		public ControllerRequestedService build()
		{
			return m_target;
		}

		/**
		 * Takes name, version, instance id and state of the given service.
		 *
		 * @param other The service to copy
		 * @return This builder
		 */
		public Builder copyOf(ControllerRequestedService other)
		{
			m_target.m_name = other.m_name;
			m_target.m_version = other.m_version;
			m_target.m_instanceId = other.m_instanceId;
			m_target.m_state = other.m_state;
			return this;
		}

		/**
		 * Takes name, version and instance id from the identity.
		 *
		 * @param identity The service identity
		 * @return This builder
		 */
		public Builder withServiceIdentity(ServiceIdentity identity)
		{
			return withName(identity.getBaseName()).withVersion(identity.getVersion())
				.withInstanceId(identity.getInstanceId());
		}

		/**
		 * Same as withState.
		 *
		 * @param state
		 * @return This builder
		 */
		public Builder withRequestedDeploymentState(ControllerRequestedServiceState state)
		{
			return withState(state);
		}

		/**
		 * Specify the name of the new services
		 *
		 * @param name
		 * @return This builder
		 */
		public Builder withName(String name)
		{
			// The name is checked before it is stored, and the version is checked the same way in
			// withVersion.
			ServiceIdentity.validateBaseName(name);
			m_target.m_name = name;
			return this;
		}

		/**
		 * Specify the version of the new services
		 *
		 * @param version
		 * @return This builder
		 */
		public Builder withVersion(String version)
		{
			ServiceIdentity.validateVersion(version);
			m_target.m_version = version;
			return this;
		}

		/**
		 * Specify the services state
		 *
		 * @param state
		 * @return This builder
		 */
		public Builder withState(ControllerRequestedServiceState state)
		{
			Preconditions.checkNotNull(state);
			m_target.m_state = state;
			return this;
		}

		/**
		 * Specify the services instance id
		 *
		 * @param instanceId
		 * @return This builder
		 */
		public Builder withInstanceId(int instanceId)
		{
			// No range check is made, so any int, including zero or a negative value, is accepted.
			m_target.m_instanceId = instanceId;
			return this;
		}
	}
}
