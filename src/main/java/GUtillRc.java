public final class GUtillRc {

	/** rectangles are kept as 4 ints each: x, y, width, height */
	public static final int get(int[] rc, int index, int param) {
		return rc[index * 4 + param];
	}
}
