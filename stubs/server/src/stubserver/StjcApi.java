// Part of the stand-in for the app's backend server, which can't be had here.
package stubserver;

/** 实体检测 (app/showList, app/entityDataSave, app/saveEntity, app/seeEntity ...): to be filled in. */
final class StjcApi {
    static void register(StubServer s, Store st) {
    }
}
