// Part of the stand-in for the app's backend server, which can't be had here.
package stubserver;

/** shared pickers and comments (app/batchList, app/cuserList, app/XZZGRList, app/buildInfoList, app/projectCheckInfos, app/addComment ...): to be filled in. */
final class PickerApi {
    static void register(StubServer s, Store st) {
    }
}
