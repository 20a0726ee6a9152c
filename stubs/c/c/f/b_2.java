// Stand-in for the download library's request queue singleton.
package c.c.f;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class b_2 {

    private static final b_2 INSTANCE = new b_2();

    public final Map<Integer, c.c.g.b_2> a = new ConcurrentHashMap<>();

    private b_2() {
    }

    public static b_2 a() {
        return INSTANCE;
    }
}
