/*
 * Checks that a SQL identifier holds only letters, digits, underscore, dollar, hyphen and space,
 * returning it unchanged or throwing an unchecked exception; validateAndQuote runs the same check
 * before wrapping the identifier in double quotes.
 */
package com.elverel.domain.export.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SQLIdentifierValidator {


  /**
   * The star quantifier lets the empty string match, so "" passes validation.
   */
  private static final Pattern SQL_IDENTIFIER_PATTERN = Pattern.compile("^[a-zA-Z0-9_\\$\\- ]*$");

  public static class InvalidIdentifierException extends RuntimeException {

    private InvalidIdentifierException(String message) {
      super(message);
    }

    public InvalidIdentifierException() {

    }
  }

  public static String validate(String identifier) {
    Matcher matcher = SQL_IDENTIFIER_PATTERN.matcher(identifier);

    // matches() needs the whole string to fit the pattern, so "a;b" fails because of the
    // semicolon.
    if (!matcher.matches()) {
      throw new InvalidIdentifierException("Identifier [" + identifier + "] contains invalid characters.");
    }

    return identifier;
  }

  public static String validateAndQuote(String identifier) {
    validate(identifier);

    // The pattern admits no quote characters, so wrapping in double quotes is safe.
    StringBuilder sb = new StringBuilder();
    sb.append("\"").append(identifier).append("\"");

    return sb.toString();
  }
}
