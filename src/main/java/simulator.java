/*
 * Interprets RISC-V machine code from cpu.instmem one instruction at a time, and keeps the
 * debugger's code, register and memory lists and its console in step with it. step runs
 * executeOneInstruction, which chooses cpu.npc, and then commits that address to cpu.pc or diverts
 * to interruptEntry; go repeats step until a breakpoint, the end of code or a blocking flag in
 * state. A jal whose offset falls in a reserved range calls systemCall, whose console, drawing,
 * time and memory services return to x1. All data memory access goes through datamemRead and
 * datamemWrite, which map a high address region to the frame buffer. restart rebuilds the lists
 * and expects them empty, as clear leaves them.
 */
import java.util.Calendar;
import java.util.Random;

/**
 * All members are static, so there is one shared set of simulator flags and scratch values. It
 * reads and writes cpu, the list models and the console directly rather than through references of
 * its own.
 */
public class simulator extends assemble {

	// state

	public final static int NORMAL       =   0x000;
	/**
	 * Each flag below is a single bit, so several can be set in state together; NORMAL, the zero
	 * value above, means no flag is set. Flags are tested with masks such as (state & STOPPED) !=
	 * 0 and added with |=, while assigning STOPPED outright clears every other flag.
	 */
	public final static int BREAKSET     =   0x001;
	public final static int GOTO         =   0x002;
	public final static int STOPPED      =   0x004;
	public final static int WAITINPUT    =   0x008;
    public final static int GOTOABORT    =   0x010;
    public final static int QUITED       =   0x020;
    public final static int SLEEPING     =   0x040;
    public final static int INTERRUPTING =   0x080;
    public final static int SYSCALL      =   0x100;

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, because that field counts Sunday as 1; service 21
     * uses it for the weekday in its date text.
     */
    private final static String [] days = {
	    "Sun", "Mon", "Tue","Wed","Thu","Fri", "Sat"
	    };
    /**
     * Indexed directly by Calendar.MONTH, which counts January as 0.
     */
    private final static String [] months = {
	    "Jan", "Feb", "Mar", "Apr", "May", "Jun", 
	    "Jul", "Aug", "Sep", "Oct", "Nov","Dec"
	    };

    /**
     * Holds the flag bits above. Any of STOPPED, SLEEPING, WAITINPUT or QUITED keeps step from
     * executing and ends the go loop. GOTO marks a run in progress and suppresses most list
     * refreshes. restart resets the field to NORMAL.
     */
    public static int state = NORMAL;
    /**
     * Address at which go halts. restart sets it to 0, and listSelectedIndex sets it from the
     * selected code or label row. Reaching it clears BREAKSET, so each breakpoint ends only one
     * run.
     */
    public static int breakPoint = 0;

    /**
     * Cleared by clear and set by restart.
     */
    public static boolean checkState = false;
    public static boolean gotInt = false;
    /**
     * Scratch fields that updateDatamemList and updateAllList reuse to build one memory row: the
     * eight words as hex text, the word index being formatted, the row number and the row's
     * address label.
     */
    public static String  mem8wordStr = "";
    public static int memWordIndex = 0;
    public static int memListIndex = 0;
    public static String memLineAddress = "";
    /**
     * Set by service 8, cleared by service 9 and reset by restart.
     */
    public static boolean interruptEnabled = false;
    public static int  sysCallType = 0;
    public static boolean printfing = false;
    /**
     * Address of the instruction that step last executed, saved before cpu.pc advances. After go,
     * focusList uses it to highlight the instruction that started a wait or sleep, because by then
     * cpu.pc already holds the next address.
     */
    public static int ppc = 0;
    /**
     * Text produced by the most recent _sprintf call; its length becomes the result of service 27.
     */
    public static String sprintfStr = "";
    /**
     * When true, each pixel write redraws the canvas. Service 32 clears it, so that a program can
     * draw many pixels and then redraw once with service 18; service 33 sets it again.
     */
    public static boolean refresh_vga_auto = true;
    /**
     * Set by service 31 and reset by restart; datamemRead tests it when it maps a frame-buffer
     * address.
     */
    public static boolean vram_640_480 = false;

    /**
     * Executes at most one instruction and then advances the pc. Nothing happens while a blocking
     * flag is set, so a Step press during a wait or sleep has no effect. executeOneInstruction
     * only chooses cpu.npc, and only this method copies it into cpu.pc; that is why instruction
     * code can still read the old pc after it has set the next one.
     */
    public static void step () {

		// Masking with the four blocking flags and comparing the result to NORMAL (zero) lets
		// BREAKSET, GOTO, INTERRUPTING and SYSCALL stay set without halting execution.
		if ((state & (QUITED | STOPPED | SLEEPING | WAITINPUT)) 
				== NORMAL) {
	    	// pcMax marks the end of the loaded code. Reaching it finishes the program instead of
	    	// executing the word stored there.
	    	if (cpu.pc == pcMax) {
				state = STOPPED;
				console.setVisible(true);
				append("The program finished\ndebug> ");
				enableButtons();
				updateAllList();
				focusList();
				
			} else {
		    	// The executed instruction sets cpu.npc, and the code below commits it.
		    	executeOneInstruction();
			}

	    	// Saved before the pc moves, so that focusList can point back at this instruction, for
	    	// example the jal that started an input wait.
	    	ppc = cpu.pc;

	    	// A pending console interrupt is taken between instructions. epc gets the address the
	    	// program would have run next, so the handler can return there, and INTERRUPTING is
	    	// added to state.
	    	if (console.pleaseGoToInterruptServiceRoutine) {
	    		console.pleaseGoToInterruptServiceRoutine = false;
	    		state = state | INTERRUPTING;
	    		cpu.epc = cpu.npc;
	    		cpu.pc = interruptEntry;
	    		updateEPCList();
	    	} else {
	    		// Normal case: commit the next address that executeOneInstruction chose, whether
	    		// that is pc + 4, a branch target or a service's return address.
	    		cpu.pc = cpu.npc;
	    	}
		}
	}

