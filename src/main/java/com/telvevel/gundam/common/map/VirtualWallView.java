/*
 * Freehand virtual-wall stroke over the map, used in two phases. Until the first lift, touches
 * draw a smoothed path into a map-sized bitmap and collect move points in mPointList. On lift the
 * view is cropped to the stroke's bounding box, and mIsAfterDrawing switches it to drag mode. From
 * then on, touches move the whole view through execTranslate. getVirtualWallRecords exposes the
 * points, and erase clears them and the drawing.
 */
package com.telvevel.gundam.common.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvevel.gundam.wingzero.R;

import java.util.ArrayList;

/**
 * 図形（バーチャルウォール）レイヤのVIEWクラス
 */
public class VirtualWallView extends ShapeLayerView {

	/**
	 * Stroke width before zoom; scaled by mZoomBaseScaleRate it is the paint width and the edge
	 * margin and dirty-rect padding in moveEvent.
	 */
	private static final float LINE_BORDER = 5.0f;
	
	// 図形以外の場所のタッチ無効
	private boolean mIsAfterDrawing = false;
	// 描画
	private Canvas mCanvas;
	// 描画線
	private Paint mPaint = new Paint();
	// 描画位置
	private Path mDrawPath = new Path();
	private float mStartX;
	private float mStartY;
	// 経由点
	private float mCurveStartX;
	private float mCurveStartY;
	// ビューサイズ
	private int mMapWidth;
	private int mMapHeight;
	// 地図に対してのViewの位置
	private int[] mViewLocation;
	
	// スクリーン座標系で仮想壁の座標を保存（仮想壁の座標をMAP座標系に変換するため）
	private ArrayList<PointF> mPointList = null;
	
	
	/**
	 * コンストラクタ
	 */
	public VirtualWallView(Context context, int mapWidth, int mapHeight, float ZoomBaseScaleRate,
			int[] viewLocation, ArrayList<OperationRecord> operationRecordList) {
		super(context, mapWidth, mapHeight);
		
		// 図形（バーチャルウォール）タイプ
        mType = IMapComponent.SHAPE_LAYER_TYPE.VIRTUAL_WALL;
		// 操作記録
        mRecordList = operationRecordList;
        // タッチ操作記録取得
		OperationRecord record = new OperationRecord(this, IOperationRecord.OPERATION_MODE.CREATE);
        // A CREATE record is logged as soon as the wall is constructed, before anything is drawn.
        mRecordList.add(record);

		this.setDrawingCacheEnabled(true);
        this.setScaleType(ImageView.ScaleType.MATRIX);
		
		// ビューサイズ
		this.mMapWidth = mapWidth;
		this.mMapHeight = mapHeight;
        // 地図オフセット
		this.mViewLocation	= viewLocation;
        // 地図（一番下のレイヤ）倍率
        mZoomBaseScaleRate	= ZoomBaseScaleRate;
		
        setWillNotDraw(false);
        // 描画色設定
        mPaint.setColor(ContextCompat.getColor(context, R.color.mapComponent_vw_paint));
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        this.mPaint.setStrokeWidth(LINE_BORDER * mZoomBaseScaleRate);

        // 描画領域
        initBitmap();
	}
	
	
	/**
	 * 描画領域初期化
	 */
	private void initBitmap() {
		// Blank full-map bitmap with its canvas; rebuilt after cropping and on erase to discard
		// old strokes.
		mDrawBitmap = Bitmap.createBitmap(mMapWidth, mMapHeight, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mDrawBitmap);
		this.setImageBitmap(mDrawBitmap);
	}
	

	@Override
    protected void onDraw(Canvas canvas) {
    	// The bitmap reaches the screen before the current path is stroked into it, so each frame
    	// shows the path as it stood at the previous draw.
    	canvas.drawBitmap(mDrawBitmap, 0, 0, null);
    	mCanvas.drawPath(mDrawPath, mPaint);
    	
        super.onDraw(canvas);
    }
    
    
    @Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean res = true;
		
