/*
 * Paints room-map layers onto one shared pixel array sized to the full map, then turns that array
 * into a vertically flipped RGB_565 bitmap. Callers pass one or more Map layers through createMap
 * or createMaps, and each non-null layer is painted in list order, so later layers overwrite
 * earlier pixels. The array is not cleared between calls; only getBlankMap resets it.
 * getBlendingBitmap snapshots the current array, recycle frees the last snapshot, and
 * releaseMemory drops the array and context.
 */
package com.telvevel.gundam.common.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.support.v4.content.ContextCompat;

import com.telvevel.gundam.corelib.virtualrobot.data.Map;
import com.telvevel.gundam.wingzero.R;
import com.telvevel.gundam.wingzero.common.G;
import com.telvevel.gundam.wingzero.common.MapLayer;
import com.telvevel.gundam.wingzero.common.MapManager;
import com.telvevel.gundam.wingzero.data.JobTemplate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConvertMap implements IConvertMap {

    /**
     * Raw cell codes of the base layer are compared against signed bytes, so MAP_SPACE matches the
     * byte value -1, and any other code leaves the pixel as it was.
     */
    private final int MAP_UNKNOW = 0;
    private final int MAP_BARRIER = 1;
    private final int MAP_SPACE = -1;
    /**
     * In every non-base layer only cells equal to this value are painted; all other cells keep the
     * colour already on the canvas.
     */
    private final int RAW_MAP_DATA_ONE = 1;
    private final int BASE_MAP_INDEX = 0;

    /**
     * Resolved once in the constructor; colorVW paints virtual-wall layers and colorCZ paints the
     * other layers below the coverage index.
     */
    int colorUnknow;
    int colorBarrier;
    int colorSpace;
    int colorVW;
    int colorCZ;

    private Bitmap mMapBitmap = null;
    /**
     * Row-major canvas for the whole map, where cell (x, y) lives at y * G.MAP_WIDTH + x; it keeps
     * its pixels across createMaps calls.
     */
    private int[] colorData = null;
    private Context mContext;

    private final Matrix matrix;
    WeakReference<Bitmap> mMapBitmapReference;

    public ConvertMap(Context context) {
        mContext = context;
        colorData = new int[G.MAP_WIDTH * G.MAP_HEIGHT];
        matrix = new Matrix();
        // flip vertically
        matrix.setScale(1, -1);

        colorUnknow = ContextCompat.getColor(mContext, R.color.mapComponent_map_unknow);
        colorBarrier = ContextCompat.getColor(mContext, R.color.mapComponent_map_barrier);
        colorSpace = ContextCompat.getColor(mContext, R.color.mapComponent_map_space);
        colorVW = ContextCompat.getColor(mContext, R.color.mapComponent_vw_paint);
        colorCZ = ContextCompat.getColor(mContext, R.color.mapComponent_tz_save);

    }

    public void createMap(Map roomMaps) {
        ArrayList<Map> roomMapsList = new ArrayList<>();
        roomMapsList.add(roomMaps);
        createMaps(roomMapsList);
    }

    /**
     * Also resets the shared canvas to the unknown colour, wiping any layers painted so far,
     * before building the bitmap from it.
     */
    public Bitmap getBlankMap(){
        Arrays.fill(colorData, ContextCompat.getColor(mContext, R.color.mapComponent_map_unknow));
        return Bitmap.createBitmap(colorData, G.MAP_WIDTH, G.MAP_HEIGHT, Bitmap.Config.RGB_565);
    }

    /**
     * Returns false and paints nothing when the list is empty or its first entry is null; later
     * null entries are just skipped. True does not mean every layer painted, because mergeMaps
     * swallows per-layer exceptions.
     */
    public boolean createMaps(ArrayList<Map> roomMaps) {
        if (roomMaps.isEmpty() || roomMaps.get(BASE_MAP_INDEX) == null) {
            return false;
        }

        mergeMaps(roomMaps);

        return true;
    }

    private void mergeMaps(ArrayList<Map> roomMaps) {
        for(int i = 0; i < roomMaps.size(); i++) {
            Map roomMap = roomMaps.get(i);
            if(roomMap != null) {
                // An exception while painting one layer is printed and the loop goes on, so cells
                // that layer already wrote stay painted.
                try {
                    byteArrayToColoredMap(roomMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Picks a painting rule by map index; the checks run in order, so an index matching an earlier
     * branch never reaches a later one. Returns the shared canvas itself, not a copy.
     */
    private int[] byteArrayToColoredMap(Map map) {

        byte[] prePixels = map.getData();
        int length = prePixels.length;
        int mapIdx = map.getIndex();
        if (BASE_MAP_INDEX == mapIdx) {
            // Base-layer data is packed as width by height bytes and read with its own counter
            // pt2, while the target cell is offset by (X, Y). Example: X=10, Y=5, width=3 puts
            // source byte 4 (h=1, w=1) at cell (11, 6), index 6 * G.MAP_WIDTH + 11.
            int X = map.getX();
            int Y = map.getY();
            int width = map.getWidth();
            int height = map.getHeight();

            int drawWidth = X + width;
            int drawHeight = Y + height;


            int w = 0;
            int h = 0;
            for (int y = Y; y < drawHeight; y++) {
                for (int x = X; x < drawWidth; x++) {
                    int pt = y * G.MAP_WIDTH + x;
                    int pt2 = h * width + w;

                    switch (prePixels[pt2]) {
                        case MAP_UNKNOW:
                            colorData[pt] = colorUnknow;
                            break;
                        case MAP_BARRIER:
                            colorData[pt] = colorBarrier;
                        break;
                        case MAP_SPACE:
                            colorData[pt] = colorSpace;
                            break;
                        default:
                            break;
                    }
                    w++;
                }
                h++;
                w = 0;
            }

        } else if (mapIdx >= JobTemplate.VIRTUALWALL_MAPINDEX_LOWERBOUND && mapIdx <= JobTemplate.VIRTUALWALL_MAPINDEX_UPPERBOUND) {
            // Unlike the base layer, virtual-wall data is read at the same full-map index as the
            // canvas, so it must span the whole map even though only the (X, Y, width, height)
            // window is scanned.
            int X = map.getX();
            int Y = map.getY();
            int W = X + map.getWidth();
            int H = Y + map.getHeight();

            for (int y = Y; y < H; y++) {
                for (int x = X; x < W; x++) {
                    if(prePixels[y * G.MAP_WIDTH + x] == RAW_MAP_DATA_ONE) {
                        colorData[y * G.MAP_WIDTH + x] = colorVW;
                    }
                }
            }
        } else if (mapIdx < JobTemplate.COVERAGEMAP_MAPINDEX) {
            // Any remaining index below the coverage index is painted with colorCZ, using the same
            // full-map indexing over its window.
            int X = map.getX();
            int Y = map.getY();
            int W = X + map.getWidth();
            int H = Y + map.getHeight();

            for (int y = Y; y < H; y++) {
                for (int x = X; x < W; x++) {
                    if(prePixels[y * G.MAP_WIDTH + x] == RAW_MAP_DATA_ONE) {
                        colorData[y * G.MAP_WIDTH + x] = colorCZ;
                    }
                }
            }
        }  else {
            // All other indexes take their colour string from the matching supported layer and
            // scan the whole data array with no window, so the data length must not exceed the
            // canvas size.
            String colorStr = getSupportedMapColor(mapIdx);
            int color = Color.parseColor( colorStr );
            for (int i = 0; i < length; i++) {
                if (prePixels[i] == RAW_MAP_DATA_ONE) {
                    colorData[i] = color;
                }
            }
        }

        return colorData;
    }

    /**
     * Builds a MapManager on each call and scans every supported layer; with duplicate indexes the
     * last match wins, and with no match it returns null.
     */
    private String getSupportedMapColor(int mapIndex) {
        String color = null;
        MapManager mapManager = new MapManager(mContext);
        List<MapLayer> supportedMapLayers = mapManager.getSupportedLayers();
        for(MapLayer map : supportedMapLayers) {
            if(mapIndex == map.getMapIndex()) {
                color = map.getColor();
            }
        }

        return color;
    }

    /**
     * Copies the canvas into a temporary bitmap, draws a flipped copy through the matrix so canvas
     * row 0 ends up at the bottom, then recycles the temporary. Returns null only after
     * releaseMemory has cleared the canvas.
     */
    public Bitmap getBlendingBitmap() {

        if (colorData == null) {
            return null;
        }

        Bitmap tmpBitmap = Bitmap.createBitmap(colorData, G.MAP_WIDTH, G.MAP_HEIGHT, Bitmap.Config.RGB_565);

        WeakReference<Bitmap> tmpBitmapReference = new WeakReference<>(tmpBitmap);
        mMapBitmap = Bitmap.createBitmap(tmpBitmapReference.get(), 0, 0, G.MAP_WIDTH, G.MAP_HEIGHT, matrix, false);
        if (tmpBitmap != null) {
            tmpBitmap.recycle();
        }

        // mMapBitmap still holds a strong reference, so get on this weak reference returns the new
        // bitmap here.
        mMapBitmapReference = new WeakReference<>(mMapBitmap);
        return mMapBitmapReference.get();
    }

    /**
     * Frees only the most recent getBlendingBitmap result, so callers must stop drawing it first;
     * an earlier result that was replaced is not touched here.
     */
    public void recycle() {
        if (mMapBitmap != null) {
            mMapBitmap.recycle();
            mMapBitmap = null;
        }
    }

    /**
     * Drops the canvas and context; after this call getBlendingBitmap returns null, so call it
     * only once the converter is no longer used.
     */
    public void releaseMemory() {
        colorData = null;
        mContext = null;
    }
}
