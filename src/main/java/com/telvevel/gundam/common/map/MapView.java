package com.telvevel.gundam.common.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.telvevel.gundam.corelib.virtualrobot.data.Map;

import java.util.ArrayList;

/**
 * Map image view with one-finger pan and two-finger zoom; the zoom level is saved in shared
 * preferences and reused by the next instance.
 */
public class MapView extends ShapeLayerView {
	private final String TAG = "MapView";

	private static final int MAP_UNKNOW = 0;
	private static final int MODE_NONE = 0;
	private static final int MODE_TRANSLATE_MAP = 1;
	private static final int MODE_ZOOM_MAP = 2;

	private static final float ZOOM_RATE = 0.2F;
	private static final String MAP_SCALE = "MapScale";
	private static final String SCALE_RATE = "ScaleRate";

	private Context mContext;
	private MapEventCallBack mMapEventCallBack;

	private int mMode = MODE_NONE;

	private int mViewWidth;
	private int mViewHeight;
	private int mMapWidth;
	private int mMapHeight;
	final float robotPhyRadius = 9.0f;

	private PointF mStartPoint = new PointF();

	private Matrix mPreMatrix = new Matrix();
	private Matrix mCurrentMatrix = new Matrix();
	private float mMinScale;
	private float mMaxScale;
	private float mStartDistance = 0;
	private float mEndDistance = 0;
	private float mPrevScale;
	private float mOriginLeft = 0;
	private float mOriginTop = 0;

	private float mCurrentScale = 0;
	MapInfo mapInfo;

	Paint paint;

	private float mDistanceX = 0;
	private float mDistanceY = 0;

	private boolean mDisableAdjustBoundary = false;
	private boolean mIgnoreTouch = false;

	/**
	 * Constructor of MapView
	 * 
	 * @param context
	 * @param map
	 * @param viewWidth
	 * @param viewHeight
	 * @param rawMap
	 */
	public MapView(Context context, Bitmap map, int viewWidth, int viewHeight, Map rawMap) {
		super(context, map, viewWidth, viewHeight);

		mContext = context;
		mMapEventCallBack = new MapEventCallBack();

		paint = new Paint();

		paint.setStrokeWidth(15.5F);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setStrokeJoin(Paint.Join.ROUND);

		// Caches the screen as bitmaps using the setDrawingCacheEnabled method.

		setDrawingCacheEnabled(true);
		setScaleType(ImageView.ScaleType.MATRIX);

		mViewWidth = viewWidth;
		mViewHeight = viewHeight;
		mMapWidth = map.getWidth();
		mMapHeight = map.getHeight();

		determineScaleRate(rawMap);
		refreshMapImage(map);
	}

	/**
	 * Determine init scale rate.
	 * 
	 * @param rawMap
	 *            Raw map object, used to decide initial scale rate.
	 */
	private void determineScaleRate(Map rawMap) {
		// The minimum scale is the larger of the view/map ratios, so the map always covers the
		// view on both axes. For a 1080x1920 view and a 400x400 map that is max(2.7, 4.8) = 4.8,
		// and the maximum becomes ceil(13.8) = 14.
		float maxMinScaleX = (float) mViewWidth / mMapWidth;
		float maxMinScaleY = (float) mViewHeight / mMapHeight;

		mMinScale = Math.max(maxMinScaleX, maxMinScaleY);
		mMaxScale = (float) Math.ceil(mMinScale + 9.0F);
		float initScaleRate = getInitMapScaleRate(rawMap);

		// A saved scale takes priority over the one computed from the occupied region, but the raw
		// map is still scanned on every construction.
		mCurrentScale = mContext.getSharedPreferences(MAP_SCALE, Context.MODE_PRIVATE).getFloat(SCALE_RATE, initScaleRate);
		mPrevScale = mCurrentScale;
	}

	/**
	 * Refresh map as bitmap
	 * 
	 * @param map
	 *            Map as bitmap
	 */
	@Override
	public void refreshMapImage(Bitmap map) {
		setImageBitmap(map);
		updateMapStatus();
	}

	@Override
	public void setMapInfo(MapInfo map) {
		this.mapInfo = map;
	};

