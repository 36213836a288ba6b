package com.prinonix.manifestparser.expressions;

import expr.Expr;

/**
 * Creates expressions and manages the variables they use.
 * 
 */
public interface IExpressionFactory {

	/**
	 * This creates a IExpression object
	 * 
	 * @param strExpression
	 * @return IExpression
	 */
	IExpression createExpression(String strExpression);

	/**
	 * This creates a variable ahead of use
	 * 
	 * @param strVariable
	 */
	void createVariable(String strVariable);

	/**
	 * This adds a variable
	 * 
	 * @param strVariable
	 *            variable name
	 * @param dValue
	 *            value
	 */
	void setVariable(String strVariable, double dValue);

	/**
	 * This adds a variable
	 * 
	 * @param strVariable
	 *            variable name
	 * @param strValue
	 *            value
	 */
	void setVariable(String strVariable, String strValue);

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
	void setVariable(String strVariable, String strValue,
			Expr.ExprType expType);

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
	void setVariable(String strVariable, String strValue, Expr expr,
			Expr.ExprType expType);

	/**
	 * This sets default variables that are internally used by engine
	 */
	public void setDefaultVariables();

	/**
	 * This checks for existence of variable name
	 * 
	 * @param strVariable
	 *            variable name
	 * @return true if exists
	 */
	Boolean has(String strVariable);

	/**
	 * This gets value of variable
	 * 
	 * @param strVariable
	 *            variable name
	 * @return value
	 */
	double get(String strVariable);

	/**
	 * This gets string value of variable
	 * 
	 * @param strVariable
	 *            variable name
	 * @return value
	 */
	String getStringValue(String strVariable);

	/**
	 * This removes the created variables
	 */
	void clearVariables();
}
