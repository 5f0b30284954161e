package com.elverel.api.rest.util;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * Strips the namespace and prefix off REST API XML element names, e.g. tsserver:view becomes view.
 */
public class NamespaceFilter extends XMLFilterImpl {

  private static final String NAMESPACE = "";

  /**
   * Start and end tags are stripped the same way, so element names still pair up.
   */
  @Override
  public void endElement(String uri, String localName, String qName) throws SAXException {
    qName = stripPrefix(qName);
    // set the uri to "" here.
    super.endElement(NAMESPACE, localName, qName);
  }

  @Override
  public void startElement(String uri, String localName, String qName, Attributes atts)
      throws SAXException {
    qName = stripPrefix(qName);
    super.startElement(NAMESPACE, localName, qName, atts); // see comment in endElement
  }

  /**
   * Drops everything up to and including the first colon. tsserver:view gives view, and a:b:c
   * gives b:c. A name without a colon is returned unchanged.
   */
  String stripPrefix(String qName) {
    int index = qName.indexOf(':');
    if (index >= 0) {
      qName = qName.substring(index + 1);
    }
    return qName;
  }
}
