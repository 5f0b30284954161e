package com.elverel.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public enum ColumnClass
{
	@JsonProperty("col-metadata")
	colMetadata("col-metadata"),
	@JsonProperty("col-database")
	colDatabase("col-database"),
	@JsonProperty("col-numericbin")
	colNumericbin("col-numericbin"),
	@JsonProperty("col-categoricalbin")
	colCategoricalbin("col-categoricalbin"),
	@JsonProperty("col-instance")
	colInstance("col-instance"),
	@JsonProperty("col-mdxcalc")
	colMdxcalc("col-mdxcalc"),
	@JsonProperty("col-usercalc")
	colUsercalc("col-usercalc"),
	@JsonProperty("col-dangling")
	colDangling("col-dangling"),
	@JsonProperty("col-localdata")
	colLocaldata("col-localdata"),
	@JsonProperty("col-visualdata")
	colVisualdata("col-visualdata"),
	@JsonProperty("col-group")
	colGroup("col-group");

	/**
	 * Set only by the constructor, so it never changes after the constant is created.
	 */
	private String	m_commandArgString;

	ColumnClass(String commandArgString)
	{
		m_commandArgString = commandArgString;
	}

	/**
	 * Returns the string used to represent the ColumnClass in native api commands.
	 * 
	 * @return The command argument string
	 */
	public String getCommandArgString()
	{
		return m_commandArgString;
	}

	/**
	 * Returns the ColumnClass for the given string
	 * 
	 * @param strValue
	 *            a command argument string that represents a ColumnClass
	 * 
	 * @return The ColumnClass for the string
	 * 
	 * @throws RuntimeException
	 *             if the string does not correspond to a ColumnClass
	 */
	@JsonCreator
	public static ColumnClass forValue(String strValue)
	{
		for (ColumnClass val : ColumnClass.values())
		{
			// A null strValue throws NullPointerException here. Matching is case-sensitive, so
			// "COL-GROUP" is rejected.
			if (strValue.equals(val.getCommandArgString()))
			{
				return val;
			}
		}
		throw new RuntimeException("Unrecognized ColumnClass value '" + strValue + "'");
	}
}
