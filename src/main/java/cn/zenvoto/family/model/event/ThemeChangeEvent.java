package cn.zenvoto.family.model.event;

/**
 * EventBus 事件：主题已切换
 */
public class ThemeChangeEvent {
}
