package com.elverel.controller.dataserver.util;

import com.elverel.utils.xml.SafeDocumentBuilderFactory;

import java.io.StringWriter;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamException;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;

/**
 * Generates XML containing DataService error information.
 */
public final class ErrorXmlGenerator {
  /**
   * Static-only utility; it cannot be instantiated.
   */
  private ErrorXmlGenerator() {}

  /**
   * Return a XML representation of error.
   *
   * @param type The error type.
   * @param details The details of error.
   * @throws XMLStreamException if the document builder cannot be configured.
   */
  public static String getErrorXmlString(String type, String details) throws XMLStreamException {
    return getErrorXmlString(type, details, null, null, null);
  }

  /**
   * Return a XML representation of error.
   *
   * @param type The error type.
   * @param details The details of error.
   * @param requestId The id of request that caused exception. Optional.
   * @param dataSessionId The data session identifier. Optional.
   * @param vizqlSessionId The VizQL session identifier. Optional.
   * @throws XMLStreamException if the document builder cannot be configured.
   */
  public static String getErrorXmlString(
      String type, String details, String requestId, String dataSessionId, String vizqlSessionId)
      throws XMLStreamException {
    // Builds <exception name type><error/><details><detail/></details>[<extended/>]</exception>.
    try {
      DocumentBuilder builder = SafeDocumentBuilderFactory.newDocumentBuilder();
      Document doc = builder.newDocument();

      doc.setXmlVersion("1.0");

      Element exceptionElement = doc.createElement("exception");
      // The name attribute is constant; only type varies with the caller.
      exceptionElement.setAttribute("name", "class DataSourceException");
      exceptionElement.setAttribute("type", type);

      Element errorElement = doc.createElement("error");
      errorElement.setTextContent("Error in Dataserver java");

      Element detailsElement = doc.createElement("details");
      Element detailElement = doc.createElement("detail");
      // A null details value becomes "No details" so the detail element is never empty because of
      // null.
      detailElement.setTextContent(details == null ? "No details" : details);
      detailsElement.appendChild(detailElement);

      exceptionElement.appendChild(errorElement);
      exceptionElement.appendChild(detailsElement);

      // <extended> appears only when at least one id is non-null, and an empty string still counts
      // as present. Its children always come in the order dataSessionId, requestId, properties,
      // whatever the argument order.
      if (requestId != null || dataSessionId != null ||vizqlSessionId != null) {
        Element extendedElem = doc.createElement("extended");
        if (dataSessionId != null) {

          Element dsElem = doc.createElement("dataSessionId");
          dsElem.setTextContent(dataSessionId);
          extendedElem.appendChild(dsElem);
        }

        if (requestId != null) {
          Element reqElem = doc.createElement("requestId");
          reqElem.setTextContent(requestId);
          extendedElem.appendChild(reqElem);
        }

        if (vizqlSessionId != null) {
          Element propsElem = doc.createElement("properties");
          Element vizqlElem = doc.createElement("vizqlSessionId");
          vizqlElem.setTextContent(vizqlSessionId);
          propsElem.appendChild(vizqlElem);
          extendedElem.appendChild(propsElem);
        }

        exceptionElement.appendChild(extendedElem);
      }
      doc.appendChild(exceptionElement);

      DOMImplementation domImpl = doc.getImplementation();
      // The Load and Save serializer is used because it allows pretty printing and the newline
      // string to be set.
      DOMImplementationLS domImplLs = (DOMImplementationLS) domImpl.getFeature("LS", "3.0");

      LSSerializer prettyPrinter = domImplLs.createLSSerializer();

      prettyPrinter.getDomConfig().setParameter("format-pretty-print", true);
      // A fixed "\n" keeps the output the same on every platform.
      prettyPrinter.setNewLine("\n");

      LSOutput lsOutput = domImplLs.createLSOutput();
      // The result is a Java string; UTF-8 is only the encoding named in the XML declaration.
      lsOutput.setEncoding("UTF-8");
      Writer stringWriter = new StringWriter();
      lsOutput.setCharacterStream(stringWriter);

      prettyPrinter.write(doc, lsOutput);

      return stringWriter.toString();
    } catch (ParserConfigurationException e) {
      // Wrapped so callers only need to handle XMLStreamException.
      throw new XMLStreamException(e);
    }
  }
}