		// Drag mode logs its TRANSLATE record on press, unlike ThumbtackView, which logs on
		// release.
		if (mIsAfterDrawing) {
			res = true;
			switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					mOperation = IOperationRecord.OPERATION_MODE.TRANSLATE;
					
					// タッチ操作記録
			        OperationRecord operationRecord = new OperationRecord(this, mOperation);
					mRecordList.add(operationRecord);
					break;
				case MotionEvent.ACTION_UP:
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
			
		} else {
			res = true;
	        switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	            // 描画開始
	        	mPointList = new ArrayList<PointF>();
	        	
	            mStartX = event.getX();
	            mStartY = event.getY();
	            mDrawPath.moveTo(mStartX, mStartY);
	            mCurveStartX = mStartX;
	            mCurveStartY = mStartY;
	            break;
	        case MotionEvent.ACTION_MOVE:
	        	Rect targetArea = moveEvent(event);
	        	if (targetArea != null) {
	        		// Only the area around the new segment is redrawn; null means the point was
	        		// rejected and nothing changed.
	        		invalidate(targetArea);
	        	}
				break;
	        case MotionEvent.ACTION_UP:
	        	// Full redraw, then drawing ends for good: no method here resets mIsAfterDrawing.
	        	invalidate();
	        	// 描画確定
	        	mIsAfterDrawing = true;
	        	// Viewサイズ調整
	        	adjustViewSize();
	            break;
	        default:
	            res = false;
	            break;
	        }
		}

        return res;
	}
	
	
	/**
	 * タッチ位置に移動のメイン処理
	 */
	protected void doTranslation(MotionEvent event) {
		int vCenterX = (this.getRight() + this.getLeft()) / 2;
    	int vCenterY = (this.getBottom() + this.getTop()) / 2;
		
		// Subtracting the map's on-screen offset turns the raw screen touch into map-layout
		// coordinates, centring the view on the finger.
		float localizationX = event.getRawX() - vCenterX - this.mViewLocation[0];
		float localizationY = event.getRawY() - vCenterY - this.mViewLocation[1];
		
		execTranslate(localizationX, localizationY);
	}
    
    
    
    private Rect moveEvent(MotionEvent event) {
        final float x = event.getX();
        final float y = event.getY();
        Rect targetArea = new Rect();
        
        // 画面端には移動できない設定
        int lineBorder = (int) (LINE_BORDER * this.mZoomBaseScaleRate);
        // Points within one stroke width of a map edge are dropped: not recorded, not drawn, no
        // redraw.
        if (x < lineBorder || x > (mMapWidth - lineBorder) ||
        	y < lineBorder || y > (mMapHeight - lineBorder)) {
        	return null;
        }
        
    	// 経由点保存
    	recordPoints(x, y);

    	// リフレッシュ範囲を描画予定Pathの幅算出
    	targetArea.set((int) mCurveStartX - lineBorder, (int) mCurveStartY - lineBorder , (int) mCurveStartX + lineBorder , (int) mCurveStartY + lineBorder );
    	
    	// 今SweepingEvent位置を終点に
    	mCurveStartX = (x + mStartX) / 2;
        // The segment ends midway between the previous and current touches, with the previous
        // touch as control point. For example, previous (10,10) and current (30,20) give control
        // (10,10) and end (20,15), so segments join smoothly.
        mCurveStartY = (y + mStartY) / 2;
    	// 経由点を始点、今位置を終点としてQuadTo
        mDrawPath.quadTo(mStartX, mStartY, mCurveStartX, mCurveStartY);
        
    	// 形成された弧範囲を追加描画範囲にマージ
        targetArea.union((int) mStartX - lineBorder, (int) mStartY - lineBorder , (int) mStartX + lineBorder , (int) mStartY + lineBorder );
        // ユニオン
        targetArea.union((int) mCurveStartX - lineBorder, (int) mCurveStartY - lineBorder , (int) mCurveStartX + lineBorder , (int) mCurveStartY + lineBorder );

        // 前回タッチ位置を保存
    	mStartX = x;
        mStartY = y;
    	
    	// The rect bounds squares around the segment's start, control and end points; a quadratic
    	// curve stays inside their triangle, so the stroke is covered.
    	return targetArea;
	}
    
    
	
	private void recordPoints(float x, float y) {
		PointF currentPoint = new PointF(x, y);
		
		// List保存
        mPointList.add(currentPoint);
	}

	
	
	
	private void adjustViewSize() {
		// With no move recorded, the view keeps its full-map size and bitmap.
		if (mPointList == null || mPointList.size() == 0) {
			return;
		}
		
		/////////////////// 領域取得
        float last_top = mPointList.get(0).y;
        float last_left = mPointList.get(0).x;
        float last_bottom = mPointList.get(0).y;
        float last_right = mPointList.get(0).x;
        
        int length = mPointList.size();
        for (int idx = 1; idx < length; idx++) {
            last_top = Math.min(last_top , mPointList.get(idx).y);
            last_bottom = Math.max(last_bottom , mPointList.get(idx).y);
            last_left = Math.min(last_left , mPointList.get(idx).x);
            last_right = Math.max(last_right , mPointList.get(idx).x);
        }
        // Half the stroke width pads the box to keep the stroke's outer edge; since moveEvent
        // keeps points a full width from each edge, the box stays inside the bitmap.
        int lineBorderDiff = (int) (LINE_BORDER * this.mZoomBaseScaleRate / 2);
        
        int recomputed_top = (int)Math.floor(last_top) - lineBorderDiff;
        int recomputed_left = (int)Math.floor(last_left) - lineBorderDiff;
        int recomputed_bottom = (int)Math.floor(last_bottom) + lineBorderDiff;
        int recomputed_right = (int)Math.floor(last_right) + lineBorderDiff;
        
        ////////////////////
        int width = recomputed_right - recomputed_left;
        int height = recomputed_bottom - recomputed_top;
        // For example, points spanning x 40..100 and y 50..80 at zoom 2 give padding 5 and a 70 by
        // 40 crop at (35,45).
        Bitmap subBit = Bitmap.createBitmap(mDrawBitmap, recomputed_left, recomputed_top, width, height);
		
        RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(width, height);
        parms.leftMargin = recomputed_left;
		parms.topMargin = recomputed_top;
		
		// The crop is copied first because initBitmap replaces mDrawBitmap and sets a blank image;
		// setImageBitmap(subBit) must follow it.
		initBitmap();
		mDrawPath.rewind();
    	this.invalidate();
        
        this.setImageBitmap(subBit);
        this.setLayoutParams(parms);
        
        this.setBackgroundResource(R.drawable.view_active_border);
	}
	

	/**
	 * 仮想壁の座標を保存
	 */
    @Override
    public ArrayList<PointF> getVirtualWallRecords() {
		// Returns the live list, so erase clearing it is seen by holders; null until the first
		// press.
		return mPointList;
	}
    
    
    /**
     * 図形を消し
     */
    @Override
	public void erase() {
		// mIsAfterDrawing and the layout params stay, so the view remains in drag mode at its
		// cropped size.
		if (mPointList != null) {
			mPointList.clear();
		}
		
		initBitmap();
		mDrawPath.rewind();
    	this.invalidate();
	}
    
    
}
