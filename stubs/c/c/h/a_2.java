// Stand-in for the download library's temp file removal task.
package c.c.h;

import java.io.File;

public class a_2 implements Runnable {

    private final int id;
    private final String path;

    public a_2(int id, String path) {
        this.id = id;
        this.path = path;
    }

    @Override
    public void run() {
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }
}
