/*
 * Tests the manifest expression language through ExpressionEvaluator and the shared
 * IExpressionFactory that stores variables. It covers name lookup, operator precedence, functions,
 * string joining, variables that hold expressions, and malformed input. setUp resets the evaluator
 * before each test, because variables stay in the factory and expressions read them when they are
 * evaluated, not when they are created. The value and string helpers create a new expression and
 * evaluate it once, as a number or as text.
 */
package com.prinonix.manifestparser.expressions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.prinonix.manifestparser.ExpressionEvaluator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import expr.Expr;

@RunWith(RobolectricTestRunner.class)
public class TreeExpressionTest {
    private IExpressionFactory mFactory;

    @Before
    public void setUp() {
        ExpressionEvaluator.reset();
        mFactory = ExpressionEvaluator.getExpressionFactory();
    }

    private double value(String expression) {
        return ExpressionEvaluator.createExpression(expression).evaluate();
    }

    private String string(String expression) {
        return ExpressionEvaluator.createExpression(expression).evaluateString();
    }

    @Test
    public void manifestNamesReadTheEnginesVariables() {
        mFactory.setVariable("screenwidth", 480);
        // '#screen_width' reads the variable stored as "screenwidth": 480 / 2 - 50 = 190.
        assertEquals(190, value("#screen_width/2-50"), 0);
    }

    @Test
    public void ifelseFollowsTheHour() {
        // The expression is created before hour is set, and each evaluation reads the current
        // value: 9 > 6 gives pm, and 3 gives am.
        IExpression meridiem = ExpressionEvaluator.createExpression("ifelse(#hour12>6, 'pm', 'am')");
        mFactory.setVariable("hour", 9);
        assertEquals("pm", meridiem.evaluateString());
        mFactory.setVariable("hour", 3);
        assertEquals("am", meridiem.evaluateString());
    }

    @Test
    public void plusJoinsWhenEitherSideIsAString() {
        mFactory.setVariable("name", "Ann");
        // Plus joins text when either side is a string, as in "12 points". Two numbers are added
        // instead, and the sum 3 is shown without a decimal part.
        assertEquals("Hi Ann", string("'Hi '+#name"));
        mFactory.setVariable("score", 12);
        assertEquals("12 points", string("#score+' points'"));
        assertEquals("3", string("1+2"));
    }

    @Test
    public void defaultsAndNamesNobodySet() {
        // True and false read as 1 and 0. An empty literal, a null expression and an unset name
        // all give "" as text, and an unset name gives 0 as a number.
        assertEquals(1, value("true"), 0);
        assertEquals(0, value("false"), 0);
        assertEquals("", string("''"));
        assertEquals("", string(null));
        assertEquals(0, value("#nobody"), 0);
        assertEquals("", string("#nobody"));
    }

    @Test
    public void operatorsBindTightestFirst() {
        assertEquals(14, value("2+3*4"), 0);
        assertEquals(20, value("(2+3)*4"), 0);
        // The result is -8 whichever of the minus sign and the power is applied first.
        assertEquals(-8, value("-2^3"), 0);
        assertEquals(1, value("7%3"), 0);
        // Division is floating-point, so 5 / 2 gives 2.5, not 2.
        assertEquals(2.5, value("5/2"), 0);
        assertEquals(1, value("1+1==2 && !(3<2)"), 0);
        assertEquals(1, value("0||2>=2"), 0);
        assertEquals(0, value("1!=1"), 0);
        assertEquals(1, value("'ab'=='ab'"), 0);
    }

    @Test
    public void functions() {
        assertEquals(3, value("max(min(3,9),2)"), 0);
        assertEquals(5, value("abs(-5)"), 0);
        // round(2.5) is 3 and floor(0.9) is 0, so the sum is 3.
        assertEquals(3, value("round(5/2)+floor(9/10)"), 0);
        assertEquals(3, value("ceil(21/10)"), 0);
        assertEquals(2.5, value("2.5"), 0);
        // int truncates toward zero, so -2.7 becomes -2.
        assertEquals(-2, value("int(-27/10)"), 0);
        assertEquals(4, value("sqrt(16)"), 0);
        assertEquals(1, value("sin(0)+cos(0)+tan(0)"), 0);
        assertEquals(1, value("isnull(#nobody)"), 0);
        mFactory.setVariable("somebody", 4);
        assertEquals(0, value("isnull(#somebody)"), 0);
        // With only two arguments, a false ifelse gives 0 as a number and "" as text.
        assertEquals(7, value("ifelse(1, 7)"), 0);
        assertEquals(0, value("ifelse(0, 7)"), 0);
        assertEquals("", string("ifelse(0, 'x')"));
    }

