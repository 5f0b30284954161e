package com.elverel.domain.solr;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.elverel.domain.solr.content.datasources.schema.UnifiedDatasourceDocumentFields;
import com.elverel.domain.solr.content.flows.schema.FlowDocumentFields;
import com.elverel.domain.solr.content.metrics.schema.MetricDocumentFields;
import com.elverel.domain.solr.content.projects.schema.ProjectDocumentFields;
import com.elverel.domain.solr.content.views.schema.ViewDocumentFields;
import com.elverel.domain.solr.content.workbooks.schema.WorkbookDocumentFields;
import com.elverel.solr.Core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.solr.client.solrj.util.ClientUtils;

/**
 * SearchStringParser transforms a string of one or more words that might contain "specially
 * interpreted characters" into one where 1) those characters are escaped and 2) each word has an
 * asterisk appended to it.
 * 
 */
class SearchStringParser {
  // Splits the input string on spaces that are not inside double-quoted text, so a quoted phrase
  // stays a single token.
  private final static Pattern STRING_TOKENIZER = Pattern.compile(" (?=([^\"]*\"[^\"]*\")*[^\"]*$)");

  // Set of characters that are incompatible with wildcarding. A word ending in one of these
  // characters does not get an asterisk appended to it.
  private final static ImmutableSet<Character> WILDCARD_INCOMPATABLE = new ImmutableSet.Builder<Character>()
      .add(' ').add('*').add('"').add('.').build();

  // Initialize boolean operators
  private final static String AND_OPERATOR = "AND";
  private final static String OR_OPERATOR = "OR";
  private final static String NOT_OPERATOR = "NOT";
  /**
   * Fragments are upper-cased before being compared with this set, so operator matching ignores
   * case.
   */
  private final static ImmutableSet<String> BOOLEAN_OPERATORS = new ImmutableSet.Builder<String>()
      .add(AND_OPERATOR).add(OR_OPERATOR).add(NOT_OPERATOR).build();

