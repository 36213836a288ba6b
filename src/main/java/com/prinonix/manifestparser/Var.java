/*
 * Describes a manifest variable whose value comes either from an expression or from a keyframe
 * animation. getValueAtTime wraps the given time into the animation's duration. It then finds the
 * first frame at or after that point and interpolates linearly from the frame before it. Frame
 * values are compiled lazily through the supplied factory and cached on each frame. The duration
 * is worked out on first use and cached on the animation.
 */
package com.prinonix.manifestparser;

import com.prinonix.manifestparser.expressions.IExpression;
import com.prinonix.manifestparser.expressions.IExpressionFactory;

import java.util.ArrayList;

public class Var extends Element {
	public String expression;
	public VariableAnimation varAnimation;
	public IExpression varExp;
	public boolean varConst = false;
	public VarType type = VarType.NUMBER;
	private static Double deadLineTime = Double.valueOf("1000000000000");
	private static int threshold = 10;

	public enum VarType {
		NUMBER, STRING
	}

	public static class AniFrame extends Element {
		public float time;
		public String value;
		public IExpression expValue;

		AniFrame() {
			super(Element.Type.ANIFRAME);
		}

	}

	public static class VariableAnimation extends Element {
		public ArrayList<AniFrame> aniFrameList = new ArrayList<AniFrame>();
		private float duration = -1;

		public VariableAnimation() {
			super(Element.Type.VARIABLEANIMATION);
		}

		public float getDuration() {
			// Computed once and cached. An empty frame list throws here. Example: frames at 0, 500
			// and the dead line time give 500 + 10 = 510.
			if (duration < 0) {
				int len = aniFrameList.size();
				float f = aniFrameList.get(len - 1).time;
				// A last frame at the dead line time is not counted; end shortly after the previous frame
				if (f >= deadLineTime.floatValue() && len >= 2) {
					// The previous frame's time is cut to a whole number before the threshold is
					// added.
					f = (int) aniFrameList.get(len - 2).time;
					f += threshold;
				}
				duration = f;
				return duration;
			} else {
				return duration;
			}
		}
	}

	Var() {
		super(Element.Type.VAR);
	}

	public double getValueAtTime(float time, IExpressionFactory expFactory) {
		AniFrame firstFrame, secondFrame = null;
		if (varAnimation != null) {
			ArrayList<AniFrame> aniFrameList = varAnimation.aniFrameList;
		    float animDuration = varAnimation.getDuration();
		    int index = 0, len;
		    // Example: time 1200 with a duration of 510 gives frameTime 180.
		    float frameTime = time%animDuration;
		    len = aniFrameList.size();
		    
		    double result = 0;
		    
		    // Stops at the first frame whose time is not before frameTime. If none qualifies,
		    // index ends at len and secondFrame is left as the last frame.
		    for(index = 0; index < len; index++){
		    	secondFrame = aniFrameList.get(index);
				if(frameTime <= secondFrame.time){
					break;
				}
			}
			
			// Interpolate linearly between the surrounding frames
			if(index>0){		
				firstFrame = aniFrameList.get(index-1);
				double fValue = getValue(firstFrame, expFactory);
				double sValue = getValue(secondFrame, expFactory);
				// Example: frames (0, value 0) and (500, value 100) at frameTime 180 give 0 +
				// 180/500 × 100 = 36.
				result = fValue + (frameTime-firstFrame.time)/(secondFrame.time-firstFrame.time) *
						(sValue-fValue);
			}else if(index == 0){
				// When frameTime is at or before the first frame's time, that frame's value is
				// used with no interpolation.
				result = getValue(secondFrame, expFactory);
			}
			return result;
		}
		// Without an animation the result is 0, and the expression field is not consulted here.
		return 0;
	}
	
	private double getValue(AniFrame frame, IExpressionFactory expFactory) {
		if (frame.expValue == null) {
			// The compiled expression is stored on the frame, so each frame's value string is
			// parsed at most once once compiling succeeds.
			frame.expValue = expFactory.createExpression(frame.value);
		}
		// If the factory returns null, nothing is cached: the frame is retried on the next call
		// and yields 0.
		return frame.expValue != null ? frame.expValue.evaluate() : 0;
	}

}
