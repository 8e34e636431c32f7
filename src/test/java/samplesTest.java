/*
 * Loads each sample from the Samples window by index, checks the error counter is zero, runs it
 * with recorded keyboard input and expects the finish message in the console; a second test edits
 * operand lines of the subroutine samples and checks the printed products and quotients; gui.start
 * runs once before all tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class samplesTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        gui.start();
    }

    // Input typed for the samples that ask, by their index in the Samples window.
    static final String[] input = {"", "3\n", "10\n", "5\n", "", "51\n", "", "", "", "", "", "", "", "48\n18\n"};

    @Test
    public void everySampleLoadsFromTheSamplesWindowAssemblesAndRunsToItsEnd() throws Exception
    {
        for (int i = 0; i < input.length; i++) {
            // Copied into a fresh local each pass because the lambda can only capture an
            // effectively final variable.
            int sample = i;
            gui.ui(() -> {
                rivasm.programEditBuffer.b_load.doClick();
                loadProgram.selectedIndex = sample;
                loadProgram.progload.doClick();
                // Replacing the console text drops earlier samples' output, so later contains
                // checks see only this run.
                console.output.setText("debug> ");
            });
            assertEquals(0, assemble.errCounter);
            gui.ui(() -> rivasm.run.doClick());
            // An empty entry types nothing, for samples that read no input.
            gui.type(input[i]);
            assertTrue(gui.out(), gui.out().contains("The program finished"));
            // Sample 2 gets 10 as input, so the tenth Fibonacci number, 55, is expected.
            if (i == 2) assertTrue(gui.out().contains("fibonacci(10) = 55"));
            if (i == 13) assertTrue(gui.out().contains("The gcd of 48 and 18 is 6"));
        }
        assertEquals("Sample Programs", editBuffer.loadProgram.getTitle());
    }

    // The subroutine samples with other operands: a zero factor, and divisions that leave the
    // last partial remainder negative.
    @Test
    public void subroutineSamplesGiveExactResultsForOtherOperands() throws Exception
    {
        // Turning the first factor into zero makes the product zero, printed as sixteen hex digits
        // right before the finish line.
        gui.run(sourceCode.subroutine_mulhu.replace("li     a0, 0x7fffffff", "li     a0, 0"));
        assertTrue(gui.out(), gui.out().contains("u = u*u: 0 * fffffff1 = 0000000000000000\ndebug> The program finished"));
        gui.run(sourceCode.subroutine_mulh.replace("li     a0, 0x7fffffff", "li     a0, 0"));
        assertTrue(gui.out(), gui.out().contains("s = s*s: 0 * fffffff1 = 0000000000000000\ndebug> The program finished"));
        // With 5 and 2 the quotient truncates toward zero and the remainder takes the dividend's
        // sign: -5 / 2 gives -2 with -1, since -2*2 + -1 = -5.
        gui.run(sourceCode.subroutine_div_rem.replace("a0,  7 ", "a0,  5 ").replace("a0, -7 ", "a0, -5 "));
        assertTrue(gui.out(), gui.out().contains(" 5 /  2 =  2, r =  1\n"));
        assertTrue(gui.out().contains("-5 /  2 = -2, r = -1\n"));
        assertTrue(gui.out().contains(" 5 / -2 = -2, r =  1\n"));
    }
}
