// Stand-in for the LaTeX renderer's internals, which the served package keeps non-public: a named
// symbol that lays itself out.
package math.layout;

public abstract class SymbolRef extends Atom {
    public final String name;

    public SymbolRef(String name) {
        this.name = name;
    }
}