  // Search term regexes to replace, by core
  private final static ImmutableMap<Core, List<SearchTermRegex>> SEARCH_TERM_REPLACEMENTS =
      new ImmutableMap.Builder<Core, List<SearchTermRegex>>()
          .put(
              Core.PROJECT,
              new ImmutableList.Builder<SearchTermRegex>()
                  // Match name: *, preserving group values
                  .add(
                      new SingleStringSearchTermRegex(Pattern.compile("(^name:)\\S",
                          Pattern.CASE_INSENSITIVE), appendColon(ProjectDocumentFields.NAME
                          .getName()), true))
                  // Match publisher: *, preserving group values
                  .add(
                      new MultipleStringSearchTermRegex(Pattern.compile("(^publisher:)\\S",
                          Pattern.CASE_INSENSITIVE), new String[] {
                          appendColon(ProjectDocumentFields.OWNER_NAME.getName()),
                          appendColon(ProjectDocumentFields.OWNER_ALIAS.getName()),
                          appendColon(ProjectDocumentFields.OWNER_EMAIL.getName()),
                          appendColon(ProjectDocumentFields.OWNER_DOMAIN.getName())
                      }, true))
                  // Match owner: *, preserving group values
                  .add(
                      new MultipleStringSearchTermRegex(Pattern.compile("(^owner:)\\S",
                          Pattern.CASE_INSENSITIVE), new String[] {
                          appendColon(ProjectDocumentFields.OWNER_NAME.getName()),
                          appendColon(ProjectDocumentFields.OWNER_ALIAS.getName()),
                          appendColon(ProjectDocumentFields.OWNER_EMAIL.getName()),
                          appendColon(ProjectDocumentFields.OWNER_DOMAIN.getName())
                      }, true))
                  // Remove all type: *
                  .add(
                      new SingleStringRemoveSearchTermRegex(Pattern.compile("(^type:)\\S",
                          Pattern.CASE_INSENSITIVE))).build())
          .put(
              Core.WORKBOOK,
              new ImmutableList.Builder<SearchTermRegex>()
                  // Match name: *, preserving group values
                  .add(
                      new SingleStringSearchTermRegex(Pattern.compile("(^name:)\\S",
                          Pattern.CASE_INSENSITIVE), appendColon(WorkbookDocumentFields.NAME
                          .getName()), true))
                  // Match publisher: *, preserving group values
                  .add(
                      new MultipleStringSearchTermRegex(Pattern.compile("(^publisher:)\\S",
                          Pattern.CASE_INSENSITIVE), new String[] {
                          appendColon(WorkbookDocumentFields.OWNER_NAME.getName()),
                          appendColon(WorkbookDocumentFields.OWNER_ALIAS.getName()),
                          appendColon(WorkbookDocumentFields.OWNER_EMAIL.getName()),
                          appendColon(WorkbookDocumentFields.OWNER_DOMAIN.getName())
                      }, true))
                  // Match owner: *, preserving group values
                  .add(
                      new MultipleStringSearchTermRegex(Pattern.compile("(^owner:)\\S",
                          Pattern.CASE_INSENSITIVE), new String[] {
                          appendColon(WorkbookDocumentFields.OWNER_NAME.getName()),
                          appendColon(WorkbookDocumentFields.OWNER_ALIAS.getName()),
                          appendColon(WorkbookDocumentFields.OWNER_EMAIL.getName()),
                          appendColon(WorkbookDocumentFields.OWNER_DOMAIN.getName())
                      }, true))
                  // Match project: *, preserving group values
                  .add(
                      new SingleStringSearchTermRegex(Pattern.compile("(^project:)\\S",
                          Pattern.CASE_INSENSITIVE), appendColon(WorkbookDocumentFields.PROJECT_NAME
                          .getName()), true))
                  // Match projectsId: *, preserving group values
                  .add(
                      new SingleStringSearchTermRegex(Pattern.compile("(^projectsId:)\\S",
                          Pattern.CASE_INSENSITIVE), appendColon(WorkbookDocumentFields.PROJECT_ID
                          .getName()), false))
                  // Match tag: *, preserving group values
                  .add(
                      new SingleStringSearchTermRegex(Pattern.compile("(^tag:)\\S",
                          Pattern.CASE_INSENSITIVE), appendColon(WorkbookDocumentFields.TAGS
                          .getName()), true))
                  // Match nviews: *, preserving group values
                  .add(
                      new SingleStringSearchTermRegex(Pattern.compile("(^nviews:)\\S",
                          Pattern.CASE_INSENSITIVE), appendColon(WorkbookDocumentFields.SHEET_COUNT
                          .getName()), false))
                  // Remove all type: *
                  .add(
                      new SingleStringRemoveSearchTermRegex(Pattern.compile("(^type:)\\S",
                          Pattern.CASE_INSENSITIVE))).build())
          .put(
              Core.UNIFIED_DATASOURCE,
              new ImmutableList.Builder<SearchTermRegex>()
                  // Match name: *, preserving group values
                  .add(
                      new SingleStringSearchTermRegex(Pattern.compile("(^name:)\\S",
                          Pattern.CASE_INSENSITIVE), appendColon(UnifiedDatasourceDocumentFields.NAME
                          .getName()), true))
                  // Match publisher: *, preserving group values
                  .add(
                      new MultipleStringSearchTermRegex(Pattern.compile("(^publisher:)\\S",
                          Pattern.CASE_INSENSITIVE), new String[] {
                          appendColon(UnifiedDatasourceDocumentFields.OWNER_NAME.getName()),
                          appendColon(UnifiedDatasourceDocumentFields.OWNER_ALIAS.getName()),
                          appendColon(UnifiedDatasourceDocumentFields.OWNER_EMAIL.getName()),
                          appendColon(UnifiedDatasourceDocumentFields.OWNER_DOMAIN.getName())
                      }, true))
                  // Match owner: *, preserving group values
                  .add(
                      new MultipleStringSearchTermRegex(Pattern.compile("(^owner:)\\S",
                          Pattern.CASE_INSENSITIVE), new String[] {
                          appendColon(UnifiedDatasourceDocumentFields.OWNER_NAME.getName()),
                          appendColon(UnifiedDatasourceDocumentFields.OWNER_ALIAS.getName()),
                          appendColon(UnifiedDatasourceDocumentFields.OWNER_EMAIL.getName()),
                          appendColon(UnifiedDatasourceDocumentFields.OWNER_DOMAIN.getName())
                      }, true))
                  // Match project: *, preserving group values
                  .add(
                      new SingleStringSearchTermRegex(Pattern.compile("(^project:)\\S",
                          Pattern.CASE_INSENSITIVE), appendColon(UnifiedDatasourceDocumentFields.PROJECT_NAME
                          .getName()), true))
                  // Match tag: *, preserving group values
                  .add(
                      new SingleStringSearchTermRegex(Pattern.compile("(^tag:)\\S",
                          Pattern.CASE_INSENSITIVE), appendColon(UnifiedDatasourceDocumentFields.TAGS
                          .getName()), true))
                  // Match class: *, preserving group values
                  .add(
                      new SingleStringSearchTermRegex(Pattern.compile("(^class:)\\S",
                          Pattern.CASE_INSENSITIVE),
                          appendColon(UnifiedDatasourceDocumentFields.CONNECTION_TYPE.getName()),
                          true))
                  // Match dbname: *, preserving group values
                  .add(
                      new SingleStringSearchTermRegex(Pattern.compile("(^dbname:)\\S",
                          Pattern.CASE_INSENSITIVE),
                          appendColon(UnifiedDatasourceDocumentFields.DATABASE_NAME.getName()),
                          true))
                  // Match tablename: *, preserving group values
                  .add(
                      new SingleStringSearchTermRegex(Pattern.compile("(^tablename:)\\S",
                          Pattern.CASE_INSENSITIVE),
                          appendColon(UnifiedDatasourceDocumentFields.TABLE_NAME.getName()), true))
                  // Remove all type: *
                  .add(new SingleStringRemoveSearchTermRegex(Pattern.compile("(^type:)\\S",
                      Pattern.CASE_INSENSITIVE))).build())
          .put(
              Core.VIEW,
              new ImmutableList.Builder<SearchTermRegex>()
                  // Match name: *, preserving group values
                  .add(
                      new SingleStringSearchTermRegex(Pattern.compile("(^name:)\\S",
                          Pattern.CASE_INSENSITIVE), appendColon(ViewDocumentFields.NAME.getName()),
                          true))
                  // Match title: *, preserving group values
                  .add(
                      new SingleStringSearchTermRegex(Pattern.compile("(^title:)\\S",
                          Pattern.CASE_INSENSITIVE), appendColon(ViewDocumentFields.TITLE.getName()),
                          true))
                  // Match caption: *, preserving group values
                  .add(
                      new SingleStringSearchTermRegex(Pattern.compile("(^caption:)\\S",
                          Pattern.CASE_INSENSITIVE),
                          appendColon(ViewDocumentFields.CAPTION.getName()), true))
                  // Match publisher: *, preserving group values
                  .add(
                      new MultipleStringSearchTermRegex(Pattern.compile("(^publisher:)\\S",
                          Pattern.CASE_INSENSITIVE), new String[] {
                          appendColon(ViewDocumentFields.OWNER_NAME.getName()),
                          appendColon(ViewDocumentFields.OWNER_ALIAS.getName()),
                          appendColon(ViewDocumentFields.OWNER_EMAIL.getName()),
                          appendColon(ViewDocumentFields.OWNER_DOMAIN.getName())
                      }, true))
                  // Match owner: *, preserving group values
                  .add(
                      new MultipleStringSearchTermRegex(Pattern.compile("(^owner:)\\S",
                          Pattern.CASE_INSENSITIVE), new String[] {
                          appendColon(ViewDocumentFields.OWNER_NAME.getName()),
                          appendColon(ViewDocumentFields.OWNER_ALIAS.getName()),
                          appendColon(ViewDocumentFields.OWNER_EMAIL.getName()),
                          appendColon(ViewDocumentFields.OWNER_DOMAIN.getName())
                      }, true))
                  // Match project: *, preserving group values
                  .add(
                      new SingleStringSearchTermRegex(Pattern.compile("(^project:)\\S",
                          Pattern.CASE_INSENSITIVE), appendColon(ViewDocumentFields.PROJECT_NAME
                          .getName()), true))
                  // Match comment: *, preserving group values
                  .add(
                      new SingleStringSearchTermRegex(Pattern.compile("(^comment:)\\S",
                          Pattern.CASE_INSENSITIVE),
                          appendColon(ViewDocumentFields.COMMENTS.getName()), true))
                  // Match tag: *, preserving group values
                  .add(
                      new SingleStringSearchTermRegex(Pattern.compile("(^tag:)\\S",
                          Pattern.CASE_INSENSITIVE), appendColon(ViewDocumentFields.TAGS.getName()),
                          true))
                  // Match field name: *, preserving group values
                  .add(
                      new SingleStringSearchTermRegex(Pattern.compile("(^field:)\\S",
                          Pattern.CASE_INSENSITIVE),
                          appendColon(ViewDocumentFields.FIELDS.getName()), true))
                  // Match sheettype:, preserving group values
                  .add(
                      new SingleStringSearchTermRegex(Pattern.compile("(^sheettype:)\\S",
                          Pattern.CASE_INSENSITIVE),
                          appendColon(ViewDocumentFields.SHEET_TYPE.getName()), false))
                  // Remove all type: *
                  .add(
                      new SingleStringRemoveSearchTermRegex(Pattern.compile("(^type:)\\S",
                          Pattern.CASE_INSENSITIVE))).build())
          .put(
              Core.METRIC,
              new ImmutableList.Builder<SearchTermRegex>()
                  // Match name: *, preserving group values
                  .add(
                      new SingleStringSearchTermRegex(Pattern.compile("(^name:)\\S",
                          Pattern.CASE_INSENSITIVE), appendColon(MetricDocumentFields.NAME
                          .getName()), true))
                  // Match publisher: *, preserving group values
                  .add(
                      new MultipleStringSearchTermRegex(Pattern.compile("(^publisher:)\\S",
                          Pattern.CASE_INSENSITIVE), new String[] {
                          appendColon(MetricDocumentFields.OWNER_NAME.getName()),
                          appendColon(MetricDocumentFields.OWNER_ALIAS.getName()),
                          appendColon(MetricDocumentFields.OWNER_EMAIL.getName()),
                          appendColon(MetricDocumentFields.OWNER_DOMAIN.getName())
                      }, true))
                  // Match owner: *, preserving group values
                  .add(
                      new MultipleStringSearchTermRegex(Pattern.compile("(^owner:)\\S",
                          Pattern.CASE_INSENSITIVE), new String[] {
                          appendColon(MetricDocumentFields.OWNER_NAME.getName()),
                          appendColon(MetricDocumentFields.OWNER_ALIAS.getName()),
                          appendColon(MetricDocumentFields.OWNER_EMAIL.getName()),
                          appendColon(MetricDocumentFields.OWNER_DOMAIN.getName())
                      }, true))
                  // Match project: *, preserving group values
                  .add(
                      new SingleStringSearchTermRegex(Pattern.compile("(^project:)\\S",
                          Pattern.CASE_INSENSITIVE), appendColon(MetricDocumentFields.PROJECT_NAME
                          .getName()), true))
                  // Match projectsId: *, preserving group values
                  .add(
                      new SingleStringSearchTermRegex(Pattern.compile("(^projectsId:)\\S",
                          Pattern.CASE_INSENSITIVE), appendColon(MetricDocumentFields.PROJECT_ID
                          .getName()), false))
                  // Match tag: *, preserving group values
                  .add(
                      new SingleStringSearchTermRegex(Pattern.compile("(^tag:)\\S",
                          Pattern.CASE_INSENSITIVE), appendColon(MetricDocumentFields.TAGS
                          .getName()), true))
                  // Remove all type: *
                  .add(
                      new SingleStringRemoveSearchTermRegex(Pattern.compile("(^type:)\\S",
                          Pattern.CASE_INSENSITIVE))).build())
          .put(
              Core.FLOW,
              new ImmutableList.Builder<SearchTermRegex>()
                  // Match name: *, preserving group values
                  .add(
                      new SingleStringSearchTermRegex(Pattern.compile("(^name:)\\S",
                          Pattern.CASE_INSENSITIVE), appendColon(FlowDocumentFields.NAME.getName()),
                          true))
                  // Match publisher: *, preserving group values
                  .add(
                      new MultipleStringSearchTermRegex(Pattern.compile("(^publisher:)\\S",
                          Pattern.CASE_INSENSITIVE), new String[] {
                          appendColon(FlowDocumentFields.OWNER_NAME.getName()),
                          appendColon(FlowDocumentFields.OWNER_ALIAS.getName()),
                          appendColon(FlowDocumentFields.OWNER_EMAIL.getName()),
                          appendColon(FlowDocumentFields.OWNER_DOMAIN.getName())
                      }, true))
                  // Match owner: *, preserving group values
                  .add(
                      new MultipleStringSearchTermRegex(Pattern.compile("(^owner:)\\S",
                          Pattern.CASE_INSENSITIVE), new String[] {
                          appendColon(FlowDocumentFields.OWNER_NAME.getName()),
                          appendColon(FlowDocumentFields.OWNER_ALIAS.getName()),
                          appendColon(FlowDocumentFields.OWNER_EMAIL.getName()),
                          appendColon(FlowDocumentFields.OWNER_DOMAIN.getName())
                      }, true))
                  // Match project: *, preserving group values
                  .add(
                      new SingleStringSearchTermRegex(Pattern.compile("(^project:)\\S",
                          Pattern.CASE_INSENSITIVE), appendColon(FlowDocumentFields.PROJECT_NAME
                          .getName()), true))
                  // Match projectsId: *, preserving group values
                  .add(
                      new SingleStringSearchTermRegex(Pattern.compile("(^projectsId:)\\S",
                          Pattern.CASE_INSENSITIVE), appendColon(FlowDocumentFields.PROJECT_ID
                          .getName()), false))
                  // Match tag: *, preserving group values
                  .add(
                      new SingleStringSearchTermRegex(Pattern.compile("(^tag:)\\S",
                          Pattern.CASE_INSENSITIVE), appendColon(FlowDocumentFields.TAGS.getName()),
                          true))
                  // Remove all type: *
                  .add(
                      new SingleStringRemoveSearchTermRegex(Pattern.compile("(^type:)\\S",
                          Pattern.CASE_INSENSITIVE))).build()).build();

