/*
 * Keeps one shared mapping, held as a pair of Android matrices, between a physical page size and a
 * rectangle on the screen. Each setter stores its values and then rebuilds both matrices. The
 * rebuild is skipped until screenSize and a screen rectangle with nonzero width and height are
 * both set, so the six-argument setScreenPosition must be called once first. Until then both
 * matrices stay identity.
 */
package com.lormetec.common.handwrite;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

public class ViewPortConfig {

    private  static  ViewPortConfig instance = null;

    private Matrix       physics2screen = new Matrix();
    private Matrix       screen2physics = new Matrix();

    /**
     * Default physical size, which setRealSize replaces.
     */
    private PointF  physicsSize    = new PointF(0.22f,0.3075f);
    private PointF  screenSize     = new PointF();
    private RectF   screenPosition = new RectF();

    private ViewPortConfig(){

    }

    /**
     * Created on the first call; every caller shares this instance and its matrices.
     */
    public static ViewPortConfig getInstance(){
        if(instance == null) {
            instance = new ViewPortConfig();
        }
        return instance;
    }


    public void setRealSize(float width,float height){
        physicsSize.set(width,height);
        updateMatrix();
    }

    public void setScreenPosition(float width,float height,float left,float top,float right,float bottom){
        this.screenSize.set(width,height);
        this.screenPosition.set(left,top,right,bottom);
        updateMatrix();
    }

    public void setScreenPosition(float left,float top,float right,float bottom){
        this.screenPosition.set(left,top,right,bottom);
        updateMatrix();
    }

    public void setScreenPosition(RectF rectF){
        this.screenPosition.set(rectF);
        updateMatrix();
    }

    /**
     * The size and position getters return copies, so changing them does not touch the stored
     * state.
     */
    public PointF getScreenSize(){
        return new PointF(screenSize.x,screenSize.y);
    }

    public PointF getPhysicsSize(){
        return new PointF(physicsSize.x,physicsSize.y);
    }

    public RectF getScreenPosition(){
        return new RectF(screenPosition);
    }

    private void updateMatrix(){
        //physics 2 screen
        if (screenSize.x == 0 ||
                screenSize.y == 0
                || screenPosition.width() ==
                0|| screenPosition.height() == 0)
            return;

        physics2screen.reset();
        // Example: a physical width of 0.22 mapped to a rectangle from left 100 to right 540
        // scales x by 440 / 0.22 = 2000. The translation then moves the origin to (100, top).
        physics2screen.postScale((screenPosition.right - screenPosition.left) / physicsSize.x, (screenPosition.bottom - screenPosition.top) / physicsSize.y, 0, 0);
        physics2screen.postTranslate(screenPosition.left, screenPosition.top);

        screen2physics.reset();
        // screen2physics is the inverse, so it maps a screen point back to physical coordinates.
        physics2screen.invert(screen2physics);
    }

    /**
     * Returns the live matrix, not a copy. Because it is reset in place on each update, a held
     * reference sees later changes.
     */
    public Matrix getPhysics2screen() {
        return physics2screen;
    }

    public Matrix getScreen2physics() {
        return screen2physics;
    }

}
