/*
 * Turns a one-argument sort function call into an OrderExtractRefreshedAtFunction that wraps the
 * parsed value source.
 */
package com.elverel.solr.sorting;

import org.apache.lucene.queries.function.ValueSource;
import org.apache.solr.search.FunctionQParser;
import org.apache.solr.search.SyntaxError;
import org.apache.solr.search.ValueSourceParser;

/**
 * Parses the custom function to order extract refresh times.
 */
public class OrderExtractRefreshedAtFunctionParser extends ValueSourceParser {

  @Override
  public ValueSource parse(FunctionQParser fqp) throws SyntaxError {
    // Only one argument is parsed, and a null source is rejected by the function's constructor as
    // a bad request.
    ValueSource value = fqp.parseValueSource();
    return new OrderExtractRefreshedAtFunction(value);
  }

}
