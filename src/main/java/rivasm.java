/*
 * main opens a window holding one rivasm panel, and init builds the program, register and memory
 * lists, a row of buttons and the editor, exporter and console windows, allocates the simulated
 * memories, assembles the source and starts a background thread running run. Button presses and
 * list clicks arrive in actionPerformed and the mouse handlers, which call static methods of
 * simulator and assemble. All shared state lives in public static fields and in the bit flags of
 * simulator.state. loadFile swaps in one of the built-in sample sources and rebuilds everything in
 * the same clear, assemble, restart order that init uses.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class rivasm extends JPanel
implements ListSelectionListener, ActionListener, Runnable
{
/**
 * Backing models for the program, register and memory lists; they stay null until init runs.
 */
public static DefaultListModel<String> model;
public static DefaultListModel<String> regmodel;
public static DefaultListModel<String> memmodel;

public static JList<String> list;
public static JList<String> reglist;
public static JList<String> memlist;

public static JButton edit;
public static JButton step;
public static JButton go;
public static JButton restart;
public static JButton run;
public static JButton quit;
public static JButton load;
public static JButton ascii;
public static JButton xilinx;
public static JButton altera;
public static JButton verilog;

public static editBuffer programEditBuffer;
public static xilinxcoe xilinxcoe;
public static alteramif alteramif;
public static alteramifhex alteramifhex;
public static veriloghdl veriloghdl;
/**
 * Also used by the static loadFile and console_append, so init must have run before either is
 * called.
 */
public static console console;
public static int timer = 0;
// volatile, so that run, which spins while go runs on another thread, sees it change.
public static volatile boolean startSleep = false;

	public static void main(String[] args)
	{
	Frame frame = new Frame("Rivasm - A RISC-V RV32IM Assembler and Simulator V1.0");
	frame.addWindowListener(new WindowAdapter(){
        public void windowClosing(WindowEvent windowEvent){
            System.exit(0);
        	}    
    });
	rivasm newContentPane = new rivasm();
    frame.add(newContentPane);
    //Display the window.
    frame.pack();
    // init runs after pack, so pack sees an empty panel; the explicit setSize below is what gives
    // the window its final 656 x 570 size.
    newContentPane.init();
    frame.setSize(656, 570);
    frame.setVisible(true);
	}
/**
 * The thread that executes run; its loop never ends, and the process stops only through
 * System.exit when the window closes.
 */
