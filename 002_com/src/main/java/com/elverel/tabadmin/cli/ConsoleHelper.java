package com.elverel.tabadmin.cli;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Asks the user at the console.
 */
public final class ConsoleHelper {

    private ConsoleHelper() {
    }

    /**
     * Asks the question until the user answers yes or no ("y"/"yes", "n"/"no", any case); the
     * end of input counts as no.
     */
    public static boolean promptUserWithYesOrNoQuestion(String question) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, Charset.defaultCharset()));
        while (true) {
            System.out.print(question + " [y/n] ");
            System.out.flush();
            String answer;
            try {
                answer = reader.readLine();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            if (answer == null) {
                return false;
            }
            switch (answer.trim().toLowerCase(Locale.ROOT)) {
                case "y":
                case "yes":
                    return true;
                case "n":
                case "no":
                    return false;
                default:
                    break;
            }
        }
    }
}
