/*
 * Checked exception for environment setup and property errors, carrying a message and an optional
 * cause.
 */
package ru.sydatro.env;

public class ApplicationEnvironmentException extends Exception {

  public ApplicationEnvironmentException(String message) {
    this(message, null);
  }
  
  public ApplicationEnvironmentException(String message, Throwable cause) {
    super(message, cause);
  }
}
