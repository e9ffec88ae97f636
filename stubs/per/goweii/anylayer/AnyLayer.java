package per.goweii.anylayer;

import android.content.Context;

/**
 * Stand-in for the AnyLayer library (per.goweii.anylayer), which no registry serves: its dialog layer.
 */
public final class AnyLayer {

    public static DialogLayer dialog(Context context) {
        return new DialogLayer(context);
    }
}
