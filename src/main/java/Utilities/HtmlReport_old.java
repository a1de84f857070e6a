/*
 * Declares an empty public class with no fields or methods.
 */
package Utilities;

public class HtmlReport_old {
}