    @Test
    public void aVariableSetToAnExpressionIsEvaluatedOnEachRead() {
        // The variable holds an expression that is evaluated again on each read. MINUTE set in
        // upper case is found by '#minute': 10 * 6 = 60, then 20 * 6 = 120.
        mFactory.setVariable("angle", "#minute*6", Expr.ExprType.DOUBLE_EXPRESSION);
        mFactory.setVariable("MINUTE", 10);
        assertEquals(60, mFactory.get("angle"), 0);
        mFactory.setVariable("MINUTE", 20);
        assertEquals(120, mFactory.get("angle"), 0);
    }

    @Test
    public void aRecursiveVariableStepsOnEachRead() {
        // Each read evaluates from the previous value, starting at 0, so the reads give 1 and then
        // 2. An expression that reads the variable steps it too, giving 3, and the string version
        // grows "x" and then "xx".
        mFactory.setVariable("score", "#score+1", Expr.ExprType.DOUBLE_EXPRESSION);
        assertEquals(1, mFactory.get("score"), 0);
        assertEquals(2, mFactory.get("score"), 0);
        assertEquals(3, value("#score"), 0);

        mFactory.setVariable("trail", "#trail+'x'", Expr.ExprType.STRING_EXPRESSION);
        assertEquals("x", mFactory.getStringValue("trail"));
        assertEquals("xx", mFactory.getStringValue("trail"));
    }

    @Test
    public void decimalsAndSelfReferencesAmongLongerNames() {
        mFactory.setVariable("screenwidth", 480);
        mFactory.setVariable("screenheight", 800);
        // 480 * 0.25 + 800 * 0.1 = 120 + 80 = 200; the small tolerance allows for 0.1 not being
        // exact in binary.
        assertEquals(200, value("#screen_width*0.25+#screen_height*0.1"), 1e-9);
        mFactory.setVariable("w", 300);
        assertEquals(150, value("#w*0.5"), 0);
        mFactory.setVariable("unlockerattribmovex", 40);
        // The test expects '#unlocker.move_x' to read the variable stored as unlockerattribmovex:
        // 40 * 0.5 = 20.
        assertEquals(20, value("#unlocker.move_x*0.5"), 0);

        mFactory.setVariable("scorestep", 5);
        // '#score_step' must resolve to scorestep rather than to score, so the value climbs by 5
        // on each read: 5, 10, 15.
        mFactory.setVariable("score", "#score+#score_step", Expr.ExprType.DOUBLE_EXPRESSION);
        assertEquals(5, mFactory.get("score"), 0);
        assertEquals(10, mFactory.get("score"), 0);
        assertEquals(15, mFactory.get("score"), 0);

        mFactory.setVariable("countdown", 3);
        // countdown begins with count, and the longer name must still resolve to itself: 3 + 0 =
        // 3, then 3 + 3 = 6.
        mFactory.setVariable("count", "#countdown+#count", Expr.ExprType.DOUBLE_EXPRESSION);
        assertEquals(3, mFactory.get("count"), 0);
        assertEquals(6, mFactory.get("count"), 0);
    }

    @Test
    public void clearingForgetsVariablesUntilDefaultsAreSetAgain() {
        mFactory.setVariable("kept", 5);
        // Reset acts on the factory already held, so it forgets kept. A direct lookup then gives
        // null, unlike the "" that '#nobody' gives, and true works again as a default.
        ExpressionEvaluator.reset();
        assertEquals(false, mFactory.has("kept"));
        assertNull(mFactory.getStringValue("kept"));
        assertEquals(1, value("true"), 0);
    }

    @Test
    public void aMalformedExpressionGivesZeroAndLogsWhy() {
        ShadowLog.clear();
        assertEquals(0, value("3+*"), 0);
        assertEquals(0, value("max(1"), 0);
        assertEquals(0, value("nofunction(2)"), 0);
        assertEquals(0, value("'open"), 0);
        // Each of the four malformed inputs evaluates to 0 and logs one ERROR line under the
        // TreeExpression tag that gives the position of the fault.
        int logged = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TreeExpression")) {
            assertEquals(Log.ERROR, item.type);
            assertTrue(item.msg, item.msg.contains(" at position "));
            logged++;
        }
        assertEquals(4, logged);
    }
}
