/*
 * Provides the event loop shared by the parsers in this package. parse calls parseSelf on the
 * start element, then reads events, passing each start element to parseChild and each text event
 * to parseCharacters. It stops when the reader reports that the start element has ended or has no
 * more events. A subclass that builds a nested parser inside parseChild lets that parser consume
 * the child's subtree; otherwise the loop continues into the child, so deeper start elements also
 * reach parseChild.
 */
package com.elverel.domain.content.recommendations.parser;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

public abstract class LoaderBaseParser {

    // Initializer :

    LoaderBaseParser() {}

    // Instance Methods

    final void parse(StartElement start, PathTrackingXMLEventReader reader) throws XMLStreamException {
        parseSelf(start);
        while (reader.hasNext()) {
            // The test comes before each read; when it holds, control returns to the caller, whose
            // own loop goes on with the same reader.
            if (reader.justEnded(start)) {
                break;
            }
            else {
                final XMLEvent event = reader.nextEvent();
                // Events other than start elements and characters, such as end elements, are read
                // and dropped.
                if (event.isStartElement()) {
                    parseChild(event.asStartElement(), reader);
                }
                else if (event.isCharacters()) {
                    parseCharacters(event.asCharacters());
                }
            }

        }
    }

    void parseCharacters(Characters characters) {}

    void parseSelf(StartElement start) throws XMLStreamException {}

    void parseChild(StartElement start, PathTrackingXMLEventReader reader) throws XMLStreamException {}

    // Helpers

    static String getLocalName(StartElement element) {
        return element.getName().getLocalPart();
    }

    static String getAttributeOrNull(StartElement element, final String attributeName) {
        // A QName with no namespace matches only unprefixed attributes.
        Attribute attribute = element.getAttributeByName(new QName(attributeName));
        return (attribute != null) ? attribute.getValue() : null;
    }

    static StartElement jumpToStartElement(String elementName, PathTrackingXMLEventReader reader) throws XMLStreamException {
        StartElement elem = null;
        // Returns null when no element of that name is found, after draining the reader; otherwise
        // the returned start event has already been read.
        while (reader.hasNext()) { // skip any elements preceding the wanted one
            XMLEvent event = reader.nextEvent();
            if (event.isStartElement() && getLocalName(event.asStartElement()).equals(elementName)) {
                elem = event.asStartElement();
                break;
            }
        }
        return elem;
    }
}
