package net.veltalio.lib.event;

import net.veltalio.baselib.base.BaseEvent;

/**
 * 帧动画播放完毕事件；
 */
public class FrameAnimEndCtrlEvent implements BaseEvent {
}
