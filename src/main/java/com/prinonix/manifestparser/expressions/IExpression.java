package com.prinonix.manifestparser.expressions;

import expr.Expr;

public interface IExpression {
	
	/**
	 * Evaluates the value of the expression
	 * 
	 * @return value of the expression
	 */
	double evaluate();
	
	/**
	 * Evaluates the string value of the expression
	 * 
	 * @return string value of the expression
	 */
	public String evaluateString();

	/**
	 * Gets expression tree
	 * 
	 * @return expression tree
	 */
	Expr getExpression();
	
	/**
	 * Gets the expression type
	 * 
	 * @return the expression type
	 */
	Expr.ExprType getType();	
	
	/**
	 * Whether the value should be scaled. TreeExpression starts with this set to true.
	 */
	public boolean needs_scaling();
	
	public void set_needs_scaling(boolean needsScaling);

}
