/*
 * Turns a DataServiceReply into the text sent back to a repository client, choosing a path by the
 * reply's success flag. Success replies return their stored message unchanged. Failures are
 * written with a StAX writer into a string-backed XML document rooted at an exception element. A
 * DataServerException gets the richer layout with query, datasource, a details list and
 * per-connection nested exceptions, while other failures get one error element and at most one
 * detail. Both failure layouts end with the shared extended block, and the only state the static
 * methods share is the logger.
 */
package com.elverel.controller.dataserver;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Formats DataServer request responses sent to repository clients. Responses
 * vary based on success or failure and are emitted in XML.
 */
public final class DataServiceClientResponseFormatter
{

    private static Logger s_logger = LoggerFactory.getLogger(DataServiceClientResponseFormatter.class);

    /**
     * Dispatches on isSuccess: a success reply goes to toClientXMLSuccess and anything else goes
     * to toClientXMLFailure, so only the matching getter of the reply is read.
     */
    public static String toClientXML(DataServiceReply responseObj) throws XMLStreamException
    {
        if (responseObj == null) {
            throw new IllegalArgumentException("responseObj must not be null");
        }

        return responseObj.isSuccess() ?
            toClientXMLSuccess(responseObj.getSuccess()) :
            toClientXMLFailure(responseObj.getFailure());
    }

    /**
     * No XML is built here; the success message is returned as it is, so whatever getMsg holds,
     * including null, is what the client receives.
     */
    public static String toClientXMLSuccess(DataServerSuccess successObj)
    {
        if (successObj == null) {
            throw new IllegalArgumentException("successObj must not be null");
        }

        return successObj.getMsg();
    }

    /**
     * Builds a full document for a top-level DataServerException by calling
     * writeClientXMLException with nested set to false. That includes the status code, error,
     * query, datasource, connections and extended data.
     */
    public static String toClientXMLException(DataServerException exceptObj) throws XMLStreamException
    {
        if (exceptObj == null) {
            throw new IllegalArgumentException("exceptObj must not be null");
        }

        XMLOutputFactory factory = XMLOutputFactory.newInstance();
        try (StringWriter swtr = new StringWriter()) {
            XMLStreamWriter writer = factory.createXMLStreamWriter(swtr);
            writer.writeStartDocument();

            writeClientXMLException(writer, exceptObj, false);

            writer.writeEndDocument();
            writer.flush();
            writer.close();

            return swtr.toString();
        } catch (IOException ioex) {
            //This shouldn't happen as we are not doing much IO
            s_logger.warn("Unexpected exception writing XML", ioex);
            // Only the StringWriter's close declares IOException here; if it throws, the caller
            // gets null instead of XML.
            return null;
        }
    }

    /**
     * Writes one exception element and is reused for connection-level exceptions with nested set
     * to true. A nested element carries only name, type and details, skipping status code, error,
     * query, datasource, connections and extended data, so the recursion never goes deeper than
     * one level.
     */
    private static void writeClientXMLException(XMLStreamWriter writer, DataServerException exceptObj, boolean nested) throws XMLStreamException
    {
        if (exceptObj == null) {
            return;
        }

        writer.writeStartElement("exception");
        writer.writeAttribute("name", "DataServiceFailure");
        writer.writeAttribute("type", exceptObj.getTypeId());

        // StAX requires attributes to follow the start tag directly, so statuscode has to be
        // written before any child element is opened.
        if (!nested) {
            writer.writeAttribute("statuscode", Integer.toString(exceptObj.getHttpResponseCode()));
        }

        if (!nested) {
            writer.writeStartElement("error");

            // Each error attribute is written only when its text is non-empty. The error text then
            // follows the attributes as character content of the error element.
            emitAttributeOnlyIfNotNullOrEmpty(writer, "tab-error-code", exceptObj.getTableauError().toString());
            emitAttributeOnlyIfNotNullOrEmpty(writer, "error-source", exceptObj.getErrorSrc().toString());
            String grpcCodeAsNum = String.valueOf(exceptObj.getStatusCode().getValue());
            emitAttributeOnlyIfNotNullOrEmpty(writer, "error-status-code", grpcCodeAsNum);

            emitCharactersOnlyIfNotNullOrEmpty(writer, exceptObj.getError());

            writer.writeEndElement();

            //todo should these really be tags - don't seem fit attribute or even childnodes well
            writeXMLDataTag(writer, "query", exceptObj.getQuery());
            writeXMLDataTag(writer, "datasource", exceptObj.getDatasourceName());
        }

        // The details element is always written, even when empty: a null detail list gives an
        // empty element, and each non-null entry becomes a detail child.
        writer.writeStartElement("details");
        if (exceptObj.getDetails() != null) {
            for (String det : exceptObj.getDetails()) {
                writeXMLDataTag(writer, "detail", det);
            }
        }
        writer.writeEndElement();


        if (!nested) {
            // The connections wrapper appears only when there is at least one connection. For
            // example, two connections give two connection elements, each with attributes taken
            // straight from its map.
            if ((exceptObj.getConnections() != null) && (!exceptObj.getConnections().isEmpty())) {
                writer.writeStartElement("connections");

                for (DataServerException.Connection conn : exceptObj.getConnections()) {
                    writer.writeStartElement("connection");

                    if ((conn.getAttributes() != null) && (!conn.getAttributes().isEmpty())) {
                        for (Map.Entry<String, String> attr : conn.getAttributes().entrySet()) {
                            writer.writeAttribute(attr.getKey(), attr.getValue());
                        }
                    }

                    if (conn.getConnectionException() != null) {
                        writeClientXMLException(writer, conn.getConnectionException(), true);
                    }

                    writer.writeEndElement();
                }

                writer.writeEndElement();
            }

            writeExtendedFailureXML(writer, exceptObj);
        }

        writer.writeEndElement();
    }

