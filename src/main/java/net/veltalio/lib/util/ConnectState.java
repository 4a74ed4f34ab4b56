package net.veltalio.lib.util;

/**
 * Declaration order follows the connection lifecycle. AUTHED comes after CONNECTED: a link can be
 * connected without being authenticated yet.
 */
public enum ConnectState {

    DISCONNECTED,
    DISCONNECTING,//断开连接中
    CONNECTING,  //连接中
    CONNECTED,
    AUTHED;//验证成功
}
