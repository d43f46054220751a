/*
 * Checked exception with no fields or message; callers catch it by type.
 */
package exceptions;

@SuppressWarnings("serial")
public class CardNotFoundException extends Exception {

}