  /**
   * Used to append a colon to the field name when pre-processing the search string.
   * 
   * @param fieldName The field name without a colon
   * @return The field name with a colon appended to it
   */
  private static String appendColon(String fieldName) {
    return fieldName + ":";
  }

  /**
   * Parses a String of one or more words which may contain specially interpreted characters and:
   * 1) Splits the search string into words (ignoring quoted text) 2) Adorns each word that does not
   * end in a special character with an asterisk 3) Escape all specially interpreted characters 4)
   * Replace user-facing type and publisher with solr-facing field names
   * 
   * @param coreToSearch The core whose field names are used
   * @param argSearchString The original search string
   * @return The transformed search string
   */
  public static String parse(Core coreToSearch, String argSearchString) {
    // First tokenize the search string
    List<Token> tokens = tokenize(argSearchString);
    ListIterator<Token> itr = tokens.listIterator();

    // Replace types and publishers with their respective solr names
    while (itr.hasNext()) {
      // Get the token, replace the name if needed, and set the token
      Token token = itr.next();
      replaceFieldNames(coreToSearch, token);
      // replaceFieldNames changes the token in place, so set stores the same instance back.
      itr.set(token);
    }

    // Now search for empty tokens or tokens with a boolean after a boolean or empty
    tokens = adjustTokensToAvoidSolrSyntaxErrors(tokens);

    // Return the re-joined string
    return Joiner.on(" ").join(tokens);
  }

