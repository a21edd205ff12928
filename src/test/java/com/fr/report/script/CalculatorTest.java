/*
 * Checks that Calculator.eval accepts only a name lookup or a literal after '=': names resolve
 * from the most recently pushed namespace, an unknown name gives null, numbers come back as
 * BigDecimal and quoted text comes back without its quotes; anything else throws
 * IllegalArgumentException naming the formula.
 */
package com.fr.report.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.Collections;

import org.junit.Test;

public class CalculatorTest {

    @Test
    public void evaluatesNamesFromTheLatestNameSpaceAndLiterals() {
        Calculator c = Calculator.createCalculator();
        NameSpace outer = ParameterMapNameSpace.create(Collections.singletonMap("a", "outer"));
        NameSpace inner = ParameterMapNameSpace.create(Collections.singletonMap("a", "inner"));
        c.pushNameSpace(outer);
        c.pushNameSpace(inner);
        assertEquals("inner", c.eval("=$a"));
        // Removing inner makes outer's value for a visible again; the spaces around the expression
        // on the next line are tolerated.
        c.removeNameSpace(inner);
        assertEquals("outer", c.eval("= $a "));
        assertNull(c.eval("=$b"));
        assertEquals(new BigDecimal("-1.5"), c.eval("=-1.5"));
        assertEquals("x y", c.eval("='x y'"));
        assertEquals("", c.eval("=\"\""));
    }

    @Test
    public void refusesAnythingElse() {
        // An operator, a function call, an unbalanced quote, a bare '=' and a '$' without a name
        // are each refused.
        String[] refused = {"=$a+1", "=1+1", "=\"a\"b\"", "=SUM(1)", "=", "=$"};
        for (int i = 0; i < refused.length; i++) {
            try {
                Calculator.createCalculator().eval(refused[i]);
                fail(refused[i]);
            } catch (IllegalArgumentException e) {
                assertEquals("Cannot evaluate formula: " + refused[i], e.getMessage());
            }
        }
    }
}