Thread th = null;
	
	public void init()
	{
	model = new DefaultListModel<String>();
	list = new JList<String>(model);
	JScrollPane listScrollPane = new JScrollPane(list);

    MouseAdapter mouseListener = new MouseAdapter() 
	{
    public void mouseClicked(MouseEvent mouseEvent) 
    	{
        if (mouseEvent.getClickCount() == 1) 
          	{
        	// Clicks act only while checkState is true and none of the state bits STOPPED,
        	// WAITINPUT, QUITED or SLEEPING is set. A double click also calls go.
        	if (simulator.checkState == true)
        		if ((simulator.state & (simulator.STOPPED | simulator.WAITINPUT | simulator.QUITED | simulator.SLEEPING)) == 0)
        			simulator.listSelectedIndex();
        	}
        // AWT delivers a count-1 click before the count-2 one, so a double click runs the
        // single-click branch first and listSelectedIndex is called twice before go.
        if (mouseEvent.getClickCount() == 2) 
    		{
        	if (simulator.checkState == true)
        		if ((simulator.state & (simulator.STOPPED | simulator.WAITINPUT | simulator.QUITED | simulator.SLEEPING)) == 0)
        			{
        			simulator.listSelectedIndex();
        			simulator.go();
        			}
        	}
    	}
    };
    list.addMouseListener(mouseListener);

	regmodel = new DefaultListModel<String>();
	reglist = new JList<String>(regmodel);
	JScrollPane regScrollPane = new JScrollPane(reglist);
	
	memmodel = new DefaultListModel<String>();
	memlist = new JList<String>(memmodel);
	JScrollPane memScrollPane = new JScrollPane(memlist);
	
	MouseAdapter memMouseListener = new MouseAdapter() 
		{
		public void mouseClicked(MouseEvent mouseEvent) 
	    	{
	        if (mouseEvent.getClickCount() == 1) 
	          	{
	        	}
	        // Double-clicking a memory row does the same as the ASCII button; a single click does
	        // nothing beyond the list's own selection.
	        if (mouseEvent.getClickCount() == 2) 
	    		{
	        	asciiShow();
	        	}
	    	}
		};
    	memlist.addMouseListener(memMouseListener);
    JPanel b = new JPanel();
    
	edit = new JButton("Edit");
    step = new JButton("Step");
    go = new JButton("Goto");
    run = new JButton("Run");
    quit = new JButton("Quit");
    ascii = new JButton("ASCII");
    xilinx = new JButton("Xilinx");
    altera = new JButton("Altera");
    verilog = new JButton("Verilog");

    // The nine buttons get small fixed sizes, 545 pixels of width in all, and their margins are
    // zeroed so the labels fit inside them.
    edit.setPreferredSize(new Dimension(56, 25));
    step.setPreferredSize(new Dimension(56, 25));
    go.setPreferredSize(new Dimension(56, 25));
    run.setPreferredSize(new Dimension(56, 25));
    quit.setPreferredSize(new Dimension(56, 25));
    ascii.setPreferredSize(new Dimension(61, 25));
    xilinx.setPreferredSize(new Dimension(66, 25));
    altera.setPreferredSize(new Dimension(66, 25));
    verilog.setPreferredSize(new Dimension(72, 25));
    edit.setMargin(new Insets(0, 0, 0, 0));
    step.setMargin(new Insets(0, 0, 0, 0));
    go.setMargin(new Insets(0, 0, 0, 0));
    run.setMargin(new Insets(0, 0, 0, 0));
    quit.setMargin(new Insets(0, 0, 0, 0));
    ascii.setMargin(new Insets(0, 0, 0, 0));
    xilinx.setMargin(new Insets(0, 0, 0, 0));
    altera.setMargin(new Insets(0, 0, 0, 0));
    verilog.setMargin(new Insets(0, 0, 0, 0));
    
    list.setBackground(new Color(220, 250, 250));
    list.setSelectionBackground(Color.blue);
    list.setSelectionForeground(Color.white);
    list.setFont(new Font("Monospaced", Font.PLAIN, 12));
    // A fixed cell height lets JList skip measuring each row and keeps the monospaced rows tight;
    // this list uses 13 pixels, the register and memory lists 12.
    list.setFixedCellHeight(13);
	list.addListSelectionListener(this);


	reglist.setBackground(new Color(200, 250, 220));
	reglist.setSelectionBackground(Color.blue);
	reglist.setSelectionForeground(Color.white);
	reglist.setFont(new Font("Monospaced", Font.PLAIN, 12));
	reglist.setFixedCellHeight(12);
	reglist.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
	
	memlist.setBackground(new Color(190, 220, 255));
	memlist.setSelectionBackground(Color.blue);
	memlist.setSelectionForeground(Color.white);
	memlist.setFont(new Font("Monospaced", Font.PLAIN, 12));
	memlist.setFixedCellHeight(12);

    edit.addActionListener(this);
    step.addActionListener(this);
    go.addActionListener(this);
    run.addActionListener(this);
    quit.addActionListener(this);
    ascii.addActionListener(this);
    xilinx.addActionListener(this);
    altera.addActionListener(this);
    verilog.addActionListener(this);
    
    b.add(edit);
    b.add(step);
    b.add(go);
    // Buttons are added in a different order from their creation: ASCII sits between Goto and Run.
    b.add(ascii);
    b.add(run);
    b.add(quit);
    b.add(xilinx);
    b.add(altera);
    b.add(verilog);
    b.setBackground(new Color(240, 200, 240));
    
	listScrollPane.getViewport().add(list);
	regScrollPane.getViewport().add(reglist);
	memScrollPane.getViewport().add(memlist);
	this.setFont(new Font("Monospaced", Font.PLAIN, 12));
	
	programEditBuffer = new editBuffer("Program Editor");
	xilinxcoe = new xilinxcoe("Xilinx COE");
	alteramif = new alteramif("Altera MIF");
	alteramifhex = new alteramifhex("Altera MIF");
	veriloghdl = new veriloghdl("Verilog HDL");
	programEditBuffer.setVisible(true);
	
	// 0x4000 = 16384 ints each for instruction and data memory and 0x2000 = 8192 for textram,
	// created ahead of the assembler and simulator calls below.
	cpu.instmem = new int [0x4000];
	cpu.datamem = new int [0x4000];
	cpu.textram = new int [0x2000];
	
	// Same length, 0x4000, as instmem.
	assemble.instLineNo = new int [0x4000];
	
	// The clear, loadFile, restart sequence here is repeated by the static loadFile and by the Run
	// button when state bit STOPPED is set.
	assemble.createHashtable();
    simulator.clear();
    assemble.loadFile();
    simulator.restart();
    // The thread starts before console exists; run reads only startSleep, mySleep and
    // simulator.state, not console.
    th = new Thread(this);
    th.start();
    console = new console("Console");
	console.setVisible(true);
	// The buffer must exist before mycanvas.init draws into it, and console must already be built
	// because redraw goes through its canvas.
	mycanvas.createBufferedImage();
	mycanvas.init();
	console.canvas.redraw();
	// The memory list goes on top, the program list in the centre takes the spare space, registers
	// sit on the right and the buttons at the bottom.
	this.setLayout(new BorderLayout());
    this.add(memScrollPane, BorderLayout.NORTH);
    this.add(listScrollPane, BorderLayout.CENTER);
    this.add(regScrollPane, BorderLayout.EAST);
    this.add(b, BorderLayout.SOUTH);
	}

