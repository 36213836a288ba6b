package expr;

/**
 * A quoted string constant. Its number value is the number it spells, or 0.
 */
class StringExpr extends Expr {
    String s;

    StringExpr(String s) {
        this.s = s;
    }

    public double value() {
        return numberOf(s);
    }

    public String stringValue() {
        return s;
    }

    public ExprType getType() {
        return ExprType.STRING;
    }
}
