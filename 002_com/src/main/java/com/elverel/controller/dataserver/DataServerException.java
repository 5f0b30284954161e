/*
 * Turns an exception element sent by the data server into a DataServiceFailure that keeps the
 * reported name, type, error text, query, datasource name, detail lines and nested connections.
 * parseException reads the attributes and children and picks an HTTP code. The code is 500 by
 * default, 410 for std::out_of_range and 401 for bad password or OAuth credentials, and a reported
 * statuscode overrides all of these. It also builds a ServerStatusInfo from the error element's
 * code, source and status attributes. Connection parses each connection into an attribute map plus
 * a nested exception, reusing parseException. fromDOM and fromXML are the entry points, and both
 * attach the source XML as restricted data.
 */
package com.elverel.controller.dataserver;

import com.elverel.controller.dataserver.util.DataServiceReplyUtils;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.utils.xml.SafeDocumentBuilderFactory;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Represents an exception reported by the data server.
 */
public final class DataServerException
        extends DataServiceFailure
{
    private static final int DEFAULTRESPONSECODE = 500; //To be returned if the val from response is null

    //Response codes for specific data server exceptions handled below
    private static final int RESPONSECODEGONE = 410;
    private static final int RESPONSECODENOTAUTH = 401;

    /**
     * One connection entry: its attributes and the exception nested inside it, or null when there
     * is none.
     */
    public static final class Connection
    {
        private Map<String, String> m_attributes;
        private DataServerException m_connectionException;

        private Connection(Map<String, String> attributes, DataServerException connectionException)
        {
            m_attributes = attributes;
            m_connectionException = connectionException;
        }

        public static Connection parseConnection(Element connectionElement)
        {
            Connection result = null;

            // A null element or any other tag yields null, which parseConnections skips.
            if (connectionElement != null && connectionElement.getTagName().equals("connection"))
            {
                NamedNodeMap xmlattrs = connectionElement.getAttributes();
                // TreeMap keeps the attributes sorted by name, so getAttributes iterates in name
                // order, not in document order.
                Map<String, String> attributes = new TreeMap<>();

                if (xmlattrs != null)
                {
                    for (int ii = 0; ii < xmlattrs.getLength(); ++ii)
                    {
                        Attr anAttr = (Attr)xmlattrs.item(ii);
                        attributes.put(anAttr.getName(), anAttr.getValue());
                    }
                }

                // The nested exception is parsed by the same rules, including its own details and
                // connections; parseException returns null for a null or non-exception element.
                DataServerException connectionException = DataServerException.parseException(
                        DataServiceReplyUtils.getFirstNamedChildElement(
                                connectionElement, "exception"));

                result = new Connection(attributes, connectionException);
            }

            return result;
        }

        public Map<String,String> getAttributes()
        {
            // A read-only view over the stored map; the map itself is not copied.
            return Collections.unmodifiableMap(m_attributes);
        }

        public DataServerException getConnectionException()
        {
            return m_connectionException;
        }
    }

    protected static Logger s_logger = LoggerFactory.getLogger(DataServerException.class);
    private final String m_exceptionName;
    private final String m_error;
    private final String m_query;
    private final String m_datasourceName;
    private final List<String> m_details;
    private final List<Connection> m_connections;

    private DataServerException(int httpResponseCode,
                                String exceptionName,
                                String exceptionType,
                                String error,
                                String query,
                                String datasourceName,
                                List<String> details,
                                List<Connection> connections,
                                ServerStatusInfo srvStatInfo)
    {
        // The detail lines, joined with newlines, are passed to the DataServiceFailure constructor
        // with exceptionType, the HTTP code and the status info.
        super(exceptionType, httpResponseCode, DataServiceReplyUtils.concatStrings(details, "\n"), srvStatInfo);
        m_exceptionName = exceptionName;
        m_error = error;
        m_query = query;
        m_datasourceName = datasourceName;
        m_details = details;
        m_connections = connections;
    }

    public String getExceptionName()
    {
        return m_exceptionName;
    }

    public String getError()
    {
        return m_error;
    }

    public String getQuery()
    {
        return m_query;
    }

    public String getDatasourceName()
    {
        return m_datasourceName;
    }

    /**
     * The live list; it is null when there was no details element and no special case added one.
     */
    public List<String> getDetails()
    {
        return m_details;
    }

    /**
     * Null when no connections element was present.
     */
    public List<Connection> getConnections()
    {
        return m_connections;
    }

    private static List<Connection> parseConnections(Element connsContainer)
    {
        // Stays null, not empty, when the container is missing or misnamed, so "no element" and
        // "no entries" can be told apart.
        List<Connection> results = null;

        if (connsContainer != null && connsContainer.getTagName().equals("connections"))
        {
            results = new ArrayList<>();
            // getElementsByTagName searches all descendants, so connection elements nested deeper,
            // such as inside a connection's own exception, are collected here too.
            NodeList connList = connsContainer.getElementsByTagName("connection");

            for (int ii = 0; ii < connList.getLength(); ++ii)
            {
                Element connElem = (Element)connList.item(ii);
                Connection conn = Connection.parseConnection(connElem);

                if (conn != null)
                {
                    results.add(conn);
                }
            }
        }

        return results;
    }

    private static List<String> parseDetails(Element detailsContainer)
    {
        List<String> results = null;

        if (detailsContainer != null && detailsContainer.getTagName().equals("details"))
        {
            // A mutable ArrayList, so parseException can insert a special-case detail at index 0.
            results = new ArrayList<>();
            // Also matches detail elements at any depth below details.
            NodeList detailList = detailsContainer.getElementsByTagName("detail");

            for (int ii = 0; ii < detailList.getLength(); ++ii)
            {
                Element detail = (Element)detailList.item(ii);
                String content = detail.getTextContent();

                results.add(content);
            }
        }

        return results;
    }

    /**
     * Matches the name without regard to case, so "datasource" and "DataSource" both give
     * DataSource; null, empty or unknown names give NeedsClassification with a warning.
     */
    private static TableauErrorSource getErrorSourceTypeFromString(String errorSourceName)
    {
        if (errorSourceName == null || errorSourceName.isEmpty())
        {
            s_logger.warn("Got empty or null error src, returning NeedsClassification");
            return TableauErrorSource.NeedsClassification;
        }

        TableauErrorSource tabErrSource = TableauErrorSource.NeedsClassification;
        String errSrcUpper = errorSourceName.toUpperCase();

        switch(errSrcUpper)
        {
            case "NEEDSCLASSIFICATION":
                tabErrSource = TableauErrorSource.NeedsClassification;
                break;
            case "CLIENT":
                tabErrSource = TableauErrorSource.Client;
                break;
            case "CONTENT":
                tabErrSource = TableauErrorSource.Content;
                break;
            case "DATASOURCE":
                tabErrSource = TableauErrorSource.DataSource;
                break;
            case "SYSTEM":
                tabErrSource = TableauErrorSource.System;
                break;
            case "CONFIGURATION":
                tabErrSource = TableauErrorSource.Configuration;
                break;
            default:
                s_logger.warn("Got a non-conformant error src, returning NeedsClassification");
                break;
        }

        return tabErrSource;
    }

    static DataServerException parseException(Element baseElem)
    {
        DataServerException resultEx = null;

        if (baseElem != null && baseElem.getTagName().equals("exception"))
        {
            List<String> reportedDetails = null;
            List<Connection> reportedConnections = null;
            String reportedExceptionName = null;
            String reportedExceptionType = null;
            String reportedError = null;
            String reportedQuery = null;
            String reportedDsName = null;
            Integer reportedStatusCode = null;
            // Starts at 500, may be replaced by a special case below, and is finally replaced by a
            // reported statuscode if there is one.
            int httpStatusCode = DEFAULTRESPONSECODE;

            //Choose some sensible defaults for the ServerStatusInfo in case we don't get
            //all these attributes for the <error> element
            String errorSrc = "NeedsClassification";
            String tabErrorCode = "0x00000000";
            String errorStatusCode = "2";

            reportedExceptionName = DataServiceReplyUtils.getDomAttributeValue(baseElem, "name");
            reportedExceptionType = DataServiceReplyUtils.getDomAttributeValue(baseElem, "type");
            reportedError = DataServiceReplyUtils.getTextElementContents(baseElem, "error");
            reportedQuery = DataServiceReplyUtils.getTextElementContents(baseElem, "query");

            // The error element's attributes are read only when error text was found; otherwise
            // the defaults above stay.
            if (reportedError != null)
            {
                Element errorElem = DataServiceReplyUtils.getFirstNamedChildElement(baseElem, "error");

                if (errorElem != null)
                {
                    tabErrorCode = DataServiceReplyUtils.getDomAttributeValue(errorElem, "tab-error-code", tabErrorCode);
                    errorSrc = DataServiceReplyUtils.getDomAttributeValue(errorElem, "error-source", errorSrc);
                    errorStatusCode = DataServiceReplyUtils.getDomAttributeValue(errorElem, "error-status-code", errorStatusCode);
                }
            }

            try
            {
                // A status code may be reported; if so it is preferred over the derived one
                reportedStatusCode = DataServiceReplyUtils.getDomAttributeIntegerValue(
                        baseElem,
                        "statuscode");

                s_logger.info("[DEC_internal] For "
                        + tabErrorCode
                        + " obtained the following http code: "
                        + reportedStatusCode);
            }
            catch (NumberFormatException ex)
            {
                // A non-numeric statuscode is logged and ignored, leaving reportedStatusCode null
                // so the derived code stands.
                s_logger.warn("Unexpected exception parsing statuscode", ex);
            }

            Element dsChild = DataServiceReplyUtils.getFirstNamedChildElement(baseElem, "datasource");
            if (dsChild != null)
            {
                reportedDsName = DataServiceReplyUtils.getDomAttributeValue(dsChild, "name");
            }

            reportedDetails =
                    parseDetails(
                            DataServiceReplyUtils.getFirstNamedChildElement(baseElem, "details"));
            reportedConnections =
                    parseConnections(
                            DataServiceReplyUtils.getFirstNamedChildElement(baseElem, "connections"));

            //Handle special values

            //Send back 410 Gone if no more rows
            if ("class std::out_of_range".equals(reportedExceptionName))
            {
                // A C++ std::out_of_range from the server gets 410 Gone, type OutOfRange and a
                // leading "argument out of range" detail.
                httpStatusCode = RESPONSECODEGONE;
                reportedExceptionType = "OutOfRange";
                String detail = "argument out of range";

                if (reportedDetails == null)
                {
                    // An immutable list is enough here because nothing adds to it later; the else
                    // branch relies on parseDetails returning a mutable list.
                    reportedDetails = Collections.singletonList(detail);
                }
                else
                {
                    reportedDetails.add(0, detail);
                }
            }
            // send back 401 if credentials are invalid
            else if ("BadPassword".equals(reportedExceptionType)
                || "BadOAuthCredentials".equals(reportedExceptionType))
            {
                // Checked on the type attribute, not the name, and only reached when the name is
                // not std::out_of_range.
                httpStatusCode = RESPONSECODENOTAUTH;
                String detail = "access is unauthorized";
                if (reportedDetails == null)
                {
                    reportedDetails = Collections.singletonList(detail);
                }
                else
                {
                    reportedDetails.add(0, detail);
                }
            }

            //If a status code was reported, it takes precedence
            if(reportedStatusCode != null)
            {
                // For example, a BadPassword exception carrying statuscode="403" ends up as 403,
                // not 401.
                httpStatusCode = reportedStatusCode;
            }

            //tabErrorCode attribute can be something like "0xc008f230"
            tabErrorCode = tabErrorCode.toLowerCase();
            // "0xC008F230" becomes "c008f230". It is parsed as a long and narrowed to int, so
            // values above 0x7fffffff keep their bit pattern as a negative int. A non-hex value
            // throws NumberFormatException out of parseException.
            tabErrorCode = StringUtils.removeStart(tabErrorCode, "0x");
            TableauErrorCode tabErrCodeType = new TableauErrorCode((int)Long.parseLong(tabErrorCode, 16));
            TableauErrorSource errSrcType = getErrorSourceTypeFromString(errorSrc);
            TableauStatusCode grpcCodeType = TableauStatusCode.fromCodeValue(errorStatusCode);

            resultEx =
                    new DataServerException(
                            httpStatusCode,
                            reportedExceptionName,
                            reportedExceptionType,
                            reportedError,
                            reportedQuery,
                            reportedDsName,
                            reportedDetails,
                            reportedConnections,
                            new ServerStatusInfo(tabErrCodeType, errSrcType, grpcCodeType));
        }

        return resultEx;
    }

    /**
     * Returns null when the root is not exception. Otherwise the document is serialized back to
     * text and attached; a serialization failure only logs a warning, and the exception is still
     * returned.
     */
    public static DataServerException fromDOM(Document doc) throws SAXException
    {
        DataServerException ex = parseException(doc.getDocumentElement());

        if (ex != null)
        {
            try
            {
                String xml = DataServiceReplyUtils.xmlDocumentToString(doc);
                ex.setData("original-exception-xml", xml, DataSensitivityLevel.Restricted);
            }
            catch (TransformerException exTrans)
            {
                s_logger.warn("Unexpected exception parsing DOM", exTrans);
            }
        }

        return ex;
    }

    /**
     * Parses with a new builder and attaches the input string itself rather than a re-serialized
     * form; returns null when the root is not exception, and parse errors surface as SAXException.
     */
    public static DataServerException fromXML(String xml) throws SAXException, ParserConfigurationException
    {

        try
        {
            InputSource inpsrc = new InputSource(new StringReader(xml));
            Document dom = SafeDocumentBuilderFactory.newDocumentBuilder().parse(inpsrc);
            DataServerException ex = parseException(dom.getDocumentElement());

            if (ex != null)
            {
                ex.setData("original-exception-xml", xml, DataSensitivityLevel.Restricted);
            }

            return ex;
        }
        catch (IOException ioex)
        {
            s_logger.warn("Unexpected exception parsing exception XML", ioex);
            return null; //We won't reach this, we're using a String stream
        }
    }
}
