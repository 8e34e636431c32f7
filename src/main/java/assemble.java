import java.awt.Color;
import java.util.Hashtable;

//-----------------------------------------------------------------------
public class assemble extends rivasm {
//-----------------------------------------------------------------------
// Assemble assembly language program.
//-----------------------------------------------------------------------
   public static int posLineEnd;
   public static Hashtable<String, Integer> symbolTable;   // variable symbol table
   public static Hashtable<Integer, String> addressTable;  // variable symbol table
   public static Hashtable<String, Integer> equsymbolTable;  // constant symbol table
   public static Hashtable<Integer, String> equaddressTable;  // constant symbol table
   public static int defaultStartAddress = 0;
   public static int pos;
   public static int errLineNumber = Integer.MAX_VALUE; // line number of first error
   public static boolean labelNoInst = false;
   public static String programLine;
   public static String newStr, str;
   public static String instName, regName;
   public static int rd, rs, rt, sa, imm, addr, instCode32;
   public static String instCodeHex, pcHex;
   public static int instLineNo[];
   public static int dataAddr = 0;
   public static int dataAddrMax, pcMax;
   public static boolean coding = false;			// Code started; i.e. had_dot_text  
   public static boolean dating = false;			// Data started; i.e. had_dot_data  
   public static boolean had_inst = false;		// at least one instruction (code) generated
   public static boolean had_data = false;		// at least one datum generated
   public static boolean missingEndCodeWarningDone = false;
   public static boolean missingEndDataWarningDone = false;
   public static int codeListIndexLowBound = Integer.MAX_VALUE;
   public static int codeListIndexUpBound = 0;
   public static int listElementIndex;
   public static boolean thisInstOk = true;
   public static boolean success = true;  // initialize assemble status as success
   public static int errCounter = 0;
   public static int codeStartAddr = 0;
   public static int dataStartAddr = 0;
   public static int pass;
   public static int interruptEntry;
   public static boolean hadCode = false;
   public static boolean hadData = false;
   public static boolean single_memory_module = false;
   public static int errIndices[] = new int[100];
   public static int freeMemoryPointer;
   public static int _Video_RAM = 0xD0000000;
   public static boolean had_dot_text = false;
   public static boolean had_dot_data = false;
   public static int return_val = 0;

   //--------------------------------------------------------------------
   public static void createHashtable() {
      // Creates empty symbol tables.
      symbolTable = new Hashtable<String, Integer>();
      addressTable = new Hashtable<Integer, String>();
      equsymbolTable = new Hashtable<String, Integer>();
      equaddressTable = new Hashtable<Integer, String>();
   } // createHashtable

   //--------------------------------------------------------------------
   public static void loadFile() {
      // Clears old hashtables.  Runs two passes of assembly.
      // 1st pass generates symbol table; 2nd generates code and data.
      // Uses the following static global variables:
      // programBuffer, symbolTable, addressTable, pass, listElementIndex, defaultStartAddress
      preprocessing();
      defaultStartAddress = 0;
      errLineNumber = Integer.MAX_VALUE;
      labelNoInst = false;
      dataAddr = 0;
      coding = false;
      dating = false;
      had_inst = false;
      had_data = false;
      missingEndCodeWarningDone = false;
      missingEndDataWarningDone = false;
      codeListIndexLowBound = Integer.MAX_VALUE;
      codeListIndexUpBound = 0;
      thisInstOk = true;
      success = true;
      codeStartAddr = 0;
      dataStartAddr = 0;
      hadCode = false;
      hadData = false;
      had_dot_text = false;
      had_dot_data = false;
      single_memory_module = false;
      while (model.getSize() > 0) {
         model.removeElementAt(0);
      }
      symbolTable.clear();
      addressTable.clear();
      equsymbolTable.clear();
      equaddressTable.clear();
      // Pass 1 only collects label addresses. Every state flag is reset before pass 2 so that both
      // passes walk pc and dataAddr identically; otherwise labels and code would disagree.
      pass = 1;
      assembleFile();   // 1st pass generates symbol table
      errLineNumber = Integer.MAX_VALUE;
      defaultStartAddress = 0;
      labelNoInst = false;
      dataAddr = 0;
      coding = false;
      dating = false;
      had_inst = false;
      had_data = false;
      missingEndCodeWarningDone = false;
      missingEndDataWarningDone = false;
      codeListIndexLowBound = Integer.MAX_VALUE;
      codeListIndexUpBound = 0;
      thisInstOk = true;
      success = true;
      codeStartAddr = 0;
      dataStartAddr = 0;
      hadCode = false;
      hadData = false;
      had_dot_text = false;
      had_dot_data = false;
      single_memory_module = false;
      errCounter = 0;
      // Unused slots stay -1 so that setSelectedIndices ignores them.
      for (int i = 0; i < 100; i++) {
         errIndices[i] = -1;
      }
      pass = 2;
      assembleFile();   // 2nd pass generates code and data
      pcMax = cpu.pc;
      dataAddrMax = dataAddr;
      if (single_memory_module) {
         if (dataAddrMax > pcMax) {
            // Rounds up to the next multiple of 32. Example: 0x1234 becomes 0x1240. With a single
            // memory module the larger of the code and data ends is used.
            freeMemoryPointer = (dataAddrMax + 31) & (0xFFFFFFFF - 31);
         } else {
            freeMemoryPointer = (pcMax + 31) & (0xFFFFFFFF - 31);
         }
      } else {
         freeMemoryPointer = (dataAddrMax + 31) & (0xFFFFFFFF - 31);
      }
      Object value = symbolTable.get("main");
      if (value == null) {
         defaultStartAddress = codeStartAddr;
      } else {
         // Table values are Integer, whose hashCode is the int value itself, so this reads the
         // address of main. Without main, execution starts at the code start.
         defaultStartAddress = value.hashCode();
      }
   }

   /**
    * Expands tabs to 4-column stops and writes each line to tempBuffer, which both assembly passes
    * read. The label and instruction split computed here is not stored.
    */
   public static void preprocessing() {
      String TabSpaces = "                              ";
      String TabString = "";
      sourceCode.tempBuffer = "";
      sourceCode.programBuffer = editBuffer.textpane.getText() + "\n";
      while ((posLineEnd = sourceCode.programBuffer.indexOf('\n')) != -1) {
         // new source line extracted
         assemble.programLine = sourceCode.programBuffer.substring(0, posLineEnd);
         sourceCode.programBuffer = sourceCode.programBuffer.substring(posLineEnd + 1);
         // TAB character processing
         newStr = "";
         if (assemble.programLine.length() != 0) {
            while ((pos = assemble.programLine.indexOf('\t')) != -1) {
               // Pads to the next tab stop counted from the start of the remaining text. Example:
               // a tab at pos 5 inserts 3 spaces.
               TabString = TabSpaces.substring(0, 4 - pos % 4);
               newStr = newStr + assemble.programLine.substring(0, pos) + TabString;
               assemble.programLine = assemble.programLine.substring(pos + 1);
            }
            assemble.programLine = newStr + assemble.programLine;
         }
         // trim beginning and ending spaces
         newStr = assemble.programLine.trim();
         String label = "";
         String space = "";
         // label
         int posSymbol = newStr.indexOf(':');
         pos = newStr.indexOf(' ');
         if (pos == -1) {
            pos = Integer.MAX_VALUE;
         }
         if (posSymbol != -1 && posSymbol < pos) {
            // symbol found
            label = assemble.programLine;
            if (posSymbol == (newStr.length() - 1)) {	// only symbol
            } else {
               newStr = newStr.substring(posSymbol + 1).trim();
               for (int i = 0; i <= posSymbol; i++) {
                  space += " ";
               }
            }
         } //if
         // instruction or pseudo-instruction
         pos = newStr.indexOf(' ');
         if (pos != -1) {
            str = newStr.substring(0, pos);
            str = str.trim();
            newStr = newStr.substring(pos + 1);
            newStr = newStr.trim();
         } //if
         //Only write to the new buffer
         sourceCode.tempBuffer += assemble.programLine + "\n";
      }
   }

   //--------------------------------------------------------------------
   public static void assembleFile() {
      // Assembles assembly language program.
      int commentMode = 0;
      cpu.pc = 0;
      listElementIndex = 0;
      sourceCode.programBuffer = sourceCode.tempBuffer;
      while ((posLineEnd = sourceCode.programBuffer.indexOf('\n')) != -1) {
         // new source line extracted
         programLine = sourceCode.programBuffer.substring(0, posLineEnd);
         str = programLine.trim();
         // comment detection
         if (str.length() != 0) {
            newStr = "";
            int posC = str.indexOf("/*");
            if (posC != -1 || commentMode != 0) {
               commentMode = 1;
               if (posC != -1) {
                  newStr = str.substring(0, posC);
               }
               posC = str.indexOf("*/");
               if (posC != -1) {
                  commentMode = 0;
                  newStr += str.substring(posC + 2);
               }
               programLine = newStr;
            }
         }
         // do assemble
         doAssemble();
         sourceCode.programBuffer = sourceCode.programBuffer.substring(posLineEnd + 1);
      } //while
   } //assembleFile

   //--------------------------------------------------------------------
   public static void doAssemble() {
      // Assembles instruction in global string variable programLine.
      thisInstOk = true;
      // remove comment starting with '#'
      str = programLine.trim();
      if (str.length() != 0) {
         int posC = str.indexOf('#');
         if (posC == -1) {
            newStr = str;
         } else {
            newStr = str.substring(0, posC);
         }
         str = newStr.trim();
      }
      if (str.length() != 0) {
         labelNoInst = false;
         // label
         int posColon = str.indexOf(':');
         pos = str.indexOf(' ');
         if (pos == -1) {
            pos = Integer.MAX_VALUE;
         }
         if (posColon != -1 && posColon < pos) {
            // symbol found
            Integer val_addr = cpu.pc;
            Integer val_addr2 = dataAddr;
            String varname = str.substring(0, posColon);
            // Labels starting with a digit are stored with an "L_" prefix; numeric-label
            // references such as "3f" look up the same key.
            if (varname.substring(0, 1).compareTo("9") <= 0 && varname.substring(0, 1).compareTo("0") >= 0) {
               varname = "L_" + varname;	// label starting with a digit gets the L_ prefix
            }
            Object value = symbolTable.get(varname);
            try {
               if (value == null) {	// label value not previously recorded
                  if (coding) {	// label encountered while coding an instruction
                     symbolTable.put(varname, val_addr);
                     addressTable.put(val_addr, varname);
                     if (varname.equals("__Key_Event")) {
                        interruptEntry = cpu.pc;
                     }
                  } else if (dating) {	// label encountered while defining datum
                     symbolTable.put(varname, val_addr2);
                     addressTable.put(val_addr2, varname);
                  }
               } else {	// label value previously recorded
                  // On pass 2 every label is already recorded, so a mismatch means the addresses
                  // diverged or the name was defined twice.
                  if (coding) {	// label encountered while coding an instruction
                     int myval = value.hashCode();
                     if (myval != cpu.pc) {	// if recorded label value is different
                        displayError(" <-- label redefined!");
                     }
                  } else if (dating) {	// label encountered while defining data
                     int myval2 = value.hashCode();
                     if (myval2 != dataAddr) {	// if recorded label data is different
                        displayError(" <-- label redefined!!");
                     }
                  }
               } // if (value

            } catch (NumberFormatException e) { // symbol number format error
               displayError(" <-- bad label format");
            } // try
            // A line that holds only a label emits nothing and is listed without an address.
            if (posColon == str.length() - 1) { // only symbol
               labelNoInst = true;
               if (pass == 2 && thisInstOk) {
                  model.addElement("                        " + programLine);
                  listElementIndex++;
               }
            } else {
               newStr = str.substring(posColon + 1);
               str = newStr.trim();
               newStr = str;
            }
         } //if
         //----- instruction or directive
         if (!labelNoInst) {
            assembleInstruction();
         } //if
      }
   }

