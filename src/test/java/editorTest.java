/*
 * These tests cover the Program Editor: opening a file through its chooser, which also assembles
 * it, and saving. They also cover what happens when a dialog is closed or a file can't be read or
 * written, the instruction reference window, and Ctrl+S search with its highlights. The chooser
 * and the message dialogs are modal, so doClick blocks inside them. Swing timers still fire while
 * a modal dialog runs, and they approve or close the dialogs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;
import javax.swing.text.StyleConstants;

import org.junit.BeforeClass;
import org.junit.Test;

public class editorTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        gui.start();
    }

    @Test
    public void openReadsTheChosenFileAndAssemblesItAndSaveWritesTheText() throws Exception
    {
        File in = File.createTempFile("mine", ".s");
        // The file has CRLF line ends and no final newline; the editor is expected to show LF ends
        // and a final newline.
        Files.write(in.toPath(), ".text\r\nmain:\r\n    li a0, 42".getBytes());
        editBuffer editor = rivasm.programEditBuffer;
        gui.ui(() -> {
            editor.chooser.setSelectedFile(in);
            // The chooser's dialog is modal; the timer fires inside it and picks the file.
            Timer approve = new Timer(500, e -> editor.chooser.approveSelection());
            approve.setRepeats(false);
            approve.start();
            editor.b_open.doClick();
        });
        assertEquals(".text\nmain:\n    li a0, 42\n", editBuffer.textpane.getText());
        // The encoding puts 42 (0x2a) in the top 12 bits, with rd a0 and source register zero:
        // 0x02a00000 + 0x500 + 0x13.
        assertTrue(rivasm.model.toString().contains("0x00000000: 0x02a00513      li a0, 42"));

        File out = new File(in.getPath() + ".saved.s");
        gui.ui(() -> editor.saveFile(out));
        assertEquals(editBuffer.textpane.getText(), new String(Files.readAllBytes(out.toPath())));
        in.delete();
        out.delete();
    }

    /**
     * Set by closeDialog from a JOptionPane's message. It keeps its old value when the closed
     * dialog has no option pane.
     */
    static String message;

    // From half a second on, closes the next dialog to show by its window's close button and
    // keeps the message of a message dialog.
    static void closeDialog()
    {
        Timer close = new Timer(500, e -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing()) {
                    // In a JOptionPane dialog, component 0 of the content pane is the option pane.
                    // For the chooser it is something else, so message is left alone.
                    Component c = ((JDialog) w).getContentPane().getComponent(0);
                    if (c instanceof JOptionPane) message = ((JOptionPane) c).getMessage().toString();
                    w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
                    ((Timer) e.getSource()).stop();
                }
        });
        close.start();
    }

    @Test
    public void aClosedDialogOrAFailedOpenOrSaveKeepsTheTextAndSaysSo() throws Exception
    {
        File in = File.createTempFile("mine", ".s");
        editBuffer editor = rivasm.programEditBuffer;
        gui.ui(() -> {
            editor.chooser.setSelectedFile(in);
            editBuffer.textpane.setText("keep\n");
            // closeDialog shuts the chooser itself, so the open is cancelled.
            closeDialog();
            editor.b_open.doClick();
        });
        assertEquals("keep\n", editBuffer.textpane.getText());

        // With the file deleted, approving the chooser makes the open fail.
        in.delete();
        gui.ui(() -> {
            editor.chooser.setSelectedFile(in);
            // At 100 ms this timer arms closeDialog and then approves. closeDialog's first check
            // comes 500 ms later and finds the error dialog shown by the failed open.
            Timer approve = new Timer(100, e -> { closeDialog(); editor.chooser.approveSelection(); });
            approve.setRepeats(false);
            approve.start();
            editor.b_open.doClick();
        });
        assertEquals("keep\n", editBuffer.textpane.getText());
        assertTrue(message, message.contains(in.getName()));

        // Cleared so that the save check can't pass on the open's message.
        message = null;
        gui.ui(() -> {
            closeDialog();
            // Saving to a directory fails, and the message is expected to name the directory's
            // path.
            editor.saveFile(in.getParentFile());
        });
        assertTrue(message, message.contains(in.getParent()));
    }

    @Test
    public void instructionsShowsTheReferenceAndClosingOnlyHidesIt() throws Exception
    {
        // Results go through an array because the lambda runs on the event thread.
        boolean[] shown = new boolean[2];
        gui.ui(() -> {
            rivasm.programEditBuffer.b_inst.doClick();
            shown[0] = editBuffer.instFormat.isVisible() && editBuffer.instFormat.textarea.getText().contains("auipc");
            editBuffer.instFormat.dispatchEvent(new WindowEvent(editBuffer.instFormat, WindowEvent.WINDOW_CLOSING));
            shown[1] = editBuffer.instFormat.isVisible();
        });
        assertTrue(shown[0]);
        assertFalse(shown[1]);
    }

    /**
     * Calls the editor's keyTyped handler directly with c, as the pane's listener would receive
     * it.
     */
    static void typeInEditor(char c) throws Exception
    {
        gui.ui(() -> rivasm.programEditBuffer.keyTyped(new KeyEvent(editBuffer.textpane, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c)));
    }

    static Color background(int pos)
    {
        return StyleConstants.getBackground(editBuffer.textpane.getStyledDocument().getCharacterElement(pos).getAttributes());
    }

    @Test
    public void ctrlSSearchHighlightsEveryMatchAndMovesBetweenThemAndWraps() throws Exception
    {
        // "addi" stands at 12 and at 37; "#" opens a comment and ".text" is a directive.
        gui.ui(() -> {
            editBuffer.textpane.setText(".text\nmain: addi a0, a0, 1 # one\n    addi a1, a1, 2\n");
            editBuffer.textpane.setCaretPosition(0);
        });
        // 0x13 is the character that Ctrl+S types.
        typeInEditor((char) 0x13);
        for (char c : "addi".toCharArray())
            typeInEditor(c);
        // "addi" is found at 12, so the caret goes to its end, 12 + 4 = 16. The current match is
        // magenta and the other match is cyan.
        assertEquals(16, editBuffer.textpane.getCaretPosition());
        assertEquals(new Color(200, 0, 200), background(12));
        assertEquals(new Color(150, 255, 255), background(37));
        typeInEditor((char) 0x13);
        // The next match ends at 37 + 4 = 41, and one more Ctrl+S wraps back to 16.
        assertEquals(41, editBuffer.textpane.getCaretPosition());
        typeInEditor((char) 0x13);
        assertEquals(16, editBuffer.textpane.getCaretPosition());
        // Syntax colours stay during the search: character 30 is in the # comment and character 1
        // is in .text.
        assertEquals(new Color(175, 0, 0), StyleConstants.getForeground(editBuffer.textpane.getStyledDocument().getCharacterElement(30).getAttributes()));
        assertEquals(new Color(160, 0, 255), StyleConstants.getForeground(editBuffer.textpane.getStyledDocument().getCharacterElement(1).getAttributes()));

        // An arrow key ends the search and takes the highlight away.
        gui.ui(() -> rivasm.programEditBuffer.keyPressed(new KeyEvent(editBuffer.textpane, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED)));
        assertFalse(editBuffer.searchMode);
        // One more round of the event queue lets work queued by the arrow key finish before the
        // colour is read.
        gui.ui(() -> {});
        assertEquals(new Color(0, 0, 230), StyleConstants.getForeground(editBuffer.textpane.getStyledDocument().getCharacterElement(37).getAttributes()));
    }
}
