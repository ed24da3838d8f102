package com.telvevel.gundam.common.map;

/**
 * Snapshot of a shape layer's scale, rotation and translation taken at construction, paired with
 * the operation it precedes. Later changes to the layer do not update it.
 */
public class OperationRecord implements IOperationRecord {
    /**
     * Current related shape layer
     */
    private ShapeLayerView mShapeLayer = null;

    /**
     * Map operation that this class record.
     */
    private OPERATION_MODE mOperation = null;

    /**
     * Scale rate on X axis since last layout created.
     */
    private float mScaleRateX = 0;

    /**
     * Scale rate on Y axis since last layout created.
     */
    private float mScaleRateY = 0;

    /**
     * Rotate angle since last layout created.
     */
    private float mRotateAngle = 0;

    /**
     * Translation on X axis since last layout created.
     */
    private float mTranslationX = 0;

    /**
     * Translation on Y axis since last layout created.
     */
    private float mTranslationY = 0;

    public OperationRecord(ShapeLayerView shapeLayer, OPERATION_MODE operation) {
        mShapeLayer = shapeLayer;
        mScaleRateX = shapeLayer.mCurrentScaleRateX;
        mScaleRateY = shapeLayer.mCurrentScaleRateY;
        mRotateAngle = shapeLayer.mCurrentRotateAngle;
        mTranslationX = shapeLayer.mCurrentTranslationX;
        mTranslationY = shapeLayer.mCurrentTranslationY;
        mOperation = operation;
    }

    /**
     * Get current recorded scale rate.
     * 
     * @return Scale rate. ScaleRate[0]: Scale on X axis. ScaleRate[1]: Scale on
     *         Y axis.
     */
    @Override
    public float[] getRecordScaleRate() {
        // A new array on each call, so callers cannot alter the record.
        float[] scaleRate = { mScaleRateX, mScaleRateY };

        return scaleRate;
    }

    @Override
    public float[] getRecordTranslation() {
        // Index 0 is the X translation and index 1 the Y translation.
        float[] translateRate = { mTranslationX, mTranslationY };

        return translateRate;
    }

    /**
     * Get current recorded rotate angle.
     * 
     * @return Rotate rate.
     */
    @Override
    public float getRecordRotateRate() {
        return mRotateAngle;
    }

    /**
     * Get current related shape layer.
     * 
     * @return The related layer.
     */
    @Override
    public ShapeLayerView getShapeLayer() {
        return mShapeLayer;
    }

    /**
     * Get current recorded operation.
     * 
     * @return Map operation.
     */
    @Override
    public OPERATION_MODE getRecordOperation() {
        return mOperation;
    }
}