   public static void add_dot_text() {
      had_dot_text = true;
      coding = true;
      dating = false;
      single_memory_module = true;
      if (had_data) {
         // Starts code after the data, rounded to a 32-byte boundary. Adding 28 instead of 31
         // works because dataAddr is always a multiple of 4. Example: dataAddr 0x44 gives 0x60.
         codeStartAddr = (dataAddr + 28) & (0xFFFFFFFF - 31);
      } else {
         codeStartAddr = 0;
      }
      cpu.pc = codeStartAddr;
   }

   public static void dot_text() {
      had_dot_text = true;
      dating = false;
      if (coding) {
         //Do nothing since there is already a .text
      } else {
         if (str.trim().equals("")) {
            //starting the program at some point later
            add_dot_text();
            if (pass == 2 && thisInstOk) {
               model.addElement("                        " + programLine);
               listElementIndex++;
            }
         } else if (coding) {
            displayError(" <-- code already started");
         } else {
            coding = true;
            dating = false;
            try {
               if (str.indexOf('0') == 0 && (str.indexOf('x') == 1 || str.indexOf('X') == 1)) {
                  codeStartAddr = myInteger.parseInt(str.substring(2), 16);
               } else {
                  codeStartAddr = myInteger.parseInt(str, 10);
               }
               // Explicit start addresses are rounded up to word alignment. Example: 0x1002
               // becomes 0x1004.
               if (codeStartAddr != (codeStartAddr & 0xFFFFFFFC)) {
                  codeStartAddr = (codeStartAddr & 0xFFFFFFFC) + 4;
               }
               cpu.pc = codeStartAddr;
            } catch (NumberFormatException e) {
               displayError(" <-- bad number format");
            } // try

            if (pass == 2 && thisInstOk) {
               model.addElement("                        " + programLine);
               listElementIndex++;
            }
         }
      }
   }

   public static void add_dot_data() {
      had_dot_data = true;
      dating = true;
      coding = false;
      single_memory_module = true;
      if (had_inst) {
         // Data is placed after the code on the next 32-byte boundary; with pc a multiple of 4,
         // +28 rounds up the same way +31 would.
         dataStartAddr = (cpu.pc + 28) & (0xFFFFFFFF - 31);
      } else {
         dataStartAddr = 0;
      }
      if (dataAddr < dataStartAddr) {
         dataAddr = dataStartAddr;
      }
   }

   public static void dot_data() {
      had_dot_data = true;
      coding = false;
      if (dating) { //No action required if there is already a .data directive
      } else {
         if (str.trim().equals("")) { //Starting the data section at a later point
            add_dot_data();
            if (pass == 2 && thisInstOk) {
               model.addElement("                        " + programLine);
               listElementIndex++;
            }
         } else if (dating == true) {
            //Do nothing since there is already a .data
         } else {
            dating = true;
            coding = false;
            try {
               if (str.indexOf('0') == 0 && (str.indexOf('x') == 1 || str.indexOf('X') == 1)) {
                  dataStartAddr = myInteger.parseInt(str.substring(2), 16);
               } else {
                  dataStartAddr = myInteger.parseInt(str, 10);
               }
               if (dataStartAddr != (dataStartAddr & 0xFFFFFFFC)) {
                  dataStartAddr = (dataStartAddr & 0xFFFFFFFC) + 4;
               }
               dataAddr = dataStartAddr;
            } catch (NumberFormatException e) {
               displayError(" <-- bad number format");
            } // try
            if (pass == 2 && thisInstOk) {
               model.addElement("                        " + programLine);
               listElementIndex++;
            }
         }
      }
   }

   //--------------------------------------------------------------------
   public static void assembleInstruction() {
      // Assembles instruction or directive in global string variable str.
      // Ex.: "jal main" --> instName="jal" newStr="main"
      // Ex.: ".word lab1" --> directive newStr=".word" str="lab1"
      // Ex.: ".data" --> directive newStr=".data" str=""
      pos = str.indexOf(' ');
      if (pos == -1) {
         instName = str;
         newStr = "";
      } else {
         instName = str.substring(0, pos);
         newStr = str.substring(pos).trim();
      } //if
      instName = instName.trim();
      int i;
      // i ends up as the opcode table index, or as opcode.name.length when there is no match; in
      // that case the word is treated as a directive.
      for (i = 0; i < opcode.name.length && !instName.equals(opcode.name[i]); i++);
      //Security Code to make sure a not existing instName is perhaps a section
      if (i < opcode.name.length) {
         had_inst = true;
         if (coding) {
            switch (i) {
               case 0: // AUIPC
               case 1: // LUI
                  uiType(i);
                  break;
               case 2: // jal rd, label
                  caType(i);
                  break;
               case 3: // jalr rd, rs, imm
                  jrType(i);
                  break;
               case 4: // beq
               case 5: // bne
               case 6: // blt
               case 7: // bge
               case 8: // bltu
               case 9: // bgeu
                  brType(i);
                  break;
               case 10: // LB
               case 11: // LH
               case 12: // LW
               case 13: // LBU
               case 14: // LHU
                  ldType(i);
                  break;
               case 15: // SB
               case 16: // SH
               case 17: // SW
                  stType(i);
                  break;
               case 18: // ADDI
               case 19: // SLTI
               case 20: // SLTIU
               case 21: // XORI
               case 22: // ORI
               case 23: // ANDI
                  aiType(i);
                  break;
               case 24: // SLLI
               case 25: // SRLI
               case 26: // SRAI
                  shType(i);
                  break;
               case 27: // ADD
               case 28: // SUB
               case 29: // SLL
               case 30: // SLT
               case 31: // SLTU
               case 32: // XOR
               case 33: // SRL
               case 34: // SRA
               case 35: // OR
               case 36: // AND
                  arType(i);
                  break;
               case 37: // nop
               case 38: // mv as mv rd, rs, =addi rd, rs, 0
               case 39: // xori rd, rs, -1
                  aiType(i);
                  break;
               case 40: // call
                  caType(i);
                  break;
               case 41:
                  jrType(i);
                  break;
               case 42:
                  jrType(i);
                  break;
               case 43:
                  caType(i);
                  break;
               case 44:
                  liType(i);
                  break;
               case 45:
                  liType(i);
                  break;
               case 46:
                  arType(i);
                  break;
               case 47:
                  brType(i);
                  break;
               case 48:
                  brType(i);
                  break;
               case 49:
                  brType(i);
                  break;
               case 50:
                  brType(i);
                  break;
               case 51:
                  brType(i);
                  break;
               case 52:
                  brType(i);
                  break;
               case 53:
                  brType(i);
                  break;
               case 54:
                  brType(i);
                  break;
               case 55:
                  brType(i);
                  break;
               case 56:
                  brType(i);
                  break;
               case 57:
                  arType(i);  //  rd, rs => slt rd, x0, rs
                  break;
               case 58:
                  aiType(i);  //  rd, rs => sltiu rd, rs, 1
                  break;
               case 59:
                  arType(i);  //  rd, rs => sltu rd, x0, rs
                  break;
               case 60:
                  arType(i);  //  rd, rs => slt rd, rs, x0
                  break;
               case 61:
                  arType(i);  //  mul
                  break;
               case 62:
                  arType(i);  //  div
                  break;
               case 63:
                  arType(i);  //  divu
                  break;
               case 64:
                  arType(i);  //  rem
                  break;
               case 65:
                  arType(i);  //  remu
                  break;
               case 66:
                  arType(i);  //  mulhu
                  break;
               case 67:
                  arType(i);  //  mulh
                  break;
               case 68:
                  arType(i);  //  mulhsu
                  break;
               case 69:
                  csrType(i);  //  csrr
                  break;
               case 70:
                  csrType(i);  //  csrw
                  break;
               case 71:
                  flwType(i);
                  break;
               case 72:
                  fswType(i);
                  break;
               case 73:
                  farType(i);
                  break;
               case 74:
                  farType(i);
                  break;
               case 75:
                  farType(i);
                  break;
               case 76:
                  farType(i);
                  break;
               case 77:
                  fsqrtType(i);
                  break;  //  fsqrt.s
               
            } //switch
            // addInstToList has already reported a pc past instruction memory.
            if (thisInstOk && cpu.pc < cpu.instmemSize) {
               // instmem is indexed by word, so pc must stay a multiple of 4.
               cpu.instmem[cpu.pc >> 2] = instCode32;
            }
         } else { // .text not started yet
            displayError(" <-- insert \".text\" first");
         } // if coding
         // pc advances even on an error or before .text, so label addresses on later lines stay
         // the same on both passes.
         cpu.pc += 4;
      } else { //Put all directive actions here
         // Named sections are folded into .data or .text. Each match clears str, so later indexOf
         // checks on it find nothing.
         pos = str.indexOf(".section");
         if (pos != -1) {
            str = str.substring(pos).trim();
            pos = str.indexOf(".rodata");
            if (pos != -1) {
               newStr = ".data";
               str = "";
               programLine = ".data";
            }
            pos = str.indexOf(".sdata");
            if (pos != -1) {
               newStr = ".data";
               str = "";
               programLine = ".data";
            }
            pos = str.indexOf(".text");
            if (pos != -1) {
               newStr = ".text";
               str = "";
               programLine = ".text";
            }
            pos = str.indexOf(".sbss");
            if (pos != -1) {
               newStr = ".data";
               str = "";
               programLine = ".data";
            }
         } else {
            // directive name (e.g. .word) and operand (e.g. 30)
            pos = str.indexOf(' ');
            if (pos != -1) {
               newStr = str.substring(0, pos);
               str = str.substring(pos).trim();
            } else {
               newStr = str;
               str = "";
            }
         }
         int directive = 0;
         if (newStr.equals(".code")) {
            directive = 1;
         } else if (newStr.equals(".end")) {
            directive = 2;
         } else if (newStr.equals(".data")) {
            directive = 3;
         } else if (newStr.equals(".word")) {
            directive = 4;
         } else if (newStr.equals(".asciiz")) {
            directive = 5;
         } else if (newStr.equals(".equ")) {
            directive = 6;
         } else if (newStr.equals(".comm")) {
            directive = 7;
         } else if (newStr.equals(".text")) {
            directive = 1;
         } else if (newStr.equals(".ascii")) {
            directive = 5;
         } else if (newStr.equals(".asciz")) {
            directive = 5;
         } else if (newStr.equals(".string")) {
            directive = 5;
         } else if (newStr.equals(".rdata")) {
            directive = 3;
         } else if (newStr.equals(".sdata")) {
            directive = 3;
         } else if (newStr.equals(".zero")) {
            directive = 8;
         } else if (newStr.equals(".align")) {
            directive = 0;
         } else if (newStr.equals(".file")) {
            directive = 0;
         } else if (newStr.equals(".option")) {
            directive = 0;
         } else if (newStr.equals(".globl")) {
            directive = 0;
         } else if (newStr.equals(".loc")) {
            directive = 0;
         } else if (newStr.equals(".ent")) {
            directive = 0;
         } else if (newStr.equals(".frame")) {
            directive = 0;
         } else if (newStr.equals(".mask")) {
            directive = 0;
         } else if (newStr.equals(".fmask")) {
            directive = 0;
         } else if (newStr.equals(".set")) {
            directive = 0;
         } else if (newStr.equals(".module")) {
            directive = 0;
         } else if (newStr.equals(".previous")) {
            directive = 0;
         } else if (newStr.equals(".nan")) {
            directive = 0;
         } else if (newStr.equals(".gnu_attribute")) {
            directive = 0;
         } else if (newStr.equals(".attribute")) {
            directive = 0;
         } else if (newStr.equals(".type")) {
            directive = 0;
         } else if (newStr.equals(".size")) {
            directive = 0;
         } else if (newStr.equals(".ident")) {
            directive = 0;
         } else if (newStr.equals(".bss")) {
            directive = 0;
         } else {
            directive = -1;
         }
         switch (directive) {
            case 0: // ignored directives
               break;
            case 1: // .code, .text
               dot_text();
               break;
            case 2: // .end
               if (str.trim().equals("code")) {
                  coding = false;
               } else if (str.trim().equals("data")) {
                  dating = false;
               } // `.end code` or `.end data`
               if (pass == 2 && thisInstOk) { // print directive for 2nd pass only
                  model.addElement("                        " + programLine);
                  listElementIndex++;
               } // if(pass
               break;
            case 3: // .data
               dot_data();
               break;
            case 4: // .word
            // only allowed after a .data directive
               if (!dating) {
                  displayError(" <-- insert \".data\" first");
               } else {
                  coding = false;
                  had_data = true;
                  if (str.trim().equals("")) {
                     displayError(" <-- missing data, ex.: .word  0");
                  } else {
                     newStr = str;
                     while ((pos = newStr.indexOf(',')) != -1) { // more than one imm expression
                        // comma separated imm
                        str = newStr.substring(0, pos).trim();
                        getWord();
                        newStr = newStr.substring(pos + 1).trim();
                     } // while
                     // last (or only) imm
                     str = newStr;
                     if (str.trim().equals("")) {
                        displayError(" <-- missing data or extra ,");
                     } else {
                        getWord();
                     } // if(str.trim()
                  } //if str.trim() empty
               }
               if (pass == 2 && thisInstOk) { // print directive for 2nd pass only
                  model.addElement("                        " + programLine);
                  listElementIndex++;
               } // if(pass
               break;
            case 5: // .asciiz
               if (!dating) {
                  displayError(" <-- insert \".data\" first");
               } else {
                  coding = false;	// .text should not be followed by .asciiz
                  had_data = true;
                  int length = str.length();
                  if (length == 0) {
                     displayError(" <-- missing\"\", ex.: \"\\n\"");
                  } else if (str.charAt(0) == '"' && str.charAt(length - 1) == '"') { // quotes around exist
                     if (length == 1) {
                        displayError(" <-- missing \"");
                     } else {
                        // Three blanks pad the text, so an escape at its end reads blanks rather
                        // than past the end.
                        str = str.substring(1, length - 1) + "   ";
                        length -= 2;
                        int index = 0;
                        int data = 0;
                        int j = 0;
                        while (index < length) {
                           char ch = str.charAt(index);
                           if (ch == '\\') {
                              if (str.charAt(index + 1) == '0' && str.charAt(index + 2) == '0' && str.charAt(index + 3) == '0') { // \000
                                 ch = 0;
                                 index += 3;
                              } else if (str.charAt(index + 1) == '0' && str.charAt(index + 2) == '1' && str.charAt(index + 3) == '2') { // \012 for newline
                                 ch = 0x0A;
                                 index += 3;
                              } else if (str.charAt(index + 1) == '0' && str.charAt(index + 2) == '1' && str.charAt(index + 3) == '1') { // \011 for Tab
                                 ch = 0x09;
                                 index += 3;
                              } else if (str.charAt(index + 1) == 'n') {
                                 ch = 0x0A;
                                 index += 1;
                              } else if (str.charAt(index + 1) == 't') {
                                 ch = 0x09;
                                 index += 1;
                              } else {
                                 displayError(" <-- only \\t and \\n are allowed");
                              } // if(str
                           } // if(ch

                           // Characters are packed little-endian, with the first byte in the low 8
                           // bits of each word. A full word is flushed every 4 characters.
                           data += ch << (j << 3);
                           index++;
                           j++;
                           if (j == 4) {
                              cpu.datamem[dataAddr >> 2] = data;
                              dataAddr += 4;
                              data = 0;
                              j = 0;
                           } // if(j
                        } // while(index
                        // The partial word is always flushed. When the length is a multiple of 4
                        // this writes an all-zero word, and that word terminates the string.
                        cpu.datamem[dataAddr >> 2] = data;
                        dataAddr += 4;
                     } // if(length
                  } else {
                     displayError(" <-- '\"' required");
                  } // if(str
               }
               if (pass == 2 && thisInstOk) { // print directive for 2nd pass only
                  model.addElement("                        " + programLine);
                  listElementIndex++;
               } // if(pass
               break;
            case 6: // .equ
               if (coding || dating) {
                  displayError(" <-- .equ should be defined at beginning");
               }
               // comma separated label value exist
               pos = str.indexOf(',');
               if (pos == -1) {
                  displayError(" <-- .equ label, value");
               } else {
                  // symbol and imm values
                  newStr = str.substring(0, pos).trim();
                  str = str.substring(pos + 1);
                  str = str.trim();
                  return_val = getImm(str);
                  if (newStr.equals("_Video_RAM")) {
                     // The Video RAM base must have its low 19 bits clear; only the upper 13 bits
                     // can be set.
                     if ((imm & 0xFFF80000) == imm) {
                        _Video_RAM = imm;
                     } else {
                        displayError(" <-- The right-most 19-bit must be 0");
                     }
                  }
                  Object value = equsymbolTable.get(newStr);
                  Integer dataAdd = imm;
                  try {
                     if (value == null) {
                        equsymbolTable.put(newStr, dataAdd);
                        equaddressTable.put(dataAdd, newStr);
                     } else {
                        int myval = value.hashCode();
                        if (myval != imm) {	// if recorded label value is different
                           displayError(" <-- label redefined!!!");
                        }
                     }

                  } catch (NumberFormatException e) { // symbol number format error
                     displayError(" <-- bad label format");
                  } // try
               } //if
               if (pass == 2 && thisInstOk) { // print directive for 2nd pass only
                  model.addElement("                        " + programLine);
                  listElementIndex++;
               } // if(pass
               break;
            case 7: // .comm
               if (!had_dot_data) {
                  add_dot_data();
               }
               coding = false;
               had_data = true;
               if (str.trim().equals("")) {
                  displayError(" <-- missing name and size, ex.: .comm a, 40");
               } else {
                  newStr = str;
                  if ((pos = newStr.indexOf(',')) != -1) { // name and size
                     str = newStr.substring(0, pos).trim();
                     getCommLabel();
                     newStr = newStr.substring(pos + 1).trim();
                     // An optional alignment after the size is dropped.
                     if ((pos = newStr.indexOf(',')) != -1) {
                        // optional alignment after the size is ignored
                        newStr = newStr.substring(0, pos).trim();
                     }
                  } else {
                     displayError(" <-- missing a comma, ex.: .comm a, 40,4");
                  } // if( newStr
                  str = newStr;
                  if (str.trim().equals("")) {
                     displayError(" <-- missing size");
                  } else {
                     getCommSize();
                  } // if(str.trim()
               } //if str.trim() empty

               if (pass == 2 && thisInstOk) { // print directive for 2nd pass only
                  model.addElement("                        " + programLine);
                  listElementIndex++;
               } // if(pass
               break;
            case 8: // .zero
            // size in bytes, rounded up to whole words, filled with 0
               if (!dating) {
                  displayError(" <-- insert \".data\" first");
               } else {
                  coding = false;
                  had_data = true;
                  if (str.trim().equals("")) {
                     displayError(" <-- missing size, ex.: .zero 40");
                  } else {
                     int k = 0;
                     if (str.indexOf('0') == 0 && (str.indexOf('x') == 1 || str.indexOf('X') == 1)) {
                        k = myInteger.parseInt(str.substring(2), 16);
                     } else {
                        k = myInteger.parseInt(str, 10);
                     }
                     // The byte count is rounded up to whole words, each stored as 0. Example:
                     // .zero 5 writes 2 words and advances dataAddr by 8.
                     k = ((k + 3) >> 2);
                     for (int j = 0; j < k; j++) {
                        cpu.datamem[dataAddr >> 2] = 0;
                        dataAddr += 4;
                     }

                  } //if str.trim() empty
               }
               if (pass == 2 && thisInstOk) { // print directive for 2nd pass only
                  model.addElement("                        " + programLine);
                  listElementIndex++;
               } // if(pass
               break;
            default: // otherwise
               displayError(" <-- not expectable");
         } // switch( directive
      }
   } // assembleInstruction

