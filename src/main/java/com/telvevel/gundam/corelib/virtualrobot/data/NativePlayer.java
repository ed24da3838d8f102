/*
 * Declares JNI entry points and integer codes for a native robot player. The long arguments, and
 * the long that subscribeDispatcher returns, are passed straight to native code. This class has no
 * static initializer to load a library, so the native library must already be loaded before any
 * call, or the JVM throws UnsatisfiedLinkError.
 */
package com.telvevel.gundam.corelib.virtualrobot.data;

public class NativePlayer {

  public native static long subscribeDispatcher(long pDispatcher);
  public native static void unsubscribeDispatcher(long pRemoveTarget);
  public native static int setUiCmd(long cmdFunction, int cmd);
  public native static int setAiCmd(long cmdFunction, int cmd, int parameter);
  public native static int logIn(long cmdFunction, String mac);
  public native static void logOut(long cmdFunction, String mac);

  /**
   * Power-state codes from 50 to 54; the trailing comments give each value in hex.
   */
  public static final int PM_VERY_LOW_POWER       = 50; // 0x32
  public static final int PM_SLEEP                = 51; // 0x33
  public static final int PM_ON_CHARGER           = 52; // 0x34
  public static final int PM_CHARGE               = 53; // 0x35
  public static final int PM_CHARGE_FULL          = 54; // 0x36

  /**
   * The mode codes 3 to 14 overlap numerically with the AI codes, e.g. PM_AUTO and AI_STANDBY are
   * both 3, so a value can only be read correctly once its group is known.
   */
  public static final int PM_AUTO                 = 3;
  public static final int PM_TURBO                = 4;
  public static final int PM_NORMAL               = 5;
  public static final int PM_WALK                 = 6;
  public static final int PM_TURBO_AIR_CLEAN      = 7;
  public static final int PM_NORMAL_AIR_CLEAN     = 8;
  public static final int PM_STANDBY              = 9;
  public static final int PM_DEEP_CLEAN           = 10;
  public static final int PM_CARPET_CLEAN         = 11;
  public static final int PM_ERROR                = 12;
  public static final int PM_SILENT               = 13;
  public static final int PM_WAKE_UP              = 14;

  /**
   * AI_SLEEP and AI_STANDBY sit at 2 and 3, outside the 21 to 23 run of the auto and spiral codes.
   */
  public static final int AI_AUTO                 = 21;
  public static final int AI_SPIRAL_SMALL         = 22;
  public static final int AI_SPIRAL_LARGE         = 23;
  public static final int AI_SLEEP                = 2;
  public static final int AI_STANDBY              = 3;
  public static final int AI_MOVE2TARGET          = 100;
  public static final int AI_SLIDE_FROM_DOCK      = 200;

  // UI OPERATION
  public static final int AI_RESET_ERROR          = 300;
  /**
   * UI operations use the 300 range, away from the movement and behaviour codes.
   */
  public static final int AI_RESET_MAP            = 301;
  public static final int AI_RELOCATE_SLAM_MAP    = 306;
  // END OF UI OPERATION

  public static final int AI_MOVE_FORWARD         = 14;
  /**
   * The movement, stop and dock codes take 14 to 20, 24 and 25, and AI_WALL_FOLLOW below takes 26.
   */
  public static final int AI_MOVE_FORWARD_SLOW    = 15;
  public static final int AI_MOVE_MOVE_BACKWARD   = 16;
  public static final int AI_TURN_LEFT            = 17;
  public static final int AI_TURN_RIGHT           = 18;
  public static final int AI_STOP                 = 19;
  public static final int AI_STOP_NOW             = 20;
  public static final int AI_FIND_DOCK            = 25;
  public static final int AI_PCI_STILL            = 24;

  /**
   * Behaviour codes that follow AI_MOVE2TARGET at 100.
   */
  public static final int AI_EXPLORE              = 101;
  public static final int AI_TARGET_ZONE          = 102;
  public static final int AI_CORNER               = 103;

  public static final int AI_WALL_FOLLOW          = 26;

}
