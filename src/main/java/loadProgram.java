/*
 * Lists the sample assembly programs in a Swing window and passes the chosen list position to
 * rivasm.loadFile, which does the loading. The static selectedIndex is the shared state: selection
 * events and single clicks update it, while the Load button and a double click hand it on. All
 * fields are static and assigned in the constructor, so building a second window replaces the
 * list, model and button that the handlers refer to.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

//////////////////////////////////////////////////////////////////////////
//                                                                      //
// Load a program from sample files                                     //
//                                                                      //
//////////////////////////////////////////////////////////////////////////

public class loadProgram extends JFrame implements ListSelectionListener, ActionListener
{
    public static DefaultListModel<String> progmodel;
    public static JList<String> proglist;
    public static JButton progload;
    public static JPanel panelprogload, panelproglist;
    /**
     * getSelectedIndex returns -1 once the selection is cleared, and that value is stored and
     * passed on unchanged.
     */
    public static int selectedIndex = 0;

    public loadProgram (String title)
    {
        super (title);
        addWindowListener(new closeWindow());
        setSize(720, 400);

        progmodel = new DefaultListModel<String>();

        // loadFile receives only the position, not the text, so the order of these entries is the
        // mapping to files. Inserting or moving one shifts the index of every entry after it.
        progmodel.addElement ("matrix.s --------------- A 4 x 4 matrix multiplication");
        progmodel.addElement ("hanoi.s ---------------- Recursive Tower of Hanoi");
        progmodel.addElement ("fibonacci.s ------------ Fibonacci number");
        progmodel.addElement ("triangle.s ------------- Pascal triangle");
        progmodel.addElement ("mul_div_rem.s ---------- RISC-V RV32IM: multiplication, division, and remainder");
        progmodel.addElement ("sqrt.s ----------------- A non-restoring square root for integers");
        progmodel.addElement ("subroutine_mul.s ------- A subroutine implementing mul");
        progmodel.addElement ("subroutine_mulhu.s ----- A subroutine implementing mulhu");
        progmodel.addElement ("subroutine_mulh.s ------ A subroutine implementing mulh");
        progmodel.addElement ("subroutine_mulhsu.s ---- A subroutine implementing mulhsu");
        progmodel.addElement ("subroutine_divu_remu.s - A subroutine implementing divu and remu");
        progmodel.addElement ("subroutine_div_rem.s --- A subroutine implementing div and rem");
        progmodel.addElement ("pointer.s -------------- A program showing how the pointer in C is implemented");
        progmodel.addElement ("euclid_gcd.s ----------- Euclid's algorithm for finding the greatest common divisor");

        proglist = new JList<String> (progmodel);
        // Every selection change, by mouse or arrow keys, reaches valueChanged below.
        proglist.addListSelectionListener (this);

        // A monospaced font lines up the dashes between the names and the descriptions.
        proglist.setFont(new Font ("Courier New", Font.BOLD, 14));
        proglist.setForeground (Color.BLUE);

        progload = new JButton ("Load");
        progload.setPreferredSize(new Dimension(200, 25));
        progload.addActionListener (this);

        MouseAdapter mouseHandler = new MouseAdapter ()               // anonymous class
        {
            public void mouseClicked (MouseEvent event)
            {
                // A single click stores the same index valueChanged has already recorded.
                if (event.getClickCount() == 1)
                    selectedIndex = proglist.getSelectedIndex();

                if (event.getClickCount() == 2)
                {
                    // The first click of the pair has already selected the row, so the index read
                    // here is the double-clicked entry, which loads without pressing Load.
                    selectedIndex = proglist.getSelectedIndex();
                    rivasm.loadFile (selectedIndex);
                }
            }
        };

        proglist.addMouseListener (mouseHandler);

        panelprogload = new JPanel();
        panelprogload.add(progload);

        panelproglist = new JPanel();
        panelproglist.add(proglist);

        // Each of the list and the button sits in a JPanel whose default FlowLayout keeps it at
        // its preferred size instead of stretching it across the window.
        setLayout (new BorderLayout ());
        getContentPane().add(panelproglist, BorderLayout.NORTH);
        getContentPane().add(panelprogload, BorderLayout.SOUTH);
    }

    /**
     * The button loads whatever index was last selected, by a click or an arrow key, which is 0,
     * the first entry, if the user has not chosen yet.
     */
    public void actionPerformed (ActionEvent event)
    {
        if (event.getSource() == progload)
            rivasm.loadFile (selectedIndex);
    }

    /**
     * The key handlers are empty; valueChanged records the selection, so arrow keys choose an
     * entry as clicks do.
     */
    public void keyPressed (KeyEvent event)
    {
    }

    public void keyReleased (KeyEvent event)
    {
    }

    public void keyTyped (KeyEvent event)
    {
    }

    public void valueChanged (ListSelectionEvent event)
    {
        // Fires for intermediate changes too, such as while the mouse drags; only the last stored
        // index matters, since nothing loads until Load or a double click.
        selectedIndex = proglist.getSelectedIndex();
    }
}