  /**
   * Searches for empty tokens or tokens with a boolean after a boolean or empty, and removes them
   * 
   * @param sourceTokens The tokens to check
   * @return The adjusted list of tokens
   */
  private static List<Token> adjustTokensToAvoidSolrSyntaxErrors(List<Token> sourceTokens) {
    // adjustTokensFromStart returns a new LinkedList, so the removals below never touch the
    // caller's list. Leading AND/OR and empty tokens are dropped there first, and a leading NOT
    // gets a "*" token in front of it. So "type:x AND foo" becomes "foo*" and "NOT foo" becomes "*
    // NOT foo*".
    List<Token> returnTokens = adjustTokensFromStart(sourceTokens);
    ListIterator<Token> itr = returnTokens.listIterator();
    // For "foo type:x OR bar" the empty token and the OR after it go together (scenario 1). For
    // "foo type:x bar" only the empty token goes (scenario 2).
    while (itr.hasNext()) {
      // Get the token
      Token token = itr.next();
      // Upper-cased only for the operator checks; the token itself keeps its case.
      String fragment = token.getFragment().toUpperCase();
      // Peeks at the following token without moving the iterator. It is null when the current
      // token is last.
      String nextFragement =
          (itr.nextIndex() == returnTokens.size()) ? null : returnTokens.get(itr.nextIndex())
              .getFragment().toUpperCase();
      // Empty fragments here come from cleared type: terms, because tokenize never yields an empty
      // token.
      boolean isEmptyToken = fragment.isEmpty();
      // hasNext was set by tokenize from the original split and is not updated as tokens are
      // removed.
      boolean hasNext = token.hasNext();
      // A null nextFragement counts as not boolean, because ImmutableSet.contains returns false
      // for null. NOT is left out so it stays with the term after it.
      boolean isNextBoolean = BOOLEAN_OPERATORS.contains(nextFragement) && !NOT_OPERATOR.equals(nextFragement);

      // Is token empty, not last, and the next token is AND or OR
      boolean scenario1 = isEmptyToken && hasNext && isNextBoolean;
      // Is token empty and the next token is not AND or OR (or there is no next token)
      boolean scenario2 = isEmptyToken && !isNextBoolean;
      // Token is a boolean followed by an empty token
      boolean scenario3 = !isEmptyToken && BOOLEAN_OPERATORS.contains(fragment) && hasNext
          && nextFragement.isEmpty();

      // Remove a scenario 1 token or scenario 3 token and the fragment after it
      if (scenario1 || scenario3) {
        // Remove the token
        itr.remove();
        // Remove the next token too
        itr.next();
        // After remove, next() moves onto the token that followed the removed one, and the second
        // remove drops it, so the pair always goes together. The token after the pair is not
        // checked again against what came before it. For "foo OR type:x AND bar" the list foo*,
        // OR, "", AND, bar* becomes foo*, AND, bar*.
        itr.remove();
      } else if (scenario2) {
        // Remove the token
        itr.remove();
      }
    }
    return returnTokens;
  }

