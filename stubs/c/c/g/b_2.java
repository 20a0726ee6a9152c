// Stand-in for the download library's download request.
package c.c.g;

public class b_2 {

    public int id;
    public String dirPath;
    public String fileName;
    public c.c.c_2 b;
    public Runnable onCancel;

    public b_2(int id, String dirPath, String fileName) {
        this.id = id;
        this.dirPath = dirPath;
        this.fileName = fileName;
        this.b = c.c.c_2.QUEUED;
    }
}
