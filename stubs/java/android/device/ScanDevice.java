// Stand-in for android.device.ScanDevice, the PDA scanner API of the device's platform, which is
// not served. There is no scan engine behind it: a scan reaches the app only as the device's
// "scan.rcv.message" broadcast.
package android.device;

public class ScanDevice {
    private boolean opened;
    private int outScanMode;
    private int laserMode;

    public ScanDevice() {
    }

    public boolean openScan() {
        opened = true;
        return true;
    }

    public boolean closeScan() {
        opened = false;
        return true;
    }

    public boolean startScan() {
        return opened;
    }

    public boolean stopScan() {
        return opened;
    }

    public boolean setOutScanMode(int mode) {
        outScanMode = mode;
        return true;
    }

    public boolean setScanLaserMode(int mode) {
        laserMode = mode;
        return true;
    }
}
