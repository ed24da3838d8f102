/*
 * Draggable pin marker on the map: the constructor adds a NONE entry to the shared operation list,
 * and each drag moves the view through execTranslate, then appends one record with the drag's mode
 * when the finger lifts.
 */
package com.telvevel.gundam.common.map;

import android.content.Context;
import android.view.MotionEvent;

import com.telvevel.gundam.wingzero.R;

import java.util.ArrayList;

/**
 * 図形（画鋲）レイヤのVIEWクラス
 */
public class ThumbtackView extends ShapeLayerView {

	private float mInitialTZSize = 0;
	
	/**
	 * コンストラクタ
	 */
	public ThumbtackView(Context context, int statuBarHeight, ArrayList<OperationRecord> operationRecordList) {
		super(context, statuBarHeight, operationRecordList);
		
		this.setImageResource(R.drawable.robot_ic_turo_target2);

		
		// 図形（画鋲）タイプ
        mType = IMapComponent.SHAPE_LAYER_TYPE.THUMBTACK_POINT;
        // ステータスバーの高さ取得
        mStatusBarHeight = statuBarHeight;
        // 操作記録
        mRecordList = operationRecordList;
        // タッチ操作記録取得
		OperationRecord record = new OperationRecord(ThumbtackView.this, IOperationRecord.OPERATION_MODE.NONE);
		mRecordList.add(record);
		
		final float scale = context.getResources().getDisplayMetrics().density;
		// Pin size in pixels; on a density-2.0 screen it is twice INITIAL_OBJECT_SIZE.
		// doTranslation subtracts it from the target Y.
		this.mInitialTZSize = INITIAL_OBJECT_SIZE * scale;
	}
	
	/**
	 * タッチイベント処理
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean res = true;
		
		// getAction is not masked, so multi-touch pointer events fall to default and return false.
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				mOperation = IOperationRecord.OPERATION_MODE.TRANSLATE;
				break;
			case MotionEvent.ACTION_UP:
				// タッチ操作記録
		        OperationRecord record = new OperationRecord(ThumbtackView.this, mOperation);
				// One record per drag, written on release with the mode set by ACTION_DOWN.
				mRecordList.add(record);
				mOperation = IOperationRecord.OPERATION_MODE.NONE;
				break;
			case MotionEvent.ACTION_MOVE:
				// タッチ位置に移動
				doTranslation(event);
				break;
			default:
				res = false;
				break;
		}
		
		return res;
	}
	
	/**
	 * タッチ位置に移動のメイン処理
	 */
	protected void doTranslation(MotionEvent event) {
		int vCenterX = (this.getRight() + this.getLeft()) / 2;
    	int vCenterY = (this.getBottom() + this.getTop()) / 2;
		
		// Offset from the view centre to the raw screen touch; Y also adds the status bar height
		// and subtracts the pin size.
		float localizationX = event.getRawX() - vCenterX;
		float localizationY = event.getRawY() - vCenterY + mStatusBarHeight - this.mInitialTZSize;
		execTranslate(localizationX, localizationY);
	}
    
}
