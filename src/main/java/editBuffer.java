/*
 * Provides the assembly source editor window: a styled text pane with a line-number gutter, a
 * hidden search field, and buttons for opening, saving and assembling source and for showing the
 * instruction and sample windows. Each typed key and each mouse entry schedules setHighlight
 * through invokeSetHighlight, which recolours the whole text in layers: data colour, code
 * sections, instruction keywords, directives, comments, then search matches. Ctrl+S enters search
 * mode, where typed characters build searchPattern and a repeated Ctrl+S moves the focused match
 * forward. Arrow keys or a mouse press leave search mode. Assemble copies the pane text into
 * sourceCode.sampleCode before calling assemble.loadFile.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;

// Classe per la lettura, la scrittura
// e la includono le varie funzionalita' del settore codici sorgenti

public class editBuffer extends JFrame implements ActionListener, KeyListener, MouseListener {
	
	  /**
	   * Editable source pane; being static, it is shared by every editBuffer instance and replaced
	   * by each constructor call.
	   */
	  public static JTextPane textpane; 
	  /**
	   * Read-only gutter holding the numbers 1 to 2999; as the scroll pane's row header it scrolls
	   * vertically with the text.
	   */
	  public static JTextPane numpane;
	  /**
	   * Has zero preferred size, so it takes keyboard focus during a search without showing; typed
	   * search characters land here instead of in the source text.
	   */
	  public static JTextField searchfield;	  
	public static instFormat instFormat;
	public static loadProgram loadProgram;
	  /**
	   * Accumulates the characters typed in search mode; while empty, setHighlight paints no
	   * search matches.
	   */
	  public static String searchPattern = "";
	  // Gestione dei bottoni nella browser interfaccia utente
	JButton b_open;
	JButton b_asm;
    JButton b_save;
    JButton b_inst;
    JButton b_load;
    JPanel b_panel;
    JScrollPane scrollpane;
    // Stili per i vari elementi: colori del documento, normali, informazione,  etc
	StyledDocument doc; 
	StyledDocument numdoc;
	SimpleAttributeSet attrCode;
	SimpleAttributeSet attrData;
	SimpleAttributeSet attrComm;
	SimpleAttributeSet attrInst;
	SimpleAttributeSet attrDire;
	SimpleAttributeSet numStyle;
	SimpleAttributeSet attrSearch;
	SimpleAttributeSet attrFocus;
	// File chooser
	JFileChooser chooser;
	
	// Vari flag e indici per identificare un numero di linea, ricerca di char, elaborazione file, menu di file etc
   	public static int caretPosition=0;
	public static int caretReturn;
	/**
	 * Snapshot of the pane text taken at the start of setHighlight; every offset found there is
	 * measured against it.
	 */
	String text;
	String textrest;
	public static int numLines=0;
	public static int currentLineNumber=1;
	public static boolean insert=true;
	public static boolean controlKeyPressing=false;
	public static boolean searchMode=false; // Quando cerchiamo un carattere e' true, quando non lo e' e' false
	/**
	 * Offset from which the next focused match is chosen; set to the caret on each Ctrl+S and
	 * moved onto the match that setHighlight focuses.
	 */
	int searchStartPosition;
	/**
	 * Only sc is set here, holding the last character typed.
	 */
	char  p3char, p2char, p1char, sc;
	/**
	 * Becomes true once a setHighlight pass has picked its focused match, so later matches in the
	 * same pass are not picked; each typed key clears it.
	 */
	boolean went;
	public static boolean searchCharRemoved=false;
	/**
	 * When true, the focused match must start strictly after searchStartPosition; when false, a
	 * match starting exactly there also qualifies.
	 */
	public static boolean continueSearch=false;
	public static boolean isFirstCtrlS = false;
	public static boolean previousIsFirstCtrlS = false;
	public static int preSearchFoundPos=0;
	public static int preSearchLength=0;
	/**
	 * Set when the search position has passed the last match, so the next highlight pass wraps to
	 * the first match.
	 */
	public static boolean reachLast=false;
	public static boolean cancelSelection=false;

	// Istruzioni da evidenziare nel codice sorgente
	public static final String[] keywords = {"\tauipc\t","\tlui\t","\tjal\t",	"\tjalr\t", "\tbeq\t",	"\tbne\t",
	"\tblt\t","\tbge\t","\tbltu\t","\tbgeu\t",	"\tlb\t", "\tlh\t",	"\tlw\t", "\tlbu\t","\tlhu\t","\tsb\t", "\tsh\t",	"\tsw\t",
	"\taddi\t", "\tslti\t",	"\tsltiu\t",	"\txori\t",	"\tori\t",	"\tandi\t",	"\tslli\t",	"\tsrli\t",	"\tsrai\t",
	"\tadd\t",	"\tsub\t", "\tsll\t",	"\tslt\t",	"\tsltu\t",	"\txor\t",	"\tsrl\t", "\tsra\t",	"\tor\t",	"\tand\t",
	"\tnop\t",	"\tmv\t",	"\tnot\t",	"\tcall\t",	"\tret\t",	"\tjr\t",	"\tj\t",	"\tli\t",	"\tla\t",	"\tneg\t",
	"\tbgez\t", "\tbgtz\t", "\tbeqz\t", "\tbnez\t", "\tblez\t", "\tbltz\t", "\tbgt\t", "\tble\t", "\tbgtu\t", "\tbleu\t",
	"\tsgtz\t", "\tseqz\t", "\tsnez\t", "\tsltz\t", "\tmul\t",	"\tdiv\t", "\tdivu\t",	"\trem\t", "\tremu\t", "\tmulhu\t",
	"\tmulh\t", "\tmulhsu\t", "\tcsrr\t", "\tcsrw\t", "\tflw\t",	"\tfsw\t", "\tfadd.s\t", "\tfsub.s\t", "\tfmul.s\t", "\tfdiv.s\t",
	"\tfsqrt.s\t", "\tauipc ",	"\tlui ",	"\tjal ",	"\tjalr ", "\tbeq ",	"\tbne ",	"\tblt ",	"\tbge ",	"\tbltu ",	"\tbgeu ",
	"\tlb ",	"\tlh ", "\tlw ", "\tlbu ", "\tlhu ",	"\tsb ", "\tsh ", "\tsw ", "\taddi ", "\tslti ",	"\tsltiu ",
	"\txori ", "\tori ",	"\tandi ", "\tslli ", "\tsrli ", "\tsrai ", "\tadd ",	"\tsub ",	"\tsll ",	"\tslt ", "\tsltu ",
	"\txor ",	"\tsrl ",	"\tsra ", "\tor ", "\tand ",	"\tnop ",	"\tmv ", "\tnot ", "\tcall ", "\tret ",	"\tjr ",	"\tj ",
	"\tli ",	"\tla ",	"\tneg ", "\tbgez ", "\tbgtz ", "\tbeqz ", "\tbnez ", "\tblez ", "\tbltz ", "\tbgt ", "\tble ",
	"\tbgtu ", "\tbleu ", "\tsgtz ",	"\tseqz ",	"\tsnez ", "\tsltz ", "\tmul ",	"\tdiv ",	"\tdivu ", "\trem ", "\tremu ",
	"\tmulhu ", "\tmulh ", "\tmulhsu ",	"\tcsrr ",	"\tcsrw ", "\tflw ",	"\tfsw ", "\tfadd.s ",	"\tfsub.s ", "\tfmul.s ",
	"\tfdiv.s ",	"\tfsqrt.s ", " auipc\t",	" lui\t",	" jal\t",	" jalr\t", " beq\t", " bne\t",	" blt\t", " bge\t", " bltu\t",
	" bgeu\t", " lb\t",	" lh\t",	" lw\t",	" lbu\t",	" lhu\t",	" sb\t",	" sh\t",	" sw\t",	" addi\t",
	" slti\t",	" sltiu\t",	" xori\t",	" ori\t",	" andi\t",	" slli\t",	" srli\t",	" srai\t",	" add\t",	" sub\t",
	" sll\t",	" slt\t",	" sltu\t",	" xor\t",	" srl\t",	" sra\t",	" or\t",	" and\t",	" nop\t",	" mv\t",
	" not\t",	" call\t",	" ret\t",	" jr\t",	" j\t",	" li\t",	" la\t",	" neg\t",	" bgez\t",	" bgtz\t",
	" beqz\t", " bnez\t", " blez\t", " bltz\t", " bgt\t",	" ble\t", " bgtu\t", " bleu\t", " sgtz\t", " seqz\t",
	" snez\t", " sltz\t", " mul\t", " div\t", " divu\t", " rem\t", " remu\t", " mulhu\t", " mulh\t", " mulhsu\t",
	" csrr\t", " csrw\t", " flw\t", " fsw\t", " fadd.s\t", " fsub.s\t", " fmul.s\t", " fdiv.s\t", " fsqrt.s\t",
	" auipc ", " lui ", " jal ", " jalr ", " beq ", " bne ", " blt ", " bge ", " bltu ",
	" bgeu ", " lb ", " lh ", " lw ", " lbu ", " lhu ", " sb ", " sh ", " sw ",
	" addi ", " slti ", " sltiu ", " xori ", " ori ", " andi ", " slli ", " srli ", " srai ",
	" add ", " sub ", " sll ", " slt ", " sltu ", " xor ", " srl ", " sra ", " or ",
	" and ", " nop ", " mv ", " not ", " call ", " ret ", " jr ", " j ", " li ",
	" la ", " neg ", " bgez ", " bgtz ", " beqz ", " bnez ", " blez ", " bltz ",
	" bgt ", " ble ", " bgtu ", " bleu ", " sgtz ", " seqz ", " snez ", " sltz ",
	" mul ", " div ", " divu ", " rem ", " remu ", " mulhu ", " mulh ", " mulhsu ",
	" csrr ", " csrw ", " flw ", " fsw ", " fadd.s ", " fsub.s ", " fmul.s ",
	" fdiv.s ", " fsqrt.s ", "\tnop", " nop", "\tret", " ret"};          

