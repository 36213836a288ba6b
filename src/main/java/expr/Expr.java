package expr;

/**
 * A node of a parsed expression. Numbers give their text as their string value.
 */
public abstract class Expr {

    /**
     * DOUBLE and STRING are plain values; the _EXPRESSION types are values computed from an
     * expression each time they are read.
     */
    public enum ExprType {
        DOUBLE, STRING, DOUBLE_EXPRESSION, STRING_EXPRESSION
    }

    public abstract double value();

    public abstract ExprType getType();

    public String stringValue() {
        return numberText(value());
    }

    /**
     * Whether this node gives a string, so that + joins it.
     */
    boolean isString() {
        ExprType type = getType();
        return type == ExprType.STRING || type == ExprType.STRING_EXPRESSION;
    }

    /**
     * Gives a whole number without a decimal point, others as Double gives them.
     */
    static String numberText(double v) {
        if (v == Math.rint(v) && Math.abs(v) < 1e15) {
            return Long.toString((long) v);
        }
        return Double.toString(v);
    }

    /**
     * Gives the number a string starts with in full, or 0.
     */
    static double numberOf(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
