/*
 * Reads a workbook (TWB) or data source (TDS) XML document with a streaming StAX reader and
 * reports which extract files its data sources point at. Factory builds one configured
 * XMLInputFactory from app config, and the static parse method uses it to create and run a
 * single-use Parser per input stream. The walk descends through datasource, connection, extract
 * and federated named-connection elements, all built on parseChildren. Each visited element is
 * also mirrored into a ConnectionInfoCollector, whose finish() result becomes the connection info
 * string. Per-datasource connections gathered during the walk are only validated and turned into
 * extract paths afterwards, in getExtractInfo.
 */
package com.elverel.ecm;

import com.google.common.base.Strings;
import com.vallalor.core.config.IAppConfig;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each instance parses exactly one stream: parse() closes and nulls the reader, and the
 * per-document fields are never reset.
 */
final class Parser {
  /**
   * Picks the entry point: TWB walks every datasource under the first datasources element, while
   * TDS parses only the first datasource element.
   */
  enum DocumentType {
    TWB,
    TDS
  }

  /**
   * Holds one configured XMLInputFactory so the size and DTD settings are applied once and shared
   * by every parser it creates.
   */
  static class Factory {
    final XMLInputFactory m_xmlInputFactory;

    Factory(final IAppConfig appConfig) {
      // Falls back to 200000000 when the property is absent; the value is handed to the reader as
      // its attribute size limit.
      final int maxAttributeSize =
          appConfig.getProperty("ecm.xml.max_attr_size", Integer.class).orElse(200000000);
      // Zero or negative limits are rejected at construction, so a bad config fails before any
      // document is read.
      if (maxAttributeSize <= 0) {
        throw new TableauRuntimeException(
            "invalid ecm.xml.max_attr_size value of "
                + maxAttributeSize
                + ", it must be greater than zero",
            new ServerStatusInfo(
                new TableauErrorCode(-1127548467),
                TableauErrorSource.NeedsClassification,
                TableauStatusCode.UNKNOWN));
      }

      S_LOGGER.info("max attribute size: {}", maxAttributeSize);

      m_xmlInputFactory = XMLInputFactory.newInstance();
      m_xmlInputFactory.setProperty("com.ctc.wstx.maxAttributeSize", maxAttributeSize);
      // DTD support and external entities are turned off, which is what the SuppressFBWarnings
      // justification on create relies on.
      m_xmlInputFactory.setProperty("javax.xml.stream.supportDTD", false);
      m_xmlInputFactory.setProperty("javax.xml.stream.isSupportingExternalEntities", false);
    }

    @SuppressFBWarnings(
        value = "XXE_XMLSTREAMREADER",
        justification = "External entities are disabled above")
    Parser create(final InputStream input, final DocumentType documentType)
        throws XMLStreamException {
      // The reader is created here but only closed by the private parse(), so a Parser from create
      // must be run through parse to release it.
      final XMLStreamReader reader = m_xmlInputFactory.createXMLStreamReader(input);
      return new Parser(documentType, reader);
    }
  }

  private static final Logger S_LOGGER = LoggerFactory.getLogger(Parser.class);
  static final String ELEM_WORKBOOK = "workbook";
  static final String ELEM_DATASOURCE = "datasource";
  static final String ELEM_DATASOURCES = "datasources";
  static final String ELEM_CONNECTION = "connection";
  static final String ELEM_NAMED_CONNECTIONS = "named-connections";
  static final String ELEM_NAMED_CONNECTION = "named-connection";
  static final String ELEM_EXTRACT = "extract";
  private static final String ATTR_CLASS = "class";
  private static final String ATTR_DBNAME = "dbname";
  private static final String ATTR_EXTRACT_ENGINE = "extract-engine";
  private static final String ATTR_DB_FORMAT = "db-format";
  private static final String ATTR_ENABLED = "enabled";
  private static final String VAL_DATAENGINE = "dataengine";
  private static final String VAL_HYPER = "hyper";
  private static final String VAL_FEDERATED = "federated";
  private static final String VAL_TRUE = "true";

  private final DocumentType m_documentType;
  private XMLStreamReader m_reader;
  /**
   * Non-null only while doParse runs; every parse method that calls startElement or endElement
   * depends on that.
   */
  private ConnectionInfoCollector m_collector;

