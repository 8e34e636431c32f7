/*
 * Each test assembles a small program through the editor and the Assemble button, using
 * gui.program or gui.run. It then reads what the assembler left: listing rows, console text, words
 * in cpu.instmem, registers after a run, or the symbol table. The state is static and shared, so
 * every test sets up its own source before it asserts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class assembleTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        gui.start();
    }

    @Test
    public void assembleListsEachInstructionWithItsAddressAndCode() throws Exception
    {
        // Code starts at address 0. The first word sums imm -1 as 0xfff in bits 31..20, a1 (11)
        // shifted by 15, a0 (10) shifted by 7, and opcode 0x13: 0xfff00000 + 0x58000 + 0x500 +
        // 0x13 = 0xfff58513.
        gui.program(".text\nmain:\n    addi a0, a1, -1\n    add a0, a1, a2\n");
        String listing = rivasm.model.toString();
        assertTrue(listing.contains("0x00000000: 0xfff58513      addi a0, a1, -1"));
        assertTrue(listing.contains("0x00000004: 0x00c58533      add a0, a1, a2"));
        assertTrue(gui.out().contains("Assembling finished successfully"));
    }

    @Test
    public void badRegisterAndUnknownMnemonicShowErrorRowsAndTheirCount() throws Exception
    {
        // Each of the three faults marks its own row: register q9, mnemonic frob and a \0 escape
        // in .string. The valid add between them is not counted.
        gui.program(".text\nmain:\n    addi a0, q9, 1\n    frob a0, a1\n    add a0, a1, a2\n.data\ns:\n    .string \"ab\\0\"\n");
        String listing = rivasm.model.toString();
        assertTrue(listing.contains("addi a0, q9, 1 <-- illegal register name"));
        assertTrue(listing.contains("frob a0, a1 <-- not expectable"));
        assertTrue(listing.contains(".string \"ab\\0\" <-- only \\t and \\n are allowed"));
        assertTrue(gui.out().contains("There are 3 errors"));
    }

    // Each group and pseudo-instruction, with the word a RISC-V assembler gives it; a wrong
    // mnemonic table order or field layout changes these.
    @Test
    public void eachInstructionGroupAndPseudoInstructionGetsItsEncoding() throws Exception
    {
        // Rows are assembled in order from address 0, so t is at 8. beq at 0 branches +8, bgt at 4
        // is encoded as blt with its operands swapped and branches +4, and jal at 8 jumps -8 to
        // main. The last li splits 0x12345678 into lui 0x12345 and addi 0x678, with no carry
        // because 0x678 is below 0x800.
        String[][] cases = {
            {"beq a0, a1, t", "00b50463"}, {"bgt a0, a1, t", "00a5c263"}, {"t: jal ra, main", "ff9ff0ef"},
            {"auipc a0, 0x12345", "12345517"}, {"lui a0, 0x12345", "12345537"}, {"jalr ra, a1, 4", "004580e7"},
            {"lw a2, 8(sp)", "00812603"}, {"sw a2, -4(sp)", "fec12e23"}, {"srai a0, a1, 3", "4035d513"},
            {"sub a0, a1, a2", "40c58533"}, {"mul a0, a1, a2", "02c58533"}, {"remu a0, a1, a2", "02c5f533"},
            {"nop", "00000013"}, {"mv a0, a1", "00058513"}, {"not a0, a1", "fff5c513"}, {"neg a0, a1", "40b00533"},
            {"seqz a0, a1", "0015b513"}, {"snez a0, a1", "00b03533"}, {"li a0, 5", "00500513"}, {"ret", "00008067"},
            {"call printf", "711ff0ef"}, {"flw ft0, 4(a0)", "00452007"}, {"fsw ft0, 8(a0)", "00052427"},
            {"fadd.s ft0, ft1, ft2", "00208053"}, {"fsqrt.s ft0, ft1", "58008053"}, {"csrr t0, 0x300", "300022f3"},
            {"add a0, a1, a2 /* sum */", "00c58533"},
            {"li a0, 0x12345678", "12345537", "67850513"}};
        String src = ".text\nmain:\n";
        for (String[] c : cases)
            src += "    " + c[0] + "\n";
        gui.program(src);
        // word moves on once per expected word, so the two-word li takes two slots; the source
        // line labels any failure.
        int word = 0;
        for (String[] c : cases)
            for (int i = 1; i < c.length; i++, word++)
                assertEquals(c[0], c[i], String.format("%08x", cpu.instmem[word]));
    }

    // la and %lo take a label of any address; pass 1 cannot read the label yet, so both passes
    // must give la the same size.
    @Test
    public void labelsPastTheTwelveBitImmediateLoadTheirAddress() throws Exception
    {
        // s at 0x1800 is past the 2047 reach of a signed 12-bit immediate. %hi therefore rounds up
        // to 2 and %lo is -2048: 0x2000 - 0x800 = 0x1800.
        gui.run(".text\nmain:\n    la a2, s\n    j next\nnext:\n    lui a1, %hi(s)\n    addi a1, a1, %lo(s)\n    call exit\n"
            + ".data 0x1800\ns:\n    .word 5\n");
        assertEquals(0, assemble.errCounter);
        assertTrue(gui.out().contains("The program finished"));
        assertEquals(0x1800, cpu.reg[12]);
        assertEquals(0x1800, cpu.reg[11]);
    }

    @Test
    public void aCommonSymbolWithoutDataIsPlacedAfterTheCode() throws Exception
    {
        // The two nops take bytes 0 to 7, and buf is expected further on, at 32.
        gui.program(".text\nmain:\n    nop\n    nop\n.comm buf, 8\n");
        assertEquals(32, (int) assemble.symbolTable.get("buf"));
    }
}
