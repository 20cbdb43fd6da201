/*
 * Keeps DebugException objects in first-in first-out order behind one lazily created shared
 * instance; paintExceptions draws only the oldest, removes it and returns true, or returns false
 * when nothing is queued.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class DebugPull {

	private static DebugPull instance = null;
	
	public static DebugPull instance() {
		if (instance==null) instance = new DebugPull();
		return instance;
	}
	
	private Vector pull = new Vector();
	
	public void addException(DebugException e) {
		System.out.println("Adding exception");
		pull.addElement(e);
	}
	public boolean paintExceptions(Graphics g) {
		if (pull.size()>0) {
			((DebugException)pull.elementAt(0)).paint(g);
			pull.removeElementAt(0);
			return true;
		}
		return false;
	}
}
