/*
 * Reads a table element's name, type and table attributes and gathers its character data, then
 * offers them through an IParsedTable view. The constructor hands the element and reader to the
 * inherited parse, which reaches parseSelf and parseCharacters. The anonymous view reads the
 * fields live rather than copying them, so it should be used once construction has finished.
 */
package com.elverel.domain.content.recommendations.parser;

import com.elverel.domain.content.recommendations.datasources.IParsedTable;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.StartElement;

public class TableParser extends LoaderBaseParser {
  private String                                m_name;
  private String                                m_type;
  private String                                m_table;
  private StringBuilder                         m_textContentBuilder;

  TableParser(StartElement tableElement, PathTrackingXMLEventReader xmlEventReader) throws XMLStreamException {
    parse(tableElement, xmlEventReader);
  }

  @Override
  protected void parseSelf(StartElement tableElement) throws XMLStreamException {
    m_name = getAttributeOrNull(tableElement, "name");
    m_type = getAttributeOrNull(tableElement, "type");
    m_table = getAttributeOrNull(tableElement, "table");
    // The builder is created here, so the text gathered by parseCharacters starts empty for this
    // element.
    m_textContentBuilder = new StringBuilder();
  }

  @Override
  protected void parseCharacters(Characters characters) {
    m_textContentBuilder.append(characters.getData());
  }

  public IParsedTable getParsedTable() {
    return new IParsedTable() {
      @Override
      public String getName() {
        return m_name;
      }

      @Override
      public String getType() {
        return m_type;
      }

      @Override
      public String getTable() {
        return m_table;
      }

      @Override
      public String getTextContents() {
        String textContent = m_textContentBuilder.toString();
        // An element with no text yields null rather than an empty string.
        return textContent.isEmpty() ? null : textContent;
      }
    };
  }
}
