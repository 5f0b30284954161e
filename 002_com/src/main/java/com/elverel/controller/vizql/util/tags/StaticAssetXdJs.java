package com.elverel.controller.vizql.util.tags;

import com.elverel.controller.vizql.util.StaticAssets;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.springframework.web.servlet.tags.RequestContextAwareTag;

/**
 * <p>JSP tag for outputting static asset Javascript.
 *
 * <p>Usage:
 * <pre>{@code
 *   <%@ taglib uri="/tags/vql" prefix="tvql" %>
 *   <tvql:staticAssetXdJs value="[path to script]" checkLocalExistence="true" useLocalPath="${useLocalPath}" />
 *   <tvql:staticAssetXdJs value="[path to script]" isCrossDomain="true" useLocalPath="${useLocalPath}"/>
 * }</pre>
 */
public class StaticAssetXdJs extends RequestContextAwareTag
{
  /**
   * The Javascript file to be output
   */
  private String m_value;

  /**
   * Whether the Javascript is cross-domain
   */
  private Boolean m_isCrossDomain = Boolean.TRUE;

  /**
   * Whether to check the existence of the resource before outputting it
   */
  private Boolean m_checkLocalExistence = Boolean.FALSE;

  /**
   * Whether to use local version.
   */
  private Boolean m_useLocalPath = Boolean.FALSE;

  /**
   * Set the path to Javascript file to be output
   *
   * @param value Path to the Javascript file to be output
   */
  public void setValue(String value)
  {
    m_value = value;
  }

  /**
   * Set whether the Javascript is cross-domain
   *
   * @param isCrossDomain The flag denote whether the Javascript is cross-domain
   */
  public void setIsCrossDomain(Boolean isCrossDomain)
  {
    m_isCrossDomain = isCrossDomain;
  }

  /**
   * Set whether to check for the existence of the script before outputting it
   *
   * @param checkLocalExistence whether to check for the existence of the script
   */
  public void setCheckLocalExistence(Boolean checkLocalExistence)
  {
    m_checkLocalExistence = checkLocalExistence;
  }

  /**
   * Set whether or not to use the local version. A null value is ignored.
   *
   * @param useLocalPath Whether or not to use the local version.
   */
  public void setUseLocalPath(Boolean useLocalPath)
  {
    // A null keeps the current value (default false), so this setter never leaves a null for the
    // unboxing in doStartTagInternal.
    if (useLocalPath !=  null)
    {
      m_useLocalPath = useLocalPath;
    }
  }

  @Override
  protected int doStartTagInternal() throws Exception
  {
    try
    {
      JspWriter out = pageContext.getOut();
      StaticAssets assets =
          this.getRequestContext().getWebApplicationContext().getBean(StaticAssets.class);

      // When the check is on and the asset is missing, no script tag is printed. The HTML comment
      // only appears with debug logging enabled. When the check is off, existence is never
      // consulted.
      if (m_checkLocalExistence && !assets.vizqlStaticAssetExists(m_value))
      {
        // for debug purposes, write a comment to the page indicating that the resource was not found
        if (logger.isDebugEnabled())
        {
          String resourceMissingComment = String.format("<!-- resource does not exist: %s -->", m_value);
          out.print(resourceMissingComment);
        }
      }
      else
      {
        // Use cross-domain way only when the flag asks for it and we are not using local path.
        final boolean shouldBeCrossDomain = m_isCrossDomain && !m_useLocalPath;
        // A local path overrides isCrossDomain. Only isCrossDomain true with useLocalPath false
        // gives the cross-domain tag; every other combination uses the plain tag.
        out.print(shouldBeCrossDomain ? assets.getXDomainJavascriptTag(m_value)
            : assets.getJavascriptTag(m_useLocalPath, m_value));
      }
    }
    catch (IOException e)
    {
      // Only the message is kept. The IOException is not attached as the cause.
      throw new JspException("Error: " + e.getMessage());
    }
    return SKIP_BODY;
  }
}
