package ixvinex.com.tools;

/**
 * Holds a process-wide debug flag, false until enable() is called, which other code reads through
 * isEnable().
 */
public class DebugMode {
	//디버깅 제어
	private static boolean ENABLE_DEBUG = false;
	
	public static void disable() {
		ENABLE_DEBUG = false;
	}	

	public static void enable() {
		ENABLE_DEBUG = true;
	}
	
	public static boolean isEnable() {
		return ENABLE_DEBUG;
	}	
}
