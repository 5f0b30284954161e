/*
 * Runs environment validation and writes the result text, UTF-8, to the file named by the first
 * argument. It then turns the outcome into an exit code: 3 on failure, 2 on warnings only,
 * otherwise normal return. Two arguments are required. The second is compared case-insensitively
 * with --skiptempIPv6.
 */
package com.elverel.installer;

import com.elverel.environment.ValidationResult;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class Validate {

  public static void main(String[] args) throws Exception {

    String resultFile = args[0];
    Boolean skipTempIPv6 = "--skiptempIPv6".equalsIgnoreCase(args[1]) ? true : false;

    ValidationResult validationResult = com.elverel.environment.Validate.run(true, skipTempIPv6);

    FileUtils.writeStringToFile(new File(resultFile), validationResult.toString(), "UTF-8");

    // Failure is tested first, so a failing result that also has warnings exits with 3.
    if (!validationResult.isSuccessful()) {
      System.exit(3);
    }

    if (validationResult.hasWarnings()) {
      System.exit(2);
    }
  }
}
