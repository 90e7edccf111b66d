/*
 * Declares no members of its own and inherits everything from OBBConstants.
 */
package com.renmelor.nbajam_wf;

import com.ea.game.nbajam.OBBConstants;

public class OBBConstantsExt extends OBBConstants {
}
