//////////////////////////////////////////////////////////////////////////
//                                                                      //
// The assembled program as an Altera .mif memory file in hex           //
//                                                                      //
//////////////////////////////////////////////////////////////////////////

// The window is laid out as xilinxcoe's; only the file differs.
public class alteramifhex extends xilinxcoe
{
    public alteramifhex (String title)
    {
        super (title);
    }

    // One "address : word;" line a word, both in hex; the address counts words.
    public void generate ()
    {
        int[] w = words ();
        // DEPTH is the word count, so addresses run from 0 to DEPTH-1. The template's 25 words end
        // at address 0018.
        String s = "WIDTH=32;\nDEPTH=" + w.length + ";\n\nADDRESS_RADIX=HEX;\nDATA_RADIX=HEX;\n\nCONTENT BEGIN\n";
        for (int i = 0; i < w.length; i++)
            s += String.format ("    %04x : %08x;\n", i, w[i]);
        textarea.setText (s + "END;\n");
    }
}
