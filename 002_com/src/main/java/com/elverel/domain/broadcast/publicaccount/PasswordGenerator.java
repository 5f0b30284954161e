package com.elverel.domain.broadcast.publicaccount;

import java.security.SecureRandom;

import org.springframework.stereotype.Component;

@Component
class PasswordGenerator {

    private static final String LOWER = "abcdefghijklmnopqrstuvwxyz";
    private static final String UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final String DIGITS = "0123456789";
    private static final String SYMBOLS = "!@#$%^&*-_=+";
    private static final String ALL = LOWER + UPPER + DIGITS + SYMBOLS;
    private static final int LENGTH = 32;

    private final SecureRandom m_random = new SecureRandom();

    /**
     * Generates a random password with at least one lower case letter, upper case letter, digit
     * and symbol.
     */
    String getPassword() {
        char[] password = new char[LENGTH];
        password[0] = pick(LOWER);
        password[1] = pick(UPPER);
        password[2] = pick(DIGITS);
        password[3] = pick(SYMBOLS);
        for (int i = 4; i < LENGTH; i++) {
            password[i] = pick(ALL);
        }
        // Shuffle so the required classes are not always in the first positions.
        for (int i = LENGTH - 1; i > 0; i--) {
            int j = m_random.nextInt(i + 1);
            char tmp = password[i];
            password[i] = password[j];
            password[j] = tmp;
        }
        return new String(password);
    }

    private char pick(String chars) {
        return chars.charAt(m_random.nextInt(chars.length()));
    }
}
