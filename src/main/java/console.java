/*
 * Runs a terminal-like window for the simulator. Ordinary keys build a line in the static buffer
 * str, and Enter hands that line to processStrLine. processStrLine then either answers a pending
 * input syscall, runs a debugger command (step, run, restart, ascii, stop, quit), or at the shell
 * loads one of the built-in sample programs into the editor and restarts the simulator. keyPressed
 * turns arrows and Esc into extended key codes, which can reach a0 as an interrupt or as the reply
 * to syscall type 7. All text goes through append, which rewrites the whole area. Every field is
 * static and shared by all handlers and with simulator, cpu, assemble and editBuffer.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.event.WindowListener;
import java.awt.event.WindowStateListener;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.Highlighter;

/**
 * Main console window. A text area shows the shell and debug prompts, and a canvas sits above it.
 * State is kept in static fields that key, mouse and command handlers share. Bit QUITED of
 * simulator.state is set by quit(), so a set bit means the "[rivasm]$" shell is active and a clear
 * bit means a "debug>" session is active.
 */
public class console extends JFrame implements KeyListener,MouseListener,WindowListener,WindowFocusListener,WindowStateListener{	
	/**
	 * Read-only text area that holds the whole session transcript. append reads it back in full
	 * and replaces it.
	 */
	public static JTextArea output;
	public static mycanvas canvas;
	/**
	 * Characters typed since the last Enter. keyTyped grows and shrinks it, and keyPressed fills
	 * it with a preset or recalled command only while it is empty.
	 */
	public static  String str="";
	/**
	 * Last non-empty line entered while a debug session was active, stored by keyTyped before the
	 * line is processed.
	 */
	public static String preDebugStr="run";
	/**
	 * Last non-empty shell line. Up or Down on an empty shell line types it again, so the first
	 * recall gives "rivasm ".
	 */
	public static String preCommdStr="rivasm ";
	public static String s="";
	/**
	 * Line handed from keyTyped to processStrLine on Enter.
	 */
	public static String strLine="";
	/**
	 * Scratch copy of the transcript that append edits before writing it back.
	 */
	public static String displayText="";
	public static char c=' ';
	/**
	 * Extended code of the special key in the current press. keyPressed zeroes it first, so it
	 * never carries over from an earlier press.
	 */
	public static int extKeyCode=0;
	/**
	 * Character code of the last typed key, set by keyTyped and ORed into the interrupt code when
	 * no special key is pending.
	 */
	public static int c2i=0;
	public static Highlighter h;
	public static boolean c2iIsReady=false;
	public static  boolean extKeyCodeIsReady=false;
	/**
	 * Set by keyPressed when a key code has just been written to a0 as an interrupt, and cleared
	 * at each debug-mode key press before that check.
	 */
	public static boolean pleaseGoToInterruptServiceRoutine=false;
	/**
	 * Code delivered to a0 as an interrupt. keyPressed declares a local keyCode, so it writes this
	 * field as this.keyCode.
	 */
	public static int keyCode=0;
	public static int theCommand=0;
	public static boolean controlKeyPressed=false;
	/**
	 * One code per built-in sample file name. processStrLine maps a file name to one of these and
	 * switches on it.
	 */
	private static final int _MATRIX=1;
	private static final int _HANOI=2;
	private static final int _FIBONACCI=3;
	private static final int _TRIANGLE=4;
	private static final int _MUL_DIV_REM=5;
	private static final int _SQRT=6;
	private static final int _SUBROUTINE_MUL=7;
	private static final int _SUBROUTINE_MULHU=8;
	private static final int _SUBROUTINE_MULH=9;
	private static final int _SUBROUTINE_MULHSU=10;
	private static final int _SUBROUTINE_DIVU_REMU=11;
	private static final int _SUBROUTINE_DIV_REM=12;
	private static final int _POINTER=13;
	private static final int _EUCLID_GCD=14;
	public static Thread threadOneSecond;	
	
