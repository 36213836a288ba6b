/*
 * Recursive-descent parser. Each precedence level is a method that parses the next tighter level
 * and folds repeated operators into left-nested BinaryExpr nodes. Every method reads and advances
 * the one cursor, mPos, over mInput, and take() skips whitespace before matching, so spaces may
 * sit between any tokens. parse() starts at the loosest level (||) and rejects any leftover text.
 * Each name becomes a shared Variable as soon as it is parsed, so parsing also adds entries to the
 * global variable table.
 */
package expr;

import java.util.ArrayList;

/**
 * Parses an expression: numbers, names (variables), single-quoted strings, parentheses, unary -
 * and !, the operators ^ * / % + - < <= > >= == != && || (tightest first), and the functions
 * if(test, a[, b]), isnull(x) and those of FunctionExpr.
 */
public class Parser {
    private final String mInput;
    private int mPos;

    private Parser(String input) {
        mInput = input;
    }

    /**
     * Gives the expression tree of the text.
     */
    public static Expr parse(String input) throws SyntaxException {
        // A null input is reported with an empty input text at position 0, so explain() still has
        // text to show.
        if (input == null) {
            throw new SyntaxException("No expression", "", 0);
        }
        Parser parser = new Parser(input);
        Expr expr = parser.parseOr();
        parser.skipSpaces();
        // Without this check, an input such as "1 2" would parse as just 1 and silently drop the
        // rest.
        if (parser.mPos < input.length()) {
            throw parser.error("Unexpected '" + input.charAt(parser.mPos) + "'");
        }
        return expr;
    }

    private SyntaxException error(String message) {
        // The position is the cursor at the moment of failure, which points at the token that
        // could not be read.
        return new SyntaxException(message, mInput, mPos);
    }

    private void skipSpaces() {
        while (mPos < mInput.length() && Character.isWhitespace(mInput.charAt(mPos))) {
            mPos++;
        }
    }

    /**
     * Takes the first of the operators that the text goes on with, or gives null.
     */
    private String take(String... operators) {
        skipSpaces();
        // The first match wins, so the order of the arguments decides between operators that share
        // a prefix.
        for (String op : operators) {
            if (mInput.startsWith(op, mPos)) {
                mPos += op.length();
                return op;
            }
        }
        return null;
    }

    private void expect(String token) throws SyntaxException {
        if (take(token) == null) {
            throw error("Expected '" + token + "'");
        }
    }

    private Expr parseOr() throws SyntaxException {
        Expr expr = parseAnd();
        // A loop instead of right recursion makes every binary level left-associative.
        while (take("||") != null) {
            expr = new BinaryExpr("||", expr, parseAnd());
        }
        return expr;
    }

    private Expr parseAnd() throws SyntaxException {
        Expr expr = parseComparison();
        while (take("&&") != null) {
            expr = new BinaryExpr("&&", expr, parseComparison());
        }
        return expr;
    }

    private Expr parseComparison() throws SyntaxException {
        Expr expr = parseSum();
        String op;
        // Two-character operators come before < and >, so that "a <= b" is not read as < followed
        // by a stray =.
        while ((op = take("<=", ">=", "==", "!=", "<", ">")) != null) {
            expr = new BinaryExpr(op, expr, parseSum());
        }
        return expr;
    }

    private Expr parseSum() throws SyntaxException {
        // Left nesting matters for -: 8-3-2 builds (8-3)-2 = 3, not 8-(3-2) = 7.
        Expr expr = parseProduct();
        String op;
        while ((op = take("+", "-")) != null) {
            expr = new BinaryExpr(op, expr, parseProduct());
        }
        return expr;
    }

    private Expr parseProduct() throws SyntaxException {
        Expr expr = parseUnary();
        String op;
        while ((op = take("*", "/", "%")) != null) {
            expr = new BinaryExpr(op, expr, parseUnary());
        }
        return expr;
    }

