import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing a window that adds this listener only hides it; the program keeps running.
 */
public class closeWindow extends WindowAdapter
{
    /**
     * Hiding rather than disposing keeps the window and its contents for the next show.
     */
    public void windowClosing (WindowEvent event)
    {
        ((Window) event.getSource()).setVisible (false);
    }
}
