/*
 * Assembles an email from up to three widgets: a header, a body and a footer. They can be set
 * through the with methods in any order, but they always render in that fixed order, either as
 * text or as HTML. A part that is not set contributes nothing, so an empty builder yields "".
 */
package com.elverel.domain.subscription.util;

public class EmailBuilder {
  private IEmailBuilderWidget m_header;
  private IEmailBuilderWidget m_body;
  private IEmailBuilderWidget m_footer;

  public void withHeader(IEmailBuilderWidget header) {
    m_header = header;
  }

  public void withBody(IEmailBuilderWidget body) {
    m_body = body;
  }

  public void withFooter(IEmailBuilderWidget footer) {
    m_footer = footer;

  }
  
  public String buildText() {
    StringBuilder emailText = new StringBuilder();
    // Parts are joined with no separator, so any spacing between them comes only from each
    // widget's own output.
    emailText.append(buildTextIfNotNull(m_header));
    emailText.append(buildTextIfNotNull(m_body));
    emailText.append(buildTextIfNotNull(m_footer));
    return emailText.toString();
  }

  public String buildHtml() {
    StringBuilder emailHtml = new StringBuilder();
    emailHtml.append(buildHtmlIfNotNull(m_header));
    emailHtml.append(buildHtmlIfNotNull(m_body));
    emailHtml.append(buildHtmlIfNotNull(m_footer));
    return emailHtml.toString();
  }
  
  private String buildTextIfNotNull(IEmailBuilderWidget widget) {
    if (widget != null) {
      return widget.buildText();
    }
    return "";
    
  }

  private String buildHtmlIfNotNull(IEmailBuilderWidget widget) {
    if (widget != null) {
      return widget.buildHtml();
    }
    return "";
  }
}
