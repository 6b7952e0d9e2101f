package ru.cyroza.notepad;

import android.app.Activity;

/**
 * Base of the drawing screen.
 */
public class GraphicsActivity extends Activity {
}
