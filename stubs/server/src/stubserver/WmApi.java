// Part of the stand-in for the app's backend server, which can't be had here.
package stubserver;

/** 文明安全施工 (wm/*): to be filled in. */
final class WmApi {
    static void register(StubServer s, Store st) {
    }
}
