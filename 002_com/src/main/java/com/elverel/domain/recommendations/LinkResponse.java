/*
 * Holds a single href, written as an "href" JSON key or XML attribute. It has no getter, so both
 * bindings read the annotated private field directly.
 */
package com.elverel.domain.recommendations;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class LinkResponse
{
	@JsonProperty("href")
	@XmlAttribute(name="href")
	private String m_href;

	public LinkResponse()
	{

	}

	public LinkResponse(String href)
	{
		m_href = href;
	}

}
