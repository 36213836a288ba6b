/*
 * Holds the triggers of an external commands element, in the order they are added.
 */
package com.prinonix.manifestparser;

import java.util.ArrayList;

public class ExternalCommands extends Element {

	public ArrayList<Triggers.Trigger> triggerList = new ArrayList<Triggers.Trigger>();
	
	ExternalCommands () {
		super(Type.EXTERNALCOMMANDS);
	}
}