   //--------------------------------------------------------------------

   public static void getWord() {
      // Stores one data word; str holds a label (2nd pass) or a number.
      int numValue = 0;
      boolean textAssigned = false;
      if (pass == 2 && thisInstOk) {
         Object value = symbolTable.get(str);
         if (value != null) {	// str found in label table
            numValue = value.hashCode();
            textAssigned = true;
         } // if(value
      } //if(pass

      if (textAssigned) {
         thisInstOk = true;
      } else if (thisInstOk) {
         if (str.indexOf('0') == 0 && (str.indexOf('x') == 1 || str.indexOf('X') == 1)) {
            numValue = myInteger.parseInt(str.substring(2), 16);
         } else {
            numValue = myInteger.parseInt(str, 10);
         } // if
      } // if(valid

      if (pass == 2 && thisInstOk) { // store word only for 2nd pass
         cpu.datamem[dataAddr >> 2] = numValue;
      }
      dataAddr += 4;
   } // getWord

   public static void getCommLabel() {
      // Evaluates label for .comm statement.
      Object value = symbolTable.get(str);
      if (value == null) {
         symbolTable.put(str, dataAddr);
         addressTable.put(dataAddr, str);
      }
   } // getCommLabel

   public static void getCommSize() {
      // Evaluates size of a .comm statement and reserves it, rounded up to words.
      int size = 0;
      if (str.indexOf('0') == 0 && (str.indexOf('x') == 1 || str.indexOf('X') == 1)) {
         size = myInteger.parseInt(str.substring(2), 16);
      } else {
         size = myInteger.parseInt(str, 10);
      } // if

      // The size is rounded up to whole words. Example: 10 bytes gives 12, and 40 gives 40.
      dataAddr += (size + 3) & 0xFFFFFFFC;
   } // getCommSize

   public static void uiType(int i) {
      // Generates 32-bit machine code for AUIPC, LUI.
      int opCode = 0;
      if (thisInstOk) {
         rd = getRegWithComma(',');
      } // $1
      if (thisInstOk) {
         pos = newStr.indexOf('(');
         if (pos != -1) {
            str = newStr.substring(0, pos + 1);
            str = str.trim();
            if (str.equals("%hi(")) {
               newStr = newStr.substring(pos + 1);
               newStr = newStr.trim();
               pos = newStr.indexOf(')');
               if (pos != -1) {
                  newStr = newStr.substring(0, pos);
               } else {
                  displayError(" <-- format error");
               }
            } else {
               displayError(" <-- format error");
            }
         } // if
         return_val = getImm(newStr);
         imm <<= 12;
         // A numeric operand (base 16 or 10) is already the upper 20 bits, so the shift is undone.
         // A constant or label (return 0) is a full address whose upper part is taken below.
         if (return_val == 0) {
            imm >>= 12;
         }
         // Same borrow correction as for li: when bit 11 of the low part is set, the upper 20 bits
         // are raised by one so that a following addi with %lo yields the exact value.
         if (((imm & 0x00000FFF) & 0x00000800) != 0) {
            imm += 0x00001000;
         }
         imm >>= 12;
      } // if(
      if (pass == 2 && thisInstOk) {
         if (i == 0) {
            opCode = 0x17;
         } else {
            opCode = 0x37;
         }
         instCode32 = (imm << 12) + (rd << 7) + opCode;
         addInstToList();
      } // if( thisInstOk
   } // uiType

