/*
 * Checks that start-up wrote the template's console prompt and its listing and left the list,
 * editor, canvas and console output showing.
 */
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class startTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        gui.start();
    }

    @Test
    public void startOpensTheWindowsAndListsTheTemplate() throws Exception
    {
        assertTrue(gui.startConsole.startsWith("[rivasm]$ rivasm template.s\ndebug> "));
        assertTrue(gui.startListing.contains("0x00000000: 0xff010113      addi  sp,  sp, -16"));
        // A one-element array lets the lambda hand its result back, since it cannot assign a
        // captured local.
        boolean[] shown = new boolean[1];
        gui.ui(() -> shown[0] = rivasm.list.isShowing() && rivasm.programEditBuffer.isVisible()
            && console.canvas.isShowing() && console.output.getParent().getParent().getY() >= console.canvas.getHeight());
        assertTrue(shown[0]);
    }
}
