/*
 * Helpers for reading DOM elements and attributes, turning XML documents and stack traces into
 * text, filtering line breaks, and building DataServiceReply failures from exceptions. The failure
 * builders share one flow: log the exception at error level, pick a ServerStatusInfo, wrap it with
 * a message in a DataServiceFailure, and return DataServiceReply.failure. They then settle on the
 * final log message and mark the active traced activity as failed unless the exception is an
 * ImmutableSessionException. The three variants differ in where the status comes from and in
 * whether a structured debug message is also logged.
 */
package com.elverel.controller.dataserver.util;

import com.elverel.art.ActivityTracer;
import com.elverel.controller.dataserver.DataServiceFailure;
import com.elverel.controller.dataserver.DataServiceReply;
import com.elverel.controller.dataserver.logging.StructuredLogMessage;
import com.elverel.nativeapi.exceptions.ImmutableSessionException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DataServiceReplyUtils {
  /** Logging facility. As declared, messages will have class name of the owner */
  private static Logger s_logger = LoggerFactory.getLogger(DataServiceReplyUtils.class);

  /**
   * The delimiter follows every element, including the last, so ["a","b"] with "," gives "a,b,";
   * an empty iterable gives "".
   */
  public static String concatStrings(Iterable<String> strs, String delimiter) {
    if (strs == null) {
      return null;
    }
    StringBuilder sbld = new StringBuilder();
    for (String line : strs) {
      sbld.append(line).append(delimiter);
    }
    return sbld.toString();
  }

  /**
   * Searches direct children only, in document order, and compares the exact tag name, including
   * any prefix; a null parent or no match yields null.
   */
  public static Element getFirstNamedChildElement(Element parent, String tagName) {
    if (parent != null) {
      NodeList children = parent.getChildNodes();
      for (int ii = 0; ii < children.getLength(); ++ii) {
        if (children.item(ii).getNodeType() == Node.ELEMENT_NODE) {
          Element child = (Element) children.item(ii);
          if (child.getTagName().equals(tagName)) {
            return child;
          }
        }
      }
    }
    return null;
  }

  public static String getTextElementContents(Element parent, String tagName) {
    Element elem = getFirstNamedChildElement(parent, tagName);
    return elem == null ? null : elem.getTextContent();
  }

  public static String getDomAttributeValue(Element elem, String attrName) {
    return getDomAttributeValue(elem, attrName, null);
  }

  /**
   * A present but empty attribute returns "" rather than defaultValue. Unlike the child lookup,
   * elem is dereferenced without a null check, so callers pass a non-null element.
   */
  public static String getDomAttributeValue(Element elem, String attrName, String defaultValue) {
    Attr attr = elem.getAttributeNode(attrName);
    return attr == null ? defaultValue : attr.getValue();
  }

  public static Integer getDomAttributeIntegerValue(Element elem, String attrName) {
    return getDomAttributeIntegerValue(elem, attrName, null);
  }

  /**
   * Falls back to defaultValue both when the attribute is absent and when its text does not parse,
   * so "12" yields 12 while "12px" yields defaultValue.
   */
  public static Integer getDomAttributeIntegerValue(
      Element elem, String attrName, Integer defaultValue) {
    Attr attr = elem.getAttributeNode(attrName);
    if (attr != null) {
      String attrVal = attr.getValue();
      Optional<Integer> parsedInteger = tryParseInteger(attrVal);
      if (parsedInteger.isPresent()) {
        return parsedInteger.get();
      }
    }
    return defaultValue;
  }

  /**
   * Delegates to Integer.parseInt, so "+5" gives 5, while "2147483648" (past int range), "" and "
   * 5" all give empty.
   */
  public static Optional<Integer> tryParseInteger(String str) {
    if (str == null) {
      return Optional.empty();
    }

    try {
      Integer val = Integer.parseInt(str);
      return Optional.of(val);
    } catch (NumberFormatException ex) {
      // Not a valid integer
      return Optional.empty();
    }
  }

  /**
   * The output starts with an XML declaration and is indented. Null is returned only on the
   * IOException path; transform failures propagate as TransformerException.
   */
  public static String xmlDocumentToString(Document doc) throws TransformerException {
    try (StringWriter writer = new StringWriter()) {
      TransformerFactory tf = TransformerFactory.newInstance();
      Transformer transformer = tf.newTransformer();
      transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
      transformer.setOutputProperty(OutputKeys.METHOD, "xml");
      transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");

      StreamResult result = new StreamResult(writer);
      DOMSource domSource = new DOMSource(doc);
      transformer.transform(domSource, result);

      writer.flush();
      return writer.toString();
    } catch (IOException ioex) {
      // Closing a StringWriter declares IOException but is not expected to throw it.
      s_logger.warn("Unexpected exception transforming DOM to text", ioex);
      return null;
    }
  }

  /**
   * Null or empty input is returned as is; otherwise a new StringBuilder is returned and the input
   * is not modified.
   */
  public static CharSequence filterLineBreaks(
      CharSequence stringToFilter, CharSequence replacement) {
    if (stringToFilter == null || stringToFilter.length() == 0) {
      return stringToFilter;
    }
    if (replacement == null) {
      replacement = "";
    }
    StringBuilder sbuf = new StringBuilder(stringToFilter);

    // "\r\n" must be handled before "\r" and "\n" so a Windows line break becomes one replacement;
    // "a\r\nb" with " " becomes "a b", not "a  b".
    String[] breaks = {"\r\n", "\r", "\n"};
    for (String abreak : breaks) {
      int breaklen = abreak.length();
      // Scanning from the end means each replacement only shifts text after the current match, so
      // indices still to be searched stay valid whatever the replacement's length.
      int where = sbuf.lastIndexOf(abreak);
      while (where >= 0) {
        sbuf.replace(where, where + breaklen, replacement.toString());
        // The replacement letters are not necessarily of the same
        // length of what they replaced, thus careful skip back count...
        where -= breaklen;
        if (where < 0) {
          break;
        } else if (where > sbuf.length()) {
          // It's a little paranoid, but makes sense IMO
          where = sbuf.length();
        }
        where = sbuf.lastIndexOf(abreak, where);
      }
    }
    return sbuf;
  }

  public static List<String> stackTraceToList(Throwable ex, int maxTraces) {

    List<String> tracelist = new LinkedList<>();

    if (ex != null) {
      StackTraceElement[] elems = ex.getStackTrace();
      if (elems != null) {
        // A negative or oversized limit means the whole trace, so with 10 frames a limit of 3
        // keeps the top 3 and -1 keeps all 10.
        if (maxTraces < 0 || maxTraces > elems.length) {
          maxTraces = elems.length;
        }
        for (int ii = 0; ii < maxTraces; ++ii) {
          tracelist.add(elems[ii].toString());
        }
      }
    }

    return tracelist;
  }

  public static CharSequence coalesceStrings(CharSequence strA, CharSequence strB) {
    // An empty strA counts as absent, so ("", null) returns null and ("", "b") returns "b".
    return strA != null && strA.length() > 0 ? strA : strB;
  }

  @SuppressFBWarnings(
      value = "NP_NULL_ON_SOME_PATH_EXCEPTION",
      justification =
          "If we fail creating the failure obj, we got bigger problems.")
  public static DataServiceReply buildDataServiceFailure(
      StructuredLogMessage structuredMessage, Exception ex, Logger logger, String errorMessage) {
    DataServiceReply reply = null;
    DataServiceFailure failObj = null;
    Method getServerStatusInfo = null;
    ServerStatusInfo serverStatusInfo = null;
    logger.error("createSession failed with " + ex.getMessage(), ex);

    // The status comes from the innermost ServerStatusInfo in the exception's chain if any;
    // otherwise a System-source INTERNAL status with a fixed error code is used.
    try {
      ServerStatusInfo srvStatInfo =
          ServerStatusInfo.getInnermostStatusInfo(ex)
              .orElseGet(
                  () ->
                      new ServerStatusInfo(
                          new TableauErrorCode(-837769619),
                          TableauErrorSource.System,
                          TableauStatusCode.INTERNAL));

      // The caller's errorMessage is appended before it is defaulted below, so an empty message
      // leaves the reply text ending in "session. " while the log gets "createSession failed: "
      // plus the exception message.
      failObj =
          new DataServiceFailure(
              "Unknown", "Unable to create dataserver session. " + errorMessage, srvStatInfo, ex);

      reply = DataServiceReply.failure(failObj);
      errorMessage =
          (errorMessage != null && !errorMessage.isEmpty())
              ? errorMessage
              : "createSession failed: " + ex.getMessage();
    } finally {
      // This block runs even when building the reply throws, so the structured debug log and the
      // activity failure happen on both paths.
      structuredMessage
          .withMessage(errorMessage)
          .withException(ex)
          .withGrpcStatusCode(failObj.getStatusCode().name())
          .withTabErrorCode(failObj.getTableauError().toString())
          .withErrorSource(failObj.getErrorSrc().toString())
          .logDebug(logger);
      // ImmutableSessionException is excluded, so it never marks the active traced activity as
      // failed.
      if (!(ex instanceof ImmutableSessionException)) {
        ActivityTracer.instance().getActiveActivityOrNoOp().failException(ex);
      }
    }

    return reply;
  }

  public static DataServiceReply buildDataServiceFailure(
      StructuredLogMessage structuredMessage, Exception ex, Logger logger) {
    // Passes "" so the logged message falls back to the exception's own message.
    return buildDataServiceFailure(structuredMessage, ex, logger, "");
  }

  /**
   * Uses the caller's serverStatusInfo as given, with no lookup in the exception chain and no
   * fallback.
   */
  public static DataServiceReply buildDataServiceFailureFromException(
      StructuredLogMessage structuredMessage,
      Exception ex,
      Logger logger,
      ServerStatusInfo serverStatusInfo,
      String errorMessage) {
    DataServiceReply reply = null;
    logger.error("createSession failed with " + ex.getMessage(), ex);
    DataServiceFailure failObj =
        new DataServiceFailure(
            "Unknown", "Unable to create dataserver session. " + errorMessage, serverStatusInfo, ex);
    reply = DataServiceReply.failure(failObj);
    errorMessage =
        (errorMessage != null && !errorMessage.isEmpty())
            ? errorMessage
            : "createSession failed: " + ex.getMessage();
    structuredMessage
        .withMessage(errorMessage)
        .withException(ex)
        .withGrpcStatusCode(failObj.getStatusCode().name())
        .withTabErrorCode(failObj.getTableauError().toString())
        .withErrorSource(failObj.getErrorSrc().toString())
        .logDebug(logger);
    if (!(ex instanceof ImmutableSessionException)) {
      ActivityTracer.instance().getActiveActivityOrNoOp().failException(ex);
    }
    return reply;
  }

  /**
   * Like the other builders, but the caller supplies the fallback error code, and no structured
   * debug message is logged.
   */
  public static DataServiceReply buildDataServiceFailureFromException(
      Exception ex, Logger logger, TableauErrorCode fallbackTabErrCode, String errorMessage) {
    DataServiceReply reply = null;
    ServerStatusInfo srvStatInfo =
        ServerStatusInfo.getInnermostStatusInfo(ex)
            .orElseGet(
                () ->
                    new ServerStatusInfo(
                        fallbackTabErrCode, TableauErrorSource.System, TableauStatusCode.INTERNAL));
    logger.error("createSession failed with " + ex.getMessage(), ex);
    DataServiceFailure failObj =
        new DataServiceFailure(
            "Unknown", "Unable to create dataserver session. " + errorMessage, srvStatInfo, ex);
    reply = DataServiceReply.failure(failObj);
    errorMessage =
        (errorMessage != null && !errorMessage.isEmpty())
            ? errorMessage
            : "createSession failed: " + ex.getMessage();
    if (!(ex instanceof ImmutableSessionException)) {
      ActivityTracer.instance().getActiveActivityOrNoOp().failException(ex);
    }
    return reply;
  }
}
