/*
 * Tests MathTextUtils' two converters with fixed input and output pairs. toChemicalLatex wraps
 * element symbols in \mathrm, turns digits into subscripts and trailing signs into charges, and
 * turns brackets into \left and \right pairs. replaceSymbols turns Unicode symbols and spaced
 * exponents into LaTeX commands. Both give an empty string for null.
 */
package math.layout;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Plain text to LaTeX: chemical formulas and symbols. */
public class MathTextUtilsTest {
    @Test
    public void elementsSubscriptsAndCharges() {
        assertEquals("\\mathrm{H}_{2}\\mathrm{O}", MathTextUtils.toChemicalLatex("H2O"));
        assertEquals("\\mathrm{Fe}^{3+}", MathTextUtils.toChemicalLatex("Fe3+"));
        // A space before the charge is allowed, and a Unicode minus counts as a minus sign.
        assertEquals("\\mathrm{Cu}^{2+}", MathTextUtils.toChemicalLatex("Cu 2+"));
        assertEquals("\\mathrm{Cl}^{-}", MathTextUtils.toChemicalLatex("Cl−"));
        // Only the first element's digits can be a charge.
        assertEquals("\\mathrm{S}\\mathrm{O}_{42}^{-}", MathTextUtils.toChemicalLatex("SO42-"));
        assertEquals("\\mathrm{S}\\mathrm{O}_{4}^{2-}", MathTextUtils.toChemicalLatex("SO4^{2-}"));
        // Unicode superscript digits and signs become a LaTeX charge.
        assertEquals("\\mathrm{Ca}^{2+}", MathTextUtils.toChemicalLatex("Ca²⁺"));
        assertEquals("", MathTextUtils.toChemicalLatex(null));
    }

    @Test
    public void bracketsStatesAndHydrates() {
        assertEquals("\\left[\\mathrm{Fe}\\left(\\mathrm{C}\\mathrm{N}\\right)_{6}\\right]^{3-}",
                MathTextUtils.toChemicalLatex("[Fe(CN)6]3-"));
        // A state such as (aq) loses its spaces and is not wrapped in \mathrm.
        assertEquals("\\mathrm{Na}\\mathrm{Cl}(aq)", MathTextUtils.toChemicalLatex("Na Cl ( aq )"));
        // A letter after a closing bracket becomes its subscript.
        assertEquals("\\left(\\mathrm{C}_{2}\\mathrm{H}_{4}\\right)_{n}", MathTextUtils.toChemicalLatex("(C2H4) n"));
        // The hydrate dot becomes \cdot followed by a space.
        assertEquals("\\mathrm{Cu}\\mathrm{S}\\mathrm{O}_{4}\\cdot 5\\mathrm{H}_{2}\\mathrm{O}",
                MathTextUtils.toChemicalLatex("CuSO4·5H2O"));
        // A command is copied through its braces; an unclosed one stops before the brace.
        assertEquals("\\mathrm{x}\\mathrm{Na}", MathTextUtils.toChemicalLatex("\\mathrm{x}Na"));
    }

    @Test
    public void symbolsBecomeCommands() {
        // A spaced exponent after 10 is raised, and the Unicode minus becomes a hyphen.
        assertEquals("x^{2} + 10^{-3} + 10^{5}", MathTextUtils.replaceSymbols("x² + 10 −3 + 10 5"));
        // The \( and \) delimiters and the outer spaces are removed.
        assertEquals("a\\leq b\\times c", MathTextUtils.replaceSymbols(" \\(a≤b×c\\) "));
        assertEquals("\\rho_{液} = m_{物}", MathTextUtils.replaceSymbols("ρ液 = m物"));
        assertEquals("K_{sp} = x^{-2}", MathTextUtils.replaceSymbols("K sp = x^-2"));
        assertEquals("10^{1} + x^{0}", MathTextUtils.replaceSymbols("10¹ + x⁰"));
        // \DeriForm is dropped, \vect becomes \vec, and the Unicode subscript becomes _2.
        assertEquals("\\vec{F} = H_2O", MathTextUtils.replaceSymbols("\\DeriForm\\vect{F} = H₂O"));
        assertEquals("", MathTextUtils.replaceSymbols(null));
    }
}
