import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;

/**
 * Starts Rivasm once for the whole test run through rivasm.main, as a user does, and drives it
 * on the event thread. The program's state is static, so every test shares this one instance.
 */
public class gui
{
    static String startConsole;
    static String startListing;
    // Assemble keeps the last assembled text in sourceCode.sampleCode, so the template is kept here.
    static String template;

    static synchronized void start() throws Exception
    {
        // console is set once main has run, so later test classes reuse the running program.
        if (rivasm.console != null) return;
        rivasm.main(new String[0]);
        ui(() -> {
            // Captured before any test changes the editor or console.
            startConsole = console.output.getText();
            startListing = rivasm.model.toString();
            template = editBuffer.textpane.getText();
        });
    }

    // Runs r on the event thread, then lets the events it queued run too.
    static void ui(Runnable r) throws Exception
    {
        SwingUtilities.invokeAndWait(r);
        // The empty second call runs after the events r posted, so their effects are visible.
        SwingUtilities.invokeAndWait(() -> {});
    }

    // Puts src in the Program Editor and presses Assemble; the console starts afresh.
    static void program(String src) throws Exception
    {
        ui(() -> {
            // Reset so that tests match only on this program's output.
            console.output.setText("debug> ");
            editBuffer.textpane.setText(src);
            rivasm.programEditBuffer.b_asm.doClick();
        });
    }

    static void run(String src) throws Exception
    {
        program(src);
        ui(() -> rivasm.run.doClick());
    }

    // Types text at the console prompt, one character at a time.
    static void type(String text) throws Exception
    {
        // Each character gets its own ui call, so its reaction finishes before the next one.
        for (char c : text.toCharArray())
            ui(() -> rivasm.console.keyTyped(new KeyEvent(console.output, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c)));
    }

    static void press(int keyCode) throws Exception
    {
        ui(() -> rivasm.console.keyPressed(new KeyEvent(console.output, KeyEvent.KEY_PRESSED, 0, 0, keyCode, KeyEvent.CHAR_UNDEFINED)));
    }

    static String out() throws Exception
    {
        String[] s = new String[1];
        // Swing text is read on the event thread.
        ui(() -> s[0] = console.output.getText());
        return s[0];
    }

    // Waits up to five seconds for the console to show text.
    static boolean await(String text) throws Exception
    {
        for (int i = 0; i < 50 && !out().contains(text); i++)
            Thread.sleep(100);
        // Checked once more so that a match on the last try still counts.
        return out().contains(text);
    }
}
