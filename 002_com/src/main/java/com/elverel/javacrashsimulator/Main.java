/*
 * Launches the heap-exhaustion simulation from the command line.
 */
package com.elverel.javacrashsimulator;

public class Main {
    public static void main(String[] args) {
        JavaCrashSimulator simulator = new JavaCrashSimulator();
        // Needs -Xmx128m, else only prints an error.
        simulator.simulateOutOfMemoryError();
    }
}