  /**
   * Adjust the start of the token list, removing any tokens at the start that do not apply. E.g. If
   * a token list contained "AND example" then the 'AND' operator should be removed. Additionally,
   * if the first token is "NOT" a match-all token is put in front, so "NOT example" becomes
   * "* NOT example" (which is match everything without the term example)
   * 
   * @param sourceTokens The list of tokens to adjust
   * @return The adjusted list of tokens
   */
  private static List<Token> adjustTokensFromStart(List<Token> sourceTokens) {
    // Create the return tokens
    LinkedList<Token> returnTokens = Lists.newLinkedList(sourceTokens);

    // Loop while the first token is an empty string or AND/OR
    while (startsWithEmptyTokenOrInappropriateOperator(returnTokens)) {
      // Remove the first token
      returnTokens.remove();
    }

    // If the first token is a NOT then put a match-all token in front of it
    if (!returnTokens.isEmpty() && NOT_OPERATOR.equals(returnTokens.get(0).getFragment().toUpperCase())) {
      // Add in a wildcard token
      returnTokens.push(new Token("*", false, true));
    }

    // Return the adjusted tokens
    return returnTokens;
  }

  /**
   * Checks a list of tokens to see if the list starts with an empty token or an inappropriate
   * operator.
   * 
   * @param sourceTokens The list of tokens to check
   * @return Whether or not the tokens start with an empty token or an inappropriate operator
   */
  private static boolean startsWithEmptyTokenOrInappropriateOperator(List<Token> sourceTokens) {
    // Easy case, return false on an empty list
    if (sourceTokens.isEmpty()) {
      // An empty list ends the removal loop in adjustTokensFromStart. A query whose tokens were
      // all emptied ends up here and joins to an empty string.
      return false;
    }

    // Get the first token in the list
    String fragment = sourceTokens.get(0).getFragment().toUpperCase();
    // Check to see if it was an AND or OR, or empty
    return AND_OPERATOR.equals(fragment) || OR_OPERATOR.equals(fragment) || fragment.isEmpty();
  }

