/*
 * Wraps a Position's string coordinates in expressions compiled once at construction, so getX and
 * getY evaluate them again on each call instead of parsing the strings.
 */
package com.prinonix.manifestparser;

import com.prinonix.manifestparser.expressions.IExpression;

public class PositionExpression extends Position {
	IExpression xExp, yExp;
	
	public PositionExpression(Position aPosition){
		this.x = aPosition.x;
		this.y = aPosition.y;
		this.time = aPosition.time;
		xExp = ExpressionEvaluator.createExpression(x);
		yExp = ExpressionEvaluator.createExpression(y);
	}
	
	/**
	 * Defaults to the origin at time zero.
	 */
	public PositionExpression(){
		this.x = "0";
		this.y = "0";
		time = 0; 
		xExp = ExpressionEvaluator.createExpression(x);
		yExp = ExpressionEvaluator.createExpression(y);
	}
	
	public double getX(){
		return xExp.evaluate();
	}
	
	public double getY(){
		return yExp.evaluate();
	}
}