  /**
   * Set by parseDatasource for the span of one datasource element and read by parseConnection to
   * attach connections to it.
   */
  private DatasourceExtractInfo m_currentDatasource;
  private final List<DatasourceExtractInfo> m_datasources = new ArrayList<>();
  /**
   * Filled from the collector's finish() at the end of doParse and copied into the result.
   */
  private String m_connectionInfo;

  /**
   * Declaration order matters: TypedExtractPath.compareTo sorts HYPER before TDE before UNKNOWN.
   */
  enum ExtractFileType {
    HYPER,
    TDE,
    UNKNOWN;
  }

  /** Holds an extract file path along with the extract type. */
  static class TypedExtractPath implements Comparable<TypedExtractPath> {
    final ExtractFileType m_type;
    final String m_path;

    TypedExtractPath(final ExtractFileType type, final String path) {
      m_type = type;
      m_path = path;
    }

    @Override
    public String toString() {
      // Renders as the lower-cased type, a colon and the path, for example hyper:/data/a.hyper.
      return m_type.toString().toLowerCase() + ":" + m_path;
    }

    @Override
    public int hashCode() {
      // Hashes the path alone, which stays consistent with equals because equal objects always
      // share a path; paths that differ only in type share a hash bucket.
      return m_path.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
      if (obj instanceof TypedExtractPath) {
        final TypedExtractPath rhs = (TypedExtractPath) obj;
        return m_type == rhs.m_type && m_path.equals(rhs.m_path);
      }

      return false;
    }

    @Override
    public int compareTo(final TypedExtractPath rhs) {
      // Orders by type first and by path only on a tie, so TDE:/a sorts after HYPER:/z.
      int result = m_type.compareTo(rhs.m_type);
      if (result == 0) {
        // same, compare paths
        result = m_path.compareTo(rhs.m_path);
      }

      return result;
    }
  }

  /**
   * One connection element as read; m_dbPath is null when dbname is missing or empty, and the
   * class is kept so it can be validated later.
   */
  private static class ExtractConnectionInfo {
    final String m_class;
    final TypedExtractPath m_dbPath;
    final boolean m_extractEngine;

    ExtractConnectionInfo(
        final String klass, final TypedExtractPath dbPath, final boolean extractEngine) {
      m_class = klass;
      m_dbPath = dbPath;
      m_extractEngine = extractEngine;
    }
  }

  /**
   * Connections seen in one datasource: m_extract holds the connection from an enabled extract
   * element, and m_rootConnections holds direct or named connections that look like extracts.
   */
  private static class DatasourceExtractInfo {
    final List<ExtractConnectionInfo> m_rootConnections = new ArrayList<>();
    ExtractConnectionInfo m_extract;
  }

  /**
   * Result of one parse: valid extract paths in datasource order, the collector output, and one
   * error message per rejected extract connection.
   */
  static class ExtractInfo {
    List<TypedExtractPath> m_extractPaths = new ArrayList<>();
    String m_connectionInfo;
    List<String> m_errors = new ArrayList<>();
  }

  /**
   * Only stream creation failures are wrapped here; XML errors during the walk are wrapped by the
   * private parse with a different error code.
   */
  public static ExtractInfo parse(
      final InputStream input, final DocumentType documentType, final Factory factory) {
    try {
      final Parser parser = factory.create(input, documentType);
      return parser.parse();

    } catch (final XMLStreamException ex) {
      throw new TableauRuntimeException(
          new ServerStatusInfo(
              new TableauErrorCode(219952686), TableauErrorSource.System, TableauStatusCode.INTERNAL),
          ex);
    }
  }

  private Parser(final DocumentType documentType, final XMLStreamReader reader) {
    m_documentType = documentType;
    m_reader = reader;
  }

  /**
   * The outer catch also covers an XMLStreamException thrown by close() in the finally block.
   */
  private ExtractInfo parse() {
    try {
      try {
        doParse();
        return getExtractInfo();

      } finally {
        if (m_reader != null) {
          m_reader.close();
        }
        // Nulled so the instance cannot be reused after the reader is closed.
        m_reader = null;
      }

    } catch (final XMLStreamException ex) {
      throw new TableauRuntimeException(
          new ServerStatusInfo(
              new TableauErrorCode(1520496585),
              TableauErrorSource.NeedsClassification,
              TableauStatusCode.UNKNOWN),
          ex);
    }
  }

