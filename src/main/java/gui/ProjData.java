/*
 * Declares ProjData, a public class with no fields or methods.
 */
package gui;

public class ProjData {
}
