/*
 * Checks a DataServer delete response for a session-lock marker.
 */
package com.elverel.controller.dataserver;

import com.elverel.utils.xml.SafeXmlParser;

import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;

public class DeleteResponseParser
{
    public static boolean isSessionLocked(String xmlResponse) throws DocumentException 
    {
        Element elem = SafeXmlParser.parseText(xmlResponse).getRootElement();
        Node detail = elem.selectSingleNode("//detail");
        // Only the first detail element anywhere in the document is checked, and its text must
        // match exactly; a missing detail means not locked.
        boolean result = (detail != null && detail.getText().equals("Locked SessionID"));
        
        return result;
    }
}
