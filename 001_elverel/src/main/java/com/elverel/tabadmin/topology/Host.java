package com.elverel.tabadmin.topology;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.elverel.json.Json;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Describes a host: its configuration version, topology version and roles.
 */
@JsonDeserialize(builder = Host.Builder.class)
public final class Host
{
	/**
	 * Configuration version of this host
	 */
	private String m_configurationVersion;

	/**
	 * Topology version of this host
	 */
	private String m_topologyVersion;

	/**
	 * Roles of this host
	 */
	private List<String> m_roles;

	/**
	 * Prevent direct host creation.
	 */
	private Host()
	{
		// Roles start empty, so getRoles does not return null unless a builder stores null, which
		// withRoles rejects.
		m_roles = new ArrayList<>();
	}

	public String getConfigurationVersion()
	{
		return m_configurationVersion;
	}

	public String getTopologyVersion()
	{
		return m_topologyVersion;
	}

	public List<String> getRoles()
	{
		// This returns the live list. Changes alter this host and its equals and hashCode.
		return m_roles;
	}

	/**
	 * Convert a Byte[] representation of JSON to a host object
	 *
	 * @param host Byte[] JSON representation of a host
	 * @return The host object representation
	 */
	public static Host loadJson(byte[] host)
	{
		Preconditions.checkNotNull(host);
		// Reading goes through Builder, as the class annotation specifies, so the rules on the
		// with- methods apply to JSON input too.
		return Json.readValue(new ByteArrayInputStream(host), Host.class);
	}

	/**
	 * Convert a Host into JSON
	 *
	 * @return The JSON byte[] representation of a Host
	 */
	public byte[] toBytes()
	{
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// loadJson reads this output back into an equal Host.
		Json.writePrettyValue(output,this);
		return output.toByteArray();
	}

	@Override
	public boolean equals( Object obj ) {
		if( obj == null ) {
			return false;
		}
		if( obj.getClass() != getClass() ) {
			return false;
		}
		final Host host = (Host)obj;
		// List equality depends on order, so the same roles in a different order make the hosts
		// unequal. Null versions compare equal to each other.
		return Objects.equal(m_configurationVersion, host.m_configurationVersion)
			&& Objects.equal(m_topologyVersion, host.m_topologyVersion)
			&& Objects.equal(m_roles, host.m_roles);

	}

	@Override
	public int hashCode() {
		return Objects.hashCode(m_configurationVersion, m_topologyVersion, m_roles);
	}

	/**
	 * Class used to build host objects.
	 */
	public static final class Builder
	{
		/**
		 * build returns this one target every time, so calls after build modify the Host already
		 * returned.
		 */
		private Host m_target = new Host();

		/**
		 * Constructor for HostBuilder.
		 */
		@JsonCreator
		public Builder()
		{
		}

		/**
		 * Build a host object.
		 *
		 * @return The host that was built.
		 */
		public Host build()
		{
			return m_target;
		}

		/**
		 * Configuration version the host is on.
		 *
		 * @param version Configuration version
		 * @return This builder
		 */
		public Builder withConfigurationVersion(String version)
		{
			// Neither version is validated. Null and empty strings are stored as given.
			m_target.m_configurationVersion = version;
			return this;
		}

		/**
		 * Topology version the host is on
		 *
		 * @param version Topology version
		 * @return This builder
		 */
		public Builder withTopologyVersion(String version)
		{
			m_target.m_topologyVersion = version;
			return this;
		}

		/**
		 * Roles of the host
		 *
		 * @param roles Roles the host can run.
		 * @return This builder
		 */
		public Builder withRoles(List<String> roles)
		{
			Preconditions.checkNotNull(roles);

			// The list is stored by reference, not copied, so the caller's later changes show
			// through in the host.
			m_target.m_roles = roles;
			return this;
		}
	}
}
