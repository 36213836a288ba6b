package com.prinonix.manifestparser.expressions;

import java.util.regex.Pattern;

import expr.Expr;
import expr.Variable;

/**
 * Creates tree expressions and manages the variables they use.
 * 
 */

public class TreeExpressionFactory implements IExpressionFactory {

	/**
	 * To set default variables
	 */
	public void setDefaultVariables() {
		// "empty" is the name processExpression gives to null, empty or '' input, so it must be
		// defined before such expressions are evaluated.
		setVariable("true", 1);
		setVariable("false", 0);
		setVariable("empty", "");
	}

	/**
	 * This creates a IExpression object
	 * 
	 * @param strExpression
	 * @return IExpression
	 */
	public IExpression createExpression(String strExpression) {
		return new TreeExpression(strExpression);
	}

	
	/**
	 * Does nothing; variables are created when they are set
	 * 
	 * @param strVariable
	 */
	public void createVariable(String strVariable) {

	}

	
	/**
	 * This adds a variable
	 * 
	 * @param strVariable
	 *            variable name
	 * @param value
	 *            value
	 */
	public void setVariable(String strVariable, double value) {
		// Variables are held through static Variable calls, not in this factory, so every factory
		// instance sees the same set.
		Variable x = Variable.make(strVariable);
		x.setValue(value);
	}

	/**
	 * This checks for existence of variable name
	 * 
	 * @param strVariable
	 *            variable name
	 * @return true if exists
	 */
	public Boolean has(String strVariable) {
		return Variable.has(strVariable);
	}

	/**
	 * This gets value of variable
	 * 
	 * @param strVariable
	 *            variable name
	 * @return value
	 */
	public double get(String strVariable) {

		Variable var = Variable.get(strVariable);
		// A missing variable reads as 0 here and as null in getStringValue.
		return var != null ? var.value() : 0;
	}

	/**
	 * This gets string value of variable
	 * 
	 * @param strVariable
	 *            variable name
	 * @return value
	 */
	public String getStringValue(String strVariable) {
		Variable var = Variable.get(strVariable);

		return var != null ? var.stringValue(): null;
	}

	/**
	 * This adds a variable
	 * 
	 * @param strVariable
	 *            variable name
	 * @param strValue
	 *            value
	 */
	public void setVariable(String strVariable, String strValue) {
		Variable x = Variable.make(strVariable);
		x.setValue(strValue);
	}

	/**
	 * Every occurrence is checked. It matches when the run of letters starting there equals the
	 * name, ignoring case. For "count", "count+1" and "counter+count" are true and "counter+1" is
	 * false.
	 */
	public boolean containsStringAlone(String strExpression, String strVariable) {
		int nIndexOfVar = strExpression.indexOf(strVariable);
		int nLen = strExpression.length();
		while (nIndexOfVar >= 0) {
			int nSubStIndex = nIndexOfVar;
			while (nIndexOfVar < nLen
					&& Character.isLetter(strExpression.charAt(nIndexOfVar))) {
				++nIndexOfVar;
			}
			if (strExpression.substring(nSubStIndex, nIndexOfVar)
					.equalsIgnoreCase(strVariable))
				return true;
			nIndexOfVar = strExpression.indexOf(strVariable, nSubStIndex + 1);
		}
		return false;
	}

	/**
	 * This adds a variable using ExprType
	 * 
	 * @param strVariable
	 *            variable name
	 * @param strValue
	 *            value
	 * @param expType
	 *            ExprType
	 */
	public void setVariable(String strVariable, String strValue,
			Expr.ExprType expType) {

		// A value that refers to its own name is rewritten to read "<name>value" instead, and the
		// variable is marked recursive. For example, score = "score+1" becomes "scorevalue+1";
		// longer names such as "scorestep" stay.
		String strVariablevalue = strVariable + "value";

		Variable x = Variable.make(strVariable);

		if (expType == Expr.ExprType.DOUBLE_EXPRESSION
				|| expType == Expr.ExprType.STRING_EXPRESSION) {
			// The name is searched for in the processed value, after "#", "@", "_" and a name's "."
			// have been removed.
			String processed = TreeExpression.processExpression(strValue);
			if (containsStringAlone(processed, strVariable)) {
				x.setRecursion(true);
				processed = processed.replaceAll("(?<!\\w)" + Pattern.quote(strVariable) + "(?!\\w)",
						strVariablevalue);
				
			}
			
			IExpression expression = createExpression(processed);
			
			Expr exp = expression.getExpression();
			x.setValue(exp, expType);
			// The companion "<name>value" is seeded only once, with 0 for numeric or "" for string
			// expressions, so an existing value is kept.
			if (!Variable.has(strVariablevalue)) {
				if(expType == Expr.ExprType.DOUBLE_EXPRESSION)
					setVariable(strVariablevalue, 0);
				else
					setVariable(strVariablevalue, "");

			}
		} else {

			// Other types store the raw string without processing it.
			x.setValue(strValue);
		}

	}

	/**
	 * This adds a variable using Expr
	 * 
	 * @param strVariable
	 *            variable name
	 * @param strValue
	 *            value
	 * @param expr
	 *            Expr value
	 * @param expType
	 *            ExprType
	 */
	public void setVariable(String strVariable, String strValue, Expr expr,
			Expr.ExprType expType) {

		Variable x = Variable.make(strVariable);
		if (expType == Expr.ExprType.DOUBLE_EXPRESSION
				|| expType == Expr.ExprType.STRING_EXPRESSION) {
			x.setValue(strValue, expr, expType);
		} else {
			// For non-expression types, expr supplies an index that is appended to strValue before
			// parsing. A number is appended in String.valueOf form, such as "3.0".
			Expr.ExprType type = expr.getType();
			String itemIndex;
			if (type == Expr.ExprType.DOUBLE
					|| type == Expr.ExprType.DOUBLE_EXPRESSION)
				itemIndex = String.valueOf(expr.value());
			else
				itemIndex = expr.stringValue();

			// add item position at the end
			strValue = strValue.concat(itemIndex);
			IExpression expression = createExpression(strValue);
			x.setValue(expression.getExpression(), expType);
		}
	}

	/**
	 * This removes the created variables
	 */
	public void clearVariables() {
		// This also clears "true", "false" and "empty", so setDefaultVariables must run again
		// before use.
		Variable.clearVariables();

	}

}
