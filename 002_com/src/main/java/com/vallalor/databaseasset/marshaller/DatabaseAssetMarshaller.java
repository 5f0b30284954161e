/*
 * Turns a data source's connection XML into one DatabaseAssetParams per database, each with the
 * table relations that belong to it. extractParams parses the text, finds the connection element
 * and collects every table relation under the root once. It then either splits those relations
 * among a federated connection's named connections or gives them all to the single connection.
 * database() picks the kind of database from the connection's attributes and builds the matching
 * properties, and table() derives each table's schema. The class holds no instance state, and
 * every call creates its own parser.
 */
package com.vallalor.databaseasset.marshaller;

import com.google.inject.Inject;
import com.vallalor.databaseasset.marshaller.model.DatabaseAssetParams;
import com.vallalor.databaseasset.marshaller.model.DatabaseTypeProperties;
import com.vallalor.databaseasset.marshaller.model.TableAssetParams;
import com.vallalor.domain.content.database.v2.DatabaseServiceOuterClass;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads the databases and tables a data source uses from the XML of its connection (a
 * {@code <datasource>} or its {@code <connection>}). A {@code federated} connection holds its
 * connections in {@code named-connections/named-connection} elements and its tables are the
 * {@code <relation type="table">} elements that name them ({@code connection} attribute); any other
 * connection is one database with all its table relations. Of a connection's attributes:
 * {@code class}, {@code dbname}, {@code server}, {@code port}, {@code service}, {@code filename}, a
 * web data connector's {@code url} (or {@code server}), and a cloud file's ({@code cloudfile:*}
 * classes) {@code cloudFileProvider}, {@code cloudFileName}, {@code cloudFileExtension},
 * {@code cloudFileMimeType}, {@code cloudFileId} and {@code cloudFileRequestUrl}.
 */
public class DatabaseAssetMarshaller {

    /**
     * These connection classes are treated as web data connectors and are matched exactly.
     */
    private static final Set<String> WEB_DATA_CONNECTOR_CLASSES = new HashSet<>(Arrays.asList("webdata-direct", "genericwdc"));

    @Inject
    public DatabaseAssetMarshaller() {
    }

    /** The databases of the connection XML; IllegalArgumentException if it is not well-formed. */
    public List<DatabaseAssetParams> extractParams(String connectionXml) {
        // Malformed XML fails here as IllegalArgumentException before anything else is read.
        final Element root = parse(connectionXml).getDocumentElement();
        // Only a direct child of the root is looked at, so a connection nested deeper is not found
        // and the result is empty.
        final Element connection = "connection".equals(root.getTagName()) ? root : firstChild(root, "connection");
        if (connection == null) {
            return new ArrayList<>();
        }
        // Collected once from the whole tree, at any depth and in document order, and reused for
        // every named connection.
        final List<Element> relations = tableRelations(root);
        final List<DatabaseAssetParams> databases = new ArrayList<>();
        // A missing class attribute reads as "", so such a connection falls to the single-database
        // branch.
        if ("federated".equals(connection.getAttribute("class"))) {
            final Element named = firstChild(connection, "named-connections");
            if (named == null) {
                return databases;
            }
            for (Element namedConnection : children(named, "named-connection")) {
                final Element inner = firstChild(namedConnection, "connection");
                // A named connection without an inner connection is skipped, and its tables are
                // dropped with it.
                if (inner == null) {
                    continue;
                }
                // A missing name reads as "", which then matches the relations that have no
                // connection attribute.
                final String name = namedConnection.getAttribute("name");
                final List<TableAssetParams> tables = new ArrayList<>();
                for (Element relation : relations) {
                    if (name.equals(relation.getAttribute("connection"))) {
                        tables.add(table(relation));
                    }
                }
                databases.add(database(name, inner, tables));
            }
        } else {
            final List<TableAssetParams> tables = new ArrayList<>();
            relations.forEach(relation -> tables.add(table(relation)));
            // The class value is passed as the connection name.
            databases.add(database(connection.getAttribute("class"), connection, tables));
        }
        return databases;
    }

