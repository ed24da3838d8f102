/*
 * Keeps a list of IMapEventListener instances and forwards each touch, scale and translation event
 * to every one of them in registration order.
 */
package com.telvevel.gundam.common.map;

import java.util.ArrayList;

public class MapEventCallBack {
    private ArrayList<IMapEventListener> mMapEventListener = new ArrayList<IMapEventListener>();

    /**
     * There is no duplicate check: a listener added twice is called twice per event, and each
     * unregister call removes one copy.
     */
    public void registerOnMapEventListener(IMapEventListener sensorsEventListener) {
        mMapEventListener.add(sensorsEventListener);
    }
    public void unregisterOnMapEventListener(IMapEventListener sensorsEventListener) {
        mMapEventListener.remove(sensorsEventListener);
    }

    /**
     * Listeners must not register or unregister from inside a callback, because the ArrayList
     * iterator would then throw ConcurrentModificationException.
     */
    public void notifyTouchDown() {
        for(IMapEventListener listener : mMapEventListener) {
            listener.onTouchDown();
        }
    }

    public void notifyTouchUp() {
        for(IMapEventListener listener : mMapEventListener) {
            listener.onTouchUp();
        }
    }

    public void notifyScale(float zoomScaleRate) {
        for(IMapEventListener listener : mMapEventListener) {
            listener.onScale(zoomScaleRate);
        }
    }

    public void notifyTranslation(float moveDiffX, float moveDiffY) {
        for(IMapEventListener listener : mMapEventListener) {
            listener.onTranslation(moveDiffX, moveDiffY);
        }
    }

    public void notifyTranslationEnd() {
        for(IMapEventListener listener : mMapEventListener) {
            listener.onTranslationEnd();
        }
    }
}
