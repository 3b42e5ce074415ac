package sid.maibach.quantumcloud;

import android.service.wallpaper.WallpaperService;

/**
 * The service Android starts to show the live wallpaper; each engine it makes draws the cloud.
 */
public class SWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        // Each call makes a separate engine, and Android may keep more than one, such as a
        // preview.
        return new CloudWallpaperEngine(this);
    }
}
