/*
 * Turns each document's date string into a long sort key by wrapping another ValueSource and
 * reading its string value per document. Empty or missing values become Long.MAX_VALUE, so in a
 * descending sort they come first, as the newest entries. Strings that don't parse become
 * Long.MIN_VALUE, so they come last. All other values become epoch milliseconds.
 */
package com.elverel.solr.sorting;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.queries.function.FunctionValues;
import org.apache.lucene.queries.function.ValueSource;
import org.apache.lucene.queries.function.docvalues.LongDocValues;
import org.apache.solr.common.SolrException;

/**
 * This {@link ValueSource} orders extract refresh times such that 'live' connections are listed
 * first (reported as most recently refreshed data before other refreshed extracts).
 */
public class OrderExtractRefreshedAtFunction extends ValueSource {
  /**
   * The Z is quoted, so it is matched as a literal character and no zone is read from the input.
   */
  static final String DATE_FORMAT_ISO8601 = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

  protected final ValueSource m_valueSource;

  /**
   * @param source A ValueSource for the field to be sorted.
   */
  public OrderExtractRefreshedAtFunction(ValueSource source) {
    if (source == null) {
      throw new SolrException(SolrException.ErrorCode.BAD_REQUEST,
              "Invalid input to order extract refresh function.");
    }

    m_valueSource = source;
  }

  @Override
  public FunctionValues getValues(Map context, LeafReaderContext readerContext) throws IOException {
    final FunctionValues values = m_valueSource.getValues(context, readerContext);
    return new LongDocValues(this) {
      @Override
      public long longVal(int doc) throws IOException {
        final String extractRefreshedAtDateStr = values.strVal(doc);
        // A null check comes first, so isEmpty is never called on null.
        if (extractRefreshedAtDateStr == null || extractRefreshedAtDateStr.isEmpty()) {
          /**
           * Sort '' values at max: live connections (extract refresh date == '') are treated
           * as the most recent entries.
           */
          return Long.MAX_VALUE;
        }
        // A new formatter is built for each document, so no formatter state is shared between
        // calls.
        DateFormat formatter = new SimpleDateFormat(DATE_FORMAT_ISO8601);
        Date timeAsDate;
        try {
          timeAsDate = formatter.parse(extractRefreshedAtDateStr);
        } catch (ParseException e) {
          // Unparseable strings sort below every valid time, so malformed data never outranks real
          // dates.
          return Long.MIN_VALUE;
        }
        return timeAsDate.getTime();
      }

      @Override
      public String toString() {
        return "";
      }
    };
  }

  @Override
  public boolean equals(Object o) {
    // An exact class match is required, so a subclass instance never equals this one.
    if (o == null || this.getClass() != o.getClass()) {
      return false;
    }

    OrderExtractRefreshedAtFunction that = (OrderExtractRefreshedAtFunction) o;

    return m_valueSource.equals(that.m_valueSource);
  }

  @Override
  public int hashCode() {
    long h = m_valueSource.hashCode();
    return (int) (h ^ (h >>> 32));
  }

  @Override
  public String description() {
    return "Order refresh extracts times such that live connections are sorted as most-recent "
            + "entries";
  }
}
