//////////////////////////////////////////////////////////////////////////
//                                                                      //
// The assembled program as Verilog HDL memory contents                 //
//                                                                      //
//////////////////////////////////////////////////////////////////////////

// The window is laid out as xilinxcoe's; only the text differs.
public class veriloghdl extends xilinxcoe
{
    public veriloghdl (String title)
    {
        super (title);
    }

    // Each word goes to mem at its word address, inside an initial block.
    public void generate ()
    {
        int[] w = words ();
        // mem is indexed by word, not byte, so the word at byte 0x50 goes to mem[20].
        String s = "initial begin\n";
        for (int i = 0; i < w.length; i++)
            s += String.format ("    mem[%d] = 32'h%08x;\n", i, w[i]);
        textarea.setText (s + "end\n");
    }
}
