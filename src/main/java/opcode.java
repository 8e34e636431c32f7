/**
 * Mnemonic and register name tables. The index of a mnemonic in name is the case number in
 * assemble.assembleInstruction, and the index of a register name is its register number.
 */
public class opcode
{
    /**
     * Adding at the end keeps every existing case number. Inserting or reordering shifts the
     * numbers and changes the encodings.
     */
    public static final String[] name = {"auipc", "lui", "jal", "jalr", "beq", "bne",
    "blt", "bge", "bltu", "bgeu", "lb", "lh", "lw", "lbu", "lhu", "sb", "sh", "sw",
    "addi", "slti", "sltiu", "xori", "ori", "andi", "slli", "srli", "srai",
    "add", "sub", "sll", "slt", "sltu", "xor", "srl", "sra", "or", "and",
    "nop", "mv", "not", "call", "ret", "jr", "j", "li", "la", "neg",
    "bgez", "bgtz", "beqz", "bnez", "blez", "bltz", "bgt", "ble", "bgtu", "bleu",
    "sgtz", "seqz", "snez", "sltz", "mul", "div", "divu", "rem", "remu", "mulhu",
    "mulh", "mulhsu", "csrr", "csrw", "flw", "fsw", "fadd.s", "fsub.s", "fmul.s", "fdiv.s",
    "fsqrt.s"};

    // Read only by the older add/addi/lw style methods, which no mnemonic reaches.
    public static int[] func = new int [name.length];
    public static int[] op = new int [name.length];

    /**
     * ABI names. They match regnamex position for position, so "a0" and "x10" are both register
     * 10.
     */
    public static final String[] regname = {"zero", "ra", "sp", "gp", "tp", "t0", "t1", "t2",
    "s0", "s1", "a0", "a1", "a2", "a3", "a4", "a5", "a6", "a7",
    "s2", "s3", "s4", "s5", "s6", "s7", "s8", "s9", "s10", "s11", "t3", "t4", "t5", "t6"};

    /**
     * Numeric names: index n is xn.
     */
    public static final String[] regnamex = {"x0", "x1", "x2", "x3", "x4", "x5", "x6", "x7",
    "x8", "x9", "x10", "x11", "x12", "x13", "x14", "x15", "x16", "x17", "x18", "x19",
    "x20", "x21", "x22", "x23", "x24", "x25", "x26", "x27", "x28", "x29", "x30", "x31"};

    // The same as regname, but x8 is written fp.
    public static final String[] regnamefp = {"zero", "ra", "sp", "gp", "tp", "t0", "t1", "t2",
    "fp", "s1", "a0", "a1", "a2", "a3", "a4", "a5", "a6", "a7",
    "s2", "s3", "s4", "s5", "s6", "s7", "s8", "s9", "s10", "s11", "t3", "t4", "t5", "t6"};

    /**
     * Float register names, paired by index with fpregnamef. Both index cpu.fpreg.
     */
    public static final String[] fpregname = {"ft0", "ft1", "ft2", "ft3", "ft4", "ft5", "ft6", "ft7",
    "fs0", "fs1", "fa0", "fa1", "fa2", "fa3", "fa4", "fa5", "fa6", "fa7",
    "fs2", "fs3", "fs4", "fs5", "fs6", "fs7", "fs8", "fs9", "fs10", "fs11", "ft8", "ft9", "ft10", "ft11"};

    public static final String[] fpregnamef = {"f0", "f1", "f2", "f3", "f4", "f5", "f6", "f7",
    "f8", "f9", "f10", "f11", "f12", "f13", "f14", "f15", "f16", "f17", "f18", "f19",
    "f20", "f21", "f22", "f23", "f24", "f25", "f26", "f27", "f28", "f29", "f30", "f31"};
}
