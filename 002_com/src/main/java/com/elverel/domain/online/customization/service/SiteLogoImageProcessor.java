/*
 * Checks uploaded logo bytes before they are used. It picks the first ImageIO reader that
 * recognises the data and rejects images wider or taller than the configured limits. It then
 * decodes the whole first image so that corrupt data shows up here, and returns the bytes with the
 * dimensions, format name and MIME type of that reader. Failures are reported as
 * ImageProcessingException: INVALID_IMAGE for unrecognised or oversized images, and
 * IMAGE_PROCESSING_ERROR for read errors. validateImage owns the reader that createImageReader
 * builds and releases both the reader and its stream when it is done.
 */
package com.elverel.domain.online.customization.service;

import com.elverel.domain.online.exceptions.ImageProcessingException;
import com.elverel.domain.online.exceptions.errorcodes.OnlineErrorCode;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

import org.apache.commons.io.IOUtils;

class SiteLogoImageProcessor
{
  /**
   * Inclusive upper bounds in pixels that validateImage checks against the first image's header
   * dimensions.
   */
  private final int m_maxSiteLogoWidth;
  private final int m_maxSiteLogoHeight;

  public SiteLogoImageProcessor(int maxSiteLogoWidth, int maxSiteLogoHeight)
  {
    m_maxSiteLogoWidth = maxSiteLogoWidth;
    m_maxSiteLogoHeight = maxSiteLogoHeight;
  }

  public ValidSiteLogoImage validateImage(byte[] logoData)
      throws ImageProcessingException
  {
    ImageReader imageReader = createImageReader(logoData);
    try {
      // Index 0 is the first image in the data; it is the only one that is size-checked and
      // decoded.
      int width = imageReader.getWidth(0);
      int height = imageReader.getHeight(0);
      // Either bound alone rejects the image, and a value exactly at a limit passes. Example: with
      // limits 200 x 100, a 150 x 120 image fails on height, while a 200 x 100 image is accepted.
      // The check runs before the full decode, so oversized images are turned away without
      // decoding their pixels.
      if (height > m_maxSiteLogoHeight || width > m_maxSiteLogoWidth) {
        throw new ImageProcessingException(OnlineErrorCode.INVALID_IMAGE,
            String.format("Image was too tall. Was %d x %d px. Max %d x %d px",
                width, height, m_maxSiteLogoWidth, m_maxSiteLogoHeight));
      }

      // Read the full image so that a corrupt file is detected here rather than later.
      imageReader.read(0);

      String formatName = imageReader.getFormatName();
      ImageReaderSpi imageProvider = imageReader.getOriginatingProvider();
      // Takes the first MIME type listed by the provider of the chosen reader.
      String mimeType = imageProvider.getMIMETypes()[0];
      return new ValidSiteLogoImage(width, height, logoData, mimeType, formatName);

    }
    catch (ImageProcessingException ex) {
      // Rethrown unchanged so the size rejection keeps its INVALID_IMAGE code instead of being
      // rewrapped by the generic Exception catch below.
      throw ex;
    }
    catch (OutOfMemoryError oom) {
      // OutOfMemoryError is an Error, not an Exception, so it needs its own catch to reach the
      // caller as an ImageProcessingException.
      throw new ImageProcessingException(OnlineErrorCode.IMAGE_PROCESSING_ERROR,
          "Ran out of memory while trying to read the uploaded image", oom);
    }
    catch (IOException ioe) {
      throw new ImageProcessingException(OnlineErrorCode.IMAGE_PROCESSING_ERROR, "Unable to read image", ioe);
    }
    catch (Exception e) {
      throw new ImageProcessingException(OnlineErrorCode.IMAGE_PROCESSING_ERROR,
          "An error occurred reading the image", e);
    }
    finally {
      // The stream is taken from the reader before dispose so it can still be closed afterwards;
      // this cleanup also runs when the size check throws.
      ImageInputStream input = (ImageInputStream) imageReader.getInput();
      imageReader.dispose();
      IOUtils.closeQuietly(input);
    }
  }

  /**
   * Wraps the bytes in an ImageInputStream and returns the first reader ImageIO offers for it,
   * with that stream already set as input; the caller must dispose the reader and close the
   * stream. If no reader recognises the data, the stream is closed here and INVALID_IMAGE is
   * thrown.
   */
  private ImageReader createImageReader(byte[] logoData)
      throws ImageProcessingException
  {
    ImageInputStream logoImageStream = null;
    try {
      logoImageStream = ImageIO.createImageInputStream(new ByteArrayInputStream(logoData));
    }
    catch (IOException e) {
      throw new ImageProcessingException(OnlineErrorCode.IMAGE_PROCESSING_ERROR,
          "Internal error processing uploaded image", e);
    }

    Iterator<ImageReader> readers = ImageIO.getImageReaders(logoImageStream);
    if (!readers.hasNext()) {
      IOUtils.closeQuietly(logoImageStream);
      throw new ImageProcessingException(OnlineErrorCode.INVALID_IMAGE, "Unable to read uploaded image");
    }
    ImageReader imageReader = readers.next();

    imageReader.setInput(logoImageStream);

    return imageReader;
  }

  /**
   * Result of a successful validation; it keeps the very byte array it was given, so later changes
   * to the caller's array show through getData.
   */
  class ValidSiteLogoImage
  {
    private final int m_width;
    private final int m_height;
    private final byte[] m_data;
    private final String m_mimeType;
    private final String m_formatName;

    public ValidSiteLogoImage(int width, int height, byte[] data, String mimeType, String formatName)
    {
      m_width = width;
      m_height = height;
      m_data = data;
      m_mimeType = mimeType;
      m_formatName = formatName;
    }

    int getHeight()
    {
      return m_height;
    }

    int getWidth()
    {
      return m_width;
    }

    byte[] getData()
    {
      return m_data;
    }

    public String getMimeType()
    {
      return m_mimeType;
    }

    public String getFormatName()
    {
      return m_formatName;
    }
  }
}
