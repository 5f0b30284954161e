/*
 * One ranked result: a name, a rank held as text, an id and a string-to-string details map, mapped
 * to JSON, XML and the RankedItem protobuf message. The int constructor pads the rank for
 * alignment, while the String constructor stores a preformatted rank unchanged. createDetails
 * builds the details map from flat key/value arguments.
 */
package com.elverel.domain.recommendations;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.vallalor.grpc.conversion.ProtoBufClass;
import com.vallalor.grpc.conversion.ProtoBufField;
import com.elverel.domain.recommendations.protobuf.RankedListOuterClass;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

@XmlRootElement(name="rankedItem")
@XmlSeeAlso(RankedTable.class)
@ProtoBufClass(RankedListOuterClass.RankedItem.class)
public class RankedItem
{
	@ProtoBufField("details")
	private Map<String, String> m_details = new HashMap<>();

	@ProtoBufField("name")
	private String m_name;

	@ProtoBufField("rank")
	private String m_rank;

	@ProtoBufField("id")
	private String m_id;

	@SuppressWarnings("unused")
	public RankedItem()
	{

	}

	public RankedItem(String name, int rank, String id, Map<String, String> details)
	{
		m_name = name;
		m_rank = padRank(rank);
		m_id = id;
		// A caller's map is stored by reference, and a null map, such as the result of
		// createDetails with no arguments, becomes an empty HashMap.
		m_details = details != null? details : new HashMap<>();
	}

	public RankedItem(String name, String rank, String id, Map<String, String> details)
	{
		m_name = name;
		m_rank = rank;
		m_id = id;
		m_details = details != null? details : new HashMap<>();
	}

	/**
	 * %3d sets a minimum width without truncating. For example, 7 becomes "  7", 42 becomes " 42",
	 * 123 stays "123", 1234 stays "1234", and -5 becomes " -5".
	 */
	private static String padRank(int rank)
	{
		// pad with leading spaces to a width of 3
		// makes 2 digit ranks align to 3 digit ranks and 1 digit to 2 etc.
		return String.format("%3d", rank);
	}

	@JsonProperty("name")
	@XmlAttribute
	public String getName()
	{
		return m_name;
	}

	@JsonProperty("rank")
	@XmlAttribute
	public String getRank()
	{
		return m_rank;
	}

	@JsonProperty("id")
	@XmlAttribute
	public String getId()
	{
		return m_id;
	}

	@XmlElement
	public Map<String, String> getDetails()
	{
		return m_details;
	}

	/**
	 * With no arguments this returns null, not an empty map; the constructors turn that null into
	 * an empty map.
	 */
	public static Map<String, String> createDetails(String... detailKeyValuePairs)
	{
		Map<String, String> details = null;
		if (detailKeyValuePairs.length > 0)
		{
			// The low bit tests for odd length, so three arguments throw and four arguments form
			// two pairs.
			if ((detailKeyValuePairs.length & 1) == 1)
				throw new IllegalArgumentException("Expected key+value pairs, but got odd-length detail array: "
					+ Arrays.toString(detailKeyValuePairs));

			// The initial capacity is the number of pairs; for example, six arguments give a
			// capacity of 3.
			details = new HashMap<>(detailKeyValuePairs.length / 2);
			for (int i = 0; i < detailKeyValuePairs.length; i += 2)
			{
				// A pair with a null key or value is skipped silently, and a repeated key keeps
				// its last value. For example, ("a", "1", "b", null, "a", "2") gives {a=2}.
				if (detailKeyValuePairs[i] != null && detailKeyValuePairs[i + 1] != null)
					details.put(detailKeyValuePairs[i], detailKeyValuePairs[i + 1]);
			}
		}
		return details;
	}
}
