/*
 * Defines key state values and two four-entry tables of raw key codes as shared static data.
 */
package Jim.Engine;

public class KeyCodes {
	public static final byte STATE_PRESSED = 1, 
			STATE_HELD = 2, 
			STATE_RELEASED = 3, 
			
			STATE_IDLE = 0, 
			STATE_NONE = -1;

	public static short[] primaryCodes = {
		-6, 21, 
		-21, 
		-11,
	};
	
	public static short[] secondaryCodes = {
		-7, 22, 
		-22, 
		-4,
	};
}