/**
 * Never returns, and interrupts are ignored. While startSleep is set, it sleeps for mySleep's time
 * and then calls woken. Otherwise it loops at once without sleeping when state bit GOTO is set and
 * GOTOABORT is clear, and polls once a second in every other case.
 */
public void run()
{
		while (true)
	{
	// startSleep is not cleared here, so each pass sleeps again while it stays set and calls woken
	// after every sleep.
	if (startSleep == true)
	{try {
		Thread.sleep(mySleep.getSleepTime());
		} catch (InterruptedException e) {}
	mySleep.woken();
    continue;
    }
	if ((simulator.state & simulator.GOTO) != 0 && (simulator.state & simulator.GOTOABORT) == 0
		)
	{;   // and do nothing
	}
	else
	{try {
		// Polls at most once a second while idle, so a change to startSleep or the GOTO bit can
		// take up to a second to be seen.
		Thread.sleep(1000);
		} catch (InterruptedException e) {}
    continue;
    }
	}
}
public void asciiShow()
{

		// getSelectedValue returns null when no row is selected, and then nothing happens.
		String row = memlist.getSelectedValue();
		if (row != null)
		{
		// Only the first 10 characters of the row go to showAscii; a row shorter than 10 throws
		// StringIndexOutOfBoundsException.
		String s = row.substring(0, 10);
		simulator.showAscii(s);
		console.setVisible(true);
		}
}


public static void console_append(String s)
{
    console.output.append(s);
    // Moving the caret to the end keeps the newest output in view.
    console.output.setCaretPosition(console.output.getText().length());
}

/**
 * Resets everything and loads built-in sample i, 0 to 13. It first does the Quit button's
 * teardown, then repaints the canvas background, clears the simulator, puts the sample in the
 * editor, assembles it and restarts. Any other i leaves the editor empty but still assembles and
 * restarts.
 */
public static void loadFile(int i)
{
	editBuffer.textpane.setText("");
	// QUITED is one of the bits the program-list click handler checks.
	simulator.state = simulator.QUITED;
	simulator.enableButtons();
	simulator.append("quit\n[rivasm]$ ");
	assemble.model.clear();
	assemble.regmodel.clear();
	assemble.memmodel.clear();
	assemble.symbolTable.clear();
	assemble.addressTable.clear();
	console.setVisible(true);
	list.setSelectionBackground(Color.blue);
	list.setSelectionForeground(Color.white);
	// Repaints the background over whatever the previous program drew, and redraw puts it on
	// screen.
	mycanvas.init();
	console.canvas.redraw();
    simulator.clear();
	// Each case puts one sample source into the editor and echoes a shell-style command for it to
	// the console.
	switch (i)
	{
		case 0: editBuffer.textpane.setText(sourceCode.matrix);
		console.output.append("rivasm matrix.s\n");
		break;
		case 1: editBuffer.textpane.setText(sourceCode.hanoi);
		console.output.append("rivasm hanoi.s\n");
		break;
		case 2: editBuffer.textpane.setText(sourceCode.fibonacci);
		console.output.append("rivasm fibonacci.s\n");
		break;
		case 3: editBuffer.textpane.setText(sourceCode.triangle);
		console.output.append("rivasm triangle.s\n");
		break;
		case 4: editBuffer.textpane.setText(sourceCode.mul_div_rem);
		console.output.append("rivasm mul_div_rem.s\n");
		break;
		case 5: editBuffer.textpane.setText(sourceCode.sqrt);
		console.output.append("rivasm sqrt.s\n");
		break;
		case 6: editBuffer.textpane.setText(sourceCode.subroutine_mul);
		console.output.append("rivasm subroutine_mul.s\n");
		break;
		case 7: editBuffer.textpane.setText(sourceCode.subroutine_mulhu);
		console.output.append("rivasm subroutine_mulhu.s\n");
		break;
		case 8: editBuffer.textpane.setText(sourceCode.subroutine_mulh);
		console.output.append("rivasm subroutine_mulh.s\n");
		break;
		case 9: editBuffer.textpane.setText(sourceCode.subroutine_mulhsu);
		console.output.append("rivasm subroutine_mulhsu.s\n");
		break;
		case 10: editBuffer.textpane.setText(sourceCode.subroutine_divu_remu);
		console.output.append("rivasm subroutine_divu_remu.s\n");
		break;
		case 11: editBuffer.textpane.setText(sourceCode.subroutine_div_rem);
		console.output.append("rivasm subroutine_div_rem.s\n");
		break;
		case 12: editBuffer.textpane.setText(sourceCode.pointer);
		console.output.append("rivasm pointer.s\n");
		break;
		case 13: editBuffer.textpane.setText(sourceCode.euclid_gcd);
		console.output.append("rivasm euclid_gcd.s\n");
		break;
		}
	// Puts the caret at 0 so the editor shows the top of the new source.
	editBuffer.textpane.setCaretPosition(0);
    assemble.loadFile();
    simulator.restart();
    // The prompt is printed only after assembly and restart have run.
    console.output.append("debug> ");
    editBuffer.loadProgram.setVisible(false);
    list.requestFocus();
	}