    /**
     * Decodes the 32-bit word at cpu.pc, performs it and sets cpu.npc, writing results to
     * registers or memory; it never changes cpu.pc itself. Every integer register write is skipped
     * when rd is 0, which keeps x0 at zero.
     */
    public static void executeOneInstruction() {
    	int op, funct3, funct7;		// 7, 3, and 7 bits respectively
        int immI, immS, immB, immU, immJ; // 12, 12, 13, 20 and 21 bits respectively
        int value = 0;
        long rsUValue, rtUValue;
    	float fp_rs, fp_rt;
    	sysCallType = 0;
    	state &= ~SYSCALL;

		// Instruction memory is an int array of words, so the byte address is divided by four and
		// the low two bits of the pc are dropped.
		instCode32 = cpu.instmem[cpu.pc >> 2];

		// Standard RISC-V field positions: opcode in bits 6:0, rd in 11:7, funct3 in 14:12, rs1 in
		// 19:15, rs2 in 24:20 and funct7 in 31:25. rd, rs and rt are shared fields, and rt also
		// serves as the shift amount of slli, srli and srai.
		op     = (instCode32 >> 0)  & 0x7F;
		rd     = (instCode32 >> 7)  & 0x1F;
		funct3 = (instCode32 >> 12) & 0x07;
		rs     = (instCode32 >> 15) & 0x1F;
		rt     = (instCode32 >> 20) & 0x1F;
		funct7 = (instCode32 >> 25) & 0x7F;

		// RISC-V instruction formats

		immI = (instCode32 >> 20) &  0xFFFFFFFF;
		// immI comes from an arithmetic shift, so bit 31 is copied into the upper bits and the
		// value is already sign-extended. immS keeps that sign extension for bits 11:5 and adds
		// the rd field as bits 4:0. For example, bits 31:25 all ones with rd 11100 give
		// 0xFFFFFFFC, which is -4.
		immS = ((instCode32 >> 20) & 0xFFFFFFE0) + rd;

		// Branch offsets are rebuilt as follows: bit 31 lands in bit 12 and is sign-extended by
		// the shift, bits 30:25 become 10:5, bits 11:8 become 4:1, and bit 7 becomes bit 11. Bit 0
		// stays zero, so branch offsets are always even.
		immB = (instCode32 >> 19)  & 0xFFFFF000;
		immB += (instCode32 >> 20) & 0x000007E0;
		immB += (instCode32 >> 7)  & 0x0000001E;
		immB += (instCode32 << 4)  & 0x00000800;

		// lui and auipc take bits 31:12 in place, with the low 12 bits zero.
		immU = instCode32 & 0xFFFFF000;

		// Jump offsets are rebuilt from immU: bit 31 goes to bit 20 with sign extension, bits
		// 30:21 go to 10:1, bit 20 goes to 11, and bits 19:12 stay where they are. For example,
		// the word 0x0000006F (jal x0 with offset 0) yields immJ 0.
		immJ = (immU >> 11) & 0xFFF00000;
		immJ += (immU >> 20) & 0x000007FE;
		immJ += (immU >> 9)  & 0x00000800;
		immJ += (immU >> 0)  & 0x000FF000;

    	switch (op) {
		case 0x03: // loads
	    	// The effective address is rs1 plus the sign-extended offset. datamemRead always
	    	// returns the whole aligned word, so the byte or halfword is picked out in the cases
	    	// below.
	    	dataAddr = cpu.reg[rs] + immI;
	        value = 0;

	    	switch (funct3) {
	    	case 0x0 :		// lb: load 8-bit data, and sign-extend it
	    		// The wanted byte is shifted to the top of the int and then back down
	    		// arithmetically, which sign-extends it. For an address ending in 1, the word is
	    		// shifted left 16 and then right 24, giving bits 15:8, which is the second byte in
	    		// little-endian order.
	    		value = (datamemRead(dataAddr, 1)<<(24-((dataAddr&0x03)<<3)))>>24; // 24 = 32 - 8.
	    		break;

	    	case 0x1 :		// lh: load 16-bit data, and sign-extend it
	    		// Halfwords use the same method. An address ending in 2 shifts by 0 and keeps the
	    		// upper half; an address ending in 0 shifts by 16 and keeps the lower half.
	    		value = (datamemRead(dataAddr, 2)<<(16-((dataAddr&0x02)<<3)))>>16; // 16 = 32-16.
	    		break;

	    	case 0x2 :		// lw: load 32-bit data
	    		value = datamemRead(dataAddr, 4);
	    		break;

	    	case 0x4 :		// lbu: load unsigned 8-bit data
	    		// Unsigned bytes shift the word right by eight times the byte offset and then
	    		// mask, so no sign bits survive; offset 3 takes bits 31:24.
	    		value = (datamemRead(dataAddr, 1)>>((dataAddr&0x03)<<3)) & 0x000000FF;
	    		break; 

	    	case 0x5 :		// lhu: load unsigned 16-bit data
	    		// Same as lbu but for halfwords: offset 2 takes the upper 16 bits and offset 0 the
	    		// lower 16.
	    		value = (datamemRead(dataAddr, 2)>>((dataAddr&0x02)<<3)) & 0x0000FFFF;
	    		break; 
	    	}
	    	if (rd != 0)
				cpu.reg[rd] = value;
	    	
		    cpu.npc = cpu.pc + 4;
		    if (rd != 0) updateRegList(rd);
		    break;

		case 0x07: // flw
		    value = 0;
	    	dataAddr = cpu.reg[rs] + immI;

	    	// flw moves the loaded bits unchanged into the float register file, which stores IEEE
	    	// single-precision bit patterns as ints.
	    	cpu.fpreg[rd] = datamemRead(dataAddr, 4);

		    cpu.npc = cpu.pc + 4;

		    // After a float load, the whole float register file is printed to standard output,
		    // four registers per line, each as a decimal value followed by its raw hex bits.
		    System.out.printf("00: %f (%08x) ", Float.intBitsToFloat(cpu.fpreg[ 0]), cpu.fpreg[ 0]);
		    System.out.printf("01: %f (%08x) ", Float.intBitsToFloat(cpu.fpreg[ 1]), cpu.fpreg[ 1]);
		    System.out.printf("02: %f (%08x) ", Float.intBitsToFloat(cpu.fpreg[ 2]), cpu.fpreg[ 2]);
		    System.out.printf("03: %f (%08x)\n", Float.intBitsToFloat(cpu.fpreg[ 3]), cpu.fpreg[ 3]);

		    System.out.printf("04: %f (%08x) ", Float.intBitsToFloat(cpu.fpreg[ 4]), cpu.fpreg[ 4]);
		    System.out.printf("05: %f (%08x) ", Float.intBitsToFloat(cpu.fpreg[ 5]), cpu.fpreg[ 5]);
		    System.out.printf("06: %f (%08x) ", Float.intBitsToFloat(cpu.fpreg[ 6]), cpu.fpreg[ 6]);
		    System.out.printf("07: %f (%08x)\n", Float.intBitsToFloat(cpu.fpreg[ 7]), cpu.fpreg[ 7]);

		    System.out.printf("08: %f (%08x) ", Float.intBitsToFloat(cpu.fpreg[ 8]), cpu.fpreg[ 8]);
		    System.out.printf("09: %f (%08x) ", Float.intBitsToFloat(cpu.fpreg[ 9]), cpu.fpreg[ 9]);
		    System.out.printf("10: %f (%08x) ", Float.intBitsToFloat(cpu.fpreg[10]), cpu.fpreg[10]);
		    System.out.printf("11: %f (%08x)\n", Float.intBitsToFloat(cpu.fpreg[11]), cpu.fpreg[11]);

		    System.out.printf("12: %f (%08x) ", Float.intBitsToFloat(cpu.fpreg[12]), cpu.fpreg[12]);
		    System.out.printf("13: %f (%08x) ", Float.intBitsToFloat(cpu.fpreg[13]), cpu.fpreg[13]);
		    System.out.printf("14: %f (%08x) ", Float.intBitsToFloat(cpu.fpreg[14]), cpu.fpreg[14]);
		    System.out.printf("15: %f (%08x)\n", Float.intBitsToFloat(cpu.fpreg[15]), cpu.fpreg[15]);

		    System.out.printf("16: %f (%08x) ", Float.intBitsToFloat(cpu.fpreg[16]), cpu.fpreg[16]);
		    System.out.printf("17: %f (%08x) ", Float.intBitsToFloat(cpu.fpreg[17]), cpu.fpreg[17]);
		    System.out.printf("18: %f (%08x) ", Float.intBitsToFloat(cpu.fpreg[18]), cpu.fpreg[18]);
		    System.out.printf("19: %f (%08x)\n", Float.intBitsToFloat(cpu.fpreg[19]), cpu.fpreg[19]);

		    System.out.printf("20: %f (%08x) ", Float.intBitsToFloat(cpu.fpreg[20]), cpu.fpreg[20]);
		    System.out.printf("21: %f (%08x) ", Float.intBitsToFloat(cpu.fpreg[21]), cpu.fpreg[21]);
		    System.out.printf("22: %f (%08x) ", Float.intBitsToFloat(cpu.fpreg[22]), cpu.fpreg[22]);
		    System.out.printf("23: %f (%08x)\n", Float.intBitsToFloat(cpu.fpreg[23]), cpu.fpreg[23]);

		    System.out.printf("24: %f (%08x) ", Float.intBitsToFloat(cpu.fpreg[24]), cpu.fpreg[24]);
		    System.out.printf("25: %f (%08x) ", Float.intBitsToFloat(cpu.fpreg[25]), cpu.fpreg[25]);
		    System.out.printf("26: %f (%08x) ", Float.intBitsToFloat(cpu.fpreg[26]), cpu.fpreg[26]);
		    System.out.printf("27: %f (%08x)\n", Float.intBitsToFloat(cpu.fpreg[27]), cpu.fpreg[27]);

		    System.out.printf("28: %f (%08x) ", Float.intBitsToFloat(cpu.fpreg[28]), cpu.fpreg[28]);
		    System.out.printf("29: %f (%08x) ", Float.intBitsToFloat(cpu.fpreg[29]), cpu.fpreg[29]);
		    System.out.printf("30: %f (%08x) ", Float.intBitsToFloat(cpu.fpreg[30]), cpu.fpreg[30]);
		    System.out.printf("31: %f (%08x)\n\n", Float.intBitsToFloat(cpu.fpreg[31]), cpu.fpreg[31]);

	    // While go runs, the code list is not moved after each instruction; go refreshes it once
	    // when the run ends.
	    if ((state & GOTO) == 0)
		focusList();
		    break;

		case 0x13: // immediate arithmetic and logic
	    	value = 0;
	    	switch (funct3) {
	    	case 0x0 : // addi rd, rs, immI
	    		value = cpu.reg[rs] + immI;
	    		break;

	    	case 0x1 : // slli rd, rs, rt
	    		// Java's int shift uses only the low five bits of the count, so the five-bit rt
	    		// field can be used as is for the shift amount.
	    		value = cpu.reg[rs] << rt;
	    		break;

	    	case 0x2 : // slti rd, rs, immI
	    		value = 1;
	    		// slti yields 1 only when rs1 is less than the immediate as signed numbers; for
	    		// example, rs1 -5 with immI 3 gives 1.
	    		if (cpu.reg[rs] >= immI) value = 0;
	    		break;

	    	case 0x3 : // sltiu rd, rs, immI
	    		value = 1;
	    		// Masking with 0xFFFFFFFFL widens both sides to non-negative longs, which gives an
	    		// unsigned comparison. With immI -1 the bound becomes 0xFFFFFFFF, so every value
	    		// except 0xFFFFFFFF gives 1.
	    		if ((cpu.reg[rs] & 0xFFFFFFFFL) >=
	    			(immI & 0xFFFFFFFFL))
	    			value = 0;
	    		break;

	    	case 0x4 : // xori rd, rs, immI
	    		value = cpu.reg[rs] ^ immI;
	    		break;

	    	case 0x5 : // srli, srai
	    		// funct7 0 selects the logical shift, which fills with zeros. Any other funct7,
	    		// such as 0x20 for srai, selects the arithmetic shift, which copies the sign bit.
	    		if (funct7 == 0)
	    			value = cpu.reg[rs] >>> rt; // srli rd, rs, rt
	    		else
	    			value = cpu.reg[rs] >> rt; // srai rd, rs, rt
	    		break;

	    	case 0x6 : // ori rd, rs, immI
	    		value = cpu.reg[rs] | immI;
	    		break;

	    	case 0x7 : // andi rd, rs, immI
	    		value = cpu.reg[rs] & immI;
	    		break;
	    	}
	    	if (rd != 0)
	    		cpu.reg[rd] = value;
	    	// Note int != unsigned int in java. long != unsigned long, too.
		    cpu.npc = cpu.pc + 4;
		    if (rd != 0) updateRegList(rd);
		    break;	

		// auipc adds the upper immediate to the address of this instruction, not the next one; for
		// example, pc 0x100 with immU 0x1000 gives 0x1100.
		case 0x17: // auipc
			if (rd != 0)
				cpu.reg[rd] = (cpu.pc + immU);
		    cpu.npc = cpu.pc + 4;
		    if (rd != 0) updateRegList(rd);
		    break;

		case 0x23: // stores
		    value = 0;
		    // b starts as 0xFFFF00FF and halfmask as 0x0000FFFF. halfmask keeps the low half of
		    // the register being stored, and b is replaced below by the mask for the chosen lane.
		    int b = 0xFF << 8;
		    b = ~b;
		    int c;
		    int lane;
		    int halfmask = 0xFFFF << 16;
		    halfmask = ~halfmask;
		    dataAddr = cpu.reg[rs] + immS;
		    switch (funct3) {
		        case 0x0 : // sb rd, immS(rs)
			    // Byte and halfword stores are read-modify-write on the aligned word. The target
			    // lane is cleared in the old word, the new bits are merged in, and one full word
			    // is written back.
			    lane = dataAddr & 0x03;
			    dataAddr &= ~3;
			    switch (lane) {
			        case 0:
				    b = 0xFFFFFF00; break;
			        case 1:
	    			    b = 0xFFFF00FF; break;
                    case 2:
                        b = 0xFF00FFFF; break;
                    case 3:
                        b = 0x00FFFFFF; break;
                    }
                    c = datamemRead(dataAddr, 4);
                    // Example: address 0x1002 gives lane 2 and mask 0xFF00FFFF, so a register
                    // value of 0x1234AB puts 0xAB into bits 23:16 and keeps the other three bytes.
                    value = (b & c) | ((cpu.reg[rt] & 0xFF) << (lane << 3));
            break;
            
        case 0x1 : // sh rd, immS(rs)
            // The halfword lane comes from bit 1 of the address: lane 1 replaces the upper 16 bits
            // and lane 0 replaces the lower 16.
            lane = (dataAddr >> 1) & 0x01;
            dataAddr &= ~3;
            switch (lane) {
                case 0:
                    b = 0xFFFF0000; break;
                case 1:
                    b = 0x0000FFFF; break;
			    }
			    value = (datamemRead(dataAddr, 4) & b) | ((cpu.reg[rt]        & halfmask) << (lane << 4));
            break;

        case 0x2 : // sw rs, immI
            // sw writes the whole register. An address that is not a multiple of four makes
            // datamemWrite stop the program.
            value = cpu.reg[rt];
            break;
        }
        // One write covers all three widths, because sb and sh have already built the merged word.
        // When go is not running, this write also refreshes the memory list row.
        datamemWrite(dataAddr, value);
        cpu.npc = cpu.pc + 4;
        break;

	case 0x27: // fsw
	    // fsw stores the float register's raw bits, using the store immediate layout.
	    dataAddr = cpu.reg[rs] + immS;
	    datamemWrite(dataAddr, cpu.fpreg[rt]);
	    cpu.npc = cpu.pc + 4;
		if ((state & GOTO) == 0)
	    	focusList();
	    break;
	    
        case 0x33: // register arithmetic and logic
	    	value = 0;
	    	long tmpV;

	    	// Unsigned copies of both operands, held as longs from 0 to 0xFFFFFFFF, serve the
	    	// unsigned multiply, divide and remainder cases.
	    	rsUValue = cpu.reg[rs];
	    	rtUValue = cpu.reg[rt];
	    	rsUValue &= 0xFFFFFFFFL;
	    	rtUValue &= 0xFFFFFFFFL;

	    	// funct7 1 selects the multiply and divide extension; every other funct7 goes to the
	    	// base integer operations in the else branch.
	    	if (funct7 == 1) {
	    		switch (funct3) {
		    	case 0: // mul
		    		// The low 32 bits of a product do not depend on signedness, so the unsigned
		    		// operands give the right mul result. The full unsigned product can exceed the
		    		// signed long range, but its 64 bits are still exact, and mulhu below relies
		    		// on that.
		    		tmpV = rsUValue * rtUValue;
		    		value = (int) tmpV;
		    		break;
		    	case 1: // mulh (signed x signed)
		    		// Casting one operand to long first makes the multiply 64-bit, so the high
		    		// word of the signed product is available in bits 63:32.
		    		tmpV = (long) cpu.reg[rs] * cpu.reg[rt];
		    		value = (int) ((tmpV >> 32) & 0xFFFFFFFFL);
		    		break; 
		    	case 2: // mulhsu (signed x unsigned)
		    		// The int register is sign-extended to long while the other operand stays
		    		// unsigned, which gives the signed-by-unsigned product. For example, -1 times
		    		// 2 gives 0xFFFFFFFFFFFFFFFE, whose high word is 0xFFFFFFFF.
		    		tmpV = cpu.reg[rs] * rtUValue;
		    		value = (int) ((tmpV >> 32) & 0xFFFFFFFFL);
		    		break;
		    	case 3: // mulhu (unsigned x unsigned)
		    		tmpV = rsUValue * rtUValue;
		    		value = (int) ((tmpV >> 32) & 0xFFFFFFFFL);
	    			break;
		    	// In Java, Integer.MIN_VALUE divided by -1 gives Integer.MIN_VALUE without
		    	// throwing, and the remainder is 0. These are the results RV32IM defines for that
		    	// overflow case.
		    	case 4: // div (signed / signed)
		    		// Java integer division truncates toward zero. A zero divisor gives all ones,
		    		// and a remainder by zero gives the dividend, as RV32IM defines them.
		    		tmpV = (cpu.reg[rt] == 0) ? -1 : cpu.reg[rs] / cpu.reg[rt];
		    		value = (int) tmpV;
		    		break;
		    	case 5: // divu
		    		// Both operands are non-negative longs, so long division gives the unsigned
		    		// quotient. A zero divisor gives -1, which truncates to 0xFFFFFFFF.
		    		tmpV = (rtUValue == 0) ? -1 : rsUValue / rtUValue;
		    		value = (int) tmpV;
		    		break;
		    	case 6: // rem
		    		// Java's % takes the sign of the dividend, as rem requires; for example, -7
		    		// rem 2 gives -1.
		    		tmpV = (cpu.reg[rt] == 0) ? cpu.reg[rs] : cpu.reg[rs] % cpu.reg[rt];
		    		value = (int) tmpV;
		    		break;
		    	case 7: // remu
		    		tmpV = (rtUValue == 0) ? rsUValue : rsUValue % rtUValue;
		    		value = (int) tmpV;
		    		break;
		    	}

	    	} else {
	    	switch (funct3) {
		    case 0x0 :
		        // funct7 0 is add; any other value, such as 0x20, is treated as sub.
		        if (funct7 == 0) // add rd, rs, rt
			    value = cpu.reg[rs] + cpu.reg[rt];
		        else 		    // sub rd, rs, rt
			    value = cpu.reg[rs] - cpu.reg[rt];
	    		break;

	    	case 0x1 : // sll rd, rs, rt
	    		// The shift count comes from a register, and Java keeps only its low five bits, so
	    		// a count of 33 shifts by 1, as RV32 specifies.
	    		value = cpu.reg[rs] << cpu.reg[rt];
	    		break;

	    	case 0x2 : // slt rd, rs, rt
	    		value = 1;
	    		if (cpu.reg[rs] >= cpu.reg[rt])
	    			value = 0;
	    		break;

	    	case 0x3 : // sltu rd, rs, rt
	    		value = 1;
	    		// The same unsigned comparison as sltiu, applied to two registers.
	    		if ((cpu.reg[rs] & 0xFFFFFFFFL) >=
	    			(cpu.reg[rt] & 0xFFFFFFFFL))
	    			value = 0;
	    		break;

	    	case 0x4 : // xor rd, rs, rt
	    		value = cpu.reg[rs] ^ cpu.reg[rt];
	    		break;

	    	case 0x5 : // srl, sra
	    		if (funct7 == 0)
	    			value = cpu.reg[rs] >>> cpu.reg[rt]; // srl rd, rs, rt
	    		else
	    			value = cpu.reg[rs] >> cpu.reg[rt]; // sra rd, rs, rt
	    		break;

	    	case 0x6 : // or rd, rs, rt
	    		value = cpu.reg[rs] | cpu.reg[rt];
	    		break;

	    	case 0x7 : // and rd, rs, rt
	    		value = cpu.reg[rs] & cpu.reg[rt];
	    		break;
	    	}
	    }
	    		
	    	if (rd != 0)
				cpu.reg[rd] = value;	
		    cpu.npc = cpu.pc + 4;
		    if (rd != 0) updateRegList(rd);
		    break;	

        case 0x37: // lui
	    if (rd != 0)
		cpu.reg[rd] = immU;
	    cpu.npc = cpu.pc + 4;
	    if (rd != 0) updateRegList(rd);
	    break;

        case 0x6F: // jal
    	    // The link value is written before the jump or service runs. So when rd is x1, the
    	    // service path returns to this instruction's pc + 4.
    	    value = cpu.pc + 4;
	    if (rd != 0)
		cpu.reg[rd] = value;

			// A target offset from 0xFFF00 to 0xFFFFF selects a service instead of a jump, and
			// offset bits 7:2 give the service number. For example, immJ 0xFFF10 yields service 4,
			// the formatted print, and systemCall then sets cpu.npc to x1.
			if ((immJ & 0xFFFFFF00) != 0xFFF00) {
				cpu.npc = (cpu.pc + immJ);
		    } else {
		    	systemCall( (immJ >> 2) & 0x03F);
		    }

	    if (rd != 0) updateRegList(rd);
	    // jal x0 with offset 0 jumps to itself. It is treated as a halt: the program stops after
	    // cpu.npc has been set to the same pc.
	    if (instCode32 == 0x0000006F) { // pseudo halt instruction
	    	state = STOPPED;
			console.setVisible(true);
			enableButtons();
			updateAllList();
			focusList();
		}
		    break;

    	case 0x67: // jalr
		    // In this case the jump is not taken: state becomes STOPPED and cpu.npc is not
		    // updated.
		    if (rs == 1 && cpu.reg[1] == 0xFFF00) { // ret to the initial return address
		    	state = STOPPED;
		    	enableButtons();
		    	console.setVisible(true);
		    	append("The program finished\ndebug> ");
		    	break;
		    }
		    // Clearing bit 0 of the target follows the jalr rule; the target is computed from rs
		    // before rd is written, as rd may be rs.
		    cpu.npc = (cpu.reg[rs] + immI) & ~1;
		    if (rd != 0)
		    	cpu.reg[rd] = (cpu.pc + 4);
		    if (rd != 0) updateRegList(rd);
		    break;
	
		case 0x63: // branches
		    value = 0;
	    	// The signed branches compare the int registers directly. bltu and bgeu use these
	    	// zero-extended longs, so 0xFFFFFFFF counts as the largest value rather than -1.
	    	rsUValue = cpu.reg[rs] & 0xFFFFFFFFL;
	    	rtUValue = cpu.reg[rt] & 0xFFFFFFFFL;
	    	switch (funct3) {
		    case 0x0 : // beq
			if (cpu.reg[rs] == cpu.reg[rt]) {
		    	// Branch targets are relative to this instruction's pc; a branch that is not taken
		    	// goes to pc + 4.
		    	cpu.npc = cpu.pc + immB;
			}
			else
		    	cpu.npc = cpu.pc + 4;
		        break;
		    case 0x1 : // bne
			if (cpu.reg[rs] != cpu.reg[rt]) {
		    	cpu.npc = cpu.pc + immB;
			}
			else
		    	cpu.npc = cpu.pc + 4;
		        break;
		    case 0x4 : // blt
			if (cpu.reg[rs] < cpu.reg[rt]) {
		    	cpu.npc = cpu.pc + immB;
			}
			else
		    	cpu.npc = cpu.pc + 4;
		        break;
		    case 0x5 : // bge
			if (cpu.reg[rs] >= cpu.reg[rt]) {
		    	cpu.npc = cpu.pc + immB;
			}
			else
		    	cpu.npc = cpu.pc + 4;
		        break;
		    case 0x6 : // bltu
			if (rsUValue < rtUValue) {
		    	cpu.npc = cpu.pc + immB;
			}
			else
		    	cpu.npc = cpu.pc + 4;
		        break;
		    case 0x7 : // bgeu
			if (rsUValue >= rtUValue) {
		    	cpu.npc = cpu.pc + immB;
			}
			else
		    	cpu.npc = cpu.pc + 4;
		        break;
		    }
			break;

	case 0x53: // single precision floating point

	    	// The float registers hold raw bits. They are turned into floats here, and the result
	    	// is turned back into bits at the end.
	    	fp_rs = Float.intBitsToFloat(cpu.fpreg[rs]);
	    	fp_rt = Float.intBitsToFloat(cpu.fpreg[rt]);

		    float fp_result = 0;

		    {
			// All five results are computed before funct7 chooses one. Float division by zero and
			// the square root of a negative number give infinity or NaN instead of throwing, so
			// computing them all raises nothing. The funct3 rounding-mode field is not consulted;
			// Java rounds float arithmetic to nearest.
			float fp_add  = fp_rs + fp_rt;
			float fp_sub  = fp_rs - fp_rt;
			float fp_mul  = fp_rs * fp_rt;
			float fp_div  = fp_rs / fp_rt;
			double fp_sqrt = Math.sqrt(fp_rs);

			// The operation is echoed to standard output as the first operand, the operator, the
			// second operand and the result, each with its hex bits.
			System.out.printf("%f (%08x) ", fp_rs, Float.floatToIntBits(fp_rs));
	    	switch (funct7) {
			    case 0x00 :		// fadds.s rd, rs, rt
					fp_result = fp_add;
					System.out.printf("+ %f (%08x) = ", fp_rt, Float.floatToIntBits(fp_rt));
			    	break;

			    case 0x04 :		// fsubs.s rd, rs, rt
					fp_result = fp_sub;
					System.out.printf("- %f (%08x) = ", fp_rt, Float.floatToIntBits(fp_rt));
		    		break;

		    		case 0x08 :		// fmuls.s rd, rs, rt
					fp_result = fp_mul;
					System.out.printf("* %f (%08x) = ", fp_rt, Float.floatToIntBits(fp_rt));
		    		break;

		    		case 0x0C: 		// fdivs.s rd, rs, rt
					fp_result = fp_div;
					System.out.printf("/ %f (%08x) = ", fp_rt, Float.floatToIntBits(fp_rt));
					break;

					// Square root uses only rs. It is computed in double and then narrowed to
					// float.
					case 0x2c: // fsqrt.s ...
					fp_result = (float) fp_sqrt;
					System.out.printf("sqrt = ");
		    		break;
		    	}
		    }

	    		// A funct7 value not listed above leaves fp_result at 0.0, so rd receives the bits
	    		// 0.
	    		cpu.fpreg[rd] = Float.floatToIntBits(fp_result );
	    		cpu.npc = cpu.pc + 4;

		    System.out.printf("%f (%08x)\n\n", fp_result, Float.floatToIntBits(fp_result));
		    // As after flw, the full float register file is printed after every float operation.
		    System.out.printf("00: %f (%08x) ", Float.intBitsToFloat(cpu.fpreg[ 0]), cpu.fpreg[ 0]);
		    System.out.printf("01: %f (%08x) ", Float.intBitsToFloat(cpu.fpreg[ 1]), cpu.fpreg[ 1]);
		    System.out.printf("02: %f (%08x) ", Float.intBitsToFloat(cpu.fpreg[ 2]), cpu.fpreg[ 2]);
		    System.out.printf("03: %f (%08x)\n", Float.intBitsToFloat(cpu.fpreg[ 3]), cpu.fpreg[ 3]);

		    System.out.printf("04: %f (%08x) ", Float.intBitsToFloat(cpu.fpreg[ 4]), cpu.fpreg[ 4]);
		    System.out.printf("05: %f (%08x) ", Float.intBitsToFloat(cpu.fpreg[ 5]), cpu.fpreg[ 5]);
		    System.out.printf("06: %f (%08x) ", Float.intBitsToFloat(cpu.fpreg[ 6]), cpu.fpreg[ 6]);
		    System.out.printf("07: %f (%08x)\n", Float.intBitsToFloat(cpu.fpreg[ 7]), cpu.fpreg[ 7]);

		    System.out.printf("08: %f (%08x) ", Float.intBitsToFloat(cpu.fpreg[ 8]), cpu.fpreg[ 8]);
		    System.out.printf("09: %f (%08x) ", Float.intBitsToFloat(cpu.fpreg[ 9]), cpu.fpreg[ 9]);
		    System.out.printf("10: %f (%08x) ", Float.intBitsToFloat(cpu.fpreg[10]), cpu.fpreg[10]);
		    System.out.printf("11: %f (%08x)\n", Float.intBitsToFloat(cpu.fpreg[11]), cpu.fpreg[11]);

		    System.out.printf("12: %f (%08x) ", Float.intBitsToFloat(cpu.fpreg[12]), cpu.fpreg[12]);
		    System.out.printf("13: %f (%08x) ", Float.intBitsToFloat(cpu.fpreg[13]), cpu.fpreg[13]);
		    System.out.printf("14: %f (%08x) ", Float.intBitsToFloat(cpu.fpreg[14]), cpu.fpreg[14]);
		    System.out.printf("15: %f (%08x)\n", Float.intBitsToFloat(cpu.fpreg[15]), cpu.fpreg[15]);

		    System.out.printf("16: %f (%08x) ", Float.intBitsToFloat(cpu.fpreg[16]), cpu.fpreg[16]);
		    System.out.printf("17: %f (%08x) ", Float.intBitsToFloat(cpu.fpreg[17]), cpu.fpreg[17]);
		    System.out.printf("18: %f (%08x) ", Float.intBitsToFloat(cpu.fpreg[18]), cpu.fpreg[18]);
		    System.out.printf("19: %f (%08x)\n", Float.intBitsToFloat(cpu.fpreg[19]), cpu.fpreg[19]);

		    System.out.printf("20: %f (%08x) ", Float.intBitsToFloat(cpu.fpreg[20]), cpu.fpreg[20]);
		    System.out.printf("21: %f (%08x) ", Float.intBitsToFloat(cpu.fpreg[21]), cpu.fpreg[21]);
		    System.out.printf("22: %f (%08x) ", Float.intBitsToFloat(cpu.fpreg[22]), cpu.fpreg[22]);
		    System.out.printf("23: %f (%08x)\n", Float.intBitsToFloat(cpu.fpreg[23]), cpu.fpreg[23]);

		    System.out.printf("24: %f (%08x) ", Float.intBitsToFloat(cpu.fpreg[24]), cpu.fpreg[24]);
		    System.out.printf("25: %f (%08x) ", Float.intBitsToFloat(cpu.fpreg[25]), cpu.fpreg[25]);
		    System.out.printf("26: %f (%08x) ", Float.intBitsToFloat(cpu.fpreg[26]), cpu.fpreg[26]);
		    System.out.printf("27: %f (%08x)\n", Float.intBitsToFloat(cpu.fpreg[27]), cpu.fpreg[27]);

		    System.out.printf("28: %f (%08x) ", Float.intBitsToFloat(cpu.fpreg[28]), cpu.fpreg[28]);
		    System.out.printf("29: %f (%08x) ", Float.intBitsToFloat(cpu.fpreg[29]), cpu.fpreg[29]);
		    System.out.printf("30: %f (%08x) ", Float.intBitsToFloat(cpu.fpreg[30]), cpu.fpreg[30]);
		    System.out.printf("31: %f (%08x)\n\n", Float.intBitsToFloat(cpu.fpreg[31]), cpu.fpreg[31]);
	    if ((state & GOTO) == 0)
	    focusList();
	    break;
	    
    	case 0x73: // system
		// System-opcode instructions do nothing except move on to the next instruction.
		cpu.npc = cpu.pc + 4;
		if (rd != 0) updateRegList(rd);
	    break;
    }

	// Outside go, the code list moves to the next instruction after every execution; during go, it
	// moves only once, when go ends.
	if ((state & GOTO) == 0) {
	    focusList();
	}
}

