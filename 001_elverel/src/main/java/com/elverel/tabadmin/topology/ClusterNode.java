package com.elverel.tabadmin.topology;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.elverel.json.Json;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Specify the list of services that should be deployed for a node
 * on the cluster
 */
@JsonDeserialize(builder = ClusterNode.Builder.class)
public final class ClusterNode
	{
	/**
	 * The set of services to be deployed to this node
	 */
	private Set<ControllerRequestedService> m_services;

	/**
	 * The node's role in the cluster, and the host it stands for
	 */
	private String m_role;
	private String m_hostName;

	/**
	 * True when the node is being taken out of the cluster
	 */
	private boolean m_removed;

	/**
	 * Prevent direct ClusterNode creation.
	 */
	private ClusterNode()
	{
		// The list starts empty, so getServices does not return null when withServices is never
		// called. withServices also rejects null.
		m_services = new LinkedHashSet<>();
	}

	/**
	 * Gets the list of services that should be deployed to this node
	 *
	 * @return The list of requested services
	 */
	public Set<ControllerRequestedService> getServices()
	{
		// This returns the live set. Changing it changes this node and its equals and hashCode.
		return m_services;
	}

	public String getRole()
	{
		return m_role;
	}

	public String getHostName()
	{
		return m_hostName;
	}

	public boolean isRemoved()
	{
		return m_removed;
	}

	/**
	 * Convert a Byte[] representation of JSON to a ClusterNode object
	 *
	 * @param node Byte[] JSON representation of a ClusterNode
	 * @return The ClusterNode object representation
	 */
	public static ClusterNode loadJson(byte[] node)
	{
		Preconditions.checkNotNull(node);
		// Deserialization goes through Builder, as the class annotation specifies, so services
		// supplied as null are rejected by withServices.
		return Json.readValue(new ByteArrayInputStream(node), ClusterNode.class);
	}

	/**
	 * Convert a ClusterNode into JSON
	 *
	 * @return The JSON byte[] representation of a ClusterNode
	 */
	public byte[] toBytes()
	{
		ByteArrayOutputStream output = new ByteArrayOutputStream();
        	Json.writePrettyValue(output,this);
		return output.toByteArray();
	}

	@Override
	public boolean equals( Object obj ) {
		if( obj == null ) {
			return false;
		}
		// Exact class comparison. Because the class is final, this matches an instanceof check.
		if( obj.getClass() != getClass() ) {
			return false;
		}
		final ClusterNode node = (ClusterNode)obj;
		return Objects.equal(m_services, node.m_services)
			&& Objects.equal(m_role, node.m_role)
			&& Objects.equal(m_hostName, node.m_hostName)
			&& m_removed == node.m_removed;

	}

	@Override
	public int hashCode() {
		return Objects.hashCode(m_services, m_role, m_hostName, m_removed);
	}

	@Override
	public String toString() {
		return "ClusterNode{hostName=" + m_hostName + ", role=" + m_role + ", removed=" + m_removed
			+ ", services=" + m_services + "}";
	}

	/**
	 * Class used to build ClusterNode objects.
	 */
	public static final class Builder
	{
		/**
		 * The builder fills a single target, and build returns that same instance each time. Calls
		 * after build still modify the node already returned.
		 */
		private ClusterNode m_target = new ClusterNode();

		/**
		 * Constructor for ClusterNodeBuilder.
		 */
		@JsonCreator
		public Builder()
		{
		}

		/**
		 * Build a node object.
		 *
		 * @return The node that was built.
		 */
		public ClusterNode build()
		{
			return m_target;
		}

		/**
		 * Specifies the services which should be put on the node
		 *
		 * @param services The requested services
		 * @return This builder
		 */
		public Builder withServices(Collection<ControllerRequestedService> services)
		{
			Preconditions.checkNotNull(services);

			// The services are copied into the node's own set.
			m_target.m_services = new LinkedHashSet<>(services);
			return this;
		}

		/**
		 * Takes the services, role, host name and removal flag of the given node. The services
		 * are copied, so changing the new node's set leaves the given node as it is.
		 */
		public Builder copyOf(ClusterNode node)
		{
			m_target.m_services = new LinkedHashSet<>(node.m_services);
			m_target.m_role = node.m_role;
			m_target.m_hostName = node.m_hostName;
			m_target.m_removed = node.m_removed;
			return this;
		}

		public Builder withRole(String role)
		{
			m_target.m_role = role;
			return this;
		}

		public Builder withHostName(String hostName)
		{
			m_target.m_hostName = hostName;
			return this;
		}

		public Builder withRemoved(boolean removed)
		{
			m_target.m_removed = removed;
			return this;
		}
	}
}
