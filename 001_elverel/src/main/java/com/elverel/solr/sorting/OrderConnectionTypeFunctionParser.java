/*
 * Turns a sort function call whose arguments are a value source followed by a language into an
 * OrderConnectionTypeFunction.
 */
package com.elverel.solr.sorting;

import org.apache.lucene.queries.function.ValueSource;
import org.apache.solr.search.FunctionQParser;
import org.apache.solr.search.SyntaxError;
import org.apache.solr.search.ValueSourceParser;

/**
 * Parses the custom function to order connection types.
 */
public class OrderConnectionTypeFunctionParser extends ValueSourceParser {

  @Override
  public ValueSource parse(FunctionQParser fqp) throws SyntaxError {
    // The arguments are read in call order: the value source first, then the language string, so
    // swapping them in a query changes what each parse step consumes.
    ValueSource value = fqp.parseValueSource();
    String language = fqp.parseArg();
    return new OrderConnectionTypeFunction(value, language);
  }

}
