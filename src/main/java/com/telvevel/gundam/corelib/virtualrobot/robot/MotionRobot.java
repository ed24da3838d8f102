/*
 * Singleton robot variant whose facade adds speed constants and otherwise passes activation and
 * deactivation straight to the base robot facade.
 */
package com.telvevel.gundam.corelib.virtualrobot.robot;

import com.telvevel.gundam.corelib.virtualrobot.data.RobotDeviceInfo;

public class MotionRobot extends VirtualRobot {

	private static MotionRobot sRobot;
	
	public static MotionRobot getInstance() {
		if (sRobot == null) sRobot = new MotionRobot();
		return sRobot;
	}
	
	public MotionRobot() {
		super();
		// Replaces the base RobotFacade, so the cast in getFacade holds unless a subclass installs
		// its own facade subclass.
		mFacade = new MotionFacade();
	}
	
	public MotionFacade getFacade() {
		return (MotionFacade)mFacade;
	}
	
	
	public class MotionFacade extends RobotFacade {

		public static final int SPEED_NORMAL = 0;
		public static final int SPEED_FAST = 1;
		public static final int SPEED_SLOW = 2;
		
		@Override
		public boolean activate(RobotDeviceInfo info, String controllerMacAddress) {
			return super.activate(info, controllerMacAddress);
		}

		public void deactivate(){
			super.deactivate();
		};
	}
}
