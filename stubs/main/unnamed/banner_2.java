// Stand-in for an ad banner library (served by no registry): shows nothing.
package unnamed;

import android.app.Activity;

/**
 * The ad banner: no ads here, so nothing is shown.
 */
public class banner_2 {
    public static void showBanner(Activity activity) {
    }
}
