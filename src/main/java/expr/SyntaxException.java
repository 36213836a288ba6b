package expr;

/**
 * Thrown by Parser for text that is not an expression.
 */
public class SyntaxException extends Exception {
    private final String mInput;
    private final int mPosition;

    SyntaxException(String message, String input, int position) {
        super(message);
        mInput = input;
        mPosition = position;
    }

    /**
     * Gives a readable message: what went wrong, and where in the input.
     */
    public String explain() {
        return getMessage() + " at position " + mPosition + " in \"" + mInput + "\"";
    }
}
