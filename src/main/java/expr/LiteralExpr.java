/*
 * Holds a fixed number that value returns, typed as DOUBLE.
 */
package expr;

class LiteralExpr extends Expr {
    double v;

    LiteralExpr(double v) {
        this.v = v;
    }

    public double value() {
        return v;
    }

    public ExprType getType() {
        return ExprType.DOUBLE;
    }
}
