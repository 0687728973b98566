// Stand-in for the one support-library member that the served ShowcaseView 5.4.3 (built on the old
// support library) calls: the support-compat artifact would clash with androidx core, which holds
// the same helper as androidx.core.content.res.ResourcesCompat. It passes the call on to that.
package android.support.v4.content.res;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class ResourcesCompat {

    private ResourcesCompat() {
    }

    public static Drawable getDrawable(Resources res, int id, Resources.Theme theme) {
        return androidx.core.content.res.ResourcesCompat.getDrawable(res, id, theme);
    }
}