   public static void brType(int i) {
      // Generates 32-bit machine code for BEQ, BNE, BLT, BGE, BLTU, BGEU
      // and the branch pseudo-instructions.
      // beq $rs, $rt,imm|label <= if($rs == $rt) goto label;
      // blt $rs, $rt, label <= $rs < $rt
      // bge $rs, $rt, label <= $rs >= $rt
      // bne $rs,$rt, label <= $rs != $rt
      // bltu $rs, $rt, label <= $rs < $rt
      // bgeu $rs, $rt, label <= $rs >= $rt
      // bgtz $rs, label <= $rs > 0
      // blez $rs, label <= $rs <= 0
      // bnez $rs, label <= $rs != 0
      // bgez $rs, label <= $rs >= 0
      // bltz $rs, label <= $rs < 0
      // bgt $rs, $rt, label <= $rs > $rt
      // bgtu $rs, $rt, label <= $rs > $rt
      // ble $rs, $rt, label <= $rs <= $rt
      // bleu $rs, $rt, label <= $rs <= $rt

      int funct3 = 0;
      int opCode = 0x63;
      if (thisInstOk) {
         rs = getRegWithComma(',');
      } // $1
      // Indices 47..52 are the compare-with-zero branches, which take only rs and a label; the
      // missing register is filled in by the switch below.
      if (i < 47 || i > 52) {    // rt is not read for the compare-with-zero branches
         if (thisInstOk) {
            rt = getRegWithComma(',');
         } else {
            rt = 0;
         } // $2
      }

      if (thisInstOk) {
         return_val = getImm(newStr);
      }
      if (pass == 2 && thisInstOk) {
         switch (i) {
            case 4:
               funct3 = 0;
               break;//BEQ: pc = r[rs] == r[rt] ? pc + imm : pc;
            case 5:
               funct3 = 1;
               break;//BNE: pc = r[rs] != r[rt] ? pc + imm : pc;
            case 6:
               funct3 = 4;
               break;//BLT: pc = (int) r[rs] < (int) r[rt] ? pc + imm : pc;
            case 7:
               funct3 = 5;
               break;//BGE: pc = (int) r[rs] >= (int) r[rt] ? pc + imm : pc;
            case 8:
               funct3 = 6;
               break;//BLTU: pc = r[rs] < r[rt] ? pc + imm : pc;
            case 9:
               funct3 = 7;
               break;//BGEU: pc = r[rs] >= r[rt] ? pc + imm : pc;
            case 47:
               funct3 = 0x05;
               rt = 0;
               break;//BGEZ: pc = r[rs] >= 0 ? pc + imm : pc;
            case 48:
               funct3 = 0x04;
               // For bgtz and blez the operands swap so rs sits in the rt slot with x0 as the
               // first operand: bgtz r becomes blt x0, r.
               rt = rs;
               rs = 0;
               break;//BGTZ: pc = r[rt] > 0 ? pc + imm : pc;
            case 49:
               funct3 = 0x00;
               rt = 0;
               break;//BEQZ: pc = r[rs] == 0 ? pc + imm : pc;
            case 50:
               funct3 = 0x01;
               rt = 0;
               break;//BNEZ: pc = r[rs] != 0 ? pc + imm : pc;
            case 51:
               funct3 = 0x05;
               rt = rs;
               rs = 0;
               break;//BLEZ: pc = r[rt] <= 0 ? pc + imm : pc;
            case 52:
               funct3 = 0x04;
               rt = 0;
               break;//BLTZ: pc = r[rs] < 0 ? pc + imm : pc;
            case 53:
               funct3 = 4;
               // bgt, ble, bgtu and bleu reuse the opposite compare with the operands swapped: a >
               // b is the same as b < a.
               int tmp = rt;
               rt = rs;
               rs = tmp;
               break;// BGT: blt with r[rs] and r[rt] swapped
            case 54:
               funct3 = 5;
               tmp = rt;
               rt = rs;
               rs = tmp;
               break;// BLE: bge with r[rs] and r[rt] swapped
            case 55:
               funct3 = 6;
               tmp = rt;
               rt = rs;
               rs = tmp;
               break;// BGTU: bltu with r[rs] and r[rt] swapped
            case 56:
               funct3 = 7;
               tmp = rt;
               rt = rs;
               rs = tmp;
               break;// BLEU: bgeu with r[rs] and r[rt] swapped
         } //switch

         // The offset is relative to this instruction's own address, not pc+4. On pass 1 imm is
         // not computed here, so the range check only runs on pass 2 once labels are known.
         imm = imm - cpu.pc;
         if (imm < -4096 || imm > 4095) {
            displayError(" <-- offset out of range");
         }
         // B-type layout scatters the 13-bit offset: bit 12 to bit 31, bits 10..5 to 30..25, bits
         // 4..1 to 11..8, bit 11 to bit 7; bit 0 is dropped, so targets are even. Example: offset
         // -8 (0xFFFFFFF8) sets bit 12 and bits 5..10, giving a sign bit of 1 and a bits 4..1
         // field of 0xC.
         instCode32 = ((imm & 0x00001000) << 19) //bit 12 of imm to bit 31 (to be signed)
                 + ((imm & 0x000007E0) << 20) //bit 5 to 10 of imm to bit 25 to 30
                 + ((imm & 0x0000001E) << 7) //bit 1 to 4 of imm to bit 8 to 11
                 + ((imm & 0x00000800) >> 4) //bit 11 of imm to bit 7
                 + (rt << 20) + (rs << 15) + (funct3 << 12) + opCode;
         addInstToList();
      } // if( thisInstOk
   } // brType

   public static void ldType(int i) {
      // Generates 32-bit machine code for LB, LH, LW, LBU, LHU.
      int funct3 = 0;
      int opCode = 0;
      if (thisInstOk) {
         rd = getRegWithComma(',');
      } // $1
      if (thisInstOk) {
         pos = newStr.indexOf('(');
         if (pos != -1) {
            //Check for %lo(string)($rs1)
            str = newStr.substring(0, pos);
            str = str.trim();
            if (str.equals("%lo")) {
               newStr = newStr.substring(pos + 1);
               newStr = newStr.trim();
               pos = newStr.indexOf(')');
               if (pos != -1) {
                  str = newStr.substring(0, pos);
                  newStr = newStr.substring(pos + 1);
                  newStr = newStr.trim();
               }
            } else {
               newStr = newStr.substring(pos);
            }
            return_val = getImm(str);
            pos = newStr.indexOf('(');
            if (pos != -1) {
               newStr = newStr.substring(pos + 1);
               newStr.trim();
            } // if(pos
            pos = newStr.indexOf(')');
            if (pos == -1) {
               displayError(" <-- imm($rs1) expected");
            } else {
               rs = getRegWithComma(')');
            } // if( pos
         } // if(!
      } // if(thisInstOk

      if (pass == 2 && thisInstOk) {
         // Shifting up and back sign-extends the low 12 bits, so the range check that follows can
         // only fail if imm was already out of range before the shift.
         imm = (imm << 20) >> 20;
         if (imm < -2048 || imm > 2047) {
            displayError(" <-- imm out of range");
         }
         switch (i) {
            case 10:
               funct3 = 0x00;
               opCode = 0x03;
               break;// LB;
            case 11:
               funct3 = 0x01;
               opCode = 0x03;
               break;// LH;
            case 12:
               funct3 = 0x02;
               opCode = 0x03;
               break;// LW;
            case 13:
               funct3 = 0x04;
               opCode = 0x03;
               break;// LBU;
            case 14:
               funct3 = 0x05;
               opCode = 0x03;
               break;// LHU;
         } //switch
         instCode32 = (imm << 20) + (rs << 15) + (funct3 << 12) + (rd << 7) + opCode;
         addInstToList();
      } // pass2

   } // ldType

   public static void flwType(int i) {
      // Generates 32-bit machine code for FLW.
      int funct3 = 0x02;
      int opCode = 0x07;
      if (thisInstOk) {
         rd = getRegWithCommaFP(',');
      } // $1 or $f1
      if (thisInstOk) {
         pos = newStr.indexOf('(');
         if (pos != -1) {
            //Check for %lo(string)($rs1)
            str = newStr.substring(0, pos);
            str = str.trim();
            if (str.equals("%lo")) {
               newStr = newStr.substring(pos + 1);
               newStr = newStr.trim();
               pos = newStr.indexOf(')');
               if (pos != -1) {
                  str = newStr.substring(0, pos);
                  newStr = newStr.substring(pos + 1);
                  newStr = newStr.trim();
               }
            } else {
               newStr = newStr.substring(pos);
            }
            return_val = getImm(str);
            pos = newStr.indexOf('(');
            if (pos != -1) {
               newStr = newStr.substring(pos + 1);
               newStr.trim();
            } // if(pos
            pos = newStr.indexOf(')');
            if (pos == -1) {
               displayError(" <-- imm($rs1) expected");
            } else {
               rs = getRegWithComma(')');
            } // if( pos
         } // if(!
      } // if(thisInstOk

      if (pass == 2 && thisInstOk) {
         imm = (imm << 20) >> 20;
         if (imm < -2048 || imm > 2047) {
            displayError(" <-- imm out of range");
         }
         switch (i) {
            case 10:
               funct3 = 0x00;
               opCode = 0x03;
               break;// LB;
            case 11:
               funct3 = 0x01;
               opCode = 0x03;
               break;// LH;
            case 12:
               funct3 = 0x02;
               opCode = 0x03;
               break;// LW;
            case 13:
               funct3 = 0x04;
               opCode = 0x03;
               break;// LBU;
            case 14:
               funct3 = 0x05;
               opCode = 0x03;
               break;// LHU;
         } //switch
         instCode32 = (imm << 20) + (rs << 15) + (funct3 << 12) + (rd << 7) + opCode;
         addInstToList();
      } // pass2

   } // flwType

   public static void fswType(int i) {
      // Generates 32-bit machine code for FSW.
      int funct3 = 0x02;
      int opCode = 0x27;
      if (thisInstOk) {
         rt = getRegWithCommaFP(',');
      } // $1 or $f1
      if (thisInstOk) {
         pos = newStr.indexOf('(');
         if (pos != -1) {
            //Check for %lo(string)($rs1)
            str = newStr.substring(0, pos);
            str = str.trim();
            if (str.equals("%lo")) {
               newStr = newStr.substring(pos + 1);
               newStr = newStr.trim();
               pos = newStr.indexOf(')');
               if (pos != -1) {
                  str = newStr.substring(0, pos);
                  newStr = newStr.substring(pos + 1);
                  newStr = newStr.trim();
               }
            } else {
               newStr = newStr.substring(pos);
            }
            return_val = getImm(str);
            pos = newStr.indexOf('(');
            if (pos != -1) {
               newStr = newStr.substring(pos + 1);
               newStr.trim();
            } // if(pos
            pos = newStr.indexOf(')');
            if (pos == -1) {
               displayError(" <-- imm($rs1) expected");
            } else {
               rs = getRegWithComma(')');
            } // if( pos
         } // if(!
      } // if(thisInstOk

      if (pass == 2 && thisInstOk) {
         imm = (imm << 20) >> 20;
         if (imm < -2048 || imm > 2047) {
            displayError(" <-- imm out of range");
         }

         instCode32 = (((imm >> 5) & 0x0000007F) << 25)+ (rt << 20) + (rs << 15) + (funct3 << 12) + (((imm) & 0x0000001F) << 7) + opCode;
         addInstToList();
      } // pass2

   } // fswType

   public static void stType(int i) {
      // Generates 32-bit machine code for SB, SH, SW.
      int funct3 = 0;
      int opCode = 0;
      if (thisInstOk) {
         rt = getRegWithComma(',');
      }	 // $2
      if (thisInstOk) {
         pos = newStr.indexOf('(');
         if (pos != -1) {
            // offset($rs1) exists
            //Check for %lo(string)($rs1)
            str = newStr.substring(0, pos);
            str = str.trim();
            if (str.equals("%lo")) {
               newStr = newStr.substring(pos + 1);
               newStr = newStr.trim();
               pos = newStr.indexOf(')');
               if (pos != -1) {
                  str = newStr.substring(0, pos);
                  newStr = newStr.substring(pos + 1);
                  newStr = newStr.trim();
               }
            } else {
               newStr = newStr.substring(pos);
            }
            return_val = getImm(str);
            pos = newStr.indexOf('(');
            if (pos != -1) {
               newStr = newStr.substring(pos + 1);
               newStr.trim();
            } // if(pos
            // offset value stored in imm
            pos = newStr.indexOf(')');
            if (pos == -1) {
               displayError(" <-- imm($rs1) expected");
            } else {
               rs = getRegWithComma(')');
            } // if(pos
         } // if(!
      } // if(thisInstOk

      if (pass == 2 && thisInstOk) {
         switch (i) { // select opcode and funct code
            case 15:
               funct3 = 0x00;
               opCode = 0x23;
               break;//		SB
            case 16:
               funct3 = 0x01;
               opCode = 0x23;
               break;//		SH
            case 17:
               funct3 = 0x02;
               opCode = 0x23;
               break;//		SW
         } // switch i
         imm = (imm << 20) >> 20;
         if (imm < -2048 || imm > 2047) {
            displayError(" <-- imm out of range");
         }

         instCode32 = (((imm >> 5) & 0x0000007F) << 25) + (rt << 20) + (rs << 15) + (funct3 << 12) + (((imm) & 0x0000001F) << 7) + opCode;
         addInstToList();
      } // if(pass
   } // stType

