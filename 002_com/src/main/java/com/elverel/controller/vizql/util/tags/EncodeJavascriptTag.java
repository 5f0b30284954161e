package com.elverel.controller.vizql.util.tags;

import com.elverel.controller.vizql.util.VizqlEncodingUtils;

import java.io.IOException;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * <p>JSP tag for outputting javascript encoded text so as to prevent XSS attack
 *
 * <p>Usage:
 * <pre>{@code
 *   <%@ taglib uri="/tags/vql" prefix="tvql" %>
 *   <tvql:encodeJavascript value="[text to be encoded]" />
 *   <or>
 *   <tvql:encodeJavascript listValues="[list of text to be encoded]" />
 * }</pre>
 */
public class EncodeJavascriptTag extends TagSupport
{
  /**
   * The list of strings to be encoded in Javascript
   */
  private List<String> m_listValues;

  /**
   * The string to be encoded in Javascript
   */
  private String m_value;

  /**
   * Set the list of strings to be encoded for Javascript
   *
   * @param listValues The list of strings to be encoded for Javascript
   */
  public void setListValues(List<String> listValues)
  {
    m_listValues = listValues;
  }

  /**
   * Set the string to be encoded for Javascript
   *
   * @param value The string to be encoded for Javascript
   */
  public void setValue(String value)
  {
    m_value = value;
  }

  @Override
  public int doStartTag() throws JspException
  {
    try
    {
      JspWriter out = pageContext.getOut();
      // value takes precedence whenever both attributes are set. If neither is set, the tag prints
      // nothing.
      if (m_value != null)
      {
        // The output is the encoded text only, with no quotes added.
        out.print(VizqlEncodingUtils.encodeJavascript(m_value));
      }
      else if (m_listValues != null)
      {
        // A list prints as a quoted JavaScript array literal. An empty list prints nothing.
        out.print(VizqlEncodingUtils.encodeJavascript(m_listValues));
      }
    }
    catch (IOException e)
    {
      throw new JspException("Error: " + e.getMessage());
    }
    return SKIP_BODY;
  }
}
