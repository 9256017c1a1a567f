// Part of the stand-in for the app's backend server, which can't be had here.
package stubserver;

/** 材料/设备验收 (material/*, equipment/*): to be filled in. */
final class MaterialApi {
    static void register(StubServer s, Store st) {
    }
}