   public static void csrType(int i) {
      // Generates 32-bit machine code for CSRR, CSRW.
      int funct3 = 0x01;
      int opCode = 0x73;
      // CSR numbers are 12 bits and go in the immediate field. csrr reads as csrrs with rs = x0,
      // which sets no bits, and csrw writes as csrrw with rd = x0.
      if (i == 69) { // CSRR rd, csr
         funct3 = 0x02;
         rs = 0;
         if (thisInstOk) {
            rd = getRegWithComma(',');
         } // $rd
         if (thisInstOk) {
            return_val = getImm(newStr);
            imm = imm & 0x00000FFF;
         }
      } else {
         rd = 0; // CSRW csr, rs
         pos = newStr.indexOf(',');
         if (pos != -1) {
            str = newStr.substring(pos + 1); // rs
            newStr = newStr.substring(0, pos);
         }
         if (thisInstOk) {
            return_val = getImm(newStr);
            imm = imm & 0x00000FFF;
         } // csr
         newStr = str;
         if (thisInstOk) {
            rs = getRegWithoutComma();
         } // $rs
      }
      if (pass == 2 && thisInstOk) {
         instCode32 = (imm << 20) + (rs << 15) + (funct3 << 12) + (rd << 7) + opCode;
         addInstToList();
      } // pass==2
   } // csrType

   public static void aiType(int i) {
      // Generates 32-bit machine code for ADDI, SLTI,
      // SLTIU, XORI, ORI, ANDI.
      int funct3 = 0;
      int opCode = 0;
      if (i != 37) {
         if (thisInstOk) {
            rd = getRegWithComma(',');
         } // $1		 rd
         if (i == 38 || i == 39 || i == 58) {
            // get next register without comma
            rs = getRegWithoutComma(); // $2           rs
         } else {
            if (thisInstOk) {
               rs = getRegWithComma(',');
            } // $2
            if (thisInstOk) {
               pos = newStr.indexOf('(');
               if (pos != -1) {
                  str = newStr.substring(0, pos + 1);
                  str = str.trim();
                  if (str.equals("%lo(") || str.equals("%gp_rel(")) {
                     newStr = newStr.substring(pos + 1);
                     newStr = newStr.trim();
                     pos = newStr.indexOf(')');
                     if (pos != -1) {
                        newStr = newStr.substring(0, pos);
                     } else {
                        displayError(" <-- format error");
                     }
                  } else {
                     displayError(" <-- format error");
                  }
               } // if
               return_val = getImm(newStr);
               // %lo keeps the sign-extended low 12 bits, which lui's %hi has allowed for.
               if (pos != -1 && str.equals("%lo(")) imm = (imm << 20) >> 20;
               if (imm < -2048 || imm > 2047) {
                  displayError(" <-- imm range: [-2048, 2047]");
               } //	immediate;
            } // if(thisInstOk
         }
      }

      if (pass == 2 && thisInstOk) {
         switch (i) { // select opcode and funct code
            case 18:
               funct3 = 0x00;
               opCode = 0x13;
               break;// ADDI
            case 19:
               funct3 = 0x02;
               opCode = 0x13;
               break;// SLTI
            case 20:
               funct3 = 0x03;
               opCode = 0x13;
               break;// SLTIU
            case 21:
               funct3 = 0x04;
               opCode = 0x13;
               break;// XORI
            case 22:
               funct3 = 0x06;
               opCode = 0x13;
               break;// ORI
            case 23:
               funct3 = 0x07;
               opCode = 0x13;
               break;// ANDI
            case 37:
               //	nop <=> addi $0, $0, 0
               funct3 = 0x00;
               opCode = 0x13;
               imm = 0;
               rs = 0;
               rd = 0;
               break;
            case 38:
               //	mv rd, rs <=> addi rd, rs, 0
               funct3 = 0x00;
               opCode = 0x13;
               imm = 0;
               break;
            case 39:
               //	rd,rs <=> xori rd,rs,-1
               funct3 = 0x04;
               opCode = 0x13;
               imm = -1;
               break;
            case 58:
               //	rd,rs <=> sltiu rd,rs,1
               funct3 = 0x03;
               opCode = 0x13;
               imm = 1;
               break;
         } //switch
         instCode32 = (imm << 20) + (rs << 15) + (funct3 << 12) + (rd << 7) + opCode;
         addInstToList();
      } // pass2

   } // aiType

   public static void shType(int i) {
      // Generates 32-bit machine code for SLLI, SRLI, SRAI.
      int opCode = 0x13;
      int funct3 = 0;
      int funct7 = 0;
      if (thisInstOk) {
         rd = getRegWithComma(',');
      } // $1			rd
      if (thisInstOk) {
         rs = getRegWithComma(',');
      } // $2			rs
      if (thisInstOk) { // get next imm w/o comma;
         return_val = getImm(newStr);
         // Only 5 bits of shift amount fit the field; larger values wrap, for example 33 becomes
         // 1.
         imm = imm & 0x0000001F; //shamt is always 0-31 as on RV32
      } // if(thisInstOk
      if (pass == 2 && thisInstOk) {
         switch (i) { // select opcode and funct code
            case 24:
               funct7 = 0x00;
               funct3 = 0x01;
               break;// SLLI
            case 25:
               funct7 = 0x00;
               funct3 = 0x05;
               break;// SRLI
            case 26:
               funct7 = 0x20;
               funct3 = 0x05;
               break;// SRAI
         } //switch
         instCode32 = (funct7 << 25) + (imm << 20) + (rs << 15) + (funct3 << 12) + (rd << 7) + opCode;
         addInstToList();
      } // pass2
   } // shType

   public static void arType(int i) {
      // Generates 32-bit machine code for ADD, SUB,  SLL,
      // SLT, SLTU, XOR, SRL, SRA, OR, AND, NEG,
      // the M extension and the set-compare pseudo-instructions.
      int opCode = 0x33;
      int funct3 = 0;
      int funct7 = 0;
      if (thisInstOk) {
         rd = getRegWithComma(',');
      } // $1
      // Indices 37..60 reaching here are the single-source forms. Index 60 places the operand in
      // rs with rt = x0; the others place it in rt with rs = x0.
      if (i > 36 && i < 61) { // unary operators
         // get next reg without comma
         if (i == 60) {
            if (thisInstOk) {
               rs = getRegWithoutComma(); // $2
               rt = 0;
            } // thisInstok
         } else {
            if (thisInstOk) {
               rt = getRegWithoutComma(); // $2
               rs = 0;
            } // thisInstok
         }
      } // if(i >
      else {
         if (thisInstOk) {
            rs = getRegWithComma(',');
         } // $2
         if (thisInstOk) {
            rt = getRegWithoutComma(); // $3
         } // if(thisInstok
      } // if(i
      if (pass == 2 && thisInstOk) {
         switch (i) { // select opcode and funct code
            case 27:
               funct7 = 0x00;
               funct3 = 0x00;
               break;// ADD;
            case 28:
               funct7 = 0x20;
               funct3 = 0x00;
               break;// SUB;
            case 29:
               funct7 = 0x00;
               funct3 = 0x01;
               break;// SLL;
            case 30:
               funct7 = 0x00;
               funct3 = 0x02;
               break;// SLT;
            case 31:
               funct7 = 0x00;
               funct3 = 0x03;
               break;// SLTU;
            case 32:
               funct7 = 0x00;
               funct3 = 0x04;
               break;// XOR;
            case 33:
               funct7 = 0x00;
               funct3 = 0x05;
               break;// SRL;
            case 34:
               funct7 = 0x20;
               funct3 = 0x05;
               break;// SRA;
            case 35:
               funct7 = 0x00;
               funct3 = 0x06;
               break;// OR;
            case 36:
               funct7 = 0x00;
               funct3 = 0x07;
               break;// AND;
            case 46:
               funct7 = 0x20;
               funct3 = 0x00;
               break;// NEG;
            case 57:
               funct7 = 0x00;
               funct3 = 0x02;
               break;// SLT       rd x0 rt
            case 59:
               funct7 = 0x00;
               funct3 = 0x03;
               break;// SLTU      rd x0 rt
            case 60:
               funct7 = 0x00;
               funct3 = 0x02;
               break;// SLT       rd rs x0
            case 61:
               funct7 = 0x01;
               funct3 = 0x00;
               break;// MUL       rd rs rt
            case 62:
               funct7 = 0x01;
               funct3 = 0x04;
               break;// DIV       rd rs rt
            case 63:
               funct7 = 0x01;
               funct3 = 0x05;
               break;// DIVU      rd rs rt
            case 64:
               funct7 = 0x01;
               funct3 = 0x06;
               break;// REM       rd rs rt
            case 65:
               funct7 = 0x01;
               funct3 = 0x07;
               break;// REMU      rd rs rt
            case 66:
               funct7 = 0x01;
               funct3 = 0x03;
               break;// MULHU     rd rs rt
            case 67:
               funct7 = 0x01;
               funct3 = 0x01;
               break;// MULH      rd rs rt
            case 68:
               funct7 = 0x01;
               funct3 = 0x02;
               break;// MULHSU    rd rs rt
         } //switch
         instCode32 = (funct7 << 25) + (rt << 20) + (rs << 15) + (funct3 << 12) + (rd << 7) + opCode;
         addInstToList();
      } // pass2
   } // arType

   public static void farType(int i) {
      // Generates 32-bit machine code for floating fadd. fsub. fmul. fdiv.
      int opCode = 0x53;
      int funct3 = 0;
      int funct7 = 0;
      if (thisInstOk) {
         rd = getRegWithCommaFP(',');
      } // $f1
      if (thisInstOk) {
         rs = getRegWithCommaFP(',');
      } // $f2
      if (thisInstOk) {
         rt = getRegWithoutCommaFP();
      } // $f3
      if (pass == 2 && thisInstOk) {
         switch (i) { // select opcode and funct code
            case 73:
               funct7 = 0x00;
               break;// fadd.s
            case 74:
               funct7 = 0x04;
               break;// fsub.s
            case 75:
               funct7 = 0x08;
               break;// fmul.s
            case 76:
               funct7 = 0x0C;
               break;// fdiv.s
         } //switch
         // All four use funct3 0 and differ only in funct7.
         instCode32 = (funct7 << 25) + (rt << 20) + (rs << 15) + (funct3 << 12) + (rd << 7) + opCode;
         addInstToList();
      } // pass2
   } // farType

   public static void fsqrtType(int i) {
      // Generates 32-bit machine code for floating fsqrt.
      int opCode = 0x53;
      int funct3 = 0;
      int funct7 = 0x2C;
      if (thisInstOk) {
         rd = getRegWithCommaFP(',');
      } // $f1
      if (thisInstOk) {
         rs = getRegWithoutCommaFP();
      } // $f2
      rt = 0;

      if (pass == 2 && thisInstOk) {
         instCode32 = (funct7 << 25) + (rt << 20) + (rs << 15) + (funct3 << 12) + (rd << 7) + opCode;
         addInstToList();
      } // pass2
   } // fsqrtType

