import javax.microedition.lcdui.Canvas;

	public final class GUtillScreen {

		public static int w; // screen width
		public static int h; // screen height

		public static int w2; // screen width / 2
		public static int h2; // screen height / 2

		public final static void init (Canvas canvas) {
			// Screen size is fixed at 176x208; the canvas argument is not read.
			w = 176;
			h = 208;

			w2 = w / 2;
			h2 = h / 2;
		}
	}
