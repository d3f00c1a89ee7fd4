/*
 * Common type for notification entries; each implementation displays itself when show() is called.
 */
package nu.welriza.moonstrike;

public interface NotifiableItem {
  public void show();
}