   public static void caType(int i) {
      // Generates 32-bit machine code for JAL, CALL, J.
      // Unknown labels naming a system service become a service call.
      int rdReg = 0x00000001;
      // j starts as the last jump address; it is overwritten before use whenever the target is a
      // label.
      int j = addr;
      int opCode = 0x6F;
      int svc_code = -1;
      if (i == 2) {
         if (thisInstOk) {
            rdReg = getRegWithComma(',');
         } // $1
      } else if (i == 40) {
         // call links through x1, and the remaining forms link through x0 so no return address is
         // kept.
         rdReg = 1;
      } else {
         rdReg = 0;
      }

      if (pass == 2 && thisInstOk) {
         Object value = symbolTable.get(newStr);
         if (value != null) {	// label
            if (thisInstOk) {
               addr = value.hashCode();
               j = addr - cpu.pc;

                // J-type layout: offset bit 20 to bit 31, bits 10..1 to 30..21, bit 11 to bit 20,
                // bits 19..12 stay in place. The final mask clears the low 12 bits so rd and the
                // opcode can be added without overlap.
                instCode32 = (((j & 0x00100000)<<11)
                        + ((j & 0x000007FE)<<20)
                        + ((j & 0x00000800)<<9)
                        + ((j & 0x000FF000)>>0)
                        & 0xFFFFF000) + (rdReg << 7) + opCode;
               addInstToList();
            } // if(thisInstOk
         } else {	// no label => interrupt
            if(newStr.equals("halt")){svc_code=0;}
            if(newStr.equals("getchar")){svc_code=1;}
            if(newStr.equals("putchar")){svc_code=2;}
            // puts maps to the same service number as printf.
            if(newStr.equals("scanf")){svc_code=3;}
            if(newStr.equals("printf")){svc_code=4;}
			if(newStr.equals("puts")){svc_code=4;}
            if(newStr.equals("getrandom")){svc_code=5;}
            if(newStr.equals("testkey")){svc_code=6;}
            if(newStr.equals("getarrow")){svc_code=7;}
            if(newStr.equals("key_event_ena")){svc_code=8;}
            if(newStr.equals("key_event_dis")){svc_code=9;}
            if(newStr.equals("drawline")){svc_code=10;}
            if(newStr.equals("drawoval")){svc_code=11;}
            if(newStr.equals("drawrect")){svc_code=12;}
            if(newStr.equals("drawrect3d")){svc_code=13;}
            if(newStr.equals("drawstring")){svc_code=14;}
            if(newStr.equals("filloval")){svc_code=15;}
            if(newStr.equals("fillrect")){svc_code=16;}
            if(newStr.equals("fillrect3d")){svc_code=17;}
            if(newStr.equals("paint")){svc_code=18;}
            if(newStr.equals("sleep")){svc_code=19;}
            if(newStr.equals("getcal")){svc_code=20;}
            if(newStr.equals("getcals")){svc_code=21;}
            if(newStr.equals("gettimer")){svc_code=26;}
			if(newStr.equals("sprintf")){svc_code=27;}
			if(newStr.equals("exit")){svc_code=28;}
			if(newStr.equals("memcpy")){svc_code=29;}
            if(newStr.equals("malloc")){svc_code=30;}			
			if(newStr.equals("set_vram_640x480")){svc_code=31;}
            if(newStr.equals("refresh_vga_manu")){svc_code=32;}
            if(newStr.equals("refresh_vga_auto")){svc_code=33;}
            if(newStr.equals("rand")){svc_code=36;}
  		
            // Only names in the list give a number in range, so the upper bound of 63 is never
            // reached by this list.
            if ((svc_code < 0) || (svc_code > 63)) {	
               displayError(" <-- unknown label");
            } else {
               // A name that is not a label is encoded as a jal-shaped word with the service
               // number in bits 22 and up; for example "putchar" (2) gives 0x701FF000 + 0x00800000
               // plus rd and the opcode. The range check keeps the number within 0..63, and a name
               // not in the list leaves it at -1.
               instCode32 = 0x701FF000 + (svc_code<<22) + (rdReg << 7) + opCode;
               addInstToList();
            } // if(svc_code
         } // if(value
      } // if(pass
   } // caType

   public static void liType(int i) {
      // Generates 32-bit machine code for LI, LA.
      int immext = 0;
      int immlo = 0;
      int pcprev = 0;
      if (thisInstOk) {
         rd = getRegWithComma(',');// $1 rd
      }
      if (thisInstOk) {
         return_val = getImm(newStr);
         str=newStr;
         immext = imm&0xFFFFF000;
         immlo = imm&0x00000FFF;
         // lui/addi pairs sign-extend the low 12 bits, so when bit 11 is set the upper part is
         // raised by 0x1000 to cancel the borrow. Example: 0x12345800 gives immext 0x12346000 and
         // immlo 0x800, and 0x12346000 - 0x800 = 0x12345800.
         if (((imm&0x00000FFF)&0x00000800)!=0)
         {
            immext=immext+0x00001000;
         }
      } // if(thisInstOk
      // Values outside the 12-bit range take two words, and so does la, whose label pass 1 cannot
      // read yet. Pass 1 must advance pc by the extra 4 too, so that later labels get the same
      // addresses on both passes.
      boolean twoWords = imm < -2048 || imm > 2047 || i == 45;
      if (twoWords){
         pcprev = cpu.pc;
         cpu.pc = cpu.pc + 4;
      }                 //for 8 byte allocation
      if (pass == 2 && thisInstOk) {
         if(!twoWords){
            instCode32 = (immlo<<20) + (rd << 7) + 19; //addi	rd	x0	imm, addi signed
            addInstToList();
         }
         else{
            // pc is restored here because assembleInstruction adds 4 after this returns. The first
            // word is stored right away and the second is left to the caller's store at the
            // advanced pc.
            cpu.pc = pcprev;
            instCode32 = immext + (rd << 7) + 0x37; //lui	rd	imm	
            programLine = "    lui   "+opcode.regname[rd]+", %hi("+str+")";
            addInstToList();
            if (cpu.pc < cpu.instmemSize) cpu.instmem[cpu.pc >> 2] = instCode32;
            cpu.pc += 4;
            instCode32 = (immlo<<20) + (rd << 15) + (rd << 7) + 19; //addi	rd	rd	imm, addi signed
            programLine = "    addi  "+opcode.regname[rd]+", "+opcode.regname[rd]+", %lo("+str+")";
            addInstToList();
         }
      } // if(pass ==2
   } // liType

  public static void addType(int i) {
      // Generates 32-bit machine code for ADD, SUB,  SLL,
      // SLT, SLTU, XOR, SRL, SRA, OR, AND,
      // SLLV, SRLV, SRAV, XORI, NOR, MOVE.
      if (thisInstOk) {
         rd = getRegWithComma(',');
      } // $rd
      if (thisInstOk) {
         rs = getRegWithComma(',');
      } // $rs
      if (thisInstOk) {
         rt = getRegWithoutComma();
      } // $rt
      if (pass == 2 && thisInstOk) {
         //rt is saved at bits 16 to 20
         if(i==38){instCode32 = (rs << 21) + (rt << 16) + (rd << 11) + 33;}
         else if(i==40){
            instCode32 = (rs << 21) + (rt << 16) + (rd << 11) + 35;
         }
         else{instCode32 = (rs << 21) + (rt << 16) + (rd << 11) + opcode.func[i];}
         addInstToList();
      } // if(pass
   } // addType

   public static void sllvType(int i) {
      // Generates 32-bit machine code for SSLV, SRLV, SRAV.
      if (thisInstOk) {
         rd = getRegWithComma(',');
      } // $rd
      if (thisInstOk) {
         rt = getRegWithComma(',');
      } // $rt
      if (thisInstOk) {
         rs = getRegWithoutComma();
      } // $rs
      if (pass == 2 && thisInstOk) {
         instCode32 = 0;
         if (i == 47 || i == 6) {
            instCode32 = (rs << 21) + (rt << 16) + (rd << 11) + 4; //SLLV
         }
         if (i == 48 || i == 7) {
            instCode32 = (rs << 21) + (rt << 16) + (rd << 11) + 6; //SRLV
         }
         if (i == 49 || i == 8) {
            instCode32 = (rs << 21) + (rt << 16) + (rd << 11) + 7; //SRAV
         }
         addInstToList();
      } // if(pass
   } // sllvType

   public static void sllType(int i) {
      // Generates 32-bit machine code for SLL, SRL, SRA.
      if (thisInstOk) {
         rd = getRegWithComma(',');
      } // $rd
      if (thisInstOk) {
         rt = getRegWithComma(',');
      } // $rt
      return_val = getImm(newStr);
      sa = imm;
      if (sa > 31 || sa < 0) {
         displayError(" <-- out of range, 0-31");
      } //	immediate;
      if (pass == 2 && thisInstOk) {
         instCode32 = (rt << 16) + (rd << 11) + (sa << 6) + opcode.func[i];
         addInstToList();
      } // if(pass
   } // sllType

   public static void jrType(int i) {
      // Generates 32-bit machine code for JALR, RET, JR.
      int funct3 = 0;
      int opCode = 0x67;
      switch (i) {
         case 3: { //jalr rd, rs, imm
            rd = getRegWithComma(',');
            rs = getRegWithComma(',');
            return_val = getImm(newStr);
            // Sign-extends the low 12 bits of the jalr offset.
            imm = (imm << 20) >> 20;
         }
         break;
         case 41: {//ret
            rd = 0;
            rs = 1;
            imm=0;
         }
         break;
         case 42: {//jr rs
            rd = 0;
            rs = getRegWithoutComma();
            imm = 0;
         }
         break;
      } //switch
      if (pass == 2 && thisInstOk) {
         instCode32 = (imm<<20) + (rs << 15) + (funct3 << 12) + (rd << 7) + opCode;
         addInstToList();
      } // if(pass
   } // jrType

   public static void syscallType(int i) {
      // Generates 32-bit machine code for SYSCALL.
      if (((newStr.trim()).length()) == 0) {
         if (pass == 2 && thisInstOk) {
            instCode32 = opcode.func[i];
            addInstToList();
         } // pass2
      } // if(newStr.trim()
      else {
         displayError(" <-- extra charaters");
      } // if((newStr.trim(
   } // syscallType

   public static void breakCode(int i) {
      // Generates 32-bit machine code for BREAK.
      if (thisInstOk) {
         return_val = getImm(newStr);
         imm = imm & 0x000FFFFF;
      } // if(thisInstOk
      if (pass == 2 && thisInstOk) {
         instCode32 = (imm << 6) + 0x0000000D;
         addInstToList();
      } // if(pass
   } // breakCode

   public static void addiType(int i) {
      // Generates 32-bit machine code for ADDI, SLTI,
      // SLTIU, XORI, ORI, ANDI.
      if (thisInstOk) {
         rt = getRegWithComma(',');
      } // $rt
      if (thisInstOk) {
         rs = getRegWithComma(',');
      } // $rs
      if (thisInstOk) {
         //Check for %lo(label) or %gp_rel(label)
         pos = newStr.indexOf('(');
         if (pos != -1) {
            str = newStr.substring(0, pos + 1);
            str = str.trim();
            if (str.equals("%lo(") || str.equals("%gp_rel(")) {
               newStr = newStr.substring(pos + 1);
               newStr = newStr.trim();
               pos = newStr.indexOf(')');
               if (pos != -1) {
                  newStr = newStr.substring(0, pos);
               } else {
                  displayError(" <-- format error");
               }
            } else {
               displayError(" <-- format error");
            }
         } // if
         return_val = getImm(newStr);
         imm = imm & 0x0000FFFF;
      } // thisInstOk
      if (pass == 2 && thisInstOk) {
         //Replace some pseudo instructions
         if (i == 39) {
            i = 11;
            imm = -imm;
         }
         if (i == 56) {
            instCode32 = 0x24000000 + (rs << 21) + (rt << 16) + (imm & 0x0000FFFF);
         } else {
            instCode32 = opcode.op[i - 11] + (rs << 21) + (rt << 16) + (imm & 0x0000FFFF);
         }
         addInstToList();
      } // if(pass
   } // addiType

