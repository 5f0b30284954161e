package com.elverel.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public enum FieldTypeIconSet
{
	@JsonProperty("all")
	all("all"),
	@JsonProperty("cube-measures")
	cubeMeasures("cube-measures"),
	@JsonProperty("cube-dimensions")
	cubeDimensions("cube-dimensions");

	private String	m_commandArgString;

	FieldTypeIconSet(String commandArgString)
	{
		m_commandArgString = commandArgString;
	}

	/**
	 * Returns the string used to represent the FieldTypeIconSet in native api commands.
	 * 
	 * @return The command argument string
	 */
	public String getCommandArgString()
	{
		return m_commandArgString;
	}

	/**
	 * Returns the FieldTypeIconSet for the given string
	 * 
	 * @param strValue
	 *            a command argument string that represents a FieldTypeIconSet
	 * 
	 * @return The FieldTypeIconSet for the string
	 * 
	 * @throws RuntimeException
	 *             if the string does not correspond to a FieldTypeIconSet
	 */
	@JsonCreator
	public static FieldTypeIconSet forValue(String strValue)
	{
		for (FieldTypeIconSet val : FieldTypeIconSet.values())
		{
			// "cubeMeasures" does not match "cube-measures", and a null strValue throws
			// NullPointerException here.
			if (strValue.equals(val.getCommandArgString()))
			{
				return val;
			}
		}
		throw new RuntimeException("Unrecognized FieldTypeIconSet value '" + strValue + "'");
	}
}
