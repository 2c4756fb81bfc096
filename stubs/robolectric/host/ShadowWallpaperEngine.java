// Stand-in for the system's attachment of wallpaper engines under Robolectric: an engine that was never attached is not a preview.
package robolectric.host;

import android.service.wallpaper.WallpaperService;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric has no wallpaper host: engines are created and driven by the tests, and the real
 * isPreview() reads the host's attachment, which is then null.
 */
@Implements(WallpaperService.Engine.class)
public class ShadowWallpaperEngine {

    @Implementation
    protected boolean isPreview() {
        return false;
    }
}