  /**
   * Parses a String of one or more words which may contain specially interpreted characters and:
   * 1) Splits the search string into words (ignoring quoted text) 2) Adorns each word with an
   * asterisk 3) Escape all specially interpreted characters
   * 
   * @param argAddLeadingWildcard Whether to add a leading asterisk
   * @param argSearchString The original search string
   * @return The transformed search string
   */
  public static String transform(boolean argAddLeadingWildcard, String argSearchString) {
    // Transform the string into whitespace delimited regions
    List<Token> tokens = tokenize(argSearchString);
    ListIterator<Token> itr = tokens.listIterator();

    // Process each token
    while (itr.hasNext()) {
      // Transform the token
      Token token = itr.next();
      String fragment = token.getFragment();
      // Unlike parse, every special character is escaped here, including user asterisks and
      // quotes, and no operator handling is applied. transform(true, "a b") gives "*a* AND *b*".
      fragment = ClientUtils.escapeQueryChars(fragment);

      // Set the transformed token
      token.setFragment((argAddLeadingWildcard ? "*" : "") + fragment + "*");
      itr.set(token);
    }

    // Return the joined string result
    return Joiner.on(" AND ").join(tokens);
  }

  /**
   * Tokenize the input based on the regex
   * 
   * @param argSearchString The original search string
   * @return parsed tokens
   */
  static List<Token> tokenize(String argSearchString) {
    // Transform the string into whitespace delimited regions
    List<Token> tokens = new ArrayList<Token>();

    // Split the string out into the tokens
    Token previous = null;
    Token token;
    // trim first so leading and trailing spaces do not produce fragments at the edges. A space
    // splits only when an even number of quotes follows it, so a "b c" d yields a, "b c", d. A
    // null search string throws here.
    for (String fragment : STRING_TOKENIZER.split(argSearchString.trim())) {
      // Skip any empty tokens, e.g. from two spaces in between words
      if (fragment.isEmpty()) {
        // Adjacent spaces leave an empty fragment between them. Skipping it means tokenize never
        // returns an empty token, and blank input gives an empty list.
        continue;
      }

      // Construct the new token
      token = new Token(fragment, previous != null, false);
      // The flags describe neighbours in this split only: every token but the first has a
      // previous, and every token but the last has a next. Later steps that empty or remove tokens
      // leave them as they are.
      if (previous != null) {
        previous.setHasNext(true);
      }
      previous = token;

      // Add the token to the list
      tokens.add(token);
    }

    // Return the list
    return tokens;
  }

  /**
   * Scans a token for any user-friendly search terms, such as type and publisher, and substitutes
   * out the solr-facing field names
   * 
   * @param coreToSearch The core whose search term replacements are used
   * @param token The token to update
   */
  static void replaceFieldNames(Core coreToSearch, Token token) {
    // Check the replacement search term regexes first
    boolean replaced = false;
    // A core with no entry in SEARCH_TERM_REPLACEMENTS gets no field-name replacement; its tokens
    // only go through operator handling and escaping.
    if (SEARCH_TERM_REPLACEMENTS.containsKey(coreToSearch)) {
      // Check the search term replacement regexes for this core. If one of them matches the
      // fragment then make the replacement and leave
      for (SearchTermRegex searchTermRegex : SEARCH_TERM_REPLACEMENTS.get(coreToSearch)) {
        // The first matching entry wins, and the rest of the list is not tried. Each pattern is
        // anchored at the start and needs a non-space character after the colon. So a bare "name:"
        // falls through and is escaped like plain text.
        if (replaced = searchTermRegex.apply(token)) {
          break;
        }
      }
    }

    // If no search term replacement applied, handle operators or wildcard and escape the fragment
    if (!replaced) {
      // AND, OR and NOT are only capitalized, and so treated by Solr as operators, when they are
      // valid operators. Otherwise they go through normal wildcarding and escaping like any other
      // search term.
      String fragment = token.getFragment();
      // Operators are matched case-insensitively and upper-cased so Solr reads them as operators.
      // AND and OR need a token on both sides, while NOT needs only one after it. Anything else is
      // treated as text, so "foo and" becomes "foo* and*" and "AND foo" becomes "AND* foo*". The
      // neighbour flags come from the original split, so an operator beside a term that was just
      // emptied still counts as valid here and is removed later.
      if (BOOLEAN_OPERATORS.contains(fragment.toUpperCase()) && token.hasNext() && token.hasPrevious()) {
          // This is a valid boolean operator
          fragment = fragment.toUpperCase();
      } else if (NOT_OPERATOR.equals(fragment.toUpperCase()) && token.hasNext()) {
          // If NOT operator has something after it we want it as a valid operator
          fragment = fragment.toUpperCase();
      } else {
        // Otherwise, apply normal wildcarding/escaping to the fragment
        fragment = applyWildcardingAndEscaping(fragment);
      }

      // Set the potentially transformed fragment
      token.setFragment(fragment);
    }
  }