   public static void lwType(int i) {
      // Generates 32-bit machine code for LB, LH, LW, LBU,
      // LHU, LWL, LWR, SB, SH, SW, LL, SC.
      if (thisInstOk) {
         rt = getRegWithComma(',');
      } // $rt
      if (thisInstOk) {
         pos = newStr.indexOf('(');
         if (pos == -1) {
            // no '(' char found
            // => err msg: offset($sp) format required
            displayError(" <-- imm($rs) expected");
         } else {
            // offset($rs) exists
            str = newStr.substring(0, pos);
            str = str.trim();
            if (str.equals("%gp_rel")) {
               str = newStr.substring(pos + 1);
               newStr = str.trim();
               pos = newStr.indexOf(')');
               if (pos == -1) {
                  // err msg: offset($sp) format required
                  displayError(" <-- %gp_rel(label)($rs) expected");
               } else {	// offset($rs) found
                  str = newStr.substring(0, pos);
                  newStr = newStr.substring(pos + 1).trim();
                  if (pass == 2 && thisInstOk) {
                     Object value = symbolTable.get(str);
                     if (value == null) {	// label not found
                        displayError(" <-- unknown label");	// abort instruction
                     } // if(value
                     else {
                        imm = value.hashCode(); // label-based imm
                        return_val = 0;
                     } // if(value
                  } //if( pass
               } //if(pos==
               // looking for ($reg}
               pos = newStr.indexOf('(');
               if (pos == -1) {
                  displayError(" <-- ($rs) expected");
               } //if(pos
            } else {
               return_val = getImm(str);
            }
            // range check
            if (return_val == 0) {
               imm = imm & 0x0000FFFF;
            } else if (imm >= -32768 && imm <= 32767) { // no errors
               if ((imm & 0xFFFFFFFC) != imm) {
               } // if (imm
            } else {	// errors exist
               // err msg: offset out of range
               displayError(" <-- out of range");
            } // if (imm
            // extract rs value
            str = newStr.substring(pos + 1);
            newStr = str.trim();
            pos = newStr.indexOf(')');
            if (pos == -1) {
               // err msg: offset($sp) format required
               displayError(" <-- imm($rs) expected");
            } else {
               if (newStr.charAt(0) != '$') {
                  displayError(" <-- imm($rs) expected");
               } else {
                  rs = getRegWithComma(')');
               } // if(newStr.char
            } // if(pos
         } // if(pos
      } // if(thisInstOk

      if (pass == 2 && thisInstOk) {
         //This instruction relies on the order of the opcodes
         if (i >= 50) {
            i = i - 21;
         }
         instCode32 = opcode.op[i - 11] + (rs << 21) + (rt << 16) + (imm & 0x0000FFFF);
         addInstToList();
      } // if(pass
   } // lwType

   public static void beqType(int i) {
      // Generates 32-bit machine code for BEQ, BNE, BLT,
      // BGE, BLTU, BGEU, ... ,BGT, BGTU, BLE, BLEU
      if (thisInstOk) {
         rs = getRegWithComma(',');
      } // $rs
      if (thisInstOk) {
         rt = getRegWithComma(',');
      } // $rt
      if (pass == 2 && thisInstOk) {
         //Check if this is a regular label
         Object value = symbolTable.get(newStr);
         if (value == null) {	// newStr not found in label table
            // numeric local label reference, e.g. 3f or 3b
            int tempIndex = newStr.trim().length() - 1;
            String tempText = newStr.substring(0, tempIndex);
            String direction = newStr.substring(tempIndex);
            if (direction.equals("f") || direction.equals("b")) {
               value = symbolTable.get("L_" + tempText);
               if (value == null) {
                  return_val = getImm(newStr);
               }
               else {
                  imm = ((value.hashCode() - (cpu.pc + 4)) >> 2);
               }
            } else {
               return_val = getImm(newStr);
            } // label not found -> number maybe?
         } // if(value
         else {
            imm = value.hashCode();	// label found
            imm = ((imm - (cpu.pc + 4)) >> 2);
         } // if(value
         // imm is label-based
         if (imm >= -32768 && imm <= 32767) { // no errors
            instCode32 = opcode.op[i - 11] + (rs << 21) + (rt << 16) + (imm & 0x0000FFFF);
            addInstToList();
         } //imm
         else {	// errors exist
            // err msg: offset out of range
            displayError(" <-- out of branch range");
         } // if (imm
      } // if(pass
   } // beqType

   public static void bzType(int i) {
      // Generates 32-bit machine code for BLTZ,
      // BGEZ, BLEZ, BGTZ
      int regType = 0;
      if (thisInstOk) {
         rs = getRegWithComma(',');	// set rs <= $reg
      } // if(thisInstOk
      if (pass == 2 && thisInstOk) {
         Object value = symbolTable.get(newStr);
         if (value == null) {	// newStr not found in label table
            return_val = getImm(newStr);		// label-less imm
         } // if(value
         else {
            imm = value.hashCode();	// label found
            imm = ((imm - (cpu.pc + 4)) >> 2);
         } // if(value
         // imm is label-based

         if (imm >= -32768 && imm <= 32767) { // no errors
            switch (i) {
               case 41:
                  regType = 0;
                  instCode32 = 0x04000000 + (rs << 21) + (regType) + (imm & 0x0000FFFF);
                  break; //bltz
               case 42:
                  regType = 65536;
                  instCode32 = 0x04000000 + (rs << 21) + (regType) + (imm & 0x0000FFFF);
                  break; //bgez
               case 43:
                  regType = 0;
                  instCode32 = 0x18000000 + (rs << 21) + (regType) + (imm & 0x0000FFFF);
                  break; //blez
               case 44:
                  regType = 0;
                  instCode32 = 0x1C000000 + (rs << 21) + (regType) + (imm & 0x0000FFFF);
                  break; //bgtz
            }
            addInstToList();
         } //imm
         else {	// errors exist
            // err msg: offset out of range
            displayError(" <-- out of branch range");
         } // if (imm
      } // if(pass
   } // bzType

   public static void luiType(int i) {
      // Generates 32-bit machine code for LUI.
      if (thisInstOk) {
         rt = getRegWithComma(',');
      } // $rt
      if (thisInstOk) {
         pos = newStr.indexOf('(');
         if (pos != -1) {
            //Check for %hi(label)
            str = newStr.substring(0, pos + 1);
            str = str.trim();
            if (str.equals("%hi(")) {
               newStr = newStr.substring(pos + 1);
               newStr = newStr.trim();
               pos = newStr.indexOf(')');
               if (pos != -1) {
                  newStr = newStr.substring(0, pos);
                  return_val = getImm(newStr);
                  imm = imm >> 16;
                  if (imm == 0x00000000 || (imm & 0x0000FFFF) == 0x0000FFFF) {
                     imm = 0;
                  } else {
                     displayError(" <-- out of memory size (64KB)");
                  } // if(imm
               } else {
                  displayError(" <-- format error");
               } // if(pos
            } else {
               displayError(" <-- format error");
            } // if(str
         } // if(pos
         else {
            return_val = getImm(newStr);
         } // if(pos
         if (return_val == 0) {
         }		//no error check for imm
      } // if(thisInstOk
      if (pass == 2 && thisInstOk) {
         instCode32 = opcode.op[i - 11] + (rt << 16) + (imm & 0x0000FFFF);
         addInstToList();
      } // if(pass
   } // luiType

   public static void jType(int i) {
      // Generates 32-bit machine code for J, JAL.
      if (pass == 2 && thisInstOk) {
         Object value = symbolTable.get(newStr);
         if (value == null) {	// no label
            return_val = getImm(newStr);
            addr = imm;	// determine imm
         } // if(value
         else {
            addr = value.hashCode();	// imm set
            addr = addr >> 2;
         }
         // imm determined, then generate j
         if (thisInstOk) {
            instCode32 = opcode.op[i - 11] + (addr & 0x03FFFFFF);
            addInstToList();
         } // if(thisInstOk
      } // if( pass
   } // jType

   public static void jalType(int i) {
      // Generates 32-bit machine code for JAL.
      int svc_code = -1;
      if (pass == 2 && thisInstOk) {
         Object value = symbolTable.get(newStr);
         if (value != null) {	// label
            if (thisInstOk) {
               addr = value.hashCode();	// imm set
               addr = (addr >> 2);
               instCode32 = opcode.op[i - 11] + (addr & 0x03FFFFFF);
               addInstToList();
            } // if(thisInstOk
         } else {	// no label => interrupt
            if(newStr.equals("halt")){svc_code=0;}
            if(newStr.equals("getchar")){svc_code=1;}
            if(newStr.equals("putchar")){svc_code=2;}
            if(newStr.equals("scanf")){svc_code=3;}
            if(newStr.equals("printf")){svc_code=4;}
			if(newStr.equals("puts")){svc_code=4;}
            if(newStr.equals("getrandom")){svc_code=5;}
            if(newStr.equals("testkey")){svc_code=6;}
            if(newStr.equals("getarrow")){svc_code=7;}
            if(newStr.equals("key_event_ena")){svc_code=8;}
            if(newStr.equals("key_event_dis")){svc_code=9;}
            if(newStr.equals("drawline")){svc_code=10;}
            if(newStr.equals("drawoval")){svc_code=11;}
            if(newStr.equals("drawrect")){svc_code=12;}
            if(newStr.equals("drawrect3d")){svc_code=13;}
            if(newStr.equals("drawstring")){svc_code=14;}
            if(newStr.equals("filloval")){svc_code=15;}
            if(newStr.equals("fillrect")){svc_code=16;}
            if(newStr.equals("fillrect3d")){svc_code=17;}
            if(newStr.equals("paint")){svc_code=18;}
            if(newStr.equals("sleep")){svc_code=19;}
            if(newStr.equals("getcal")){svc_code=20;}
            if(newStr.equals("getcals")){svc_code=21;}
            if(newStr.equals("gettimer")){svc_code=26;}
			if(newStr.equals("sprintf")){svc_code=27;}
			if(newStr.equals("exit")){svc_code=28;}
			if(newStr.equals("memcpy")){svc_code=29;}
            if(newStr.equals("malloc")){svc_code=30;}			
			if(newStr.equals("set_vram_640x480")){svc_code=31;}
            if(newStr.equals("refresh_vga_manu")){svc_code=32;}
            if(newStr.equals("refresh_vga_auto")){svc_code=33;}
            if ((svc_code < 0) || (svc_code > 63)) {	// range error
               
               displayError(" <-- unknown label");
            } else {
               instCode32 = 0x0FFFFF00 | (svc_code << 2);
               addInstToList();
            } // if(svc_code
         } // if(value
      } // if(pass
   } // jalType

   public static void moveType(int i) {
      // Generates 32-bit machine code for MOVE.
      if (thisInstOk) {
         rd = getRegWithComma(',');
      } // $rd
      if (thisInstOk) {
         rt = getRegWithoutComma();
      } // $rt
      if (pass == 2 && thisInstOk) {
         instCode32 = (rt << 16) + (rd << 11);
         addInstToList();
      } // if(pass
   } // moveType

   public static void nopType(int i) {
      // Generates 32-bit machine code for nop.
      if (((newStr.trim()).length()) == 0) {
         if (pass == 2 && thisInstOk) {
            instCode32 = 0; //nop
            addInstToList();
         } // pass2
      } // if(newStr.trim()
      else {
         displayError(" <-- extra charaters");
      } // if((newStr.trim(
   } // nopType

   public static void lahiType(int i) {
      // Generates 32-bit machine code for LAHI.
      if (thisInstOk) {
         rt = getRegWithComma(',');
      } // $rt
      if (pass == 2 && thisInstOk) {
         Object value = symbolTable.get(newStr);
         if (value == null) {	// label not found
            displayError(" <-- label not found");
         } // if(value
         else {
            imm = value.hashCode();	// label found
            imm = imm >> 16;
         }
         if (thisInstOk) {
            instCode32 = 0x3C000000 + (rt << 16) + (imm & 0x0000FFFF); //LUI $rt, imm
            addInstToList();
         } // if(thisInstOk
      } // if( pass
   } // lahiType

   public static void laloType(int i) {
      // Generates 32-bit machine code for LALO.
      if (thisInstOk) {
         rt = getRegWithComma(',');
      } // rt
      rs = rt;
      if (pass == 2 && thisInstOk) {
         Object value = symbolTable.get(newStr);
         if (value == null) {	// label not found
            displayError(" <-- label not found");
         } // if(value
         else {
            imm = value.hashCode();	// label found
         }
         // Ori $rs, $rt, imm
         if (thisInstOk) {
            instCode32 = 0x34000000 + (rs << 21) + (rt << 16) + (imm & 0x0000FFFF); //ORI $rs, $rt, imm
            addInstToList();
         } // if(thisInstOk
      } // if( pass
   } // laloType

