// Stand-in for qiu.niorgai's StatusBarCompat, which no registry serves: the one call the app makes.
package qiu.niorgai;

import android.app.Activity;
import android.view.WindowManager;

public class StatusBarCompat {
    // Lets the activity's content draw under a see-through status bar
    public static void translucentStatusBar(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
}
