// Stand-in for the wallpaper system service under Robolectric: keeps the static wallpaper it is given; no live wallpaper is ever set.
package robolectric.host;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import java.io.InputStream;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Robolectric 4.18.1's own WallpaperManager shadow names android.app.wallpaper.WallpaperDescription,
 * which SDK 35 lacks, so WallpaperManager cannot even initialise under it. This shadow takes its
 * place for the members the code calls.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaperManagerService {
    private static Bitmap homeScreen;

    /** The live wallpaper is chosen in the system picker, which Robolectric does not have. */
    @Implementation
    protected WallpaperInfo getWallpaperInfo() {
        return null;
    }

    @Implementation
    protected int setStream(InputStream bitmapData, Rect visibleCropHint, boolean allowBackup, int which) {
        homeScreen = BitmapFactory.decodeStream(bitmapData);
        return 1;
    }

    /** The static wallpaper last set, or null. */
    public static Bitmap getHomeScreen() {
        return homeScreen;
    }

    @Resetter
    public static void reset() {
        homeScreen = null;
    }
}
