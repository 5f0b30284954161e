package com.elverel.domain.site;

/**
 * Value object holding the URL of a site logo and its width/height.
 */
public interface ISiteLogo {

  /**
   * Returns the absolute URL of the logo image.
   * @return The URL of the logo image.
   */
  String getUrl();

  /**
   * @return The integer width of the logo image in pixels.
   */
  int getWidth();

  /**
   * @return The integer height of the logo image in pixels.
   */
  int getHeight();

  String getMimeType();
}
