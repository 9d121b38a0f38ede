// Stand-in for Google Mobile Ads ArgsTask: sends referrer pings (none in the stand-in).
package unnamed;

public class ArgsTask implements Runnable {
    public final RequestArgs args;

    public ArgsTask(RequestArgs args, byte kind) {
        this.args = args;
    }

    @Override
    public void run() {
    }
}
