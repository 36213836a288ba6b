/*
 * Evaluates one operator node of the tree that Parser builds. value() picks the first case that
 * applies: string joining, then the logic operators, then string equality, then arithmetic on both
 * operands' numbers. getType and stringValue both turn on joins(), so a + with a string on either
 * side is a string node whose number is whatever its joined text parses as.
 */
package expr;

/**
 * An operator between two operands. Comparisons and logic give 1 or 0; + joins the string
 * values when either side is a string; == and != compare strings when either side is one.
 */
class BinaryExpr extends Expr {
    String op;
    Expr rand0, rand1;

    BinaryExpr(String op, Expr rand0, Expr rand1) {
        this.op = op;
        this.rand0 = rand0;
        this.rand1 = rand1;
    }

    /**
     * Decided afresh on each call from the operands' current types, since a Variable operand
     * changes type whenever it is set again.
     */
    private boolean joins() {
        return op.equals("+") && (rand0.isString() || rand1.isString());
    }

    public ExprType getType() {
        return joins() ? ExprType.STRING : ExprType.DOUBLE;
    }

    public String stringValue() {
        if (joins()) {
            return rand0.stringValue() + rand1.stringValue();
        }
        return numberText(value());
    }

    public double value() {
        if (joins()) {
            // For example, '1' + 2 joins to "12" and reads as 12, while 'a' + 1 gives "a1", which
            // numberOf turns into 0.
            return numberOf(stringValue());
        }
        if (op.equals("&&")) {
            // Java's && and || skip the right side once the left decides, so the right operand's
            // value() is then never computed.
            return (rand0.value() != 0 && rand1.value() != 0) ? 1 : 0;
        }
        if (op.equals("||")) {
            return (rand0.value() != 0 || rand1.value() != 0) ? 1 : 0;
        }
        if ((op.equals("==") || op.equals("!=")) && (rand0.isString() || rand1.isString())) {
            boolean same = rand0.stringValue().equals(rand1.stringValue());
            // Gives 1 when the comparison matches the operator: equal texts under ==, or differing
            // texts under !=.
            return (same == op.equals("==")) ? 1 : 0;
        }
        double a = rand0.value();
        double b = rand1.value();
        switch (op) {
            case "+": return a + b;
            case "-": return a - b;
            case "*": return a * b;
            case "/": return a / b;
            case "%": return a % b;
            case "^": return Math.pow(a, b);
            case "<": return a < b ? 1 : 0;
            case "<=": return a <= b ? 1 : 0;
            case ">": return a > b ? 1 : 0;
            case ">=": return a >= b ? 1 : 0;
            case "==": return a == b ? 1 : 0;
            // Of the operators Parser builds, only != reaches here.
            default: return a != b ? 1 : 0;
        }
    }
}
