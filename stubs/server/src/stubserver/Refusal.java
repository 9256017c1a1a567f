// Part of the stand-in for the app's backend server, which can't be had here.
package stubserver;

/** A refused request: the reply is {"STATUS":0,"RESULT":message}. */
public class Refusal extends Exception {
    public Refusal(String message) { super(message); }
}
