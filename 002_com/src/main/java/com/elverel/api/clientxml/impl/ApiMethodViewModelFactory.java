/*
 * Builds DOM elements that describe one API method: its SSL flag as "yes" or "no", and its URL.
 */
package com.elverel.api.clientxml.impl;

import com.elverel.utils.xml.SafeDocumentBuilderFactory;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class ApiMethodViewModelFactory {

    private static final String YES = "yes";
    private static final String NO = "no";

    private final DocumentBuilder m_builder;
    /**
     * A single document owns every element this factory creates, but the elements are never
     * appended to it. A different document must import or adopt them before use.
     */
    private final Document m_doc;

    public ApiMethodViewModelFactory() throws Exception {
        m_builder =  SafeDocumentBuilderFactory.newDocumentBuilder();
        m_doc = m_builder.newDocument();
    }

    /**
     * The SSL flag comes from the caller, not from methodDefinition. For example, name "signin",
     * URL "/auth" and true give <signin><ssl>yes</ssl><url>/auth</url></signin>.
     */
    public Element createViewModel(ApiMethodDefinition methodDefinition, boolean sslFlag) {
        Element element = m_doc.createElement(methodDefinition.getName());
        Element sslElement = m_doc.createElement("ssl");
        sslElement.setTextContent(sslFlag ? YES : NO);
        element.appendChild(sslElement);

        Element urlElement = m_doc.createElement("url");
        urlElement.setTextContent(methodDefinition.getUrl());
        element.appendChild(urlElement);

        return element;
    }

}