    private static DatabaseAssetParams database(String connectionName, Element connection, List<TableAssetParams> tables) {
        // getAttribute gives "" rather than null when class is absent, so the startsWith and
        // contains tests need no null check.
        final String connectionClass = connection.getAttribute("class");
        final String fileName = attribute(connection, "filename");
        final String server = attribute(connection, "server");
        final DatabaseTypeProperties properties;
        String databaseName = attribute(connection, "dbname");
        String identifier;
        // The branch order decides the kind: cloud file, then web data connector, then file, then
        // server. A connection with both a filename and a server is therefore a file.
        if (connectionClass.startsWith("cloudfile:")) {
            // nonNull is needed because generated protobuf setters throw NullPointerException on
            // null.
            properties = DatabaseTypeProperties.cloudFile(DatabaseServiceOuterClass.CloudFileProperties.newBuilder()
                    .setProvider(nonNull(attribute(connection, "cloudFileProvider")))
                    .setFileExtension(nonNull(attribute(connection, "cloudFileExtension")))
                    .setMimeType(nonNull(attribute(connection, "cloudFileMimeType")))
                    .setFileId(nonNull(attribute(connection, "cloudFileId")))
                    .setRequestUrl(nonNull(attribute(connection, "cloudFileRequestUrl")))
                    .build());
            // dbname wins and the cloud file name is only the fallback; the identifier stays null
            // when there is no cloudFileId.
            databaseName = databaseName != null ? databaseName : attribute(connection, "cloudFileName");
            identifier = attribute(connection, "cloudFileId");
        } else if (WEB_DATA_CONNECTOR_CLASSES.contains(connectionClass)) {
            // url is preferred over server; with neither, the connector URL is "" and the
            // identifier is null.
            final String url = attribute(connection, "url") != null ? attribute(connection, "url") : server;
            properties = DatabaseTypeProperties.webDataConnector(
                    DatabaseServiceOuterClass.WebDataConnectorProperties.newBuilder().setConnectorUrl(nonNull(url)).build());
            identifier = url;
        } else if (fileName != null) {
            properties = DatabaseTypeProperties.file(
                    DatabaseServiceOuterClass.FileProperties.newBuilder().setFilePath(fileName).build());
            // The file name replaces any dbname: filename "C:\data\sales.xlsx" gives database
            // "sales.xlsx" and the full path as identifier.
            databaseName = baseName(fileName);
            identifier = fileName;
        } else if (server != null) {
            final DatabaseServiceOuterClass.DatabaseServerProperties.Builder serverProperties =
                    DatabaseServiceOuterClass.DatabaseServerProperties.newBuilder().setHostName(server)
                            .setService(nonNull(attribute(connection, "service")));
            final String port = attribute(connection, "port");
            // Only an all-digit port is set on the properties, while the identifier keeps the raw
            // text; e.g. server "db1" with port "5432" gives "db1:5432".
            if (port != null && port.matches("\\d+")) {
                serverProperties.setPort(Integer.parseInt(port));
            }
            properties = DatabaseTypeProperties.server(serverProperties.build());
            identifier = port == null ? server : server + ":" + port;
        } else {
            // The connection is neither a file, a server nor a known class, so it gets no
            // identifier and its dbname is kept as found.
            properties = DatabaseTypeProperties.unrecognized();
            identifier = null;
        }
        return new DatabaseAssetParams(connectionName, databaseName, connectionClass, identifier, properties, tables);
    }

    private static TableAssetParams table(Element relation) {
        final String fullName = attribute(relation, "table");
        String schema = null;
        if (fullName != null) {
            // "[dbo].[Orders]" has "].[" at index 4 and starts with "[", which gives schema "dbo";
            // a bare "Orders" leaves the schema null.
            final int separator = fullName.indexOf("].[");
            if (separator > 0 && fullName.startsWith("[")) {
                schema = fullName.substring(1, separator);
            }
        }
        return new TableAssetParams(attribute(relation, "name"), fullName, schema);
    }

    private static List<Element> tableRelations(Element root) {
        final List<Element> relations = new ArrayList<>();
        final NodeList all = root.getElementsByTagName("relation");
        for (int i = 0; i < all.getLength(); i++) {
            final Element relation = (Element) all.item(i);
            if ("table".equals(relation.getAttribute("type"))) {
                relations.add(relation);
            }
        }
        return relations;
    }

    private static Document parse(String xml) {
        try {
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Refuses any DOCTYPE, so no external DTD or entity is loaded; the secure-processing
            // feature turns on the parser's processing limits.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            factory.setExpandEntityReferences(false);
            final DocumentBuilder builder = factory.newDocumentBuilder();
            return builder.parse(new InputSource(new StringReader(xml)));
        } catch (ParserConfigurationException | SAXException | IOException e) {
            // Every parse failure, including one from a failed setFeature, becomes an
            // IllegalArgumentException.
            throw new IllegalArgumentException("The connection XML cannot be read: " + e.getMessage(), e);
        }
    }

    private static Element firstChild(Element parent, String tag) {
        final List<Element> children = children(parent, tag);
        return children.isEmpty() ? null : children.get(0);
    }

    private static List<Element> children(Element parent, String tag) {
        final List<Element> children = new ArrayList<>();
        // Walks direct children only, skips text and comment nodes, and keeps document order.
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && tag.equals(((Element) child).getTagName())) {
                children.add((Element) child);
            }
        }
        return children;
    }

    private static String attribute(Element element, String name) {
        // hasAttribute separates an absent attribute (null) from one set to "", which getAttribute
        // alone cannot do.
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    private static String nonNull(String value) {
        // Maps null to "" for setters that reject null.
        return value == null ? "" : value;
    }

    private static String baseName(String path) {
        final String normalized = path.replace('\\', '/');
        // Backslashes are first turned into slashes so Windows paths split too; with no slash,
        // lastIndexOf gives -1 and the whole string is kept.
        return normalized.substring(normalized.lastIndexOf('/') + 1);
    }
}
