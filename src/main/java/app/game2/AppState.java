package app.game2;

import java.util.ArrayList;
import java.util.List;

/**
 * The definition shown on screen: its word, text, wrapped lines and display start.
 */
public class AppState {

    public static final String TAG = AppState.class.getName();

    public static String currentWord = "";
    public static String definition = "";
    public static List<String> lines = new ArrayList<String>();
    public static boolean loaded = false;
    public static boolean parsed = false;
    public static long startTime;
}
