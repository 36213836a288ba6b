/*
 * Holds one source keyframe: x and y strings, a src string and a time.
 */
package com.prinonix.manifestparser;

public class Source extends Element {
	public String x;
	public String y;
	public String src;
	public float time;
	
	public Source(){
		super(Element.Type.SOURCE);
	}
}
