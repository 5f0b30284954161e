/*
 * Wraps parsed JSON text in a JsonPath DocumentContext and reads values from it by path, either
 * raw, mapped to a class, or mapped to a typed list. Loading the class sets JsonPath's
 * process-wide defaults to Jackson with case-insensitive enums, so these settings apply to every
 * later parse in the JVM. Instances come only from the nested Factory, built from a string or from
 * text returned by FileResourceUtils.
 */
package com.elverel.domain.usernotifications.services.settings;

import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Option;
import com.jayway.jsonpath.TypeRef;
import com.jayway.jsonpath.spi.json.JacksonJsonProvider;
import com.jayway.jsonpath.spi.json.JsonProvider;
import com.jayway.jsonpath.spi.mapper.JacksonMappingProvider;
import com.jayway.jsonpath.spi.mapper.MappingProvider;
import com.elverel.domain.usernotifications.utils.FileResourceUtils;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public final class JsonDocument
{
  static {
    // Runs before any Factory call can parse, so every document built here uses the Jackson
    // providers below.
    configureJsonPath();
  }

  private static void configureJsonPath()
  {
    Configuration.setDefaults(new Configuration.Defaults()
    {
      private ObjectMapper m_mapper = new ObjectMapper();
      private final JsonProvider m_jsonProvider = new JacksonJsonProvider();
      // The mapping provider shares m_mapper, so the enum feature enabled below reaches typed
      // reads through getAs and getAsList.
      private final MappingProvider m_mappingProvider = new JacksonMappingProvider(m_mapper);

      {
        // Accept enum values regardless of their case.
        m_mapper.enable(MapperFeature.ACCEPT_CASE_INSENSITIVE_ENUMS);
      }

      @Override
      public JsonProvider jsonProvider()
      {
        return m_jsonProvider;
      }

      @Override
      public MappingProvider mappingProvider()
      {
        return m_mappingProvider;
      }

      @Override
      public Set<Option> options()
      {
        // With an empty option set, reading a definite path that is missing throws
        // PathNotFoundException instead of returning null.
        return EnumSet.noneOf(Option.class);
      }
    });
  }

  public DocumentContext getDocument()
  {
    return m_jsonDoc;
  }

  public <T> T getAs(Class<T> clazz, String jsonPathToKey)
  {
    return getDocument().read(jsonPathToKey, clazz);
  }

  /**
   * The TypeRef keeps the element type at run time, so items are mapped to T instead of being left
   * as maps.
   */
  public <T> List<T> getAsList(TypeRef<List<T>> listType, String jsonPathToCollection)
  {
    return getDocument().read(jsonPathToCollection, listType);
  }

  public <T> T get(String jsonPathToKey)
  {
    // T is not checked: the result is whatever Jackson built for that node, such as a Map, List,
    // String or number, and a wrong T fails with ClassCastException at the caller's assignment.
    return getDocument().read(jsonPathToKey);
  }

  private DocumentContext m_jsonDoc;

  private JsonDocument(DocumentContext json)
  {
    m_jsonDoc = json;
  }

  public static class Factory
  {

    public static JsonDocument fromString(String json)
    {
      return new JsonDocument(load(json));
    }

    public static JsonDocument fromResource(String resourcePath)
    {
      return fromString(FileResourceUtils.getResource(Factory.class, resourcePath));
    }

    private static DocumentContext load(String json)
    {
      DocumentContext jsonContext = JsonPath.parse(json);
      return jsonContext;
    }
  }
}
