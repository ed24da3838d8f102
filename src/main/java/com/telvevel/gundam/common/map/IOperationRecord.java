/*
 * Exposes one recorded edit on a shape layer: its operation mode plus the translation, rotation
 * and scale values it stored.
 */
package com.telvevel.gundam.common.map;

public interface IOperationRecord {
    enum OPERATION_MODE {NONE, CREATE, REMOVE, TRANSLATE, SCALE, ROTATE}

    ShapeLayerView getShapeLayer();
    OPERATION_MODE getRecordOperation();
    float[] getRecordTranslation();
    float getRecordRotateRate();
    float[] getRecordScaleRate();
}
