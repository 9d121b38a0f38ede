// Stand-in for Google Mobile Ads Checker: the referrer-url checker.
package unnamed;

import android.content.Context;

import java.util.List;

public class Checker {
    public boolean check(Context context, List urls, String reason) {
        return false;
    }

    public void register(Context context, List urls, String reason) {
    }
}
