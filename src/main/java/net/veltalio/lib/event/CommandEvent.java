/*
 * Asks for a command to be sent to the watch, with optional data and a reply flag. Only the
 * three-argument constructor sets expectReply to false; a (cmd, boolean) call lands in (cmd, data)
 * with the boolean as data.
 */
package net.veltalio.lib.event;

import net.veltalio.baselib.base.BaseEvent;
import net.veltalio.lib.util.WatchCommand;

public class CommandEvent implements BaseEvent {
    public WatchCommand cmd;
    public final Object data;
    public final boolean expectReply;

    public CommandEvent(WatchCommand cmd) {
        this.cmd = cmd;
        this.data = null;
        this.expectReply = true;
    }

    public CommandEvent(WatchCommand cmd, Object data) {
        this.cmd = cmd;
        this.data = data;
        this.expectReply = true;
    }

    public CommandEvent(WatchCommand cmd, boolean expectReply, Object data) {
        this.cmd = cmd;
        this.data = data;
        this.expectReply = expectReply;
    }
}
