package sk.minotra.message;

/**
 * A message posted to the game: who sent it, what it is and its data.
 */
public final class Message {
	private String sender;
	private Object data;

	public Message(String sender, String name, String text, Object data) {
		this.sender = sender;
		this.data = data;
	}

	public String getSender() {
		return sender;
	}

	public Object getData() {
		return data;
	}
}
