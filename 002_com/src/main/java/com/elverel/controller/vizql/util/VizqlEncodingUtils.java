package com.elverel.controller.vizql.util;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Encoder;

/**
 * ESAPI encode utility wrapper
 */
public final class VizqlEncodingUtils
{
  private VizqlEncodingUtils()
  {
    throw new UnsupportedOperationException();
  }

  /**
   * Matches an optional sign followed by either digits or an optional fraction, for example "12",
   * "-3", ".5" and "+1.25". It rejects "1." and values with units such as "10px". An empty string
   * or a lone sign also matches.
   */
  private static Pattern s_cssNumberPattern
      = Pattern.compile("^[+-]?(\\d+|\\d*(\\.\\d+)?)$");

  private static Encoder s_encoder;

  static
  {
    // Temporarily replace System.out while ESAPI initializes to avoid
    // printing an unwanted message.
    PrintStream old = System.out;
    // The replacement stream discards every byte. System.out is process-wide, so output from any
    // thread during this window is also lost.
    System.setOut(new PrintStream(new OutputStream()
    {
      @Override
      public void write(int b)
      {
      }
    }));
    s_encoder = ESAPI.encoder();
    // Restores the original stream once the encoder exists.
    System.setOut(old);
  }

  /**
   * Encode a string for css
   *
   * @param raw The raw string to escape for css
   * @return The encoded css string
   */
  public static String encodeCss(String raw)
  {
    return (raw == null) ? "" : s_encoder.encodeForCSS(raw);
  }

  /**
   * Check if the given raw string is a css number
   *
   * @param raw The raw string to check for match
   * @return Whether the given string is a css number
   */
  public static boolean isCssNumber(String raw)
  {
    // Null or empty counts as a valid number, so numeric callers print it unchanged.
    return (raw == null || raw.isEmpty()) ? true : s_cssNumberPattern.matcher(raw).matches();
  }

  /**
   * Encode a string for javascript
   *
   * @param str The raw string to escape for javascript
   * @return The encoded javascript string
   */
  public static String encodeJavascript(String str)
  {
    return (str == null) ? "" : s_encoder.encodeForJavaScript(str);
  }

  /**
   * Encode a list of string for javascript
   *
   * @param list The string list to escape for javascript
   * @return The encoded javascript string
   */
  public static String encodeJavascript(List<String> list)
  {
    // A null or empty list gives "", not "[]".
    if(list == null || list.isEmpty())
    {
      return "";
    }
    List<String> newList = new ArrayList<String>();
    for (Object o : list)
    {
      // Each element is encoded and wrapped in double quotes. List.toString then joins them, so
      // ["a", "b"] comes out as the array literal ["a", "b"].
      newList.add("\"" + encodeJavascript(o.toString()) + "\"");
    }
    return newList.toString();
  }

  /**
   *  Encode a string for vanilla html
   *
   * @param str The raw string to escape for vanilla html
   * @return The encoded vanilla html string
   */
  public static String encodeHtml(String str)
  {
    // Unlike encodeCss, an empty string returns "" without calling the encoder.
    return (str == null || str.isEmpty()) ? "" : s_encoder.encodeForHTML(str);
  }
  
  /**
   *  Encode a string for html attribute
   *
   * @param str The raw string to escape for html attribute
   * @return The encoded html attribute string
   */
  public static String encodeHtmlAttr(String str)
  {
    return (str == null || str.isEmpty()) ? "" : s_encoder.encodeForHTMLAttribute(str);
  }
}
