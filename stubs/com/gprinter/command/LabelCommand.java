/*
 * Commands collect in one buffer in call order, each except addUserCommand's raw text ended by CR
 * LF; getCommand encodes the whole buffer on each call without clearing it.
 */
package com.gprinter.command;

import java.nio.charset.Charset;
import java.util.Vector;

/**
 * Stand-in for the TSPL label builder of the Gprinter label printer SDK (no registry serves it):
 * each call appends one TSPL command line; getCommand returns the bytes (GB18030, as the printer
 * fonts expect).
 */
public class LabelCommand {
    private final StringBuilder command = new StringBuilder();

    public enum SPEED { SPEED1DIV5("1.5"), SPEED2("2.0"), SPEED3("3.0"), SPEED4("4.0");
        private final String value; SPEED(String v) { value = v; } public String getValue() { return value; } }
    public enum DENSITY { DNESITY0(0), DNESITY1(1), DNESITY2(2), DNESITY3(3), DNESITY4(4), DNESITY5(5), DNESITY6(6),
        DNESITY7(7), DNESITY8(8), DNESITY9(9), DNESITY10(10), DNESITY11(11), DNESITY12(12), DNESITY13(13), DNESITY14(14), DNESITY15(15);
        private final int value; DENSITY(int v) { value = v; } public int getValue() { return value; } }
    public enum DIRECTION { FORWARD(0), BACKWARD(1);
        private final int value; DIRECTION(int v) { value = v; } public int getValue() { return value; } }
    public enum MIRROR { NORMAL(0), MIRROR(1);
        private final int value; MIRROR(int v) { value = v; } public int getValue() { return value; } }
    public enum FONTTYPE { FONT_1("1"), FONT_2("2"), FONT_3("3"), FONT_4("4"), FONT_5("5"), SIMPLIFIED_CHINESE("TSS24.BF2");
        private final String value; FONTTYPE(String v) { value = v; } public String getValue() { return value; } }
    public enum ROTATION { ROTATION_0(0), ROTATION_90(90), ROTATION_180(180), ROTATION_270(270);
        private final int value; ROTATION(int v) { value = v; } public int getValue() { return value; } }
    public enum FONTMUL { MUL_1(1), MUL_2(2), MUL_3(3), MUL_4(4);
        private final int value; FONTMUL(int v) { value = v; } public int getValue() { return value; } }
    public enum BARCODETYPE { CODE128("128"), CODE39("39"), EAN13("EAN13"), EAN8("EAN8"), UPCA("UPCA");
        private final String value; BARCODETYPE(String v) { value = v; } public String getValue() { return value; } }
    public enum READABEL { DISABLE(0), EANBEL(1);
        private final int value; READABEL(int v) { value = v; } public int getValue() { return value; } }

    private void add(String line) { command.append(line).append("\r\n"); }

    public void addSize(int width, int height) { add("SIZE " + width + " mm," + height + " mm"); }
    public void addGap(int gap) { add("GAP " + gap + " mm,0 mm"); }
    public void addReference(int x, int y) { add("REFERENCE " + x + "," + y); }
    public void addSpeed(SPEED speed) { add("SPEED " + speed.getValue()); }
    public void addDensity(DENSITY density) { add("DENSITY " + density.getValue()); }
    public void addTear(EscCommand.ENABLE on) { add("SET TEAR " + on.name()); }
    public void addPeel(EscCommand.ENABLE on) { add("SET PEEL " + on.name()); }
    public void addCutter(EscCommand.ENABLE on) { add("SET CUTTER " + on.name()); }
    public void addRewind(EscCommand.ENABLE on) { add("SET REWIND " + on.name()); }
    public void addDirection(DIRECTION direction, MIRROR mirror) { add("DIRECTION " + direction.getValue() + "," + mirror.getValue()); }
    public void addShift(int n) { add("SHIFT " + n); }
    public void addOffset(int n) { add("OFFSET " + n + " mm"); }
    public void addCls() { add("CLS"); }
    public void addText(int x, int y, FONTTYPE font, ROTATION rotation, FONTMUL xMul, FONTMUL yMul, String text) {
        add("TEXT " + x + "," + y + ",\"" + font.getValue() + "\"," + rotation.getValue() + "," + xMul.getValue() + ","
                + yMul.getValue() + ",\"" + text + "\"");
    }
    public void addUserCommand(String raw) { command.append(raw); }
    public void addPrint(int sets, int copies) { add("PRINT " + sets + "," + copies); }

    public Vector<Byte> getCommand() {
        Vector<Byte> bytes = new Vector<Byte>();
        for (byte b : command.toString().getBytes(Charset.forName("GB18030"))) bytes.add(b);
        return bytes;
    }
}
