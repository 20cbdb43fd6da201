/*
 * Carries a debug message with an optional sender name and a display time. show() prints it,
 * queues it in DebugPull and asks Engine to repaint, and paint() later fills the screen with it
 * and the free memory.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

	/**
	 * Represents an exception and provides infomation about it and some debugging information
	 * Sender can provide its name
	 * The catcher can provide some other aditional information
	 */
public class DebugException extends Exception {
	
	/**
	 * The empty string stands for no sender; show() and paint() test for it to choose the log
	 * prefix and the heading.
	 */
	private String Sender = "";
	private String Message = "";
	public long SleepTime = 2000;
	
	public DebugException(String Message, long SleepTime) {
		super(Message);
		this.Message=Message;
		this.SleepTime=SleepTime;
	}
	public DebugException(String Message) {
		super(Message);
		this.Message=Message;
	}
	
	public DebugException(String Sender, String Message) {
		super(Message);
		this.Message=Message;
		this.Sender=Sender;
	}
	
	public DebugException(String Sender, String Message, long SleepTime) {
		super(Message);
		this.Message=Message;
		this.Sender=Sender;
		this.SleepTime=SleepTime;
	}
	
	public void show() {
		System.out.println("! Debugging exception. "+(!"".equals(Sender) ? Sender+": " : "")+Message);
		DebugPull.instance().addException(this);
		Engine.instance.repaint();
	}
	public void paint(Graphics g) {
		System.out.println("Here should paint");
		// Each drawn line moves py down by 20, so with a sender and a message the free-memory line
		// lands at 5 + 20 + 20 = 45.
		int py=5;
		g.setColor(0xffffff);
		g.fillRect(0,0,GUtillScreen.w,GUtillScreen.h);
		g.setColor(0xff0000);
		g.setFont(Font.getFont(0,1,Font.SIZE_SMALL));
		if ("".equals(Sender)) {
			g.drawString("Excaption rased",10,py,0);
			py+=20;
		} else {
			g.drawString(Sender+":",10,py,0);
			py+=20;
		}
		if (!"".equals(Message)) {
			g.drawString(Message,10,py,0);
			py+=20;
		}
		g.drawString("Free mem:"+Runtime.getRuntime().freeMemory(),10,py,0);
		py+=20;
		System.currentTimeMillis();
		// Passes this exception's SleepTime, 2000 unless a constructor set it, on to
		// Engine.holdPaint.
		Engine.holdPaint=SleepTime;
	}
	
	
}
