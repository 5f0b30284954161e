package com.elverel.controller.vizql.util.tags;

import com.elverel.controller.vizql.util.StaticAssets;
import com.elverel.controller.vizql.util.VizqlEncodingUtils;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.springframework.web.servlet.tags.RequestContextAwareTag;

/**
 * <p>JSP tag for outputting a static asset url.
 *
 * <p>Usage:
 * <pre>{@code
 *   <%@ taglib uri="/tags/vql" prefix="tvql" %>
 *   <tvql:staticAssetUrl value="[path to asset]" prefix="false" jsEncode="false" />
 * }</pre>
 */
public class StaticAssetUrl extends RequestContextAwareTag
{
  /**
   * The path to the static asset to which to output the URL
   */
  private String m_value;

  /**
   * Whether we should include a path prefix in the URL
   * Defaults to true.
   */
  private Boolean m_prefix = true;

  /**
   * Whether we should encode/escape the resulting URL
   * Defaults to false, use true when the result needs to be JavaScript
   */
  private Boolean m_jsEncode = false;

  /**
   * Whether to use the local path for assets. Defaults to false.
   */
  private Boolean m_useLocalPath = false;
  
  /**
   * Set the path to the static asset to which to output the URL
   *
   * @param value Path to the static asset to which to output the URL
   */
  public void setValue(String value)
  {
    m_value = value;
  }

  /**
   * Set whether to include a path prefix in the URL
   *
   * @param prefix The flag denote whether to include a path prefix in the URL
   */
  public void setPrefix(Boolean prefix)
  {
    m_prefix = prefix;
  }

  /**
   * Set whether the result should be encoded for JavaScript
   *
   * @param jsEncode The flag denote whether we want a JavaScript-encoded result
   */
  public void setJsEncode(Boolean jsEncode)
  {
    m_jsEncode = jsEncode;
  }
  
  /**
   * Set whether the result should use local path
   *
   * @param useLocalPath whether the result should use local path
   */
  public void setUseLocalPath(Boolean useLocalPath)
  {
    m_useLocalPath = useLocalPath;
  }

  @Override
  protected int doStartTagInternal() throws Exception
  {
    try
    {
      JspWriter out = pageContext.getOut();
      StaticAssets assets =
          this.getRequestContext().getWebApplicationContext().getBean(StaticAssets.class);
      // The prefix and local-path flags are passed through unchanged. Their defaults are true and
      // false.
      String url = assets.getContentUrl(m_value, m_prefix, m_useLocalPath);
      // Encode when the URL is embedded in a JavaScript string. The flag is unboxed here, so
      // setJsEncode must not receive null. When the flag is false, the raw URL is printed.
      url = m_jsEncode ? VizqlEncodingUtils.encodeJavascript(url) : url;
      out.print(url);
    }
    catch (IOException e)
    {
      // Only the message is kept. The IOException is not attached as the cause.
      throw new JspException("Error: " + e.getMessage());
    }
    return SKIP_BODY;
  }
}
