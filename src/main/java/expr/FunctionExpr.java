package expr;

/**
 * A numeric function of one or two arguments: min, max, abs, round, floor, ceil, sqrt, sin, cos,
 * tan (radians) and int (towards zero).
 */
class FunctionExpr extends Expr {
    static final String[] NAMES = { "min", "max", "abs", "round", "floor", "ceil", "sqrt", "sin",
            "cos", "tan", "int" };

    String name;
    Expr[] args;

    FunctionExpr(String name, Expr[] args) {
        this.name = name;
        this.args = args;
    }

    /**
     * Gives how many arguments the function takes, or -1 for a name that is none.
     */
    static int arity(String name) {
        if (name.equals("min") || name.equals("max")) {
            return 2;
        }
        for (String known : NAMES) {
            if (known.equals(name)) {
                return 1;
            }
        }
        return -1;
    }

    public ExprType getType() {
        return ExprType.DOUBLE;
    }

    public double value() {
        double x = args[0].value();
        switch (name) {
            case "min": return Math.min(x, args[1].value());
            case "max": return Math.max(x, args[1].value());
            case "abs": return Math.abs(x);
            case "round": return Math.round(x);
            case "floor": return Math.floor(x);
            case "ceil": return Math.ceil(x);
            case "sqrt": return Math.sqrt(x);
            case "sin": return Math.sin(x);
            case "cos": return Math.cos(x);
            case "tan": return Math.tan(x);
            default: return (long) x;
        }
    }
}
