package com.gprinter.io;

/**
 * Stand-in for the port settings of the Gprinter label printer SDK (no registry serves it).
 */
public class PortParameters {
    public static final int USB = 2;
    private boolean portOpenState;
    private int portType;
    private String usbDeviceName;

    public boolean getPortOpenState() { return portOpenState; }
    public void setPortOpenState(boolean open) { portOpenState = open; }
    public int getPortType() { return portType; }
    public void setPortType(int type) { portType = type; }
    public String getUsbDeviceName() { return usbDeviceName; }
    public void setUsbDeviceName(String name) { usbDeviceName = name; }
}
