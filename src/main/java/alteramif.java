import java.awt.Frame;

/**
 * Built and hidden beside alteramifhex; the program never shows or fills it.
 */
public class alteramif extends Frame
{
    /**
     * Adds nothing to Frame but the title: no size, listener or content.
     */
    public alteramif (String title)
    {
        super (title);
    }
}
