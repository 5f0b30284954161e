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
 * Specify the list of services that should be deployed for a node
 * on the cluster
 */
@JsonDeserialize(builder = ClusterNode.Builder.class)
public final class ClusterNode
	{
	/**
	 * The list of services to be deployed to this node
	 */
	private List<ControllerRequestedService> m_services;

	/**
	 * Prevent direct ClusterNode creation.
	 */
	private ClusterNode()
	{
		// The list starts empty, so getServices does not return null when withServices is never
		// called. withServices also rejects null.
		m_services = new ArrayList<>();
	}

	/**
	 * Gets the list of services that should be deployed to this node
	 *
	 * @return The list of requested services
	 */
	public List<ControllerRequestedService> getServices()
	{
		// This returns the live list. Changing it changes this node and its equals and hashCode.
		return m_services;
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
		return Objects.equal(m_services, node.m_services);

	}

	@Override
	public int hashCode() {
		return Objects.hashCode(m_services);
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
		public Builder withServices(List<ControllerRequestedService> services)
		{
			Preconditions.checkNotNull(services);

			// The list is stored by reference, so later changes by the caller show through in the
			// node.
			m_target.m_services = services;
			return this;
		}
	}
}
