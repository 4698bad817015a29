package com.gprinter.command;

/**
 * Stand-in for the on/off switch of the Gprinter label printer SDK commands (no registry serves it).
 */
public class EscCommand {
    public enum ENABLE {
        OFF, ON
    }
}
