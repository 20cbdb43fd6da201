import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class GUtillSms {

	/** sends the code as a text SMS to the number */
	public static final void send(String number, String code) {
		MessageConnection connection = null;
		try {
			connection = (MessageConnection) Connector.open("sms://" + number);
			TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText(code);
			connection.send(message);
		} catch (Exception e) {
			// no sms connection: nothing is sent
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
