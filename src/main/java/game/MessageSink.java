package game;

/**
 * Base interface for message receiving classes.
 */
public interface MessageSink {
	
	/**
	 * Handles one message passed in as a ByteWriter.
	 */
	void dispatch(ByteWriter message);
	void reset();
	void show();
	void hide();
}