	@Override
	public void refreshMapImage(Bitmap map, ArrayList<Short> pathPoints) {
		// Points are flattened x,y pairs, so fewer than 4 values means fewer than two points and
		// nothing is drawn.
		if (pathPoints == null || pathPoints.size() < 4) {
			setImageBitmap(map);
			updateMapStatus();

			return;
		}

		int len;
		float xend = 0, yend = 0;

		// The path is drawn straight onto the given bitmap, so it must be mutable.
		Canvas canvas = new Canvas(map);
		Path path = new Path();
		float x = pathPoints.get(0);
		// The y axis is flipped against mapInfo.height, so setMapInfo must be called before any
		// path is drawn.
		float y = mapInfo.height - pathPoints.get(1);

		path.moveTo(x, y);
		// Stopping at size - 1 means a trailing odd value is ignored. With size 7, pairs (2,3) and
		// (4,5) are read and index 6 is skipped.
		len = pathPoints.size() - 1;
		Paint mPaint = new Paint();

		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeWidth(1f);
		mPaint.setAntiAlias(true);

		// Filled dots with the stroke width as diameter mark the start and end of the path.
		canvas.drawCircle(x, y, paint.getStrokeWidth() / 2, mPaint);

		for (int i = 2; i < len;) {
			xend = pathPoints.get(i++);
			yend = mapInfo.height - pathPoints.get(i++);

			path.lineTo(xend, yend);

		}

		canvas.drawPath(path, paint);
		canvas.drawCircle(xend, yend, paint.getStrokeWidth() / 2, mPaint);
		setImageBitmap(map);
		updateMapStatus();

	}

	/**
	 * Apply current scale rate and left-top corner to the image matrix
	 */
	private void updateMapStatus() {
		mCurrentMatrix.set(getImageMatrix());
		// setScale replaces the whole matrix, so the result is only the current scale followed by
		// the last recorded origin.
		mCurrentMatrix.setScale(mCurrentScale, mCurrentScale);
		mCurrentMatrix.postTranslate(mOriginLeft, mOriginTop);

		setImageMatrix(mCurrentMatrix);
	}

	/**
	 * Record current left-top corner absolute coordinate
	 */
	private void recordLeftTopPoint() {
		RectF rectf = new RectF();
		// Mapping an empty rect at (0,0) yields where the map origin lands in the view, which is
		// the matrix translation.
		mCurrentMatrix.mapRect(rectf);

		mOriginLeft = rectf.left;
		mOriginTop = rectf.top;
	}

	/**
	 * Calculate the distance between two point of mapview,it will be used when
	 * MODE_ZOOM_MAP (Multi-finger) event occurs.
	 * 
	 * @param event
	 *            Motion event from onTouchEvent() method
	 * @return Distance value of two points
	 * @throws IllegalArgumentException
	 */
	private float getDistance(MotionEvent event) throws IllegalArgumentException {
		// Only pointers 0 and 1 are measured; with one pointer the result is 0. The per-axis
		// deltas are also kept in fields.
		if (event.getPointerCount() >= 2) {
			try {
				mDistanceX = event.getX(1) - event.getX(0);
				mDistanceY = event.getY(1) - event.getY(0);

				return (float) Math.sqrt(mDistanceX * mDistanceX + mDistanceY * mDistanceY);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}

		return 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mIgnoreTouch) {
			// The mask strips the pointer index, which POINTER_DOWN and POINTER_UP carry in the
			// high bits.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {

			case MotionEvent.ACTION_DOWN:
				// Pan offsets are measured from this snapshot, so each move redraws from the
				// touch-down state.
				mPreMatrix.set(getImageMatrix());
				mStartPoint = new PointF(event.getX(), event.getY());
				mMode = MODE_TRANSLATE_MAP;
				mMapEventCallBack.notifyTouchDown();

				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// The mode stays zoom after the second finger lifts, so the remaining finger does
				// not pan until the next touch down.
				mMode = MODE_ZOOM_MAP;
				mStartDistance = getDistance(event);
				mMapEventCallBack.notifyTouchDown();

				break;
			case MotionEvent.ACTION_MOVE:
				if (mMode == MODE_TRANSLATE_MAP) {
					doTranslation(event);
				} else if (mMode == MODE_ZOOM_MAP) {
					doScale(event);
				}
				break;

			case MotionEvent.ACTION_POINTER_UP:
				if (mMode == MODE_ZOOM_MAP) {
					// The finished pinch scale becomes the base for the next pinch ratio.
					mPrevScale = mCurrentScale;
				}

				mMapEventCallBack.notifyTouchUp();
				break;
			case MotionEvent.ACTION_UP:
				mMapEventCallBack.notifyTouchUp();

				if (mMode == MODE_TRANSLATE_MAP) {
					mMapEventCallBack.notifyTranslationEnd();
					adjustMapBoundary();
				}

				// Whatever the gesture did, the new position is stored so that a later
				// refreshMapImage keeps it.
				recordLeftTopPoint();
				break;
			}

		}

