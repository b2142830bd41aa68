/*
 * Holds one string shared across the process in a lazily created instance; getValue returns null
 * until setValue is first called.
 */
package state;

public class SessionValue {

  private static volatile SessionValue instance = null;

  private SessionValue(){}

  private String value;

  public static SessionValue getInstance() {
    if (instance == null) {
      synchronized (SessionValue.class) {
        if (instance == null)
          instance = new SessionValue();
      }
    }
    return instance;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }
}
