package cn.zenvoto.family.constant;

/**
 * 数据库相关常量（由 Dao 与 DBHelper 实现）
 */
public interface DBConstants {
}