		// Events are always consumed, even while touch is ignored.
		return true;
	}

	/**
	 * Map move action when event = MODE_TRANSLATE_MAP.
	 * 
	 * @param event
	 */
	protected void doTranslation(MotionEvent event) {
		PointF endPoint = new PointF(event.getX(), event.getY());

		float translateDistanceX = endPoint.x - mStartPoint.x;
		float translateDistanceY = endPoint.y - mStartPoint.y;

		mCurrentMatrix.set(mPreMatrix);
		mCurrentMatrix.postTranslate(translateDistanceX, translateDistanceY);
		setImageMatrix(mCurrentMatrix);

		// Listeners get the total offset since touch down, not the step since the last move.
		mMapEventCallBack.notifyTranslation(translateDistanceX, translateDistanceY);
	}

	/**
	 * Map move action when event = MODE_ZOOM_MAP.
	 * 
	 * @param event
	 */
	protected void doScale(MotionEvent event) {
		mEndDistance = getDistance(event);

		// Spreads of 1 pixel or less, including the 0 returned for a single pointer, leave the
		// scale unchanged.
		if (mEndDistance > 1) {
			try {
				// First run postScale here to make sure the display size start
				// from 1:1
				mCurrentMatrix.postScale(1 / mCurrentScale, 1 / mCurrentScale, mViewWidth / 2, mViewHeight / 2);
			} catch (ArithmeticException e) {
				e.printStackTrace();
			}

			// The new scale is the spread ratio times the scale at pinch start. A spread going
			// from 200 to 300 at scale 2 gives 3.
			mCurrentScale = mEndDistance / mStartDistance * mPrevScale;
			if (mCurrentScale < mMinScale) {
				mCurrentScale = mMinScale;
			} else if (mCurrentScale > mMaxScale) {
				mCurrentScale = mMaxScale;
			}

			// Then scale from 1:1 to the new scale rate
			mCurrentMatrix.postScale(mCurrentScale, mCurrentScale, mViewWidth / 2, mViewHeight / 2);
			setImageMatrix(mCurrentMatrix);

			mMapEventCallBack.notifyScale(mCurrentScale);
			// Persisted on every move, so a new MapView starts at the last zoom.
			saveCurrentScalePreferences();
		}

	}

	@Override
	public void zoomMap(boolean isZoomIn) {
		try {
			// First run postScale here to make sure the display size start from
			// 1:1
			mCurrentMatrix.postScale(1 / mCurrentScale, 1 / mCurrentScale, mViewWidth / 2, mViewHeight / 2);
		} catch (ArithmeticException e) {
			e.printStackTrace();
		}

		if (isZoomIn) {
			// Buttons step by a fixed 0.2, clamped to the min/max range.
			mCurrentScale += ZOOM_RATE;
			if (mCurrentScale > mMaxScale) {
				mCurrentScale = mMaxScale;
			}
		} else {
			mCurrentScale -= ZOOM_RATE;
			if (mCurrentScale < mMinScale) {
				mCurrentScale = mMinScale;
			}
		}

		// Then scale from 1:1 to the new scale rate
		mCurrentMatrix.postScale(mCurrentScale, mCurrentScale, mViewWidth / 2, mViewHeight / 2);
		setImageMatrix(mCurrentMatrix);

		mMapEventCallBack.notifyScale(mCurrentScale);
		saveCurrentScalePreferences();
	}

	@Override
	public PointF mapCoordinates(float viewX, float viewY) {
		PointF mapPoint = new PointF();
		RectF rectf = new RectF();
		mCurrentMatrix.mapRect(rectf);

		// Result y is measured from the top of the image and is not flipped.
		mapPoint.x = (viewX - rectf.left) / mCurrentScale;
		mapPoint.y = (viewY - rectf.top) / mCurrentScale;

		return mapPoint;
	}

	@Override
	public PointF viewCoordinates(float mapX, float mapY) {
		PointF viewPoint = new PointF();
		RectF rectf = new RectF();
		mCurrentMatrix.mapRect(rectf);

		viewPoint.x = mCurrentScale * mapX + rectf.left;
		// mapY counts up from the bottom, hence the flip against mMapHeight. At scale 2, left -100
		// and mapX 50, x is 0.
		viewPoint.y = mCurrentScale * (mMapHeight - mapY) + rectf.top;

		return viewPoint;
	}

	@Override
	public void moveCenterToRobot(int positionX, int positionY) {
		RectF rectf = new RectF();
		mCurrentMatrix.mapRect(rectf);

		// Integer halves are taken before conversion, so odd sizes lose half a pixel.
		float halfwidth = mViewWidth / 2;
		float halfHeight = mViewHeight / 2;

		// Reset move hint to left-top corner first
		mCurrentMatrix.postTranslate(-rectf.left, -rectf.top);

		float X = positionX * mCurrentScale;
		// The robot's pixel position inside the scaled map, with y flipped to screen orientation.
		float Y = mMapHeight * mCurrentScale - positionY * mCurrentScale;

		// If robot is in 1st quadrant, need to move robot to left-bottom
		// quadrant of screen
		if (X > halfwidth && Y < halfHeight) {
			Log.d(TAG, "1st quadrant");
			mCurrentMatrix.postTranslate(-(X - halfwidth), halfHeight - Y);
		}
		// If robot is in 2nd quadrant, need to move robot to right-bottom
		// quadrant of screen
		else if (X < halfwidth && Y < halfHeight) {
			Log.d(TAG, "2nd quadrant");
			mCurrentMatrix.postTranslate(halfwidth - X, halfHeight - Y);
		}
		// If robot is in 3rd quadrant, need to move robot to right-top quadrant
		// of screen
		else if (X < halfwidth && Y > halfHeight) {
			Log.d(TAG, "3rd quadrant");
			mCurrentMatrix.postTranslate(halfwidth - X, -(Y - halfHeight));
		}
		// If robot is in 4th quadrant, need to move robot to left-top quadrant
		// of screen
		else if (X > halfwidth && Y > halfHeight) {
			Log.d(TAG, "4th quadrant");
			mCurrentMatrix.postTranslate(-(X - halfwidth), -(Y - halfHeight));
		}

		setImageMatrix(mCurrentMatrix);
		recordLeftTopPoint();
	}

	/**
	 * Adjust map boundary
	 */
	private void adjustMapBoundary() {
		// Only do adjustment when boundary adjustment is not disabled
		if (!mDisableAdjustBoundary) {
			float xBoundry = 0;
			float yBoundry = 0;

			RectF rectf = new RectF(0, 0, mMapWidth, mMapHeight);
			mCurrentMatrix.mapRect(rectf);

			// The top gap is checked before the bottom and the left before the right. Because the
			// minimum scale makes the map cover the view, at most one side per axis can show a
			// gap.
			if (rectf.top > 0) {
				yBoundry = -rectf.top;
			} else if (rectf.bottom < mViewHeight) {
				yBoundry = mViewHeight - rectf.bottom;
			}

			if (rectf.left > 0) {
				xBoundry = -rectf.left;
			} else if (rectf.right < mViewWidth) {
				xBoundry = mViewWidth - rectf.right;
			}

			mCurrentMatrix.postTranslate(xBoundry, yBoundry);
			setImageMatrix(mCurrentMatrix);

			// Notify event listener
			mMapEventCallBack.notifyTranslation(xBoundry, yBoundry);
			mMapEventCallBack.notifyTranslationEnd();
		}
	}

	@Override
	public float getCurrentMapScaleRate() {
		return mCurrentScale;
	}

	/**
	 * Enable/disable boundary adjustment
	 * 
	 * @param isDisabled
	 *            Set TRUE to disable boundary adjustment, otherwise enable
	 */
	@Override
	public void disableBoundaryAdjustment(boolean isDisabled) {
		mDisableAdjustBoundary = isDisabled;
	}

	/**
	 * Register touch event listener
	 * 
	 * @param listener
	 */
	@Override
	public void registerMapEventListener(IMapEventListener listener) {
		mMapEventCallBack.registerOnMapEventListener(listener);
	}

	/**
	 * Unregister touch event listener
	 * 
	 * @param listener
	 */
	@Override
	public void unregisterMapEventListener(IMapEventListener listener) {
		// Once any listener is removed, this view ignores touches for good; nothing clears the
		// flag.
		mIgnoreTouch = true;
		mMapEventCallBack.unregisterOnMapEventListener(listener);
	}

	/**
	 * Store current map scale rate to share preference
	 */
	private void saveCurrentScalePreferences() {
		SharedPreferences mapScaleSP = mContext.getSharedPreferences(MAP_SCALE, Context.MODE_PRIVATE);
		// commit writes synchronously on the calling thread.
		mapScaleSP.edit().putFloat(SCALE_RATE, mCurrentScale).commit();
	}

	/**
	 * Get init scale rate.
	 * <p>
	 * Method:<br>
	 * 1. Get map occupied region
	 * 2. Calculate scale rate to fit width & height of occupied region
	 * 3. Compare X & Y axis scale rate to determine which one to use
	 * 4. Clamp the scale rate between the min and max scale rate
	 * </p>
	 * 
	 * @param rawMap
	 *            Give raw map object.
	 * @return Initial scale rate.
	 */
	private float getInitMapScaleRate(Map rawMap) {
		int left = mMapWidth + 1;
		int top = mMapHeight + 1;
		int right = -1;
		int bottom = -1;

		// Raw map data does not contain information of height and width, but
		// the occupied region definition in ByteArray should be the same as
		// resource bitmap.
		byte[] mapDataArray = rawMap.getData();
		int mapSize = mapDataArray.length;

		for (int index = 0; index < mapSize; index++) {
			final int mapValue = mapDataArray[index];

			// Only get the occupied region
			if (mapValue != MAP_UNKNOW) {
				// The data is assumed to be row-major with mMapWidth columns. Cells are mirrored
				// on both axes to match the bitmap.
				final int remainder = index % mMapWidth;
				final int row = (index - remainder) / mMapWidth;

				final int rawX = mMapWidth - remainder - 1;
				final int rawY = mMapHeight - row - 1;

				// With else-if, a cell that lowers left is not tested against right. A single
				// occupied cell therefore leaves right and bottom at -1.
				if (rawX < left) {
					left = rawX;
				} else if (rawX > right) {
					right = rawX;
				}

				if (rawY < top) {
					top = rawY;
				} else if (rawY > bottom) {
					bottom = rawY;
				}
			}
		}

		// With no occupied cells this is negative, and the clamp below yields the minimum scale. A
		// zero span gives infinity, which clamps to the maximum.
		int width = right - left;
		int height = bottom - top;

		float initScaleRate = 0;

		float xInitScaleRate = (float) mViewWidth / width;
		float yInitScaleRate = (float) mViewHeight / height;

		// The larger ratio fills the view along the tighter axis and crops the other. A 1080 px
		// view over a 200-cell span gives 5.4.
		initScaleRate = Math.max(xInitScaleRate, yInitScaleRate);
		if (initScaleRate < mMinScale) {
			initScaleRate = mMinScale;
		} else if (initScaleRate > mMaxScale) {
			initScaleRate = mMaxScale;
		}

		return initScaleRate;
	}
}
