/*
 * Maps rows of the historical_event_types table, each a type id with a name and an action type,
 * using the same getter-based property access and dynamic SQL as the event entity.
 */
package com.elverel.model.auditing.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicInsert;
import org.hibernate.annotations.DynamicUpdate;

/**
 * The HistoricalEventType object represents a record from the historical_event_types table.
 */
@Entity
@DynamicInsert
@DynamicUpdate
@Table(name = "historical_event_types")
public class HistoricalEventType implements Serializable {

	protected Integer m_typeId;
	protected String m_name;
	protected String m_actionType;

	/**
	 * There is no generator, so the caller must set type_id before persisting; a new row with a
	 * null id cannot be persisted.
	 */
	@Id
	@Column(name="type_id")
	public Integer getTypeId() {
		return m_typeId;
	}

	public void setTypeId( final Integer typeId ) {
		m_typeId = typeId;
	}

	public String getName() {
		return m_name;
	}

	public void setName( final String name ) {
		m_name = name;
	}

	@Column(name="action_type")
	public String getActionType() {
		return m_actionType;
	}

	public void setActionType( final String actionType ) {
		m_actionType = actionType;
	}

}
