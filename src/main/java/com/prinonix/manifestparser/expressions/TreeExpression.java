package com.prinonix.manifestparser.expressions;

import android.util.Log;

import expr.Expr;
import expr.Parser;
import expr.SyntaxException;

/**
 * Expression tree
 * 
 * 
 */
public class TreeExpression implements IExpression {

	/**
	 * Stays null when parsing fails. evaluate() then gives 0.0 and evaluateString() gives null.
	 */
	Expr mExpr = null;
	private boolean needs_scaling = true;
	static final String CURRENT_HOUR = "hour";
	static final String CURRENT_HOUR_IN_THE_DAY = "hourintheday";

	static final String CURRENT_MINUTE = "MINUTE";

	static final String DELIMITER = "'";

	/**
	 * Constructor to build expression tree without adding variables
	 * 
	 * @param expression
	 *            string
	 */
	public TreeExpression(String expression) {
		// Syntax errors are logged, not thrown, so a bad expression still builds an object with no
		// tree.
		try {
			mExpr = Parser.parse(processExpression(expression));
		} catch (SyntaxException e) {
			Log.e("TreeExpression", " Exception in parse : " + e.explain());
		}
	}

	public static String getProcessedExpression(String strExpr){
		return processExpression(strExpr);
	}
	
	/**
	 * This gets expression tree
	 * 
	 * @return expression tree
	 */
	public Expr getExpression() {
		return mExpr;
	}

	/**
	 * Evaluates the value of the expression
	 * 
	 * @return value of the expression
	 */
	public double evaluate() {
		return mExpr != null ? mExpr.value() : 0.0;
	}

	/**
	 * This evaluates each variable that needs replacing and another one is
	 * keeping intact in the expression.
	 * 
	 * @param expression
	 *            as string
	 * @return replaced expression as ids leaving numbers intact
	 */
	public static String processExpression(String expression) {
		// Null, empty and a bare pair of quotes all become the name "empty", which
		// setDefaultVariables binds to "".
		String empty = "empty";
		if (expression == null) {
			return empty;
		} else if (expression.length() == 0) {
			return empty;
		} else if (expression.equals("\'\'")) {
			return empty;
		}
		String result = "";

		// String.split drops trailing empty strings, so this flag restores a closing quote at the
		// very end. For example, "a'b'" splits to ["a","b"] and is rebuilt as "a'b'".
		boolean endSplit = expression.endsWith(DELIMITER);
		String[] valuesArr = expression.split(DELIMITER);
		for (int i = 0; i < valuesArr.length; i++) {
			// every alternate element consists of string which may or may not
			// consists of numeric
			if (i % 2 == 0) {
				result = result.concat(getReplacedString(valuesArr[i]));
			} else {
				result = result.concat(valuesArr[i]);
			}
			/*
			 * Replace after every inner last element or after every outer last
			 * element(consists that if last end with delimiter) but not with
			 * last element. here if string ends with delimter splitted produces
			 * one more element of empty string after outer last
			 */
			if (i != valuesArr.length - 1 || endSplit) {
				result = result.concat(DELIMITER);
			}

		}
		return result;
	}

	/**
	 * This replaces variable notations in a part outside quotes, leaving
	 * numbers intact.
	 * 
	 * @param expression
	 *            as string
	 * @return replaced expression as ids leaving numbers intact
	 */
	private static String getReplacedString(String expression) {
		boolean isFloat = false;
		// A piece is left untouched only when the whole piece parses as a float, so a bare number
		// keeps its decimal point.
		if (expression.length() > 0) {
			try {
				Float.parseFloat(expression);
				isFloat = true;
			} catch (NumberFormatException nfe) {
				isFloat = false;
			}

			if (!isFloat) {
				expression = expression.replace("#", "");
				expression = expression.replace("@", "");
				expression = expression.replace("_", "");
				// The attribute suffixes must be rewritten before a name's "." is removed below, or
				// ".movex" would become "movex".
				expression = expression.replace(".movex", "attribmovex");
				expression = expression.replace(".movey", "attribmovey");
				expression = expression.replace(".movedist", "attribmovedist");
				expression = expression.replace(".state", "attribstate");
				// Only a "." that joins a name to its attribute goes; a number keeps its point.
				expression = expression.replaceAll("\\.(?=[A-Za-z])", "");
				expression = expression.replace("''", "empty");
				expression = expression.replace("'null'", "empty");

				expression = expression.replace("ifelse", "if");

				// These run after "_" is removed, so "hour_12" also becomes "hour".
				expression = expression.replace("hour12", CURRENT_HOUR);
				expression = expression.replace("hour24",
						CURRENT_HOUR_IN_THE_DAY);

				expression = expression.replace("minute", CURRENT_MINUTE);
			}
		}

		return expression;
	}

	/**
	 * Gets the expression type
	 * 
	 * @return the expression type
	 */
	public Expr.ExprType getType() {
		return mExpr.getType();
	}

	/**
	 * Evaluates the string value of the expression
	 * 
	 * @return string value of the expression
	 */
	public String evaluateString() {
		return mExpr != null ? mExpr.stringValue() : null;		
	}
	
	public boolean needs_scaling() {
		return needs_scaling;
	}

	public void set_needs_scaling(boolean needsScaling) {
		needs_scaling = needsScaling;
	}
}
