/*
 * Converts each document's refresh-timestamp string, read from a wrapped value source, into epoch
 * milliseconds so it can drive sorting. A missing or empty value becomes Long.MAX_VALUE, so it
 * ranks above every real timestamp, and an unparseable value becomes Long.MIN_VALUE. Values are
 * computed lazily, per document, inside the LongDocValues returned by getValues.
 */
package com.elverel.solr.sorting;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.apache.lucene.index.AtomicReaderContext;
import org.apache.lucene.queries.function.FunctionValues;
import org.apache.lucene.queries.function.ValueSource;
import org.apache.lucene.queries.function.docvalues.LongDocValues;
import org.apache.solr.common.SolrException;

/**
 * Orders the refresh timestamp for extracts so that entries without one
 * (live connections) sort as most-recent in the refreshed_at results.
 */
public class OrderExtractRefreshedAtFunction extends ValueSource {
  /**
   * The trailing Z is quoted, so it is matched as a literal character rather than read as a zone
   * offset.
   */
  final static String DATE_FORMAT_ISO8601 = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
  protected final ValueSource m_valueSource;

  public OrderExtractRefreshedAtFunction(ValueSource valueSource) {
    if (valueSource == null) {
      throw new SolrException(SolrException.ErrorCode.BAD_REQUEST, "Invalid input to order extract refresh function.");
    }
    m_valueSource = valueSource;
  }

  @SuppressWarnings("rawtypes")
  @Override
  public FunctionValues getValues(Map context, AtomicReaderContext readerContext) throws IOException {
    final FunctionValues values = m_valueSource.getValues(context,  readerContext);
    return new LongDocValues(this) {
      @Override
      public long longVal(int doc) {
        final String refreshedAtStr = values.strVal(doc);
        // A null or empty string means there is no refresh time, and Long.MAX_VALUE puts the entry
        // first in a descending sort.
        if (refreshedAtStr == null || refreshedAtStr.isEmpty()) {
          return Long.MAX_VALUE;
        } else {
          // SimpleDateFormat holds mutable parse state, so a new instance is made for each value
          // rather than being shared.
          final DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_ISO8601);
          Date refreshedAt = null;
          try {
            refreshedAt = dateFormat.parse(refreshedAtStr);
          } catch (java.text.ParseException e) {
            // Text that does not match the pattern maps to the smallest long, so it sorts below
            // every valid time.
            return Long.MIN_VALUE;
          }
          // For example, "2015-03-01T12:00:00.000Z" parses to a Date, and getTime gives its
          // milliseconds since the epoch.
          return refreshedAt.getTime();
        }
      }
      
      @Override
      public String toString() {
        return "";
      }
    };
  }
  
  @Override
  public boolean equals(Object o) {
    if (getClass() != o.getClass()) {
      return false;
    }

    final OrderExtractRefreshedAtFunction other = (OrderExtractRefreshedAtFunction) o;
    // Two instances are equal exactly when they wrap equal value sources, which is the only state
    // this function holds.
    return m_valueSource.equals(other.m_valueSource);
  }
  
  @Override
  public int hashCode() {
    final long combinedHashes = m_valueSource.hashCode();
    return (int)(combinedHashes ^ (combinedHashes >>> 32));
  }
  
  @Override
  public String description() {
    return "Order refresh extracts times such that live connections are sorted as most-recent entries";
  }
};
