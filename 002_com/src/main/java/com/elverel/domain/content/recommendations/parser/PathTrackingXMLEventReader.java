package com.elverel.domain.content.recommendations.parser;

import java.io.InputStream;
import java.util.Stack;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps a StAX event reader and keeps a stack of the start elements that are still open. Parsers
 * use it to learn their nesting depth and to tell when a given element has closed.
 */
class PathTrackingXMLEventReader {
  private XMLEventReader               m_reader;
  private Stack<StartElement>          m_path;
  private StartElement                 m_popped;

  private static final Logger          LOGGER = LoggerFactory.getLogger(PathTrackingXMLEventReader.class);

  /**
   * Build a new PathTrackingXMLEventReader
   * @param twbXml - An InputStream containing the .twb XML file.
   */
  public PathTrackingXMLEventReader(InputStream twbXml, boolean useJvmStaxImplementation) throws XMLStreamException {

    XMLInputFactory factory = XMLInputFactory.newFactory();

    if(useJvmStaxImplementation) {
      try {
        // If this reflective load fails, the warning is logged and the factory from newFactory()
        // stays in use.
        factory = (XMLInputFactory)Class.forName("com.sun.xml.internal.stream.XMLInputFactoryImpl").newInstance();
      } catch (Exception e) {
        LOGGER.warn("Trying to use JVM's STAX implementation, but failed.", e);
      }
    }

    LOGGER.debug("Using XMLInputFactory implementation: " + factory.getClass().toString());

    //disable DTDs and external entities
    factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
    factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);

    m_reader = factory.createXMLEventReader(twbXml);
    m_path = new Stack<>();
    m_popped = null;
  }


  /**
   * Advance the underlying reader and update the element path.
   * @return the next XMLEvent in the Stream
   */
  public XMLEvent nextEvent() throws XMLStreamException {
    XMLEvent event = m_reader.nextEvent();
    switch(event.getEventType()) {
    case XMLEvent.START_ELEMENT:
      m_path.push(event.asStartElement());
      break;
    case XMLEvent.END_ELEMENT:
      // Remembers the element just closed so justEnded can test it. The assert runs only with
      // assertions enabled and compares local names only.
      m_popped = m_path.pop();
      assert(m_popped.getName().getLocalPart().equals(event.asEndElement().getName().getLocalPart()));
      break;
    default:
      break;
    }
    return event;
  }


  /**
   * @param element - A StartElement that was recently passed in to one of the callbacks.
   * @return whether this is the same element as the last element removed from the stack
   */
  public boolean justEnded(StartElement element) {
    // This is a reference comparison. Only the exact StartElement object pushed by nextEvent
    // matches, not an equal element parsed elsewhere.
    return element == m_popped;
  }


  /**
   * @return whether or not there are more XMLEvent's left in this stream to parse.
   */
  public boolean hasNext() {
    return m_reader.hasNext();
  }

  /**
   * Close the stream.
   */
  public void close() throws XMLStreamException {
    m_reader.close();
  }

  /**
   * @return the current path depth.
   */
  public int getPathDepth() {
    // Counts open elements, including one whose start was just read. For example, the root element
    // alone gives 1.
    return m_path.size();
  }
}