    private Expr parseUnary() throws SyntaxException {
        // Unary minus binds looser than ^, which is handled after the primary: -2^2 becomes -(2^2)
        // = -4.
        if (take("-") != null) {
            return new UnaryExpr('-', parseUnary());
        }
        skipSpaces();
        // A ! that starts != is left for the comparison level rather than read as logical not.
        if (mInput.startsWith("!", mPos) && !mInput.startsWith("!=", mPos)) {
            mPos++;
            return new UnaryExpr('!', parseUnary());
        }
        Expr expr = parsePrimary();
        // ^ parses its right side with parseUnary, so it groups right to left and accepts a sign:
        // 2^3^2 is 2^(3^2) = 512, and 2^-1 is allowed.
        if (take("^") != null) {
            expr = new BinaryExpr("^", expr, parseUnary());
        }
        return expr;
    }

    private Expr parsePrimary() throws SyntaxException {
        skipSpaces();
        if (mPos >= mInput.length()) {
            throw error("Unexpected end");
        }
        char c = mInput.charAt(mPos);
        if (c == '(') {
            mPos++;
            Expr expr = parseOr();
            expect(")");
            return expr;
        }
        if (c == '\'') {
            // There is no escape sequence; the first quote after the opening one closes the
            // string.
            int end = mInput.indexOf('\'', mPos + 1);
            if (end < 0) {
                throw error("Unclosed string");
            }
            String s = mInput.substring(mPos + 1, end);
            mPos = end + 1;
            return new StringExpr(s);
        }
        int start = mPos;
        if (Character.isDigit(c) || c == '.') {
            // Digits and dots are gathered greedily, so a text like 1.2.3 fails in parseDouble and
            // is reported at the number's start.
            while (mPos < mInput.length()
                    && (Character.isDigit(mInput.charAt(mPos)) || mInput.charAt(mPos) == '.')) {
                mPos++;
            }
            try {
                return new LiteralExpr(Double.parseDouble(mInput.substring(start, mPos)));
            } catch (NumberFormatException e) {
                mPos = start;
                throw error("Bad number");
            }
        }
        if (Character.isLetter(c) || c == '_') {
            while (mPos < mInput.length() && (Character.isLetterOrDigit(mInput.charAt(mPos))
                    || mInput.charAt(mPos) == '_')) {
                mPos++;
            }
            String name = mInput.substring(start, mPos);
            // A name followed by ( is a call; start is kept so that an unknown function is
            // reported at its name.
            if (take("(") != null) {
                return parseCall(name, start);
            }
            return Variable.make(name);
        }
        throw error("Unexpected '" + c + "'");
    }

    private Expr parseCall(String name, int start) throws SyntaxException {
        if (name.equals("isnull")) {
            skipSpaces();
            int argStart = mPos;
            // This scan takes letters and digits only, just to find a leading plain name for the
            // lookup; the argument itself is then parsed in full from argStart.
            while (mPos < mInput.length() && Character.isLetterOrDigit(mInput.charAt(mPos))) {
                mPos++;
            }
            // Looked up before parsing the argument, which makes the variable it names.
            boolean unset = !Variable.has(mInput.substring(argStart, mPos));
            mPos = argStart;
            Expr arg = parseOr();
            expect(")");
            // A name that nobody set is null; anything else is what it reads as now.
            return new IsNullExpr((unset && arg instanceof Variable) ? null : arg.stringValue());
        }
        ArrayList<Expr> args = new ArrayList<Expr>();
        // An immediate ) gives an empty list, which never matches: if needs 2 or 3 arguments and
        // arity gives only 1, 2 or -1.
        if (take(")") == null) {
            do {
                args.add(parseOr());
            } while (take(",") != null);
            expect(")");
        }
        if (name.equals("if")) {
            if (args.size() == 2) {
                return new ConditionalExpr(args.get(0), args.get(1));
            } else if (args.size() == 3) {
                return new ConditionalExpr(args.get(0), args.get(1), args.get(2));
            }
        } else if (FunctionExpr.arity(name) == args.size()) {
            return new FunctionExpr(name, args.toArray(new Expr[args.size()]));
        }
        // The cursor goes back to the name so the error points at it; for example "max(1)" reports
        // position 0.
        mPos = start;
        throw error("Unknown function " + name + " of " + args.size() + " arguments");
    }
}
