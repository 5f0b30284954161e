/*
 * Runs the environment validation and writes its text form to the file named by the first
 * argument. It then exits with 3 on failure, 2 on success with warnings, and returns normally
 * otherwise.
 */
package com.elverel.installer;

import com.elverel.environment.ValidationResult;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

public class Validate {
  public static void main(String[] args) throws Exception {
    String resultFile = args[0];
    // The skip flag is true only when a second argument equals "--skiptempIPv6", ignoring case.
    Boolean skipTempIPv6 = args.length > 1 && ("--skiptempIPv6").equalsIgnoreCase(args[1]);
    ValidationResult validationResult = com.elverel.environment.Validate.run(skipTempIPv6);
    // TRUNCATE_EXISTING clears any earlier result, and CREATE makes the file if it is missing.
    Files.write(Paths.get(resultFile), Arrays.asList(validationResult.toString()),
        StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.WRITE,
        StandardOpenOption.TRUNCATE_EXISTING);
    if (!validationResult.isSuccessful()) {
      System.exit(3);
    } else if (validationResult.hasWarnings()) {
      System.exit(2);
    }
  }
}
