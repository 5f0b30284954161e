package com.elverel.domain.usernotifications.utils;

import com.elverel.domain.usernotifications.exceptions.UserNotificationException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

public class FileResourceUtils {

  /**
   * Returns a resource as a string, loaded through the class loader of the provided class
   *
   * @param owningClass   Source class
   * @param resourcePath  Resource path relative to the class loader's root
   * @return    The resource as a string
   */
  public static String getResource(Class<?> owningClass, String resourcePath) {
    // The whole resource is read into memory in 8 KB chunks and the stream is closed when the
    // block exits.
    try (BufferedInputStream inStream = new BufferedInputStream(
        owningClass.getClassLoader().getResourceAsStream(resourcePath))) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte [] buffer= new byte[8192];
      int length;
      while((length= inStream.read(buffer)) != -1) {
        out.write(buffer, 0, length);
      }

      // Decoding as UTF-8 gives the same text whatever the platform default charset is.
      return new String(out.toByteArray(), Charset.forName("UTF-8"));
    } catch (IOException e) {
      // The method declares no checked exceptions, so read failures surface as
      // UserNotificationException carrying the resource path.
      throw new UserNotificationException("Error loading file " + resourcePath, e);
    }
  }
}
