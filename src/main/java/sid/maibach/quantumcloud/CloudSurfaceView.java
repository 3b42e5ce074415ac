package sid.maibach.quantumcloud;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

/**
 * An extension of the GLSurfaceView class which takes its surface holder from the
 * wallpaper engine so it can be used as a wallpaper.
 */
class CloudSurfaceView extends GLSurfaceView {

    final CloudWallpaperEngine engine;

    public CloudSurfaceView(CloudWallpaperEngine engine, Context context) {
        super(context);
        // the engine supplies the surface holder this view draws to
        this.engine = engine;
    }

    @Override
    public SurfaceHolder getHolder() {
        // Drawing goes to the wallpaper's surface, not a view in a window. GLSurfaceView's
        // constructor asks before engine is set, and gets the view's own holder.
        return engine == null ? super.getHolder() : engine.getSurfaceHolder();
    }

    public void detachFromWindow() {
        // Calls the protected GLSurfaceView hook so the engine can stop the GL thread when the
        // wallpaper is destroyed.
        onDetachedFromWindow();
    }

}
