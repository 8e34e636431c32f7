/*
 * Each test loads the template, presses one export button and reads that window's text. It checks
 * the first word, the word at byte 0x50 and the last word. DEPTH=25 means (end + 3) >> 2 is 25, so
 * the program ends between bytes 97 and 100 and the last word index is 24, or 0x18.
 */
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

// The template has code from 0x00 to 0x38 and data from 0x40, with "Hell" at 0x50.
public class exportTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        gui.start();
    }

    /**
     * Gives "" if the window isn't showing, so every check on its text fails.
     */
    static String export(javax.swing.JButton button, java.awt.Frame window, java.awt.TextArea text) throws Exception
    {
        String[] s = new String[1];
        gui.ui(() -> {
            editBuffer.textpane.setText(gui.template);
            button.doClick();
            s[0] = window.isVisible() ? text.getText() : "";
        });
        return s[0];
    }

    @Test
    public void xilinxShowsTheProgramAsACoeFile() throws Exception
    {
        String coe = export(rivasm.xilinx, rivasm.xilinxcoe, rivasm.xilinxcoe.textarea);
        assertTrue(coe.startsWith("memory_initialization_radix=16;\nmemory_initialization_vector=\nff010113,\n00112623,\n"));
        assertTrue(coe.contains(",\n6c6c6548,\n"));
        assertTrue(coe.endsWith(",\n00000000;\n"));
    }

    @Test
    public void alteraShowsTheProgramAsAMifFile() throws Exception
    {
        String mif = export(rivasm.altera, rivasm.alteramifhex, rivasm.alteramifhex.textarea);
        assertTrue(mif.startsWith("WIDTH=32;\nDEPTH=25;\n\nADDRESS_RADIX=HEX;\nDATA_RADIX=HEX;\n\nCONTENT BEGIN\n    0000 : ff010113;\n"));
        // Byte 0x50 is word 0x50 >> 2 = 20, written 0x14 in the .mif and 20 in Verilog.
        assertTrue(mif.contains("\n    0014 : 6c6c6548;\n"));
        assertTrue(mif.endsWith("\n    0018 : 00000000;\nEND;\n"));
    }

    @Test
    public void verilogPutsEachWordAtItsWordAddress() throws Exception
    {
        String v = export(rivasm.verilog, rivasm.veriloghdl, rivasm.veriloghdl.textarea);
        assertTrue(v.startsWith("initial begin\n    mem[0] = 32'hff010113;\n"));
        assertTrue(v.contains("\n    mem[20] = 32'h6c6c6548;\n"));
        assertTrue(v.endsWith("\n    mem[24] = 32'h00000000;\nend\n"));
    }
}