    private static void emitCharactersOnlyIfNotNullOrEmpty(XMLStreamWriter writer, String strToWrite) throws XMLStreamException
    {
        if (strToWrite != null && !strToWrite.isEmpty()) {
            writer.writeCharacters(strToWrite);
        }
    }

    /**
     * The attribute is written only when both the name and the value are non-empty; otherwise it
     * is left out silently.
     */
    private static void emitAttributeOnlyIfNotNullOrEmpty(XMLStreamWriter writer, String attrName, String strToWrite) throws XMLStreamException
    {
        if (strToWrite != null && !strToWrite.isEmpty() && attrName != null && !attrName.isEmpty()) {
            writer.writeAttribute(attrName, strToWrite);
        }
    }

    /**
     * A DataServerException is redirected to the richer layout. A null argument fails the
     * instanceof test and reaches the null check below.
     */
    public static String toClientXMLFailure(DataServiceFailure failureObj) throws XMLStreamException
    {
        if (failureObj instanceof DataServerException) {
            return toClientXMLException((DataServerException)failureObj);
        }

        if (failureObj == null) {
            throw new IllegalArgumentException("failureObj must not be null");
        }

        XMLOutputFactory factory = XMLOutputFactory.newInstance();
        try (StringWriter swtr = new StringWriter()) {
            XMLStreamWriter writer = factory.createXMLStreamWriter(swtr);

            writer.writeStartDocument();

            writer.writeStartElement("exception");
            writer.writeAttribute("name", "DataServiceFailure");
            writer.writeAttribute("type", failureObj.getTypeId());
            writer.writeAttribute("statuscode", Integer.toString(failureObj.getHttpResponseCode()));

            writer.writeStartElement("error");

            emitAttributeOnlyIfNotNullOrEmpty(writer, "tab-error-code", failureObj.getTableauError().toString());
            emitAttributeOnlyIfNotNullOrEmpty(writer, "error-source", failureObj.getErrorSrc().toString());
            String grpcCodeAsNum = String.valueOf(failureObj.getStatusCode().getValue());
            emitAttributeOnlyIfNotNullOrEmpty(writer, "error-status-code", grpcCodeAsNum);
            emitCharactersOnlyIfNotNullOrEmpty(writer, failureObj.getMessage());
            writer.writeEndElement();

            // The message is repeated as the single detail. A null message drops the details
            // element, while an empty one yields details holding an empty detail tag.
            if (failureObj.getMessage() != null) {
                writer.writeStartElement("details");
                writeXMLDataTag(writer, "detail", failureObj.getMessage());
                writer.writeEndElement();
            }

            writeExtendedFailureXML(writer, failureObj);

            writer.writeEndElement();

            writer.writeEndDocument();
            writer.flush();
            writer.close();

            return swtr.toString();
        }
        catch (IOException ioex) {
            //This shouldn't happen as we are not doing much IO
            s_logger.warn("Unexpected exception writing XML", ioex);
            return null;
        }
    }

    /**
     * Writes an extended element with identifier children followed by a properties element. Null
     * identifiers are left out and empty ones become empty tags, per writeXMLDataTag.
     */
    private static void writeExtendedFailureXML(XMLStreamWriter writer, DataServiceFailure failureObj) throws XMLStreamException
    {
        writer.writeStartElement("extended");

        writeXMLDataTag(writer, "exceptionTypeId", failureObj.getTypeId());
        writeXMLDataTag(writer, "dataSessionId", failureObj.getDataSessionId());
        writeXMLDataTag(writer, "requestId", failureObj.getRequestId());
        writeXMLDataTag(writer, "siteName", failureObj.getSiteName());
        writeXMLDataTag(writer, "userName", failureObj.getUserName());

        writer.writeStartElement("properties");

        // Each client-ready pair becomes a child element named by its key; for example, key rows
        // with value 5 gives <rows>5</rows>.
        for (Map.Entry<String, String> prop : failureObj.getClientReadyData()) {
            writeXMLDataTag(writer, prop.getKey(), prop.getValue());
        }

        writer.writeEndElement();
        writer.writeEndElement();
    }

    /**
     * Has three outcomes: null data writes nothing, empty data writes a self-closing tag, and any
     * other text is written as the tag's content, which the writer escapes.
     */
    private static void writeXMLDataTag(XMLStreamWriter writer, String tagname, String data) throws XMLStreamException
    {
        if (writer == null) {
            throw new IllegalArgumentException("writer must not be null");
        }
        if (tagname == null) {
            throw new IllegalArgumentException("tagname must not be null");
        }

        if (data != null) {
            if (!data.isEmpty()) {
                writer.writeStartElement(tagname);
                writer.writeCharacters(data);
                writer.writeEndElement();
            }
            else {
                writer.writeEmptyElement(tagname);
            }
        }
    }
}
