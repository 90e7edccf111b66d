/*
 * Fixed size and name constants describing the XLARGE OBB file.
 */
package com.ea.game.nbajam;

public class OBBConstants {
	/**
	 * 528275632 bytes, about 504 MiB.
	 */
	public static final long OBB_FILE_SIZE_XLARGE = 528275632;
	/**
	 * Paired with the XLARGE size above.
	 */
	public static final String OBB_FILE_NAME_XLARGE = "40033";
}
