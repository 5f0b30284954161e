/*
 * Streams a workbook XML document, finds its workbook element and collects worksheets, top-level
 * datasource parsers and, when a feature flag allows, dashboards. The constructor builds a
 * PathTrackingXMLEventReader, moves to the workbook element and runs the inherited parse. That
 * parse calls parseSelf to create fresh sets and parseChild for nested elements, and each child
 * parser shares the same reader. Results are read through getParsedWorkbook and
 * getDatasourceParsers after construction.
 */
package com.elverel.domain.content.recommendations.parser;

import com.elverel.domain.content.recommendations.IFeatureFlags;
import com.elverel.domain.content.recommendations.datasources.IDatasourceParser;
import com.elverel.domain.content.recommendations.workbooks.IParsedDashboard;
import com.elverel.domain.content.recommendations.workbooks.IParsedWorkbook;
import com.elverel.domain.content.recommendations.workbooks.IParsedWorksheet;
import com.elverel.domain.content.recommendations.workbooks.IWorkbookParser;

import java.io.InputStream;
import java.util.Collection;
import java.util.HashSet;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.StartElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkbookParser extends LoaderBaseParser implements IWorkbookParser {
  private static final Logger               LOGGER = LoggerFactory.getLogger(WorkbookParser.class);
  private final IFeatureFlags               m_featureFlags;

  private Collection<IParsedWorksheet>      m_parsedWorksheets;
  private Collection<IDatasourceParser>     m_datasourceParsers;
  private Collection<IParsedDashboard>      m_parsedDashboards;

  public WorkbookParser(InputStream              twbXml,
                        IFeatureFlags            featureFlags) throws XMLStreamException {
    m_featureFlags = featureFlags;
    // The feature flag decides whether the reader asks for the JVM's own StAX factory instead of
    // the default one.
    PathTrackingXMLEventReader reader = new PathTrackingXMLEventReader(twbXml, featureFlags.getUseJvmStaxImplementation());
    StartElement twbElement = jumpToStartElement("workbook", reader);
    // Input with no workbook element ends construction with an XMLStreamException, so no parser
    // object is returned for it.
    if (twbElement == null) {
      throw new XMLStreamException("TWB file has no workbook tag");
    }
    parse(twbElement, reader);
  }

  @Override
  protected void parseSelf(StartElement start) {
    m_parsedWorksheets = new HashSet<>();
    m_datasourceParsers = new HashSet<>();
    m_parsedDashboards = new HashSet<>();
  }

  @Override
  protected void parseChild(StartElement start, PathTrackingXMLEventReader reader) throws XMLStreamException {

    String name = getLocalName(start);

    if(name.equals("worksheet")) {
      WorksheetParser worksheetParser = new WorksheetParser(start, reader);
      m_parsedWorksheets.add(worksheetParser.getParsedWorksheet());
    } else if (name.equals("datasource")) {
      // The reader's depth counts the datasource element itself, with the workbook at depth 1. A
      // datasource under one wrapper element, as in workbook/datasources/datasource, reads 3.
      // Datasource elements at any other depth are not turned into parsers.
      if(reader.getPathDepth() == 3) {
        m_datasourceParsers.add(new DatasourceParser(start, reader));
      }
    } else if (name.equals("dashboard") && m_featureFlags.getRelatedViewsEnabled()) {
        DashboardParser dashboardParser = new DashboardParser(start, reader);
        m_parsedDashboards.add(dashboardParser.getParsedDashboard());
    }
  }

  @Override
  public IParsedWorkbook getParsedWorkbook() {
    // The lambda hands back the live worksheet set, so it holds whatever parseChild added during
    // construction.
    return () -> m_parsedWorksheets;
  }

  @Deprecated
  @Override
  public IParsedWorkbook parseWorkbook() {
    // Satisfies the deprecated interface method by returning the same view; no further parsing
    // happens.
    return getParsedWorkbook();
  }

  @Override
  public Collection<IDatasourceParser> getDatasourceParsers() {
    return m_datasourceParsers;
  }
}
