/*
 * A checked exception type with no fields, message or constructors of its own.
 */
package com.dorlelio.eniseiextractor.network;

public class NotHtmlException extends Exception {

}
