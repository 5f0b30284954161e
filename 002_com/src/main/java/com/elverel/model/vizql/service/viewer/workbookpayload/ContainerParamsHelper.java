/*
 * Serializes a container id and a container type name to a JSON string, with keys in alphabetical
 * order. Null or empty fields are omitted, so ("c1", null) gives {"containerId":"c1"}. If
 * serialization throws, toJson returns null instead of propagating the error.
 */
package com.elverel.model.vizql.service.viewer.workbookpayload;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonPropertyOrder(alphabetic = true)
public class ContainerParamsHelper
{
  private static ObjectMapper s_paramSerializer = new ObjectMapper();
  @JsonProperty("containerId")
  private String m_containerId;

  @JsonProperty("containerType")
  private String m_containerTypeName;

  public ContainerParamsHelper(String containerId, String containerTypeName)
  {
    m_containerId = containerId;
    m_containerTypeName = containerTypeName;
  }

  // parameters as JSON
  public String toJson() {
    try
    {
      return s_paramSerializer.writeValueAsString(this);
    } catch (IOException ex)
    {
      return null;
    }
  }
}