  /**
   * Only the dataengine and hyper classes count as extract connections; a null class never
   * matches.
   */
  private boolean isExtractConnectionClass(final String klass) {
    return VAL_DATAENGINE.equals(klass) || VAL_HYPER.equals(klass);
  }

  private void addExtractConnection(
      final ExtractInfo extractInfo, final ExtractConnectionInfo extractConnectionInfo) {
    // Checks run in order and stop at the first failure, so a connection of the wrong class with
    // no dbname reports only the class error.
    if (!isExtractConnectionClass(extractConnectionInfo.m_class)) {
      extractInfo.m_errors.add(
          String.format(
              "extract connection of unexpected class '%s'", extractConnectionInfo.m_class));

    } else if (extractConnectionInfo.m_dbPath == null) {
      extractInfo.m_errors.add("extract connection doesn't have dbname");

    } else if (!extractConnectionInfo.m_extractEngine) {
      extractInfo.m_errors.add("extract connection doesn't have " + ATTR_EXTRACT_ENGINE + "=true");

    } else {
      extractInfo.m_extractPaths.add(extractConnectionInfo.m_dbPath);
    }
  }

  /**
   * For each datasource, an enabled extract connection takes precedence and its root connections
   * are ignored; with no enabled extract, every recorded root connection is validated instead.
   */
  private ExtractInfo getExtractInfo() {
    final ExtractInfo extractInfo = new ExtractInfo();
    extractInfo.m_connectionInfo = m_connectionInfo;
    m_datasources.forEach(
        info -> {
          if (info.m_extract != null) {
            addExtractConnection(extractInfo, info.m_extract);

          } else {
            info.m_rootConnections.forEach(c -> addExtractConnection(extractInfo, c));
          }
        });

    return extractInfo;
  }

  private enum ConnectionType {
    EnabledExtract,
    DisabledExtract,
    Root
  }

  /**
   * Handler for one child element: returning true means it consumed the element through its
   * END_ELEMENT, while returning false leaves the reader on its START_ELEMENT so parseChildren
   * skips it.
   */
  private interface IParseElement {
    boolean parse(final String elementName) throws XMLStreamException;
  }

  private String getAttribute(String attr) {
    // A null namespace URI matches the attribute by local name only; the result is null when the
    // attribute is absent.
    return m_reader.getAttributeValue(null, attr);
  }

  private boolean getBooleanAttribute(String attr) {
    // Only the exact string true counts; absent, True or 1 all give false.
    return VAL_TRUE.equals(getAttribute(attr));
  }

  private void doParse() throws XMLStreamException {
    // The collector reads attributes through getAttribute, so it always sees whatever element the
    // reader is currently on.
    try (ConnectionInfoCollector collector = new ConnectionInfoCollector(this::getAttribute)) {
      m_collector = collector;

      switch (m_documentType) {
        case TWB:
          // Workbook and datasources are opened in the collector before the reader reaches them,
          // so collector nesting matches the TWB layout even though the reader jumps straight
          // ahead.
          m_collector.startElement(ELEM_WORKBOOK);
          m_collector.startElement(ELEM_DATASOURCES);
          skipToElement(ELEM_DATASOURCES);

          parseChildren(
              new IParseElement() {
                @Override
                public boolean parse(final String elementName) throws XMLStreamException {
                  if (elementName.equals(ELEM_DATASOURCE)) {
                    parseDatasource();
                    return true;
                  }

                  return false;
                }
              });
          // Closes datasources and then workbook, the reverse of the two opens above.
          m_collector.endElement();
          m_collector.endElement();
          break;

        case TDS:
          // Skips to the first datasource element at any depth and parses just that one.
          skipToElement(ELEM_DATASOURCE);

          parseDatasource();
          break;

        default:
          throw new IllegalArgumentException();
      }

      m_connectionInfo = m_collector.finish();
    } finally {
      m_collector = null;
    }
  }

  /**
   * Turns a broken reader-position assumption into a runtime failure instead of silently
   * misreading the stream.
   */
  private static void verify(final boolean condition) {
    if (!condition) {
      throw new TableauRuntimeException(
          "condition failed",
          new ServerStatusInfo(
              new TableauErrorCode(-1772231144),
              TableauErrorSource.NeedsClassification,
              TableauStatusCode.UNKNOWN));
    }
  }

