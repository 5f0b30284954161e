package com.elverel.controller.vizql.util.tags;

import com.elverel.controller.vizql.util.VizqlEncodingUtils;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * <p>JSP tag for outputting html attribute encoded text so as to prevent XSS attack
 */
public class EncodeHtmlAttributeTag extends TagSupport
{
  /**
   * The string to be encoded in an html attribute
   */
  private String m_value;

  /**
   * Set the string to be encoded for an html attribute
   *
   * @param value The string to be encoded for an html attribute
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
      // A null or empty value prints nothing. Any other value is encoded for use inside an
      // attribute value.
      out.print(VizqlEncodingUtils.encodeHtmlAttr(m_value));
    }
    catch (IOException e)
    {
      // Only the message is kept. The IOException is not attached as the cause.
      throw new JspException("Error: " + e.getMessage());
    }
    // The tag body is never evaluated.
    return SKIP_BODY;
  }
}
