// Part of the stand-in for the app's backend server, which can't be had here.
package stubserver;

/** 工程进度 and files (schedule/*, file/*): to be filled in. */
final class ScheduleApi {
    static void register(StubServer s, Store st) {
    }
}