public void actionPerformed(ActionEvent e)
{
    // Each check compares the source by identity with one button, and the checks are separate ifs,
    // not else-if, so only the branch for the pressed button does anything.
    Object source = e.getSource();
    if (source == edit)
      	programEditBuffer.setVisible(true);
    // Each of the three export buttons calls toCompile on the editor before generate, then shows
    // that exporter's window.
    if (source == xilinx)
    	{
    	programEditBuffer.toCompile();
    	xilinxcoe.generate();
    	xilinxcoe.setVisible(true);
    	}
    if (source == verilog)
    	{
    	programEditBuffer.toCompile();
    	veriloghdl.generate();
    	veriloghdl.setVisible(true);
    	}
    if (source == altera)
		{
    	programEditBuffer.toCompile();
    	alteramifhex.generate();
		alteramifhex.setVisible(true);
		}
    if (source == step) 
      	simulator.step();
    
    if (source == go) 
      	simulator.go();

    if (source == ascii) 
    	asciiShow();

    if (source == quit)
    	{
    	editBuffer.textpane.setText("");
    	// Assigning QUITED alone drops every other state bit; unlike loadFile, this branch leaves
    	// the canvas and simulator as they are.
    	simulator.state = simulator.QUITED;
    	simulator.enableButtons();
    	simulator.append("quit\n[rivasm]$ ");
    	assemble.model.clear();
    	assemble.regmodel.clear();
    	assemble.memmodel.clear();
    	assemble.symbolTable.clear();
    	assemble.addressTable.clear();
    	console.setVisible(true);
    	}
    if (source == run)
    	{
    	// The echo comes before any rebuild, so it appears whether or not the program is reloaded.
    	console.output.append("run\ndebug> ");
    	// When state bit STOPPED is set, everything is rebuilt before running again: state,
    	// background, simulator, assembly and restart, in that order.
    	if ((simulator.state & simulator.STOPPED) != 0)
		    {
			// restore before running again
			simulator.state = simulator.NORMAL;
		    mycanvas.init();
		    console.canvas.redraw();
			simulator.clear();
			assemble.loadFile();
		    simulator.restart();
		    }
    	// The breakpoint sits one word (4 bytes) below codeStartAddr. BREAKSET is set before go.
    	simulator.breakPoint = assemble.codeStartAddr - 4;
    	// The |= keeps the other state bits; with codeStartAddr 0x100, for example, the breakpoint
    	// is 0xFC.
    	simulator.state |= simulator.BREAKSET;
    	simulator.go();
    	}
}

/**
 * The class does not implement KeyListener and nothing here registers these three handlers, so
 * they are not called from this panel.
 */
public void keyPressed(KeyEvent e) 
{
}
public void keyReleased(KeyEvent e) {
}    

public void keyTyped(KeyEvent k) {
}
/**
 * Required by ListSelectionListener and registered on the program list in init, but empty; list
 * selection is acted on only through the mouse handler.
 */
public void valueChanged(ListSelectionEvent e)
{
}
}
