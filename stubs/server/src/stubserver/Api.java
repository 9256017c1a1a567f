// Part of the stand-in for the app's backend server, which can't be had here.
package stubserver;

/**
 * One server path: computes the RESULT from the request params, or refuses with a message
 * (Refusal → STATUS 0). It may throw any exception because Android's org.json JSONException is
 * checked; anything other than a Refusal is reported as STATUS 0 "服务器错误: ...".
 */
public interface Api {
    Object handle(Params p) throws Exception;
}
