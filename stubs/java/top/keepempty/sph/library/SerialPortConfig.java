// Stand-in for the serial port library top.keepempty.sph.library, which is not served.
package top.keepempty.sph.library;

public class SerialPortConfig {
    public int mode;
    public String path;
    public int baudRate;
    public int dataBits;
    public char parity;
    public int stopBits;
}
