import java.awt.Font;
import java.awt.Frame;
import java.awt.TextArea;

//////////////////////////////////////////////////////////////////////////
//                                                                      //
// The assembled program as Verilog HDL memory contents                 //
//                                                                      //
//////////////////////////////////////////////////////////////////////////

public class veriloghdl extends Frame
{
    TextArea textarea;

    public veriloghdl (String title)
    {
        super (title);
        setSize (480, 600);
        addWindowListener (new closeWindow ());
        textarea = new TextArea ();
        textarea.setEditable (false);
        add (textarea);
        setFont (new Font ("Monospaced", Font.PLAIN, 14));
    }

    // Each word goes to mem at its word address, inside an initial block.
    public void generate ()
    {
        int[] w = xilinxcoe.words ();
        String s = "initial begin\n";
        for (int i = 0; i < w.length; i++)
            s += String.format ("    mem[%d] = 32'h%08x;\n", i, w[i]);
        textarea.setText (s + "end\n");
    }
}
