/*
 * Callbacks for touch, zoom and pan gestures on a map view, fired by MapEventCallBack.
 */
package com.telvevel.gundam.common.map;

public interface IMapEventListener {
    void onTouchDown();
    void onTouchUp();
    void onScale(float zoomScaleRate);
    void onTranslation(float moveDiffX, float moveDiffY);
    void onTranslationEnd();
}
