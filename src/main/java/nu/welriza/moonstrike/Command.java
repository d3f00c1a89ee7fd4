package nu.welriza.moonstrike;

import twitter4j.Status;
import twitter4j.User;

/**
 * The actions that a status menu hands on.
 */
public interface Command {
	/**
	 * command is a menu code that MainActivity.execute matches, such as 3 for favourite.
	 */
	public void execute(int command, Status status);

	public void openURL(String url);

	public void showConversation(Status status);

	public void showUser(User user);

	public void tweet(String text, int cursor);
}
