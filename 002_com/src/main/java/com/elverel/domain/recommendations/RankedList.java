/*
 * A typed, uuid-tagged collection of RankedItem results, tied to the RankedList protobuf message
 * by annotation; unlike its items, it carries no JSON or XML annotations.
 */
package com.elverel.domain.recommendations;

import com.vallalor.grpc.conversion.ProtoBufClass;
import com.vallalor.grpc.conversion.ProtoBufField;
import com.elverel.domain.recommendations.protobuf.RankedListOuterClass;

import java.util.ArrayList;
import java.util.Collection;

@ProtoBufClass(RankedListOuterClass.RankedList.class)
public class RankedList
{
	@ProtoBufField("ranked_items")
	private Collection<RankedItem> m_rankedItems = new ArrayList<>();

	@ProtoBufField("uuid")
	private String m_uuid;

	@ProtoBufField("type")
	private String m_type;

	@SuppressWarnings("unused")
	public RankedList()
	{

	}

	public RankedList(String type, String uuid, Collection<RankedItem> rankedItems)
	{
		m_type = type;
		m_uuid = uuid;
		// A null collection becomes an empty ArrayList; otherwise the caller's collection is kept
		// by reference, so getRankedItems returns that same object.
		m_rankedItems = rankedItems != null ? rankedItems : new ArrayList<>();
	}

	public String getUuid()
	{
		return m_uuid;
	}

	public String getType()
	{
		return m_type;
	}

	public Collection<RankedItem> getRankedItems()
	{
		return m_rankedItems;
	}
}