//	Direttive per la sorgente codice
	public static final String[] directives = {".code",".end", ".data", ".word", ".asciiz", ".comm", ".text", ".ascii", ".asciz", ".string", ".rdata", ".rodata", ".sdata", ".zero",
											".align", ".file", ".option", ".globl", ".loc", ".ent", ".frame", ".mask", ".fmask", ".set", ".section", ".module", ".previous", ".nan",
											".gnu_attribute", ".type", ".size", ".ident", ".bss", ".equ", "__Key_Event:"};
		
											
		// Costruzione della finestra dell'editor
		public editBuffer(String s){
			super(s);
			setSize(656,700); 
			// Key and mouse events from the source pane are routed to this object's listener
			// methods below.
			addWindowListener(new closeWindow());
			//textpane
			textpane = new JTextPane();            
			textpane.setText(sourceCode.sampleCode);            
			textpane.setEditable(true);
			textpane.addKeyListener(this);
			textpane.addMouseListener(this);

			//numbers
			numpane = new JTextPane();
			// Both auxiliary windows are built once here; the Instructions and Samples buttons
			// only make them visible.
			instFormat = new instFormat("Processor Instructions");
			loadProgram = new loadProgram("Sample Programs");
			numpane.setEditable(false);
			// Not focusable, so clicks and focus traversal never move the caret into the gutter.
			numpane.setFocusable(false);
			
			searchfield = new JTextField();
			// Zero size keeps the field invisible in the button panel while it can still receive
			// focus and key events.
			searchfield.setPreferredSize(new Dimension(0,0));
			searchfield.setEditable(true);
			searchfield.addKeyListener(this);
			
		// Strutture contenitore atte a gestire gli stili, ossia i colori e direttive codice sorgente			
			textpane.setBackground(new Color(255, 255, 255));
			// Gutter and text use the same 14-point font so each number lines up with its text
			// line.
			textpane.setFont(new Font("Courier New", Font.PLAIN, 14 ));
			textpane.setMargin(new Insets(2, 5, 1, 5));
			        
			numpane.setBackground(new Color(224, 239, 239));
			numpane.setForeground(new Color (100, 100, 100));
			numpane.setFont(new Font("Courier New", Font.PLAIN, 14 ));
			numpane.setMargin(new Insets(2, 0, 1, 0));      
			        
			// Bottoni di controllo finestra browser sorgente          
			b_asm = new JButton("Assemble");            
			b_open = new JButton("Open");            
			b_save = new JButton("Save");            
			b_inst = new JButton("Instructions");            
			b_load = new JButton("Samples");            
			            
			b_asm.addActionListener(this);            
			b_open.addActionListener(this);            
			b_save.addActionListener(this);            
			b_inst.addActionListener(this);            
			b_load.addActionListener(this);            
			b_inst.setEnabled(true);                               
			            
			b_panel = new JPanel();            
			b_panel.setBackground(new Color(240, 200, 240)); 
			b_panel.add(searchfield);              
			b_panel.add(b_open);            
			b_panel.add(b_save);            
			b_panel.add(b_asm);            
			b_panel.add(b_load);            
			b_panel.add(b_inst);                               
			        
			//scrollpane            
			scrollpane = new JScrollPane();            
			scrollpane.getViewport().add(textpane);            
			scrollpane.setRowHeaderView(numpane);            
			scrollpane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);            
			scrollpane.getVerticalScrollBar().setUnitIncrement(220);                        
			        
			// frame            
			setLayout(new BorderLayout());            
			add(scrollpane, BorderLayout.CENTER);            
			add(b_panel, BorderLayout.SOUTH);                
			            
			// Attributi codice sorgente
			attrCode = new SimpleAttributeSet();
			attrData = new SimpleAttributeSet();		
			attrComm = new SimpleAttributeSet();
			attrInst = new SimpleAttributeSet();
			attrDire = new SimpleAttributeSet();
			numStyle = new SimpleAttributeSet();
			attrSearch = new SimpleAttributeSet();
			attrFocus = new SimpleAttributeSet();
			
			// Configurazione direttive e colori sorgente
			StyleConstants.setForeground(attrCode, new Color(0,130, 0));
			StyleConstants.setForeground(attrData, new Color(150,100, 0));
			StyleConstants.setForeground(attrComm, new Color(175, 0, 0));			
			StyleConstants.setForeground(attrInst, new Color(0, 0, 230));			
			StyleConstants.setForeground(attrDire, new Color(160, 0, 255));			
			StyleConstants.setForeground(numStyle, new Color(100, 100, 100));
			StyleConstants.setAlignment(numStyle, StyleConstants.ALIGN_RIGHT);
			StyleConstants.setBackground(attrSearch, new Color(150, 255, 255));	
			StyleConstants.setForeground(attrSearch, new Color(0, 0, 0));			
			StyleConstants.setBackground(attrFocus, new Color(200, 0, 200));
			StyleConstants.setForeground(attrFocus, new Color(255, 255, 255));
			
			// Numeri di linea da 1 a 2999, allineati a destra
			String buffer="   1"+System.getProperty("line.separator");
			int c=2;
			while(c<3000){			
				if(c<10) buffer=buffer+"   "+c+System.getProperty("line.separator");
				else if(c<100) buffer=buffer+"  "+c+System.getProperty("line.separator");
				else if(c<1000) buffer=buffer+" "+c+System.getProperty("line.separator");
				else buffer=buffer+c+System.getProperty("line.separator");
				c=c+1;
			}
						
			numpane.setText(buffer);
			    
			chooser = new JFileChooser();   
			// Whether a dialog was cancelled is recorded here by the chooser's action event and
			// read after showOpenDialog or showSaveDialog returns. Closing the dialog's window
			// fires no event, so it is set to true before each dialog.
			chooser.addActionListener(new ActionListener() {
			       public void actionPerformed(ActionEvent e) {
			    	   if(e.getActionCommand().equals("CancelSelection")) cancelSelection=true;
			    	   else cancelSelection=false;
			       }       
			        });   

			// Removing the all-files option leaves only the .s and .asm filter in both the open
			// and save dialogs.
			chooser.setAcceptAllFileFilterUsed(false);
			FileNameExtensionFilter filter = new FileNameExtensionFilter("*.s *.asm", "s", "asm");
			chooser.addChoosableFileFilter(filter);	
		}
		
		
		// Comandi bottoni //  "Compila ", "Importa ", ".... 'Salva Con Nome ... , e cosi via
		public void toCompile(){			
			// Trims the text and adds a trailing newline if one is missing, so "addi x1,x0,1" is
			// assembled as "addi x1,x0,1\n"; empty text stays empty. Canvas, console and simulator
			// are reset before assemble.loadFile reads sourceCode.sampleCode.
			simulator.interruptEnabled=false;
			sourceCode.sampleCode = textpane.getText().trim();			
			int len = sourceCode.sampleCode.length();			
			
			if(len>0) {				
				if(sourceCode.sampleCode.charAt(len-1)!='\n') sourceCode.sampleCode = sourceCode.sampleCode.concat("\n");				
			}
			mycanvas.init();
			console.canvas.redraw();
			simulator.clear();
			assemble.loadFile();
			if(assemble.success){
					simulator.append("Assembling...");
					rivasm.list.setSelectionBackground(Color.blue);
					rivasm.list.setSelectionForeground(Color.white);
					simulator.restart();
					simulator.append("\ndebug> Assembling finished successfully\ndebug> ");
			}
			else {
				// errCounter chooses the wording: exactly one error gives the singular sentence,
				// any other count the plural one.
				if(assemble.errCounter==1) simulator.append("There is an error\ndebug> ");
				else simulator.append("There are "+ assemble.errCounter + " errors\ndebug> ");
			}
			rivasm.list.requestFocus();
		}

		
		/**
		 * Rebuilds the pane from the chosen file one line at a time; readLine strips each line
		 * terminator, and every line is reinserted ending in "\n", so CRLF files load with LF
		 * endings and a final newline is always present.
		 */
		public void toOpen(){
			cancelSelection = true;
			chooser.showOpenDialog(null);
			if(!cancelSelection) {
				File filepath = chooser.getSelectedFile();
				if(filepath!=null){
					//read file
					try {
						String s = null;
					    
						BufferedReader br = new BufferedReader(
							    new FileReader(filepath));
						// The editor is cleared only once the file is open.
						textpane.setText("");
						
						while ((s = br.readLine()) != null) {
							
							StyledDocument doc1 =  textpane.getStyledDocument();
							try {
		    				
								// Inserted without attributes; colouring comes later from
								// setHighlight.
								doc1.insertString(doc1.getLength(), s+"\n", null);
								
		    				} catch (BadLocationException e) {
		    					e.printStackTrace();
		    				}            
						}
						br.close();
						
					} catch (IOException e) {
					    System.out.println(e);
					    JOptionPane.showMessageDialog(this, e.getMessage(), "Open", JOptionPane.ERROR_MESSAGE);
					}	
				}
			}
		}

		/**
		 * An existing file is overwritten only on YES; NO and CANCEL both leave it alone, while a
		 * new path is written directly. The chosen path is used exactly as entered, with no
		 * extension added.
		 */
		public void toSave(){
			cancelSelection = true;
			chooser.showSaveDialog(null);
			if (!cancelSelection){
				File filepath = chooser.getSelectedFile();
				if(filepath!=null) {
					if (filepath.exists()) {
						
						int response = JOptionPane.showConfirmDialog (this, "The file exists, overwrite?","Existing file", JOptionPane.YES_NO_CANCEL_OPTION);
						switch(response){
						case JOptionPane.YES_OPTION:
							saveFile(filepath);							
							break;
					
						case JOptionPane.NO_OPTION:
							break;
				
						case JOptionPane.CANCEL_OPTION:
						break;
					}
				}	
				else {
					saveFile(filepath);
				}
			}
		}	
	}
		/**
		 * The text pane writes its plain text to the file. Any error is printed and shown to the
		 * user.
		 */
		public void saveFile(File filepath){	
				try {
					BufferedWriter fout = new BufferedWriter(new FileWriter(filepath));
					textpane.write(fout);
					fout.close();
				} 	catch (Exception ex) {
					ex.printStackTrace();
					JOptionPane.showMessageDialog(this, ex.getMessage(), "Save", JOptionPane.ERROR_MESSAGE);
				}
		}
		// Gestione dei bottoni della finestra
		public void actionPerformed(ActionEvent e) {
			if(e.getSource()==b_asm) {
				toCompile();
			}
		    if(e.getSource()==b_open) {
		    	toOpen();
		    	// toCompile runs even after a cancelled or failed open, so Open always reassembles
		    	// whatever text the pane then holds.
		    	toCompile();
		    }
		    if(e.getSource()==b_save) {
		    	toSave();
		    }
			if(e.getSource()==b_inst){
				instFormat.setVisible(true);
			}

		    		
			if(e.getSource()==b_load){
				loadProgram.setVisible(true);
			}
				}
		
		
		// Funzione per mostrare le direttive e i colori relativi ad identificarli
		void setHighlight()
		{
			// Tab stops are every four widths of 'm'; for example, an 8-pixel 'm' gives ten stops
			// at 32, 64, up to 320 pixels.
			int tabSize = textpane.getFontMetrics(textpane.getFont()).charWidth('m')*4;
			TabStop[] tab = new TabStop[10];
			for (int j = 0; j < tab.length; j++){
				tab[j] = new TabStop(tabSize * (j + 1));
			}
			TabSet tabs = new TabSet(tab);
			SimpleAttributeSet tabAttrs = new SimpleAttributeSet();
			StyleConstants.setTabSet(tabAttrs, tabs);
			int len1  = textpane.getDocument().getLength();
			if (len1 >= 0){
				textpane.getStyledDocument().setParagraphAttributes(0, len1, tabAttrs, false);
			}
			text = textpane.getText();
			doc = (StyledDocument)textpane.getDocument();
			int next, nextCode, nextText, nextData, nextRdata, nextSdata;
			int i=0;
			// Eleven slots but at most ten are filled (numCodeStarts<10, numCodeEnds<10), so index 10
			// always stays -1 and ends the while loop over codeStarts.
			int[] codeStarts = new int[11];
			int[] codeEnds = new int[11];
			int nextp = 0;
			next=0;
			int len=0;
			boolean isCode=false;
			boolean isData=false;
			boolean lastIsData=false;
			boolean lastIsCode=false;
			int numCodeStarts=0;
			int numCodeEnds=0;
			for(int k=0; k<11; k++){
				codeStarts[k]=-1; codeEnds[k]=-1;
			}
			// Cerca gli inizi delle sezioni di codice (codeStarts) e di dati (codeEnds)
			while(next!=-1) {
				nextCode= text.indexOf(".code",next);
				nextText= text.indexOf(".text",next);
				nextData= text.indexOf(".data",next);
				nextRdata= text.indexOf(".rdata",next);
				nextSdata= text.indexOf(".sdata",next);

				len=0;
				int nextmin=Integer.MAX_VALUE;
				if(nextCode!=-1){
					if(nextCode<nextmin){
						nextmin=nextCode;
						isCode=true;
						isData=false;
						len=5;
					}
				}
				if(nextText!=-1){
					if(nextText<nextmin){
						nextmin=nextText;
						isCode=true;
						isData=false;
						len=5;
					}
				}
				if(nextData!=-1){
					if(nextData<nextmin){
						nextmin=nextData;
						isCode=false;
						isData=true;
						len=5;
					}
				}
				if(nextRdata!=-1){
					if(nextRdata<nextmin){
						nextmin=nextRdata;
						isCode=false;
						isData=true;
						len=6;
					}
				}
				if(nextSdata!=-1){
					if(nextSdata<nextmin){
						nextmin=nextSdata;
						isCode=false;
						isData=true;
						len=6;
					}
				}
				if((nextCode==-1)&&(nextText==-1)&&(nextData==-1)&&(nextRdata==-1)&&(nextSdata==-1)){
					nextmin=-1;
				}
				// At most ten starts and ten ends are kept; directives beyond that still move the
				// scan forward but are not recorded.
				if((nextmin!=-1)&&(isCode==true)&&(lastIsCode==false)&&(numCodeStarts<10)){
					codeStarts[numCodeStarts++]=nextmin;
				}
				if((nextmin!=-1)&&(isData==true)&&(lastIsCode==true)&&(numCodeEnds<10)){
					codeEnds[numCodeEnds++]=nextmin;
				}

				lastIsCode=isCode;
				lastIsData=isData;

				next = nextmin + len;
			}
			int indstart=0;
			// Everything starts in the data colour; code spans are then painted over it.
			doc.setCharacterAttributes(0, text.length(), attrData, true);

			nextp=0;
			// Start k is paired with end k because an end is only recorded after a start; a start
			// with no end runs to the end of the text.
			while(codeStarts[nextp]!=-1){
				int codelen=0;
				indstart=codeStarts[nextp];
				if(codeEnds[nextp]!=-1)	codelen=codeEnds[nextp]-indstart;
				else codelen=text.length()-indstart;
				doc.setCharacterAttributes(indstart, codelen, attrCode, true);
				nextp=nextp+1;
			}

			// Every keyword carries a leading and a trailing tab or space (or ends the text as
			// "\tnop", " ret"), so " add " does not match inside " addi ", and the coloured span
			// includes those delimiters. An occurrence that fails the range test ends the search
			// for that keyword, so later occurrences stay uncoloured.
			for(int k=0; k<keywords.length; k++){
				i=text.indexOf(keywords[k]);
				while (i!=-1){
					if(
					   (((i>=codeStarts[0])&&((i<=codeEnds[0])||(codeEnds[0]==-1)))
					   ||((i>=codeStarts[1])&&((i<=codeEnds[1])||(codeEnds[1]==-1)))
					   ||((i>=codeStarts[2])&&((i<=codeEnds[2])||(codeEnds[2]==-1)))
					   ||((i>=codeStarts[3])&&((i<=codeEnds[3])||(codeEnds[3]==-1)))
					   ||((i>=codeStarts[4])&&((i<=codeEnds[4])||(codeEnds[4]==-1)))
					   ||((i>=codeStarts[5])&&((i<=codeEnds[5])||(codeEnds[5]==-1)))
					   ||((i>=codeStarts[6])&&((i<=codeEnds[6])||(codeEnds[6]==-1)))
					   ||((i>=codeStarts[7])&&((i<=codeEnds[7])||(codeEnds[7]==-1)))
					   ||((i>=codeStarts[8])&&((i<=codeEnds[8])||(codeEnds[8]==-1)))
					   ||((i>=codeStarts[9])&&((i<=codeEnds[9])||(codeEnds[9]==-1)))))
					{
						doc.setCharacterAttributes(i, keywords[k].length(), attrInst, true);
						i=text.indexOf(keywords[k],i+keywords[k].length());

					}
						
					else i=-1;
				}
			}			
			// Directives are coloured wherever they occur; comment colouring below runs afterwards
			// and overrides any directive inside a comment.
			for(int k=0; k<directives.length; k++){
				i=text.indexOf(directives[k]);
				while(i!=-1)
				{
					doc.setCharacterAttributes(i, directives[k].length(), attrDire, true);
					i=text.indexOf(directives[k],i+directives[k].length());
				}
			}

			// A # comment runs up to but not including the next newline, or to the end of the text
			// on the last line; in "li a0,1 # one\n" only "# one" is coloured.
			i=text.indexOf("#");
			int next4=text.indexOf("\n",i);
			while (i!=-1)
			{
				if(next4==-1)	next4=text.length();
				doc.setCharacterAttributes(i, next4-i, attrComm, true);
				i=text.indexOf("#",i+1);
				next4=text.indexOf("\n",i+1);
			}
	i=text.indexOf("/*");
	next4=i+2;
	while (i!=-1)
	{
		
		next4 = text.indexOf("*/",i+2);
		if(next4!=-1) next4=next4-i+2;
		else next4=textpane.getDocument().getLength()-i;
		doc.setCharacterAttributes(i, next4, attrComm, true);
		i=text.indexOf("/*",i+next4);
	}

			// Evidenzia le occorrenze del testo cercato
			len1=searchPattern.length();
			if((searchMode==true)&&(len1>0)){			
				// This local tracks the first match; since indexOf walks forward, the first hit
				// already holds the minimum. reachLastPosition ends up at the last match.
				int preSearchFoundPos = textpane.getDocument().getLength();
				int reachLastPosition = 0;
				i=text.indexOf(searchPattern);
				while (i!=-1){
					if(preSearchFoundPos > i)	preSearchFoundPos = i;
					reachLastPosition=i;
					doc.setCharacterAttributes(i, len1, attrSearch, true);
					if(continueSearch==false)if((!went)&&(searchStartPosition<=i)){
						searchStartPosition=i;
						went=true;
						// Cerca parole 
						if(searchStartPosition+len1<(textpane.getDocument().getLength()))
							textpane.setCaretPosition(searchStartPosition+len1);						
					}
					if(continueSearch==true) if((!went)&&(searchStartPosition<i)){
						searchStartPosition=i;
						went=true;
						// Cerca parole successive
						if(searchStartPosition+len1<(textpane.getDocument().getLength()))
							textpane.setCaretPosition(searchStartPosition+len1);						
					}
					i=text.indexOf(searchPattern,i+len1);
				}
				
				// Wrap-around: the previous pass found nothing beyond the search position, so the
				// first match becomes the focused match.
				if(reachLast==true){
					// Riposiziona search position al top
					searchStartPosition = preSearchFoundPos;
					if(searchStartPosition+len1<(textpane.getDocument().getLength())){
						textpane.setCaretPosition(searchStartPosition+len1);						
						doc.setCharacterAttributes(searchStartPosition, len1, attrFocus, true);
					}
				}
				
				// If no match follows searchStartPosition, it stays beyond the last match and
				// reachLast is set for the next pass. Example: matches at 5 and 40, length 3,
				// searchStartPosition 43: this pass sets reachLast, and the next pass focuses the
				// match at 5.
				if(searchStartPosition<=reachLastPosition){					
					if(searchStartPosition+len1<(textpane.getDocument().getLength()))
						doc.setCharacterAttributes(searchStartPosition, len1, attrFocus, true);
					reachLast = false;
				}
				else {
					reachLast = true;
				}
			}

		}	
		
		
		/**
		 * Highlighting is deferred with invokeLater so it runs after the current event, including
		 * any text change a typed key makes, has been handled. When called off the event dispatch
		 * thread, nothing is scheduled.
		 */
		void invokeSetHighlight(){
			try{
				if (SwingUtilities.isEventDispatchThread()){
					SwingUtilities.invokeLater(new Runnable() {
						public void run(){
							try{
								setHighlight();
							}
							catch(Exception ex){
								System.out.println("BadLocationException:"+"\n"+ex.getMessage());
							}
						}
					});
				}
			}
			catch (Exception ex) {
				System.out.println("Exception:"+"\n"+ex.getMessage());
			}
		}
		
		// Gestione della tastiera: frecce, tasto Control e ricerca (Ctrl+S)
		public void keyPressed(KeyEvent e){
			// This local shadows the static caretPosition field.
			int caretPosition = textpane.getCaretPosition();
			int key = e.getKeyCode();
			if(key==KeyEvent.VK_CONTROL){
				controlKeyPressing=true;
			}
			
			// With focus in the search field, the source pane does not receive left and right
			// arrows, so the caret is moved by hand, within 0 and the document length.
			if(searchMode)
			{
				if((key==KeyEvent.VK_LEFT)&&(caretPosition>0))				
					textpane.setCaretPosition(caretPosition-1);
				if((key==KeyEvent.VK_RIGHT)&&(caretPosition<textpane.getDocument().getLength()))				
					textpane.setCaretPosition(caretPosition+1);
			}
			// Any arrow key ends search mode. The deferred pass runs after searchMode becomes
			// false, so it repaints without search colours; focus then returns to the source pane.
			if((key==KeyEvent.VK_UP)||(key==KeyEvent.VK_LEFT)||(key==KeyEvent.VK_DOWN)||(key==KeyEvent.VK_RIGHT)){
				if(searchMode)	
					invokeSetHighlight();
				searchMode=false;
				searchPattern="";
				searchfield.setText("");
				insert=false;
				textpane.requestFocus();
			}
		}
		
		public void keyReleased(KeyEvent e){
			int key = e.getKeyCode();
			// controlKeyPressing is true only between Ctrl's press and its release.
			if(key==KeyEvent.VK_CONTROL){
				controlKeyPressing=false;
			}
		}
		
		public void keyTyped(KeyEvent e){
			sc = e.getKeyChar();
			went=false;
			// 0x13 = Ctrl+S: avvia o prosegue la ricerca
			if(sc==0x13){
				// A second Ctrl+S keeps the existing pattern and asks for the next match. The pass
				// scheduled here runs after searchStartPosition is reset to the caret below, so it
				// sees the new position.
				if(searchMode){
					continueSearch=true;
					searchCharRemoved=true;
					invokeSetHighlight();
					}
				else {
					continueSearch=false;
				}
				searchMode=true;
				searchStartPosition = textpane.getCaretPosition();
				searchfield.requestFocus();
			}
			else if(searchMode){
				// Editing the pattern restarts matching at or after searchStartPosition, with no
				// pending wrap.
				reachLast=false; 
				continueSearch=false;
				if((sc>=0x20)&&(sc!=0x7f))
					searchPattern=searchPattern+String.valueOf(sc);
				else if(sc==0x08){
					int len1 = searchPattern.length();
					if(len1>0){
						searchPattern = searchPattern.substring(0, len1-1);
						went=false;
					}
				}

				invokeSetHighlight();
			}
			
			// Every typed key schedules a pass, so a key typed in search mode queues two passes.
			invokeSetHighlight();
		}

		public void mousePressed(MouseEvent e){
				
			// A click ends search mode just as an arrow key does; the pass queued here sees
			// searchMode already false and clears search colours.
			if(searchMode)	
				invokeSetHighlight();
			searchMode=false;
			searchPattern="";
			searchfield.setText("");
			insert=false;			
		}

		public void mouseReleased(MouseEvent e) 
		{
			insert=false;
		}

		public void mouseEntered(MouseEvent e) 
		{
			insert=false;
			// Entering the window repaints highlighting, picking up any change made while the
			// pointer was elsewhere.
			invokeSetHighlight();
		}

		public void mouseExited(MouseEvent e) 
		{
			insert=false;
		}
		
		public void mouseClicked(MouseEvent e) 
		{
			insert=false;
		}
	}