  /**
   * Requires the reader on the parent's START_ELEMENT, tracks depth and dispatches only direct
   * children; it returns with the reader on the parent's END_ELEMENT.
   */
  private void parseChildren(final IParseElement parseChildElement) throws XMLStreamException {
    verify(m_reader.getEventType() == XMLStreamConstants.START_ELEMENT);
    final String elementName = m_reader.getLocalName();
    // Depth 1 is the parent itself. Trace for datasource, x, connection: x is dispatched at depth
    // 2 and refused, connection goes to 3 and is not dispatched, then the ends return 2, 1 and
    // finally 0, which ends the loop.
    int stackDepth = 1;
    while (m_reader.hasNext()) {
      final int eventType = m_reader.next();
      switch (eventType) {
        case XMLStreamConstants.START_ELEMENT:
          if (++stackDepth == 2) {
            // for processing the child elements only
            final String childElementName = m_reader.getLocalName();
            if (parseChildElement.parse(childElementName)) {
              // A handler that returned true must leave the reader on this same child's end,
              // because its END_ELEMENT has already been consumed; depth is dropped by hand for
              // that reason.
              verify(m_reader.getEventType() == XMLStreamConstants.END_ELEMENT);
              verify(childElementName.equals(m_reader.getLocalName()));
              --stackDepth;

            } else {
              // A refusing handler must not move the reader, or the depth count would drift.
              verify(m_reader.getEventType() == XMLStreamConstants.START_ELEMENT);
              verify(childElementName.equals(m_reader.getLocalName()));
            }
          }
          break;

        case XMLStreamConstants.END_ELEMENT:
          if (--stackDepth == 0) {
            // Reaching depth 0 must mean the parent's own end tag.
            verify(elementName.equals(m_reader.getLocalName()));
            return;
          }
          break;

        default:
          break;
      }
    }

    // Reached only if the stream ends before the parent closes.
    throw new TableauRuntimeException(
        String.format("could not find end of the element %s", elementName),
        new ServerStatusInfo(
            new TableauErrorCode(1879115518),
            TableauErrorSource.NeedsClassification,
            TableauStatusCode.UNKNOWN));
  }

  private void parseNamedConnection() throws XMLStreamException {
    m_collector.startElement(ELEM_NAMED_CONNECTION);

    parseChildren(
        elementName -> {
          if (elementName.equals(ELEM_CONNECTION)) {
            parseConnection(ConnectionType.Root);
            return true;
          }

          return false;
        });

    m_collector.endElement();
  }

  private void parseNamedConnections() throws XMLStreamException {
    m_collector.startElement(ELEM_NAMED_CONNECTIONS);

    parseChildren(
        elementName -> {
          if (elementName.equals(ELEM_NAMED_CONNECTION)) {
            parseNamedConnection();
            return true;
          }

          return false;
        });

    m_collector.endElement();
  }

  /**
   * Federated connections are walked through named-connections and then named-connection down to
   * each inner connection, which is recorded as a Root connection of the current datasource.
   */
  private void parseFederatedConnection() throws XMLStreamException {
    m_collector.startConnectionElement();

    parseChildren(
        elementName -> {
          if (elementName.equals(ELEM_NAMED_CONNECTIONS)) {
            parseNamedConnections();
            return true;
          }

          return false;
        });

    m_collector.endElement();
  }

  /**
   * Derives the extract type from the connection class, db-format and dbname.
   */
  private ExtractFileType getFileType(final String klass, final String dbname, final String dbFormat) {
    if (VAL_DATAENGINE.equals(klass)) {
      // For dataengine class, an explicit db-format wins: dataengine gives TDE, hyper gives HYPER,
      // and anything else throws.
      if (dbFormat != null) {
        if (VAL_DATAENGINE.equals(dbFormat)) {
          return ExtractFileType.TDE;

        } else if (VAL_HYPER.equals(dbFormat)) {
          return ExtractFileType.HYPER;

        } else {
          throw new IllegalStateException("invalid " + ATTR_DB_FORMAT + " value: " + dbFormat);
        }
      }

      // db-format doesn't exists, this is likely an older file version, inspect filename.
      if (dbname != null && dbname.endsWith(".hyper")) {
        return ExtractFileType.HYPER;

      } else if (dbname != null && dbname.contains(".")) {
        return ExtractFileType.TDE;

      } else {
        return ExtractFileType.UNKNOWN;
      }

      // klass is not dataengine, for example federated or default (in this case use db-format).
    } else {
      // For every other class only db-format dataengine gives TDE; a null or other value gives
      // HYPER.
      return VAL_DATAENGINE.equals(dbFormat) ? ExtractFileType.TDE : ExtractFileType.HYPER;
    }
  }

