// Stand-in for the download library's executor holder singleton.
package c.c.d;

public class a_2 {

    private static a_2 instance;

    public final Object a = new b_2();

    private a_2() {
    }

    public static synchronized a_2 a() {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }
}
