// Stand-in for the serial port library top.keepempty.sph.library, which is not served.
// Lists the tty device nodes under /dev.
package top.keepempty.sph.library;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SerialPortFinder {

    public String[] getAllDevicesPath() {
        List<String> paths = new ArrayList<String>();
        File[] files = new File("/dev").listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().startsWith("tty") && file.getName().length() > 4) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        Collections.sort(paths);
        return paths.toArray(new String[0]);
    }
}
