package com.elverel.solr.sorting;

import com.elverel.solr.sorting.generated.OrderedLocalizedDataConnectionNames;

import java.io.IOException;
import java.util.Map;

import org.apache.lucene.index.AtomicReaderContext;
import org.apache.lucene.queries.function.FunctionValues;
import org.apache.lucene.queries.function.ValueSource;
import org.apache.lucene.queries.function.docvalues.IntDocValues;
import org.apache.solr.common.SolrException;

/**
 * Orders data connection types by a custom specified ordering based on
 * language.
 */
public class OrderConnectionTypeFunction extends ValueSource {

  protected final ValueSource m_valueSource;
  protected final String m_language;

  /**
   * Both arguments are required, and the language must have a rank table; a null argument or a
   * language without a table fails as a client error (BAD_REQUEST) here rather than later during
   * sorting.
   */
  public OrderConnectionTypeFunction(ValueSource valueSource, String language) {
    if (valueSource == null || language == null || getLanguageMap(language) == null) {
      throw new SolrException(SolrException.ErrorCode.BAD_REQUEST, "Invalid inputs to order connection type function.");
    }
    m_valueSource = valueSource;
    m_language = language;
  }

  /**
   * Looks up the rank table for the language key exactly as given.
   */
  private static Map<String, Integer> getLanguageMap(String language) {
    return OrderedLocalizedDataConnectionNames.languageMaps.get(language);
  }

  @SuppressWarnings("rawtypes")
  @Override
  public FunctionValues getValues(Map context, AtomicReaderContext readerContext) throws IOException {
    final FunctionValues values = m_valueSource.getValues(context,  readerContext);
    return new IntDocValues(this) {
      @Override
      public int intVal(int doc) {
        final String type = values.strVal(doc);
        final Map<String, Integer> languageMap = getLanguageMap(m_language);
        // Rank comes from the generated table; a type missing from it gets the table size plus
        // one, e.g. 11 for a ten-entry table.
        if (languageMap.containsKey(type)) {
          return languageMap.get(type);
        }
        // Unknown types sort after all known ones
        return languageMap.size() + 1;
      }
      
      @Override
      public String toString() {
        return "";
      }
    };
  }
  
  @Override
  public boolean equals(Object o) {
    if (!(o instanceof OrderConnectionTypeFunction)) {
      return false;
    }

    final OrderConnectionTypeFunction other = (OrderConnectionTypeFunction) o;
    // Equality covers both the source and the language, matching hashCode, so instances with
    // different languages never compare equal.
    return m_valueSource.equals(other.m_valueSource) && m_language.equals(other.m_language);
  }
  
  @Override
  public int hashCode() {
    final long combinedHashes = m_valueSource.hashCode() + m_language.hashCode();
    return (int)(combinedHashes ^ (combinedHashes >>> 32));
  }

  @Override
  public String description() {
    return "Order connection types by " + m_language + ".";
  }
};