   /**
    * Performs the service whose number is passed in. Parameters come from a0 (x10), a1 or the
    * memory block a0 points at, and results go to a0 or to that memory. Whatever the service,
    * cpu.npc is set to x1 at the end, so a service call acts like a call that returns at once.
    * Services that wait for input or sleep only set state flags, and step and go make no progress
    * while those flags remain.
    */
   public static void systemCall(int immJ)
   {
	int code = immJ;
	char c;
	int arg1 = 0, arg2 = 0, arg3 = 0, arg4 = 0, arg5 = 0, arg6 = 0;

	// SYSCALL stays set until the next instruction begins, when executeOneInstruction clears it.
	// So does the service number, which console reads to finish getchar (1) and getarrow (7).
	state |= SYSCALL;
	sysCallType = code;

	switch (code) {
	// Services 1 and 3 only block: _scanf sets WAITINPUT, so no further instruction runs until the
	// input is taken.
	case 1: _scanf(); break;

	case 2:
		console.setVisible(true);
		// Service 2 prints a0 as one character, using its low 16 bits as a Java char.
		append(Character.toString((char) cpu.reg[10]));
		break;

	case 3: _scanf(); break;
	case 4:
		// printfing is true only while service 4 formats and prints its output.
		printfing = true;
		_sprintf(false);
		printfing = false;
		break;
	case 5:
		Random rand = new Random(); 
		// Service 5 returns a value from 0 to a0 - 1. a0 must be positive, because Random.nextInt
		// throws for a bound of zero or less.
		cpu.reg[10] = rand.nextInt(cpu.reg[10]);
		updateRegList(10);
		break;

	case 6:
		// Service 6 returns the last key as extKeyCode ORed with c2i and then clears both, so a
		// second call made before a new key arrives returns 0.
		cpu.reg[10] = (console.extKeyCode | console.c2i);
		console.c2i = 0;
		console.extKeyCode = 0;
		updateRegList(10);
		break;	
	case 7:
		// Service 7 waits for input in the same way as service 1.
		state |= WAITINPUT;	
		enableButtons();
		console.setVisible(true);
		break;

	case 8: // enable interrupts
		interruptEnabled = true;
		break;

	case 9: // disable interrupts
		interruptEnabled = false;
		break;

	case 10:
		// Services 10 to 13 and 15 to 17 read five words from the block a0 points at, at offsets 0
		// to 16, and pass them in order to the canvas method. Each read is skipped once the
		// program is stopped. So if a misaligned a0 makes the first read stop the program, the
		// remaining arguments stay 0 and the drawing call still runs.
		if ((state & STOPPED) == 0)
		arg1 = datamemRead(cpu.reg[10]+0,  4);
		if ((state & STOPPED) == 0)
		arg2 = datamemRead(cpu.reg[10]+4,  4);
		if ((state & STOPPED) == 0)
		arg3 = datamemRead(cpu.reg[10]+8,  4);
		if ((state & STOPPED) == 0)
		arg4 = datamemRead(cpu.reg[10]+12,  4);
		if ((state & STOPPED) == 0)
		arg5 = datamemRead(cpu.reg[10]+16, 4);
		mycanvas.drawLine(arg1, arg2, arg3, arg4, arg5);
		break;

	case 11:
		if ((state & STOPPED) == 0)
		arg1 = datamemRead(cpu.reg[10]+0,  4);
		if ((state & STOPPED) == 0)
		arg2 = datamemRead(cpu.reg[10]+4,  4);
		if ((state & STOPPED) == 0)
		arg3 = datamemRead(cpu.reg[10]+8,  4);
		if ((state & STOPPED) == 0)
		arg4 = datamemRead(cpu.reg[10]+12, 4);
		if ((state & STOPPED) == 0)
		arg5 = datamemRead(cpu.reg[10]+16, 4);
		mycanvas.drawOval(arg1, arg2, arg3, arg4, arg5);
		break;

	case 12:
		if ((state & STOPPED) == 0)
		arg1 = datamemRead(cpu.reg[10]+0,  4);
		if ((state & STOPPED) == 0)
		arg2 = datamemRead(cpu.reg[10]+4,  4);
		if ((state & STOPPED) == 0)
		arg3 = datamemRead(cpu.reg[10]+8,  4);
		if ((state & STOPPED) == 0)
		arg4 = datamemRead(cpu.reg[10]+12, 4);
		if ((state & STOPPED) == 0)
		arg5 = datamemRead(cpu.reg[10]+16, 4);
		mycanvas.drawRect(arg1, arg2, arg3, arg4, arg5);
		break;

	case 13:
		if ((state & STOPPED) == 0)
		arg1 = datamemRead(cpu.reg[10]+0,  4);
		if ((state & STOPPED) == 0)
		arg2 = datamemRead(cpu.reg[10]+4,  4);
		if ((state & STOPPED) == 0)
		arg3 = datamemRead(cpu.reg[10]+8,  4);
		if ((state & STOPPED) == 0)
		arg4 = datamemRead(cpu.reg[10]+12, 4);
		if ((state & STOPPED) == 0)
		arg5 = datamemRead(cpu.reg[10]+16, 4);
		mycanvas.draw3DRect(arg1, arg2, arg3, arg4, arg5);
		break;

	case 14:
		// Service 14 reads words at offsets 0, 4 and 8, and a fourth at 12 that becomes
		// drawString's fourth argument. The text to draw follows at offset 16.
		if ((state & STOPPED) == 0)
		arg1 = datamemRead(cpu.reg[10]+0, 4);
		if ((state & STOPPED) == 0)
		arg2 = datamemRead(cpu.reg[10]+4, 4);
		if ((state & STOPPED) == 0)
		arg3 = datamemRead(cpu.reg[10]+8, 4);
		if ((state & STOPPED) == 0)
		arg6 = datamemRead(cpu.reg[10]+12, 4);
 		String str = ""; 
 		int addr, loc;
 		addr = cpu.reg[10] + 16;
 		loc = 0;
 		// c starts non-zero only so that the loop body runs at least once.
 		c = 0x20;
 		// The text starts at a0 + 16 and ends at the first zero byte. Bytes are taken from each
 		// word lowest first, so the character at a0 + 17 is bits 15:8 of the word at a0 + 16.
 		while (c != 0) {
	 	    c = (char) (( datamemRead(addr, 4) >> (loc<<3) ) & 0x0FF);
	 	    if (c != 0)
	 	    	str = str.concat(Character.toString(c));
	 	    loc += 1;
 		    if (loc == 4) {
 		    	addr = addr + 4;
 		    	loc = 0;
 		    }
 		}
 		mycanvas.drawString(arg1, arg2, arg3, arg6, str);
 			break;
 
	case 15:
		if ((state & STOPPED) == 0)
		arg1 = datamemRead(cpu.reg[10]+0, 4);
		if ((state & STOPPED) == 0)
		arg2 = datamemRead(cpu.reg[10]+4, 4);
		if ((state & STOPPED) == 0)
		arg3 = datamemRead(cpu.reg[10]+8, 4);
		if ((state & STOPPED) == 0)
		arg4 = datamemRead(cpu.reg[10]+12, 4);
		if ((state & STOPPED) == 0)
		arg5 = datamemRead(cpu.reg[10]+16, 4);
		mycanvas.fillOval(arg1, arg2, arg3, arg4, arg5);
		break;

	case 16:
		if ((state & STOPPED) == 0)
		arg1 = datamemRead(cpu.reg[10]+0, 4);
		if ((state & STOPPED) == 0)
		arg2 = datamemRead(cpu.reg[10]+4, 4);
		if ((state & STOPPED) == 0)
		arg3 = datamemRead(cpu.reg[10]+8, 4);
		if ((state & STOPPED) == 0)
		arg4 = datamemRead(cpu.reg[10]+12, 4);
		if ((state & STOPPED) == 0)
		arg5 = datamemRead(cpu.reg[10]+16, 4);
		mycanvas.fillRect(arg1, arg2, arg3, arg4, arg5);
		break;

	case 17:
		if ((state & STOPPED) == 0)
		arg1 = datamemRead(cpu.reg[10]+0, 4);
		if ((state & STOPPED) == 0)
		arg2 = datamemRead(cpu.reg[10]+4, 4);
		if ((state & STOPPED) == 0)
		arg3 = datamemRead(cpu.reg[10]+8, 4);
		if ((state & STOPPED) == 0)
		arg4 = datamemRead(cpu.reg[10]+12, 4);
		if ((state & STOPPED) == 0)
		arg5 = datamemRead(cpu.reg[10]+16, 4);
		mycanvas.fill3DRect(arg1, arg2, arg3, arg4, arg5);
		break;
 
	case 18: // force draw
	console.canvas.redraw(); 
		break;

	case 19: // sleep
	state |= SLEEPING;
	enableButtons();
	// Service 19 sets SLEEPING before handing a0 to mySleep.trySleep, so step and go issue no
	// instructions while the sleep lasts.
	mySleep.trySleep(cpu.reg[10]);
	break;

	case 20: // date and time in 7 integers
		Calendar cal = Calendar.getInstance();
		// Service 20 writes seven words starting at a0. MONTH is stored plus one and DAY_OF_WEEK
		// minus one, which gives the ranges noted on each line.
		datamemWrite(cpu.reg[10]+0, cal.get(Calendar.MONTH) + 1);      // Month 1 - 12
		datamemWrite(cpu.reg[10]+4, cal.get(Calendar.DATE));           // Date 1 through 30 or 31 or 28 or 29
		datamemWrite(cpu.reg[10]+8, cal.get(Calendar.YEAR));           // Year 
		datamemWrite(cpu.reg[10]+12, cal.get(Calendar.DAY_OF_WEEK)- 1); // Day 0 - 6 (Sun - Sat)
		datamemWrite(cpu.reg[10]+16, cal.get(Calendar.HOUR_OF_DAY));   // Hour 0 - 23
		datamemWrite(cpu.reg[10]+20, cal.get(Calendar.MINUTE));        // Minute 0- 59
		datamemWrite(cpu.reg[10]+24, cal.get(Calendar.SECOND));        // Seconds 0 - 59
	break;

	case 21: // date and time as 24 ASCII characters
		Calendar c2 = Calendar.getInstance();
		// Builds a fixed 24-character text of the form Mmm DD YYYY Www HH:MM:SS. The pieces
		// contribute 4, 3, 5, 3, 4, 3 and 2 characters in turn, which add up to 24.
		String jdate = months[c2.get(Calendar.MONTH)] + " ";
		jdate += String.format("%02d ", c2.get(Calendar.DATE));
		jdate += String.format("%04d ", c2.get(Calendar.YEAR));
		jdate += days[c2.get(Calendar.DAY_OF_WEEK)- 1];
		jdate += String.format(" %02d:", c2.get(Calendar.HOUR_OF_DAY));
		jdate += String.format("%02d:", c2.get(Calendar.MINUTE));
		jdate += String.format("%02d", c2.get(Calendar.SECOND));
		int word = 0;
		// Each word packs four characters with the first one in the most significant byte. The 24
		// characters fill six words, from a0 to a0 + 20, and no terminating zero is written.
		word = (jdate.charAt(0)<<24) + (jdate.charAt(1) << 16) 
			+ (jdate.charAt(2)<< 8) + (jdate.charAt(3) <<  0);
		datamemWrite(cpu.reg[10]+0,  word);
		word = (jdate.charAt(4)<<24) + (jdate.charAt(5) << 16) 
			+ (jdate.charAt(6)<< 8) + (jdate.charAt(7) <<  0);
		datamemWrite(cpu.reg[10]+4, word);
		word = (jdate.charAt(8)<<24) + (jdate.charAt(9) <<16) 
			+ (jdate.charAt(10) << 8) + (jdate.charAt(11) <<  0);
		datamemWrite(cpu.reg[10]+8, word);
		word = (jdate.charAt(12)<<24) + (jdate.charAt(13) <<16) 
			+ (jdate.charAt(14) << 8) + (jdate.charAt(15) <<  0);
		datamemWrite(cpu.reg[10]+12, word);
		word = (jdate.charAt(16)<<24) + (jdate.charAt(17) <<16) 
			+ (jdate.charAt(18) << 8) + (jdate.charAt(19) <<  0);
		datamemWrite(cpu.reg[10]+16, word);	
		word = (jdate.charAt(20)<<24) + (jdate.charAt(21) <<16) 
			+ (jdate.charAt(22) << 8) + (jdate.charAt(23) <<  0);
		datamemWrite(cpu.reg[10]+20, word);	
	break;

	case 22: // integer to string
		// Service 22 writes the decimal text of a1 into three words at a0. Characters fill each
		// word from the most significant byte down, and unused bytes are zero; for example, 42
		// gives 0x34320000 followed by two zero words. The longest int text has 11 characters,
		// which always leaves at least one zero byte.
		String istr = String.format("%d", cpu.reg[11]);
		int len = istr.length(), pit = 0;
		word = 0;
		for (int i = 0; i < 12; i = i + 4) {
			word = 0;
			for (int j = 3; j >= 0; j--) {
				// j runs from 3 down to 0, so the first character of each group goes to bits
				// 31:24.
				if (pit < len)
					word = word | ((istr.charAt(pit ++)) << (j << 3));
			}
			datamemWrite(cpu.reg[10] + i,  word);
		}
		break;

	case 26: // time

        // Service 26 returns milliseconds from System.nanoTime, truncated to 32 bits. Its origin
        // is arbitrary, so only the difference between two calls is meaningful.
        long systemTime = System.nanoTime() / 1000000;
        cpu.reg[10] = (int) systemTime;
		updateRegList(10);
		break;

	case 27:
		// Service 27 formats into memory at a0 and returns the length of the produced text in a0.
		cpu.reg[10] = _sprintf(true);
		updateRegList(10);
		break;
 
	case 28: // exit
		// Service 28 ends the program. a0 0 reports success and any other value reports failure;
		// assigning STOPPED also clears GOTO and every other flag.
		state = STOPPED;
		enableButtons();
		console.setVisible(true);
    	if (cpu.reg[10] == 0) 
            append("The program finished successfully\ndebug> ");
    	else
            append("The program finished unsuccessfully\ndebug> ");
		break;

	case 29: // memcpy
		int a = cpu.reg[10];
		int hb = cpu.reg[11];
		// Service 29 copies from a1 to a0 the byte count held in x6, rounded up to whole words;
		// for example, x6 10 copies three words, which is 12 bytes. a0 is returned pointing just
		// past the copied data.
		int max = (cpu.reg[6] + 3) >> 2;
		int wrd;
		for (int i = 0; i < max; i += 1) {
		       wrd = datamemRead(hb, 4);
		       datamemWrite(a, wrd);
		       hb += 4;
		       a += 4;
		}
		cpu.reg[10] = a;
		break;

	case 30: // almost malloc
	    	// Service 30 is a bump allocator. It returns the current freeMemoryPointer in a0 and
	    	// advances the pointer by the request rounded up to four bytes, so a request for 5
	    	// bytes advances it by 8.
	    	int addrWords = (cpu.reg[10] + 3) >> 2;
		cpu.reg[10] = freeMemoryPointer;
		freeMemoryPointer += (addrWords << 2);
		break;

	case 31: // set 640x480 for VGA
		// Services 31 to 33 only set the VGA flags that datamemRead and datamemWrite consult.
		vram_640_480 = true;		
		break;		

	case 32: // manual refresh VGA
		refresh_vga_auto = false;		
		break;		

	case 33: // auto refresh VGA
		refresh_vga_auto = true;		
		break;

	case 36:   // random integer 
		rand = new Random(); 
		// Service 36 returns any 32-bit value, including negative ones, whereas service 5 returns
		// only values below a0.
		cpu.reg[10] = rand.nextInt();	
		updateRegList(10);
		break;
	
	default:
		break;
	}
	// Every service, including unknown numbers, returns to the address in x1; for a jal that
	// linked x1, that is the instruction after the call. After service 28, a wait or a sleep, the
	// blocking flag keeps step from running that address.
	cpu.npc = cpu.reg[1];
}

