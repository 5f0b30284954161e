package com.elverel.controller.vizql.util.tags;

import com.elverel.controller.vizql.util.VizqlEncodingUtils;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * <p>JSP tag for outputting Css encoded text
 *
 * <p>Usage:
 * <pre>{@code
 *   <%@ taglib uri="/tags/vql" prefix="tvql" %>
 *   <tvql:encodeCss value="[text to be encoded]" [numeric="true|false"] />
 * }</pre>
 */
public class EncodeCssTag extends TagSupport
{
  /**
   * The string to be encoded in css
   */
  private String m_value;

  /**
   * Whether the css property should be a css number
   */
  private boolean m_isNumeric;

  /**
   * Set the string to be encoded for css
   *
   * @param value The string to be encoded for css
   */
  public void setValue(String value)
  {
    m_value = value;
  }
  
  /**
   * Set whether the css property should be a css number
   *
   * @param value Whether the css property should be a css number
   */
  public void setNumeric(String value)
  {
    // Only "true", in any letter case, turns on numeric mode. A null or any other text means
    // false.
    m_isNumeric = Boolean.parseBoolean(value);
  }

  @Override
  public int doStartTag() throws JspException
  {
    try
    {
      JspWriter out = pageContext.getOut();
      // Numeric values are printed without encoding, so only text matching the CSS number pattern
      // is printed. Empty text prints nothing.
      if (m_isNumeric)
      {
        if (VizqlEncodingUtils.isCssNumber(m_value))
        {
          out.print(m_value);
        }
        else
        {
          // dangerous value, use a safe default and comment
          out.print("/* invalid numeric value */ 0");
        }
      }
      else
      {
        // A null value prints an empty string.
        out.print(VizqlEncodingUtils.encodeCss(m_value));
      }
    }
    catch (IOException e)
    {
      throw new JspException("Error: " + e.getMessage());
    }
    // The tag body is never evaluated.
    return SKIP_BODY;
  }
}
