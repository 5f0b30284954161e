/*
 * Static helpers for export endpoints: one streams content into a servlet response, and the other
 * turns a requested maximum age into the oldest acceptable generation time.
 */
package com.elverel.api.rest.util;

import com.vallalor.core.config.IAppConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.time.DateUtils;

public class ExportUtils {

  public static void sendStreamToResponse(
      InputStream inputStream,
      String contentType,
      HttpServletResponse response)
      throws IOException {
    // The content type is set before the output stream is written, while headers can still change.
    // The input stream is left open for the caller to close.
    response.setContentType(contentType);
    OutputStream outputStream = response.getOutputStream();
    IOUtils.copy(inputStream, outputStream);
    outputStream.flush();
  }

  /**
   * Clamp the specified max_age parameter between values specified in appConfig. If maxAge param
   * is not supplied, use the ceiling value from appConfig.
   */
  public static Date getExportMinGenerationTime(IAppConfig appConfig, Integer maxAgeParam) {
    int floorMaxAge = appConfig.getInt("vizqlserver.sheet_image_api.max_age_floor");
    int ceilingMaxAge = appConfig.getInt("backgrounder.sheet_image_api.max_age");
    int defaultMaxAge = ceilingMaxAge;

    // The request value, or the ceiling if absent, is raised to the floor and then capped at the
    // ceiling. With floor 5 and ceiling 60, null gives 60, 2 gives 5, 90 gives 60 and 30 gives 30.
    int maxAge = Math.min(
        ceilingMaxAge,
        Math.max(floorMaxAge, maxAgeParam != null ? maxAgeParam : defaultMaxAge)
    );

    return DateUtils.addMinutes(new Date(), -maxAge);
  }

}
