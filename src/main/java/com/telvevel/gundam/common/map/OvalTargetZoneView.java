/*
 * Draws a target zone as an oval that fills the drawable rectangle ShapeLayerView passes in, and
 * marks the layer's mShape as OVAL on each draw.
 */
package com.telvevel.gundam.common.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;

public class OvalTargetZoneView extends ShapeLayerView {
    public OvalTargetZoneView(Context context, int statusBarHeight, int color, float zoomBaseScaleRate, ArrayList<OperationRecord> operationRecordList) {
        // All setup is left to ShapeLayerView; this class only supplies the oval drawing.
        super(context, statusBarHeight, color, zoomBaseScaleRate, operationRecordList);
    }

    @Override
    protected void drawShape(Canvas canvas, RectF shapeDrawableRect, Paint paint) {
        canvas.drawOval(shapeDrawableRect, paint);
        mShape = IMapComponent.TARGET_ZONE_SHAPE.OVAL;
    }
}
