/*
 * Shared by the field buffers; it holds the internationalization flag and reads a field id's type
 * from its top 7 bits.
 */
package bea.jolt;

/**
 * Base of the field buffers. A FID holds its type in the top 7 bits.
 */
abstract class SBuffer {
	/**
	 * When set (-Di18n.enable=y), strings go out in the encoded (UTF-8) form.
	 */
	static boolean jolti18nFlag = "y".equals(System.getProperty("i18n.enable"));

	static int TYPE(int fid) {
		// The unsigned shift keeps the type non-negative even when bit 31 is set.
		return fid >>> 25;
	}
}
