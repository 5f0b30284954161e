package com.elverel.tabadmin.topology;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.elverel.json.Json;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Describes a host: its configuration version, topology version and roles, where it can be
 * reached (its canonical address and the addresses it may be known by), its place among the
 * cluster's nodes (its ordinal), its data directory version and its size (processors, memory in
 * MB, disk space in GB).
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

	private Set<String> m_potentialAddresses = new LinkedHashSet<>();
	private String m_canonicalAddress;
	private long m_nodeOrdinal;
	private String m_dataDirVersion;
	private Integer m_processorCount;
	private Long m_availableMemory;
	private Long m_totalDiskSpace;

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

	public Set<String> getPotentialAddresses()
	{
		return m_potentialAddresses;
	}

	public String getCanonicalAddress()
	{
		return m_canonicalAddress;
	}

	public long getNodeOrdinal()
	{
		return m_nodeOrdinal;
	}

	public String getDataDirVersion()
	{
		return m_dataDirVersion;
	}

	public Integer getProcessorCount()
	{
		return m_processorCount;
	}

	public Long getAvailableMemory()
	{
		return m_availableMemory;
	}

	public Long getTotalDiskSpace()
	{
		return m_totalDiskSpace;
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
			&& Objects.equal(m_roles, host.m_roles)
			&& Objects.equal(m_potentialAddresses, host.m_potentialAddresses)
			&& Objects.equal(m_canonicalAddress, host.m_canonicalAddress)
			&& m_nodeOrdinal == host.m_nodeOrdinal
			&& Objects.equal(m_dataDirVersion, host.m_dataDirVersion)
			&& Objects.equal(m_processorCount, host.m_processorCount)
			&& Objects.equal(m_availableMemory, host.m_availableMemory)
			&& Objects.equal(m_totalDiskSpace, host.m_totalDiskSpace);

	}

	@Override
	public int hashCode() {
		return Objects.hashCode(m_configurationVersion, m_topologyVersion, m_roles, m_potentialAddresses,
			m_canonicalAddress, m_nodeOrdinal, m_dataDirVersion, m_processorCount, m_availableMemory, m_totalDiskSpace);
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

		/** Starts from a copy of everything the given host holds. */
		public Builder copyOf(Host host)
		{
			m_target.m_configurationVersion = host.m_configurationVersion;
			m_target.m_topologyVersion = host.m_topologyVersion;
			m_target.m_roles = new ArrayList<>(host.m_roles);
			m_target.m_potentialAddresses = new LinkedHashSet<>(host.m_potentialAddresses);
			m_target.m_canonicalAddress = host.m_canonicalAddress;
			m_target.m_nodeOrdinal = host.m_nodeOrdinal;
			m_target.m_dataDirVersion = host.m_dataDirVersion;
			m_target.m_processorCount = host.m_processorCount;
			m_target.m_availableMemory = host.m_availableMemory;
			m_target.m_totalDiskSpace = host.m_totalDiskSpace;
			return this;
		}

		public Builder withPotentialAddresses(Collection<String> addresses)
		{
			Preconditions.checkNotNull(addresses);
			m_target.m_potentialAddresses = new LinkedHashSet<>(addresses);
			return this;
		}

		public Builder withCanonicalAddress(String address)
		{
			m_target.m_canonicalAddress = address;
			return this;
		}

		public Builder withNodeOrdinal(long ordinal)
		{
			m_target.m_nodeOrdinal = ordinal;
			return this;
		}

		public Builder withDataDirVersion(String version)
		{
			m_target.m_dataDirVersion = version;
			return this;
		}

		public Builder withProcessorCount(Integer count)
		{
			m_target.m_processorCount = count;
			return this;
		}

		public Builder withAvailableMemory(Long memoryMB)
		{
			m_target.m_availableMemory = memoryMB;
			return this;
		}

		public Builder withTotalDiskSpace(Long diskSpaceGB)
		{
			m_target.m_totalDiskSpace = diskSpaceGB;
			return this;
		}
	}
}
