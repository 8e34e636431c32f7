import java.awt.Font;
import java.awt.Frame;
import java.awt.TextArea;

//////////////////////////////////////////////////////////////////////////
//                                                                      //
// The assembled program as an Altera .mif memory file in hex           //
//                                                                      //
//////////////////////////////////////////////////////////////////////////

public class alteramifhex extends Frame
{
    TextArea textarea;

    public alteramifhex (String title)
    {
        super (title);
        setSize (480, 600);
        addWindowListener (new closeWindow ());
        textarea = new TextArea ();
        textarea.setEditable (false);
        add (textarea);
        setFont (new Font ("Monospaced", Font.PLAIN, 14));
    }

    // One "address : word;" line a word, both in hex; the address counts words.
    public void generate ()
    {
        int[] w = xilinxcoe.words ();
        String s = "WIDTH=32;\nDEPTH=" + w.length + ";\n\nADDRESS_RADIX=HEX;\nDATA_RADIX=HEX;\n\nCONTENT BEGIN\n";
        for (int i = 0; i < w.length; i++)
            s += String.format ("    %04x : %08x;\n", i, w[i]);
        textarea.setText (s + "END;\n");
    }
}
