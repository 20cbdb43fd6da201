/*
 * Stand-in for the phone's Wireless Messaging API (JSR 120), which no registry serves:
 * only the members that GUtillSms calls, for compiling. Kept out of the game's JAR;
 * the phone supplies the real API.
 */
package javax.wireless.messaging;

public interface Message {
}