   public static void lihiType(int i) {
      // Generates 32-bit machine code for LIHI.
      if (thisInstOk) {
         rt = getRegWithComma(',');
      } // $rt
      if (thisInstOk) {
         return_val = getImm(newStr);
      } // imm;
      if (pass == 2 && thisInstOk) {
         instCode32 = 0x3C000000 + (rt << 16) + ((imm >> 16) & 0x0000FFFF); //LUI  $rs, imm
         addInstToList();
      } // if( pass
   } // lihiType

   public static void liloType(int i) {
      // Generates 32-bit machine code for LILO.
      if (thisInstOk) {
         rt = getRegWithComma(',');
      } // rt
      rs = rt;
      if (thisInstOk) {
         return_val = getImm(newStr);
      } // imm
      if (pass == 2 && thisInstOk) {
         instCode32 = 0x34000000 + (rs << 21) + (rt << 16) + (imm & 0x0000FFFF); //ORI $rs, $rt, imm
         addInstToList();
      } // if( pass
   } // liloType

   public static void mulType(int i) {
      // Generates 32-bit machine code for MUL.
      if (thisInstOk) {
         rd = getRegWithComma(',');
      } // $rd
      if (thisInstOk) {
         rs = getRegWithComma(',');
      } // $rs
      if (thisInstOk) {
         rt = getRegWithoutComma();
      } // $rt
      if (pass == 2 && thisInstOk) {
         //rt is saved at bits 16 to 20
         instCode32 = 0x70000000 + (rs << 21) + (rt << 16) + (rd << 11) + 0x00000002;
         addInstToList();
      } // if(pass
   } // mulType

   public static void multType(int i) {
      // Generates 32-bit machine code for MULT, MULTU, DIV, DIVU.
      if (thisInstOk) {
         rs = getRegWithComma(',');
      } // $rs
      if (rs == 0 && thisInstOk) {
         rs = getRegWithComma(',');
      } // $rs
      if (thisInstOk) {
         rt = getRegWithoutComma();
      } // $rt
      if (pass == 2 && thisInstOk) {
         instCode32 = (rs << 21) + (rt << 16) + 0x00000018 + i - 29; // function code 0x18 plus (i - 29)
         addInstToList();
      } // if(pass   
   } // multType

   public static void mvfType(int i) {
      // Generates 32-bit machine code for MFHI, MFLO.
      if (thisInstOk) {
         rd = getRegWithoutComma();
      } // $rd
      if (pass == 2 && thisInstOk) {
         instCode32 = (rd << 11) + i - 33 + 16;
         addInstToList();
      } // if(pass
   } // mvfType

   public static void mvtType(int i) {
      // Generates 32-bit machine code for MTHI, MTLO.
      if (thisInstOk) {
         rs = getRegWithoutComma();
      } // $rs
      if (pass == 2 && thisInstOk) {
         instCode32 = (rs << 21) + i - 34 + 17;
         addInstToList();
      } // if(pass
   } // mvtType

   public static void eretType(int i) {
      // Generates 32-bit machine code for ERET.
      if (pass == 2 && thisInstOk) {
         instCode32 = 0x42000018;
         addInstToList();
      } // if(pass
   } // eretType

   //--------------------------------------------------------------------
   public static int getRegWithComma(char delimiter) {
      // Returns register value for newStr, terminated by the
      // delimiter.  For example, if global String newStr contains "$s2,",
      // then this function returns 18.
      // Uses the following global variables:
      // thisInstOk - Set to false if newStr does not contains
      //              valid register, else the value remains unchanged
      // newStr     - register name (i.e. $s2,)
      int regValue = -1;
      if (newStr.length() == 0) {
         // not a valid register name
         displayError(" <-- $reg format error");
      } else {	// newStr.length != 0
         // check if it is delimited
         pos = newStr.indexOf(delimiter);
         if (pos == -1) {
            // not a valid delimited register name
            displayError(" <-- reg format error");
         } else {	// delimiter found
            regName = newStr.substring(0, pos).trim();
            str = newStr.substring(pos + 1); // rest next to delimiter
            newStr = str.trim();
            regName = regName.trim();
            // determine number value of regName
            int i = 0;
            for (i = 0; i < opcode.regname.length && !regName.equals(opcode.regname[i]); i++);
            // regname list has 32 members
            if (i < 32) {
               regValue = i;
            } else {
               i = 0;
               for (i = 0; i < opcode.regname.length && !regName.equals(opcode.regnamex[i]); i++);
               // regname list has 32 members
               if (i < 32) {
                  regValue = i;
               } else {
                  i = 0;
                  for (i = 0; i < opcode.regname.length && !regName.equals(opcode.regnamefp[i]); i++);
                  // regname list has 32 members
                  if (i < 32) {
                     regValue = i;
                  } else {
                     // bad register name
                     displayError(" <-- illegal register name");
                  }
               }
            } // if (i
         } // if(pos
      } // if(newStr.
      return regValue;
   } // getRegWithComma
   
   public static int getRegWithCommaFP(char delimiter) {
      // Returns floating-point register value for newStr, terminated by
      // the delimiter.  For example, if global String newStr contains "$f2,",
      // then this function returns 2.
      // Uses the following global variables:
      // thisInstOk - Set to false if newStr does not contains
      //              valid register, else the value remains unchanged
      // newStr     - register name (i.e. $f2,)
      int regValue = -1;
      if (newStr.length() == 0) {
         // not a valid register name
         displayError(" <-- $reg format error");
      } else {	// newStr.length != 0
         // check if it is delimited
         pos = newStr.indexOf(delimiter);
         if (pos == -1) {
            // not a valid delimited register name
            displayError(" <-- reg format error");
         } else {	// delimiter found
            regName = newStr.substring(0, pos).trim();
            str = newStr.substring(pos + 1); // rest next to delimiter
            newStr = str.trim();
            regName = regName.trim();
            // determine number value of regName
            int i = 0;
            for (i = 0; i < opcode.fpregname.length && !regName.equals(opcode.fpregname[i]); i++);
            // regname list has 32 members
            if (i < 32) {
               regValue = i;
            } else {
               i = 0;
               for (i = 0; i < opcode.fpregname.length && !regName.equals(opcode.fpregnamef[i]); i++);
               // regname list has 32 members
               if (i < 32) {
                  regValue = i;
               } else {
                  // bad register name
                  displayError(" <-- illegal register name");
               }
            } // if (i
         } // if(pos
      } // if(newStr.
      return regValue;
   } // getRegWithCommaFP

   //--------------------------------------------------------------------
   public static void addInstToList() {
      // Formats machine code for instruction and adds it to list.
      if (cpu.pc >= cpu.instmemSize) {
         simulator.state = simulator.STOPPED;
         simulator.enableButtons();
         console.setVisible(true);
         console.output.append("Instruction access out of bound address violation");
         console.output.append(String.format(" (pc = 0x%08x)\n", cpu.pc));
         console.output.append("debug> The program terminated unexpectedly\ndebug> ");
      } else {
         instCodeHex = String.format("0x%08x", instCode32);
         pcHex = String.format("0x%08x", cpu.pc);
         model.addElement(pcHex + ": " + instCodeHex + "  " + programLine);
         listElementIndex++;
         // Maps the instruction word to its listing row so the simulator can highlight the line
         // being executed.
         instLineNo[cpu.pc >> 2] = model.getSize() - 1;
         if (codeListIndexUpBound < listElementIndex) {
            codeListIndexUpBound = listElementIndex;
         } // if(up
         if (codeListIndexLowBound > listElementIndex) {
            // The low bound is the listing row of the first emitted instruction, one less than the
            // counter that was just incremented.
            codeListIndexLowBound = listElementIndex - 1;
         } // if(low
      }
   } // addInstToList

   public static int getRegWithoutComma() {
      // Returns register value for newStr, terminated by end
      // of string.  For example, if global String newStr
      // contains "$s2" (without a comma), then this function
      // returns 18.
      // Uses the following global variables:
      // thisInstOk - Set to false if newStr does not contains
      //              valid register, else the value remains unchanged
      // newStr     - register name (i.e. $s2)
      int regValue = -1;
      str = newStr.substring(0);
      newStr = str.trim();
      regName = newStr;
      regName = regName.trim();
      // determine number value of regName
      int i = 0;
      for (i = 0; i < opcode.regname.length && !regName.equals(opcode.regname[i]); i++);
      // regname list has 32 members
      if (i < 32) {
         regValue = i;
      } else {
         i = 0;
         for (i = 0; i < opcode.regname.length && !regName.equals(opcode.regnamex[i]); i++);
         // regname list has 32 members
         if (i < 32) {
            regValue = i;
         } else {
            i = 0;
            for (i = 0; i < opcode.regname.length && !regName.equals(opcode.regnamefp[i]); i++);
            // regname list has 32 members
            if (i < 32) {
               regValue = i;
            } else {
               // bad register name
               displayError(" <-- illegal register name");
            }
         }
      } // if (i
      return regValue;
   } // getRegWithoutComma
   
      public static int getRegWithoutCommaFP() {
      // Returns floating-point register value for newStr, terminated by
      // end of string.  For example, if global String newStr
      // contains "$f2" (without a comma), then this function
      // returns 2.
      // Uses the following global variables:
      // thisInstOk - Set to false if newStr does not contains
      //              valid register, else the value remains unchanged
      // newStr     - register name (i.e. $f2)
      int regValue = -1;
      str = newStr.substring(0);
      newStr = str.trim();
      regName = newStr;
      regName = regName.trim();
      // determine number value of regName
      int i = 0;
      for (i = 0; i < opcode.fpregname.length && !regName.equals(opcode.fpregname[i]); i++);
      // regname list has 32 members
      if (i < 32) {
         regValue = i;
      } else {
         i = 0;
         for (i = 0; i < opcode.fpregname.length && !regName.equals(opcode.fpregnamef[i]); i++);
         // regname list has 32 members
         if (i < 32) {
            regValue = i;
         }  else {
               // bad register name
               displayError(" <-- illegal register name");
            }
      } // if (i
      return regValue;
   } // getRegWithoutCommaFP

   //--------------------------------------------------------------------
   public static int getImm(String text) {
      // Sets global imm to the value of text: a .equ constant, a label
      // (2nd pass only) or a hex/decimal number.
      // Returns 0 for a constant or label, else the number base (16 or 10).
      boolean labelCheck = false;
      Object value = equsymbolTable.get(text);
      if (value != null) {	// text found in .equ table
         labelCheck = true;
         // .equ constants are resolved on both passes; labels are resolved only on pass 2, once
         // their addresses exist.
         imm = value.hashCode();
         return 0;
      } else if (pass == 2 && thisInstOk) {
         value = symbolTable.get(text);
         if (value != null) {	// text found in label table
            labelCheck = true;
            imm = value.hashCode();
         } // if(value
      } // if(pass
      if (labelCheck) {
         return 0;
      } else if (text.indexOf('0') == 0 && (text.indexOf('x') == 1 || text.indexOf('X') == 1)) {
         imm = myInteger.parseInt(text.substring(2), 16);
         return 16;
      } else {
         imm = myInteger.parseInt(text, 10);
         return 10;
      } // if(text
   } // getImm

   //--------------------------------------------------------------------
   public static void displayError(String err_msg) {
      // Highlight error red on yellow with error message
      // Example:
      // instruction: jal fact  err_msg: " <-- out of branch range"
      thisInstOk = false;
      success = false;	// mark assembly as failed
      if (pass == 2) {
         // Only the first 100 error rows are recorded for highlighting, but every error is still
         // counted and listed.
         if (errCounter < 100) {
            errIndices[errCounter] = listElementIndex;
         }
         errCounter++;
         model.addElement("                        " + programLine + err_msg);
         // errLineNumber keeps the earliest error row, so the list scrolls to the first error.
         if (listElementIndex < errLineNumber) {
            errLineNumber = listElementIndex;
         } // if(low
         list.setSelectionForeground(Color.red);
         list.setSelectionBackground(Color.yellow);
         list.ensureIndexIsVisible(errLineNumber);
         list.setSelectedIndices(errIndices);
         listElementIndex++;
      } //if(pass
   } // displayError

} // class assemble
