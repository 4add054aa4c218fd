// Stand-in for the serial port library top.keepempty.sph.library, which is not served.
package top.keepempty.sph.library;

public interface SphResultCallback {
    void onSendData(SphCmdEntity sendCom);

    void onReceiveData(SphCmdEntity data);

    void onComplete();
}
