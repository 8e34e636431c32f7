/*
 * These tests run small programs through gui.run, or assemble them and step. They check service
 * calls, console input and output, the canvas and video RAM, key interrupts, single precision
 * arithmetic, a jump out of instruction memory, division by zero and jalr. Results are read from
 * the console, cpu registers, data memory and the debugger's register rows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.BeforeClass;
import org.junit.Test;

public class programTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        gui.start();
    }

    /**
     * Turns the label's byte address into a datamem index by >> 2, so the label must be
     * word-aligned.
     */
    static int word(String label)
    {
        return cpu.datamem[assemble.symbolTable.get(label) >> 2];
    }

    @Test
    public void programsPrintAndReadThroughServiceCalls() throws Exception
    {
        // printf gets n=%d with 42 and putchar gets 65 ('A'). getchar and getarrow are answered by
        // the keys pressed after the run, and sprintf writes "v%d" with 5 into b.
        gui.run(".text\nmain:\n    la a0, f\n    li a1, 42\n    call printf\n    li a0, 65\n    call putchar\n"
            + "    call getchar\n    mv s1, a0\n    call getarrow\n    mv s2, a0\n"
            + "    la a0, b\n    la a1, g\n    li a2, 5\n    call sprintf\n    mv s3, a0\n    li a0, 0\n    call exit\n"
            + ".data\nf:\n    .string \"n=%d\\n\"\ng:\n    .string \"v%d\"\nb:\n    .word 0, 0\n");
        gui.type("q");
        gui.press(KeyEvent.VK_LEFT);
        assertTrue(gui.out().contains("n=42\ndebug> Aq\ndebug> Left\ndebug> The program finished successfully"));
        assertEquals('q', cpu.reg[9]);
        // Left gives 0x8100 in s2 (x18); later tests expect 0x8000 for Up and 0x8300 for Right.
        assertEquals(0x8100, cpu.reg[18]);
        // sprintf returns the 2 characters it wrote. "v5" stored lowest byte first is 0x76 + (0x35
        // << 8) = 0x3576, with the ending zero in the third byte.
        assertEquals(2, cpu.reg[19]);
        assertEquals(0x3576, word("b"));
    }

    @Test
    public void scanfStoresTheTypedDecimalOrHexNumberAtA1() throws Exception
    {
        gui.run(".text\nmain:\n    la a1, n\n    la a0, d\n    call scanf\n    la a1, h\n    la a0, x\n    call scanf\n    call exit\n"
            + ".data\nn:\n    .word 0\nh:\n    .word 0\nd:\n    .string \"%d\"\nx:\n    .string \"%x\"\n");
        // %d reads a signed decimal, and %x accepts the 0x prefix: 0x1f is 31.
        gui.type("-42\n");
        gui.type("0x1f\n");
        assertTrue(gui.out().contains("The program finished"));
        assertEquals(-42, word("n"));
        assertEquals(31, word("h"));
    }

    @Test
    public void aServiceResultShowsInTheA0Row() throws Exception
    {
        gui.program(".text\nmain:\n    li a0, 7\n    call getrandom\n    nop\n");
        // getrandom makes a0 unpredictable, so its row is compared with cpu.reg[10] itself.
        gui.ui(() -> { rivasm.step.doClick(); rivasm.step.doClick(); });
        assertEquals(String.format("a0(x10): 0x%08x", cpu.reg[10]), rivasm.regmodel.get(10));
        assertEquals("sp (x2): 0x0000ff00", rivasm.regmodel.get(2));
    }

    @Test
    public void drawingServicesAndVideoRamStoresPaintTheCanvas() throws Exception
    {
        gui.run(".text\nmain:\n    la a0, r\n    call fillrect\n    li t0, 0xD0000000\n    li t1, 0x00ff00\n"
            + "    sw t1, 0x50a(t0)\n    call exit\n.data\nr:\n    .word 0xff0000, 100, 100, 200, 100\n");
        // getRGB includes an alpha byte, hence the mask; 150,150 lies inside the filled rectangle.
        assertEquals(0xff0000, mycanvas.bufImage.getRGB(150, 150) & 0xffffff);
        // The expected pixel (0x10a, 1) matches offset 0x50a split as 1 * 0x400 + 0x10a.
        assertEquals(0x00ff00, mycanvas.bufImage.getRGB(0x10a, 1) & 0xffffff);

        // At the shell, the pointer over the canvas shows its coordinates and colour.
        gui.ui(() -> rivasm.quit.doClick());
        BufferedImage before = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        before.getGraphics().drawImage(mycanvas.bufImage, 0, 0, null);
        // Back at the shell, the pointer moves to 100,100, and some pixel below and right of it is
        // expected to change.
        gui.ui(() -> console.canvas.dispatchEvent(new MouseEvent(console.canvas, MouseEvent.MOUSE_MOVED, 0, 0, 100, 100, 0, false)));
        int changed = 0;
        for (int x = 105; x < 250; x++)
            for (int y = 115; y < 131; y++)
                if (before.getRGB(x, y) != mycanvas.bufImage.getRGB(x, y)) changed++;
        assertTrue(changed > 0);
    }

    @Test
    public void sleepPausesTheProgramThenItGoesOn() throws Exception
    {
        gui.run(".text\nmain:\n    li a0, 200\n    call sleep\n    la a0, m\n    call printf\n.data\nm:\n    .string \"awake\\n\"\n");
        // run returns while the 200 ms sleep is under way, so the SLEEPING bit is set and nothing
        // has been printed yet.
        assertNotEquals(0, simulator.state & simulator.SLEEPING);
        assertTrue(!gui.out().contains("awake"));
        assertTrue(gui.await("awake\ndebug> The program finished"));
    }

    @Test
    public void aTypedKeyEntersTheKeyEventRoutineWithItsCodeInA0() throws Exception
    {
        gui.run(".text\nmain:\n    call key_event_ena\nloop:\n    li a0, 100\n    call sleep\n    j loop\n"
            + "__Key_Event:\n    mv s1, a0\n    call exit\n");
        gui.press(KeyEvent.VK_UP);
        // The handler exits with a0 still 0x8000, a nonzero status, hence "unsuccessfully". The
        // first test exits with a0 of 0 and reads "successfully".
        assertTrue(gui.await("The program finished unsuccessfully"));
        assertEquals(0x8000, cpu.reg[9]);
        assertEquals("a0(x10): 0x00008000", rivasm.regmodel.get(10));
        assertTrue(rivasm.regmodel.get(35).startsWith("$epc:    0x0000000"));
    }

    // Taken between two steps, the interrupt shows epc and a0 and leaves the other rows alone.
    @Test
    public void anInterruptShowsEpcAndA0InTheirRows() throws Exception
    {
        gui.program(".text\nmain:\n    call key_event_ena\n    nop\n    nop\n__Key_Event:\n    mv s1, a0\n");
        gui.ui(() -> rivasm.step.doClick());
        gui.press(KeyEvent.VK_RIGHT);
        gui.ui(() -> rivasm.step.doClick());
        // The call is at 0, the nops at 4 and 8, and the handler at 0xc. The key arrives after the
        // first step. An expected epc of 8 and pc of 0xc fit the nop at 4 running and the
        // interrupt being taken before 8.
        assertEquals(0xc, cpu.pc);
        assertEquals("$epc:    0x00000008", rivasm.regmodel.get(35));
        assertEquals("a0(x10): 0x00008300", rivasm.regmodel.get(10));
        assertEquals("sp (x2): 0x0000ff00", rivasm.regmodel.get(2));
    }

    @Test
    public void singlePrecisionInstructionsComputeTheirResults() throws Exception
    {
        gui.run(".text\nmain:\n    la a0, x\n    flw ft0, 0(a0)\n    flw ft1, 4(a0)\n    fadd.s ft2, ft0, ft1\n"
            + "    fsub.s ft3, ft0, ft1\n    fmul.s ft4, ft0, ft1\n    fdiv.s ft5, ft0, ft1\n    fsqrt.s ft6, ft0\n"
            + "    fsw ft6, 8(a0)\n    call exit\n.data\nx:\n    .word 0x41100000, 0x40000000, 0\n");
        // The two words are the single bit patterns of 9 and 2. That gives sum 11, difference 7,
        // product 18, quotient 4.5 and sqrt(9) 3, in ft2 to ft6.
        float[] expected = {11f, 7f, 18f, 4.5f, 3f};
        for (int i = 0; i < expected.length; i++)
            assertEquals(expected[i], Float.intBitsToFloat(cpu.fpreg[2 + i]), 0f);
        // fsw stored ft6 at x + 8, which is word index + 2.
        assertEquals(Float.floatToIntBits(3f), cpu.datamem[(assemble.symbolTable.get("x") >> 2) + 2]);
    }

    @Test
    public void aJumpOutsideInstructionMemoryStopsTheProgram() throws Exception
    {
        // 0x20000 is twice instmemSize, past instruction memory.
        String stray = ".text\nmain:\n    li a0, 0x20000\n    jr a0\n";
        String message = "Instruction access out of bound address violation (pc = 0x00020000)\ndebug> The program terminated unexpectedly";
        gui.run(stray);
        assertTrue(gui.out().contains(message));
        gui.program(stray);
        // li takes two words here, so the third step is the jump.
        gui.ui(() -> { rivasm.step.doClick(); rivasm.step.doClick(); rivasm.step.doClick(); });
        assertTrue(gui.out().contains(message));
        assertEquals(simulator.STOPPED, simulator.state);
        // .text 0x10000 starts code at the first byte past instruction memory, so assembling alone
        // is expected to report the fault.
        gui.program(".text 0x10000\nmain:\n    addi a0, a0, 1\n");
        assertTrue(gui.out().contains("Instruction access out of bound address violation (pc = 0x00010000)"));
    }

    @Test
    public void divisionByZeroGivesAllOnesAndTheRemainderTheDividend() throws Exception
    {
        // Dividing by zero gives all ones, -1, for both signed and unsigned quotients, and the
        // remainder is the dividend, -7. Registers a2 to a5 are x12 to x15.
        gui.run(".text\nmain:\n    li a0, -7\n    div a2, a0, zero\n    rem a3, a0, zero\n    divu a4, a0, zero\n    remu a5, a0, zero\n    call exit\n");
        assertTrue(gui.out().contains("The program finished"));
        assertEquals(-1, cpu.reg[12]);
        assertEquals(-7, cpu.reg[13]);
        assertEquals(-1, cpu.reg[14]);
        assertEquals(-7, cpu.reg[15]);
    }

    @Test
    public void jalrThroughTheRegisterItLinksJumpsToItsOldValue() throws Exception
    {
        // li is at 0 and jalr at 4. The jump goes to t0's old value, 12, skipping li a1, 1 at 8.
        // t0 then gets the link value 8, which mv copies to a2.
        gui.run(".text\nmain:\n    li t0, 12\n    jalr t0, t0, 0\n    li a1, 1\n    mv a2, t0\n    call exit\n");
        assertTrue(gui.out().contains("The program finished"));
        assertEquals(0, cpu.reg[11]);
        assertEquals(8, cpu.reg[12]);
    }
}