	/**
	 * Builds the window: the canvas sits at North and the scrolling text area at South. Both
	 * report keys to this object, and the canvas gets the initial focus.
	 */
	public console(String title){
		super(title);
		this.addWindowListener(new closeWindow());
		
		// 30 rows by 89 columns of 14-point monospaced text.
		output = new JTextArea(30,89);
		output.setFont(new Font("Monospaced",Font.PLAIN,14));
		// The area is not editable and not focusable, so users cannot type into it directly. Keys
		// arrive through the listeners, and append writes every visible change.
		output.setEditable(false);
        output.setOpaque(true);
        output.setLineWrap(false);
        output.setBackground(Color.black);
		output.setForeground(new Color(200,200,200));
		
        output.setFocusable(false);
        output.setCaretPosition(output.getText().length());
		
		output.setBorder(BorderFactory.createEmptyBorder(0,5,1,6));		
				
        output.getCaret().setVisible(true);
		output.setCaretColor(Color.WHITE);
        		
		output.addKeyListener(this);
		output.addMouseListener(this);
        
        // Seeds the transcript with a shell line and a debug prompt. append ignores calls while
        // the text is shorter than 3 characters, so this seed is what lets later output appear.
        output.append("[rivasm]$ rivasm template.s\ndebug> ");
		output.requestFocus(); // The very first focus on Debug Console Window
	
		addWindowListener(this);
		this.addWindowFocusListener(this);
		this.addWindowStateListener(this);
		
		canvas = new mycanvas();
		canvas.addKeyListener(this);
		// At the shell only, shows the pointer position and the RGB of the canvas pixel under it,
		// drawn in the complementary colour.
		MouseAdapter mouseMotionListener=new MouseAdapter(){
			public void mouseMoved(MouseEvent event){
				if((simulator.state&simulator.QUITED)!=0){
					int mouseX=event.getX(),mouseY=event.getY();
					// getRGB returns packed ARGB. For 0x00FF8040 the shifts below give red 255,
					// green 128 and blue 64, so the label colour is (0,127,191).
					int pixel=canvas.bufImage.getRGB(mouseX,mouseY);
					int pixel_red=(pixel>>16)&0xff;
					int pixel_green=(pixel>>8)&0xff;
					int pixel_blue=(pixel>>0)&0xff;
					// The label is placed just right of and above the pointer. Past x 320 it moves
					// 155 pixels left, and above y 240 it moves 30 pixels down. For example, a
					// pointer at (400,100) puts the label at (245,130), inside the 640x480 canvas.
					int x=mouseX+5,y=mouseY-5;
					if(mouseX>320)
						x=mouseX-155;
					if(mouseY<240)
						y=mouseY+30;
					
					// The canvas buffer is re-initialised before each label is drawn.
					mycanvas.init();
					mycanvas.bufferGraphics.setFont(new Font("Dialog",Font.PLAIN,14));
					mycanvas.bufferGraphics.setColor(new Color(255-pixel_red,
															   255-pixel_green,
															   255-pixel_blue)); // complementary colour

					// %03d pads each value to three digits, for example "(045,300)[255,128,064]".
					mycanvas.bufferGraphics.drawString(String.format("(%03d,%03d)[%03d,%03d,%03d]",
																	 mouseX,
																	 mouseY,
																	 pixel_red,
																	 pixel_green,
																	 pixel_blue),x,y);
					canvas.redraw();
				}
			}
		};
		canvas.addMouseMotionListener(mouseMotionListener);

		// When the pointer leaves the canvas at the shell, the buffer is re-initialised and
		// redrawn without a new label.
		MouseAdapter mouseExitListener=new MouseAdapter(){
			public void mouseExited(MouseEvent event){
				if((simulator.state&simulator.QUITED)!=0){					
					mycanvas.init();
					canvas.redraw();
				}
			}
		};
		canvas.addMouseListener(mouseExitListener);
        
		JScrollPane scrollPane=new JScrollPane(output);
		scrollPane.setPreferredSize(new Dimension(640,480));
		
		// The 640x480 canvas sits above the 640x480 text area.
		Container c=this.getContentPane();
		// 960 is the height of the 480-pixel canvas plus the 480-pixel text pane.
		c.setPreferredSize(new Dimension(640,960));
		c.setLayout(new BorderLayout());
		
		c.add(scrollPane,"South");
		c.add(canvas,"North");		
		
		pack();

		this.setVisible(true);
		
		// The canvas carries the key listener and can take focus, which the text area cannot, so
		// it receives the first key events.
		canvas.requestFocus();		
	}

