/*
 * Declares an empty abstract base class with no members or behaviour.
 */
package formula;

public abstract class FormulaBase {}