  /**
   * Transforms the fragment by appending an asterisk (*) if its last character is compatible with
   * wildcarding. Also escapes special characters
   * 
   * @param fragment the word to be transformed.
   * @return Transformed fragment
   */
  static String applyWildcardingAndEscaping(String fragment) {
    // if we have a closing quote and the entire string has exactly two quotes
    // (in which case it's just the two) then we don't modify anything.
    if (fragment.endsWith("\"") && StringUtils.countMatches(fragment, "\"") == 2) {
      // A fragment that ends in a quote and holds exactly two quotes is taken as a phrase and
      // returned untouched, so "sales report" in quotes is neither escaped nor wildcarded. With
      // any other quote count the quote is escaped, so a lone "abc becomes \"abc*. On that path
      // user asterisks survive: "sal**" escapes to sal\*\*, collapses back to sal*, and gets no
      // extra asterisk because it already ends in one.
      return fragment;
    } else {
      // escape the fragment
      fragment = ClientUtils.escapeQueryChars(fragment);

      // Turn any run of escaped asterisks back into a single unescaped wildcard.
      fragment = fragment.replaceAll("(\\\\\\*)+", "*");

      // Return the fragment with the wildcard added to the end if needed
      return requiresWildcarding(fragment) ? fragment + "*" : fragment;
    }
  }

  /**
   * Determines if the fragment requires the addition of an asterisk character to the end of it in
   * order for it to be part of a valid search. No need to add an asterisk if the string ends in
   * either an asterisk, a quote, a space, a period, or the fragment is an empty string.
   * 
   * @param argFragment The fragment that might have a character added onto the end of it
   * @return Whether or not an asterisk should be added to the end of the string
   */
  static boolean requiresWildcarding(String argFragment) {
    // An empty fragment never gets an asterisk. The last character is checked after escaping, so
    // foo" escaped to foo\" still ends in a quote and is left alone. A trailing period blocks the
    // asterisk too.
    return argFragment.length() > 0 && !WILDCARD_INCOMPATABLE.contains(argFragment.charAt(argFragment.length() - 1));
  }

  /**
   * Base abstract class for search term regexes
   */
  static abstract class SearchTermRegex {
    // The search term regex and whether or not wild card should be applied to its value
    protected Pattern m_pattern;
    /**
     * When false, the value is passed through as typed, with no escaping and no trailing asterisk.
     * The projectsId, nviews and sheettype terms use it that way.
     */
    protected boolean m_allowWildcarding;

    /**
     * Constructor sets up the search term and whether or not its value can be wildcarded
     * 
     * @param pattern The pattern of the search term
     * @param allowWildcarding Whether it should allow wildcards
     */
    SearchTermRegex(Pattern pattern, boolean allowWildcarding) {
      m_pattern = pattern;
      m_allowWildcarding = allowWildcarding;
    }

    /**
     * Apply replacement of source string if regex matches, and set the new token source string
     * 
     * @param token token to check against
     * @return true if regex applied, false otherwise
     */
    abstract boolean apply(Token token);

    /**
     * 
     * @param sourceTokenSearchString The string to be wildcarded, if it can be wildcarded
     * @return The original string with wild card added to the end, if it's allowed
     */
    protected String addWildcarding(String sourceTokenSearchString) {
      // If we're wildcarding, wildcard
      if (m_allowWildcarding) {
        // Add it to the first term
        String tokenField = sourceTokenSearchString.substring(0, sourceTokenSearchString.indexOf(':') + 1);
        // The field prefix up to the first colon is kept as is, and everything after it is
        // escaped and wildcarded.
        String tokenCondition = sourceTokenSearchString.substring(sourceTokenSearchString.indexOf(':') + 1);
        tokenCondition = applyWildcardingAndEscaping(tokenCondition);

        // Re-add the search string with the wild carded condition
        sourceTokenSearchString = tokenField + tokenCondition;
      }
      return sourceTokenSearchString;
    }
  }

  /**
   * Search term regex that clears a matching token
   */
  static class SingleStringRemoveSearchTermRegex extends SearchTermRegex {
    /**
     * Constructor. A remove search term regex empties the matching token and doesn't wildcard
     * anything
     * 
     * @param argPattern The pattern that matches the search term
     */
    SingleStringRemoveSearchTermRegex(Pattern argPattern) {
      // Wildcarding is off because apply clears the whole token and never uses the value.
      super(argPattern, false);
    }

    /**
     * Apply the search term regex replacement to the original token string
     */
    @Override
    public boolean apply(Token token) {
      // Set up the pattern matcher on the token string
      Matcher matcher = m_pattern.matcher(token.getFragment());

      // Replace the token string
      if (matcher.find()) {
        // The token is emptied rather than dropped so the list keeps its positions and the
        // neighbours' hasPrevious/hasNext flags still line up. adjustTokensToAvoidSolrSyntaxErrors
        // later prunes empty tokens together with any operator they leave dangling. On its own,
        // "type:workbook" parses to an empty string.
        token.setFragment("");
        return true;
      }
      return false;
    }
  }