	/**
	 * Blocks the program for input: WAITINPUT stops step and go, and the buttons and console are
	 * updated so the user can type.
	 */
	public static void _scanf() {
		state |= WAITINPUT;	
		enableButtons();
		console.setVisible(true);
 	}


	/**
	 * Reads a zero-terminated byte string starting at address str, taking bytes from each word
	 * lowest first, and returns it as a Java string with one char per byte. If str is not a
	 * multiple of four, the first word read stops the program and returns 0, so the result is
	 * empty.
	 */
	public static String getString(int str) {
		int addr, loc;
    	String s = "";
    	char c = 0x20;
    	loc = 0;
 		addr = str;
 		while (c != 0) {
     	    // loc selects the byte lane: the byte at word offset loc is held in bits 8*loc+7 down
     	    // to 8*loc.
     	    c = (char) (( datamemRead(addr, 4) >> (loc<<3) ) & 0x0FF);
     	    if (c != 0)
     	    	s = s.concat(Character.toString(c));
     	    loc ++;
     	    if (loc == 4) {
     	    	addr = addr + 4;
     	    	loc = 0;
    	    }
    	}
    	return s;
	}

	/**
	 * Writes str into data memory at the address in a0, four characters per word with the first in
	 * the lowest byte, and ends it with a zero byte. It stores into cpu.datamem directly, so it
	 * skips datamemWrite's video, alignment and 64 KiB wrap handling and does not refresh the
	 * memory list.
	 */
	public static void sappend(String str) {
    	int bptr = 0;
        int wptr = cpu.reg[10];
        char c = 0;

        int addr, loc;
        String fmtStr = str; 
        int fmtLen = fmtStr.length();

        addr = wptr;
        loc  = 0;
        int word = 0;
        bptr = 0;
        while (bptr < fmtLen) {
            c = fmtStr.charAt(bptr);
            // The four-character text backslash, 0, 0, 0 is stored as a single zero byte, so a
            // terminator can be embedded; bptr skips three of those characters here and the fourth
            // below.
            if (fmtStr.startsWith("\\000", bptr)) {
                c = 0;
                bptr += 3;
            }

            // word restarts at zero for each group of four, so adding a character at lane loc acts
            // like an OR.
            word = word + (c << (loc << 3));
            bptr += 1;
            loc += 1;
            if (loc == 4) {
                cpu.datamem[addr>>2] = word;
                addr += 4;
                word = 0;
                loc = 0;
            }
    	}
            // A partial last word already has zero bytes after the text, and these terminate it;
            // when the text fills whole words, a separate zero word is written. For example, abcd
            // takes one word for the text plus one zero word.
            if (loc != 0) {
                cpu.datamem[addr>>2] = word;
                addr += 4;
            } else {
                cpu.datamem[addr>>2] = 0;
                addr += 4;
            }
	}
	/**
	 * Expands a C-style format string using the RISC-V argument registers and the stack. It then
	 * prints the result (sprint false, service 4) or stores it at a0 (sprint true, service 27),
	 * and returns the length of the expanded text.
	 */
	public static int _sprintf(boolean sprint) {
		sprintfStr = "";
        int bptr = 0;
        // wptr names the register holding the format string's address: a0 for printf and a1 for
        // sprintf.
        int wptr = 10;
        char c = 0;
        long lng = 0;

        int addr;
        if (sprint) {
        	wptr = 11;
        	bptr = 0;
        } else {
        	console.setVisible(true);
        }

        // reg_to_print is the number of the next argument register: a1 for printf and a2 for
        // sprintf. Arguments come from registers up to x17. From 18 on they are read from the
        // stack, argument n at sp + (n - 18) * 4, so the first stacked argument is at sp.
        int reg_to_print = wptr + 1;

        String fmtStr = getString(cpu.reg[wptr++]);
        int fmtLen = fmtStr.length();

        while (bptr < fmtLen) {
            c = fmtStr.charAt(bptr ++);
            switch (c) {
            // Each conversion consumes one argument and increments reg_to_print. An unrecognized
            // conversion letter appends nothing and consumes nothing.
            case '%': c = fmtStr.charAt(bptr ++);
            switch (c) {
            case '%': sprintfStr += "%";
                      break;

            // Among the l forms only %llx is accepted. It prints a 64-bit value from two
            // consecutive argument slots, high word first.
            case 'l':   c = fmtStr.charAt(bptr ++);
            if (c == 'l') {
                c = fmtStr.charAt(bptr ++);
                if (c == 'x') {
                	// Both halves must fit in registers, so the register path is used only when
                	// the pair can start at x16 or below.
                	if (reg_to_print <= 16) {
                        // The pair is moved to an even-numbered register, which is where the
                        // calling convention places 64-bit arguments. reg_to_print 11 becomes 12;
                        // x13 is printed as the high word and x12 as the low word, and the next
                        // argument is then x14.
                        reg_to_print = (reg_to_print + 1) & 0x1E;
	        	        sprintfStr += String.format("%08x", cpu.reg[++reg_to_print]);
	        	        sprintfStr += String.format("%08x", cpu.reg[reg_to_print - 1]);
                    } else {
                		// The stack path applies the same rounding, and the pair's high half is
                		// the word at the higher address. For reg_to_print 18, the words at sp + 4
                		// and sp are printed in that order, and the next argument is 20.
                		reg_to_print = (reg_to_print + 1) & 0x1E;
                		reg_to_print += 1;
	        	        sprintfStr += String.format("%x", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
	        	        sprintfStr += String.format("%x", cpu.datamem[(cpu.reg[2] + (reg_to_print - 19) * 4)>>2]);

                    }
                    reg_to_print += 1;
                    } else {
                        sprintfStr += "only %llx was implemented";
                    }
                } else {
                    sprintfStr += "only %llx was implemented";
                }
                break;

           // %X and %x print the argument in hex without padding. A negative int prints as its
           // 32-bit two's complement; for example, -1 prints as ffffffff.
           case 'X': if (reg_to_print <= 17) {
	        	        sprintfStr += String.format("%X", cpu.reg[reg_to_print]);
	        	    } else {
	        	        sprintfStr += String.format("%X", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
	        	    }
	        	    reg_to_print += 1;
		            break;

           case 'x': if (reg_to_print <= 17) {
	        	        sprintfStr += String.format("%x", cpu.reg[reg_to_print]);
	        	    } else {
	        	        sprintfStr += String.format("%x", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
	        	    }
	        	    reg_to_print += 1;
		            break;

           // zero-padded widths
           case '.':
           // A '.' or '0' after '%' is followed by a single width digit from 1 to 9 and pads with
           // zeros. So %05d and %.5d both print 42 as 00042. Only one width digit is read.
           case '0': c = fmtStr.charAt(bptr ++);
            switch (c) {
            case '1': c = fmtStr.charAt(bptr ++);
            switch (c) {
            case 'd': 
            case 'i': if (reg_to_print <= 17) {
                          sprintfStr += String.format("%01d", cpu.reg[reg_to_print]);
                      } else {
                          sprintfStr += String.format("%01d", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
                      }
                      reg_to_print += 1;
                      break;
            case 'u': if (reg_to_print <= 17) {
                          // For u the int is zero-extended to a long before formatting, so -1
                          // prints as 4294967295.
                          lng = 0x0FFFFFFFFL & cpu.reg[reg_to_print];
                      } else {
                          lng = 0x0FFFFFFFFL & cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2];
                      }
                      sprintfStr += String.format("%01d", lng);
                      reg_to_print += 1;
                      break;
            case 'x': if (reg_to_print <= 17) {
                          sprintfStr += String.format("%01x", cpu.reg[reg_to_print]);
                      } else {
                          sprintfStr += String.format("%01x", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
                      }
                      reg_to_print += 1;
                      break;
            case 'X': if (reg_to_print <= 17) {
                          sprintfStr += String.format("%01X", cpu.reg[reg_to_print]);
                      } else {
                          sprintfStr += String.format("%01X", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
                      }
                      reg_to_print += 1;
                      break;
            case 'p': if (reg_to_print <= 17) {
                          // p prints the value in hex after a 0x prefix, padded to the given
                          // width.
                          sprintfStr += String.format("0x%01x", cpu.reg[reg_to_print]);
                      } else {
                          sprintfStr += String.format("0x%01x", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
                      }
                      reg_to_print += 1;
                      break;
            }
            break;

            case '2': c = fmtStr.charAt(bptr ++);
            switch (c) {
            case 'd': 
            case 'i': if (reg_to_print <= 17) {
                          sprintfStr += String.format("%02d", cpu.reg[reg_to_print]);
                      } else {
                          sprintfStr += String.format("%02d", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
                      }
                      reg_to_print += 1;
                      break;
            case 'u': if (reg_to_print <= 17) {
                          lng = 0x0FFFFFFFFL & cpu.reg[reg_to_print];
                      } else {
                          lng = 0x0FFFFFFFFL & cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2];
                      }
                      sprintfStr += String.format("%02d", lng);
                      reg_to_print += 1;
                      break;
            case 'x': if (reg_to_print <= 17) {
                          sprintfStr += String.format("%02x", cpu.reg[reg_to_print]);
                      } else {
                          sprintfStr += String.format("%02x", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
                      }
                      reg_to_print += 1;
                      break;
            case 'X': if (reg_to_print <= 17) {
                          sprintfStr += String.format("%02X", cpu.reg[reg_to_print]);
                      } else {
                          sprintfStr += String.format("%02X", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
                      }
                      reg_to_print += 1;
                      break;
            case 'p': if (reg_to_print <= 17) {
                          sprintfStr += String.format("0x%02x", cpu.reg[reg_to_print]);
                      } else {
                          sprintfStr += String.format("0x%02x", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
                      }
                      reg_to_print += 1;
                      break;
            }
            break;

            case '3': c = fmtStr.charAt(bptr ++);
            switch (c) {
            case 'd': 
            case 'i': if (reg_to_print <= 17) {
                          sprintfStr += String.format("%03d", cpu.reg[reg_to_print]);
                      } else {
                          sprintfStr += String.format("%03d", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
                      }
                      reg_to_print += 1;
                      break;
            case 'u': if (reg_to_print <= 17) {
                          lng = 0x0FFFFFFFFL & cpu.reg[reg_to_print];
                      } else {
                          lng = 0x0FFFFFFFFL & cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2];
                      }
                      sprintfStr += String.format("%03d", lng);
                      reg_to_print += 1;
                      break;
            case 'x': if (reg_to_print <= 17) {
                          sprintfStr += String.format("%03x", cpu.reg[reg_to_print]);
                      } else {
                          sprintfStr += String.format("%03x", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
                      }
                      reg_to_print += 1;
                      break;
            case 'X': if (reg_to_print <= 17) {
                          sprintfStr += String.format("%03X", cpu.reg[reg_to_print]);
                      } else {
                          sprintfStr += String.format("%03X", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
                      }
                      reg_to_print += 1;
                      break;
            case 'p': if (reg_to_print <= 17) {
                          sprintfStr += String.format("0x%03x", cpu.reg[reg_to_print]);
                      } else {
                          sprintfStr += String.format("0x%03x", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
                      }
                      reg_to_print += 1;
                      break;
            }
            break;

            case '4': c = fmtStr.charAt(bptr ++);
            switch (c) {
            case 'd': 
            case 'i': if (reg_to_print <= 17) {
                          sprintfStr += String.format("%04d", cpu.reg[reg_to_print]);
                      } else {
                          sprintfStr += String.format("%04d", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
                      }
                      reg_to_print += 1;
                      break;
            case 'u': if (reg_to_print <= 17) {
                          lng = 0x0FFFFFFFFL & cpu.reg[reg_to_print];
                      } else {
                          lng = 0x0FFFFFFFFL & cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2];
                      }
                      sprintfStr += String.format("%04d", lng);
                      reg_to_print += 1;
                      break;
            case 'x': if (reg_to_print <= 17) {
                          sprintfStr += String.format("%04x", cpu.reg[reg_to_print]);
                      } else {
                          sprintfStr += String.format("%04x", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
                      }
                      reg_to_print += 1;
                      break;
            case 'X': if (reg_to_print <= 17) {
                          sprintfStr += String.format("%04X", cpu.reg[reg_to_print]);
                      } else {
                          sprintfStr += String.format("%04X", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
                      }
                      reg_to_print += 1;
                      break;
            case 'p': if (reg_to_print <= 17) {
                          sprintfStr += String.format("0x%04x", cpu.reg[reg_to_print]);
                      } else {
                          sprintfStr += String.format("0x%04x", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
                      }
                      reg_to_print += 1;
                      break;
            }
            break;

            case '5': c = fmtStr.charAt(bptr ++);
            switch (c) {
            case 'd': 
            case 'i': if (reg_to_print <= 17) {
                          sprintfStr += String.format("%05d", cpu.reg[reg_to_print]);
                      } else {
                          sprintfStr += String.format("%05d", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
                      }
                      reg_to_print += 1;
                      break;
            case 'u': if (reg_to_print <= 17) {
                          lng = 0x0FFFFFFFFL & cpu.reg[reg_to_print];
                      } else {
                          lng = 0x0FFFFFFFFL & cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2];
                      }
                      sprintfStr += String.format("%05d", lng);
                      reg_to_print += 1;
                      break;
            case 'x': if (reg_to_print <= 17) {
                          sprintfStr += String.format("%05x", cpu.reg[reg_to_print]);
                      } else {
                          sprintfStr += String.format("%05x", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
                      }
                      reg_to_print += 1;
                      break;
            case 'X': if (reg_to_print <= 17) {
                          sprintfStr += String.format("%05X", cpu.reg[reg_to_print]);
                      } else {
                          sprintfStr += String.format("%05X", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
                      }
                      reg_to_print += 1;
                      break;
            case 'p': if (reg_to_print <= 17) {
                          sprintfStr += String.format("0x%05x", cpu.reg[reg_to_print]);
                      } else {
                          sprintfStr += String.format("0x%05x", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
                      }
                      reg_to_print += 1;
                      break;
            }
            break;

            case '6': c = fmtStr.charAt(bptr ++);
            switch (c) {
            case 'd': 
            case 'i': if (reg_to_print <= 17) {
                          sprintfStr += String.format("%06d", cpu.reg[reg_to_print]);
                      } else {
                          sprintfStr += String.format("%06d", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
                      }
                      reg_to_print += 1;
                      break;
            case 'u': if (reg_to_print <= 17) {
                          lng = 0x0FFFFFFFFL & cpu.reg[reg_to_print];
                      } else {
                          lng = 0x0FFFFFFFFL & cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2];
                      }
                      sprintfStr += String.format("%06d", lng);
                      reg_to_print += 1;
                      break;
            case 'x': if (reg_to_print <= 17) {
                          sprintfStr += String.format("%06x", cpu.reg[reg_to_print]);
                      } else {
                          sprintfStr += String.format("%06x", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
                      }
                      reg_to_print += 1;
                      break;
            case 'X': if (reg_to_print <= 17) {
                          sprintfStr += String.format("%06X", cpu.reg[reg_to_print]);
                      } else {
                          sprintfStr += String.format("%06X", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
                      }
                      reg_to_print += 1;
                      break;
            case 'p': if (reg_to_print <= 17) {
                          sprintfStr += String.format("0x%06x", cpu.reg[reg_to_print]);
                      } else {
                          sprintfStr += String.format("0x%06x", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
                      }
                      reg_to_print += 1;
                      break;
            }
            break;

            case '7': c = fmtStr.charAt(bptr ++);
            switch (c) {
            case 'd': 
            case 'i': if (reg_to_print <= 17) {
                          sprintfStr += String.format("%07d", cpu.reg[reg_to_print]);
                      } else {
                          sprintfStr += String.format("%07d", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
                      }
                      reg_to_print += 1;
                      break;
            case 'u': if (reg_to_print <= 17) {
                          lng = 0x0FFFFFFFFL & cpu.reg[reg_to_print];
                      } else {
                          lng = 0x0FFFFFFFFL & cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2];
                      }
                      sprintfStr += String.format("%07d", lng);
                      reg_to_print += 1;
                      break;
            case 'x': if (reg_to_print <= 17) {
                          sprintfStr += String.format("%07x", cpu.reg[reg_to_print]);
                      } else {
                          sprintfStr += String.format("%07x", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
                      }
                      reg_to_print += 1;
                      break;
            case 'X': if (reg_to_print <= 17) {
                          sprintfStr += String.format("%07X", cpu.reg[reg_to_print]);
                      } else {
                          sprintfStr += String.format("%07X", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
                      }
                      reg_to_print += 1;
                      break;
            case 'p': if (reg_to_print <= 17) {
                          sprintfStr += String.format("0x%07x", cpu.reg[reg_to_print]);
                      } else {
                          sprintfStr += String.format("0x%07x", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
                      }
                      reg_to_print += 1;
                      break;
            }
            break;

            case '8': c = fmtStr.charAt(bptr ++);
            switch (c) {
            case 'd': 
            case 'i': if (reg_to_print <= 17) {
                          sprintfStr += String.format("%08d", cpu.reg[reg_to_print]);
                      } else {
                          sprintfStr += String.format("%08d", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
                      }
                      reg_to_print += 1;
                      break;
            case 'u': if (reg_to_print <= 17) {
                          lng = 0x0FFFFFFFFL & cpu.reg[reg_to_print];
                      } else {
                          lng = 0x0FFFFFFFFL & cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2];
                      }
                      sprintfStr += String.format("%08d", lng);
                      reg_to_print += 1;
                      break;
            case 'x': if (reg_to_print <= 17) {
                          sprintfStr += String.format("%08x", cpu.reg[reg_to_print]);
                      } else {
                          sprintfStr += String.format("%08x", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
                      }
                      reg_to_print += 1;
                      break;
            case 'X': if (reg_to_print <= 17) {
                          sprintfStr += String.format("%08X", cpu.reg[reg_to_print]);
                      } else {
                          sprintfStr += String.format("%08X", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
                      }
                      reg_to_print += 1;
                      break;
            case 'p': if (reg_to_print <= 17) {
                          sprintfStr += String.format("0x%08x", cpu.reg[reg_to_print]);
                      } else {
                          sprintfStr += String.format("0x%08x", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
                      }
                      reg_to_print += 1;
                      break;
            }
            break;

            case '9': c = fmtStr.charAt(bptr ++);
            switch (c) {
            case 'd': 
            case 'i': if (reg_to_print <= 17) {
                          sprintfStr += String.format("%09d", cpu.reg[reg_to_print]);
                      } else {
                          sprintfStr += String.format("%09d", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
                      }
                      reg_to_print += 1;
                      break;
            case 'u': if (reg_to_print <= 17) {
                          lng = 0x0FFFFFFFFL & cpu.reg[reg_to_print];
                      } else {
                          lng = 0x0FFFFFFFFL & cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2];
                      }
                      sprintfStr += String.format("%09d", lng);
                      reg_to_print += 1;
                      break;
            case 'x': if (reg_to_print <= 17) {
                          sprintfStr += String.format("%09x", cpu.reg[reg_to_print]);
                      } else {
                          sprintfStr += String.format("%09x", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
                      }
                      reg_to_print += 1;
                      break;
            case 'X': if (reg_to_print <= 17) {
                          sprintfStr += String.format("%09X", cpu.reg[reg_to_print]);
                      } else {
                          sprintfStr += String.format("%09X", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
                      }
                      reg_to_print += 1;
                      break;
            case 'p': if (reg_to_print <= 17) {
                          sprintfStr += String.format("0x%09x", cpu.reg[reg_to_print]);
                      } else {
                          sprintfStr += String.format("0x%09x", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
                      }
                      reg_to_print += 1;
                      break;
            }
            break;
            }
            break;

            // space-padded widths
            case '1': c = fmtStr.charAt(bptr ++);
            // A width digit without a leading zero pads with spaces: %3d prints 7 as two spaces
            // followed by 7.
            switch (c) {
            case 'd': 
            case 'i': if (reg_to_print <= 17) {
                          sprintfStr += String.format("%1d", cpu.reg[reg_to_print]);
                      } else {
                          sprintfStr += String.format("%1d", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
                      }
                      reg_to_print += 1;
                      break;
            case 'u': if (reg_to_print <= 17) {
                          lng = 0x0FFFFFFFFL & cpu.reg[reg_to_print];
                      } else {
                          lng = 0x0FFFFFFFFL & cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2];
                      }
                      sprintfStr += String.format("%1d", lng);
                      reg_to_print += 1;
                      break;
            case 'x': if (reg_to_print <= 17) {
                          sprintfStr += String.format("%1x", cpu.reg[reg_to_print]);
                      } else {
                          sprintfStr += String.format("%1x", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
                      }
                      reg_to_print += 1;
                      break;
            case 'X': if (reg_to_print <= 17) {
                          sprintfStr += String.format("%1X", cpu.reg[reg_to_print]);
                      } else {
                          sprintfStr += String.format("%1X", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
                      }
                      reg_to_print += 1;
                      break;
            case 'p': if (reg_to_print <= 17) {
                          sprintfStr += String.format("0x%01x", cpu.reg[reg_to_print]);
                      } else {
                          sprintfStr += String.format("0x%01x", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
                      }
                      reg_to_print += 1;
                      break;
            }
            break;

            case '2': c = fmtStr.charAt(bptr ++);
            switch (c) {
            case 'd': 
	            case 'i': if (reg_to_print <= 17) {
	            	             sprintfStr += String.format("%2d", cpu.reg[reg_to_print]);
	            	          } else {
	        	                 sprintfStr += String.format("%2d", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
	        	              }
	        	              reg_to_print += 1;
		             break;
            case 'u': if (reg_to_print <= 17) {
                          lng = 0x0FFFFFFFFL & cpu.reg[reg_to_print];
	        	            } else {
	        			        lng = 0x0FFFFFFFFL & cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2];
	        	            }
                      sprintfStr += String.format("%2d", lng & 0x0FFFFFFFFL);
			          reg_to_print += 1;
		              break;
            case 'x': if (reg_to_print <= 17) {
	        	            sprintfStr += String.format("%2x", cpu.reg[reg_to_print]);
	        	          } else {
	        	            sprintfStr += String.format("%2x", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
	        	          }
	        	          reg_to_print += 1;
		                  break;
            case 'X': if (reg_to_print <= 17) {
	        	            sprintfStr += String.format("%2X", cpu.reg[reg_to_print]);
	        	          } else {
	        	            sprintfStr += String.format("%2X", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
	        	          }
	        	          reg_to_print += 1;
		                  break;
            case 'p': if (reg_to_print <= 17) {
	        	            sprintfStr += String.format("0x%2x", cpu.reg[reg_to_print]);
	        	          } else {
	        	            sprintfStr += String.format("0x%2x", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
	        	          }
	        	          reg_to_print += 1;
		                  break;
            }
            break;

            case '3': c = fmtStr.charAt(bptr ++);
            switch (c) {
            case 'd': 
	            case 'i': if (reg_to_print <= 17) {
	            	              sprintfStr += String.format("%3d", cpu.reg[reg_to_print]);
	            	          } else {
	        	                  sprintfStr += String.format("%3d", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
	        	              }
	        	              reg_to_print += 1;
		              break;
            case 'u': if (reg_to_print <= 17) {
                          lng = 0x0FFFFFFFFL & cpu.reg[reg_to_print];
	        	            } else {
	        			        lng = 0x0FFFFFFFFL & cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2];
	        	            }
                      sprintfStr += String.format("%3d", lng & 0x0FFFFFFFFL);
			          reg_to_print += 1;
		              break;
             case 'x': if (reg_to_print <= 17) {
	        	             sprintfStr += String.format("%3x", cpu.reg[reg_to_print]);
	        	           } else {
	        	             sprintfStr += String.format("%3x", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
	        	           }
	        	           reg_to_print += 1;
		                   break;
             case 'X': if (reg_to_print <= 17) {
	        	            sprintfStr += String.format("%3X", cpu.reg[reg_to_print]);
	        	          } else {
	        	            sprintfStr += String.format("%3X", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
	        	          }
	        	          reg_to_print += 1;
		                  break;
             case 'p': if (reg_to_print <= 17) {
	        	             sprintfStr += String.format("0x%3x", cpu.reg[reg_to_print]);
	        	           } else {
	        	             sprintfStr += String.format("0x%3x", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
	        	           }
	        	           reg_to_print += 1;
		                   break;
            }
            break;

            case '4': c = fmtStr.charAt(bptr ++);
            switch (c) {
            case 'd': 
	            	          case 'i': if (reg_to_print <= 17) {
	            	                        sprintfStr += String.format("%4d", cpu.reg[reg_to_print]);
	            	                    } else {
	        	                            sprintfStr += String.format("%4d", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
	        	                        }
	        	                        	reg_to_print += 1;
		                                	break;
            case 'u': if (reg_to_print <= 17) {
                          lng = 0x0FFFFFFFFL & cpu.reg[reg_to_print];
	        	            } else {
	        			        lng = 0x0FFFFFFFFL & cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2];
	        	            }
                      sprintfStr += String.format("%4d", lng & 0x0FFFFFFFFL);
			          reg_to_print += 1;
		              break;
            case 'x': if (reg_to_print <= 17) {
	        	            sprintfStr += String.format("%4x", cpu.reg[reg_to_print]);
	        	          } else {
	        	            sprintfStr += String.format("%4x", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
	        	          }
	        	          reg_to_print += 1;
		                  break;
            case 'X': if (reg_to_print <= 17) {
	        	            sprintfStr += String.format("%4X", cpu.reg[reg_to_print]);
	        	          } else {
	        	            sprintfStr += String.format("%4X", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
	        	          }
	        	          reg_to_print += 1;
		                  break;
            case 'p': if (reg_to_print <= 17) {
	        	            sprintfStr += String.format("0x%4x", cpu.reg[reg_to_print]);
	        	          } else {
	        	            sprintfStr += String.format("0x%4x", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
	        	          }
	        	          reg_to_print += 1;
		                  break;
            }
            break;

            case '5': c = fmtStr.charAt(bptr ++);
            switch (c) {
            case 'd': 
	            	          case 'i': if (reg_to_print <= 17) {
	            	                        sprintfStr += String.format("%5d", cpu.reg[reg_to_print]);
	            	                    } else {
	        	                            sprintfStr += String.format("%5d", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
	        	                        }
	        	                        reg_to_print += 1;
		                                break;
            case 'u': if (reg_to_print <= 17) {
                          lng = 0x0FFFFFFFFL & cpu.reg[reg_to_print];
	        	            } else {
	        			        lng = 0x0FFFFFFFFL & cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2];
	        	            }
                      sprintfStr += String.format("%5d", lng);
			          reg_to_print += 1;
		              break;
            case 'x': if (reg_to_print <= 17) {
	        	            sprintfStr += String.format("%5x", cpu.reg[reg_to_print]);
	        	          } else {
	        	            sprintfStr += String.format("%5x", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
	        	          }
	        	          reg_to_print += 1;
		                  break;
            case 'X': if (reg_to_print <= 17) {
	        	            sprintfStr += String.format("%5X", cpu.reg[reg_to_print]);
	        	          } else {
	        	            sprintfStr += String.format("%5X", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
	        	          }
	        	          reg_to_print += 1;
		                  break;
            case 'p': if (reg_to_print <= 17) {
	        	            sprintfStr += String.format("0x%5x", cpu.reg[reg_to_print]);
	        	          } else {
	        	            sprintfStr += String.format("0x%5x", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
	        	          }
	        	          reg_to_print += 1;
		                  break;
            }
            break;

            case '6': c = fmtStr.charAt(bptr ++);
            switch (c) {
            case 'd': 
	            	          case 'i': if (reg_to_print <= 17) {
	            	                       sprintfStr += String.format("%6d", cpu.reg[reg_to_print]);
	            	                    } else {
	        	                           sprintfStr += String.format("%6d", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
	        	                        }
	        	                        reg_to_print += 1;
		                                break;
            case 'u': if (reg_to_print <= 17) {
                          lng = 0x0FFFFFFFFL & cpu.reg[reg_to_print];
	        	            } else {
	        			        lng = 0x0FFFFFFFFL & cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2];
	        	            }
                      sprintfStr += String.format("%6d", lng);
			          reg_to_print += 1;
		              break;
            case 'x': if (reg_to_print <= 17) {
	        	            sprintfStr += String.format("%6x", cpu.reg[reg_to_print]);
	        	          } else {
	        	            sprintfStr += String.format("%6x", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
	        	          }
	        	          reg_to_print += 1;
		                  break;
            case 'X': if (reg_to_print <= 17) {
	        	            sprintfStr += String.format("%6X", cpu.reg[reg_to_print]);
	        	          } else {
	        	            sprintfStr += String.format("%6X", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
	        	          }
	        	          reg_to_print += 1;
		                  break;
            case 'p': if (reg_to_print <= 17) {
	        	            sprintfStr += String.format("0x%6x", cpu.reg[reg_to_print]);
	        	          } else {
	        	            sprintfStr += String.format("0x%6x", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
	        	          }
	        	          reg_to_print += 1;
		                  break;
            }
            break;

            case '7': c = fmtStr.charAt(bptr ++);
            switch (c) {
            case 'd': 
	            	          case 'i': if (reg_to_print <= 17) {
	            	                        sprintfStr += String.format("%7d", cpu.reg[reg_to_print]);
	            	                     } else {
	        	                             sprintfStr += String.format("%7d", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
	        	                         }
	        	                    	reg_to_print += 1;
		                                break;
            case 'u': if (reg_to_print <= 17) {
                          lng = 0x0FFFFFFFFL & cpu.reg[reg_to_print];
	        	            } else {
	        			        lng = 0x0FFFFFFFFL & cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2];
	        	            }
                      sprintfStr += String.format("%7d", lng);
			          reg_to_print += 1;
		              break;
            case 'x': if (reg_to_print <= 17) {
	        	            sprintfStr += String.format("%7x", cpu.reg[reg_to_print]);
	        	          } else {
	        	            sprintfStr += String.format("%7x", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
	        	          }
	        	          reg_to_print += 1;
		                  break;
            case 'X': if (reg_to_print <= 17) {
	        	            sprintfStr += String.format("%7X", cpu.reg[reg_to_print]);
	        	          } else {
	        	            sprintfStr += String.format("%7X", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
	        	          }
	        	          reg_to_print += 1;
		                  break;
            case 'p': if (reg_to_print <= 17) {
	        	            sprintfStr += String.format("0x%7x", cpu.reg[reg_to_print]);
	        	          } else {
	        	            sprintfStr += String.format("0x%7x", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
	        	          }
	        	          reg_to_print += 1;
		                  break;
            }
            break;

            case '8': c = fmtStr.charAt(bptr ++);
            switch (c) {
            case 'd': 
	            	          case 'i': if (reg_to_print <= 17) {
	            	                        sprintfStr += String.format("%8d", cpu.reg[reg_to_print]);
	            	                    } else {
	        	                            sprintfStr += String.format("%8d", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
	        	                        }
	        	                        reg_to_print += 1;
		                                break;
            case 'u': if (reg_to_print <= 17) {
                          lng = 0x0FFFFFFFFL & cpu.reg[reg_to_print];
	        	            } else {
	        			        lng = 0x0FFFFFFFFL & cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2];
	        	            }
                      sprintfStr += String.format("%8d", lng);
			          reg_to_print += 1;
		              break;
            case 'x': if (reg_to_print <= 17) {
	        	            sprintfStr += String.format("%8x", cpu.reg[reg_to_print]);
	        	          } else {
	        	            sprintfStr += String.format("%8x", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
	        	          }
	        	          reg_to_print += 1;
		                  break;
            case 'X': if (reg_to_print <= 17) {
	        	            sprintfStr += String.format("%8X", cpu.reg[reg_to_print]);
	        	          } else {
	        	            sprintfStr += String.format("%8X", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
	        	          }
	        	          reg_to_print += 1;
		                  break;
            case 'p': if (reg_to_print <= 17) {
	        	            sprintfStr += String.format("0x%8x", cpu.reg[reg_to_print]);
	        	          } else {
	        	            sprintfStr += String.format("0x%8x", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
	        	          }
	        	          reg_to_print += 1;
		                  break;
            }
            break;

            case '9': c = fmtStr.charAt(bptr ++);
            switch (c) {
            case 'd': 
	            	          case 'i': if (reg_to_print <= 17) {
	            	                        sprintfStr += String.format("%9d", cpu.reg[reg_to_print]);
	            	                    } else {
	        	                            sprintfStr += String.format("%9d", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
	        	                        }
	        	                        reg_to_print += 1;
		                                break;
            case 'u': if (reg_to_print <= 17) {
                          lng = 0x0FFFFFFFFL & cpu.reg[reg_to_print];
	        	            } else {
	        			        lng = 0x0FFFFFFFFL & cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2];
	        	            }
                      sprintfStr += String.format("%9d", lng);
			          reg_to_print += 1;
		              break;
            case 'x': if (reg_to_print <= 17) {
	        	            sprintfStr += String.format("%9x", cpu.reg[reg_to_print]);
	        	          } else {
	        	            sprintfStr += String.format("%9x", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
	        	          }
	        	          reg_to_print += 1;
		                  break;
            case 'X': if (reg_to_print <= 17) {
	        	            sprintfStr += String.format("%9X", cpu.reg[reg_to_print]);
	        	          } else {
	        	            sprintfStr += String.format("%9X", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
	        	          }
	        	          reg_to_print += 1;
		                  break;
            case 'p': if (reg_to_print <= 17) {
	        	            sprintfStr += String.format("0x%9x", cpu.reg[reg_to_print]);
	        	          } else {
	        	            sprintfStr += String.format("0x%9x", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
	        	          }
	        	          reg_to_print += 1;
		                  break;
            }
            break;

            // %c passes the int to String.format, which treats it as a Unicode code point.
            case 'c': if (reg_to_print <= 17) {
	        	          sprintfStr += String.format("%c", cpu.reg[reg_to_print]);
	        	      } else {
	        	          sprintfStr += String.format("%c", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
	        	      }
	        	      reg_to_print += 1;
		              break;

            case 'd':
            // %d and %i print the argument as a signed 32-bit decimal.
            case 'i': if (reg_to_print <= 17) {
	        	          sprintfStr += String.format("%d", cpu.reg[reg_to_print]);
	        	      } else {
	        	          sprintfStr += String.format("%d", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
	        	      }
	        	      reg_to_print += 1;
		              break;

            case 'u': if (reg_to_print <= 17) {
                          lng = 0x0FFFFFFFFL & cpu.reg[reg_to_print];
	        	      } else {
	        	          lng = 0x0FFFFFFFFL & cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2];
	        	      }
                      sprintfStr += String.format("%d", lng);
		                  reg_to_print += 1;
		              break;

            // A bare %p always pads to eight hex digits.
            case 'p': if (reg_to_print <= 17) {
	        	                            sprintfStr += String.format("0x%08x", cpu.reg[reg_to_print]);
	        	                       } else {
	        	                           sprintfStr += String.format("0x%08x", cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2]);
	        	                       }
	        	                       reg_to_print += 1;
		                               break;

            // %s treats the argument as the address of a zero-terminated string in data memory and
            // reads it with getString.
            case 's':   addr = 0;
                        if (reg_to_print <= 17) {
                            addr = cpu.reg[reg_to_print];
                        } else {
                            addr = cpu.datamem[(cpu.reg[2] + (reg_to_print - 18) * 4)>>2];
                        }

        	            sprintfStr += getString(addr);
        	            reg_to_print += 1;
		                break;
            }
            break;

            // A backslash followed by a character is an escape left in the format text.
            // Backslash-n, -t, -quote and -percent become the characters they name, and c is set
            // to that character so the check after the loop sees a trailing newline. Any other
            // character after a backslash is dropped along with the backslash.
            case '\\':  c = fmtStr.charAt(bptr ++);
            switch (c) {
            case '\"':  sprintfStr += "\"";
            c = '\"';
            break;
            case '%':   sprintfStr += "%";
            c = '%';
            break;
            case 'n':   sprintfStr += "\n";
            c = '\n';
            break;
            case 't':   sprintfStr += "\t";
            c = '\t';
            break;
            }
            break;

            // Any other character is copied as is, including a real newline character.
            default: sprintfStr += Character.toString(c);
        }
      }
            // bptr is reused to hold the return value, the length of the expanded text.
            bptr = sprintfStr.length();
      // sprintf output goes to memory at a0 through sappend; printf output goes to the console.
      if (sprint)
     	  sappend(sprintfStr);
      else
      	  append(sprintfStr);

      // c still holds the last character handled, so output that ends in a newline is followed by
      // a fresh debugger prompt.
      if (c == '\n')
      	append("debug> ");

	  return bptr;
	}

    /**
     * Runs instructions until the breakpoint, the end of code, a pc outside instruction memory, or
     * a stop, sleep, quit or input wait. GOTOABORT records that the run ended for a reason other
     * than the first two.
     */
    public static void go() {
    	
		// GOTO is set before the loop, so the per-instruction list updates in
		// executeOneInstruction, datamemRead, datamemWrite and updateRegList are skipped while the
		// run lasts.
		state |= GOTO;
    	// Besides the breakpoint and the end of code, the loop also stops when cpu.pc leaves
    	// instruction memory, and whenever step has set a blocking flag, for example through a
    	// service that waits for input.
    	while (cpu.pc != breakPoint && cpu.pc != pcMax && cpu.pc < cpu.instmemSize
    		&& (state & (QUITED | STOPPED | SLEEPING | WAITINPUT)) == 0
    		) {
			step();
    	}

    	// Assigning STOPPED clears GOTO along with every other flag.
    	if (cpu.pc == pcMax) {
			state = STOPPED;
			console.setVisible(true);
			append("The program finished\ndebug> ");
		} else if ((cpu.pc == breakPoint)) {
			// Reaching the breakpoint ends the run cleanly: GOTO, GOTOABORT and BREAKSET are
			// cleared, so enableButtons keeps Go disabled until a new breakpoint is selected.
			state &= ~GOTOABORT;
			state &= ~GOTO;
			state &= ~BREAKSET;
    	}else {
			// GOTO is not cleared in this branch. focusList therefore uses ppc, because cpu.pc
			// already points past the instruction that blocked.
			state |= GOTOABORT;
    	}

		// A sleep leaves the buttons and lists as service 19 set them.
		if ((state & SLEEPING) == 0) {
	    	enableButtons();
	    	updateAllList();
    		focusList();
		}
    	
    }

	/**
	 * Selects the code list row of the instruction to show, or stops the program when the pc or
	 * the next pc lies outside instruction memory. Beyond the pc check it does nothing unless
	 * success is set. instLineNo maps an instruction word index to its row in the code list.
	 */
	public static void focusList() {
		int p;

		// A pc at or past cpu.instmemSize ends the program with an access violation message.
		if (cpu.pc >= cpu.instmemSize) {
		    state = STOPPED;
		    enableButtons();
		    console.setVisible(true);
		    updateAllList();
		    append("Instruction access out of bound address violation");
			append(String.format(" (pc = 0x%08x)\n", cpu.pc));
    	    append("debug> The program terminated unexpectedly\ndebug> ");
		} else if (success) {

			// The next instruction is the line to show, unless waiting or sleeping (see below).
			if (cpu.npc >= cpu.instmemSize && (state & (WAITINPUT | SLEEPING)) == 0)  {
			    state = STOPPED;
			    enableButtons();
			    console.setVisible(true);
			    updateAllList();
			    append("Instruction access out of bound address violation");
				append(String.format(" (pc = 0x%08x)\n", cpu.npc));
	    	    append("debug> The program terminated unexpectedly\ndebug> ");
			} else {
				int ls;

				// While the program is waiting or sleeping, the row shown is the instruction that
				// caused it, not the next one. Outside go, executeOneInstruction calls this method
				// before cpu.pc moves, so cpu.pc is that instruction; after go, cpu.pc has moved
				// on and ppc holds it.
				if ((state & (WAITINPUT | SLEEPING)) != 0) {
					if ((state & GOTO) == 0) {
		    			ls = cpu.pc >> 2;
					} else {
						ls = ppc >> 2;
					}
				} else {
	    		    ls = cpu.npc >> 2;
				}

    	    	p = instLineNo[ls];

    			// Rows outside the code section bounds are left unselected.
    			if (p >= codeListIndexLowBound && p < codeListIndexUpBound) {
					list.clearSelection();
		    		list.ensureIndexIsVisible(p);
		    		list.setSelectedIndex(p);
				}
			}
		}
	}
	/**
	 * Zeroes the registers, hi, lo, epc and the first 16 K words of instruction memory, data
	 * memory and line mapping, and empties the code, register and memory list models. restart then
	 * rebuilds the register and memory rows.
	 */
	public static void clear() {
	    checkState = false;

	    for (int i = 0; i < 32; i++) 
	    	cpu.reg[i] = 0;
	    cpu.hi = 0;
	    cpu.lo = 0;
	    cpu.epc = 0;
	    for (int i = 0; i < 16*1024; i++) {
            cpu.instmem[i]  = 0;
            cpu.datamem[i]  = 0;
	    	instLineNo[i] = 0;
	    }

	    // Elements are removed from the front one at a time, using the size read beforehand as the
	    // count.
	    int total = model.getSize();
	    while (total > 0) {
	    	model.removeElementAt(0);
	    	total -= 1;
		}

	    total = regmodel.getSize();
	    while (total > 0) {
	    	regmodel.removeElementAt(0);
	    	total -= 1;
	    }

	    total = memmodel.getSize();
	    while (total > 0) {
	    	memmodel.removeElementAt(0);
	    	total -= 1;
	    }

	    symbolTable.clear();
	    addressTable.clear();

	    xilinxcoe.setVisible(false);
	    alteramif.setVisible(false);
	    alteramifhex.setVisible(false);
	    veriloghdl.setVisible(false);
	}

	/**
	 * Prepares a loaded program to run. It sets the pc, the stack pointer and the return address,
	 * rebuilds the register list (36 rows) and the memory list (2048 rows of eight words), and
	 * resets every state field of this class. Rows are appended, so the models must be empty, as
	 * clear leaves them, for the row numbers used by updateRegList, updateLoHiList and
	 * updateEPCList to match.
	 */
	public static void restart() {
		int lastWord = 0;
		int j = 0;

		cpu.pc = defaultStartAddress;
		// npc equal to pc makes focusList highlight the first instruction, since it shows the row
		// of cpu.npc.
		cpu.npc = cpu.pc;
		focusList();

   		// The stack starts 256 bytes below the end of data memory.
   		cpu.reg[ 2]  = cpu.datamemSize - 256;
   		cpu.reg[ 1]  = 0x000FFF00;   		 // return address that ends the program

	    // Row 0 shows x0 and rows 1 to 31 show the other registers, so each register's row number
	    // equals its register number; row 8 is labelled fp instead of x8.
	    regmodel.addElement(String.format(opcode.regname[0] + "(x0):0x%08x", cpu.reg[0]));
	    for (int i = 1; i < 10; i++) {
	    	if (i == 8)
	       		regmodel.addElement(String.format(opcode.regname[i] + " (fp): 0x%08x", cpu.reg[i]));
	       	else
	       		regmodel.addElement(String.format(opcode.regname[i] + " (x%d): 0x%08x", i, cpu.reg[i]));
	    }

	    for (int i = 10; i < 32; i++) {
	    	// x26 and x27 are formatted without the space after the colon, the same way
	    	// updateRegList formats them later.
	    	if (i != 26 && i != 27) 
	    		regmodel.addElement(String.format(opcode.regname[i] + "(x%d): 0x%08x", i, cpu.reg[i]));
	    	else
	    		regmodel.addElement(String.format(opcode.regname[i] + "(x%d):0x%08x", i, cpu.reg[i]));
		}
	    // Row 32 is blank; updateLoHiList writes rows 33 and 34, and updateEPCList row 35.
	    regmodel.addElement("");
	    regmodel.addElement(String.format("$lo:     0x%08x", cpu.lo));
	    regmodel.addElement(String.format("$hi:     0x%08x", cpu.hi));
	    regmodel.addElement(String.format("$epc:    0x%08x", cpu.epc));

	    // 2048 rows of eight words cover 16384 words, which is 64 KiB, the range that datamemRead
	    // and datamemWrite wrap addresses into.
	    for (int i = 0; i < 2*1024; i++) {
			String rowWords = "";
			for (j = 0; j < 8; j++) {
		    	lastWord = (i << 3) + j;
		    	rowWords = rowWords.concat(String.format(" 0x%08x", cpu.datamem[lastWord]));
			}
			// After the inner loop, lastWord is the row's last word index, so lastWord - 7 is its
			// first. Row 1 covers words 8 to 15 and is labelled 0x00000020.
			String rowAddress = String.format("0x%08x:  ", (lastWord - 7) << 2);
			memmodel.addElement(rowAddress + rowWords);
	    }

	    // With state NORMAL and no breakpoint, enableButtons enables Step, Run and Quit but not
	    // Go.
	    state = NORMAL;
	    checkState = true;
	    breakPoint = 0;

    	gotInt = false;
        mem8wordStr = "";
        memWordIndex = 0;
      	memListIndex = 0;
    	memLineAddress = "";

    	interruptEnabled = false;
    	sysCallType = 0;
    	printfing = false;
    	ppc = 0;
    	sprintfStr = "";

    	refresh_vga_auto = true;
    	vram_640_480 = false;

	    enableButtons();
	}

	/**
	 * Called when a code list row is selected. It derives an address from the row text and, when
	 * allowed, makes it the breakpoint. The text before the first ':' is read as a hex address
	 * when it starts with 0x, or as a label looked up in symbolTable when the row lies inside the
	 * code section; outside the code section, only the __Key_Event label is recognized, and it
	 * maps to interruptEntry.
	 */
	public static void listSelectedIndex()
	{
		int nindex, addr;
		boolean identified = false;

		nindex = list.getSelectedIndex();
		addr = cpu.pc;
		String str = list.getSelectedValue();

		String s = str.trim();
		int i = s.indexOf(':');

		if (i != -1) {
			String ss = s.substring(0, i);
			if (ss.indexOf('0') == 0 && ss.indexOf('x') == 1) {
				addr = myInteger.parseInt(ss.substring(2), 16);
				identified = true;
			} else if ((nindex > codeListIndexLowBound) && (nindex < codeListIndexUpBound)) {
				Object val = symbolTable.get(ss);
				if (val != null) {
					// The stored value's hashCode is used as the address; for an Integer, hashCode
					// is its int value.
					addr = val.hashCode();
					identified = true;
				}
			} else {
				if (ss.equals("__Key_Event")) {
					addr = interruptEntry;
					identified = true;
				}
			}
		}

		// A breakpoint is set only on a code row, while the program is not stopped, and at an
		// address that differs from the current pc. Selecting the current breakpoint again changes
		// nothing.
		if ((nindex >= codeListIndexLowBound) && (nindex < codeListIndexUpBound) 
			&& ((state & STOPPED) == 0) && addr != cpu.pc
			&& identified == true) {
			if (breakPoint != addr) {
			    breakPoint = addr;
			    state |= BREAKSET;
			    enableButtons();
			    append(String.format("Set break point at 0x%08x\ndebug> ", breakPoint));
			}
		}
	}

	/**
	 * Stops the program, moves the code list to the current line and prints sh to the console.
	 */
	public static void displayAndStop(String sh) {
		state = STOPPED;
		focusList();
	    enableButtons();
		console.setVisible(true);
	    append(sh);
	}

	/**
	 * Enables the toolbar controls according to state. QUITED disables everything except edit.
	 * STOPPED allows only Run, Quit and the exports. During go, a sleep or an input wait, Step, Go
	 * and Run are off. Otherwise Step and Run are on, and Go is on only once a breakpoint is set.
	 */
	public static void enableButtons()
	{
	    edit.setEnabled(true);
	    if ((state & QUITED) != 0) {
			step.setEnabled(false);
			go.setEnabled(false);
    	    ascii.setEnabled(false);
    	    run.setEnabled(false);
    	    quit.setEnabled(false);
    	    xilinx.setEnabled(false);
			altera.setEnabled(false);
			verilog.setEnabled(false);

    	    xilinxcoe.setVisible(false);
	    	alteramif.setVisible(false);
	    	alteramifhex.setVisible(false);
	    	veriloghdl.setVisible(false);
	    } else {
	    	ascii.setEnabled(true);
	    	xilinx.setEnabled(true);
			altera.setEnabled(true);
			verilog.setEnabled(true);

			// A stop also refreshes every register and memory row, because those updates were
			// skipped while go ran.
			if ((state & STOPPED) != 0) {
				updateAllList();
				step.setEnabled(false);
				go.setEnabled(false);
    			run.setEnabled(true);
			    quit.setEnabled(true);

		    } else {
			    quit.setEnabled(true);
				if ((state & (GOTO | SLEEPING | WAITINPUT)) != 0) {
					step.setEnabled(false);
					go.setEnabled(false);
			    	run.setEnabled(false);
			    } else {

			    	run.setEnabled(true);
					if ((state & BREAKSET) != 0) {
				        go.setEnabled(true);
		        	    step.setEnabled(true);
			    	} else {
			    		step.setEnabled(true);
	        	     	go.setEnabled(false);
	        	    }
	        	}

	        	// An input wait refreshes the lists as well; updateRegList accepts refreshes while
	        	// WAITINPUT is set, even when GOTO is also set.
	        	if ((state & WAITINPUT) != 0)
	        		updateAllList();
       	    }
	    } 
  	}

/**
 * Stores one word. Addresses whose top four bits equal _Video_RAM go to the frame buffer. Other
 * addresses must be multiples of four, and they are wrapped to 64 KiB before indexing cpu.datamem.
 */
public static void datamemWrite(int dataAddr, int value) {
	if ((dataAddr & 0xF0000000) == _Video_RAM) {
	int X, Y, rgb;
		// Only the lowest 512 KiB window of the video region maps to pixels; other addresses in
		// the region are ignored.
		if ((dataAddr & ~0x7FFFF) == _Video_RAM) {
		    // Each pixel has its own byte address: bits 18:10 give the row and bits 9:0 the
		    // column, so offset 0x2814 is row 10, column 20. The written word becomes the pixel's
		    // RGB value, and pixels outside 640 by 480 are skipped.
		    Y = (dataAddr >> 10) & 0x1FF;
		    X = (dataAddr >> 0) & 0x3FF;
		    rgb = value;
		    if (X < 640 && Y < 480) {
		    	mycanvas.bufImage.setRGB(X, Y, rgb);
				if (refresh_vga_auto) {
			    	console.canvas.redraw();
				}
	 	   }
	 	}
	} else if ((dataAddr & ~0x3) != dataAddr) {
		// A misaligned write stops the program with a message and writes nothing; the current
		// instruction still completes, but step and go run no further instruction.
		state = STOPPED;
		enableButtons();
		console.setVisible(true);
	    updateAllList();

	    append("Data write misaligned address violation\n");
	    append(String.format("debug> write (address = 0x%08x)\n", dataAddr));
	    append("debug> The program terminated unexpectedly\ndebug> ");

	} else {
		// Only the low 16 bits of the address are kept, so data memory repeats every 64 KiB:
		// address 0x10010 writes the same word as 0x00010.
		dataAddr = dataAddr & 0xFFFF;
		cpu.datamem[dataAddr>>2] = value;
		if ((state & GOTO) == 0) {
			updateDatamemList(dataAddr);
		}
	}
}

/**
 * Returns the aligned word that contains the address, and callers pick out bytes or halfwords
 * themselves. size is used only for the alignment rule: 4 needs a multiple of four, 2 needs an
 * even address, and 1 accepts any address.
 */
public static int datamemRead(int dataAddr, int  size) {
	int value = 0;

	if ((dataAddr & 0xF0000000) == _Video_RAM) {
		int X, Y;
		if ((dataAddr & ~0x7FFFF) == _Video_RAM) {
	    	if (vram_640_480) {
		    	Y = (dataAddr >> 10) & 0x1FF;
		    	X = (dataAddr >> 0) & 0x3FF;
	    	} else {
		    	Y = (dataAddr >> 10) & 0x1FF;
		    	X = (dataAddr >> 0) & 0x3FF;
	    	}
	    	// Outside 640 by 480, or outside the 512 KiB window, the read returns 0.
	    	if (X < 640 && Y < 480)
		    	value = mycanvas.bufImage.getRGB(X, Y);
	    }

	} else if ((((dataAddr & ~3) != dataAddr) && size == 4) 
		    	  || (((dataAddr & ~1) != dataAddr) && size == 2)) {
		// A misaligned read stops the program and returns 0.
		state = STOPPED;
		enableButtons();
		console.setVisible(true);
	    updateAllList();

	    append("Data read misaligned address violation\n");
	    append(String.format("debug> read memory (address = 0x%08x)\n", dataAddr));
	    append("debug> The program terminated unexpectedly.\ndebug> ");
	} else {
		// The same 64 KiB wrap as in datamemWrite.
		dataAddr = dataAddr & 0xFFFF;
		value = cpu.datamem[dataAddr>>2];

		if ((state & GOTO) == 0) {
			updateDatamemList(dataAddr);
		}
	}
	return value;
}

	/**
	 * Row 35 of the register list shows epc, and row 10 the key code in a0.
	 */
	public static void updateEPCList() { // this is for interrupts
		newStr = String.format("$epc:    0x%08x", cpu.epc);
		regmodel.setElementAt(newStr, 35);

		newStr = String.format(opcode.regname[10] + "(x%d): 0x%08x", 10, cpu.reg[10]);
		regmodel.setElementAt(newStr, 10);
	}

	/**
	 * Rewrites and selects row r of the register list from cpu.reg[r]. Updates are skipped during
	 * go unless the program is waiting for input, so a run does not redraw the list after each
	 * instruction; updateAllList catches up when the run ends.
	 */
	public static void updateRegList(int r)
	{
		if (((state & WAITINPUT) != 0)
			|| (state & GOTO) == 0) {

			// Register 0's text is built, but only rows 1 to 31 are written below, so row 0 keeps
			// the text that restart gave it.
			if (r == 0) {
				newStr = String.format(opcode.regname[0] + "(x0):0x%08x", cpu.reg[0]);
			} else if (r < 10) {

			    if (r == 8) {
			       	newStr = String.format(opcode.regname[r] + " (fp): 0x%08x", cpu.reg[r]);
			    } else {
			       	newStr = String.format(opcode.regname[r] + " (x%d): 0x%08x", r, cpu.reg[r]);
			 	}
			} else if (r == 26 || r == 27) {
			       	newStr = String.format(opcode.regname[r] + "(x%d):0x%08x", r, cpu.reg[r]);
			} else {
			    newStr = String.format(opcode.regname[r] + "(x%d): 0x%08x", r, cpu.reg[r]);
		    }

		    if ((r < 32) && (r > 0)) {
		    	// Writing is skipped while the list has no rows, such as between clear and
		    	// restart, and a diagnostic line goes to standard output instead.
		    	if (reglist.getModel().getSize() > 0) {
		    		regmodel.setElementAt(newStr, r);
					reglist.ensureIndexIsVisible(r);
					reglist.setSelectedIndex(r);
		    	} else {
		       		System.out.print("no. of items of reglist = 0 ???");
		        	System.out.println(String.format(" state = %04x", state));
	        	}		
			}
		}
	}

/**
 * Rewrites the lo row (argument 0), the hi row (1) or both (2). It acts only when the register
 * list has exactly the 36 rows that restart builds, and is gated by GOTO in the same way as
 * updateRegList.
 */
public static void updateLoHiList(int loHi)
{
	if (reglist.getModel().getSize() == 36) {
		if (((state & WAITINPUT) != 0) || (state & GOTO) == 0)  {
		    switch (loHi) {
		    case 0:
			newStr = String.format("$lo:     0x%08x", cpu.lo);
			regmodel.setElementAt(newStr, 33);
			reglist.ensureIndexIsVisible(33);
			reglist.setSelectedIndex(33);
			break;
			
		    case 1:
			newStr = String.format("$hi:     0x%08x", cpu.hi);
			regmodel.setElementAt(newStr, 34);
			reglist.ensureIndexIsVisible(34);
			reglist.setSelectedIndex(34);
			break;

		    // Case 2 selects both rows together.
		    case 2:
			newStr = String.format("$lo:     0x%08x", cpu.lo);
			regmodel.setElementAt(newStr, 33);

			newStr = String.format("$hi:     0x%08x", cpu.hi);
			regmodel.setElementAt(newStr, 34);

			reglist.ensureIndexIsVisible(34);
			reglist.setSelectionInterval(33, 34);
			break;

		    }
		}
	}
}

/**
 * Refreshes the memory row that holds dataAddr, rebuilding it from cpu.datamem and selecting it.
 * Each row covers 32 bytes, so address 0x0124 is row 9, which shows words 72 to 79 under the label
 * 0x00000120.
 */
public static void updateDatamemList(int dataAddr)
{
	int i;

	if (((state & WAITINPUT) != 0)
		|| (state & GOTO) == 0) {
	        memListIndex = dataAddr >> 5;
		    mem8wordStr = "";
     	    for (i = 0; i < 8; i++) {
  	    	    memWordIndex = (memListIndex << 3) + i;
	    	    mem8wordStr = mem8wordStr.concat(String.format(" 0x%08x", cpu.datamem[memWordIndex]));
	    	}

    	    memLineAddress = String.format("0x%08x:  ", memListIndex << 5);
       	    memmodel.setElementAt(memLineAddress + mem8wordStr, memListIndex);
       	    memlist.ensureIndexIsVisible(memListIndex);
       	    memlist.setSelectedIndex(memListIndex);
	    }
	}

/**
 * Refreshes registers 1 to 31, lo and hi, then every memory row. The register updates keep the
 * GOTO gate of updateRegList, but the memory rows are rewritten in any state, which gives one full
 * refresh after a run.
 */
public static void updateAllList()
{
     	int i, j;

		for (i = 1; i < 32; i++) {
			updateRegList(i);
     	}

		updateLoHiList(2);
		// The selection left by the register updates is cleared, so no register row stays
		// highlighted.
		reglist.clearSelection();

		if (memlist.getModel().getSize() > 0) {
     	    // Rebuilds datamemSize >> 5 rows, treating datamemSize as a byte count at 32 bytes per
     	    // row.
     	    for (i = 0; i < cpu.datamemSize >> 5; i++) {
				mem8wordStr = "";
     	    	for (j = 0; j < 8; j++) {
      	    	    memWordIndex = (i << 3) + j;
	        	    mem8wordStr = mem8wordStr.concat(String.format(" 0x%08x", cpu.datamem[memWordIndex]));
		    	}

    	    	memLineAddress = String.format("0x%08x:  ", i << 5);
       	    	memmodel.setElementAt(memLineAddress + mem8wordStr, i);
			}
		} else {
		    System.out.println("--------- memlist empty??????????");
		}
	}

	/**
	 * All console output of the simulator passes through here to console_append.
	 */
	public static void append(String s)
	{
		console_append(s);
	}

	/**
	 * Echoes an ascii command to the console, shows the text through console.displayAscii, and
	 * prints a new prompt.
	 */
	public static void showAscii(String s)
	{
		console.append("ascii " + s + "\n");
		console.displayAscii(s);
		console.append("debug> ");
	}
}
