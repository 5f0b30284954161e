package com.elverel.controller.vizql.util.tags;

import com.elverel.controller.vizql.util.StaticAssets;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.springframework.web.servlet.tags.RequestContextAwareTag;

/**
 * <p>JSP tag for static assets.
 *
 * <p>Outputs the css tag for the static asset
 */
public class StaticAssetCss extends RequestContextAwareTag
{
  /**
   * The css file to be output
   */
  private String m_value;

  /**
   * Whether or not the prefix should be used in the css reference
   * Defaults to true.
   */
  private Boolean m_prefix = true;

  /**
   * Whether to use the local path for assets. Defaults to false.
   */
  private Boolean m_useLocalPath = false;

  /**
   * Set the css file to be output
   *
   * @param value The css file to be output
   */
  public void setValue(String value)
  {
    m_value = value;
  }

  /**
   * Set whether the prefix should be used in the css reference
   *
   * @param prefix Whether the prefix should be used in the css reference
   */
  public void setPrefix(Boolean prefix)
  {
    m_prefix = prefix;
  }

  /**
   * Set whether the local path should be used in the css reference
   *
   * @param useLocalPath Whether the local path should be used in the css reference
   */
  public void setUseLocalPath(Boolean useLocalPath)
  {
    m_useLocalPath = useLocalPath;
  }

  /**
   * RequestContextAwareTag.doStartTag calls this after setting up the request context, so
   * getRequestContext() is available here.
   */
  @Override
  protected int doStartTagInternal() throws Exception
  {
    try
    {
      JspWriter out = pageContext.getOut();
      // The StaticAssets bean is looked up from the Spring context on every tag invocation.
      StaticAssets assets =
          this.getRequestContext().getWebApplicationContext().getBean(StaticAssets.class);
      // The markup from getCSSTag is printed as returned. This tag applies no encoding to it.
      out.print(assets.getCSSTag(m_value, m_prefix, m_useLocalPath));
    }
    catch (IOException e)
    {
      // Only the message is kept. The IOException is not attached as the cause.
      throw new JspException("Error: " + e.getMessage());
    }
    return SKIP_BODY;

  }
}
