/*
 * Holds an array variable as a list of VarsVar entries and VarsItem values. Each new VarArray
 * takes a generated name from a static counter that all instances share.
 */
package com.prinonix.manifestparser;

import java.util.ArrayList;

public class VarArray extends Element {

	private static final String varArrayName = "varArray";
	private static int varArrayNameIndex = 1;

	public ArrayList<VarsVar> varList = new ArrayList<VarsVar>();
	public ArrayList<VarsItem> itemList = new ArrayList<VarsItem>();
	public VarArrayType type = VarArrayType.NUMBER;

	VarArray() {
		super(Element.Type.VARARRAY);
		// Names run varArray1, varArray2 and so on. Because the counter is static, names keep
		// counting across every VarArray created until resetStaticVariables sets it back to 1.
		this.name = varArrayName + varArrayNameIndex;
		varArrayNameIndex++;
	}

	public static void resetStaticVariables() {
		varArrayNameIndex = 1;
	}

	public enum VarArrayType {
		NUMBER, STRING
	}

	public static class VarsVar extends Element {
		public String name;
		public String index;
		/**
		 * Each array variable defaults to non-constant.
		 */
		public boolean varConst = false;

		VarsVar() {
			super(Element.Type.VARSVAR);
		}
	}

	public static class VarsItem extends Element {
		public String expression;
		public String value;

		VarsItem() {
			super(Element.Type.VARSITEM);
		}
	}
}
