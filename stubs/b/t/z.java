// Stand-in for the download library's path helper: the temp file path of a download.
package b.t;

import java.io.File;

public class z {

    public static String a(String dirPath, String fileName) {
        return dirPath + File.separator + fileName + ".temp";
    }
}
