/*
 * A parsed group that holds child elements in order, with raw x and y strings and their
 * expressions.
 */
package com.prinonix.manifestparser;

import com.prinonix.manifestparser.expressions.IExpression;

import java.util.ArrayList;

public class Group extends Element {

	public String x;
	public String y;
	public ArrayList<Element> elementList = new ArrayList<Element>();
	public IExpression expX, expY;
	
	Group () {
		super(Type.GROUP);
	}
}
