package com.norvovik.customui;

/**
 * Thrown when stored settings data can't be deserialized. Unchecked, because
 * SettingsForm declares deserialize without throws.
 */
public class InvalidDataException extends RuntimeException {
}
