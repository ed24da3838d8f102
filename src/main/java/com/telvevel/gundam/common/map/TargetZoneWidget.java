/*
 * Builds an editing frame of a border and scale and rotate handles around a target-zone
 * ShapeLayerView, and turns touches on the handles and the zone into scale, rotation and
 * translation. The constructor sizes the frame from the density-adjusted base scale rate and hooks
 * one touch listener to all four views. A layout pass later centres the zone inside the frame and
 * widens the handles' touch areas. Each exec method changes this frame and the zone together, so
 * the border and the shape stay in step. Operation records are added to the zone on touch down and
 * on handle release.
 */
package com.telvevel.gundam.common.map;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvevel.gundam.wingzero.R;

public class TargetZoneWidget extends RelativeLayout {
	
//	constant
	private final static int WHOLE_ANGLE = 360;
	/**
	 * Direction in degrees, measured from the frame's current rotation, around which a drag of the
	 * horizontal handle counts as stretching.
	 */
	private final static int BASE_TOUCH_ANGLE_H = WHOLE_ANGLE / 2;
	/**
	 * Same as the horizontal base direction, but for the vertical handle. Screen y grows downward,
	 * so 90 degrees points below the centre.
	 */
	private final static int BASE_TOUCH_ANGLE_V = WHOLE_ANGLE / 4;
	/**
	 * Half-width of the accepted angle window. With no rotation, the horizontal handle accepts
	 * angles strictly between 120 and 240 degrees.
	 */
	private final static int TOUCH_ANGLE_RANGE_DIFF = 60;
	
//	core module
	private RelativeLayout outerLayer;
	private DisplayMetrics dm;
	private ShapeLayerView mTzView;
	
//	scale
	private boolean mExecHorizontalScale = false;
	/**
	 * Static, so every widget shares these bounds and each constructor overwrites them.
	 */
	private static float mMaxScaleRate = 0;
	private static float mMinScaleRate = 0;
	
//	map information
	private boolean mIsMapTouching = false;
	private int mViewWidth = 0;
	private int mViewHeight = 0;
	private static float mStatusBarHeight = 0;
	/**
	 * Offset that centres the zone inside the frame. It is added to every translation passed on to
	 * the zone.
	 */
	protected float mDiffWidgetAndTzX;
	protected float mDiffWidgetAndTzY;
	private static float mInitialTZSize = 0;
	
//	widget center
	private int mCenterX = 0;
	private int mCenterY = 0;
	
//	scale rotate params
	private float mBaseOffset = 0;
	private float mBaseScaleRateX = 0;
	private float mBaseScaleRateY = 0;
	private float mBaseRotate = 0;
	private float mCenterPointX = 0;
	private float mCenterPointY = 0;
	private float mStartAngle = 0;
	
//	UI
	private ImageButton mScaleHorizontal;
	private ImageButton mScaleVertical;
	private ImageButton mRotate;
	private ImageView border;	

//	public methods
	public TargetZoneWidget(Context context, ShapeLayerView tzView,
			float baseScaleRate, int mapWidth, int mapHeight) {		
		super(context);
		
		View.inflate(context, R.layout.edit_map_tz_operation, this);
		
		this.mTzView = tzView;
		this.mViewWidth = mapWidth;
		this.mViewHeight = mapHeight;
		this.dm = context.getResources().getDisplayMetrics();
		// These fields are static and are assigned through this, so the last widget built sets the
		// values every instance uses.
		this.mMaxScaleRate = ShapeLayerView.MAX_SCALE_RATE;
		this.mMinScaleRate = ShapeLayerView.MIN_SCALE_RATE;
		// Zone side in pixels before scaling. For example, at density 2 it is 72.
		this.mInitialTZSize = dm.density * ShapeLayerView.INITIAL_OBJECT_SIZE;
		this.mStatusBarHeight = tzView.mStatusBarHeight;
		
		outerLayer = (RelativeLayout)findViewById(R.id.editMap_rl_tzOuter);
		int width = outerLayer.getLayoutParams().width;
		int height = outerLayer.getLayoutParams().height;
		
		Log.d("TargetZoneWidget", "scaleRate: " + baseScaleRate);
		// Uses the same density-based minimum as the zone's bitmap, so the frame and the shape
		// start at matching sizes.
		baseScaleRate = ShapeLayerView.getScaleRate(dm.densityDpi, baseScaleRate);
		Log.d("TargetZoneWidget", "scaleRate: " + baseScaleRate);
			
		// Layout params are in pixels. Multiplying by the rate and dividing by density scales the
		// inflated size. For example, width 100 at rate 3 and density 2 becomes 150.
		this.outerLayer.getLayoutParams().width = (int)((baseScaleRate * width)/dm.density);
		this.outerLayer.getLayoutParams().height = (int)((baseScaleRate * height)/dm.density);
		outerLayer.invalidate();
		
		
		border = (ImageView)findViewById(R.id.editMap_iv_tzBorder);
		width = border.getLayoutParams().width;
		height = border.getLayoutParams().height;
		
		Log.d("TargetZoneWidget", "border width: " + width);
		Log.d("TargetZoneWidget", "border height: " + height);
			
		this.border.getLayoutParams().width = (int)((baseScaleRate * width)/dm.density);
		this.border.getLayoutParams().height = (int)((baseScaleRate * height)/dm.density);
		border.invalidate();
		
		
		mScaleHorizontal = (ImageButton)findViewById(R.id.editMap_btn_tzScaleHorizontal);
		mScaleVertical = (ImageButton)findViewById(R.id.editMap_btn_tzScaleVertical);
		mRotate = (ImageButton)findViewById(R.id.editMap_btn_tzRotate);
		
		// Must run before the listeners are set because positions are only known after layout. It
		// registers a callback and returns at once.
		initialWidgetLocation();
		
		mScaleHorizontal.setOnTouchListener(this.listener);
		mScaleVertical.setOnTouchListener(this.listener);
		mTzView.setOnTouchListener(this.listener);
		mRotate.setOnTouchListener(this.listener);
	}
	
