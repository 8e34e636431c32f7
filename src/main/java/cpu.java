/**
 * State of the simulated processor. Like the other classes it is all static, so the assembler
 * and the simulator reach it directly. instmem, datamem and textram are allocated by rivasm.init.
 */
public class cpu
{
    public static int pc, npc, hi, lo, epc;
    /**
     * Indexed by register number, the position of its name in opcode.regname.
     */
    public static int reg[] = new int [32];
    // Floating point registers hold IEEE single bit patterns.
    public static int fpreg[] = new int [32];
    /**
     * Word arrays, indexed by byte address >> 2.
     */
    public static int instmem[];
    public static int datamem[];
    public static int textram[];
    // Both sizes are in bytes: 0x4000 words each.
    public static int instmemSize = 0x10000;
    public static int datamemSize = 0x10000;
}
