/*
 * Maps each aggregation and date-part keyword used in native api commands to a Java constant, in
 * both directions. Each constant's command string is stored at construction and returned by
 * getCommandArgString. Jackson writes a constant as the string in its @JsonProperty and reads a
 * JSON string back through forValue. The @JsonProperty value and the constructor argument must
 * stay identical, or a written value would no longer read back.
 */
package com.elverel.nativeapi.enums;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public enum AggType
{
	@JsonProperty("sum")
	sum("sum"),
	@JsonProperty("average")
	average("average"),
	@JsonProperty("min")
	min("min"),
	@JsonProperty("max")
	max("max"),
	/**
	 * The Java name and the wire string differ here: stdDev is written and read as "std-dev", so
	 * only the hyphenated form is accepted by forValue.
	 */
	@JsonProperty("std-dev")
	stdDev("std-dev"),
	@JsonProperty("std-dev-p")
	stdDevP("std-dev-p"),
	@JsonProperty("var")
	var("var"),
	@JsonProperty("var-p")
	varP("var-p"),
	@JsonProperty("count")
	count("count"),
	@JsonProperty("count-d")
	countD("count-d"),
	@JsonProperty("median")
	median("median"),
	@JsonProperty("attr")
	attr("attr"),
	@JsonProperty("none")
	none("none"),
	@JsonProperty("percentile")
	percentile("percentile"),
	@JsonProperty("year")
	year("year"),
	@JsonProperty("qtr")
	qtr("qtr"),
	@JsonProperty("month")
	month("month"),
	@JsonProperty("day")
	day("day"),
	@JsonProperty("hour")
	hour("hour"),
	@JsonProperty("minute")
	minute("minute"),
	@JsonProperty("second")
	second("second"),
	@JsonProperty("week")
	week("week"),
	@JsonProperty("weekday")
	weekday("weekday"),
	@JsonProperty("month-year")
	monthYear("month-year"),
	@JsonProperty("mdy")
	mdy("mdy"),
	@JsonProperty("end")
	end("end"),
	@JsonProperty("iso-year")
	isoYear("iso-year"),
	@JsonProperty("iso-qtr")
	isoQtr("iso-qtr"),
	@JsonProperty("iso-week")
	isoWeek("iso-week"),
	@JsonProperty("iso-weekday")
	isoWeekday("iso-weekday"),
	@JsonProperty("trunc-year")
	truncYear("trunc-year"),
	@JsonProperty("trunc-qtr")
	truncQtr("trunc-qtr"),
	@JsonProperty("trunc-month")
	truncMonth("trunc-month"),
	@JsonProperty("trunc-week")
	truncWeek("trunc-week"),
	@JsonProperty("trunc-day")
	truncDay("trunc-day"),
	@JsonProperty("trunc-hour")
	truncHour("trunc-hour"),
	@JsonProperty("trunc-minute")
	truncMinute("trunc-minute"),
	@JsonProperty("trunc-second")
	truncSecond("trunc-second"),
	@JsonProperty("trunc-iso-year")
	truncIsoYear("trunc-iso-year"),
	@JsonProperty("trunc-iso-qtr")
	truncIsoQtr("trunc-iso-qtr"),
	@JsonProperty("trunc-iso-week")
	truncIsoWeek("trunc-iso-week"),
	@JsonProperty("trunc-iso-weekday")
	truncIsoWeekday("trunc-iso-weekday"),
	@JsonProperty("quart1")
	quart1("quart1"),
	@JsonProperty("quart3")
	quart3("quart3"),
	@JsonProperty("skewness")
	skewness("skewness"),
	@JsonProperty("kurtosis")
	kurtosis("kurtosis"),
	@JsonProperty("in-out")
	inOut("in-out"),
	@JsonProperty("sum-xsqr")
	sumXsqr("sum-xsqr"),
	@JsonProperty("user")
	user("user"),
	@JsonProperty("collect")
	collect("collect"),
	@JsonProperty("covar")
	covar("covar"),
	@JsonProperty("covarp")
	covarp("covarp"),
	@JsonProperty("corr")
	corr("corr"),
	@JsonProperty("downgraded")
	downgraded("downgraded"),
	@JsonProperty("concatenate")
	concatenate("concatenate");

	/**
	 * Assigned once by the constructor and never changed afterwards, so each constant always
	 * reports the same string.
	 */
	private String	m_commandArgString;

	AggType(String commandArgString)
	{
		m_commandArgString = commandArgString;
	}

	/**
	 * Returns the string used to represent the AggType in native api commands.
	 * 
	 * @return The command argument string
	 */
	public String getCommandArgString()
	{
		return m_commandArgString;
	}

	/**
	 * Returns the AggType for the given string
	 * 
	 * @param strValue
	 *            a command argument string that represents a AggType
	 * 
	 * @return The AggType for the string
	 * 
	 * @throws RuntimeException
	 *             if the string does not correspond to a AggType
	 */
	@JsonCreator
	public static AggType forValue(String strValue)
	{
		// Linear scan in declaration order; the first constant whose string matches wins, which is
		// why each string must be unique.
		for (AggType val : AggType.values())
		{
			// The comparison is exact and case-sensitive, so "Sum" matches nothing; because equals
			// is called on strValue, a null argument throws NullPointerException.
			if (strValue.equals(val.getCommandArgString()))
			{
				return val;
			}
		}
		// An unknown string fails the call, and so the whole deserialization, instead of returning
		// null.
		throw new RuntimeException("Unrecognized AggType value '" + strValue + "'");
	}
}
