// Stand-in for the download library's cancel delivery task.
package c.c.g;

public class a_2 implements Runnable {

    private final b_2 request;

    public a_2(b_2 request) {
        this.request = request;
    }

    @Override
    public void run() {
        if (request.onCancel != null) {
            request.onCancel.run();
        }
    }
}
