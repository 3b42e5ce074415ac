/*
 * Hosts a live wallpaper whose cloud is drawn by a GLSurfaceView bound to this engine's surface
 * holder, with CloudRenderer running on that view's GL thread. Touch events are written straight
 * into renderer fields that the next frame reads, and visibility changes pause or resume both
 * rendering and the rotation sensor.
 */
package sid.maibach.quantumcloud;

import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * This class returns a surface holder to the view to draw the live wallpaper
 * to. It's not much more than that.
 */
class CloudWallpaperEngine extends WallpaperService.Engine {

    final SWallpaperService service;

    CloudSurfaceView view;
    CloudRenderer renderer;

    CloudWallpaperEngine(SWallpaperService service) {
        // The engine is an inner class of WallpaperService, so its superclass constructor needs
        // the enclosing service instance.
        service.super();
        this.service = service;
    }

    @Override
    public SurfaceHolder getSurfaceHolder() {
        return super.getSurfaceHolder();
    }

    @Override
    public void onCreate(SurfaceHolder holder) {
        super.onCreate(holder);

        view = new CloudSurfaceView(this, service);
        // the view's GL thread learns of the wallpaper's surface through this holder
        holder.addCallback(view);
        // renderer implements the GLSurfaceView.Renderer interface:
        view.setEGLContextClientVersion(1);
        // Keeps the GL context through the onPause calls made when the wallpaper is hidden.
        view.setPreserveEGLContextOnPause(true);
        renderer = new CloudRenderer(service.getApplicationContext());
        view.setRenderer(renderer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        view.detachFromWindow();
    }

    @Override
    public void onSurfaceCreated(SurfaceHolder holder) {
        super.onSurfaceCreated(holder);
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                renderer.touching = true;

                // Setting previous and current to the down point stops the first frame of a new
                // touch from spinning toward where the last touch ended.
                renderer.previousX = event.getX();
                renderer.previousY = event.getY();
                renderer.currentX = event.getX();
                renderer.currentY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                renderer.touching = false;
                break;
        }

        // Recorded for every action, including moves; onDrawFrame copies it into currentX and
        // currentY at its next frame.
        renderer.touchX = event.getX();
        renderer.touchY = event.getY();

        super.onTouchEvent(event);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // The view and renderer exist only once onCreate has run.
        if (view != null) {
            if (visible) {
                view.onResume();
                renderer.registerSensors();
            } else {
                view.onPause();
                renderer.unregisterSensors();
            }
        }
    }
}
