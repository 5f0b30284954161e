package com.elverel.pgsql.external.util;

import com.google.common.annotations.VisibleForTesting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses statements that start with 'CREATE USER', 'ALTER USER', 'CREATE ROLE'
 * or 'ALTER ROLE' and rewrites them while filtering out a given list of
 * attributes.
 */
public class CralterUserParser {

  public static final Logger LOGGER = org.slf4j.LoggerFactory
      .getLogger(CralterUserParser.class);

  // a raw SQL string (attributes, missing quotes, etc)
  private static final String RAW_STRING = "[^\\s;,]+";
  // a single-quoted SQL string (for usernames, passwords, and attributes)
  // we fail to tokenize some SQL with incorrect quotes (no space after closing
  // quote)
  private static final String SINGLE_QUOTED_STRING = "('([^']|'{2})+')(?=$|;|,|\\s+)";
  // a double-quoted SQL string (for usernames)
  private static final String DOUBLE_QUOTED_STRING = "(\"(?<dquotedstring>([^\"]|\"{2})+)\")(?=$|;|,|\\s+)";
  // any SQL token
  // white space only separates tokens and is never part of a token
  private static final String SQL_TOKENIZER = String.format("(?<single>%s)|(?<double>%s)|(?<punct>[;,])|(?<raw>%s)", SINGLE_QUOTED_STRING,
      DOUBLE_QUOTED_STRING,
      RAW_STRING);
  /**
   * Alternatives are tried in order at each position, so a quoted string wins over the raw form
   * and keeps its spaces in one token. A quote not followed by end, whitespace, ',' or ';' falls
   * through to the raw form and is split on whitespace.
   */
  private static final Pattern TOKENIZER_PATTERN = Pattern.compile(SQL_TOKENIZER);

  // matches double-quoted string, group "dquotedstring" gives the literal
  // contents of the string
  private static final Pattern DOUBLEQUOTE_PATTERN = Pattern.compile(DOUBLE_QUOTED_STRING);

  private static final List<String> CRALTER_VERBS = Arrays.asList("CREATE",
      "ALTER");
  private static final List<String> CRALTER_TYPE = Arrays.asList("ROLE", "USER");

  /**
   * Predicate on whether the command is a CREATE USER/ROLE or ALTER USER/ROLE
   * command
   */
  public boolean isCralterUserStatement(String command) {
    List<String> tokens = tokenize(command);
    return isCralterUserTokens(tokens);
  }

  /**
   * Removes filtered attributes from CREATE ROLE or ALTER ROLE
   */
  public String filterAttributes(String command, List<String> attributesToFilter) {
    List<String> tokens = tokenize(command);
    // Check it is a ALTER USER or CREATE USER statement
    if (!isCralterUserTokens(tokens)) {
      return command;
    }

    List<String> resultTokens = null;
    if ("ALTER".equalsIgnoreCase(tokens.get(0))) {
      resultTokens = filterAlterRole(tokens, attributesToFilter);
    } else if ("CREATE".equalsIgnoreCase(tokens.get(0))) {
      resultTokens = filterCreateRole(tokens, attributesToFilter);
    }
    // If no token was dropped, the original text comes back untouched. Otherwise tokens are
    // rejoined with single spaces, so "a, b" becomes "a , b". A null result, from an unrewritten
    // ALTER form or a CREATE with nothing after the name, also keeps the original.
    return resultTokens != null && resultTokens.size() != tokens.size() ? String.join(" ", resultTokens) : command;
  }

  @VisibleForTesting
  boolean isCralterUserTokens(List<String> tokens) {
    // Fewer than two tokens cannot hold a verb and a type, and get(1) below would throw.
    if (tokens.size() < 2) {
      return false;
    }

    // Verb and type match ignoring case; nothing after them is checked here.
    boolean cralterVerb = CRALTER_VERBS.contains(tokens.get(0).toUpperCase());
    boolean cralterType = CRALTER_TYPE.contains(tokens.get(1).toUpperCase());

    return tokens.size() >= 2 && cralterVerb && cralterType;
  }

  /**
   * Predicate on whether the command is a CREATE ROLE command or ALTER ROLE
   * command that targets the given role name
   */
  public boolean isCralterTargetRole(String command, String targetRole) {
    List<String> tokens = tokenize(command);

    if (!isCralterUserTokens(tokens)) {
      return false;
    }

    // The role name is the third token, and "CREATE USER" alone has none.
    if (tokens.size() < 3) {
      return false;
    }

    String verb = tokens.get(0);
    String rolename = tokens.get(2);
    boolean equiv = equivalentRolename(tokens.get(2), targetRole);

    if (equiv) {
      LOGGER.debug("Found a {} statement for target role {}", verb, rolename);
    }

    return equiv;
  }

  /**
   * A double-quoted name is compared case-sensitively with the text between the quotes, taken as
   * is, so doubled quotes inside stay doubled. An unquoted name matches ignoring case.
   */
  boolean equivalentRolename(String rolenameToken, String targetRole) {
    Matcher m = DOUBLEQUOTE_PATTERN.matcher(rolenameToken);
    if (m.matches()) {
      // the rolename matches a quoted string, we look at the content inside the
      // quotes and compare with target role
      String exactName = m.group("dquotedstring");
      return targetRole.equals(exactName);
    }

    // we have a case-insensitive match with a rolename token in pgsql
    return targetRole.equalsIgnoreCase(rolenameToken);
  }

