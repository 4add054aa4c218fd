// Stand-in for the serial port library top.keepempty.sph.library, which is not served.
package top.keepempty.sph.library;

public class SphCmdEntity {
    public byte[] commands;
    public String commandsHex;
}
