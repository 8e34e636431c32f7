/*
 * Shows a read-only reference sheet of the RISC-V RV32IM instruction encodings and pseudo
 * instructions in its own AWT window. The constructor does all the work. It sizes the frame,
 * attaches a closeWindow listener, fills one TextArea with a fixed, column-aligned table, colours
 * it, and sets a monospaced font on the frame. Nothing is computed and the class keeps no state
 * besides the text area. The window appears only once a caller makes it visible.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.TextArea;

//////////////////////////////////////////////////////////////////////////
//                                                                      //
// Format of RISC-V RV32IM instructions and pseudo instructions         //
//                                                                      //
//////////////////////////////////////////////////////////////////////////

public class instFormat extends Frame
{
    /**
     * The only component in the window. It is filled once in the constructor and never rewritten,
     * so the string there is the one place to edit the reference sheet.
     */
    TextArea textarea;

    /**
     * Builds the complete window but does not show it, because an AWT Frame stays hidden until
     * setVisible(true) is called. In the table, shamt sits in the 5-bit rs2 slot since RV32 shift
     * amounts are 0..31. The funct7 pattern 0100000 alone separates srai from srli, as it
     * separates sub from add and sra from srl. The pattern 0000001 marks every multiply and divide
     * row. Rows below the last separator are pseudo instructions with an empty encoding column,
     * because the assembler expands each into base instructions.
     */
    public instFormat (String title)
    {
        // Passes the title to Frame for the title bar; a superclass constructor call has to come
        // before any component is created.
        super (title);

        // Width and height in pixels. The width has to fit the longest table rows at the font set
        // below, or the comment column is pushed behind the text area's horizontal scroll bar.
        setSize (1030, 755);
        // An AWT Frame does nothing when its close button is pressed unless a window listener
        // reacts, so this registration is what lets the user dismiss the sheet; the program list
        // window attaches the same listener class.
        addWindowListener (new closeWindow ());

        // The encoding column follows the header widths 7, 5, 5, 3, 5 and 7 bits, from bit 31 down
        // to the opcode in bits 6..0: funct7, rs2, rs1, funct3, rd, opcode. Immediates are
        // scattered over these slots: imm[12|10:5] and imm[4:1|11] list which offset bits a branch
        // keeps in the funct7 and rd fields, and stores split imm[11:5] and imm[4:0] the same way
        // so rs1 and rs2 stay in place. For jalr, rs1 = 0x1001 with offset 0 gives
        // ((0x1001)>>1)<<1 = 0x1000, clearing bit 0.
        textarea = new TextArea (" RISC-V RV32IM instructions\n"+
            " ============+===+===+===+===========+========+===============================+=============================================================\n"+
            "       7     | 5 | 5 | 3 |     5     |   7    | Instructions                  # Operations\n"+
            " ============+===+===+===+===========+========+===============================+=============================================================\n"+
            " imm[31:12]                   rd      0010111 | auipc  rd,  imm[31:12]        # rd <- pc + {imm[31:12],zero[11:0]} --- pc relative\n"+
            " imm[31:12]                   rd      0110111 | lui    rd,  imm[31:12]        # rd <-      {imm[31:12],zero[11:0]} --- absolute\n"+
            " imm[20|10:1|11|19:12]        rd      1101111 | jal    rd,  offset[20:1]      # rd <- pc + 4;   pc <- pc + (signed_ext_offset[20:1],zero[0])\n"+
            " ---------------------------------------------+-------------------------------+-------------------------------------------------------------\n"+
            " imm[11:0]        rs1 000     rd      1100111 | jalr   rd,  rs1, offset[11:0] # rd <- pc + 4;   pc <- ((rs1+signed_ext_offset[11:0])>>1)<<1 \n"+
            " ---------------------------------------------+-------------------------------+-------------------------------------------------------------\n"+
            " imm[12|10:5] rs2 rs1 000 imm[4:1|11] 1100011 | beq    rs1, rs2, offset[12:1] # if (rs1 == rs2) pc <- pc + (signed_ext_offset[12:1],zero[0])\n"+
            " imm[12|10:5] rs2 rs1 001 imm[4:1|11] 1100011 | bne    rs1, rs2, offset[12:1] # if (rs1 != rs2) pc <- pc + (signed_ext_offset[12:1],zero[0])\n"+
            " imm[12|10:5] rs2 rs1 100 imm[4:1|11] 1100011 | blt    rs1, rs2, offset[12:1] # if (rs1 S< rs2) pc <- pc + (signed_ext_offset[12:1],zero[0])\n"+
            " imm[12|10:5] rs2 rs1 101 imm[4:1|11] 1100011 | bge    rs1, rs2, offset[12:1] # if (rs1 S>=rs2) pc <- pc + (signed_ext_offset[12:1],zero[0])\n"+
            " imm[12|10:5] rs2 rs1 110 imm[4:1|11] 1100011 | bltu   rs1, rs2, offset[12:1] # if (rs1 U< rs2) pc <- pc + (signed_ext_offset[12:1],zero[0])\n"+
            " imm[12|10:5] rs2 rs1 111 imm[4:1|11] 1100011 | bgeu   rs1, rs2, offset[12:1] # if (rs1 U>=rs2) pc <- pc + (signed_ext_offset[12:1],zero[0])\n"+
            " ---------------------------------------------+-------------------------------+-------------------------------------------------------------\n"+
            " imm[11:0]        rs1 000     rd      0000011 | lb     rd,  offset[11:0](rs1) # rd <- sign_ext_memory_byte[rs1+signed_ext_offset[11:0]]\n"+
            " imm[11:0]        rs1 001     rd      0000011 | lh     rd,  offset[11:0](rs1) # rd <- sign_ext_memory2byte[rs1+signed_ext_offset[11:0]]\n"+
            " imm[11:0]        rs1 010     rd      0000011 | lw     rd,  offset[11:0](rs1) # rd <-          memory_word[rs1+signed_ext_offset[11:0]]\n"+
            " imm[11:0]        rs1 100     rd      0000011 | lbu    rd,  offset[11:0](rs1) # rd <- zero_ext_memory_byte[rs1+signed_ext_offset[11:0]]\n"+
            " imm[11:0]        rs1 101     rd      0000011 | lhu    rd,  offset[11:0](rs1) # rd <- zero_ext_memory2byte[rs1+signed_ext_offset[11:0]]\n"+
            " ---------------------------------------------+-------------------------------+-------------------------------------------------------------\n"+
            " imm[11:5]    rs2 rs1 000   imm[4:0]  0100011 | sb     rs2, offset[11:0](rs1) # rs2 ->         memory_byte[rs1+signed_ext_offset[11:0]]\n"+
            " imm[11:5]    rs2 rs1 001   imm[4:0]  0100011 | sh     rs2, offset[11:0](rs1) # rs2 ->         memory2byte[rs1+signed_ext_offset[11:0]]\n"+
            " imm[11:5]    rs2 rs1 010   imm[4:0]  0100011 | sw     rs2, offset[11:0](rs1) # rs2 ->         memory_word[rs1+signed_ext_offset[11:0]]\n"+
            " ---------------------------------------------+-------------------------------+-------------------------------------------------------------\n"+
            " imm[11:0]        rs1 000     rd      0010011 | addi   rd, rs1, imm[11:0]     # rd <- rs1  + signed_ext_imm[11:0]\n"+
            " imm[11:0]        rs1 010     rd      0010011 | slti   rd, rs1, imm[11:0]     # rd <- rs1 S< signed_ext_imm[11:0] (  signed comparison)\n"+
            " imm[11:0]        rs1 011     rd      0010011 | sltiu  rd, rs1, imm[11:0]     # rd <- rs1 U< signed_ext_imm[11:0] (unsigned comparison)\n"+
            " imm[11:0]        rs1 100     rd      0010011 | xori   rd, rs1, imm[11:0]     # rd <- rs1  ^ signed_ext_imm[11:0]\n"+
            " imm[11:0]        rs1 110     rd      0010011 | ori    rd, rs1, imm[11:0]     # rd <- rs1  | signed_ext_imm[11:0]\n"+
            " imm[11:0]        rs1 111     rd      0010011 | andi   rd, rs1, imm[11:0]     # rd <- rs1  & signed_ext_imm[11:0]\n"+
            " ---------------------------------------------+-------------------------------+-------------------------------------------------------------\n"+
            " 0000000    shamt rs1 001     rd      0010011 | slli   rd, rs1, shamt         # rd <- rs1 << shamt (logical)\n"+
            " 0000000    shamt rs1 101     rd      0010011 | srli   rd, rs1, shamt         # rd <- rs1 >>>shamt (logical)\n"+
            " 0100000    shamt rs1 101     rd      0010011 | srai   rd, rs1, shamt         # rd <- rs1 >> shamt (arithmetic)\n"+
            " ---------------------------------------------+-------------------------------+-------------------------------------------------------------\n"+
            " 0000000      rs2 rs1 000     rd      0110011 | add    rd, rs1, rs2           # rd <- rs1  + rs2\n"+
            " 0100000      rs2 rs1 000     rd      0110011 | sub    rd, rs1, rs2           # rd <- rs1  - rs2\n"+
            " 0000000      rs2 rs1 001     rd      0110011 | sll    rd, rs1, rs2           # rd <- rs1 << rs2 (logical)\n"+
            " 0000000      rs2 rs1 010     rd      0110011 | slt    rd, rs1, rs2           # rd <- rs1 S< rs2 (  signed comparison)\n"+
            " 0000000      rs2 rs1 011     rd      0110011 | sltu   rd, rs1, rs2           # rd <- rs1 U< rs2 (unsigned comparison)\n"+
            " 0000000      rs2 rs1 100     rd      0110011 | xor    rd, rs1, rs2           # rd <- rs1  ^ rs2\n"+
            " 0000000      rs2 rs1 101     rd      0110011 | srl    rd, rs1, rs2           # rd <- rs1 >>>rs2 (logical)\n"+
            " 0100000      rs2 rs1 101     rd      0110011 | sra    rd, rs1, rs2           # rd <- rs1 >> rs2 (arithmetic)\n"+
            " 0000000      rs2 rs1 110     rd      0110011 | or     rd, rs1, rs2           # rd <- rs1  | rs2\n"+
            " 0000000      rs2 rs1 111     rd      0110011 | and    rd, rs1, rs2           # rd <- rs1  & rs2\n"+
            " ---------------------------------------------+-------------------------------+-------------------------------------------------------------\n"+
            " 0000001      rs2 rs1 000     rd      0110011 | mul    rd, rs1, rs2           # rd <- rs1  * rs2 (product low, same for signed and unsigned)\n"+
            " 0000001      rs2 rs1 001     rd      0110011 | mulh   rd, rs1, rs2           # rd <- rs1  * rs2 (product high of   signed *   signed)\n"+
            " 0000001      rs2 rs1 010     rd      0110011 | mulhsu rd, rs1, rs2           # rd <- rs1  * rs2 (product high of   signed * unsigned)\n"+
            " 0000001      rs2 rs1 011     rd      0110011 | mulhu  rd, rs1, rs2           # rd <- rs1  * rs2 (product high of unsigned * unsigned)\n"+
            " 0000001      rs2 rs1 100     rd      0110011 | div    rd, rs1, rs2           # rd <- rs1 S/ rs2 (  signed)\n"+
            " 0000001      rs2 rs1 101     rd      0110011 | divu   rd, rs1, rs2           # rd <- rs1 U/ rs2 (unsigned)\n"+
            " 0000001      rs2 rs1 110     rd      0110011 | rem    rd, rs1, rs2           # rd <- rs1 S% rs2 (  signed)\n"+
            " 0000001      rs2 rs1 111     rd      0110011 | remu   rd, rs1, rs2           # rd <- rs1 U% rs2 (unsigned)\n"+
            " ---------------------------------------------+-------------------------------+-------------------------------------------------------------\n"+
            "                                              | nop                           # no operation\n"+
            "                                              | mv     rd, rs                 # copy register\n"+
            "                                              | not    rd, rs                 # one's complement\n"+
            "                                              | neg    rd, rs                 # two's complement\n"+
            "                                              | call   label                  # call subrouting\n"+
            "                                              | ret                           # return from subroutine\n"+
            "                                              | jr     rs                     # jump register\n"+
            "                                              | j      label                  # jump\n"+
            "                                              | li     immediate              # load immediate\n"+
            "                                              | la     address                # load address\n"+
            "                                              | sgtz   rd,  rs                # set if  > zero\n"+
            "                                              | seqz   rd,  rs                # set if  = zero\n"+
            "                                              | snez   rd,  rs                # set if != zero\n"+
            "                                              | sltz   rd,  rs                # set if  < zero\n"+
            "                                              | bgt    rs1, rs2, label        # branch if >  (  signed)\n"+
            "                                              | bgtu   rs1, rs2, label        # branch if >  (unsigned)\n"+
            "                                              | ble    rs1, rs2, label        # branch if <= (  signed)\n"+
            "                                              | bleu   rs1, rs2, label        # branch if <= (unsigned)\n"+
            "                                              | beqz   rs,       label        # branch if == zero\n"+
            "                                              | bnez   rs,       label        # branch if != zero\n"+
            "                                              | bgez   rs,       label        # branch if >= zero\n"+
            "                                              | bgtz   rs,       label        # branch if >  zero\n"+
            "                                              | blez   rs,       label        # branch if <= zero\n"+
            "                                              | bltz   rs,       label        # branch if <  zero\n"+
            " =============================================+===============================+=============================================================\n");

        // Read-only keeps the reference from being typed over, while the text can still be
        // selected and copied. When editing rows, keep every '|' and '#' at the same character
        // position as in the other rows, since the column alignment rests entirely on fixed-width
        // characters.
        textarea.setEditable (false);

        // RGB components 20, 50, 150 give a dark blue background; the white foreground set next
        // keeps the text readable against it.
        textarea.setBackground (new Color (20, 50, 150));
        textarea.setForeground (Color.white);

        // With no constraint, add places the text area in the centre of the Frame's default
        // BorderLayout, so it fills the window and resizes with it. The font is set on the frame
        // after this call. The text area has no font of its own, so it uses the frame's monospaced
        // one, which keeps the columns lined up. Changing the point size keeps the alignment; a
        // proportional font would break it.
        add (textarea);

        // You can change the font size for the instruction list

        setFont (new Font ("Monospaced", Font.PLAIN, 14));
    }
}
