package bridavex.flashlight.extreme;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