  /**
   * Search term regex that replaces a token with a single string
   */
  static class SingleStringSearchTermRegex extends SearchTermRegex {
    // Replacement string
    String m_replacement;

    /**
     * Constructor. A single search string regex replacement replaces the search term with the field
     * and optionally wildcards the search term value
     * 
     * @param pattern The pattern that matches the search term
     * @param argReplacement The replacement string
     * @param allowWildcarding Whether or not it should allow wildcards
     */
    SingleStringSearchTermRegex(Pattern pattern, String argReplacement, boolean allowWildcarding) {
      super(pattern, allowWildcarding);
      m_replacement = argReplacement;
    }

    /**
     * Apply the search term regex replacement to the original token string
     */
    @Override
    public boolean apply(Token token) {
      // Set up the pattern matcher on the token string
      Matcher matcher = m_pattern.matcher(token.getFragment());

      // Replace the token string
      if (matcher.find()) {
        // Everything after the first colon is the value, so the value taken from "name:a:b" is
        // "a:b". Only the part after the field prefix is kept from addWildcarding.
        String wildcarded = addWildcarding(token.toString());
        // m_replacement already ends with a colon, so "tag:sales" becomes the TAGS field name, a
        // colon, and sales*.
        String replaced = m_replacement + wildcarded.substring(wildcarded.indexOf(':') + 1);

        // Set the final token fragment
        token.setFragment(replaced);
        return true;
      }
      return false;
    }
  }

  /**
   * Search term regex that replaces a single token with an OR expression
   */
  static class MultipleStringSearchTermRegex extends SearchTermRegex {
    // Replacement OR statement
    String[] m_replacements;

    /**
     * Constructor. A multiple search string regex replacement replaces the search term with an OR
     * over several fields and optionally wildcards the search term value
     * 
     * @param pattern The pattern that matches the search term
     * @param argReplacements The replacement strings to use, joined by OR
     * @param allowWilcarding Whether or not it should allow wildcards
     */
    MultipleStringSearchTermRegex(Pattern pattern, String[] argReplacements, boolean allowWilcarding) {
      super(pattern, allowWilcarding);
      m_replacements = argReplacements;
    }

    /**
     * Apply the search term regex replacement to the original token string
     */
    @Override
    public boolean apply(Token token) {
      // Set up the pattern matcher on the token string
      Matcher matcher = m_pattern.matcher(token.getFragment());

      // Replace the token string
      if (matcher.find()) {
        List<String> replaced = new ArrayList<String>();
        // As in SingleStringSearchTermRegex, everything after the first colon becomes the value.
        String wildcarded = addWildcarding(token.toString());
        for (String replacement : m_replacements) {
          // Add on the constructed token to the list
          String sourceReplaced = replacement + wildcarded.substring(wildcarded.indexOf(':') + 1);
          replaced.add(sourceReplaced);
        }
        // The parentheses keep the OR group a single clause beside any surrounding operator. For
        // owner:bob with wildcarding, each of the four owner fields receives bob*, as in (f1:bob*
        // OR f2:bob* OR f3:bob* OR f4:bob*).
        token.setFragment("(" + Joiner.on(" OR ").join(replaced) + ")");
        return true;
      }
      return false;
    }
  }

  /**
   * Token class represents the source fragment and whether or not it has a previous and next
   * fragment
   */
  static class Token {
    // The fragment and whether it has a previous and a next fragment
    String m_fragment;
    boolean m_previous;
    boolean m_next;

    /**
     * Constructor. Sets the source fragment and whether or not there is a previous and next
     * fragment
     * 
     * @param argFragment The source fragment
     * @param previous True if a fragment comes before, false otherwise
     * @param next True if a fragment comes after, false otherwise
     */
    Token(String argFragment, boolean previous, boolean next) {
      m_fragment = argFragment;
      m_next = next;
      m_previous = previous;
    }

    /**
     * @return True if there's a fragment before this one, false otherwise
     */
    boolean hasPrevious() {
      return m_previous;
    }

    /**
     * @return True if there's a fragment after this one, false otherwise
     */
    boolean hasNext() {
      return m_next;
    }

    /**
     * @return The fragment
     */
    String getFragment() {
      return m_fragment;
    }

    /**
     * Sets the has next flag
     * 
     * @param next True if there is a next fragment, false otherwise
     */
    void setHasNext(boolean next) {
      m_next = next;
    }

    /**
     * Sets the fragment
     * 
     * @param fragment The new fragment
     */
    void setFragment(String fragment) {
      m_fragment = fragment;
    }

    /**
     * @return The source fragment
     */
    @Override
    public String toString() {
      // Joiner and the first-colon cut in the replacement regexes both rely on toString returning
      // the bare fragment.
      return m_fragment;
    }
  }
}
