package expr;

/**
 * Negation (-) or logical not (!), which gives 1 for 0 and 0 otherwise.
 */
class UnaryExpr extends Expr {
    char op;
    Expr rand;

    UnaryExpr(char op, Expr rand) {
        this.op = op;
        this.rand = rand;
    }

    public double value() {
        return (op == '-') ? -rand.value() : (rand.value() == 0 ? 1 : 0);
    }

    public ExprType getType() {
        return ExprType.DOUBLE;
    }
}
