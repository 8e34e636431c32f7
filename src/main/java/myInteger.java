/**
 * Converts a decimal or hexadecimal string to an int, reporting problems through
 * simulator.displayError rather than throwing. Decimal accepts one leading minus; hexadecimal
 * takes digits and letters of either case, with no sign or prefix. A bad character only marks the
 * input as bad and scanning goes on, so the caller receives the value built so far. That value is
 * 0 for an empty string or an unsupported radix.
 */
public class myInteger
{
    /****************************************************************************************/
    /**                                                                                    **/
    /**  Convert String to int                                                             **/
    /**                                                                                    **/
    /****************************************************************************************/

    public static int parseInt (String str, int radix)             // radix = 10 or 16
    {
        int i = 0, val = 0, len = 0, sign = 0, pass = 1;

        len = str.length();

        if (len == 0)
        {
            simulator.displayError (" <-- No number\n");
        }
        else
        {
            switch (radix)
            {
                case 10:
                    String ss;

                    if (str.charAt(0) == '-')
                    {
                        sign = 1;
                        ss = str.substring (1);
                        len--;
                        if (len == 0) pass = 0;     // a minus sign with no digits
                    }
                    else
                        ss = str;

                    for (i = 0; i < len; i++)
                    {
                        char c = ss.charAt(i);

                        if ((c >= '0') && (c <= '9'))
                            val = val * 10 + (c - '0');
                        else pass = 0;
                    }

                    if (sign != 0) val = -val;

                    break;

                case 16:
                    for (i = 0; i < len; i++)
                    {
                        char c = str.charAt(i);

                        if (((c >= '0')&& (c <= '9')) || ((c >= 'A') && (c <= 'F')) || ((c >= 'a') && (c <= 'f')))
                        {
                            // Maps a hex character to 0..15: '7' gives 7; 'A' is 17 past '0',
                            // minus 7 gives 10; 'a' is 49 past '0', minus 7 then minus 32 gives
                            // 10.
                            int j = c - '0';

                            if (j > 9) j -= 7;

                            if (j > 15) j -= 32;

                            // Shifts only while the top four bits are clear, so eight significant
                            // digits fit. For example, "FFFFFFFF" becomes -1, while in "100000000"
                            // the ninth digit is reported out of range and dropped.
                            if ( (val & 0xF0000000) == 0 )
                                val = (val << 4) + j;
                            else
                                simulator.displayError (" <-- Out of range\n");
                        }
                        else pass = 0;
                    }

                    break;

                default:
                    // Any other radix only prints to standard output and returns 0 without a
                    // simulator error.
                    System.out.println ("Invalid radix, only 10 or 16 is allowed\n");
            }
        }

        if (pass == 0)
            simulator.displayError (" <-- Bad number\n");

        return val;
    }
}
