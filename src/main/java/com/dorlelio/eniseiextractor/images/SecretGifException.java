package com.dorlelio.eniseiextractor.images;

/**
 * Signals that a gif was found where the declared image content type
 * and the actual content do not agree.
 */
public class SecretGifException extends Exception {
}