	private void initialWidgetLocation() {
		ViewTreeObserver vto = getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {				
				int[] position = new int[2]; 
				border.getLocationOnScreen(position);

				Log.d("TargetZoneWidget", "Left: " + position[0]);
				Log.d("TargetZoneWidget", "Right: " + position[1]);
				// The diagonal value only feeds the log line below.
				double dia = Math.pow(position[0], 2) + Math.pow(position[0], 2);
				dia = Math.sqrt(dia);
								
				int widgetWidth = getWidth();
				int widgetHeight = getHeight();
				
				// Integer division, then widened to float. The same value is used for y, so the
				// frame and zone are treated as square.
				mDiffWidgetAndTzX = (widgetWidth - mTzView.getWidth()) / 2;
				mDiffWidgetAndTzY = mDiffWidgetAndTzX;
				
				Log.d("TargetZoneWidget", "mTzView width: " + mTzView.getWidth());
				Log.d("TargetZoneWidget", "hypotenuse: " + dia);
				Log.d("TargetZoneWidget", "width: " + widgetWidth);
				Log.d("TargetZoneWidget", "height: " + widgetHeight);
				Log.d("TargetZoneWidget", "mDiffWidgetAndTzX: " + mDiffWidgetAndTzX);
				Log.d("TargetZoneWidget", "mInitialTZSize: " + mInitialTZSize);
			
					// Calls the zone's own execTranslate, not this widget's, so only the shape
					// moves into the frame's centre.
					mTzView.execTranslate(mDiffWidgetAndTzX, mDiffWidgetAndTzY);
				
				mCenterX = (getRight() + getLeft()) / 2;
				mCenterY = (getBottom() + getTop()) / 2;
				// stop listening once the widget has been laid out with a real size
				if (widgetWidth != 0 && widgetHeight != 0) {
					getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
				
				// Runs on every pass, including the last one before removal. The large margins
				// widen each handle's hit area well past its drawn bounds.
				expandViewTouchDelegate(mScaleHorizontal, 550, 550, 1500, 550);
				expandViewTouchDelegate(mScaleVertical, 550, 1500, 550, 550);			
				expandViewTouchDelegate(mRotate, 200, 20, 20, 200);	
			}
		});
	}
	
	
	public static void expandViewTouchDelegate(final View view, final int top,
			  final int bottom, final int left, final int right) {
	    ((View) view.getParent()).post(new Runnable() {
	        @Override
	        public void run() {
	            Rect bounds = new Rect();
	            view.setEnabled(true);
	            view.getHitRect(bounds);
	            bounds.top -= top;
	            bounds.bottom += bottom;
	            bounds.left -= left;
	            bounds.right += right;
	           
	            // A view holds one TouchDelegate. Each call replaces whatever delegate the parent
	            // had before.
	            TouchDelegate touchDelegate = new TouchDelegate(bounds, view);
	            
	        	View widget = ((View) view.getParent());
	        	int widgetWidth = widget.getWidth();
	        	int widgetHeight = widget.getHeight();
	        	Log.d("TargetZoneWidget", "Width: " + widgetWidth);
	        	Log.d("TargetZoneWidget", "Height: " + widgetHeight);
	        	
	            if (View.class.isInstance(view.getParent())) {
	            	
		        	
					((View) view.getParent()).setTouchDelegate(touchDelegate);
	            }
	            
	        }
	    });
	}
	
	/**
	 * For example, 36 dp at density 2 gives 72 px. convertPixelToDp reverses this.
	 */
	public static float convertDpToPixel(float dp, DisplayMetrics metrics){
	    float px = dp * metrics.density;
	    return px;
	}
	public static float convertPixelToDp(float px, DisplayMetrics metrics){
	    float dp = px / metrics.density;
	    return dp;
	}
	
	private View.OnTouchListener listener = new View.OnTouchListener() {			
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			

			
			
			// Returning true consumes the event, so touches are swallowed while the map is being
			// touched or when the raw point lies outside the map area. The y bounds are shifted by
			// the zone size minus the status bar height.
			if (mIsMapTouching == true ||
				event.getRawX() > mViewWidth ||
				event.getRawX() < 0 ||
				event.getRawY() > mViewHeight + mInitialTZSize - mStatusBarHeight ||
				event.getRawY() < mInitialTZSize - mStatusBarHeight) {
				
				return true;
			}
			

			// Masking removes the pointer index, so multi-finger down and up events reach their
			// own cases.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:

				// get current central point of the target zone widget
				mCenterPointX = mTzView.mCurrentTranslationX + mCenterX;
				// Converts the frame centre into raw screen coordinates using the same status-bar
				// and zone-size shift that doTranslation applies, so distances and angles from raw
				// touch points line up.
				mCenterPointY = mTzView.mCurrentTranslationY + mCenterY - (mStatusBarHeight - mInitialTZSize);
				
				if (v.equals(mScaleHorizontal) || v.equals(mScaleVertical)) {

					// find the distance to the central point from the 1st finger point
					mBaseOffset = (float) Math.hypot((event.getRawX() - mCenterPointX) ,(event.getRawY() - mCenterPointY));

					// get current scale rate value
					mBaseScaleRateX = mTzView.mCurrentScaleRateX;
					mBaseScaleRateY = mTzView.mCurrentScaleRateY;

				} else if (v.equals(mRotate)) {

					// calculate angle in degree from horizontal to the spot where the rotate button is down
					mStartAngle = (float)Math.toDegrees(Math.atan2((event.getRawY() - mCenterPointY), (event.getRawX() - mCenterPointX)));

					// get current rotate value
					mBaseRotate = getRotation() % WHOLE_ANGLE;

				}

				// Added on every down, including handle presses, before any move changes the zone.
				mTzView.addOperationRecord(IOperationRecord.OPERATION_MODE.TRANSLATE);

				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// do nothing
				break;
			case MotionEvent.ACTION_MOVE:

				// Dragging the zone itself moves it. Only the handles scale or rotate it.
				if (v.equals(mTzView)) {
					doTranslation(event);
				} else if (v.equals(mScaleHorizontal)) {
					mExecHorizontalScale = true;
					doScale(event);

				} else if (v.equals(mScaleVertical)) {
					mExecHorizontalScale = false;
					doScale(event);

				} else if (v.equals(mRotate)) {
					doRotate(event);
				}

				break;
			// A release after dragging the zone adds no record. Only handle releases record SCALE
			// or ROTATE.
			case MotionEvent.ACTION_UP:
				if (v.equals(mScaleHorizontal)) {
					mTzView.addOperationRecord(IOperationRecord.OPERATION_MODE.SCALE);
				} else if (v.equals(mScaleVertical)) {
					mTzView.addOperationRecord(IOperationRecord.OPERATION_MODE.SCALE);
				} else if (v.equals(mRotate)) {
					mTzView.addOperationRecord(IOperationRecord.OPERATION_MODE.ROTATE);
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// do nothing
				break;
			case MotionEvent.ACTION_CANCEL:

				break;
			}

			return true;
		}

		

		
		
	};
	
	/**
	 * The new scale is the base rate times the distance ratio, clamped to 1 through 3. For
	 * example, base 1.2, offset 100 and new distance 150 give 1.8, while a 300 distance gives 3.6,
	 * clamped to 3. Finger positions outside the handle's angle window change nothing.
	 */
	protected void doScale(MotionEvent event) {
		
		float newOffset = (float) Math.hypot(event.getRawX() - mCenterPointX, event.getRawY() - mCenterPointY);
		if (mExecHorizontalScale) {
			if (checkPositiveStretch(event.getRawX(), event.getRawY(), mExecHorizontalScale)) {
				float newVal = (newOffset / mBaseOffset) * mBaseScaleRateX;
				if (newVal > mMaxScaleRate) {
					newVal = mMaxScaleRate;
				} else if (newVal <= mMinScaleRate) {
					newVal = mMinScaleRate;
				} 
				execScale(newVal, mTzView.mCurrentScaleRateY);
			}
		} else {
			if (checkPositiveStretch(event.getRawX(), event.getRawY(), mExecHorizontalScale)) {
				float newVal = (newOffset / mBaseOffset) * mBaseScaleRateY;
				if (newVal > mMaxScaleRate) {
					newVal = mMaxScaleRate;
				} else if (newVal <= mMinScaleRate) {
					newVal = mMinScaleRate;
				} 
				execScale(mTzView.mCurrentScaleRateX, newVal);
			}
		}
	}
	
	/**
	 * Uses the untranslated layout centre, so the frame centre follows the finger. For example,
	 * centre x 200 and raw x 350 give translation 150.
	 */
	protected void doTranslation(MotionEvent event) {
		
		int centerX = (getRight() + getLeft()) / 2;
		int centerY = (getBottom() + getTop()) / 2;
		
		float x = event.getRawX() - centerX;
		float y = (event.getRawY() - centerY) + mStatusBarHeight - mInitialTZSize;
		
		
		execTranslate(x, y);

		
	}
	
	protected void doRotate(MotionEvent event) {

		float currentAngle = (float) Math.toDegrees(Math.atan2((event
				.getRawY() - mCenterPointY), (event.getRawX() - mCenterPointX)));
		// Adds the finger's swept angle to the rotation at touch down. For example, start 30, base
		// 10 and current 75 give 55.
		float newAngle = currentAngle - mStartAngle + mBaseRotate;

		execRotate(newAngle);
		
		
		
	}

	/**
	 * The frame and the zone are both scaled by the zoom rate times the rate, keeping the border
	 * matched to the shape.
	 */
	public void execScale(float x, float y) {
		this.mTzView.mCurrentScaleRateX = x;
		this.mTzView.mCurrentScaleRateY = y;
		setScaleX(this.mTzView.mZoomCurrentScaleRate * x);
		setScaleY(this.mTzView.mZoomCurrentScaleRate * y);
		this.mTzView.execScale(x, y);
	}
	
	public void execRotate(float angle) {
		this.mTzView.mCurrentRotateAngle = angle;
		setRotation(angle);
		this.mTzView.execRotate(angle);
	}
	
	public void execTranslate(float x, float y) {
		this.mTzView.mCurrentTranslationX = x;
		this.mTzView.mCurrentTranslationY = y;
		setTranslationX(x);
		setTranslationY(y);
		// The zone sits inside the frame, so it needs the centring offset on top of the frame's
		// own translation.
		this.mTzView.execTranslate(this.mDiffWidgetAndTzX + x, this.mDiffWidgetAndTzY + y);
	}
	
	public void setMapTouchStatus(boolean isTouched) {
		this.mIsMapTouching = isTouched;
	}

	/**
	 * Accepts the touch only if its angle around the centre lies within 60 degrees of the handle's
	 * rotated base direction. Windows that cross 0 or 360 are split into two ranges.
	 */
	private boolean checkPositiveStretch(float x, float y, boolean isScaleHorizontal) {

		// current rotate angle of this widget
		float val = ((getRotation() + WHOLE_ANGLE) % WHOLE_ANGLE);
		// current angle between finger pointer and central point of this
		// widget
		float angle = (((float) Math.toDegrees(Math.atan2((y - mCenterPointY), (x - mCenterPointX)))) + WHOLE_ANGLE) % WHOLE_ANGLE;

		float topAngle = 0;
		float bottomAngle = 0;

		if (isScaleHorizontal) {
			float baseAngle = (val + BASE_TOUCH_ANGLE_H) % WHOLE_ANGLE;
			topAngle = baseAngle + TOUCH_ANGLE_RANGE_DIFF;
			bottomAngle = baseAngle - TOUCH_ANGLE_RANGE_DIFF;
		} else {
			float baseAngle = (val + BASE_TOUCH_ANGLE_V) % WHOLE_ANGLE;
			topAngle = baseAngle + TOUCH_ANGLE_RANGE_DIFF;
			bottomAngle = baseAngle - TOUCH_ANGLE_RANGE_DIFF;
		}

		if (topAngle > WHOLE_ANGLE) {

			if ((angle > bottomAngle && angle < WHOLE_ANGLE) ||
					(angle >= 0 && angle <= (topAngle - WHOLE_ANGLE))) {
				return true;
			}
		} else if (bottomAngle < 0) {
			if ((angle >= 0 && angle < topAngle) ||
					(angle >= (WHOLE_ANGLE + bottomAngle) && angle < WHOLE_ANGLE)) {

				return true;
			}
		} else {
			if (angle < topAngle && angle > bottomAngle) {

				return true;
			}
		}
		return false;
	}
	
	protected void removeTools() {
		// INVISIBLE keeps the handles' layout space, so the frame size does not change.
		this.mScaleHorizontal.setVisibility(INVISIBLE);
		this.mScaleVertical.setVisibility(INVISIBLE);
		this.mRotate.setVisibility(INVISIBLE);
	}
	
	protected void addTools() {
		this.mScaleHorizontal.setVisibility(VISIBLE);
		this.mScaleVertical.setVisibility(VISIBLE);
		this.mRotate.setVisibility(VISIBLE);
	}
}
