package expr;

import java.util.HashMap;

/**
 * A named value shared by every expression that names it. A variable set to an expression
 * evaluates it each time it is read; a recursive one also stores each result in its
 * "<name>value" companion, which its expression reads, so each read steps it on. A variable
 * nobody set reads as 0 and as an empty string.
 */
public class Variable extends Expr {
    private static HashMap<String, Variable> sVariables = new HashMap<String, Variable>();

    private final String mName;
    private double mValue;
    private String mString;
    private Expr mExpr;
    /**
     * Null until the variable is set.
     */
    private ExprType mType;
    private boolean mRecursion;

    private Variable(String name) {
        mName = name;
    }

    /**
     * Gives the variable of that name, made when there is none.
     */
    public static synchronized Variable make(String name) {
        Variable variable = sVariables.get(name);
        if (variable == null) {
            variable = new Variable(name);
            sVariables.put(name, variable);
        }
        return variable;
    }

    public static synchronized boolean has(String name) {
        return sVariables.containsKey(name);
    }

    /**
     * Gives the variable of that name, or null.
     */
    public static synchronized Variable get(String name) {
        return sVariables.get(name);
    }

    public static synchronized void clearVariables() {
        sVariables = new HashMap<String, Variable>();
    }

    public void setValue(double value) {
        mValue = value;
        mExpr = null;
        mType = ExprType.DOUBLE;
    }

    public void setValue(String value) {
        mString = value;
        mExpr = null;
        mType = ExprType.STRING;
    }

    public void setValue(Expr expr, ExprType type) {
        mExpr = expr;
        mType = type;
    }

    /**
     * The text is what the variable gives while the expression is null.
     */
    public void setValue(String value, Expr expr, ExprType type) {
        mString = value;
        mValue = numberOf(value);
        setValue(expr, type);
    }

    public void setRecursion(boolean recursion) {
        mRecursion = recursion;
    }

    public ExprType getType() {
        return (mType == null) ? ExprType.DOUBLE : mType;
    }

    public double value() {
        if (mExpr != null) {
            if (isString()) {
                return numberOf(stringValue());
            }
            double value = mExpr.value();
            if (mRecursion) {
                make(mName + "value").setValue(value);
            }
            return value;
        }
        return (mType == ExprType.STRING) ? numberOf(mString) : mValue;
    }

    public String stringValue() {
        if (mExpr != null) {
            if (!isString()) {
                return numberText(value());
            }
            String value = mExpr.stringValue();
            if (mRecursion) {
                make(mName + "value").setValue(value);
            }
            return value;
        }
        if (mType == null) {
            return "";
        }
        return (mType == ExprType.DOUBLE) ? numberText(mValue) : mString;
    }
}
