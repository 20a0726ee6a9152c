// Stand-in for the download library's executors: a background one and one posting to the main thread.
package c.c.d;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class b_2 {

    public final Executor a = Executors.newSingleThreadExecutor();

    public final Executor b = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };
}
