/*
 * Models a trigger block as plain data. A Triggers element owns a list of Trigger entries, and
 * each pairs a target and an Action with lists of Command and VariableCommand elements. Both
 * command kinds carry an optional condition string beside a slot for its compiled expression.
 */
package com.prinonix.manifestparser;

import com.prinonix.manifestparser.expressions.IExpression;

import java.util.ArrayList;

/**
 * Triggers
 *
 */
public class Triggers extends Element {
	public ArrayList<Trigger> triggers = new ArrayList<Trigger>();

	public static class Trigger extends Element{
		public String target;
		public Action action;
		public String value;
		public String property;
		public ArrayList<Command> commandList =
				new ArrayList<Triggers.Command>();
		public ArrayList<VariableCommand> varCommandList =
				new ArrayList<Triggers.VariableCommand>();

		/**
		 * Touch and lifecycle events a trigger can respond to, with NONE for no event.
		 */
		public enum Action{
			NONE, DOWN, UP, CANCEL, LONG, DOUBLE, RESUME, PAUSE
		}

		public Trigger(){
			super(Type.TRIGGER);
		}
	}

	public static class Command extends Element{
		public String target;
		public String value;
		public String condition;
		public IExpression expCondition;
		/**
		 * Package-private, so commands can only be created from within this package.
		 */
		Command(){
			super(Type.COMMAND);
		}
	}

	public static class VariableCommand extends Element{
		public String name;
		public String expression;
		public String condition;
		/**
		 * Says whether the assigned expression is treated as a number or a string.
		 */
		public Var.VarType type;
		public IExpression expCondition;

		VariableCommand(){
			super(Type.VARIABLECOMMAND);
		}
	}

	public Triggers(){
		super(Element.Type.TRIGGERS);
	}
}
