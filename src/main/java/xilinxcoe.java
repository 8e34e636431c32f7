import java.awt.Font;
import java.awt.Frame;
import java.awt.TextArea;

//////////////////////////////////////////////////////////////////////////
//                                                                      //
// The assembled program as a Xilinx .coe memory file                   //
//                                                                      //
//////////////////////////////////////////////////////////////////////////

public class xilinxcoe extends Frame
{
    TextArea textarea;

    public xilinxcoe (String title)
    {
        super (title);
        setSize (480, 600);
        addWindowListener (new closeWindow ());
        // Read-only, but the text can still be selected and copied into a file.
        textarea = new TextArea ();
        textarea.setEditable (false);
        add (textarea);
        // The text area inherits this font, and a fixed width keeps the hex columns aligned.
        setFont (new Font ("Monospaced", Font.PLAIN, 14));
    }

    /**
     * The program's words from address 0 to its end. Code and data share one address space and
     * do not overlap, and clear zeroes both memories before assembling, so each word is the OR
     * of the two.
     */
    public static int[] words ()
    {
        // Takes the larger of the two maxima, rounded up to whole words: a value of 0x61 gives
        // (0x61 + 3) >> 2 = 25 words.
        int[] w = new int [(Math.max (assemble.pcMax, assemble.dataAddrMax) + 3) >> 2];
        for (int i = 0; i < w.length; i++)
            w[i] = cpu.instmem[i] | cpu.datamem[i];
        return w;
    }

    public void generate ()
    {
        int[] w = words ();
        String s = "memory_initialization_radix=16;\nmemory_initialization_vector=\n";
        for (int i = 0; i < w.length; i++)
            s += String.format ("%08x", w[i]) + (i < w.length - 1 ? ",\n" : ";\n");
        textarea.setText (s);
    }
}
