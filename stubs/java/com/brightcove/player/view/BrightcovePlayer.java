/*
 * Stand-in for the Brightcove player SDK's player activity (not served): the activity the article
 * screen extends. A plain Activity; the screen finds its video view and drives it itself.
 */
package com.brightcove.player.view;

import android.app.Activity;

public class BrightcovePlayer extends Activity {
}