    @Override public void keyPressed(KeyEvent event){ // handle special keys (Ctrl+C, arrows, Esc, Enter)
    	// Each press starts with no extended code, so only this press's special key counts below.
    	extKeyCodeIsReady=false;
    	extKeyCode=0;
		int keyCode=event.getKeyCode();
		String keyTextStr=KeyEvent.getKeyText(keyCode);
		if(keyCode==KeyEvent.VK_CONTROL){
			controlKeyPressed=true;
		}
		// Ctrl+C quits from either mode. Once quit sets the state to QUITED, the rest of this call
		// takes the shell branch below.
		if(controlKeyPressed&&keyCode==KeyEvent.VK_C){
			quit("ctrlc");

		}
		// Debug session active.
		if((simulator.state&simulator.QUITED)==0){
			if(keyCode==KeyEvent.VK_UP){
				// Up, Left, Down, Right and Esc map to 0x8000, 0x8100, 0x8200, 0x8300 and 0xFF00.
				// The low byte is zero, so a character code can be ORed in without clashing.
				extKeyCode=0x8000;
				extKeyCodeIsReady=true;
			}
			if(keyCode==KeyEvent.VK_LEFT){
				extKeyCode=0x8100;
				extKeyCodeIsReady=true;
			}
			if(keyCode==KeyEvent.VK_DOWN){
				extKeyCode=0x8200;
				extKeyCodeIsReady=true;
			}
			if(keyCode==KeyEvent.VK_RIGHT){
				extKeyCode=0x8300;
				extKeyCodeIsReady=true;
			}
			if(keyCode==KeyEvent.VK_ESCAPE){
				extKeyCode=0xFF00;
				extKeyCodeIsReady=true;
			}
			//Handle Ext. Interrupt
			boolean extIntEnable=false;
			if(extKeyCodeIsReady){
				this.keyCode=extKeyCode;
				extIntEnable=true;
			}
			else if(c2iIsReady){
				// extKeyCode is 0 on this path, so the delivered code is just the last typed
				// character.
				this.keyCode=extKeyCode|c2i;
				extIntEnable=true;
			}
			pleaseGoToInterruptServiceRoutine=false;
			// The key code goes to a0 only when interrupts are enabled and state bits STOPPED and
			// INTERRUPTING are clear. c2i and extKeyCode are then consumed, so the same key is not
			// delivered twice.
			if(extIntEnable&&
					(simulator.state&simulator.STOPPED)==0&&simulator.interruptEnabled&&
					(simulator.state&simulator.INTERRUPTING)==0){
				cpu.reg[10]=this.keyCode; // cpu.reg[10]=a0
				simulator.updateRegList(10);
				c2i=0;
				extKeyCode=0;
				pleaseGoToInterruptServiceRoutine=true;					
			}						
			// Syscall type 7 waits for a special key. It finishes only while WAITINPUT is set.
			// The key code goes to a0, WAITINPUT is cleared, and execution resumes with go() if
			// GOTOABORT was set.
			if(simulator.sysCallType==7&&extKeyCodeIsReady&&(simulator.state&simulator.WAITINPUT)!=0){
				cpu.reg[10]=this.extKeyCode;				
				simulator.updateRegList(10);
				append(keyTextStr+"\ndebug> ");
				simulator.state&=~simulator.WAITINPUT;
				simulator.focusList();
				if ((simulator.state&simulator.GOTOABORT)!=0){
					simulator.state&=~simulator.GOTOABORT;
					simulator.go();
				}
				else{
					simulator.focusList();
					simulator.enableButtons();					
				}
			}
			else if(simulator.interruptEnabled==false&&
					(simulator.state&simulator.GOTO)==0){
				if(keyCode==KeyEvent.VK_UP){
					rivasm.list.setSelectedIndex(rivasm.list.getSelectedIndex()-1);
							// The list scrolls only when the new selection is at or past the first
							// or last visible row.
							if (rivasm.list.getSelectedIndex() <= rivasm.list.getFirstVisibleIndex() ||
								rivasm.list.getSelectedIndex() >= rivasm.list.getLastVisibleIndex())
							{
								rivasm.list.ensureIndexIsVisible(rivasm.list.getSelectedIndex());
							}					
				}
				if(keyCode==KeyEvent.VK_DOWN){
					rivasm.list.setSelectedIndex(rivasm.list.getSelectedIndex()+1);
							if (rivasm.list.getSelectedIndex() <= rivasm.list.getFirstVisibleIndex() ||
								rivasm.list.getSelectedIndex() >= rivasm.list.getLastVisibleIndex())
							{
								rivasm.list.ensureIndexIsVisible(rivasm.list.getSelectedIndex());
							}					
				}
				// Left or Right on an empty line types "run" or "quit". Enter then submits it
				// through keyTyped, since str is no longer empty.
				if(keyCode==KeyEvent.VK_LEFT&&str.length()==0){
					str="run";
					append(str);
				}				
				if(keyCode==KeyEvent.VK_RIGHT&&str.length()==0){
					str="quit";
					append(str);
				}
			}
			// Enter on an empty line shows help when STOPPED is set, continues with go() when
			// BREAKSET is set, and otherwise single-steps.
			if(keyCode==KeyEvent.VK_ENTER&&str.length()==0){
				if((simulator.state&simulator.STOPPED)!=0){
					append("\n    step\n    run\n    restart\n    ascii 0x<address>\n    quit\ndebug> ");
				}
				else if((simulator.state&simulator.BREAKSET)!=0){
					simulator.go();
				}
				else
					simulator.step();
			}
		}
		else{
			// Shell active. Up or Down on an empty line recalls the last shell command.
			if(keyCode==KeyEvent.VK_UP||keyCode==KeyEvent.VK_DOWN)
				if(str.length()==0){
					str=preCommdStr;
					append(str);
				}
			// Enter on an empty shell line prints usage. A non-empty line is left to keyTyped,
			// because this check fails when str has text.
			if(keyCode==KeyEvent.VK_ENTER&&str.length()==0){
				help("rivasm \n");
			}						
		}
    	
    }
    
    /**
     * Prints the shell usage after the given prefix, ending with a fresh shell prompt.
     */
    public void help(String prompt){
		append(prompt+
				"Usage: rivasm file\n"+
				"  ex., rivasm matrix.s\n"+
				"    file:\n"+
				"      hanoi.s, matrix.s, fibonacci.s, triangle.s, mul_div_rem.s, sqrt.s\n"+
				"      subroutine_mul.s, subroutine_mulhu.s, subroutine_mulh.s, subroutine_mulhsu.s,\n"+
				"      subroutine_divu_remu.s, subroutine_div_rem.s, pointer.s, euclid_gcd.s\n"+
				"You can edit your own program in the Program Editor Window, and click Assemble button.\n"+
				"[rivasm]$ ");		
    }
    

    /**
     * Clears the Ctrl flag, so Ctrl+C is detected only while Ctrl is held.
     */
    @Override public void keyReleased(KeyEvent event){
		int keyCode=event.getKeyCode();
		if(keyCode==KeyEvent.VK_CONTROL)
			controlKeyPressed=false;		
    }