  // splits the command into SQL tokens, we split words and punctuation
  // terminators
  @VisibleForTesting
  List<String> tokenize(String command) {
    ArrayList<String> tokens = new ArrayList<>();
    // Only whitespace is skipped between matches; every other character lands in some token.
    Matcher m = TOKENIZER_PATTERN.matcher(command);
    while (m.find()) {
      tokens.add(m.group());
    }
    return tokens;
  }

  /**
   * Keeps verb, type and role name, then copies each multi-token clause whole so its arguments are
   * never tested as attributes. Only bare attribute words can be dropped. Returns null when
   * nothing follows the role name.
   */
  @VisibleForTesting
  List<String> filterCreateRole(List<String> tokens, List<String> attributesToFilter) {
    if (tokens.size() < 4) {
      return null;
    }

    String rolename = tokens.get(2);
    List<String> resultTokens = new ArrayList<String>(tokens.subList(0, 3));

    // Parse the create statement to decide if we should keep or ignore certain
    // arguments (boolean attributes)
    int includeTokenCount;
    // A dropped attribute has a count of 0, so the step is at least one to move past it.
    for (int i = 3; i < tokens.size(); i += Math.max(includeTokenCount, 1)) {
      includeTokenCount = 0;

      String token = tokens.get(i).toUpperCase();

      switch (token) {
        case "WITH":
          includeTokenCount = 1;
          break;
        // SYSID n and PASSWORD 'p' span two tokens; ENCRYPTED PASSWORD 'p' and VALID UNTIL 'ts'
        // span three.
        case "SYSID":
        case "PASSWORD":
          includeTokenCount = 2;
          break;
        case "ENCRYPTED":
        case "VALID":
          includeTokenCount = 3;
          break;
        case "IN":
          int inRoleCount = countRoles(tokens, i + 2); // skip IN ROLE
          // IN ROLE a , b gives two roles, so 1 + 2 * 2 = 5 tokens.
          includeTokenCount = 1 + inRoleCount * 2; // IN + [ROLE, rolename]*
          break;
        case "ROLE":
        case "ADMIN":
        case "USER":
          int roleCount = countRoles(tokens, i + 1); // skip ROLE/ADMIN/USER
          // ROLE a , b gives two roles, so 2 * 2 = 4 tokens including the keyword.
          includeTokenCount = roleCount * 2; // [ROLE, rolename]*
          break;
        default: // token is an attribute to filter or an attribute that
                 // requires no additional space
          includeTokenCount = isAttributeFiltered("CREATE", rolename, token, attributesToFilter) ? 0 : 1;
          break;
      }

      // A clause cut off at the end of the statement, such as a trailing PASSWORD, makes subList
      // throw IndexOutOfBoundsException.
      resultTokens.addAll(tokens.subList(i, i + includeTokenCount));
    }

    return resultTokens;
  }

  /**
   * Counts the name at startingIndex plus each following ", name" pair, stopping at the first
   * non-comma or when fewer than two tokens remain. For [a , b LOGIN] from 0 the result is 2.
   * startingIndex must lie inside the list.
   */
  int countRoles(List<String> tokens, int startingIndex) {
    int roleCount = 0;

    int searchIndex = startingIndex + 1;
    String commaToken = ",";
    String roleToken = tokens.get(startingIndex);

    // Objects.equals tolerates the null left by the reset once the list runs out.
    while (Objects.equals(commaToken, ",") && roleToken != null) {
      roleCount++;

      // reset
      commaToken = null;
      roleToken = null;

      if (searchIndex + 1 < tokens.size()) {
        commaToken = tokens.get(searchIndex);
        roleToken = tokens.get(searchIndex + 1);
      }

      searchIndex += 2;
    }

    return roleCount;
  }

  List<String> filterAlterRole(List<String> tokens, List<String> attributesToFilter) {
    // ALTER ROLE role
    // ALTER ROLE ALL
    if (tokens.size() < 4) {
      // The caller sees an unchanged size and keeps the original text.
      return tokens;
    }

    String rolename = tokens.get(2);

    // Parse the alter statement to decide which attributes (boolean attributes)
    // to keep or ignore
    String token = tokens.get(3).toUpperCase();
    // These forms are never rewritten; null makes the caller keep the original statement.
    switch (token) {
      case "RENAME":
      case "IN":
      case "SET":
      case "RESET":
        return null;
      // Every token, including the verb, type and role name, is tested against the filter list.
      default: // either a boolean attribute (which may be filtered) or something
               // else that is allowed
        return tokens.stream().filter(currentToken -> !isAttributeFiltered("ALTER", rolename, currentToken, attributesToFilter))
            .collect(Collectors.toList());
    }
  }

  /**
   * Compares the whole token ignoring case, so a quoted 'LOGIN' keeps its quotes and does not
   * match a plain LOGIN entry.
   */
  boolean isAttributeFiltered(String verb, String rolename, String attribute, List<String> attributesToFilter) {
    String uppercasedToken = attribute.toUpperCase();

    List<String> uppercasedAttributes = attributesToFilter.stream().map(s -> s.toUpperCase()).collect(Collectors.toList());
    if (uppercasedAttributes.contains(uppercasedToken)) {
      LOGGER.debug("Filtering out attribute {} for pgsql role {} in {} statement", uppercasedToken, rolename, verb);
      return true;
    }
    return false;
  }
}
