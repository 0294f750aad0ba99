/*
 * Checked exception thrown by the parsers when atom sizes or lengths do not fit.
 */
package com.norvatra.parser;

/** The file's atoms do not fit together. */
public class InvalidFormatException extends Exception {

    public InvalidFormatException(String message) {
        super(message);
    }
}
