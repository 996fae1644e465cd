package com.ixsano.geogadtours;

/**
 * If ixsano-jni cannot load, class initialization fails and the first use of this class throws.
 */
public class IxsanoConstants {
	public static final Double SCALE = 1E6;
	// Compile-time constants: reading them does not load the library.
	public static final double MILLION = 1E6;
	public static final double COORDINATE_SCALE = 1E6;

	// Load the library. If it's already loaded, this does nothing.
    static {
        System.loadLibrary("ixsano-jni");
    }

	/**
	 * Native methods implemented by the 'ixsano-jni' native library,
	 * which is packaged with this application.
	 */
    public native String string1FromJNI(String appType);
    public native String string2FromJNI(String name);
    public native byte[] string3FromJNI(String name);
}
