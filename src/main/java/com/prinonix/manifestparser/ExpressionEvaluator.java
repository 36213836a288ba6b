/*
 * Static access point to one shared expression factory, plus the manifest's default width and
 * height. reset must run before createExpression, because the factory starts out null.
 */
package com.prinonix.manifestparser;

import com.prinonix.manifestparser.expressions.IExpression;
import com.prinonix.manifestparser.expressions.IExpressionFactory;
import com.prinonix.manifestparser.expressions.TreeExpressionFactory;

public class ExpressionEvaluator {
	static IExpressionFactory sExpFactory = null;
	/**
	 * Start at 480 by 800; setManifestAttributes overwrites both for every reader.
	 */
	public static int MANIFEST_DEFAULT_WIDTH = 480;
	public static int MANIFEST_DEFAULT_HEIGHT = 800;
	
	public static IExpressionFactory getExpressionFactory()	{
		return sExpFactory;
	}
	
	public static IExpression createExpression(final String aExp) {
		return sExpFactory.createExpression(aExp);
	}

	public static void setManifestAttributes(int aWidth, int aHeight) {
		MANIFEST_DEFAULT_WIDTH = aWidth;
		MANIFEST_DEFAULT_HEIGHT = aHeight;
	}
	
	/**
	 * The first call creates a TreeExpressionFactory; later calls keep it and clear its variables.
	 * Either way, the default variables are set afterwards.
	 */
	public static void reset() {
		if (sExpFactory == null) {
			sExpFactory = new TreeExpressionFactory();	
		} else {
			sExpFactory.clearVariables();
		}
		
		sExpFactory.setDefaultVariables();	
	}
}
