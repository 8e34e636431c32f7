/*
 * These tests drive the debugger on the template program. They cover stepping by button and by
 * Enter, going to a clicked row, running, the ascii memory dump, quit and Ctrl+C, and the typed
 * console commands. Each test first reassembles the template, which resets the registers, console
 * and listing that earlier tests changed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import org.junit.BeforeClass;
import org.junit.Test;

public class debugTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        gui.start();
    }

    static void template() throws Exception
    {
        gui.program(gui.template);
    }

    /**
     * Returns the index of the first listing row that starts with prefix, such as "0x00000014:",
     * or -1 if no row does.
     */
    static int row(String prefix)
    {
        for (int i = 0; i < rivasm.model.size(); i++)
            if (rivasm.model.get(i).startsWith(prefix)) return i;
        return -1;
    }

    @Test
    public void stepRunsOneInstructionAndShowsTheNextLine() throws Exception
    {
        template();
        // The template's first word, ff010113 in exportTest, is addi sp, sp, -16. One step
        // therefore takes sp from 0xff00 to 0xfef0 and pc from 0 to 4.
        gui.ui(() -> rivasm.step.doClick());
        assertEquals(4, cpu.pc);
        assertEquals("sp (x2): 0x0000fef0", rivasm.regmodel.get(2));
        assertEquals(row("0x00000004:"), rivasm.list.getSelectedIndex());
        // Enter on an empty debug line steps too.
        gui.press(KeyEvent.VK_ENTER);
        assertEquals(8, cpu.pc);
    }

    @Test
    public void gotoRunsToTheClickedRow() throws Exception
    {
        template();
        int r = row("0x00000014:");
        // The click's y of r * 13 + 5 lands inside row r only if rows are 13 pixels high. Go is
        // then expected to set a breakpoint there and run up to it.
        gui.ui(() -> {
            rivasm.list.setSelectedIndex(r);
            rivasm.list.dispatchEvent(new MouseEvent(rivasm.list, MouseEvent.MOUSE_CLICKED, 0, 0, 5, r * 13 + 5, 1, false));
            rivasm.go.doClick();
        });
        assertEquals(0x14, cpu.pc);
        assertTrue(gui.out().contains("Set break point at 0x00000014"));
    }

    @Test
    public void runPrintsTheProgramsOutputToTheEnd() throws Exception
    {
        template();
        gui.ui(() -> rivasm.run.doClick());
        assertTrue(gui.out().contains("run\ndebug> Hello, World!\ndebug> The program finished\n"));
    }

    @Test
    public void asciiShowsTheSelectedMemoryRowAsText() throws Exception
    {
        template();
        gui.ui(() -> {
            // Memory row 2 echoes as address 0x40. The dump reads each word's bytes lowest first,
            // so 6c6c6548 gives "Hell", and bytes that can't be printed show as dots.
            rivasm.memlist.setSelectedIndex(2);
            rivasm.ascii.doClick();
        });
        assertTrue(gui.out().contains("ascii 0x00000040\n"));
        assertTrue(gui.out().contains("0x00000050: 6c6c6548 57202c6f 646c726f 00000a21  Hello, World!..."));
        // 0x10000 equals datamemSize, the first byte past data memory.
        gui.type("ascii 0x10000\n");
        assertTrue(gui.out().contains("Data access out of bound address violation"));
    }

    @Test
    public void quitAndCtrlCGoBackToTheShell() throws Exception
    {
        template();
        gui.ui(() -> rivasm.quit.doClick());
        assertTrue(gui.out().endsWith("quit\n[rivasm]$ "));
        assertEquals(0x20, simulator.state);
        assertEquals(0, rivasm.model.size());

        template();
        // Ctrl+C drops the half-typed "ru". Ctrl is released afterwards, as a real keyboard would
        // do.
        gui.type("ru");
        gui.press(KeyEvent.VK_CONTROL);
        gui.press(KeyEvent.VK_C);
        gui.ui(() -> rivasm.console.keyReleased(new KeyEvent(console.output, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_CONTROL, KeyEvent.CHAR_UNDEFINED)));
        assertTrue(gui.out().endsWith("ru\n[rivasm]$ "));
        assertEquals(0x20, simulator.state);
    }

    @Test
    public void consoleCommandsLoadStepRestartRunStopAndHelp() throws Exception
    {
        template();
        // quit returns to the shell, where Enter on an empty line is expected to print the usage.
        gui.type("quit\n");
        gui.press(KeyEvent.VK_ENTER);
        assertTrue(gui.out().contains("Usage: rivasm file"));
        gui.type("rivasm hanoi.s\n");
        assertTrue(rivasm.model.toString().contains("hanoi:"));
        gui.type("step\n");
        assertEquals(assemble.defaultStartAddress + 4, cpu.pc);
        gui.type("restart\n");
        assertEquals(assemble.defaultStartAddress, cpu.pc);
        gui.type("stop\n");
        assertTrue(gui.out().endsWith("stopped\ndebug> "));
        gui.type("frob\n");
        // An unknown command prints the list of commands.
        assertTrue(gui.out().endsWith("frob\n    step\n    run\n    restart\n    ascii 0x<address>\n    quit\ndebug> "));
        gui.type("run\n");
        assertTrue(gui.out().endsWith("Enter the number of disks: "));
    }
}
