public final class GUtillArray {

	public static final int[] concat(int[] a, int[] b) {
		int[] result = new int[a.length + b.length];
		System.arraycopy(a, 0, result, 0, a.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}

	public static final byte[] concat(byte[] a, byte[] b) {
		byte[] result = new byte[a.length + b.length];
		System.arraycopy(a, 0, result, 0, a.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}

	public static final int[] add(int[] a, int value) {
		return concat(a, new int[] { value });
	}

	public static final byte[] add(byte[] a, byte value) {
		return concat(a, new byte[] { value });
	}

	/** a new array without the count values from index on */
	public static final int[] remove(int[] a, int index, int count) {
		int[] result = new int[a.length - count];
		System.arraycopy(a, 0, result, 0, index);
		System.arraycopy(a, index + count, result, index, a.length - index - count);
		return result;
	}

	/** the index of the value, -1 when absent */
	public static final int getIndex(int[] a, int value) {
		for (int i = 0; i < a.length; i++) {
			if (a[i] == value) {
				return i;
			}
		}
		return -1;
	}

	public static final boolean contains(int[] a, int value) {
		return getIndex(a, value) != -1;
	}

	public static final boolean contains(byte[] a, byte value) {
		for (int i = 0; i < a.length; i++) {
			if (a[i] == value) {
				return true;
			}
		}
		return false;
	}

	public static final void copy(int[] dst, int[] src) {
		System.arraycopy(src, 0, dst, 0, src.length);
	}

	public static final void fill(boolean[] a, boolean value) {
		for (int i = 0; i < a.length; i++) {
			a[i] = value;
		}
	}

	public static final void fill(int[] a, int value) {
		for (int i = 0; i < a.length; i++) {
			a[i] = value;
		}
	}

	/** shifts a[from..to-1] one place up into a[from+1..to] */
	public static final void moveIn(int[] a, int to, int from) {
		System.arraycopy(a, from, a, from + 1, to - from);
	}

	/** puts value at index and shifts the rest up; the last value falls off */
	public static final void insert(int[] a, int value, int index) {
		moveIn(a, a.length - 1, index);
		a[index] = value;
	}

	/** takes a[index] out, shifts a[index+1..last] down and puts the taken value at a[last] */
	public static final void moveOut(int[] a, int index, int last) {
		int value = a[index];
		System.arraycopy(a, index + 1, a, index, last - index);
		a[last] = value;
	}
}