  private void parseConnection(final ConnectionType connType) throws XMLStreamException {

    // All attributes are read first, while the reader is still on this connection's START_ELEMENT.
    final String klass = getAttribute(ATTR_CLASS);
    final String dbname = getAttribute(ATTR_DBNAME);
    final boolean extractEngine = getBooleanAttribute(ATTR_EXTRACT_ENGINE);
    final String dbFormat = getAttribute(ATTR_DB_FORMAT);

    final ExtractFileType type = getFileType(klass, dbname, dbFormat);

    // The file type is computed even when dbname is empty, but it is only kept inside a non-null
    // path.
    final ExtractConnectionInfo extractConnectionInfo =
        new ExtractConnectionInfo(
            klass,
            Strings.isNullOrEmpty(dbname) ? null : new TypedExtractPath(type, dbname),
            extractEngine);

    switch (connType) {
      case EnabledExtract:
        // A later connection in an enabled extract overwrites an earlier one, so only the last is
        // kept.
        m_currentDatasource.m_extract = extractConnectionInfo;
        break;

      case Root:
        // Root connections are kept only when they look like extracts by class or extract-engine
        // flag; addExtractConnection then reports any that fail the full check.
        if (isExtractConnectionClass(klass) || extractEngine) {
          m_currentDatasource.m_rootConnections.add(extractConnectionInfo);
        }

        break;

      case DisabledExtract:
      // Connections inside disabled extracts are not recorded, but they are still mirrored to the
      // collector and walked below.
      default:
        break;
    }

    if (VAL_FEDERATED.equals(klass)) {
      parseFederatedConnection();

    } else {
      m_collector.writeConnectionElement();
      // Consumes and ignores every child so the reader ends on this connection's END_ELEMENT, as
      // parseChildren requires.
      parseChildren(ignored -> false);
    }
  }

  private void parseExtract() throws XMLStreamException {
    m_collector.startExtractElement();

    // Read before parseChildren moves the reader off the extract element.
    final boolean enabled = getBooleanAttribute(ATTR_ENABLED);

    parseChildren(
        new IParseElement() {
          @Override
          public boolean parse(final String elementName) throws XMLStreamException {
            if (elementName.equals(ELEM_CONNECTION)) {
              parseConnection(enabled ? ConnectionType.EnabledExtract : ConnectionType.DisabledExtract);
              return true;
            }

            return false;
          }
        });

    m_collector.endElement();
  }

  private void parseDatasource() throws XMLStreamException {
    m_collector.startDatasourceElement();
    // Swapped in for this element only; any connection parsed outside a datasource would find it
    // null.
    m_currentDatasource = new DatasourceExtractInfo();

    parseChildren(
        new IParseElement() {
          @Override
          public boolean parse(final String elementName) throws XMLStreamException {
            if (elementName.equals(ELEM_CONNECTION)) {
              parseConnection(ConnectionType.Root);
              return true;
            }

            if (elementName.equals(ELEM_EXTRACT)) {
              parseExtract();
              return true;
            }

            return false;
          }
        });

    // Recorded even when no extract connection was found, which getExtractInfo then treats as
    // contributing nothing.
    m_datasources.add(m_currentDatasource);
    m_currentDatasource = null;

    m_collector.endElement();
  }

  /**
   * Searches forward at any depth, skipping all earlier elements, and leaves the reader on the
   * matching START_ELEMENT.
   */
  private void skipToElement(final String name) throws XMLStreamException {
    while (m_reader.hasNext()) {
      final int eventType = m_reader.next();
      if (eventType == XMLStreamConstants.START_ELEMENT) {
        if (m_reader.getLocalName().equals(name)) {
          return;
        }
      }
    }

    throw new TableauRuntimeException(
        String.format("could not find %s element", name),
        new ServerStatusInfo(
            new TableauErrorCode(1568839187),
            TableauErrorSource.System,
            TableauStatusCode.INTERNAL));
  }
}
