package com.elverel.solr.sorting;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.queries.function.FunctionValues;
import org.apache.lucene.queries.function.ValueSource;
import org.apache.lucene.queries.function.docvalues.IntDocValues;
import org.apache.solr.common.SolrException;

/**
 * This {@link ValueSource} orders connection types based on a list of connectors stored in
 * data-connectors.json.
 */
public class OrderConnectionTypeFunction extends ValueSource {
  private static final String DATA_CONNECTORS_RESOURCE = "/data-connectors.json";
  protected final ValueSource m_valueSource;

  /**
   * Ex "en", "es", etc and is matched against the "lang" entries of the connectors resource.
   */
  protected final String m_language;

  // connector_id -> sort-index.
  private Map<String, Integer> m_connectorToSortIndex;

  /**
   * @param source A ValueSource for the field to be sorted.
   * @param language Ex "en", "es", etc and is matched against the "lang" entries of the
   *                connectors resource.
   */
  public OrderConnectionTypeFunction(ValueSource source, String language) {
    // Both fields feed equals, hashCode and the lookup, so a missing one fails the request as
    // BAD_REQUEST.
    if ((source == null) || (language == null)) {
      throw new SolrException(SolrException.ErrorCode.BAD_REQUEST,
          "Invalid inputs to order connection type function.");
    }

    m_valueSource = source;
    m_language = language;
  }

  /**
   * Builds the map once per instance from the first resource entry whose "lang" equals language,
   * and throws if the map ends up empty.
   */
  private void initializeConnectorToSortIndexMap(final String language) throws IOException {
    // Later calls reuse the loaded map, since getValues runs once per index segment.
    if (m_connectorToSortIndex != null) {
      return;
    }
    final URL url = this.getClass().getResource(DATA_CONNECTORS_RESOURCE);
    if (url == null) {
      throw new IOException(String.format("Resource not found: %s", DATA_CONNECTORS_RESOURCE));
    }
    final Map<String, Integer> connectorToSortIndex = new HashMap<String, Integer>();

    ObjectMapper mapper = new ObjectMapper();
    final JsonNode tree = mapper.readTree(url);
    if (tree != null) {
      parse:
      for (final JsonNode node : tree) {
        String lang = node.get("lang").textValue();
        if ((lang != null) && lang.equals(language)) {
          final JsonNode connectors = node.get("connectors");
          if (connectors != null) {
            for (final JsonNode connector : connectors) {
              // If an id repeats, it keeps the sort-index of its last occurrence.
              connectorToSortIndex.put(connector.get("id").textValue(),
                  connector.get("sort-index").intValue());
            }
          }
          // Only the first entry for the language is read, and later entries with the same "lang"
          // are ignored.
          break parse;
        }
      }
    }
    // This covers a language with no entry and an entry with no or empty "connectors".
    if (connectorToSortIndex.isEmpty()) {
      throw new IOException(String.format("Failed to parse any data from %s",
          DATA_CONNECTORS_RESOURCE));
    }
    m_connectorToSortIndex = connectorToSortIndex;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public FunctionValues getValues(Map context, final LeafReaderContext readerContext)
      throws IOException {
    // The map is loaded lazily on first use rather than at construction time.
    initializeConnectorToSortIndexMap(m_language);
    final FunctionValues values = m_valueSource.getValues(context, readerContext);
    return new IntDocValues(this) {
      /**
       * {@inheritDoc}
       */
      @Override
      public int intVal(int doc) throws IOException {
        String connector = values.strVal(doc);

        // With three loaded connectors, any value not in the map returns 4.
        if (m_connectorToSortIndex.containsKey(connector)) {
          return m_connectorToSortIndex.get(connector);
        }
        // Unknown connector types sort after all known ones.
        return m_connectorToSortIndex.size() + 1;
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public String toString() {
        return "";
      }
    };
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof OrderConnectionTypeFunction)) {
      return false;
    }

    OrderConnectionTypeFunction that = (OrderConnectionTypeFunction) obj;

    // Language is compared so that functions ordering by different languages are never equal.
    return m_valueSource.equals(that.m_valueSource) && m_language.equals(that.m_language);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int hashCode() {
    // The sum is taken in long so it cannot overflow, and the high bits are then folded into the
    // low ones.
    long h = m_valueSource.hashCode() + m_language.hashCode();
    return (int) (h ^ (h >>> 32));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String description() {
    return "Order connection types by " + m_language + ".";
  }
}
