// Stand-in for the install4j runtime API: Util.showPath, which reveals a file in the file manager.
package com.install4j.api;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

public class Util {
    /** Opens the folder of the path where the desktop supports it, else prints the path. */
    public static void showPath(String path) {
        File file = path == null ? null : new File(path).getAbsoluteFile();
        File folder = file != null && !file.isDirectory() ? file.getParentFile() : file;
        try {
            if (folder != null && folder.isDirectory() && Desktop.isDesktopSupported()
                    && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
                Desktop.getDesktop().open(folder);
                return;
            }
        } catch (IOException e) {
            System.err.println(e);
        }
        System.out.println(path);
    }
}