    @Override public void keyTyped(KeyEvent event) { // typed characters; special keys are handled in keyPressed
    	// While Ctrl is held, typed characters are dropped, so Ctrl+C never adds a character to
    	// the line.
    	if(controlKeyPressed==false){
	    	c2iIsReady=false;
	        c2i=0;  	
	    	c=event.getKeyChar();
	        c2i=c;
	    	c2iIsReady=true;
	    	// Syscall types 6 and 7 ignore typed characters here, and type 7 is served by
	    	// keyPressed.
	    	switch(simulator.sysCallType){
	    	case 6:
	    	case 7:
	    		break;
	    	// Syscall type 1 returns the character in a0 at once, without waiting for Enter, and
	    	// echoes it after the prompt.
	    	case 1:
	    		cpu.reg[10]=c2i;
	    		simulator.updateRegList(10);
	    		append(Character.toString((char)c2i)+"\ndebug> ");
				simulator.state&=~simulator.WAITINPUT;
				simulator.focusList();
				if ((simulator.state&simulator.GOTOABORT)!=0){
					simulator.state&=~simulator.GOTOABORT;
					simulator.go();
				}
				else{
					simulator.focusList();
					simulator.enableButtons();					
				}
	    		break;
	    	default:
		        // Any other syscall type gets plain line editing into str.
		        switch(c){    			
		    	case '\n': // enter key
		    		// Empty lines do nothing here, because keyPressed already handled them.
		    		if(str.length()>0){
		    			append("\n");
		    			strLine=str;
		    			// The line is saved for recall in whichever mode is active when Enter is
		    			// pressed.
		    			if((simulator.state&simulator.QUITED)!=0)
		    				preCommdStr=strLine;
		    			else
		    				preDebugStr=strLine;
		    			// str is cleared before processing, so the next prompt starts with an
		    			// empty line even if processStrLine calls quit.
		    			str="";
		    			processStrLine(strLine);
		    		}
		    		break;
		    	// Backspace trims str and sends "\b" to append, which deletes the last transcript
		    	// character. On an empty line nothing happens, so the prompt cannot be erased.
		    	case 8:     // backspace key
		    		int len=str.length();
		    		if(len>0){
			    		str=str.substring(0, len-1);
			    		append(String.valueOf(c));	    			
		    		}
		    		break;
		    	case 127:   // delete key
		    		break;
		    	default:
		    		// Characters are not added while interrupts are enabled, while a print is in
		    		// progress, or when they are control codes below space.
		    		if(simulator.interruptEnabled||simulator.printfing||c<' ')
		    			break;
		    		s=String.valueOf(c);
		    		str=str.concat(s);
		    		append(s);
		    	}
	    	}
    	}    	
    }
    /**
     * Dumps 64 bytes at a 0x-prefixed address as four rows. Each row shows four words in hex, then
     * their bytes as text with non-printables shown as '.'.
     */
    public void displayAscii(String strAddress){
    	int address=0;
    	String str="";
    	String str1="";
    	String str2="";
    	if(strAddress.indexOf('0')==0&&strAddress.indexOf('x')==1){
    		address=myInteger.parseInt(strAddress.substring(2),16);
    		// Rounds the byte address down to a 16-byte row and turns it into a word index. For
    		// example, 0x1234 >> 4 is 0x123, and << 2 gives 0x48C, the word at byte 0x1230.
    		address=(address>>4)<<2;
    		if(address>=0&&address < cpu.datamemSize>>2){  // address counts words, cpu.datamemSize counts bytes
    			for(int j=0;j<4;j++){
    				int c=0;
    				str="";
    				str1="";
    				for(int i=0;i<4;i++){
    					// The word index is shifted back to a byte address for each read.
    					c=simulator.datamemRead((address+j*4+i)<<2,4);
    					for(int k=0;k<4;k++){
    						// Bytes are taken low byte first, so the text column shows memory in
    						// ascending byte order.
    						char temp=(char)((c>>(k<<3))&0xff);
    						if(temp<' '||temp>'~')
    							str=str.concat(".");
    						else
    							str=str.concat(String.valueOf(temp));
    		    		}
    					str1=str1.concat(String.format("%08x ",c));
    				}
	    			str1=str1.concat(" "+str+"\n");
	    			// Addition binds tighter than shift, so this is (address+j*4)<<2, the row's
	    			// byte address. Rows for 0x1234 are labelled 0x00001230, 0x00001240,
	    			// 0x00001250 and 0x00001260.
	    			str2=String.format("0x%08x: ",address+j*4<<2);
	    			append(str2+str1);	    			
    			}
    		}
    		else
    			append("Data access out of bound address violation\n");
    	}
    	else
    		append("use: ascii 0x<address>\n");
    	
    }
    public void processStrLine(String strLine){
    	int returnData=0;
    	int addr=0;
    	String writeStr="";
    	boolean writeDataMemoryIsReady=true;
    	// a1 (register 11) holds the data-memory address that receives the parsed input.
    	int address=cpu.reg[11];
    	int len=strLine.length();
    	int radix=10;
    	if((simulator.state&simulator.QUITED)==0){
        	// An input syscall is waiting. a0 holds the address of the format string that says how
        	// to parse the line.
        	if((simulator.state&simulator.WAITINPUT)!=0){
        		addr=cpu.reg[10];
        		boolean stringEndReachEnd=false;
        		// read the NUL-terminated format string pointed to by a0
        		while(stringEndReachEnd==false){
            		returnData=simulator.datamemRead(addr,4);
            		addr+=4;
            		for(int i=0;i<4;i++){
            			char ch=(char)((returnData>>(i<<3))&0xff);
            			if(ch=='\0')
            				stringEndReachEnd=true;
            			else
            				writeStr=writeStr.concat(String.valueOf(ch));            			
            		}
        		}
        		// Only the first % conversion is used. If there is none, or % is the last
        		// character, nothing is written, but the wait still ends below.
        		int pos=writeStr.indexOf("%");
        		if(pos!=-1&&pos+1<writeStr.length()){
            		switch(writeStr.charAt(pos+1)){
        			case 'd':
        			case 'i':
        			case 'u':
        				try{
        					// On a parse error nothing is written and WAITINPUT stays set, so the
        					// next line entered is parsed again.
        					returnData=myInteger.parseInt(strLine,radix);
        				}
        				catch(NumberFormatException e){
        					writeDataMemoryIsReady=false;
        					rivasm.console.setVisible(true);
        					append(strLine+": bad number format\ndebug> Input an integer: ");
        				}
        				if(writeDataMemoryIsReady)
            				simulator.datamemWrite(address,returnData);
            			break;
        			// Packs the text four characters per word, the first character in the highest
        			// byte. For "abcde", the first word holds a,b,c,d from high to low, and the
        			// second holds e in its top byte with zeros below.
        			case 's':
            			returnData=0;
            			addr=address;
            			int j=0;
            			while(j<len){
                			char ch=strLine.charAt(j++);
                			returnData=(returnData<<8)+ch;
                			if(j%4==0){
                    			simulator.datamemWrite(addr,returnData);
                				addr+=4;
                    			returnData=0;
                			}
                		}
                		if(j%4!=0){
                			simulator.datamemWrite(addr,returnData<<((4-(j%4))<<3));
                			addr+=4;
                		}
            			break;
        			// Hex input is accepted with or without a leading "0x".
        			case 'x':
        				try{
	        				if(strLine.indexOf('0')==0&&strLine.indexOf('x')==1){
	                    		returnData=myInteger.parseInt(strLine.substring(2),16);
	        				}
	        				else{
	        					returnData=myInteger.parseInt(strLine,16);	        				
	        				}
        				}
        				catch(NumberFormatException e){
        					writeDataMemoryIsReady=false;
        					rivasm.console.setVisible(true);
        					append(strLine+": bad number format\ndebug> Input an integer: ");
        				}
        				if(writeDataMemoryIsReady)
            				simulator.datamemWrite(address,returnData);
            			break;
            		}
    				// After a good value, WAITINPUT is cleared and execution resumes with go() if
    				// GOTOABORT was set. Otherwise the buttons are enabled again.
    				if(writeDataMemoryIsReady){
	            		append("debug> ");
						simulator.state&=~simulator.WAITINPUT;
						simulator.focusList();
						if ((simulator.state&simulator.GOTOABORT)!=0){
							simulator.state&=~simulator.GOTOABORT;
							simulator.go();
						}
						else{
							simulator.focusList();
							simulator.enableButtons();					
						}            		
    				}
        		}

        	}
        	else{
        		// The command ends at the first space. A line that starts with a space is trimmed
        		// and taken whole as the command.
        		int index=strLine.indexOf(' ');
        		String command="";
        		if(index>0){
        			command=strLine.substring(0,index).trim();
        			strLine=strLine.substring(index).trim();
        		}
        		else
        			command=strLine.trim();
        		if(command.equals("ascii")){
        			displayAscii(strLine);
        			append("debug> ");
        		}
        		else if(command.equals("run")){
        			append("debug> ");
            		// If STOPPED is set, "run" first reloads the program and restarts it.
            		if((simulator.state&simulator.STOPPED)!=0){
                		// Resetting to NORMAL clears STOPPED before the program is reloaded and
                		// restarted.
                		simulator.state=simulator.NORMAL;
            			mycanvas.init();
            			canvas.redraw();
            			simulator.clear();
        	    		assemble.loadFile();
        	    		simulator.restart();        			
            		}
            		// The breakpoint is set one word before the code start, and BREAKSET
            		// marks running.
            		simulator.breakPoint=assemble.codeStartAddr-4;
            		simulator.state|=simulator.BREAKSET;
            		simulator.go();
        		}
            	else if(command.equals("restart")){
            		append("debug> ");
            		simulator.state=simulator.NORMAL;
        			mycanvas.init();
        			canvas.redraw();
            		simulator.clear();
        	    	assemble.loadFile();
        	    	simulator.restart();
            	}
        		else if(command.equals("step")){
        			append("debug> ");
            		// A stopped program is reloaded first, so the step runs from the start.
            		if((simulator.state&simulator.STOPPED)!=0){ // restart()
            			mycanvas.init();
            			canvas.redraw();
            			simulator.clear();
        	    		assemble.loadFile();
        	    		simulator.restart();
        			}
        			simulator.step();
          		}
        		else if(command.equals("quit")){
        	    	quit("");
        		}
        		else if(command.equals("stop")){
        			// The state is forced to exactly STOPPED, so every other bit is cleared,
        			// including the run bit.
        			simulator.state=simulator.STOPPED;
        			simulator.enableButtons();
        			append("stopped\ndebug> ");
        			// Interrupts are switched off, so later keys no longer reach a0 as interrupts.
        			simulator.interruptEnabled=false;
        		}
            	else{
            		// Any unknown command prints the list of debugger commands.
            		append("    step\n    run\n    restart\n    ascii 0x<address>\n    quit\ndebug> ");
            	}
        		
        		
        		
        	}
    	}
    	else{  // outside debug mode
        	// Shell command, split at the first space like the debug commands.
        	int index=strLine.indexOf(' ');
    		String command="";
    		if(index!=-1){
    			command=strLine.substring(0,index).trim();
    			strLine=strLine.substring(index).trim();
    		}
    		else
    			command=strLine.trim();
    		// across the editBuffer variables
    		editBuffer.searchPattern="";
    		editBuffer.searchfield.setText("");
    		
    		editBuffer.numLines=0;  // text lines
    		editBuffer.currentLineNumber=1;  // current lien number
    		editBuffer.insert=true; // standard line insertion method

    		editBuffer.controlKeyPressing=false; // Prevent control sequnce key
    		editBuffer.searchMode=false; // 1. go to search mode ?

    		editBuffer.searchCharRemoved=false;

    		editBuffer.continueSearch=false; // 2. [Ctrl+S] to increase search position to continue search
    		editBuffer.isFirstCtrlS=false; // 3. clean isFirstCtrlS[start up]
    		editBuffer.previousIsFirstCtrlS=false;// 4. clean previousIsFirstCtrlS[start up]
			// Each shell command resets the editor's search and line state before the command
			// runs.
			editBuffer.preSearchFoundPos=0; // 5. found position
			editBuffer.preSearchLength=0;   // 6. found length of search patter
			editBuffer.reachLast=false; // cume to search end

    		// The argument must match a sample name exactly. Anything else leaves theCommand at 0,
    		// which prints usage.
    		if(command.equals("rivasm")){
    			theCommand=0;
    			if(strLine.equals("matrix.s"))
    				theCommand=_MATRIX;
    			if(strLine.equals("hanoi.s"))
    				theCommand=_HANOI;
    			if(strLine.equals("fibonacci.s"))
    				theCommand=_FIBONACCI;
    			if(strLine.equals("triangle.s"))
    				theCommand=_TRIANGLE;
    			if(strLine.equals("mul_div_rem.s"))
    				theCommand=_MUL_DIV_REM;
    			if(strLine.equals("sqrt.s"))
    				theCommand=_SQRT;
    			
    			if(strLine.equals("subroutine_mul.s"))
    				theCommand=_SUBROUTINE_MUL;
    			if(strLine.equals("subroutine_mulhu.s"))
    				theCommand=_SUBROUTINE_MULHU;
    			if(strLine.equals("subroutine_mulh.s"))
    				theCommand=_SUBROUTINE_MULH;
    			if(strLine.equals("subroutine_mulhsu.s"))
    				theCommand=_SUBROUTINE_MULHSU;

    			if(strLine.equals("subroutine_divu_remu.s"))
    				theCommand=_SUBROUTINE_DIVU_REMU;
    			if(strLine.equals("subroutine_div_rem.s"))
    				theCommand=_SUBROUTINE_DIV_REM;
    			if(strLine.equals("pointer.s"))
    				theCommand=_POINTER;
    			if(strLine.equals("euclid_gcd.s"))
    				theCommand=_EUCLID_GCD;
    			
    			switch(theCommand){
    			// Every sample case does the same steps: highlight the listing selection, clear
    			// the canvas and simulator, put the sample source in the editor with the caret at
    			// the top, reload, restart, and print the debug prompt.
    			case _MATRIX:
    	    		rivasm.list.setSelectionBackground(Color.blue);
    	    		rivasm.list.setSelectionForeground(Color.white);
    	           	mycanvas.init();
    	        	canvas.redraw();
    	    		simulator.clear();
    				editBuffer.textpane.setText(sourceCode.matrix);
    	    		editBuffer.textpane.setCaretPosition(0);
    	    		
    	    		assemble.loadFile(); // Re-load even if not assebmling
    	    		simulator.restart();
    	    		append("debug> ");
    				break;
    			case _HANOI:
    				rivasm.list.setSelectionBackground(Color.blue);
    				rivasm.list.setSelectionForeground(Color.white);			
    	           	mycanvas.init();
    	        	canvas.redraw();
    	    		simulator.clear();
    				editBuffer.textpane.setText(sourceCode.hanoi);
    	    		editBuffer.textpane.setCaretPosition(0);

    	    		assemble.loadFile(); // Re-load even if not assebmling
    	    		simulator.restart();
    	    		append("debug> "); 				
    				break;
    			case _FIBONACCI:
    				rivasm.list.setSelectionBackground(Color.blue);
    				rivasm.list.setSelectionForeground(Color.white);			
    	           	mycanvas.init();
    	        	canvas.redraw();
    	    		simulator.clear();
    				editBuffer.textpane.setText(sourceCode.fibonacci);
    	    		editBuffer.textpane.setCaretPosition(0);

    	    		assemble.loadFile(); // Re-load even if not assebmling
    	    		simulator.restart();
    	    		append("debug> ");
    				break;    			
    			case _TRIANGLE:
    				rivasm.list.setSelectionBackground(Color.blue);
    				rivasm.list.setSelectionForeground(Color.white);			
    	           	mycanvas.init();
    	        	canvas.redraw();
    	    		simulator.clear();
    				editBuffer.textpane.setText(sourceCode.triangle);
    	    		editBuffer.textpane.setCaretPosition(0);

    	    		assemble.loadFile(); // Re-load even if not assebmling
    	    		simulator.restart();
    	    		append("debug> ");
    				break;    			
    			case _MUL_DIV_REM:
    				rivasm.list.setSelectionBackground(Color.blue);
    				rivasm.list.setSelectionForeground(Color.white);			
    	           	mycanvas.init();
    	        	canvas.redraw();
    	    		simulator.clear();
    				editBuffer.textpane.setText(sourceCode.mul_div_rem);
    	    		editBuffer.textpane.setCaretPosition(0);

    	    		assemble.loadFile(); // Re-load even if not assebmling
    	    		simulator.restart();
    	    		append("debug> ");
    				break;    			   			
    			case _SQRT:
    				rivasm.list.setSelectionBackground(Color.blue);
    				rivasm.list.setSelectionForeground(Color.white);			
    	           	mycanvas.init();
    	        	canvas.redraw();
    	    		simulator.clear();
    				editBuffer.textpane.setText(sourceCode.sqrt);
    	    		editBuffer.textpane.setCaretPosition(0);

    	    		assemble.loadFile(); // Re-load even if not assebmling
    	    		simulator.restart();
    	    		append("debug> ");
    				break;    			   			

    			case _SUBROUTINE_MUL:
    				rivasm.list.setSelectionBackground(Color.blue);
    				rivasm.list.setSelectionForeground(Color.white);			
    	           	mycanvas.init();
    	        	canvas.redraw();
    	    		simulator.clear();
    				editBuffer.textpane.setText(sourceCode.subroutine_mul);
    	    		editBuffer.textpane.setCaretPosition(0);

    	    		assemble.loadFile(); // Re-load even if not assebmling
    	    		simulator.restart();
    	    		append("debug> ");
    				break;   
    			case _SUBROUTINE_MULHU:
    				rivasm.list.setSelectionBackground(Color.blue);
    				rivasm.list.setSelectionForeground(Color.white);			
    	           	mycanvas.init();
    	        	canvas.redraw();
    	    		simulator.clear();
    				editBuffer.textpane.setText(sourceCode.subroutine_mulhu);
    	    		editBuffer.textpane.setCaretPosition(0);

    	    		assemble.loadFile(); // Re-load even if not assebmling
    	    		simulator.restart();
    	    		append("debug> ");
    				break; 					
    			case _SUBROUTINE_MULH:
    				rivasm.list.setSelectionBackground(Color.blue);
    				rivasm.list.setSelectionForeground(Color.white);			
    	           	mycanvas.init();
    	        	canvas.redraw();
    	    		simulator.clear();
    				editBuffer.textpane.setText(sourceCode.subroutine_mulh);
    	    		editBuffer.textpane.setCaretPosition(0);

    	    		assemble.loadFile(); // Re-load even if not assebmling
    	    		simulator.restart();
    	    		append("debug> ");
    				break; 					
    			case _SUBROUTINE_MULHSU:
    				rivasm.list.setSelectionBackground(Color.blue);
    				rivasm.list.setSelectionForeground(Color.white);			
    	           	mycanvas.init();
    	        	canvas.redraw();
    	    		simulator.clear();
    				editBuffer.textpane.setText(sourceCode.subroutine_mulhsu);
    	    		editBuffer.textpane.setCaretPosition(0);

    	    		assemble.loadFile(); // Re-load even if not assebmling
    	    		simulator.restart();
    	    		append("debug> ");
    				break; 					

    			case _SUBROUTINE_DIVU_REMU:
    				rivasm.list.setSelectionBackground(Color.blue);
    				rivasm.list.setSelectionForeground(Color.white);			
    	           	mycanvas.init();
    	        	canvas.redraw();
    	    		simulator.clear();
    				editBuffer.textpane.setText(sourceCode.subroutine_divu_remu);
    	    		editBuffer.textpane.setCaretPosition(0);

    	    		assemble.loadFile(); // Re-load even if not assebmling
    	    		simulator.restart();
    	    		append("debug> ");
    				break;   

    			case _SUBROUTINE_DIV_REM:
    				rivasm.list.setSelectionBackground(Color.blue);
    				rivasm.list.setSelectionForeground(Color.white);			
    	           	mycanvas.init();
    	        	canvas.redraw();
    	    		simulator.clear();
    				editBuffer.textpane.setText(sourceCode.subroutine_div_rem);
    	    		editBuffer.textpane.setCaretPosition(0);

    	    		assemble.loadFile(); // Re-load even if not assebmling
    	    		simulator.restart();
    	    		append("debug> ");
    				break; 					

    			case _POINTER:
    				rivasm.list.setSelectionBackground(Color.blue);
    				rivasm.list.setSelectionForeground(Color.white);			
    	           	mycanvas.init();
    	        	canvas.redraw();
    	    		simulator.clear();
    				editBuffer.textpane.setText(sourceCode.pointer);
    	    		editBuffer.textpane.setCaretPosition(0);

    	    		assemble.loadFile(); // Re-load even if not assebmling
    	    		simulator.restart();
    	    		append("debug> ");
    				break; 			
					
    			// Same steps as the other sample cases, with the GCD source.
    			case _EUCLID_GCD:
    				rivasm.list.setSelectionBackground(Color.blue);
    				rivasm.list.setSelectionForeground(Color.white);			
    	           	mycanvas.init();
    	        	canvas.redraw();
    	    		simulator.clear();
    				editBuffer.textpane.setText(sourceCode.euclid_gcd);
    	    		editBuffer.textpane.setCaretPosition(0);

    	    		assemble.loadFile(); // Re-load even if not assebmling
    	    		simulator.restart();
    	    		append("debug> ");
    				break; 			

    			// Unknown file name.
    			default:
    				help("");
    				break;
    			}
    		}
    		else{
        		// Any command other than rivasm prints usage.
        		help("");
            }    		
    	}    	
    }
    /**
     * Adds text to the transcript by rewriting the whole text area, so each call costs time in
     * proportion to everything shown so far.
     */
    public void append(String charStr){
	    displayText=output.getText();
	    int len=displayText.length();
	    // With fewer than 3 characters shown, nothing is added and a diagnostic goes to standard
	    // output instead.
	    if(len<3){
		    System.out.println("\noutput.length = "+len+", why??????????????????????????????????????????????????????????\n");
	    }
	    else{
			// A lone "\b" deletes the last character. This is how backspace removes its echo.
			if(charStr.length()==1&&charStr.equals("\b"))
				displayText=displayText.substring(0,len-1);
			else
				displayText=displayText+charStr;

			output.setOpaque(true);
	        output.setBackground(Color.black);
	        output.setText(displayText);
	        
	        // The caret is moved after the newest text, so output always continues at the end.
	        output.setCaretPosition(output.getText().length());
	    }
    }
    /**
     * Returns to the shell. The state is exactly QUITED. The line buffer, editor, assembler tables
     * and canvas are cleared, and the shell prompt is printed.
     */
    public void quit(String param){
		simulator.state=simulator.QUITED;
		simulator.enableButtons();
		editBuffer.searchPattern="";
		editBuffer.textpane.setText("");
		str="";
		// Ctrl+C can arrive mid-line, so it starts the prompt on a new line. The Enter path has
		// already written its newline in keyTyped.
		if(param.equals("ctrlc"))
			append("\n[rivasm]$ ");
		else
			append("[rivasm]$ ");
		
		// Clears the listing, register, memory, symbol and address models, so no program state is
		// left after quitting.
		assemble.model.clear();
		assemble.regmodel.clear();
		assemble.memmodel.clear();
		assemble.symbolTable.clear();
		assemble.addressTable.clear();
		mycanvas.init();
		canvas.redraw();
		
    }
	/**
	 * Empty window handlers are present only because the interfaces require them.
	 */
	@Override
	public void windowClosing(WindowEvent event) {
		
	}
	@Override
	public void windowClosed(WindowEvent event) {
		
	}
	@Override
	public void windowOpened(WindowEvent event) {
		
	}
	@Override
	public void windowIconified(WindowEvent event) {
		
	}
	@Override
	public void windowDeiconified(WindowEvent event) {
		
	}
	@Override
	public void windowActivated(WindowEvent event) {
		// On activation the caret moves to the end of the text and is shown again. On deactivation
		// it is hidden.
		int n = output.getDocument().getLength();
		output.setCaretPosition( n );
		output.getCaret().setVisible(true);		
	}
	@Override
	public void windowDeactivated(WindowEvent event) {
		output.getCaret().setVisible(false);
	}
	@Override
	public void windowGainedFocus(WindowEvent event) {
	}
	@Override
	public void windowLostFocus(WindowEvent event) {
	}
	@Override
	public void windowStateChanged(WindowEvent event) {
		
	}
	@Override
	public void mousePressed(MouseEvent event) {
		// Mouse presses, releases and clicks on the text area put the caret back at the end, so a
		// click cannot move where new output goes.
		int n = output.getDocument().getLength();
		output.setCaretPosition( n );
	}
	@Override
	public void mouseReleased(MouseEvent event) {
		int n = output.getDocument().getLength();
		output.setCaretPosition( n );		
	}
	@Override
	public void mouseEntered(MouseEvent event) {
		
	}
	@Override
	public void mouseExited(MouseEvent event) {
		
	}
	@Override
	public void mouseClicked(MouseEvent event){
		int n = output.getDocument().getLength();
		output.setCaretPosition( n );
	}
}
