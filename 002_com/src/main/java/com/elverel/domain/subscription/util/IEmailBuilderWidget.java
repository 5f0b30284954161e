/*
 * Contract for an email fragment that can render both as HTML and as plain text.
 */
package com.elverel.domain.subscription.util;

public interface IEmailBuilderWidget {

  String buildHtml();
  String buildText();

}
